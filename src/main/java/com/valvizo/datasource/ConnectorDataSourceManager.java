package com.valvizo.datasource;

import com.valvizo.datasource.cache.ConnectorDataSourceCache;
import com.valvizo.db.DataSource;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.databasedrivers.OracleDatabaseDriver;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.LDAP;

public class ConnectorDataSourceManager {

	private static final ConnectorDataSourceCache dataSourceCacheInstance = new ConnectorDataSourceCache();

	public static final String determineJdbcUrl(DatabaseDriver dbDriver, ExternalAuth externalAuth) {

		// Oracle settings change the URL that createUrl builds, so they must be applied before it
		// is called.
		if (dbDriver.isOracle()) {
			// Casting assumes every driver reporting isOracle is an OracleDatabaseDriver;
			// otherwise a ClassCastException is thrown.
			OracleDatabaseDriver oracleDatabaseDriver = (OracleDatabaseDriver)dbDriver;
			oracleDatabaseDriver.setDbNameAsService(externalAuth.isOracleDbNameAsService());
			oracleDatabaseDriver.setDriverType(externalAuth.getOracleDriverType());
		}

		return dbDriver.createUrl(externalAuth.getServer(), externalAuth.getCatalog());
	}

	public static final ConnectorDataSourceCache getConnectorDataSourceCache() {
		return dataSourceCacheInstance;
	}

	/**
	 * Synchronized so two callers with the same URL and credentials cannot both miss the cache and
	 * open two data sources for it.
	 */
	public static final synchronized DataSource getLiveDataSource(ExternalAuth externalAuth) throws Exception {
		String adminUser = externalAuth.getUserName();
		String adminPWD = externalAuth.getDbPassword();
		String dbDriverClass = externalAuth.getDbDriverClass();

		DatabaseDriver dbDriver = DatabaseDriver.findByDriverClass(dbDriverClass);
		String jdbcURL = determineJdbcUrl(dbDriver, externalAuth);
		// reuse an already opened data source for the same JDBC URL and credentials
		DataSource dataSource = dataSourceCacheInstance.getDataSourceByUrl(jdbcURL, adminUser, adminPWD);
		if (dataSource == null) {
			dataSource = DataSource.getNewInstance();
			// The cache keys on the data source's own JDBC URL and credentials, so this lookup and
			// the later add only match if that URL equals jdbcURL.
			dataSource.open(dbDriverClass, jdbcURL, null, adminUser, adminPWD);
			dataSourceCacheInstance.addDataSource(dataSource);
		}
		return dataSource;
	}

	public static final synchronized DataSource getLiveDataSource(LDAP ldap) throws Exception {
		String adminUser = ldap.getUserName();
		String adminPWD = ldap.getDbPassword();
		String dbDriverClass = ldap.getDbDriverClass();

		DatabaseDriver dbDriver = DatabaseDriver.findByDriverClass(dbDriverClass);
		if (dbDriver.isOracle()) {
			OracleDatabaseDriver oracleDatabaseDriver = (OracleDatabaseDriver)dbDriver;
			oracleDatabaseDriver.setDbNameAsService(ldap.isOracleDbNameAsService());
			oracleDatabaseDriver.setDriverType(ldap.getOracleDriverType());
		}
		
		String jdbcURL = dbDriver.createUrl(ldap.getServer(), ldap.getCatalog());
		DataSource dataSource = dataSourceCacheInstance.getDataSourceByUrl(jdbcURL, adminUser, adminPWD);
		if (dataSource == null) {
			dataSource = DataSource.getNewInstance();
			dataSource.open(dbDriverClass, jdbcURL, null, adminUser, adminPWD);
			dataSourceCacheInstance.addDataSource(dataSource);
		}
		return dataSource;
	}

	public static final synchronized void closeAndClearCache() {
		// Iterates a snapshot copy of the cache, so removing each entry inside the loop does not
		// disturb the iteration.
		for (DataSource dataSource : dataSourceCacheInstance.getAllDataSources()) {
			dataSource.close();
			dataSourceCacheInstance.removeDataSource(dataSource);
		}
	}

}
