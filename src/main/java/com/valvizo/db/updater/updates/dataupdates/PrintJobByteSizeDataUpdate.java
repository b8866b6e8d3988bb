/*
 * Supplies FieldRenameDataUpdate with the print job column pair, deprecated ByteSize as old field
 * and BigByteSize as new; how values move is left to that base class.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.PrintJobTable;

public class PrintJobByteSizeDataUpdate extends FieldRenameDataUpdate {

    @Override
    public DeprecatedFieldDescriptor getOldField() {
        return PrintJobTable.ByteSize;
    }

    @Override
    public FieldDescriptor getNewField() {
        return PrintJobTable.BigByteSize;
    }

}
