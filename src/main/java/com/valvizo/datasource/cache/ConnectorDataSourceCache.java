package com.valvizo.datasource.cache;

import com.valvizo.db.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectorDataSourceCache {

	private final Map<String, DataSource> jdbcUrlToDataSourceMap;

	public ConnectorDataSourceCache() {
		this.jdbcUrlToDataSourceMap = new HashMap<String, DataSource>();
	}

	public synchronized DataSource getDataSourceByUrl(String url) {
		return jdbcUrlToDataSourceMap.get(url);
	}

	// returns a read-only snapshot, so callers may remove entries while iterating
	public synchronized List<DataSource> getAllDataSources() {
		// The list is a copy, so later adds or removes do not change it and changing it throws.
		return Collections.unmodifiableList(new ArrayList<DataSource>(jdbcUrlToDataSourceMap.values()));
	}

	public synchronized void addDataSource(DataSource dataSource) {
		// Null is ignored.
		if (dataSource != null) {
			// Keyed by JDBC URL, so adding a second data source with the same URL replaces the
			// first.
			jdbcUrlToDataSourceMap.put(dataSource.getJdbcUrl(), dataSource);
		}
	}

	public synchronized void removeDataSource(DataSource dataSource) {
		if (dataSource != null) {
			jdbcUrlToDataSourceMap.remove(dataSource.getJdbcUrl());
		}
	}

}
