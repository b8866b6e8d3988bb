/*
 * Supplies the two column descriptors a FieldRenameDataUpdate works from: the deprecated SQL
 * column of the external-auth table as the old field and SQLQuery as the new field.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.ExternalAuthTable;

public class ExternalAuthSQLFieldDataUpdate extends FieldRenameDataUpdate {

	@Override
	public DeprecatedFieldDescriptor getOldField() {
		return ExternalAuthTable.SQL;
	}

	@Override
	public FieldDescriptor getNewField() {
		return ExternalAuthTable.SQLQuery;
	}

}
