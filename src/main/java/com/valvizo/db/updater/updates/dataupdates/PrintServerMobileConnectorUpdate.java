/*
 * Passes PrintServerTable's deprecated BreezyConnectorPName as the old field and
 * MobileConnectorPName as the new field to the FieldRenameDataUpdate base. Only these two getters
 * are overridden.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.PrintServerTable;

public class PrintServerMobileConnectorUpdate extends FieldRenameDataUpdate
{
	@Override
	public DeprecatedFieldDescriptor getOldField()
	{
		return PrintServerTable.BreezyConnectorPName;
	}

	@Override
	public FieldDescriptor getNewField()
	{
		return PrintServerTable.MobileConnectorPName;
	}
}
