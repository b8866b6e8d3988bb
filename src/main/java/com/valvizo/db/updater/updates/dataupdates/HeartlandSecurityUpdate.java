/*
 * Supplies the two descriptors a FieldRenameDataUpdate works from for the Heartland table: the
 * deprecated SSL field as the old field and TLS as the new field.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.HeartlandTable;

public class HeartlandSecurityUpdate extends FieldRenameDataUpdate {

	@Override
	public DeprecatedFieldDescriptor getOldField() {
		return HeartlandTable.SSL;
	}

	@Override
	public FieldDescriptor getNewField() {
		return HeartlandTable.TLS;
	}

}
