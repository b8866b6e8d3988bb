/*
 * Configures a PostgreSQL driver and overrides SQL string formatting so that every non-null
 * literal carries PostgreSQL's E escape-string prefix. The constructor also sets a default backup
 * command that runs a Windows batch script, passing the connection details as positional
 * arguments.
 */
package com.valvizo.sql.databasedrivers;

import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.PropertyMarker;
import com.valvizo.sql.SlashCleaner;

/**
 * Database driver for a PostgreSQL server.
 *
 */
public class PostgresDatabaseDriver extends DatabaseDriver {
	/** serialVersionUID */
	private static final long serialVersionUID = -5351596098096492062L;

	/**
	 * Default Constructor
	 */
	public PostgresDatabaseDriver() {
		key = POSTGRES_KEY;
		displayName = "JDBC:PostgreSQL";
		driverClassName = "org.postgresql.Driver";
		url = "jdbc:postgresql://<server>/<database>";
		// template1 is created in every PostgreSQL cluster at initialisation, so it is available
		// to connect to on a fresh server.
		defaultDatabase = "template1";

		dateTimeMask = "yyyy-MM-dd HH:mm:ss.S";
		dateMask = DEFAULT_DATE_MASK;
		sqlCleaner = new SlashCleaner();
		supportsPKeyNames = true;
		supportsDefaults = true;
		nullFunc = "COALESCE";
		configurationComment = "" + "<p>If you are running a default installation of PostgreSQL on this same machine, use 'localhost' for the Server parameter.  " + "This is necessary because PostgreSQL does not (by default) listen for "
			+ "connections on the network.</p>" + "<p>The initial User ID is 'postgres' and the Password is blank unless it was specified differently during the PostgreSQL installation.</p>"
			+ "<p>The driver that ships with the product may not be compatible with your PostgreSQL server. If you have connectivity issues, replace the postgresql-*.jar file in the software's 'lib' folder with the file that is appropriate for your PostgreSQL software, then restart this node so it will see the new file.</p>"
			+ "<p>You will need to know the 'postgres' user's password in order to create the database tables. If you do not know the password you can reset it by executing the command below while logged in at a shell prompt on your PostgreSQL database server. Change the text new-password to contain the new password."
			+ "<br><blockquote><pre>sudo psql -U postgres -d template1 -c \"alter user postgres with password 'new-password'\"</pre></blockquote></p>" + "<p>If running the database locally, and you get an error about password authentication failing, make sure the pg_hba.conf file in PostgreSQL's data folder has password authentication enabled for local IP connections.  " + "The instructions are documented in that same file, and basically consist of adding a line that looks like this:<br>"
			+ "<blockquote><pre>host all all 127.0.0.0 255.255.255.0 password</pre></blockquote></p>" + "<p>If running the database on a different server then you must make sure the pg_hba.conf file on that server is setup to allow "
			+ "password authentication from this server.  Also, the PostgreSQL service on that server must be configured to allow TCP/IP connections.  "
			+ "The instructions for doing that vary for each operating system and distribution.  Typical steps are to edit the postgresql.conf file in PostgreSQL's data folder and set tcpip_socket=true, then restart the postgresql service.</p>";
		// The batch script reads its arguments by position: the literal p, then backup path, host,
		// user name, password, database name and port. Reordering them changes what the script
		// reads.
		defaultBackupCommand = "cmd.exe /c sql_db_backup.bat p " + PropertyMarker.DEFAULT_BACKUP_PATH + " " + PropertyMarker.DbHost + " " + PropertyMarker.DbUsername + " " + PropertyMarker.DbPassword + " " + PropertyMarker.DbName + " " + PropertyMarker.DbPort;
		// False because the command runs through cmd.exe rather than being sent as SQL.
		defaultBackupCommandSql = false;
		stringConcatenationOperator = "||";
	}

	@Override
	public String getSqlString(final Object value) {
		String s = super.getSqlString(value);
		if (s.equals(NULL_STR))
			return s;
		else
			return ('E' + s);
	}
}
