package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.ClassPolicyTable;

/**
 * Delete the User Quota Refunds ACL entries.
 */
public class UserQuotaRefundsUpdate extends BaseDataUpdate
{
	@Override
	public void performUpdate() throws Exception
	{
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		
		StringBuilder updateSql = new StringBuilder();
		
		// This statement removes the rows for every class at once and deletes nothing else.
		updateSql.append("DELETE FROM ").append(ClassPolicyTable.Table);
		updateSql.append(" WHERE ").append(ClassPolicyTable.ACLCode);
		// ACL code of the User Quota Refunds entries
		updateSql.append(" = ").append(15);
		
		queryRunner.executeSql("Delete User Quota Refunds access control list (ACL) entries", updateSql.toString());
	}
}
