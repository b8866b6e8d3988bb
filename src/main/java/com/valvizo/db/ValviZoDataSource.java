/*
 * Supplies one process-wide data source whose connection settings and pool sizes come from
 * SystemProperties.
 */
package com.valvizo.db;

import com.valvizo.system.SystemProperties;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ValviZoDataSource
 * Singleton class for the ValviZo database connection.
 */
public class ValviZoDataSource extends DataSource {

	private static final Logger log = LoggerFactory.getLogger(ValviZoDataSource.class);
	
	private static ValviZoDataSource instance = null;

	private ValviZoDataSource() {
		// prevent instantiation
	}
	
	/**
	 * Creates the instance lazily under the class lock; the pool is not opened until
	 * openSystemDataSource is called.
	 */
	public static synchronized ValviZoDataSource getInstance() {
		if(instance == null) {
			instance = new ValviZoDataSource();
		}
		return instance;
	}
	
	/**
	 * Reads the driver, URL, schema, credentials and pool sizes from SystemProperties and opens
	 * the pool; calling it while open throws IllegalStateException.
	 */
	public void openSystemDataSource() throws ClassNotFoundException, SQLException {
		final String driverClassName = SystemProperties.getInstance().getDbDriverClass(),
				jdbcUrl = SystemProperties.getInstance().getDbURL(),
				dbSchema = SystemProperties.getInstance().getDbSchema(),
				username = SystemProperties.getInstance().getDbUserId(),
				password = SystemProperties.getInstance().getDbPassword();		
		final int minConnections = SystemProperties.getInstance().getDbMinConnections(),
				maxConnections = SystemProperties.getInstance().getDbMaxConnections(),
				hardLimit = SystemProperties.getInstance().getDbHardLimit();
		
		open(driverClassName, jdbcUrl, dbSchema, username, password, minConnections, maxConnections, hardLimit);
	}
	
	
}
