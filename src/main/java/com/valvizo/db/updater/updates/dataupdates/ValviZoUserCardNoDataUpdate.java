/*
 * Runs as a data update whose performUpdate makes no change to the database.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.BaseDataUpdate;

public class ValviZoUserCardNoDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {
	}
	
}
