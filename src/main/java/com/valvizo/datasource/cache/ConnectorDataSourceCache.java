package com.valvizo.datasource.cache;

import com.valvizo.db.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectorDataSourceCache {

	// keyed by JDBC URL, user name and password
	private final Map<List<String>, DataSource> jdbcUrlToDataSourceMap;

	public ConnectorDataSourceCache() {
		this.jdbcUrlToDataSourceMap = new HashMap<List<String>, DataSource>();
	}

	public synchronized DataSource getDataSourceByUrl(String url, String username, String password) {
		return jdbcUrlToDataSourceMap.get(Arrays.asList(url, username, password));
	}

	// returns a read-only snapshot, so callers may remove entries while iterating
	public synchronized List<DataSource> getAllDataSources() {
		// The list is a copy, so later adds or removes do not change it and changing it throws.
		return Collections.unmodifiableList(new ArrayList<DataSource>(jdbcUrlToDataSourceMap.values()));
	}

	public synchronized void addDataSource(DataSource dataSource) {
		// Null is ignored.
		if (dataSource != null) {
			// Keyed by JDBC URL and credentials, so adding a second data source with the same URL
			// and credentials replaces the first.
			jdbcUrlToDataSourceMap.put(Arrays.asList(dataSource.getJdbcUrl(), dataSource.getUsername(),
					dataSource.getPassword()), dataSource);
		}
	}

	public synchronized void removeDataSource(DataSource dataSource) {
		if (dataSource != null) {
			jdbcUrlToDataSourceMap.remove(Arrays.asList(dataSource.getJdbcUrl(), dataSource.getUsername(),
					dataSource.getPassword()));
		}
	}

}
