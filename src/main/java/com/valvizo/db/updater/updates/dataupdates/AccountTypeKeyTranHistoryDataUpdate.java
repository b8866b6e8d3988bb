/*
 * Points the shared account-type key conversion at the transaction history table, naming the
 * deprecated AcctType field as the old field and AccountType as the new one.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.TranHistoryTable;

public class AccountTypeKeyTranHistoryDataUpdate extends
        AccountTypeKeyBaseDataUpdate {

	@Override
	public DeprecatedFieldDescriptor getOldField() {
		return TranHistoryTable.AcctType;
	}

	@Override
	public FieldDescriptor getNewField() {
		return TranHistoryTable.AccountType;
	}
}
