/*
 * Sets up an embedded HSQLDB driver whose constructor fills in the settings, with column defaults
 * marked as unsupported. Its URL building adds a slash after a non-empty server so the server
 * stays apart from the database name prefix.
 */
package com.valvizo.sql.databasedrivers;

import com.valvizo.sql.DatabaseDriver;

import java.io.File;

/**
 * Database driver for an embedded HSQLDB database.
 *
 */
public class HSQLDBDatabaseDriver extends DatabaseDriver {

	/** serialVersionUID */
	private static final long serialVersionUID = -805718401624504787L;

	/**
	 * Default Constructor
	 */
	public HSQLDBDatabaseDriver() {
		key = HSQLDB_KEY;
		displayName = "JDBC:HyperSQL";
		driverClassName = "org.hsqldb.jdbcDriver";
		url = "jdbc:hsqldb:<server><database>";
		defaultDatabase = "";

		dateTimeMask = DEFAULT_DATETIME_MASK;
		dateMask = DEFAULT_DATE_MASK;
		sqlCleaner = DEFAULT_SQLCLEANER;
		supportsPKeyNames = false;
		supportsDefaults = false;
		nullFunc = "COALESCE";
		// This text is built once per construction, so the working directory it shows is the one
		// that was current when the driver was created.
		configurationComment = "" + "<p>HSQLDB is designed for running out-of-the-box with minimal data stored in the database.<br><strong>DO NOT USE HSQLDB FOR PRODUCTION SYSTEMS!!</strong></p>" + "<p>Omit the Server parameter to use current working directory ("
			+ new File(".").getAbsolutePath()
			+ ") as the HSQLDB data file folder. Or, use the Server parameter to reference an absolute path for the folder.</p>" + "<p>Database Name will become a filename prefix in the root folder that contains the HSQLDB data for your database.</p>"
			+ "<p>Specify 'sa' for the User ID and a blank Password when using an HSQLDB file-based data source.</p>";
		stringConcatenationOperator = "||";
	}

	@Override
	public String createUrl(String server, String database) {
		// A null server throws here. "/var/db" becomes "/var/db/", while a blank server or one
		// that already ends in a slash is left as is.
		if (server.trim().length() > 0 && !server.endsWith("/"))
			server += "/";
		return super.createUrl(server, database);
	}
}
