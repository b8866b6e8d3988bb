/*
 * Keeps a pool of JDBC connections in three lists: idle connections ready for reuse, connections
 * handed out to callers, and suspect connections flagged after errors. open stores the settings,
 * clamps the pool sizes and warms the pool; callers then pair acquireConnection with
 * releaseConnection or with the release(Statement) and release(ResultSet) helpers. The idle and
 * handed-out lists are guarded by poolLock, and the suspect list by its own monitor. recover with
 * a null connection checks whether the database answers, closing the pool when it is down and
 * reopening it when it is back; recover with a connection only marks it suspect. The database's
 * identifier case is read once and cached for formatIdentifier.
 */
package com.valvizo.db;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.RegExPattern;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataSource
 * JDBC DataSource: manages database connection pool.
 */
public class DataSource {

	private static final Logger log = LoggerFactory.getLogger(DataSource.class);
	 
	/**
	 * Removed from the text that getOneLinerTraceForConnection returns.
	 */
	private static final Pattern PATTERN_PACKAGE = Pattern.compile("com\\.goprint\\.databean\\.");

	/**
	 * Defaults for the five-argument open; the full open still clamps them.
	 */
	public static final int DEFAULT_INITIAL_POOL_SIZE = 5;
	public static final int DEFAULT_MAX_POOL_SIZE = 20;
	public static final int DEFAULT_HARD_LIMIT = 250;
	
	private static final String PING_SQL = "select 1";
	/**
	 * Oracle needs a FROM clause, so its ping selects from dual.
	 */
	private static final String ORACLE_PING_SQL = "select 1 from dual";

	private final SQLDriverManager driverManager = new SQLDriverManager();

	private String jdbcDriver = null, 
			jdbcUrl = null, 
			databaseSchema = null, 
			username = null, 
			password = null;
	private boolean open = false;
	
	private final Object poolLock = new Object();

	/**
	 * Idle connections; acquireConnection and drainPool both take from the end of this list.
	 */
	private List<Connection> availablePool = new ArrayList<Connection>();
	/**
	 * Connections handed out and not yet released; together with availablePool they count toward
	 * hardLimit.
	 */
	private List<Connection> acquiredPool = new ArrayList<Connection>();
	/**
	 * Connections marked by recover(Connection); they are pinged before reuse and recycled by a
	 * later recover(null) once no caller holds them.
	 */
	private List<Connection> suspectPool = new ArrayList<Connection>();
	
	/**
	 * Highest size of acquiredPool since the last reset; allocateInitialPool resets it so the
	 * warm-up does not count.
	 */
	private int peakAcquiredCount = 0;
	/**
	 * Maps Connection.toString() to the stack trace text captured when that connection was
	 * acquired in verbose mode.
	 */
	private final Map<String, String> connectionTraceTable = new Hashtable<String, String>();
	
	private int initialPoolSize,
			maxPoolSize,
			hardLimit;
	
	/**
	 * Set only after formatIdentifier reads the metadata successfully, so a failed read is retried
	 * on the next call.
	 */
	private boolean cachedIdentifierSettings = false;
	private boolean storesLowerCaseIdentifiers = false;
	private boolean storesUpperCaseIdentifiers = false;
	
	public static DataSource getNewInstance() {
		return new DataSource();
	}
	
	/* ============================= CONSTRUCTORS ======================================= */
	public DataSource() {		
	}
	
	/* ============================= METHODS ============================================ */
	
	public void testConnection(DatabaseDriver driver, String url, String user, String password) throws DataAccessException {
		try {
			// Opens a standalone connection through the driver manager; the pool lists and
			// hardLimit are not involved.
			Connection conn = driverManager.getConnection(driver, url, user, password);
			conn.close();
		} catch (SQLException ex) {
			throw new DataAccessException("Failed to connect to data source at " + url + ": " + ex.getMessage(), ex);
		}
	}
	
	public void testConnection() throws DataAccessException {
		// Uses the stored settings; an unmatched driver class name falls back to the MySQL driver.
		testConnection(getDatabaseDriver(), jdbcUrl, username, password);
	}
	
	private void reOpen() throws ClassNotFoundException,
			SQLException {
	
		// Closing first is required because open throws IllegalStateException while the pool is
		// open.
		if (open) {
			log.info("Call to re-open the db while it is still open :: force closing db connections.");
			close();
		}
	
		open(jdbcDriver, jdbcUrl, databaseSchema, username, password,
				initialPoolSize, maxPoolSize, hardLimit);
	}
	
