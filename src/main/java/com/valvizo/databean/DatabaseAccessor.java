package com.valvizo.databean;

import com.valvizo.db.DataSource;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.log.SQLLogger;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlAutomaticWorkUnit;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.UpdateDef;
import com.valvizo.sql.type.DateSqlDataType;
import com.valvizo.sql.type.SqlDataType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DatabaseAccessor provides an Access Layer for accessing the ValviZo
 * Database. It provides the infrastructure for all of ValviZo's DataBean
 * Access Layer Objects.
 *
 */
public class DatabaseAccessor {

	/*
	 * Logger
	 */
	private static final Logger log = LoggerFactory
			.getLogger(DatabaseAccessor.class);

	protected SqlWorkUnit sqlWorkUnit = null;

	protected boolean ourSqlWorkUnit = false;

	public static final int NOLIMIT = 0;

	protected DatabaseAccessor() {
		super();
	}

	protected DatabaseAccessor(SqlWorkUnit sqlWorkUnit) {
		super();
		link(sqlWorkUnit);
	}

	/**
	 * Constructs a new member of this class that shares a transaction context
	 * with its creator. When the creator releases the transaction connection,
	 * the transaction connection will be available to the new instances of this
	 * class.
	 * 
	 * @param otherAccessor
	 *            another DatabaseAccessor object.
	 */
	protected DatabaseAccessor(DatabaseAccessor otherAccessor) {
		super();
		// Linking to another accessor forces that accessor to create its work unit if it has not
		// done so already, because link(DatabaseAccessor) calls getSqlWorkUnit().
		link(otherAccessor);
	}

	/*
	 * Get the Database driver
	 * 
	 * @return the DatabaseDriver
	 */
	public final DatabaseDriver getDbDriver() {
		DataSource dataSource = getDataSource();

		// This returns null when there is no data source, which makes callers such as isNullSql
		// fail with NullPointerException.
		return (dataSource != null) ? dataSource.getDatabaseDriver() : null;
	}

	/**
	 * Returns the ValviZoDataSource object to interface with the database
	 * connection pool.
	 * 
	 * @return the interface to the database connection pool.
	 */
	public final DataSource getDataSource() {
		return ValviZoDataSource.getInstance();
	}

	/**
	 * Gets the existing SqlWorkUnit context, or creates one if none currently
	 * exists. Calls that would otherwise generate their own connections will
	 * share this SqlWorkUnit so that all database activities can be tied to the
	 * same Connection object.
	 * 
	 * @return SqlWorkUnit
	 */
	public final SqlWorkUnit getSqlWorkUnit() {
		// The work unit is created lazily, and ourSqlWorkUnit records that this accessor created
		// it. Once it exists, link() will refuse any other context, because isSqlWorkUnitSet() is
		// then true.
		if (this.sqlWorkUnit == null) {
			this.sqlWorkUnit = new SqlAutomaticWorkUnit(getDataSource());
			this.ourSqlWorkUnit = true;
		}
		return this.sqlWorkUnit;
	}

	/**
	 * Tells whether the SqlWorkUnit object has been set.
	 * 
	 * @return <code>true</code> if the context is set, <code>false</code>
	 *         otherwise.
	 */
	public final boolean isSqlWorkUnitSet() {
		return (this.sqlWorkUnit != null);
	}

	/**
	 * Explicitly links this DatabaseAccess object to a SqlWorkUnit
	 * transactional context.
	 * 
	 * @param sqlWorkUnit
	 *            The SqlWorkUnit to be associated with this transaction. If a
	 *            context is already set, an IllegalArgumentException is
	 *            thrown. If the specified context is <code>null</code>, the
	 *            call is ignored.
	 */
	public final void link(SqlWorkUnit sqlWorkUnit) {

		// The set-check comes before the null-check, so passing null to an accessor that already
		// has a context still throws.
		if (isSqlWorkUnitSet()) {
			throw new IllegalArgumentException(
					"Transaction context is already linked; context change is denied.");
		}

		if (sqlWorkUnit == null) {
			return;
		}

		// All other conditions must be met: set the data bean to this
		// transaction context
		this.sqlWorkUnit = sqlWorkUnit;
	}

	/**
	 * Links this DatabaseAccess object to another DatabaseAccess object's
	 * SqlWorkUnitContext.
	 * 
	 * @param otherAccessor
	 *            a DatabaseAccessor object.
	 */
	public final void link(DatabaseAccessor otherAccessor) {

		// getSqlWorkUnit() on the other accessor creates that accessor's work unit if it has none,
		// so the null test never fails. Both accessors always end up sharing one unit.
		if (otherAccessor != null && otherAccessor.getSqlWorkUnit() != null) {
			link(otherAccessor.getSqlWorkUnit());
		}
	}

	/**
	 * Requests a connection to be used for database operations.
	 * 
	 * @throws DataAccessException
	 *             if no free connections could be found.
	 */
	protected final void begin() throws DataAccessException {
		getSqlWorkUnit().begin();
	}

	/**
	 * Rolls back the current transaction on this connection. Called by
	 * application after caught exception when set to Manual Commit.
	 * 
	 * @throws DataAccessException
	 *             if any error occurs from the rollback call.
	 */
	protected final void rollback() throws DataAccessException {

		// If a transaction is in progress, roll it back
		if (isSqlWorkUnitSet()) {
			getSqlWorkUnit().rollback();
		}
	}

	/**
	 * Rolls back the connection when the data bean is ended <em>only</em> if
	 * the auto-commit flag was turned off during this activation and the
	 * connection has not already been rolled back.
	 */
	protected final void rollbackOnEnd() {
		if (isSqlWorkUnitSet()) {
			getSqlWorkUnit().rollbackOnEnd();
		}
	}

