/*
 * Configures a MySQL driver in its constructor, including a default backup command based on
 * mysqldump and settings that depend on the URL's session options. No methods are overridden, so
 * URL building and value formatting come from the base driver.
 */
package com.valvizo.sql.databasedrivers;

import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.PropertyMarker;
import com.valvizo.sql.SlashCleaner;

/**
 * Database driver for a MySQL server.
 *
 */
public class MySQLDatabaseDriver extends DatabaseDriver {
	/** serialVersionUID */
	private static final long serialVersionUID = -3924246437246397873L;

	/**
	 * Default Constructor
	 */
	public MySQLDatabaseDriver() {
		key = MYSQL_KEY;
		displayName = "JDBC:MySQL";
		driverClassName = "com.mysql.jdbc.Driver";
		// Connector/J 8 takes a null catalog in the metadata calls as "every database" and MariaDB
		// reads "||" as OR; the options keep the current database and "||" as concatenation.
		url = "jdbc:mysql://<server>/<database>?nullDatabaseMeansCurrent=true&sessionVariables=sql_mode=PIPES_AS_CONCAT";
		defaultDatabase = "mysql";

		dateTimeMask = DEFAULT_DATETIME_MASK;
		dateMask = DEFAULT_DATE_MASK;
		sqlCleaner = new SlashCleaner();
		supportsPKeyNames = false;
		supportsDefaults = true;
		// IFNULL is MySQL's two-argument null replacement, used here where most of these drivers
		// set COALESCE.
		nullFunc = "IFNULL";
		configurationComment = "" + "<p>It is recommended to use MySQL Server version 5 or higher.  "
			+ "If using version 4, make sure it is a 4.1 or higher version.</p>" + "<p>The driver that ships with this product may not be compatible with your MySQL database server.  "
			+ "If you have connectivity issues, replace the mysql-connector*.jar file in the lib folder with the file that is "
			+ "appropriate for your MySQL software, then restart this node so it will see the new file.</p>" + "<p>If you have lost your MySQL superuser password you will need to visit this <a target='_blank' href='" + "http://dev.mysql.com/" + "doc/refman/5.0/en/resetting-permissions.html'>page</a>."
			+ "</p>" + "<p>If you will are creating the database from a remote machine the User ID you use must have had \"grant all privileges\" applied to it.  "
			+ "The SQL commands to perform this task are shown below.  Run these commands using the 'mysql' utility, and replace the word 'root' with whatever User ID you want to grant all privileges to." + "<br><blockquote><pre>" + "update user set password = password('new-password') where user = 'root';\n"
			+ "grant all privileges on *.* to root@'%' identified by 'new-password' with grant option;\n" + "flush privileges;\n" + "quit" + "</pre></blockquote></p>";
		// mysqldump runs with complete inserts (-c), extended inserts (-e) and table locking (-l),
		// writing to the file given by -r. The PropertyMarker values fill the user, password,
		// backup path and database name positions.
		defaultBackupCommand = "/usr/bin/mysqldump -c -e -l -u " + PropertyMarker.DbUsername + " -p " + PropertyMarker.DbPassword + " -r " + PropertyMarker.DEFAULT_BACKUP_PATH + " " + PropertyMarker.DbName;
		// False because the default command is an operating system program, not a SQL statement,
		// unlike the SQL Server driver's BACKUP DATABASE command.
		defaultBackupCommandSql = false;
		// This holds only while url keeps its sql_mode session option.
		stringConcatenationOperator = "||";
	}
}
