package com.valvizo.sql;

import com.valvizo.sql.databasedrivers.DB2DatabaseDriver;
import com.valvizo.sql.databasedrivers.HSQLDBDatabaseDriver;
import com.valvizo.sql.databasedrivers.MySQLDatabaseDriver;
import com.valvizo.sql.databasedrivers.OracleDatabaseDriver;
import com.valvizo.sql.databasedrivers.PostgresDatabaseDriver;
import com.valvizo.sql.databasedrivers.SQLServerDatabaseDriver;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A database driver for a target database platform (eg DB2, HyperSQL, MSSQL, MySQL, etc). Instances of this
 * object are used to build JDBC driver information.
 */
public class DatabaseDriver implements Serializable
{
	private static final long serialVersionUID = -810769155651669079L;

	// --------------------------------------------------------
	// Static constants
	// --------------------------------------------------------

	private static final List<DatabaseDriver> driverList = new ArrayList<DatabaseDriver>();
	private static final Pattern PATTERN_SERVER = Pattern.compile("<server>");
	private static final Pattern PATTERN_DATABASE = Pattern.compile("<database>");

	// --------------------------------------------------------
	// Instance attributes
	// --------------------------------------------------------

	protected int key;
	protected String displayName;
	protected String driverClassName;
	protected String url;
	protected String defaultDatabase;
	protected SqlCleaner sqlCleaner;
	protected String dateTimeMask;
	protected String dateMask;
	protected boolean supportsPKeyNames;
	protected boolean supportsDefaults;
	protected String nullFunc;
	protected String configurationComment;
	protected String defaultBackupCommand;
	protected String stringConcatenationOperator;
	protected boolean defaultBackupCommandSql;

	// --------------------------------------------------------
	// Constants
	// --------------------------------------------------------

	protected static final SqlCleaner DEFAULT_SQLCLEANER = new QuoteCleaner();

	protected static final String DEFAULT_DATETIME_MASK = "yyyy-MM-dd HH:mm:ss";
	protected static final String DEFAULT_DATE_MASK = "yyyy-MM-dd";
	protected static final TimeZone DEFAULT_TIMEZONE = TimeZone.getDefault();

	protected static final int DERBY_KEY = 1;
	protected static final int HSQLDB_KEY = 2;
	protected static final int DB2_KEY = 3;
	protected static final int SQLSERVER_KEY = 4;
	protected static final int MYSQL_KEY = 5;
	protected static final int ORACLE_KEY = 6;
	protected static final int POSTGRES_KEY = 7;

	// the max number of "entries" to insert into a single insert/select/delete statement
	public static final int MAX_ENTRIES_PER_QUERY = 1000;
	/**
	 * Unquoted SQL NULL keyword, returned for values that have no SQL form.
	 */
	protected static final String NULL_STR = "null";

	// --------------------------------------------------------
	// Database drivers supported out-of-the-box
	// --------------------------------------------------------

	/**
	 * HyperSQL (HSQLDB) database driver.
	 */
	public static final DatabaseDriver JDBC_HSQLDB = new HSQLDBDatabaseDriver();

	/**
	 * IBM DB2 database driver.
	 */
	public static final DatabaseDriver JDBC_DB2 = new DB2DatabaseDriver();

	/**
	 * Microsoft SQL Server database driver.
	 */
	public static final DatabaseDriver JDBC_SQLSERVER = new SQLServerDatabaseDriver();

	/**
	 * MySQL database driver.
	 */
	public static final DatabaseDriver JDBC_MYSQL = new MySQLDatabaseDriver();

	/**
	 * Oracle database driver.
	 */
	public static final DatabaseDriver JDBC_ORACLE = new OracleDatabaseDriver();

	/**
	 * PostgreSQL database driver.
	 */
	public static final DatabaseDriver JDBC_POSTGRESQL = new PostgresDatabaseDriver();

	// --------------------------------------------------------
	// Class helpers
	// --------------------------------------------------------

	/**
	 * Creates a generic database driver for supporting a database platform. This constructor should only be needed to
	 * create the initial static list of supported platforms. Simply add a new static entry.
	 */
	protected DatabaseDriver()
	{
		super();
		driverList.add(this);
	}

	// --------------------------------------------------------
	// Accessors
	// --------------------------------------------------------

	/**
	 * Gets the key used to uniquely identify the db driver. Used to store information about the target driver.
	 * 
	 * @return unique key for the db driver
	 */
	public final int getKey()
	{
		return key;
	}

	/**
	 * Gets the user friendly name of the database driver.
	 * 
	 * @return the driver name
	 */
	public final String getDisplayName()
	{
		return displayName;
	}

