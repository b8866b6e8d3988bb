/*
 * Points the shared field rename update at the CBORD CS XML table, naming the deprecated SSL field
 * as the old field and TLS as the new one.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.CBORDCSXMLTable;

public class CBORDCSXMLSecurityUpdate extends FieldRenameDataUpdate {

	@Override
	public DeprecatedFieldDescriptor getOldField() {
		return CBORDCSXMLTable.SSL;
	}

	@Override
	public FieldDescriptor getNewField() {
		return CBORDCSXMLTable.TLS;
	}
}
