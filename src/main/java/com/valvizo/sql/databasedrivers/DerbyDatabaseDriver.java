/*
 * Sets up an embedded Derby driver through its constructor and overrides URL building so a
 * non-empty server path is kept apart from the database name by a slash.
 */
package com.valvizo.sql.databasedrivers;

import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.SlashCleaner;

import java.io.File;

/**
 * Database driver for an embedded Derby database.
 *
 */
public class DerbyDatabaseDriver extends DatabaseDriver {

	/** serialVersionUID */
	private static final long serialVersionUID = -6702952410150725077L;

	/**
	 * Default Constructor
	 */
	public DerbyDatabaseDriver() {
		key = DERBY_KEY;
		displayName = "JDBC:Derby";
		driverClassName = "org.apache.derby.jdbc.EmbeddedDriver";
		url = "jdbc:derby:<server><database>";
		defaultDatabase = "";

		dateTimeMask = DEFAULT_DATETIME_MASK;
		dateMask = DEFAULT_DATE_MASK;
		sqlCleaner = new SlashCleaner();
		supportsPKeyNames = false;
		supportsDefaults = true;
		nullFunc = "COALESCE";
		// The working directory is resolved when the driver is constructed, so the text shows the
		// path at that moment, ending in a dot segment such as /opt/app/.
		configurationComment = "" + "<p>Omit the Server parameter to use current working directory ("
			+ new File(".").getAbsolutePath()
			+ ") as the root folder, or reference an absolute path for the root folder.</p>"
			+ "<p>Database Name will become a subfolder of the root folder that contains the Derby data files for your database.</p>";
		stringConcatenationOperator = "||";
	}

	@Override
	public String createUrl(String server, String database) {
		// Server must not be null. A blank server passes through unchanged, while "data" becomes
		// "data/" because the template puts <database> directly after <server>.
		if (server.trim().length() > 0 && !server.endsWith("/"))
			server += "/";
		return super.createUrl(server, database);
	}
}