	/**
	 * Gets the fully qualified name of the database driver.
	 * 
	 * @return the driver class name
	 */
	public final String getDriverClassName()
	{
		return driverClassName;
	}

	/**
	 * Gets the default database for the driver
	 * 
	 * @return the default database name
	 */
	public String getDefaultDatabase()
	{
		return defaultDatabase;
	}

	/**
	 * The configuration comment for the JDBC driver.
	 * 
	 * @return the configuration comment
	 */
	public String getConfigurationComment()
	{
		return configurationComment;
	}

	/**
	 * Returns true if a default backup command is available for the database driver.
	 * 
	 * @return does this driver have a default backup command
	 */
	public boolean hasDefaultBackupCommand()
	{
		return defaultBackupCommand != null && defaultBackupCommand.trim().length() > 0;
	}

	/**
	 * The default backup command for the database driver. This will be null if no default is available, otherwise it
	 * will be the command to run.
	 * 
	 * @return default backup command
	 */
	public String getDefaultBackupCommand()
	{
		return defaultBackupCommand;
	}

	/**
	 * Indicates that the default backup command is a SQL statement and not a shell command.
	 * 
	 * @return is the default command a SQL command
	 */
	public boolean isDefaultBackupCommandSql()
	{
		return defaultBackupCommandSql;
	}

	// --------------------------------------------------------
	// Platform checks
	// --------------------------------------------------------
	/**
	 * Does this database driver support the DB2 platform?
	 * 
	 * @return does the destination database support DB2
	 */
	public final boolean isDB2()
	{
		return this.equals(JDBC_DB2);
	}

	/**
	 * Does this database driver support the DERBY platform?
	 * 
	 * @return does the destination database support DERBY
	 */
	public final boolean isDerby()
	{
		// Always false; no Derby instance is created even though a key exists for it.
		return false;
	}

	/**
	 * Does this database driver support the HyperSQL platform?
	 * 
	 * @return does the destination database support HyperSQL
	 */
	public final boolean isHyperSQL()
	{
		return this.equals(JDBC_HSQLDB);
	}

	/**
	 * Does this database driver support the Microsoft SQL Server platform?
	 * 
	 * @return does the destination database support the Microsoft SQL Server
	 */
	public final boolean isMSSQL()
	{
		return this.equals(JDBC_SQLSERVER);
	}

	/**
	 * Does this database driver support the MySQL platform?
	 * 
	 * @return does the destination database support MySQL
	 */
	public final boolean isMySQL()
	{
		return this.equals(JDBC_MYSQL);
	}