	/**
	 * Commits the transaction currently pending on this data bean's connection.
	 * Called by client after successful transaction.
	 * 
	 * @throws DataAccessException
	 *             if the bean has no active user connection, or if any SQL
	 *             error occurs during the process.
	 */
	protected final void end() throws DataAccessException {
		// This is checked before getSqlWorkUnit() runs, so end() never creates a work unit just to
		// end it.
		if (!isSqlWorkUnitSet()) {
			throw new DataAccessException(
					"DataBean has no active transaction to release");
		}

		try {
			getSqlWorkUnit().end();
			return;
		} catch (DataAccessException ex) {
			log.info(ex.getMessage(), ex);
			// On failure, the work unit is passed to recover() before the exception is rethrown,
			// so the caller sees the error only after recovery has been attempted.
			getDataSource().recover(getSqlWorkUnit());
			throw ex;
		} catch (Exception ex) {
			log.info(ex.getMessage(), ex);
			getDataSource().recover(getSqlWorkUnit());
			// Checked exceptions keep their message, but the cause is dropped here. The full stack
			// trace is only available in the log entry above.
			throw new DataAccessException("Error ending transaction: "
					+ ex.getMessage());
		}
	}

	/**
	 * Populates a List of single objects (of type String, Integer, Double,
	 * Float, Long or Boolean) with the contents of a result set. To get a list
	 * of single objects, a prepared statement may be executed manually and
	 * populated into a list by using getSimpleList(arg_class, stmt). Or the
	 * query can first be prepared using prepareStatement(), and then it can be
	 * passed to this method.
	 * 
	 * @param <T>
	 *            the type of single object to load into the list.
	 * @param simpleClass
	 *            the class of the single object.
	 * @param sql
	 *            the String SQL query to prepare into a PreparedStatement.
	 * @return a List of type T populated by the result set that executing sql
	 *         would return.
	 * @throws DataAccessException
	 *             if an SQL error occurs.
	 */
	protected final <T> List<T> getSimpleList(Class<T> simpleClass, String sql)
			throws DataAccessException {
		List<T> rv;
		try {
			// Each call is wrapped in begin()/end(), so this runs inside any outer work unit
			// shared through link(). end() in the finally block runs even when preparing or
			// executing the statement fails.
			begin();
			PreparedStatement stmt = prepareStatement(sql);
			try {
				rv = getSimpleList(simpleClass, stmt);
			} catch (DataAccessException ex) {
				log.warn("SQL that failed: " + sql);
				throw ex;
			} finally {
				closeStatement(stmt);
			}
		} finally {
			end();
		}
		return rv;
	}

	/**
	 * Populates a List of single objects (of type String, Integer, Double,
	 * Float, Long or Boolean) with the contents of a result set.
	 * 
	 * @param <T>
	 *            the type of single object to load into the list.
	 * @param simpleClass
	 *            the class of the single object.
	 * @param stmt
	 *            the PreparedStatement to execute (executeQuery) against the
	 *            current DatabaseAccessor connection.
	 * @return a List of type T populated by the result set that executing
	 *         PreparedStatement stmt would return.
	 * @throws DataAccessException
	 *             if an SQL error occurs.
	 */
	@SuppressWarnings("unchecked")
	protected final <T> List<T> getSimpleList(Class<T> simpleClass,
			PreparedStatement stmt) throws DataAccessException {

		ResultSet rs = null;

		try {
			// Create a List of generic objects
			List<T> list = new ArrayList<T>();

			// Execute the query
			rs = stmt.executeQuery();

			while (rs.next()) {
				list.add((T) makeSimpleObject(simpleClass, rs));
			}

			return list;

		} catch (SQLException ex) {
			throw new DataAccessException("SQL error retrieving records: "
					+ ex.getMessage(), ex);
		} finally {
			// closeResultSet also closes the statement that produced the result set, so the
			// closeStatement call in the String overload acts on a statement that is already
			// closed.
			closeResultSet(rs);
		}
	}

	/**
	 * Populates some object of type String, Integer, Double, Float, Long or
	 * Boolean with the result set of a PreparedStatement that was built from
	 * some sql string that performs a query on some FieldDescriptor.
	 * 
	 * @param <T>
	 *            a simpleClass object descriptor.
	 * @param simpleClass
	 *            the type of object to populate.
	 * @param sql
	 *            the String sql to prepare into a PreparedStatement.
	 * @return A single value stored in the data, in the object type specified
	 *         by simpleClass.
	 * @throws DataAccessException
	 *             if SQL problems occur or if the simpleClass object cannot be
	 *             constructed from a String.
	 */
	protected final <T> T getSimpleObject(Class<T> simpleClass, String sql)
			throws DataAccessException {
		T rv;
		try {
			// The same begin/end wrapping is used as in getSimpleList. A query that returns no
			// rows yields null.
			begin();
			PreparedStatement stmt = prepareStatement(sql);
			try {
				rv = getSimpleObject(simpleClass, stmt);
			} catch (DataAccessException ex) {
				log.warn("SQL that failed: " + sql);
				throw ex;
			} finally {
				closeStatement(stmt);
			}
		} finally {
			end();
		}
		return rv;
	}

