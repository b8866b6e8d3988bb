/*
 * Supplies the column pair for an inherited field rename: the deprecated TotalPages field of the
 * dequeued job table is the old field and Pages is the new one.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.DequeuedJobTable;

public class DequedJobTotalPagesRenameDataUpdate extends FieldRenameDataUpdate {
	@Override
	public DeprecatedFieldDescriptor getOldField() {
		return DequeuedJobTable.TotalPages;
	}

	@Override
	public FieldDescriptor getNewField() {
		return DequeuedJobTable.Pages;
	}
}
