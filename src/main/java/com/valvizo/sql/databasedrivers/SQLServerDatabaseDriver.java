/*
 * Configures a Microsoft SQL Server driver entirely through its constructor, using T-SQL forms. It
 * sets ISNULL for null replacement, + for string concatenation and a BACKUP DATABASE statement as
 * the default backup command.
 */
package com.valvizo.sql.databasedrivers;

import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.PropertyMarker;

/**
 * Database driver for a Microsoft SQLServer server.
 *
 */
public class SQLServerDatabaseDriver extends DatabaseDriver {
	/** serialVersionUID */
	private static final long serialVersionUID = 4326198282436806991L;

	/**
	 * Default Constructor
	 */
	public SQLServerDatabaseDriver() {
		key = SQLSERVER_KEY;
		displayName = "JDBC:Microsoft SQL Server";
		driverClassName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		// The database goes in a databaseName property after a semicolon rather than as a path
		// segment, so extra properties such as instanceName can follow the server part.
		url = "jdbc:sqlserver://<server>;databaseName=<database>";
		// master is the system database present on every SQL Server instance.
		defaultDatabase = "master";

		dateTimeMask = "MM/dd/yyyy HH:mm:ss";
		dateMask = "MM/dd/yyyy";
		sqlCleaner = DEFAULT_SQLCLEANER;
		supportsPKeyNames = true;
		supportsDefaults = true;
		nullFunc = "ISNULL";
		configurationComment = "" + "<p>Due to license restrictions, Microsoft's JDBC Driver must be obtained manually from <a href='http://www.microsoft.com/en-us/download/' target='_blank'>http://www.microsoft.com/en-us/download/</a>."
			+ " <li>Download the item named <a href='http://www.microsoft.com/en-us/download/details.aspx?id=11774'>Microsoft JDBC Drivers 4.1 for SQL Server</a>.</li>"
			+ "<li>Extract the contents of the downloaded file to a temporary directory.  The Windows version will extract itself when run.</li>"
			+ "<li>There will be an file named sqljdbc4.jar in sqljdbc_&lt;version&gt;/enu directory, where &lt;version&gt; is the version of the driver you downloaded.</li>"
			+ "<li>Copy the sqljdbc4.jar to this product's lib directory.</li>" + "<li>Lastly, restart this node so it sees the new files.</li></ol></p><p>If using virtual SQL Server instances, add ';instanceName=xxx' to the Server setting where xxx is an instance name.</p><p>You will need to know the 'sa' database user's "
			+ "password in order to create the database tables. If you do not know the sa user's password you can "
			+ "reset it by executing the command below while logged into a command prompt on your Microsoft SQL Server as a local administrator.  Change the text <em>new-password</em> to contain the new password.<br>" + "<blockquote><pre>osql -E -Q \"sp_password @loginame='sa', @new='new-password'\"</pre></blockquote>";
		// WITH INIT overwrites existing backup sets in the target file instead of appending, so
		// each run leaves only the latest backup. The path is quoted as a string literal.
		defaultBackupCommand = "BACKUP DATABASE " + PropertyMarker.DbName + " TO DISK = '" + PropertyMarker.DEFAULT_BACKUP_PATH + "' WITH INIT";
		// True because the command is a T-SQL statement rather than an operating system program.
		defaultBackupCommandSql = true;
		stringConcatenationOperator = "+";
	}
}
