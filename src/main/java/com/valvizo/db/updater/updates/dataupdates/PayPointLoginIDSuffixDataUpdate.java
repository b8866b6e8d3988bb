/*
 * Supplies FieldRenameDataUpdate with the pay point column pair, deprecated LogonIDDefaultText as
 * old field and LogonIDSuffix as new; how values move is left to that base class.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.PayPointTable;

public class PayPointLoginIDSuffixDataUpdate extends FieldRenameDataUpdate {

    @Override
    public DeprecatedFieldDescriptor getOldField() {
        return PayPointTable.LogonIDDefaultText;
    }

    @Override
    public FieldDescriptor getNewField() {
        return PayPointTable.LogonIDSuffix;
    }

}
