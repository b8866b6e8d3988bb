/*
 * Sends SQL statements to a dedicated log4j category that configureSQLLogging points at a daily
 * rolling file, with the user id tabbed in front of each statement. Two static flags, enabled and
 * pretty, are shared by all callers: configureSQLLogging sets both, and both log methods read
 * them. An entry is written only after logging has been enabled and only while the system's
 * extreme logging setting is on. When pretty is set, statements go through prettySQL, which breaks
 * a single-line statement onto one line per major clause.
 */
package com.valvizo.log;

import com.valvizo.system.SystemProperties;
import com.valvizo.types.RegExPattern;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLLogger
{

	/**
	 * SLF4J logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(SQLLogger.class);
	
    /**
     * Checked first by both log methods; configureSQLLogging turns it on only after the appender
     * is attached.
     */
    private static boolean enabled = false;
    
    /**
     * Selects prettySQL over the two RegExPattern replacements in log(String, String).
     */
    private static boolean pretty = false;
    
    /**
     * Points the "com.valvizo.log.SQLLogger" log4j category at a daily rolling file and turns SQL
     * logging on. Any earlier appenders on that category are removed first, so calling it again
     * replaces the target file rather than adding a second one.
     */
    public static void configureSQLLogging(File logFile, String log4JFormat, boolean additive, boolean prettify) {
    	org.apache.log4j.Logger log = org.apache.log4j.Logger.getRootLogger();
    	try {
            org.apache.log4j.Logger sqlLogger = org.apache.log4j.Logger.getLogger("com.valvizo.log.SQLLogger");
            sqlLogger.removeAllAppenders();
            sqlLogger.setAdditivity(additive);
            DailyRollingFileAppender rollingAppender = new DailyRollingFileAppender();
            rollingAppender.setLayout(new PatternLayout(log4JFormat));
            // Rolls the file over once a day, adding a suffix such as ".2020-01-31" to the old
            // file's name.
            rollingAppender.setDatePattern("'.'yyyy-MM-dd");
            rollingAppender.setFile(logFile.getAbsolutePath());
            rollingAppender.activateOptions();
            sqlLogger.addAppender(rollingAppender);
            sqlLogger.setLevel(Level.DEBUG);
            // The condition covers only the info message; enabling and the pretty setting below
            // run in every case.
            if(SystemProperties.getInstance().isExtremeLoggingEnabled())
            	log.info("SQL logging is enabled to "+logFile.getName());
      		setEnabled(true);
      		sqlLogger.setAdditivity(additive);
      		setPrettyLogging(prettify);
      	}
    	catch (Exception e) {
    		// A failure partway through is logged and leaves the enabled flag unchanged.
    		log.error("Error configuring SQL logging", e);
    	}
    }

	public static final boolean isEnabled()
	{
		return enabled;
	}
    
	public static void setEnabled(boolean enabled)
	{
		SQLLogger.enabled = enabled;
	}
	
	public static final boolean isPrettyLogging()
	{
		return pretty;
	}
    
	public static void setPrettyLogging(boolean prettyLogging)
	{
		SQLLogger.pretty = prettyLogging;
	}

    /**
     * Writes with no user id, which the two-argument form records as "none".
     */
    public static final void log( String sql ) {
		if(!enabled)
			return;

		log(null, sql);
    }
    
    public static final void log( String userId, String sql ) {
		if(!enabled)
			return;

		// Both the enabled flag and the extreme logging setting must be on, so configuring SQL
		// logging alone writes nothing.
		if(SystemProperties.getInstance().isExtremeLoggingEnabled()==false)
			return;
		
    	// Each entry is the user id or "none", a tab, then the SQL, either reformatted by
    	// prettySQL or passed through the RegExPattern line and return replacements.
    	logger.debug((userId==null?"none":userId)+'\t'+
    			(pretty?prettySQL(sql):
    				RegExPattern.PATTERN_RETURN.matcher(
    						RegExPattern.PATTERN_LINE.matcher(sql).replaceAll("\\n")
    						).replaceAll("\\r")
    				));
    }


	/**
	 * Only a statement with no newline is changed: each case-insensitive keyword match is replaced
	 * by a newline and the upper-case keyword padded so most keywords end at the same column, so
	 * "select a from t where x=1" becomes "\n     SELECT a\n       FROM t\n      WHERE x=1". Any
	 * exception, such as a null sql, is swallowed and the input is returned as it was.
	 */
	public static String prettySQL(String sql) {
		try {
			if(!sql.contains("\n")) {
				Pattern pat = Pattern.compile("SELECT ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n     SELECT ");
				pat = Pattern.compile("UPDATE ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n     UPDATE ");
				pat = Pattern.compile("DELETE ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n     DELETE ");
				pat = Pattern.compile("INSERT INTO ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\nINSERT INTO ");
				pat = Pattern.compile(" SET ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n        SET ");
				pat = Pattern.compile(" VALUES *",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\nVALUES ");
				pat = Pattern.compile(" FROM ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n       FROM ");
				pat = Pattern.compile(" LEFT JOIN ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n  LEFT JOIN ");
				pat = Pattern.compile(" INNER JOIN ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n INNER JOIN ");
				pat = Pattern.compile(" RIGHT JOIN ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n RIGHT JOIN ");
				pat = Pattern.compile(" WHERE ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n      WHERE ");
				pat = Pattern.compile(" AND ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n        AND ");
				pat = Pattern.compile(" OR ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n         OR ");
				pat = Pattern.compile(" GROUP BY ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n   GROUP BY ");
				pat = Pattern.compile(" ORDER BY ",Pattern.CASE_INSENSITIVE);
				sql =pat.matcher(sql).replaceAll("\n   ORDER BY ");
			}
		}
		catch(Exception ignored) {}
		return sql;
	}

}
