package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.BaseDataUpdate;

/**
 * Empty update standing in for data updates that no longer do anything.
 */
public class DeprecatedUpdate extends BaseDataUpdate {
	/**
	 * Kept so the update sequence still has an entry at this position, even though it does
	 * nothing.
	 */
	@Override
	public void performUpdate() throws Exception {
		// deprecated
	}
}
