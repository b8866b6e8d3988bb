/*
 * Supplies a field rename for the multiplan table to the FieldRenameDataUpdate base: the
 * deprecated TerminalID field is the old field and DeviceID is the new one. These two overrides
 * are its only members.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.MultiplanTable;

public class MultiplanDeviceCodeDataUpdate extends FieldRenameDataUpdate {

    @Override
    public DeprecatedFieldDescriptor getOldField() {
        return MultiplanTable.TerminalID;
    }

    @Override
    public FieldDescriptor getNewField() {
        return MultiplanTable.DeviceID;
    }
}