	/**
	 * <p>Opens a connection to the database with default pool size values : 
	 * initial size=5, maxPoolSize=20, hardLimit=250</p>
	 * @param jdbcURL JDBC URL of form <code>jdbc:&lt;subprotocol>:&lt;subname></code>
	 * @param schema database schema name. <code>null</code> allowed.
	 * @param username database username. <code>null</code> allowed.
	 * @param password database password. <code>null</code> allowed.
	 * @throws ClassNotFoundException if failed to load jdbc driver
	 * @throws SQLException if failed to get connection to database
	 */
	public void open(String driverClassName, String jdbcURL, String schema,
			String username, String password)
			throws ClassNotFoundException, SQLException {
		open(driverClassName, jdbcURL, schema, username, password,
				DEFAULT_INITIAL_POOL_SIZE, DEFAULT_MAX_POOL_SIZE,
				DEFAULT_HARD_LIMIT);
	}
	
	/**
	 * <p>Opens a connection to the database.  When initializing a connection to the database the initial connections
	 * are open until the <code>DataSource</code> is closed</p>
	 * @param jdbcURL JDBC URL of form <code>jdbc:&lt;subprotocol>:&lt;subname></code>
	 * @param databaseSchema database schema name. <code>null</code> allowed.
	 * @param username database username. <code>null</code> allowed.
	 * @param password database password. <code>null</code> allowed.
	 * @param initialPoolSize number of initial active connections.
	 * @param maxPoolSize max size of connection pool where connections are drained to
	 * @param hardLimit hard limit on number of active connections.
	 * @throws ClassNotFoundException if failed to load jdbc driver
	 * @throws SQLException if failed to get connection to database
	 */
	public void open(String driverClassName, String jdbcURL,
			String databaseSchema, String username, String password,
			int initialPoolSize, int maxPoolSize, int hardLimit)
			throws ClassNotFoundException, SQLException {
	
		// open must not run twice without a close in between.
		if (open) {
			throw new IllegalStateException("Close the existing database first!");
		}
	
		this.jdbcDriver = driverClassName;
		// open is set before the warm-up so that acquireConnection inside allocateInitialPool does
		// not run recovery on a closed pool.
		this.open = true;
		this.jdbcUrl = jdbcURL;
		this.databaseSchema = databaseSchema;
		this.username = username;
		this.password = password;
		
		// Each bound is raised to at least the one before it; for example sizes 5, 3 and 10 become
		// 5, 5 and 10.
		this.initialPoolSize = (initialPoolSize < 1 ? 1 : initialPoolSize);
		this.maxPoolSize = (maxPoolSize < initialPoolSize ? initialPoolSize
				: maxPoolSize);
		this.hardLimit = (hardLimit < maxPoolSize ? maxPoolSize : hardLimit);
	
		allocateInitialPool();
	}
	
	/**
	 * Fills availablePool with initialPoolSize connections.
	 */
	private void allocateInitialPool() throws SQLException {
		List<Connection> connections = new ArrayList<Connection>(initialPoolSize);
	
		for (int i = 0; i < initialPoolSize; i++) {
			Connection c = acquireConnection();
			connections.add(c);
		}
	
		// Do actual release after we acquire them so each release
		// doesn't actually return a recycled connection
		for (Connection c : connections) {
			// With initial 5 and max 5, the first release leaves 4 acquired and 1 available, and
			// drainPool keeps up to 5 - 4 = 1, so every warmed connection stays.
			releaseConnection(c);
		}
	
		resetPeakAcquiredCount();
	}

	/**
	 * Return the DatabaseDriver instance associated with the <code>jdbcDriver</code> attribute.
	 * 
	 * @return the matching driver, or JDBC_MYSQL if no driver matches the <code>jdbcDriver</code> attribute.
	 */
	public DatabaseDriver getDatabaseDriver() {
		// findByDriverClass gives null when no driver matches jdbcDriver, which triggers the MySQL
		// fallback.
		DatabaseDriver dbdriver = DatabaseDriver.findByDriverClass(jdbcDriver);
		if (dbdriver == null) {
			log.info("Failed to obtain database driver, using defaults for date formats and character escaping");
			dbdriver = DatabaseDriver.JDBC_MYSQL;
		}
		return dbdriver;
	}
	
