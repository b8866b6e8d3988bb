/*
 * Supplies the conversion map shared by the account-type key updates, leaving each subclass to
 * name only the old and new fields of its table. Old type codes are the strings "1" through "8",
 * and each maps to the string key of an AccountType constant. For example, "1" maps to the key of
 * Asset and "8" to the key of ContraExpense.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldConversionDataUpdate;
import com.valvizo.types.AccountType;

import java.util.HashMap;
import java.util.Map;

public abstract class AccountTypeKeyBaseDataUpdate extends
        FieldConversionDataUpdate {

	@Override
	public Map<String, String> getConversionMap() {
		final Map<String, String> oldKeyToNewKeyMap = new HashMap<String, String>();
		oldKeyToNewKeyMap.put(Integer.toString(1),
		        AccountType.Asset.getKeyAsString());
		oldKeyToNewKeyMap.put(Integer.toString(2),
		        AccountType.Income.getKeyAsString());
		oldKeyToNewKeyMap.put(Integer.toString(3),
		        AccountType.Liability.getKeyAsString());
		oldKeyToNewKeyMap.put(Integer.toString(4),
		        AccountType.Expense.getKeyAsString());
		oldKeyToNewKeyMap.put(Integer.toString(5),
		        AccountType.ContraAsset.getKeyAsString());
		oldKeyToNewKeyMap.put(Integer.toString(6),
		        AccountType.ContraIncome.getKeyAsString());
		oldKeyToNewKeyMap.put(Integer.toString(7),
		        AccountType.ContraLiability.getKeyAsString());
		oldKeyToNewKeyMap.put(Integer.toString(8),
		        AccountType.ContraExpense.getKeyAsString());

		return oldKeyToNewKeyMap;
	}
}
