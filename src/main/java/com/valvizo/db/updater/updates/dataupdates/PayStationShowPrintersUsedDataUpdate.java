/*
 * Supplies FieldConversionDataUpdate with the pay station column pair ShowPrintersUsed to
 * UsedPrintersShown and with the inherited numeric-to-boolean map; how values are read, translated
 * and written is left to that base class.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldConversionDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.PayStationTable;

import java.util.Map;

public class PayStationShowPrintersUsedDataUpdate extends FieldConversionDataUpdate {

    @Override
    public DeprecatedFieldDescriptor getOldField() {
        return PayStationTable.ShowPrintersUsed;
    }

    @Override
    public FieldDescriptor getNewField() {
        return PayStationTable.UsedPrintersShown;
    }

    @Override
    public Map<String, String> getConversionMap() {
        return this.getNumericToBooleanConversionMap();
    }

}
