package com.valvizo.sql;

import com.valvizo.db.DataSource;
import com.valvizo.exception.DataAccessException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlAutomaticWorkUnit extends SqlWorkUnit {
	private static final Logger log = LoggerFactory.getLogger(SqlAutomaticWorkUnit.class);

	// Call either a) begin() or b) getConnection(). This way a private connection is created for this work unit.
	
	// In either case, you must obtain the database connection from getConnection().

	public SqlAutomaticWorkUnit(DataSource dataSource) {
		super(dataSource);
	}
	
	// Use getConnection() to (implicitly) begin() a new or a nested transaction
	@Override
	public Connection getConnection() {
		// Begins lazily on first use. A failed begin is only logged, so the caller gets null back
		// instead of an exception.
		if(conn == null) {
			try {
				begin();
			}
			catch(DataAccessException ex) {
				log.info("Failed to begin transaction: "+ex.getMessage(), ex);
			}
		}
		return super.getConnection();
	}
	
	@Override
	public boolean isActive() {
		// Always reports active, even before any connection exists, unlike the base class check.
		return true;
	}
}
