package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exposes the protected query helpers of DatabaseAccessor to callers that run their own SQL.
 */
public class QueryRunner extends DatabaseAccessor
{
	private static final Logger log = LoggerFactory.getLogger(QueryRunner.class);

	/** Creates a new instance of QueryRunner */
	public QueryRunner()
	{
		super();
	}

	public QueryRunner(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	public QueryRunner(DatabaseAccessor otherAccessor)
	{
		super(otherAccessor);
	}

	/** **************************************************************************
	 * Performs a query against the database.
	 *
	 * <I><B>It is the responsibility of the caller to ensure the ResultSet
	 * returned from this method is properly closed.</B></I>
	 */
	public ResultSet executeSqlQuery( String sqlQuery )
			throws DataAccessException
	{
		return super.executeSqlQuery(sqlQuery);
	}


	/** ***********************************************************************
	 * The method to use to execute a query which is intended to be updatable.
	 */
	public ResultSet executeUpdatableSql( String description, String sqlQueryUpdatable)
			throws SQLException, DataAccessException
	{
		// Passes a null connection, so the query runs on this accessor's own connection.
		return executeUpdatableSql(description, sqlQueryUpdatable, null);
	}


	/** ***********************************************************************
	 * The method to use to execute a query which is intended to be updatable.<BR><BR>
	 *
	 * This method will execute the query on the specified connection, or on
	 * this accessor's connection if none is given.
	 *
	 * <I><B>It is the responsibility of the caller to ensure the ResultSet
	 * returned from this method is properly closed.</B></I>
	 *
	 *
	 * @param		description		A String describing this transaction.
	 * @param		sqlQuery		The SQL to run.
	 * @param		connection		The JDBC connection to run the query on.
	 */
	public ResultSet executeUpdatableSql(String description, String sqlQuery,
			Connection connection) throws SQLException, DataAccessException
	{
		try
		{
			if (connection == null)
				connection = this.getConnection();

			// A scroll-insensitive, updatable result lets the caller move freely through rows and
			// write changes back. The statement is not closed here; it stays open with the
			// returned result.
			Statement stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

			return stmt.executeQuery(sqlQuery);
		}
		catch (SQLException ex)
		{
			// The failing SQL is logged before wrapping, since the thrown message carries only the
			// description and driver text.
			log.info("Updatable query that failed: " + sqlQuery);

			throw new DataAccessException("An error occurred for transaction: " +
					description + ": " + ex.getMessage(),ex);
		}
	}

	/** ***********************************************************************
	 * Get an object which is a ResultSet even for an empty table.
	 * The ResultSet can be used to build a list of column header names.
	 */

	public ResultSet getEmptyResultSet(String tableName)
			throws DataAccessException
	{
		// The condition 1 = 0 never matches, so only column metadata comes back, even for a table
		// with rows.
		String sqlQuery = "select * from "+ tableName +" where 1 = 0";
		return executeSqlQuery(sqlQuery);
	}

	/**
	 * Closes the specified resultSet.
	 */
	public void closeResultSet(ResultSet rs) throws DataAccessException
	{
		super.closeResultSet(rs);
	}

	/** ***********************************************************************
	 * Executes an SQL statement described by the given description.
	 */

	public int executeSql(String description, String sql)
			throws DataAccessException
	{
		return super.executeSql(description, sql);
	}


}
