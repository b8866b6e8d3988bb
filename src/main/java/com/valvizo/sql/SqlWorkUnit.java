package com.valvizo.sql;

import com.valvizo.db.DataSource;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.exception.DataAccessException;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// This class provides transaction management functionality.
// It does not extend Connection because some JDBC relevant methods
// in Connection should be hidden. The Connection can be obtained
// through getConnection()
public class SqlWorkUnit {
	private static final Logger log = LoggerFactory.getLogger(SqlWorkUnit.class);

    protected Connection conn = null;
    /**
     * Counts begin() calls that are not yet matched by end(). Only the end() that brings the count
     * back to 0 commits or rolls back and releases the connection.
     */
    private int referenceCount = 0;
	private boolean commitOnEnd = true;
	private DataSource dataSource = null;
	/**
	 * Read once from the system property. It is true only when gtx.debug.sqlworkunit is set to
	 * true.
	 */
	private static final boolean debug = Boolean.getBoolean("gtx.debug.sqlworkunit");

	public static final SqlWorkUnit requiresNew() {
		return requiresNew(ValviZoDataSource.getInstance());
	}

	public static final SqlWorkUnit requiresNew(final DataSource dataSource) {
        return new SqlWorkUnit(dataSource);
	}
    
	// This method returns the passed work unit if it exists.
	// It creates a new work unit if one does not exist
    public static final SqlWorkUnit requires(SqlWorkUnit potentialWorkUnit) {
    	// Returns the caller's unit so the work joins its transaction. The caller must still pair
    	// begin() and end() on it.
    	if(potentialWorkUnit != null)
    		return potentialWorkUnit;
        return requiresNew();
    }

    /**
	 * Create a work unit to allow for transaction management within the try block.
	 * It is important to note that the constructor does not actually do anything.
	 * The transaction is started by either calling begin() or will be started
	 * automatically if the getConnection is called.
	 * 
	 * @param dataSource A datasource that contains connection pools for this connection
	 */
	protected SqlWorkUnit(DataSource dataSource) {
		this.dataSource = dataSource;
    }

	public final DataSource getDataSource() {
		// Falls back to the shared instance when the unit was created with a null data source.
		return (dataSource != null) ? dataSource : ValviZoDataSource.getInstance();
	}

	// Normally, the work unit commits changes at the end
	// Call rollbackOnEnd() if the work unit should not commit but rollback
	public final void rollbackOnEnd() {
		commitOnEnd = false;
	}

	public final boolean isRollbackOnEnd() {
		return commitOnEnd == false;
	}

	// This method will return non-null if the transaction has been started
	// via the begin() or getConnection() method
	public Connection getConnection() {
		return conn;
	}

	public boolean isActive() {
		try {
			// A connection that is still in autocommit mode or is closed counts as inactive, and
			// so does a driver error.
			return (conn != null) && (conn.getAutoCommit() == false) && !conn.isClosed();
		}
		catch(SQLException ex) {
			return false;
		}
	}

	// For debugging purposes, call this method to return how many nested
	// transaction work units exist
	public int getTransactionNestingCount() {
		return referenceCount;
	}

	// Creates a nested transaction work unit. An active transaction is started
	// if one does not exist.
	public final synchronized void beginUnchecked() {
		try {
			begin();
		}
		catch(Exception ex) {
			// suppress the exception. This method should only be
			// called if the invoker knows the begin call will
			// not fail, or when the caller does not care if an
			// exception is thrown or not.
		}
	}
	
	public final synchronized void begin() throws DataAccessException {
		if(conn == null) {
			try {
				conn = getDataSource().acquireConnection();
				conn.setAutoCommit(false);
				// Starting a new transaction clears any earlier rollbackOnEnd mark.
				commitOnEnd = true;
				if(debug && log.isDebugEnabled()) {
					log.debug("begin transaction "+ValviZoDataSource.getInstance().getOneLinerTraceForConnection(conn));
				}
			}
			catch(SQLException ex) {
				// recover is called even when acquireConnection threw and conn is still null.
				getDataSource().recover(conn);
				if(conn != null) {
					try {
						getDataSource().releaseConnection(conn, true);
					}
					catch(SQLException sex) {
						// do not throw this since this is happening in error processing for begin()
						log.warn("Failed to release connection after failing to start a transaction", sex);
					}
				}

				// Cleared so the next begin() acquires a connection again. The count is not
				// incremented on this path.
				conn = null;
				throw new DataAccessException("begin transaction failed: "+ex.toString(), ex);
			}
		}

		// Raised for the outer begin and for every nested one, so each begin needs a matching
		// end().
		referenceCount++;
	}

	// This method will commit or rollback the transaction, depending on the success or failure
	// of the blocking operation
	public final synchronized void end() throws DataAccessException {
		referenceCount--;

		// Clamps the count so an unmatched end() cannot drive it negative, which would stop a
		// later end() from reaching 0.
		if(referenceCount < 0)
			referenceCount = 0;

		if(conn != null) { // without an open connection there is nothing to do
			try {
				if(referenceCount == 0) {
					if(debug && log.isDebugEnabled()) {
						log.debug((commitOnEnd ? "commit" : "rollback")+" transaction started "+
								ValviZoDataSource.getInstance().getOneLinerTraceForConnection(conn));
					}

					// commit() and rollback() set conn to null, so the reference is kept here to
					// release the connection afterwards.
					Connection savedReference = conn;

					try {
						if(commitOnEnd)
							commit();
						else
							rollback();
					}
					finally {
						// After release, conn is null, so the next begin() acquires a fresh
						// connection.
						conn = null;
						getDataSource().releaseConnection(savedReference);
					}
				}
				else if(debug && log.isDebugEnabled()) {
					log.debug("  skipped commit/rollback in nested transaction");
				}
			}
			catch(SQLException ex) {
				throw new DataAccessException((commitOnEnd ? "commit" : "rollback")+" transaction failed: "+ex.toString(), ex);
			}
		}
	}
	
	// This method is private to prevent the inadvertent commit of a transaction before it was intended.
	// This ensures that all calls to commit go through the end() method.
	private final void commit() throws DataAccessException {
		// commit is refused for a unit marked with rollbackOnEnd.
		if(!commitOnEnd)
			throw new DataAccessException("Connection has been marked for rollback");
		if(conn == null)
			throw new DataAccessException("No transaction context");
		try {
			getDataSource().commitConnection(conn);
			conn = null;
		}
		catch (SQLException se) {
			throw new DataAccessException(se.toString(), se);
		}
	}

	// This method can be public since it does not cause not as much harm as an inadvertent commit.
	// Nonetheless, only call this method as a last resort. Normally, if the invoker wants to guarantee
	// that the database operation will rollback on failure, then he can call SqlWorkUnit.rollbackOnEnd()
	// when he creates the transaction. This will ensure that the transaction will always rollback when it
	// exits. In most cases, calling rollback() directly is the wrong thing to do, since the connection
	// is not released here.
	public final void rollback() throws DataAccessException {
		if(conn == null)
			throw new DataAccessException("No transaction context");
		try {
			getDataSource().rollbackConnection(conn);
			// conn is cleared without releasing it, so a later end() finds no connection and does
			// nothing with it.
			conn = null;
		}
		catch (SQLException se) {
			throw new DataAccessException(se.toString(), se);
		}
	}
}