	/**
	 * Retrieves the simple single object from the result set of a simple query
	 * on some FieldDescriptor.
	 * 
	 * @param <T>
	 *            a simpleClass object descriptor.
	 * @param simpleClass
	 *            the single object to retrieve: either a String, Integer,
	 *            Double, Float, Long or Boolean object.
	 * @param stmt
	 *            the PreparedStatement to execute (executeQuery).
	 * @return A single value stored in the data, in the object type specified
	 *         by simpleClass.
	 * @throws DataAccessException
	 *             if any SQL problems occur while retrieving the data.
	 */
	protected final <T> T getSimpleObject(Class<T> simpleClass,
			PreparedStatement stmt) throws DataAccessException {

		ResultSet rs = null;

		try {
			T result = null;

			// Execute the query
			rs = stmt.executeQuery();

			// Only the first row is used, and any further rows are ignored.
			if (rs.next()) {
				result = makeSimpleObject(simpleClass, rs);
			}

			return result;
		} catch (SQLException ex) {
			throw new DataAccessException("SQL error retrieving records: "
					+ ex.getMessage(), ex);
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Instantiates an object of some type T from an object type. Currently
	 * simpleClass can only be one of type String, Integer, Double, Float, Long
	 * or Boolean. The data is first retrieved from the result set in some
	 * generic way, then its value is converted to a String. Then for the
	 * appropriate class type, an object of the specified simpleClass type is
	 * created from the result set.
	 * 
	 * @param <T>
	 *            the object template that specifies the type of object
	 *            requested.
	 * @param simpleClass
	 *            the class that represents the type to be instantiated. It must
	 *            have an appropriate constructor for this type object.
	 * @param rs
	 *            the Result Set representing the row data to be converted into
	 *            an object.
	 * @return an object of the specified simpleClass type.
	 * @throws DataAccessException
	 *             if any Reflection error or SQLException error occurs.
	 */
	@SuppressWarnings("unchecked")
	protected final <T> T makeSimpleObject(Class<T> simpleClass, ResultSet rs)
			throws DataAccessException {

		try {

			// From the simpleClass type, generate a constructor with the same
			// signature as a String object.
			@SuppressWarnings("rawtypes")
			Constructor constructor = simpleClass
					.getConstructor(new Class[] { String.class });

			T result;
			// Checking column 1 for SQL NULL comes first, so the trim() and getString calls below
			// never run on a null value. Without this check, a NULL column would throw
			// NullPointerException in the String and Boolean branches.
			if (rs.getObject(1) == null) {
				result = null;
			} else if (simpleClass.equals(String.class)) {

				// CHAR columns are padded, so the value is trimmed. A value of "ab  " comes back
				// as "ab".
				result = (T) constructor.newInstance(new Object[] { rs
						.getString(1).trim() });

			} else if (simpleClass.equals(Integer.class)) {

				// Each numeric type is read with its typed getter and then rebuilt through the
				// String constructor. A numeric column holding 3.7 and read as Integer goes
				// through getInt, so the driver decides how it is converted before the text "3" is
				// parsed.
				result = (T) constructor.newInstance(new Object[] { Integer
						.toString(rs.getInt(1)) });

			} else if (simpleClass.equals(Double.class)) {

				result = (T) constructor.newInstance(new Object[] { Double
						.toString(rs.getDouble(1)) });

			} else if (simpleClass.equals(Float.class)) {

				result = (T) constructor.newInstance(new Object[] { Float
						.toString(rs.getFloat(1)) });

			} else if (simpleClass.equals(Long.class)) {

				result = (T) constructor.newInstance(new Object[] { Long
						.toString(rs.getLong(1)) });

			} else if (simpleClass.equals(Boolean.class)) {

				// Only a trimmed value of exactly "Y" gives true. "y", "N", "1" and any other
				// value give false.
				result = (T) constructor.newInstance(new Object[] { Boolean
						.toString("Y".equals(rs.getString(1).trim())) });

			} else {
				throw new DataAccessException("Unsupported simple class type: "
						+ simpleClass);
			}

			return result;

		} catch (InvocationTargetException | NoSuchMethodException
				| SQLException | InstantiationException
				| IllegalAccessException ex) {

			throw new DataAccessException("Error building simple object: "
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * Gets the SQL connection used by this bean for its currently open
	 * transaction.
	 * 
	 * @return A JDBC Connection object
	 * @throws DataAccessException
	 *             if no connection can be returned for the currently open
	 *             transaction, to allow for subsequent steps to proceed without
	 *             causing a NullPointerException
	 */
	protected Connection getConnection() throws DataAccessException {

		Connection conn = getSqlWorkUnit().getConnection();

		if (conn == null) {
			throw new DataAccessException("Error acquiring a connection");
		}
		return conn;
	}

	/**
	 * Closes an SQL statement. If a statement is currently open on this object,
	 * and this is called, it will be closed and the DataBean will maintain
	 * database connection.
	 * 
	 * @param stmt
	 *            The statement to close.
	 * @throws DataAccessException
	 *             if an error occurs closing the statement.
	 */
	protected void closeStatement(Statement stmt) throws DataAccessException {

		if (stmt == null) {
			return;
		}

		try {
			stmt.close();
		} catch (Exception ex) {

			// Log this exception so that the stored procedure can be checked
			log.info(ex.getMessage(), ex);

			// Recover the connection from this error
			getDataSource().recover(stmt);

			throw new DataAccessException(
					"SQL exception closing database resources: "
							+ ex.getMessage());
		}
	}

	/**
	 * Closes the ResultSet. If a ResultSet is currently open on this object,
	 * and this is called, it will be closed and the DataBean will maintain
	 * database connection.
	 * 
	 * @param rs
	 *            the result set to be closed.
	 * @throws DataAccessException
	 *             if there was an error closing the set.
	 */
	protected void closeResultSet(ResultSet rs) throws DataAccessException {

		if (rs == null) {
			return;
		}

		try {

			// Release the ResultSet (explicitly release the statement for those
			// who
			// get a result set directly instead of using the helper methods
			if (rs.getStatement() != null) {
				rs.getStatement().close();
			}
			rs.close();

		} catch (Exception ex) {

			// Log this exception so that the stored procedure can be checked
			log.info(ex.getMessage(), ex);

			// Recover the connection from this error
			getDataSource().recover(rs);

			throw new DataAccessException(
					"SQL exception closing database resources: "
							+ ex.getMessage());
		}
	}

	/**
	 * Creates an SQL Statement object using the current connection on this bean
	 * object. The statement is returned as a JDBC Statement object; good
	 * programming practice requires that this statement be closed using the
	 * close() method on the Statement object when processing is complete and
	 * before the bean becomes unresponsive. The application must ensure that
	 * result sets are closed, as well as statements.
	 * 
	 * @return A statement object connected to this bean's connection.
	 * @throws DataAccessException
	 *             if errors occur while trying to get the connection, or create
	 *             the statement.
	 * @see DatabaseAccessor#closeStatement
	 * @see DatabaseAccessor#closeResultSet
	 */
	protected Statement createStatement() throws DataAccessException {
		Connection connection = null;
		try {
			connection = getConnection();
			return connection.createStatement();
		} catch (Exception ex) {
			log.info(ex.getMessage(), ex);

			// Only recover this connection if it is in auto-commit mode; then
			// it was created solely for this call and is not being managed
			// outside
			if (getSqlWorkUnit().getTransactionNestingCount() == 1) {
				// Recover the connection from a locked position
				getDataSource().recover(connection);
			}

			throw new DataAccessException("Error creating statement: "
					+ ex.getMessage());
		}
	}

	/**
	 * Converts the string arg_sql into an SQL PreparedStatement object This
	 * PreparedStatement is prepared for this bean's connection and contains any
	 * data that was preset as a parameterized value within the array
	 * PreparedStatement object in this db bean instance.
	 * 
	 * @param sql
	 *            An SQL command to prepare.
	 * @return The compiled PreparedStatement using this bean's current
	 *         connection
	 * @throws DataAccessException
	 *             if any error occurs during the preparation.
	 */
	protected PreparedStatement prepareStatement(String sql)
			throws DataAccessException {
		return prepareStatement(getConnection(), sql);
	}

	/**
	 * Prepares the statement and binds the values to its parameters in order. A statement whose
	 * values cannot be bound is closed.
	 */
	protected PreparedStatement prepareStatement(String sql, Object... values)
			throws DataAccessException {
		PreparedStatement stmt = prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
		} catch (SQLException ex) {
			closeStatement(stmt);
			throw new DataAccessException("SQL error binding parameters: " + ex.getMessage(), ex);
		}
		return stmt;
	}

	/**
	 * Converts the string s into an SQL PreparedStatement object. The
	 * preparation is done by the given connection.
	 * 
	 * @param conn
	 *            The connection used for preparing the statement.
	 * @param sql
	 *            An SQL command to prepare.
	 * @return The compiled PreparedStatement for the given connection.
	 * 
	 * @throws DataAccessException
	 *             if any errors occur during the preparation.
	 */
	protected PreparedStatement prepareStatement(Connection conn, String sql)
			throws DataAccessException {
		try {
			SQLLogger.log(sql);
			return conn.prepareStatement(sql);
		} catch (Exception ex) {
			log.info("Failed SQL: " + sql, ex);

			// Only recover this connection if it is in auto-commit mode; then
			// it was created solely for this call and is not being managed
			// outside
			if (getSqlWorkUnit().getTransactionNestingCount() == 1) {
				// Recover the connection from a locked position
				getDataSource().recover(conn);
			}

			throw new DataAccessException("Error preparing query: "
					+ ex.getMessage());
		}
	}

	protected Object getVal(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		return rs.getObject(fd.getFieldName());
	}

	protected byte getByte(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		return rs.getByte(fd.getFieldName());
	}

	/**
	 * Retrieves a small integer from a ResultSet.
	 * 
	 * @param rs
	 * @param fd
	 * @return
	 * @throws SQLException
	 */
	protected short getShort(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		return rs.getShort(fd.getFieldName());
	}

	/**
	 * Retrieves an integer field from a ResultSet.
	 * 
	 * @param rs
	 *            the ResultSet to be processed
	 * @param fd
	 *            the field to be retrieved
	 * @return The integer data for the field retrieved from the ResultSet as a
	 *         single object
	 * @throws SQLException
	 *             if error occurs retrieving the ResultSet data.
	 */
	protected int getInt(ResultSet rs, FieldDescriptor fd) throws SQLException {
		return rs.getInt(fd.getFieldName());
	}

	/**
	 * Gets an optional integer value. If the value is null, then null will be
	 * returned; else an Integer object with the value will be returned.
	 * 
	 * @param rs
	 *            the result set from which to retrieve the field.
	 * @param fd
	 *            the field whose value is to be retrieved.
	 * @return an Integer value of the specified field if not null; else return
	 *         null.
	 * @throws SQLException
	 *             if any error occurs while trying to retrieve the field.
	 */
	protected Integer getIntOptional(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		// A NULL column arrives here as "" from getString, and new Integer("") throws
		// NumberFormatException, which yields null. Non-numeric text such as "abc" also yields
		// null rather than an error.
		String s = getString(rs, fd);
		if (s == null) {
			return null;
		}
		try {
			return new Integer(s);
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Retrieves a Long value from a ResultSet
	 * 
	 * @param rs
	 * @param fd
	 * @return
	 * @throws SQLException
	 */
	protected long getLong(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		return rs.getLong(fd.getFieldName());
	}

	/**
	 * Gets an optional long value. If the value is null, then null will be
	 * returned; else an Long object with the value will be returned.
	 * 
	 * @param rs
	 *            the result set from which to retrieve the field.
	 * @param fd
	 *            the field whose value is to be retrieved.
	 * @return an Long value of the specified field if not null; else return
	 *         null.
	 * @throws SQLException
	 *             if any error occurs while trying to retrieve the field.
	 */
	protected Long getLongOptional(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		// A NULL column comes back from getString as "", which fails to parse and returns null.
		// Any unparsable text likewise becomes null.
		String s = getString(rs, fd);
		if (s == null) {
			return null;
		}
		try {
			return new Long(s);
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Get data from a String field.
	 * 
	 * @param rs
	 *            the ResultSet object from which to retrieve data.
	 * @param fd
	 *            the field descriptor for the field in the set to be used.
	 * @return A String object representing the data. If no data exists, then a
	 *         String object of no text is returned instead of null (more useful
	 *         for JSPs).
	 * @throws SQLException
	 *             if a database error occurs.
	 */
	protected String getString(ResultSet rs, FieldDescriptor fd)
			throws SQLException {

		String result = null;

		// Type code 7 on Oracle is read as a CLOB through a character stream. Every other
		// combination uses plain getString.
		if (this.getDataSource().isOracle()
				&& fd.getSqlDataType().getType() == SqlDataType.TEXT_TYPE) {

			Clob clob = rs.getClob(fd.getFieldName());

			try {
				result = getOracleClobData(clob);
			} catch (IOException ex) {
				String errorMsg = "I/O error occurred while reading CLOB: "
						+ ex.getMessage();
				log.error(errorMsg, ex);
				throw new SQLException(errorMsg);
			}
		} else {
			result = rs.getString(fd.getFieldName());
		}

		// Return a blank String result so that it does not display as "null"
		result = ((result != null) ? result.trim() : "");

		return result;
	}

	/**
	 * Retrieves a string from a BLOB field.
	 * 
	 * @param rs
	 *            the ResultSet from which to retrieve data.
	 * @param fd
	 *            the name of the field from which data is retrieved.
	 * @return a trimmed String representing the data in the BLOB field.
	 * @throws SQLException
	 *             if any error occurs.
	 */
	protected String getStringFromBlob(ResultSet rs, FieldDescriptor fd)
			throws SQLException {

		String result = null;

		if (this.getDataSource().isOracle()
				&& fd.getSqlDataType().getType() == SqlDataType.TEXT_TYPE) {

			Clob clob = rs.getClob(fd.getFieldName());

			try {
				result = getOracleClobData(clob);
			} catch (IOException ex) {
				String errorMsg = "I/O error occurred while reading CLOB: "
						+ ex.getMessage();
				log.error(errorMsg, ex);
				throw new SQLException(errorMsg);
			}
		} else {
			// Non-Oracle BLOB bytes are decoded as UTF-8. Bytes that are not valid UTF-8 are
			// replaced with U+FFFD rather than causing an error.
			byte[] bytes = rs.getBytes(fd.getFieldName());
			if (bytes != null) {
				result = new String(bytes, StandardCharsets.UTF_8);
			}
		}

		// Return a blank String result so that it does not display as "null"
		result = ((result != null) ? result.trim() : "");

		return result;
	}

	/**
	 * Gets image data from a ResultSet field.
	 * 
	 * @param rs
	 * @param fd
	 * @return the byte array of binary data read from the stream
	 * @throws SQLException
	 */
	protected byte[] getImage(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		InputStream is = rs.getBinaryStream(fd.getFieldName());

		// When the column is SQL NULL, the driver returns a null stream, and the method returns
		// null without trying to read anything.
		if (is == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {

			byte[] blobByteResult = null;
			// On Oracle with type 0, the data is read from the Blob and the binary stream opened
			// above is only closed. In that case a zero-length value returns null, while the
			// generic path returns an empty array.
			if (this.getDataSource().isOracle()
					&& fd.getSqlDataType().getType() == SqlDataType.BINARY_IMAGE_TYPE) {

				Blob blob = rs.getBlob(fd.getFieldName());

				try {
					blobByteResult = getOracleBlobData(blob);
				} catch (IOException ex) {
					String errorMsg = "I/O error occurred while reading BLOB: "
							+ ex.getMessage();
					log.error(errorMsg, ex);
					throw new SQLException(errorMsg);
				}

			} else {
				byte[] buf = new byte[8192];

				int bytesRead;
				// This loop stops on any read that returns 0 or less, not only on -1. That differs
				// from the loops in getOracleBlobData and getOracleClobData.
				while ((bytesRead = is.read(buf)) > 0) {
					baos.write(buf, 0, bytesRead);
				}

				blobByteResult = baos.toByteArray();
			}

			return blobByteResult;

		} catch (IOException ex) {

			log.debug(ex.getMessage(), ex);
			throw new SQLException("Failed to read binary image data: "
					+ ex.getMessage());

		} finally {

			try {
				baos.close();
			} catch (IOException ex) {
				// Do nothing
			}

			try {
				is.close();
			} catch (IOException ex) {
				// Do nothing
			}
		}
	}

	/**
	 * Retrieves data from an CHAR type field and returns it as a character. If
	 * the actual data has a length > 1, then only the first character is
	 * returned.
	 * 
	 * @param rs
	 * @param fd
	 * @return a single character representing the state of the data field
	 * @throws SQLException
	 */
	protected char getChar(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		String result = getString(rs, fd);
		// The null test cannot succeed, because getString returns "" for NULL. An empty or NULL
		// column gives a space character.
		if (result == null || result.length() == 0) {
			return ' ';
		} else {
			return result.charAt(0);
		}
	}

	/**
	 * Retrieves data from a floating point field.
	 * 
	 * @param rs
	 * @param fd
	 * @return
	 * @throws SQLException
	 */
	protected float getFloat(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		return rs.getFloat(fd.getFieldName());
	}

	/**
	 * Retrieves data from a double floating point field.
	 * 
	 * @param rs
	 * @param fd
	 * @return
	 * @throws SQLException
	 */
	protected Price getPrice(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		return new Price(rs.getDouble(fd.getFieldName()));
	}

	/**
	 * Gets an optional double floating point field, or returns null when the
	 * field is empty.
	 * 
	 * @param rs
	 * @param fd
	 * @return
	 * @throws SQLException
	 */
	protected Price getPriceOptional(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		// getString turns NULL into "", so a NULL column reaches the catch block and returns null.
		// Text that is not a number, such as "1,50", also returns null instead of throwing.
		String s = getString(rs, fd);
		if (s == null) {
			return null;
		}
		try {
			return new Price(Double.parseDouble(s));
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Retrives a double floating point field.
	 * 
	 * @param rs
	 * @param fd
	 * @throws SQLException
	 */
	protected double getDouble(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		return rs.getDouble(fd.getFieldName());
	}

	/**
	 * Gets an optional double floating point field, or returns null when the
	 * field is empty.
	 * 
	 * @param rs
	 * @param fd
	 * @return
	 * @throws SQLException
	 */
	protected Double getDoubleOptional(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		// A NULL column arrives as "" and ends up as null through the NumberFormatException path.
		// Text such as "NaN" parses, because Double accepts it.
		String s = getString(rs, fd);
		if (s == null) {
			return null;
		}
		try {
			return new Double(s);
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Retrieves data from a date or datetime field.
	 * 
	 * @param rs
	 * @param fd
	 * @return A Timestamp object, or null if the value is missing or cannot be
	 *         read
	 * @throws SQLException
	 */
	protected Timestamp getDate(ResultSet rs, FieldDescriptor fd)
			throws SQLException {

		// Any SQLException from reading the column is swallowed and reported as null, so an
		// unreadable date and a NULL date look the same to the caller.
		try {

			if (fd.isDateTimeField()) {
				return rs.getTimestamp(fd.getFieldName());
			} else {
				Date date = rs.getDate(fd.getFieldName());
				if (date == null) {
					return null;
				}
				return new Timestamp(date.getTime());
			}
		} catch (SQLException badTS) {
			return null;
		}
	}

	/**
	 * Retrieves data from a character field, and interprets the data as a
	 * boolean value Y = true, and anything else is false.
	 * 
	 * @param rs
	 * @param fd
	 * @return
	 * @throws SQLException
	 */
	protected boolean getBoolean(ResultSet rs, FieldDescriptor fd)
			throws SQLException {
		String s = rs.getString(fd.getFieldName());
		// Unlike makeSimpleObject, this does not trim the value, so a padded CHAR value of "Y "
		// reads as false.
		if (s != null && s.equals("Y")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Converts the boolean value into a character value. Y = true, and anything
	 * else is false.
	 * 
	 * @param value
	 * @return The character value
	 */
	protected String getSqlBooleanValue(boolean value) {
		if (value) {
			return "Y";
		} else {
			return "N";
		}
	}

	/**
	 * Creates a String representation of a SQL function to execute the ISNULL
	 * method on the specified expression.
	 * 
	 * @param fieldName
	 * @param isNullVal
	 * @return A String representation of an ISNULL function.
	 */
	protected String isNullSql(String fieldName, int isNullVal) {

		return isNullSql(fieldName, Integer.toString(isNullVal));
	}

	/**
	 * Creates a String representation of a SQL function to execute the ISNULL
	 * method on the specified expression.
	 * 
	 * @param fieldName
	 * @param isNullVal
	 * @return A String representation of an ISNULL function.
	 */
	protected String isNullSql(String fieldName, float isNullVal) {

		return isNullSql(fieldName, Float.toString(isNullVal));
	}

	/**
	 * Creates a String representation of a SQL function to execute the ISNULL
	 * method on the specified expression.
	 * 
	 * @param fieldNameorExpression
	 * @param isNullValOrExpression
	 * @return A String representation of an ISNULL function.
	 */
	protected String isNullSql(String fieldNameorExpression,
			String isNullValOrExpression) {

		// The null function name comes from the database driver. For example, isNullSql("qty", 0)
		// yields NULLFUNC(qty,0), where NULLFUNC is the driver's getNullFunc() value.
		return getDbDriver().getNullFunc() + '(' + fieldNameorExpression + ','
				+ isNullValOrExpression + ')';
	}

	/**
	 * Gets the SQL function that produces the current date for the Data Bean's
	 * connected database: e.g. sysdate for ORACLE, getdate() for MSSQL, etc.
	 * 
	 * @return A string representation of a SQL date function that is valid for
	 *         this type of SQL Server.
	 */
	protected String getSqlDateFunction() {
		// Retrieve the default date in SQL Server's format
		DateSqlDataType dateSqlDataType = new DateSqlDataType(true);
		String sqlDate = dateSqlDataType.getDateFunction(getDbDriver());
		// When the driver has no date function, the current JVM time is used as a Timestamp
		// literal string, in the form yyyy-mm-dd hh:mm:ss.fffffffff, instead of a database-side
		// function.
		if (sqlDate == null)
			sqlDate = new Timestamp(System.currentTimeMillis()).toString();
		return sqlDate;
	}

	/**
	 * Gets the Oracle function that creates an empty BLOB for use in an INSERT
	 * call.
	 * 
	 * @return
	 */
	protected String getOracleEmptyBlobFunction() {
		return "EMPTY_BLOB()";
	}

	/**
	 * Gets the Oracle function that creates an empty CLOB for use in an INSERT
	 * call.
	 * 
	 * @return
	 */
	protected String getOracleEmptyClobFunction() {
		return "EMPTY_CLOB()";
	}

	/**
	 * Method gets Binary Large Object (BLOB) from the database.
	 * 
	 * @param blob
	 *            blob object that points to a record (single, unamed) in the
	 *            database
	 * @return a byte[] array that corresponds to the stored data, or null if
	 *         the data is empty
	 * @throws SQLException
	 * @throws IOException
	 */
	protected byte[] getOracleBlobData(Blob blob) throws SQLException,
			IOException {

		byte[] blobByteResult = null;

		if (blob == null) {
			return null;
		}

		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		try {
			inputStream = blob.getBinaryStream();
			outputStream = new ByteArrayOutputStream();

			byte[] arrayBuffer = new byte[10];
			int numRead;
			// The loop reads until -1, the end-of-stream marker; a read that returns 0 bytes does
			// not stop it. The 10-byte buffer means a 1000-byte BLOB takes 100 reads.
			while ((numRead = inputStream.read(arrayBuffer)) != -1) {
				outputStream.write(arrayBuffer, 0, numRead);
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}

		// outputStream is read after the finally block has closed it. This works because closing a
		// ByteArrayOutputStream has no effect on its buffer.
		blobByteResult = outputStream.toByteArray();

		// Treat zero-length data as null
		if (blobByteResult != null && blobByteResult.length == 0) {
			return null;
		}

		return blobByteResult;
	}

	/**
	 * Inserts the new byte[] array into the corresponding database field.
	 * appends/sets/rewrites array of byte[] bytes at position 0. The first byte
	 * is at position 0.
	 * 
	 * @param blob
	 *            blob object that points to a record (single, unamed) in the
	 *            database
	 * @param newData
	 *            a byte[] array to store in the DBMS
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void setOracleBlobData(Blob blob, byte[] newData)
			throws SQLException, IOException {

		// Validate the current state of the object
		if (blob == null) {
			throw new IOException("Cannot perform 'set' when BLOB is null");
		}
		// Substitute 0B for NULL
		if (newData == null) {
			newData = new byte[0];
		}

		OutputStream outputStream = null;
		ByteArrayInputStream inputStream = null;
		try {
			// Yes, this writes directly to the BLOB
			try {
				// Use reflection so that no DBMS vendor classes are needed
				// at compile time.
				Method m = blob.getClass().getMethod("getBinaryOutputStream");
				Object result = m.invoke(blob);
				// Only bytes from position 0 are written, with no truncation. If the existing BLOB
				// is longer than newData, whether its tail remains depends on the driver's stream.
				outputStream = (OutputStream) result;
			} catch (Exception ex) {
				// Recast the exception
				throw new SQLException(
						"Error while setting Oracle Blob data: "
								+ ex.getMessage());
			}

			inputStream = new ByteArrayInputStream(newData);

			byte[] arrayBuffer = new byte[1024];
			int numRead;
			while ((numRead = inputStream.read(arrayBuffer)) != -1) {
				outputStream.write(arrayBuffer, 0, numRead);
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Gets the ORACLE clob data associated with the specified result set field.
	 * 
	 * @param clob
	 *            clob object that points to a record (single, unamed) in the
	 *            database
	 * @return a String object representing the clob data
	 * @throws SQLException
	 *             if any error occurs getting the data
	 * @throws IOException
	 *             if an I/O error occurs reading the CLOB data
	 */
	protected String getOracleClobData(Clob clob) throws SQLException,
			IOException {

		if (clob == null) {
			return null;
		}

		Reader reader = null;
		StringBuilder dataBuffer = new StringBuilder();
		try {
			reader = clob.getCharacterStream();

			// The 10-character buffer means a 1000-character CLOB takes 100 reads. The result is
			// not trimmed here; getString trims it afterwards.
			char[] arrayBuffer = new char[10];
			int numRead;
			while ((numRead = reader.read(arrayBuffer)) != -1) {
				dataBuffer.append(arrayBuffer, 0, numRead);
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return dataBuffer.toString();
	}

	/**
	 * Inserts the new String into the specified field in the database.
	 * appends/sets/rewrites array of byte[] bytes at position 0. The first byte
	 * is at position 0.
	 * 
	 * @param clob
	 *            clob object that points to a record (single, unamed) in the
	 *            database
	 * @param newData
	 *            a String object representing the data to be set
	 */
	protected void setOracleClobData(Clob clob, String newData)
			throws SQLException, IOException {

		// Validate the current state of the object
		if (clob == null) {
			throw new IOException("Cannot perform 'set' when CLOB is null");
		}
		// Substitute a NULL with an empty string
		if (newData == null) {
			newData = "";
		}

		Writer writer = null;
		Reader reader = null;
		try {
			// Yes, this writes directly to the CLOB
			try {
				// Use reflection so that no DBMS vendor classes are needed
				// at compile time.
				Method m = clob.getClass().getMethod("getCharacterOutputStream");
				Object result = m.invoke(clob);
				writer = (Writer) result;
			} catch (Exception ex) {
				// Recast the exception
				throw new SQLException(
						"Error while setting Oracle Clob data: "
								+ ex.getMessage());
			}

			reader = new StringReader(newData);

			char[] arrayBuffer = new char[1024];
			int numRead;
			while ((numRead = reader.read(arrayBuffer)) != -1) {
				writer.write(arrayBuffer, 0, numRead);
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Executes a general Delete SQL statement.
	 * 
	 * @param description
	 * @param table
	 * @param field
	 * @param uidValue
	 * @throws DataAccessException
	 */
	protected void executeDelete(String description, TableDescriptor table,
			FieldDescriptor field, long uidValue) throws DataAccessException {

		PreparedStatement ps = null;

		// Create a query def
		UpdateDef ud = new UpdateDef(table, getDbDriver());
		// The key is bound through UpdateDef. Unlike the QueryDef overload, this statement does
		// not run inside begin()/end(), so it relies on whatever work unit the caller has set up.
		ud.addParameter(field, uidValue);

		String sql = ud.getDeleteSQL();
		try {

			SQLLogger.log(sql);
			ps = prepareStatement(sql);

			int rowsAffected = ps.executeUpdate();

			if (rowsAffected > 0) {
				if (log.isDebugEnabled()) {
					log.debug("Deleted " + rowsAffected + " records from "
							+ table.getSchemaAndTableName() + " where "
							+ field.getFieldName() + " = " + uidValue);
				}
			}

		} catch (Exception ex) {

			log.info("Failed query: " + sql + "  Reason: " + ex.getMessage());

			// ps is still null here if prepareStatement failed, and recover() is called with it
			// anyway.
			getDataSource().recover(ps);
			throw new DataAccessException("An error occurred for "
					+ "delete transaction: " + description + ": "
					+ ex.getMessage());

		} finally {
			closeStatement(ps);
		}
	}

	/**
	 * Executes a general Delete SQL statement.
	 * 
	 * @param description
	 * @param table
	 * @param field
	 * @param stringValue
	 * @throws DataAccessException
	 */
	protected void executeDelete(String description, TableDescriptor table,
			FieldDescriptor field, String stringValue)
			throws DataAccessException {

		PreparedStatement ps = null;

		// Create a query def
		UpdateDef ud = new UpdateDef(table, getDbDriver());
		ud.addParameter(field, stringValue);

		String sql = ud.getDeleteSQL();
		try {

			SQLLogger.log(sql);
			ps = prepareStatement(sql);

			int rowsAffected = ps.executeUpdate();

			if (rowsAffected > 0) {
				if (log.isDebugEnabled()) {
					log.debug("Deleted " + rowsAffected + " records from "
							+ table.getSchemaAndTableName() + " where "
							+ field.getFieldName() + " = '" + stringValue + '\'');
				}
			}

		} catch (Exception ex) {

			log.info("Failed query: " + sql + "  Reason: " + ex.getMessage());

			getDataSource().recover(ps);
			throw new DataAccessException("An error occurred for "
					+ "delete transaction: " + description + ": "
					+ ex.getMessage());

		} finally {
			closeStatement(ps);
		}
	}

	/**
	 * Executes a general Delete SQL statement.
	 * 
	 * @param description
	 * @param table
	 * @param field
	 * @param qd
	 * @throws DataAccessException
	 */
	protected void executeDelete(String description, TableDescriptor table,
			FieldDescriptor field, QueryDef qd) throws DataAccessException {

		String subquery = qd.getSelectSQL();

		// The subquery SQL is pasted in as text and run through a plain Statement, so nothing in
		// it is bound as a parameter.
		String sql = "DELETE FROM " + table.getSchemaAndTableName() + " WHERE "
				+ field.getFieldName() + " IN (" + subquery + ')';

		Statement stmt = null;
		try {

			SQLLogger.log(sql);
			stmt = createStatement();

			int rowsAffected = stmt.executeUpdate(sql);

			if (rowsAffected > 0) {
				if (log.isDebugEnabled()) {
					log.debug("Deleted " + rowsAffected + " records from "
							+ table.getSchemaAndTableName() + " where "
							+ field.getFieldName() + " in (" + subquery + ')');
				}
			}

		} catch (Exception ex) {

			log.info("Failed query: " + sql + "  Reason: " + ex.getMessage());

			getDataSource().recover(stmt);
			throw new DataAccessException("An error occurred for "
					+ "delete transaction: " + description + ": "
					+ ex.getMessage());

		} finally {
			closeStatement(stmt);
		}
	}

	/**
	 * General-purpose method used for executing any valid SQL. Caller must
	 * handle the closing of the result set.
	 * 
	 * @param sqlQuery
	 *            The SQL to execute.
	 * @return The result set returned by the query.
	 * @throws DataAccessException
	 *             if any SQL error occurs.
	 */

	protected ResultSet executeSqlQuery(String sqlQuery)
			throws DataAccessException {
		return executeSqlQuery(sqlQuery, NOLIMIT);
	}

	/**
	 * General-purpose method used for executing any valid SQL. Caller must
	 * handle the closing of the result set.
	 * 
	 * @param sqlQuery
	 *            The SQL to execute.
	 * @param limit
	 *            The max number of records to return; if 0, then no limit.
	 * @return The result set returned by the query.
	 * @throws DataAccessException
	 *             if any SQL error occurs.
	 */

	protected ResultSet executeSqlQuery(String sqlQuery, int limit)
			throws DataAccessException {

		Statement statement = null;
		try {
			SQLLogger.log(sqlQuery);

			statement = createStatement();
			// A limit of 0, which is NOLIMIT, means no row cap, following the JDBC setMaxRows
			// contract.
			statement.setMaxRows(limit);

			// The statement is deliberately left open on success, since closing it would close the
			// returned ResultSet. The caller releases both through closeResultSet.
			return statement.executeQuery(sqlQuery);

		} catch (Exception ex) {

			log.info("Failed query: " + sqlQuery + "  Reason: "
					+ ex.getMessage());
			try {
				closeStatement(statement);
			} catch (Exception e) {
				log.info("Failed to close statement", e);
			}

			// recover() runs after the statement has already been closed above, so it receives a
			// closed statement.
			getDataSource().recover(statement);
			throw new DataAccessException(ex.getMessage());
		}
	}

	/**
	 * This method executes any valid SQL command and returns with the number of
	 * rows affected; or throws an exception if it fails.
	 * 
	 * @param description
	 *            a description of the SQL and transaction.
	 * @param sqlQuery
	 *            The SQL to execute.
	 * @return the number of rows affected.
	 * @throws DataAccessException
	 *             if an SQL error occurs during the operation.
	 */
	protected int executeSql(String description, String sqlQuery)
			throws DataAccessException {

		try {
			begin();

			Statement stmt = null;
			try {
				SQLLogger.log(sqlQuery);

				stmt = createStatement();

				// The return is still followed by closeStatement in the inner finally block and
				// end() in the outer one, so the count is returned only after the transaction has
				// been ended.
				return stmt.executeUpdate(sqlQuery);

			} catch (Exception ex) {

				log.info("Failed query: " + sqlQuery + "  Reason: "
						+ ex.getMessage());

				// rollbackOnEnd() is called before recovery and before the end() in the outer
				// finally block, so that end() can roll back rather than commit the failed work.
				rollbackOnEnd();

				getDataSource().recover(stmt);
				throw new DataAccessException("An error occurred for "
						+ "transaction: " + description + ": " + ex.getMessage());

			} finally {
				closeStatement(stmt);
			}
		} finally {
			end();
		}
	}

}
