/*
 * Supplies the column pair for an inherited field rename: the deprecated TranNo field of the
 * dequeued job table is the old field and PaymentTranKeyRef is the new one.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.DequeuedJobTable;

public class DequedJobTranNoDataUpdate extends FieldRenameDataUpdate {
	@Override
	public DeprecatedFieldDescriptor getOldField() {
		return DequeuedJobTable.TranNo;
	}

	@Override
	public FieldDescriptor getNewField() {
		return DequeuedJobTable.PaymentTranKeyRef;
	}
}
