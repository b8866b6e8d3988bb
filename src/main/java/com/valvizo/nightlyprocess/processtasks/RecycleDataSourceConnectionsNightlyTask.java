/*
 * Nightly task that asks the shared data source singleton to close the pooled connections that are
 * not in use at the moment.
 */
package com.valvizo.nightlyprocess.processtasks;

import com.valvizo.db.ValviZoDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecycleDataSourceConnectionsNightlyTask extends
		BaseNightlyProcessTask {
	private static final Logger log = LoggerFactory.getLogger(RecycleDataSourceConnectionsNightlyTask.class);

	@Override
	public String getDescription() {
		return "Recycle DataSource Connections";
	}

	@Override
	public void performTask() throws Exception {
		ValviZoDataSource.getInstance().closeUnusedConnections();
	}

}
