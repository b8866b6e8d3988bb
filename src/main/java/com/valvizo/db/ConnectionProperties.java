package com.valvizo.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>ConnectionProperties</code> is a utility class for database connection metadata. For a
 * convenient logging mechanism you may call logConnectionMetadata(). To get a data structure
 * representation of connection metadata then call getConnectionMetadata().
 *
 */
public class ConnectionProperties {

    /**
     * Local slf4j logger.
     */
	protected static final Logger log = LoggerFactory.getLogger(ConnectionProperties.class);

	/**
	 * Iterates through properties of a database connection's metadata and logs the data in an
	 * easy to read format.
	 * 
	 * @param conn
	 *            a database connection to pull metadata from.
	 */
	public static final void logConnectionMetadata(Connection conn) {
		try {
			log.info(">========= Connection Metadata =========<");
			// A failure on any single metadata call aborts the whole dump, so no partial property
			// list is logged.
			Map<String, String> props = getConnectionMetadata(conn);
			for (Map.Entry<String, String> entry : props.entrySet()) {
				Object val = entry.getValue();
				// Every value is assumed non-null. A driver that returns null for any string
				// property makes this throw a NullPointerException, which the SQLException catch
				// does not handle.
				log.info(entry.getKey() + ": " + val.toString());
			}
			log.info("<========= Connection Metadata =========>");
		} catch (SQLException ignore) {
			log.info("There was an error retrieving some connection meta data. "
					+ ignore.getMessage());
		}
	}

	/**
	 * Pulls interesting metadata from a database connection through its metadata property. Data is
	 * stored in the return Map object with keys mapping to their values. Strings are used for all
	 * Object types.
	 * 
	 * @param conn
	 *            a database connection to pull metadata from.
	 * @return A data structure with each key as the name of a property which maps to the metadata's
	 *         value.
	 * @throws SQLException
	 *             if there was a problem in accessing the metadata from the connection object.
	 */
	public static final Map<String, String> getConnectionMetadata(Connection conn) throws SQLException {
		// A HashMap is used, so the order of the logged entries is not the order in which they are
		// put here.
		Map<String, String> props = new HashMap<String, String>();

		DatabaseMetaData meta = conn.getMetaData();
		props.put("Driver Name", meta.getDriverName());
		props.put("Driver Version", meta.getDriverVersion());
		props.put("Product Name", meta.getDatabaseProductName());
		props.put("Version", meta.getDatabaseProductVersion());
		// Limits of 0 from getMax... mean the driver reports no limit or does not know it, not a
		// literal zero.
		props.put("Max Conns", Integer.toString(meta.getMaxConnections()));
		props.put("Max Row Size", Integer.toString(meta.getMaxRowSize()));
		props.put("Max Stmt Len", Integer.toString(meta.getMaxStatementLength()));
		props.put("Keywords", meta.getSQLKeywords());
		props.put("System Functions", meta.getSystemFunctions());
		props.put("String Functions", meta.getStringFunctions());
		props.put("Numeric Functions", meta.getNumericFunctions());
		props.put("Time/Date Functions", meta.getTimeDateFunctions());
		props.put("Quoted Identifier String", meta.getIdentifierQuoteString());
		props.put("Supports Correlated Subqueries", Boolean.toString(meta
				.supportsCorrelatedSubqueries()));
		props.put("Supports Stored Procedures", Boolean.toString(meta.supportsStoredProcedures()));
		props.put("Supports UNION", Boolean.toString(meta.supportsUnion()));
		// The isolation level is read from the connection itself, not from the metadata, so it
		// reflects the connection's current setting.
		props.put("Transaction Isolation", transactionisolationToString(conn));

		return props;
	}

	/**
	 * @param conn
	 *            The Connection to Check
	 * @return isolationString
	 * @throws SQLException
	 *             if it cannot collect the metadata.
	 */
	private static String transactionisolationToString(Connection conn) throws SQLException {
		int iso = conn.getTransactionIsolation();
		if (iso == Connection.TRANSACTION_NONE) {
			return "TRANSACTION_NONE";
		} else if (iso == Connection.TRANSACTION_READ_COMMITTED) {
			return "TRANSACTION_READ_COMMITTED";
		} else if (iso == Connection.TRANSACTION_READ_UNCOMMITTED) {
			return "TRANSACTION_READ_UNCOMMITTED";
		} else if (iso == Connection.TRANSACTION_REPEATABLE_READ) {
			return "TRANSACTION_REPEATABLE_READ";
		} else if (iso == Connection.TRANSACTION_SERIALIZABLE) {
			return "TRANSACTION_SERIALIZABLE";
		} else {
			return "UNKNOWN";
		}
	}
}
