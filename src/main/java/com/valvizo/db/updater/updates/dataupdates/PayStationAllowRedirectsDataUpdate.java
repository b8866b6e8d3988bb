/*
 * Supplies FieldConversionDataUpdate with the pay station column pair AllowRedirect to
 * RedirectAllowed and with the inherited numeric-to-boolean map; how values are read, translated
 * and written is left to that base class.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldConversionDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.PayStationTable;

import java.util.Map;

public class PayStationAllowRedirectsDataUpdate extends FieldConversionDataUpdate {

    @Override
    public DeprecatedFieldDescriptor getOldField() {
        return PayStationTable.AllowRedirect;
    }

    @Override
    public FieldDescriptor getNewField() {
        return PayStationTable.RedirectAllowed;
    }

    @Override
    public Map<String, String> getConversionMap() {
        return this.getNumericToBooleanConversionMap();
    }

}
