/*
 * Gives FieldRenameDataUpdate ScheduledQuotaTable's deprecated AccrueReset descriptor as the old
 * field and Accrue as the new field. The class overrides only these two getters.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.ScheduledQuotaTable;

/**
 * Convert old Quota Schedule Table to new one
 */
public class ScheduledQuotaDataUpdate extends FieldRenameDataUpdate
{
	@Override
	public DeprecatedFieldDescriptor getOldField()
	{
		return ScheduledQuotaTable.AccrueReset;
	}

	@Override
	public FieldDescriptor getNewField()
	{
		return ScheduledQuotaTable.Accrue;
	}
}
