/*
 * Configures the IBM DB2 driver in its constructor. It sets the connection class, a URL template
 * with server and database placeholders, the default masks and cleaner, and COALESCE as the null
 * function, and it reports no support for primary key names.
 */
package com.valvizo.sql.databasedrivers;

import com.valvizo.sql.DatabaseDriver;

/**
 * Database driver for IBM DB2 databases.
 *
 */
public class DB2DatabaseDriver extends DatabaseDriver {

	/** serialVersionUID */
	private static final long serialVersionUID = -1176947395758033947L;

	/**
	 * Default Constructor
	 */
	public DB2DatabaseDriver() {
		key = DB2_KEY;
		displayName = "JDBC:IBM DB2";
		driverClassName = "COM.ibm.db2.jdbc.net.DB2Driver";
		url = "jdbc:db2:<server>/<database>";
		defaultDatabase = "";

		dateTimeMask = DEFAULT_DATETIME_MASK;
		dateMask = DEFAULT_DATE_MASK;
		sqlCleaner = DEFAULT_SQLCLEANER;
		supportsPKeyNames = false;
		supportsDefaults = true;
		nullFunc = "COALESCE";
	}
}
