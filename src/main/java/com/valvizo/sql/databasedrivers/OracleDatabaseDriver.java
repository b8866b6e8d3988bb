package com.valvizo.sql.databasedrivers;

import com.valvizo.sql.DatabaseDriver;
import com.valvizo.types.RegExPattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Database driver for an Oracle server.
 *
 */
public class OracleDatabaseDriver extends DatabaseDriver {

	/** serialVersionUID */
	private static final long serialVersionUID = -8114988784805288523L;

	/**
	 * Fill order in the static block defines the order of the list handed out by
	 * getDriverTypeList, with thin first.
	 */
	private static final List<String> driverTypeList = new ArrayList<String>();

	/* public statics */
	public static final String DRIVER_THIN = "thin";
	public static final String DRIVER_OCI = "oci";
	public static final String DRIVER_OCI8 = "oci8";
	public static final String DRIVER_OCI9 = "oci9";
	public static final String DRIVER_OCI10 = "oci10";
	public static final String DRIVER_OCI11 = "oci11";
	public static final String DRIVER_OCI12 = "oci12";

	/* private */
	private boolean dbNameAsService = true;
	/**
	 * The default driver type of thin matches the template url set in the constructor.
	 */
	private String driverType = DRIVER_THIN;

	/*
	 * Oracle driver types available for selection; thin is the default.
	 */
	static {
		driverTypeList.add(DRIVER_THIN);
		driverTypeList.add(DRIVER_OCI);
		driverTypeList.add(DRIVER_OCI8);
		driverTypeList.add(DRIVER_OCI9);
		driverTypeList.add(DRIVER_OCI10);
		driverTypeList.add(DRIVER_OCI11);
		driverTypeList.add(DRIVER_OCI12);
	}

	@Override
	public String createUrl(String server, String database) {
		// Builds the URL from the driver type and the naming mode. Service-name form gives
		// "jdbc:oracle:thin:@//host:1521/ORCL". SID form gives "jdbc:oracle:thin:@host:1521:ORCL".
		StringBuilder newUrl = new StringBuilder("jdbc:oracle:");
		newUrl.append(driverType);
		newUrl.append(":@");
		newUrl.append((dbNameAsService ? "//" : ""));
		newUrl.append(server);
		// Port 1521 is added only when the server contains no colon. A server written as
		// "host:1600" keeps its own port.
		if (server.indexOf(':') == -1)
			newUrl.append(":1521");
		// A service name is joined with "/", while a SID is joined with ":". This must agree with
		// the "//" prefix added above.
		newUrl.append((dbNameAsService ? "/" : ":"));
		newUrl.append(database);
		return newUrl.toString();
	}

	/**
	 * Default Constructor
	 */
	public OracleDatabaseDriver() {
		key = ORACLE_KEY;
		displayName = "JDBC:Oracle Database";
		driverClassName = "oracle.jdbc.OracleDriver";
		url = "jdbc:oracle:thin:@//<server>:1521/<database>";
		defaultDatabase = "";

		dateTimeMask = "dd-MMM-yy hh:mm:ss a";
		dateMask = "dd-MMM-yy";
		sqlCleaner = DEFAULT_SQLCLEANER;
		supportsPKeyNames = true;
		supportsDefaults = true;
		nullFunc = "COALESCE";
		configurationComment = "" + "<p>If you run the GTX service with a database user that you manually create, it needs to have 'GRANT CREATE SESSION "
			+ "TO user' permissions.</p>" + "<p>The Schema Name setting is mandatory and case sensitive.  You will see errors in the run.log with the text 'ORA-00955: name is already used by an existing object' if it is not correct, though this error can also occur when the same-user requirement just below is not followed.</p>"
			+ "<p>The user responsible for creating the database cannot change once ValviZo's create database operation is run. "
			+ "That user also needs to be using its own schema, so that index and table ownerships match. ValviZo automatically makes changes to the database for newer versions upon startup (if needed). A different user would result in different index ownership, and thus unreliable data updates.</p>"
			+ "<p>If using a tnsnames.ora file, set the Service name parameter to a service name found in tnsnames.ora.</p>";
		stringConcatenationOperator = "||";
	}

	/**
	 * Create db url using service name or SID.
	 *
	 * @return True if the db name is a service name, false if SID
	 */
	public boolean isDbNameAsService() {
		return dbNameAsService;
	}

	/**
	 * Set the database name format to service or SID.
	 *
	 * @param dbNameAsService True if service format, false if SID format
	 */
	public void setDbNameAsService(final boolean dbNameAsService) {
		this.dbNameAsService = dbNameAsService;
	}

	/**
	 * Set the database name format do service or SID based on the given
	 * db url.
	 */
	public void setDbNameAsServiceFromUrl(final String url) {
		// A null url falls back to service-name form. Otherwise the presence of "//" decides,
		// matching the prefix that createUrl writes.
		dbNameAsService = ((url == null) ? true : url.contains("//"));
	}

	/**
	 * Get the Oracle driver type.
	 *
	 * @return The Oracle driver type
	 */
	public String getDriverType() {
		return driverType;
	}

	/**
	 * Set the Oracle driver type.
	 *
	 * @param driverType The Oracle driver type
	 */
	public void setDriverType(final String driverType) {
		this.driverType = driverType;
	}

	/**
	 * Set the Oracle driver type based on the given db url.
	 */
	public void setDriverTypeFromUrl(final String url) {
		if (url == null) {
			driverType = DRIVER_THIN;
			return;
		}

		// For "jdbc:oracle:oci8:@host:1521:SID", splitting on colons gives "jdbc", "oracle",
		// "oci8", "@host" and so on, so index 2 holds the driver type.
		String urlTokens[] = RegExPattern.PATTERN_COLON.split(url);
		// A url with three or fewer colon-separated parts leaves the current driver type
		// unchanged.
		if (urlTokens != null && urlTokens.length > 3)
			driverType = urlTokens[2];
	}

	/**
	 * Get a list of the Oracle driver types supported.
	 *
	 * @return A List of String Oracle driver types
	 */
	public static List<String> getDriverTypeList() {
		// Returns a read-only copy, so callers cannot change the shared static list.
		return Collections.unmodifiableList(new ArrayList<String>(driverTypeList));
	}
}