	/**
	 * Does this database driver support the Oracle platform?
	 * 
	 * @return does the destination database support Oracle
	 */
	public final boolean isOracle()
	{
		boolean isOracleDriver = this.equals(JDBC_ORACLE);
		// Also true for any driver whose display name contains Oracle in one of these three
		// casings, including subclasses other than JDBC_ORACLE.
		boolean isNamedOracle = displayName.contains("ORACLE") || displayName.contains("Oracle") || displayName.contains("oracle");
		
		if (!isOracleDriver && !isNamedOracle)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Does this database driver support the PostgreSQL platform?
	 * 
	 * @return does the destination database support PostgreSQL
	 */
	public final boolean isPostgreSQL()
	{
		return this.equals(JDBC_POSTGRESQL);
	}

	/**
	 * Returns the name of the database driver.
	 * 
	 * @return the display name
	 */
	@Override
	public final String toString()
	{
		return displayName;
	}

	/**
	 * Returns a list of all the supported database drivers.
	 * 
	 * @return list of supported database drivers
	 */
	public static final List<DatabaseDriver> asList()
	{
		// Returns the live static list, so callers can change the registered drivers.
		return driverList;
	}

	/**
	 * For the supplied display name find the associated JDBC Driver.
	 * 
	 * @param displayName
	 *          the name used to identify the driver
	 * @return the matching driver, null if not found
	 */
	public static final DatabaseDriver findByDisplayName(String displayName)
	{
		for (DatabaseDriver dd : driverList)
		{
			// The match is exact and case-sensitive; a null argument throws.
			if (dd.displayName.compareTo(displayName) == 0)
			{
				return dd;
			}
		}
		return null;
	}

	/**
	 * For the supplied driver class name find the associated JDBC Driver.
	 * 
	 * @param className
	 *          the driver class name used to identify the driver
	 * @return the matching driver, null if not found
	 */
	public static final DatabaseDriver findByDriverClass(String className)
	{
		for (DatabaseDriver dd : driverList)
		{
			if (dd.driverClassName.compareTo(className) == 0)
			{
				return dd;
			}
		}
		return null;
	}

	// -------------------------------------------------
	// Driver specific methods
	// -------------------------------------------------

	/**
	 * Use the database specified template to build a JDBC string for connecting to the database. The template has a
	 * "&lt;server&gt;" and "&lt;database&gt;" macro in the url.
	 * 
	 * @param server
	 *          IP/Hostname of the server on which the database lives
	 * @param database
	 *          name of the database, null for the default database
	 * @return the supplied JDBC URL is suitable to connect to the database
	 */
	public String createUrl(String server, String database)
	{
		String url = this.url;
		Matcher matcher = PATTERN_SERVER.matcher(url);
		// replaceAll treats '$' and '\' in the replacement as group references, so a server or
		// database name containing them is not inserted literally.
		url = matcher.replaceAll(server);

		matcher = PATTERN_DATABASE.matcher(url);
		if (database == null)
		{
			url = matcher.replaceAll(defaultDatabase);
		}
		else
		{
			url = matcher.replaceAll(database);
		}
		return url;
	}

	/**
	 * Utility methods for generating valid SQL statements for a string of different formats. (Clean up special chars).
	 * This method will add single quotes around the string and clean the string to make sure the SQL produced is valid.
	 * 
	 * @param value
	 *          value to use to build the SQL
	 * @return a string that is the provided value preceded and followed by single quotes
	 */
	public String getSqlString(Object value)
	{
		if (value == null)
		{
			return NULL_STR;
		}
		// The cleaner's rules for the platform are applied before quoting. Example with quote
		// doubling: O'Neil becomes 'O''Neil'.
		String finalString = sqlCleaner.clean(value.toString());
		return '\'' + finalString + '\'';
	}

	/**
	 * Utility methods for generating valid SQL statements for a string of different formats. (Clean up special chars).
	 * This method will add single quotes around the string and clean the string to make sure the SQL produced is valid.
	 * 
	 * @param value
	 *          value to use to build the SQL
	 * @return a string that is the provided value preceded and followed by single quotes
	 */
	public final String getSqlString(char value)
	{
		return getSqlString(Character.toString(value));
	}

	/**
	 * Utility methods for generating valid SQL statements for a string of different formats. (Clean up special chars).
	 * This method will add single quotes around the string and clean the string to make sure the SQL produced is valid.
	 * With this method we can pass an argument to indicate it the passed object is of type ZERO-LENGTH STRING and
	 * replace, if necessary, its value to NULL.
	 * 
	 * @param s
	 *          Object for SQL string conversion
	 * @param allowNull
	 *          if s is a ZERO-LENGTH STRING set value to NULL
	 * @return SQL string value
	 */
	public final String getSqlString(Object s, boolean allowNull)
	{
		// Only with allowNull true do null, empty strings and the NUL character become unquoted
		// null; otherwise null still maps to null and the rest are quoted.
		if ((s == null || s.toString().length() == 0 || isNullChar(s)) && allowNull)
		{
			s = NULL_STR;
		}
		else
		{
			return getSqlString(s);
		}

		return s.toString();
	}

	private boolean isNullChar(Object s)
	{
		if (s instanceof Character)
		{
			return ((Character) s).charValue() == 0;
		}
		return false;
	}

	/**
	 * Utility methods for generating valid SQL statements for a string of different formats. (Clean up special chars).
	 * This method will NOT add single quotes around the string, but will still ensure that the SQL produced is valid.
	 * 
	 * @param s
	 *          string for SQL conversion
	 * @param allowNull
	 *          not used; null or a ZERO-LENGTH STRING always gives NULL
	 * @return SQL string value
	 */
	public final String getSqlParam(Object s, boolean allowNull)
	{
		// allowNull is ignored, so null or an empty string always gives unquoted null.
		if (s == null || s.toString().length() == 0)
		{
			s = NULL_STR;
		}
		else
		{
			s = sqlCleaner.clean(s.toString());
		}
		return s.toString();
	}

	/**
	 * Utility method for generating the SQL representation of an int.
	 * 
	 * @param i
	 *          int for SQL conversion
	 * @return SQL string value
	 */
	public static final String getSqlInt(int i)
	{
		return String.valueOf(i);
	}

	/**
	 * The date time format pattern.
	 * 
	 * @return dateForamt
	 */
	public final DateFormat getDateTimeMask()
	{
		// A new formatter on each call, because SimpleDateFormat is not thread-safe and the
		// Calendar overloads change its time zone.
		DateFormat df = new SimpleDateFormat(dateTimeMask);
		df.setTimeZone(DEFAULT_TIMEZONE);
		return df;
	}

	/**
	 * The date format pattern.
	 * 
	 * @return dateForamt
	 */
	public final DateFormat getDateMask()
	{
		DateFormat df = new SimpleDateFormat(dateMask);
		df.setTimeZone(DEFAULT_TIMEZONE);
		return df;
	}

	/**
	 * Null replacement function.
	 * 
	 * @return nullfunc
	 */
	public String getNullFunc()
	{
		return nullFunc;
	}

	/**
	 * String concatenation operator.
	 * 
	 * @return stringConcatenationOperator
	 */
	public String getStringConcatOp()
	{
		return stringConcatenationOperator;
	}

	/**
	 * Utility methods for generating valid SQL statements for a string of different formats. This method will add
	 * single quotes around the value and clean the string to make sure the SQL produced is valid.
	 * 
	 * @param value
	 * @return formatted dateTime string
	 */
	public final String getSqlDateTime(Object value)
	{
		if (value == null)
		{
			return NULL_STR;
		}
		// A Timestamp and a plain Date both keep their time part.
		if (value instanceof Timestamp)
		{
			return getSqlDateTime((Date) value);
		}
		if (value instanceof Calendar)
		{
			return getSqlDateTime((Calendar) value);
		}
		if (value instanceof Date)
		{
			return getSqlDateTime((Date) value);
		}
		if (value instanceof String)
		{
			return getSqlString(value);
		}
		// Any type not handled here gives null rather than an error.
		return NULL_STR;
	}

	/**
	 * Utility methods for generating valid SQL statements for a string of different formats. This method will add
	 * single quotes around the value and clean the string to make sure the SQL produced is valid.
	 * 
	 * @param value
	 * @return formatted dateTime string
	 */
	public final String getSqlDateTime(Calendar value)
	{
		if (value == null)
		{
			return NULL_STR;
		}
		DateFormat df = getDateTimeMask();
		// Formats in the calendar's own time zone rather than the JVM default captured at class
		// load.
		df.setTimeZone(value.getTimeZone());
		return getSqlString(df.format(value.getTime()));
	}

	/**
	 * Utility methods for generating valid SQL statements for a string of different formats. This method will add
	 * single quotes around the value and clean the string to make sure the SQL produced is valid.
	 * 
	 * @param value
	 * @return formatted dateTime string
	 */
	public final String getSqlDateTime(Date value)
	{
		if (value == null)
		{
			return NULL_STR;
		}
		return getSqlString(getDateTimeMask().format(value));
	}

	/**
	 * Utility methods for generating valid SQL statements for a string of different formats. This method will add
	 * single quotes around the value and clean the string to make sure the SQL produced is valid.
	 * 
	 * @param value
	 * @return formatted date string
	 */
	public final String getSqlDate(Object value)
	{
		if (value == null)
		{
			return NULL_STR;
		}
		if (value instanceof Timestamp)
		{
			return getSqlDate((Date) value);
		}
		if (value instanceof Calendar)
		{
			return getSqlDate((Calendar) value);
		}
		if (value instanceof String)
		{
			return getSqlString(value);
		}
		return NULL_STR;
	}

	/**
	 * Utility methods for generating valid SQL statements for a string of different formats. This method will add
	 * single quotes around the value and clean the string to make sure the SQL produced is valid.
	 * 
	 * @param value
	 * @return formatted date string
	 */
	public final String getSqlDate(Calendar value)
	{
		if (value == null)
		{
			return NULL_STR;
		}
		DateFormat df = getDateMask();
		df.setTimeZone(value.getTimeZone());
		return getSqlString(df.format(value.getTime()));
	}

	/**
	 * Utility methods for generating valid SQL statements for a string of different formats. This method will add
	 * single quotes around the value and clean the string to make sure the SQL produced is valid.
	 * 
	 * @param value
	 * @return formatted date string
	 */
	public final String getSqlDate(Date value)
	{
		if (value == null)
		{
			return NULL_STR;
		}
		return getSqlString(getDateMask().format(value));
	}

	/**
	 * Returns the current date as a quoted SQL date string.
	 * 
	 * @return formatted date string
	 */
	public final String getSqlDate()
	{
		return getSqlDate(new GregorianCalendar());
	}

	/**
	 * Is this JDBC driver capable of creating a primary key with a constraint name?
	 * 
	 * @return if this jdbc driver implements a constraint for pkey
	 */
	public boolean isSupportsPKeyNames()
	{
		return supportsPKeyNames;
	}

	/**
	 * Is this JDBC driver capable of creating an explicit default for a column?
	 * 
	 * @return if this jdbc driver implements default entries for a field
	 */
	public boolean isSupportsDefaults()
	{
		return supportsDefaults;
	}
}
