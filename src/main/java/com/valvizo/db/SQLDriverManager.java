package com.valvizo.db;

import com.valvizo.sql.DatabaseDriver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <ul>
 * <li>Register JDBC drivers</li>
 * <li>Unregister JDBC drivers</li>
 * <li>Get JDBC connection instances for a database</li>
 * </ul>
 *
 */
public class SQLDriverManager
{
   private static final Logger log = LoggerFactory.getLogger(SQLDriverManager.class);

   /**
    * Keyed by driver class name; every access goes through a synchronized method of this instance.
    */
   private Map<String, Driver> driverNameToInstanceMap = new HashMap<String, Driver>();

   /**
    * Register a JDBC driver for database connections.
    *
    * @param driverClassName
    * @throws SQLException
    */
   public synchronized void registerDriver(String driverClassName) throws SQLException
   {
      // Ensure the JDBC driver exists
      Class<?> driverClass;
      try
      {
         // Uses the context class loader so drivers visible only to the calling thread's loader
         // can be found; true runs the driver's static initialisers.
         driverClass = Class.forName(driverClassName, true, Thread.currentThread().getContextClassLoader());
      }
      catch (ClassNotFoundException ex)
      {
         throw new SQLException("Failed to load JDBC driver " + driverClassName + ": " + ex.toString());
      }

      // Register the JDBC driver for this connection.
      try
      {
         // The driver is instantiated and used directly rather than looked up through
         // DriverManager, so it never needs to be registered there.
         Driver driver = (Driver) driverClass.newInstance();
         // Registering the same name again replaces the earlier instance.
         driverNameToInstanceMap.put(driverClassName, driver);
      }
      catch (Exception ex)
      {
         throw new SQLException("Failed to register JDBC driver " + driverClassName + ": " + ex.toString());
      }

      log.info("Registered JDBC driver: " + driverClassName);
   }

   /**
    * Unregister a JDBC driver.
    *
    * @param driverClassName
    */
   public synchronized void unregisterDriver(String driverClassName)
   {
      // Removing a name that was never registered is a no-op, but it is still logged as
      // unregistered.
      driverNameToInstanceMap.remove(driverClassName);
      log.info("Unregistered JDBC driver: " + driverClassName);
   }

   /**
    * Open a JDBC connection to a database. Each connection instance must be closed by whatever opened it.
    *
    * @param databaseDriver
    * @param url
    * @param userId
    * @param password
    * @return
    * @throws SQLException
    */
   public synchronized Connection getConnection(DatabaseDriver databaseDriver, String url, String userId, String password)
         throws SQLException
   {
      return getConnection(databaseDriver.getDriverClassName(), url, userId, password);
   }

   /**
    * Open a JDBC connection to a database. Each connection instance must be closed by whatever opened it.
    *
    * @param driverClassName
    * @param url
    * @param userId
    * @param password
    * @return
    * @throws SQLException
    */
   public synchronized Connection getConnection(String driverClassName, String url, String userId, String password)
         throws SQLException
   {
      return getConnection(driverClassName, url, userId, password, null);
   }

   /**
    * The actual connection routine (above routines are wrappers the use this one).
    *
    * @param driverClassName
    * @param url
    * @param userId
    * @param password
    * @param props
    * @return
    * @throws SQLException
    */
   public synchronized Connection getConnection(String driverClassName, String url, String userId, String password,
         Properties props) throws SQLException
   {
      // Build the JDBC properties for this connection
      Properties jdbcProps = new Properties();
      // Caller properties are copied first so that a non-null userId or password passed as an
      // argument overrides any "user" or "password" entry in them.
      if (props != null)
      {
         jdbcProps.putAll(props);
      }
      if (userId != null)
      {
         jdbcProps.put("user", userId);
      }
      if (password != null)
      {
         jdbcProps.put("password", password);
      }

      // Has the JDBC driver been registered?
      Driver driver = driverNameToInstanceMap.get(driverClassName);
      if (driver == null)
      {
         // Loads the driver lazily the first time its class name is used; registerDriver throws if
         // the class cannot be loaded or instantiated.
         registerDriver(driverClassName);
      }

      // Has the JDBC driver been registered?
      driver = driverNameToInstanceMap.get(driverClassName);
      if (driver == null)
      {
         throw new java.sql.SQLException("No suitable driver");
      }

      // Open a JDBC connection for this connection
      Connection jdbcConn = null;
      try
      {
         // By the JDBC contract a driver returns null when the URL is not one it handles, which
         // the null check below turns into an exception.
         jdbcConn = driver.connect(url, jdbcProps);
      }
      catch (java.sql.SQLException ex)
      {
         // Logs only the URL, never the properties, so the password is not written to the log.
         log.warn("Failed to connect for JDBC URL: " + url);
         throw ex;
      }

      if (jdbcConn == null)
      {
         throw new java.sql.SQLException("Failed to connect - check your connection settings");
      }
      return jdbcConn;
   }
}
