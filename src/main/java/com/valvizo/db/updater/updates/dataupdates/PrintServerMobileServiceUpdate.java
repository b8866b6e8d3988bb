/*
 * Passes PrintServerTable's deprecated BreezyServiceAccountKey as the old field and
 * MobileServiceAccountKey as the new field to the FieldRenameDataUpdate base. Only these two
 * getters are overridden.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.PrintServerTable;

public class PrintServerMobileServiceUpdate extends FieldRenameDataUpdate
{
	@Override
	public DeprecatedFieldDescriptor getOldField()
	{
		return PrintServerTable.BreezyServiceAccountKey;
	}

	@Override
	public FieldDescriptor getNewField()
	{
		return PrintServerTable.MobileServiceAccountKey;
	}
}
