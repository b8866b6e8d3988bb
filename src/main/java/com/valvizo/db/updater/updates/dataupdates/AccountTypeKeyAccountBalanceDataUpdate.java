/*
 * Points the shared account-type key conversion at the account balance table, naming the
 * deprecated AcctType field as the old field and AccountType as the new one.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.AccountBalanceTable;

public class AccountTypeKeyAccountBalanceDataUpdate extends
        AccountTypeKeyBaseDataUpdate {

	@Override
	public DeprecatedFieldDescriptor getOldField() {
		return AccountBalanceTable.AcctType;
	}

	@Override
	public FieldDescriptor getNewField() {
		return AccountBalanceTable.AccountType;
	}
}