	public String getJdbcDriver() {
		return jdbcDriver;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public String getDatabaseSchema() {
		return databaseSchema;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public int getInitialPoolSize() {
		return initialPoolSize;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public int getHardLimit() {
		return hardLimit;
	}

	public int getCurrentAvailablePoolCount() {
		return availablePool.size();
	}
	
	public int getCurrentAcquiredPoolCount() {
		return acquiredPool.size();
	}
	
	public int getPeakAcquiredCount() {
		return peakAcquiredCount;
	}
	
	public void resetPeakAcquiredCount() {
		peakAcquiredCount = 0;
	}
	
	public boolean isOpen() {
		return open;
	}
	
	public boolean isClosed() {
		return !open;
	}
	
	public boolean isMSSQL() {
		// Follows jdbcDriver, so an unmatched class name reports the MySQL fallback here.
		return getDatabaseDriver() != null && getDatabaseDriver().isMSSQL();
	}
	
	public boolean isOracle() {
		return getDatabaseDriver() != null && getDatabaseDriver().isOracle();
	}

	/**
	 * Closes handed-out connections too, even if callers still hold them; suspectPool is left as
	 * it is. Errors while closing are logged and the loop continues. With open false, the next
	 * acquireConnection runs recovery.
	 */
	public void close() {
		synchronized (poolLock) {
			Iterator<Connection> it = acquiredPool.iterator();
			while (it.hasNext()) {
				Connection c = it.next();
				try {
					c.close();
				} catch (Exception ex) {
					log.info("Error closing 'acquired pool' database connection: " + ex.getMessage());
				}
				it.remove();
			}
			
			it = availablePool.iterator();
			while (it.hasNext()) {
				Connection c = it.next();
				try {
					c.close();
				} catch (Exception ex) {
					log.info("Error closing 'available pool' database connection: " + ex.getMessage());
				}
				it.remove();
			}
	
			open = false;
		}
	}

	/**
	 * Only idle connections are closed; the pool stays open, and the next acquire with an empty
	 * available list opens a new connection.
	 */
	public void closeUnusedConnections() {
		synchronized (poolLock) {
			Iterator<Connection> it = availablePool.iterator();
			while (it.hasNext()) {
				Connection c = it.next();
				try {
					c.close();
				} catch (Exception ex) {
					log.info("Error closing 'available pool' database connection: " + ex.getMessage());
				}
				it.remove();
			}
		}
	}

	/**
	 * Hands out an idle connection, or a new one when none is idle, after checking, pinging or
	 * replacing it, and records it as acquired.
	 */
	public Connection acquireConnection() throws SQLException {
		synchronized (poolLock) {
	
			Connection c = null;
	
			// c is still null here, so recover takes the path that checks the database and reopens
			// the pool if it is reachable.
			if (!open) {
				try {
					recover(c);
				} catch (Exception ex) { // eat it
					log.info("Error while performing database recovery operation: " + ex.getMessage());
				}
	
				if (!open) {
					throw new IllegalStateException("The database is not open");
				}
			}
	
			boolean pingConnection = false;
			if (availablePool.size() == 0) {
				try {
					// A new connection is subject to the hardLimit check in
					// establishNewConnection.
					c = establishNewConnection();
				} catch (SQLException e) {
					boolean handled = false;
					// On an MS SQL login failure with an empty pool, wait and retry once
					if ( isMSSQL() && 
							acquiredPool.size() == 0 && 
							availablePool.size() == 0 && 
							e.getMessage().contains("Cannot open database") && e.getMessage().contains("requested by the login. The login failed.")
						) {
						try {
							// Waits 15 seconds and retries once; a second failure propagates to
							// the caller.
							Thread.sleep(15000);
						} catch (InterruptedException ie) { }
						c = establishNewConnection();
						handled = true;
					}					
					if (!handled) {
						throw e;
					}
				}
			} else {
				c = availablePool.remove(availablePool.size() - 1);
				// A connection is pinged when it was marked suspect, or when nothing else is
				// checked out and the pool may have sat idle.
				pingConnection = suspectPool.contains(c) || acquiredPool.size() == 0;
			}
	
			// Always restore auto-commit back to true
			if (!c.getAutoCommit()) {
				c.setAutoCommit(true);
			}
						
			if ( SystemProperties.getInstance().isVerboseEnabled() ) {
				// Records who acquired this connection, for getStats and the trace getters.
				generateTraceForConnection(c);
			}
	
			// A closed connection is replaced by a fresh one instead of being handed out.
			if (c.isClosed()) {
				c = establishNewConnection();
			} else if (pingConnection) {
				// ping(c) -- do a quick connection check - if it fails, then
				// ditch and use a new connection
				try {
					try (Statement stmt = c.createStatement(); ) {
						ResultSet rs = null;
						try {
							if ( isOracle() ) {
								rs = stmt.executeQuery(ORACLE_PING_SQL);							
							} else {
								rs = stmt.executeQuery(PING_SQL);
							}
						} finally {
							if (rs != null) {
								rs.close();
							}
						}
					}
				} catch (Exception ex) {
					// Close errors on a failed connection are ignored; a new connection replaces
					// it.
					try {
						c.close();
					} catch (SQLException sql2) {
						 
					}
					c = establishNewConnection();
				}
			}
	
			acquiredPool.add(c);
			
	
			// peakAcquiredCount only grows here and drops only on resetPeakAcquiredCount.
			if (acquiredPool.size() > peakAcquiredCount) {
				peakAcquiredCount = acquiredPool.size();
			}
	
			return c;
		}
	}

	/**
	 * Called with poolLock held, except when allocateInitialPool runs during open. It opens a
	 * connection within hardLimit and tunes Oracle sessions.
	 */
	private Connection establishNewConnection() throws SQLException {
		// Suspect connections are not counted; with hardLimit 250, 200 available and 50 acquired,
		// 200 + 50 + 1 = 251 fails.
		if (availablePool.size() + acquiredPool.size() + 1 > hardLimit) {
			throw new SQLException("Hard limit of " + hardLimit + " connections cannot be exceeded."); 
		}

		Connection c = null;
		try {
			c = driverManager.getConnection(jdbcDriver, jdbcUrl, username, password);
		} catch (SQLException e) {
			boolean handled = false;
			// A "Connection reset" socket cause is retried once, and a second failure propagates.
			if (e.getCause() != null && e.getCause() instanceof SocketException && e.getCause().getMessage().contains("Connection reset")) {
				// try once more.
				c = driverManager.getConnection(jdbcDriver, jdbcUrl, username, password);
				handled = true;
			}
			if (!handled) {
				throw e;
			}
		}
		// Enable cursor caching for Oracle sessions
		if ( isOracle() ) {
			// A tuning failure is only logged; the connection is still returned.
			try {
				try (Statement stmt = c.createStatement();) {
					stmt.execute("ALTER SESSION SET SESSION_CACHED_CURSORS = 10");
					c.commit();
				}
			} catch (SQLException ex) {
				log.warn("Failed to tune session_cached_cursors for a connection", ex);
			}
		}
		return c;
	}

	/**
	 * Returns the connection to the pool without recycling it.
	 */
	public void releaseConnection(Connection c) throws SQLException {
		releaseConnection(c, false);
	}

	/**
	 * Puts a connection back in the idle list, or closes and replaces it when recycle is set or
	 * the connection is closed, then runs suspect cleanup and draining.
	 */
	public void releaseConnection(Connection c, boolean recycle) throws SQLException {
		synchronized (poolLock) {
			// A null connection is allowed and ignored.
			if (c == null) {
				return; // can happen if there was a recovery error
			}
	
			// Always set autocommit true
			try {
				if (!c.isClosed() && !c.getAutoCommit()) {
					c.setAutoCommit(true);
				}
			} catch (Exception ex) {
				log.info("Switching autocommit back to true failed, continuing anyway and recycling connection " + c.toString(), ex);
				// A connection whose auto-commit cannot be reset is closed and replaced instead of
				// being reused.
				recycle = true;
			}
	
			// True only when the caller held c, so a double release does not add the connection to
			// the idle list twice.
			boolean addToAvailablePool = acquiredPool.remove(c);
			if (recycle || c.isClosed()) {
				if (availablePool.contains(c)) {
					availablePool.remove(c);
				}
				c.close();
	
				// Always attempt to get a new connection...
				c = driverManager.getConnection(jdbcDriver, jdbcUrl, username, password);
				addToAvailablePool = true;
			}
	
			if (addToAvailablePool) {
				availablePool.add(c);
			}
	
			// The recycle path skips recovery and draining; recover(null) itself calls this method
			// with recycle set, so that path must not call recover again.
			if (!recycle) {
				if (suspectPool.size() > 0) {
					try {
						// A null argument makes recover check the database and recycle suspect
						// connections no longer held.
						recover((Connection) null);
					} catch (DataAccessException ex) { // eat dae								
					}
				}
	
				drainPool();
			}
		}
	}

	/**
	 * Closes idle connections from the end until idle plus acquired is at most maxPoolSize; with
	 * max 20, 18 acquired and 5 idle, it keeps 2 and closes 3.
	 */
	private void drainPool() throws SQLException {
		int max = maxPoolSize;
		max -= acquiredPool.size();
		if (max < 0) {
			max = 0;
		}
		while (availablePool.size() > max) {
			Connection c = availablePool.remove(availablePool.size() - 1);
			try {
				c.close();
			} catch (Exception ex) {
				log.info("Error draining 'available pool' database connection: " + ex.getMessage());
			}

		}
	}
	
	/**
	 * Throws and catches an exception only to capture the current stack as text; a later acquire
	 * of a connection with the same toString overwrites the entry.
	 */
	private void generateTraceForConnection(Connection connection) {
		try {
			throw new DataAccessException("ACQUIRED CONNECTION: " +connection.toString());
		} catch (DataAccessException ex) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			ex.printStackTrace(printWriter);
			connectionTraceTable.put(connection.toString(), stringWriter.toString());
		}
	}

	/**
	 * DEBUG USE ONLY
	 */
	public String getTraceForConnection(Connection connection) {
		String trace = connectionTraceTable.get(connection.toString());
		if (trace == null || trace.length() == 0) {
			trace = "(No trace found)";
		}
		return trace;
	}
	/**
	 * DEBUG USE ONLY
	 */
	public String getOneLinerTraceForConnection(Connection connection) {
		String trace = getTraceForConnection(connection);
		if (trace != null) {
			// Splits the stored trace into lines with RegExPattern.PATTERN_LINE.
			String[] traceLines = RegExPattern.PATTERN_LINE.split(trace);
			for (int i = 0; traceLines != null && i < traceLines.length; i++) {
				if (traceLines[i].contains("com.valvizo.databean.") 
						&& !traceLines[i].contains("com.valvizo.databean.DataBean")
						&& !traceLines[i].contains("com.valvizo.databean.DatabaseAccessor")) {
					String returnValue;
					if (i + 1 < traceLines.length) {
						returnValue = traceLines[i].trim() + " called " + traceLines[i + 1].trim();
					} else {
						returnValue = traceLines[i].trim();
					}
					return PATTERN_PACKAGE.matcher(returnValue).replaceAll("");
				}
			}

			if (traceLines != null && traceLines.length > 4) {
				return traceLines[3].trim() + " called " + traceLines[4].trim();
			}
		}
		return "at (unknown)";
	}
	
	/**
	 * Logs and rethrows so callers still see the failure.
	 */
	public void commitConnection(Connection connection) throws SQLException {
		try {
			connection.commit();
		} catch (SQLException ex) {
			log.info("Error trying to commit transaction: " +ex.toString(), ex);
			throw ex;
		}
	}
	/**
	 * Logs and rethrows like commitConnection.
	 */
	public void rollbackConnection(Connection connection) throws SQLException {
		try {
			connection.rollback();
		} catch (SQLException ex) {
			log.info("Error trying to rollback connection: " +ex.toString(), ex);
			throw ex;
		}
	}
	
	/**
	 * Closes a statement and gives its connection back to the pool. A failed close marks the
	 * connection suspect, so its next reuse is pinged; it is not recycled. If even getConnection
	 * failed, conn is null, recover runs the full database check, and releaseConnection ignores
	 * the null.
	 */
	public void release(Statement stmt) throws SQLException {
		Connection conn = null;

		if (stmt == null) {
			return;
		}

		try {
			conn = stmt.getConnection();
			stmt.close();
		} catch (Exception ex) {
			try {
				recover(conn);
			} catch (DataAccessException ex2) {
				log.info("Error trying to recover: " + ex.getMessage());
			}
			
			log.info("Error closing statement: " + ex.getMessage(), ex);
		} finally {
			releaseConnection(conn);
		}
	}

	/**
	 * Closes a result set with its statement and returns the connection; on failure the connection
	 * is marked suspect and then recycled on release.
	 */
	public void release(ResultSet rs) throws SQLException {
		Connection conn = null;
		boolean recycle = false;

		if (rs == null) {
			return;
		}

		try {
			conn = rs.getStatement().getConnection();
			// Close the statement before the result set
			rs.getStatement().close();
			rs.close();
		} catch (SQLException ex) {
			log.info("Error closing resultset and associated statement: " + ex.getMessage(), ex);

			try {
				recover(conn);
			} catch (DataAccessException ex2) {
				log.info("Error trying to recover: " + ex.getMessage());
			}
			// Makes the finally block close this connection and open a fresh one.
			recycle = true;
		} finally {
			releaseConnection(conn, recycle);
		}
	}

	/**
	 * Walks up to the result set's statement; if that fails, nothing is recovered.
	 */
	public void recover(ResultSet problemResultSet) throws DataAccessException {
		Statement statement = null;

		try {
			statement = problemResultSet.getStatement();
		} catch (Exception ex) { // eat it
			log.info("Failed to obtain the Statement from the ResultSet: " + ex.getMessage(), ex);
		}

		if (statement != null) {
			recover(statement);
		}
	}

	public void recover(Statement problemStatement) throws DataAccessException {
		Connection connection = null;

		try {
			connection = problemStatement.getConnection();
		} catch (Exception ex) { // eat it
			log.info("Failed to obtain the Connection from the Statement: " + ex.getMessage(), ex);
		}
		// If the connection could not be obtained, this null starts the full database check
		// instead of marking a connection.
		recover(connection);
	}
	
	public void recover(SqlWorkUnit problemSqlWorkUnit) throws DataAccessException {
		Connection connection = null;

		try {
			connection = problemSqlWorkUnit.getConnection();
		} catch (Exception ex) { // eat it
			log.info("Failed to obtain the Connection from the SqlWorkUnit: " + ex.getMessage(), ex);
		}
		// As with a statement, a null connection here starts the full database check.
		recover(connection);
	}
	
	/**
	 * A non-null connection is only added once to suspectPool; a null one checks the database and
	 * then closes the pool, reopens it, or recycles suspect connections.
	 */
	public void recover(Connection problemConnection) throws DataAccessException, IllegalArgumentException {
		if ( problemConnection != null ) {
			// suspectPool has its own monitor, separate from poolLock.
			synchronized (suspectPool) {
				if (!suspectPool.contains(problemConnection)) {
					suspectPool.add(problemConnection);
				}
			}			
			return;
		}
	
		// First make sure the database is actually down
		boolean databaseDown = false;
		try {
			// The check uses a standalone connection, so it works even while the pool is closed.
			testConnection();
		} catch (Exception ex) {
			log.info("Detected that the database is down: " + ex.getMessage(), ex);
			databaseDown = true;
		}
	
		// Deal with a downed database
		if (databaseDown) {
			log.info("The database is confirmed to be down - no db access available to ValviZo.");
			// open is checked so that a pool already closed is not closed again.
			if (open) { // Not already noted db as down - close it down so we can
						// reopen later
				log.info("Shutting down ValviZo data source until database comes back up.");
				close();
			}
	
			// It's back up
		} else {
			if (isClosed())
			{
				log.info("Database is up yet ValviZo data source is closed - initiating data source for database access.");
				try {
					reOpen();
				} catch (Exception ex) {
					log.info("Database down - unable to re-initialize connections.", ex);
					// open() sets open before the warm-up, so after a failed reopen this close
					// resets it to false.
					close();
					throw new DataAccessException("Database is down: " + ex.getMessage());
				}
			} else if (open) {
				// Perform an orderly assassination of a connection that
				// possibly caused a problem and therefore should not be used
				synchronized (suspectPool) {
					Iterator<Connection> connIter = suspectPool.iterator();
					while (connIter.hasNext()) {
						Connection recycleConn = connIter.next();
						// Connections still held by a caller stay in suspectPool until a later
						// check.
						if (acquiredPool.contains(recycleConn)) {
							continue;
						}
						try {
							// Recycle connection signals to release to kill
							// connection
							boolean forceRecycle = true;
							// Recycling closes the connection and opens a replacement without
							// calling recover again.
							releaseConnection(recycleConn, forceRecycle);
						} catch (Exception ex) {
							log.info("Error occurred while recycling problematic connection: " + recycleConn.toString(), ex);
						}
						// The entry is removed even when recycling failed.
						connIter.remove();
					}
				}
			}
		}	
	}
	
	/**
	 * Takes a consistent snapshot under poolLock; traces exist only for connections acquired while
	 * verbose mode was on.
	 */
	public ValviZoDataSourceStats getStats() {
		ValviZoDataSourceStats dataSourceStats;
		synchronized (poolLock) {
			dataSourceStats = new ValviZoDataSourceStats();
			dataSourceStats.setOpen( open );
			dataSourceStats.setInitialPoolSize(initialPoolSize);
			dataSourceStats.setMaxPoolSize(maxPoolSize);
			dataSourceStats.setAcquiredPoolSize(acquiredPool.size());
			dataSourceStats.setAvailablePoolSize(availablePool.size());
		
			List<String> activeTraces = new ArrayList<String>();
			for (Connection c : acquiredPool) {			
					String key = c.toString();				
					if (connectionTraceTable.containsKey(key)) {
						activeTraces.add(getOneLinerTraceForConnection(c));
					}				
			}
		
			dataSourceStats.setActiveConnectionTraces(activeTraces);
		}
		return dataSourceStats;
	}

	public static void logSql(String sql, Connection conn) {
		String connInfo = "Connection: " + (conn == null ? "(unknown)" : conn.toString());
		log.info(connInfo + " :: SQL: " + (sql == null ? "(unknown)" : sql));
	}
	
	/**
	 * Applies the database's identifier case convention to the given identifier.
	 */
	public String formatIdentifier(String identifier) {
		
		if (identifier == null) {
			return null;
		}
		
		/* ensure the identifier name format is correct */
		if (!cachedIdentifierSettings) {
			
			Connection connection = null;
			try {
				connection = acquireConnection();
				DatabaseMetaData dmd = connection.getMetaData();
				if (dmd.storesLowerCaseIdentifiers()) {
					storesLowerCaseIdentifiers = true;
				}
				if (dmd.storesUpperCaseIdentifiers()) {
					storesUpperCaseIdentifiers = true;
				}
					
				cachedIdentifierSettings = true;
			} catch (SQLException ex) {
				log.warn("Unable to format identifier: " +ex.getMessage(), ex);
			} finally {
				try {
					if (connection != null) {
						releaseConnection(connection);
					}
				} catch (SQLException ex) {
					log.warn("Failed to release connection on formatting identifier: " +ex.getMessage(), ex);
				}
			}
		}
	
		// Lower case wins if the metadata reports both.
		if (storesLowerCaseIdentifiers) {
			identifier = applyCase(identifier, true);
		} else if (storesUpperCaseIdentifiers) {
			identifier = applyCase(identifier, false);
		}

		return identifier;
	}
	
	/**
	 * Only the part after the first dot is cased; for example "Sales.Orders" in lower case gives
	 * "Sales.orders", while ".x" or "Orders" is cased whole.
	 */
	private String applyCase(String identifier, boolean lowercase) {
		
		int separator = identifier.indexOf('.');
		if (separator > 0 && identifier.length() > separator) {
			/* this table name is schema qualified */ 
			String schema = identifier.substring(0, separator);
			String tableName = identifier.substring(separator + 1, 
					identifier.length());
			if (lowercase) {
				identifier = schema + '.' + tableName.toLowerCase();
			} else {
				identifier = schema + '.' + tableName.toUpperCase();
			}
		} else {
			if (lowercase) {
				identifier = identifier.toLowerCase();
			} else {
				identifier = identifier.toUpperCase();
			}
		}
		return identifier;
	}


	public boolean isStoresLowerCaseIdentifiers() {
		return storesLowerCaseIdentifiers;
	}

	/**
	 * Overrides the cached flag; before the first metadata read, formatIdentifier can still set it
	 * to true.
	 */
	public void setStoresLowerCaseIdentifiers(boolean storesLowerCaseIdentifiers) {
		this.storesLowerCaseIdentifiers = storesLowerCaseIdentifiers;
	}

	public boolean isStoresUpperCaseIdentifiers() {
		return storesUpperCaseIdentifiers;
	}

	/**
	 * As with the lower-case setter, an unread metadata flag can still set this to true.
	 */
	public void setStoresUpperCaseIdentifiers(boolean storesUpperCaseIdentifiers) {
		this.storesUpperCaseIdentifiers = storesUpperCaseIdentifiers;
	}

	
}
