/*
 * In a single UPDATE, sets Environment to 2 on every CardSmith connector row whose Environment is
 * null; rows that already have any environment keep it.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.CardSmithTable;

/**
 * Updates existing IPSX CardSmith connectors without an environment to DTI
 */
public class CardSmithDTIProfileDataUpdate extends BaseDataUpdate {
	@Override
	public void performUpdate() throws Exception {
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(CardSmithTable.Table);
		// The value is appended unquoted, so it is written as a numeric literal.
		sb.append(" SET ").append(CardSmithTable.Environment).append(" = 2");
		sb.append(" WHERE ").append(CardSmithTable.Environment).append(" IS NULL");
		queryRunner.executeSql("Update existing production IPSX CardSmith connector to DTI CardSmith connector", sb.toString());
	}
}
