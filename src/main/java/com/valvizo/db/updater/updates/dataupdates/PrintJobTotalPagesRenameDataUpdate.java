/*
 * Supplies two PrintJobTable descriptors to the FieldRenameDataUpdate base: the deprecated
 * TotalPages field as the old field and Pages as the new one. The empty constructor and the two
 * getters add nothing else.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.PrintJobTable;

public class PrintJobTotalPagesRenameDataUpdate extends FieldRenameDataUpdate
{
	public PrintJobTotalPagesRenameDataUpdate()
	{
	}

	@Override
	public DeprecatedFieldDescriptor getOldField()
	{
		return PrintJobTable.TotalPages;
	}

	@Override
	public FieldDescriptor getNewField()
	{
		return PrintJobTable.Pages;
	}
}
