/*
 * Supplies PrintJobTable.TranNo as the deprecated old field and PaymentTranKeyRef as the new field
 * to the inherited FieldRenameDataUpdate logic, which works from these two descriptors alone.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.PrintJobTable;

public class PrintJobTranNoDataUpdate extends FieldRenameDataUpdate
{
	@Override
	public DeprecatedFieldDescriptor getOldField()
	{
		return PrintJobTable.TranNo;
	}

	@Override
	public FieldDescriptor getNewField()
	{
		return PrintJobTable.PaymentTranKeyRef;
	}
}
