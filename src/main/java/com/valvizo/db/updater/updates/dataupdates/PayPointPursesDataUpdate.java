/*
 * Turns the deprecated Purses string stored on each pay station and each client settings row into
 * PayPointPurse links for the pay point that row already references. It relies on pay point keys
 * having been set on those rows beforehand, since it reads getPayPointKey without creating pay
 * points. Parsing and persisting happen in buildPayPointPurses, which shares the update's
 * SqlWorkUnit.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.ClientSettingsTable;
import com.valvizo.table.PayStationTable;
import com.valvizo.types.RegExPattern;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PayStation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayPointPursesDataUpdate extends BaseDataUpdate {

    @Override
    public void performUpdate() throws Exception {
        SqlWorkUnit sqlWorkUnit = getWorkUnit();
        PayStationDataBean payStationData = new PayStationDataBean(sqlWorkUnit);
        ClientSettingsDataBean clientSettingsData = new ClientSettingsDataBean(sqlWorkUnit);
        List<PayStation> payStations = payStationData.getAllPayStations();
        for (PayStation payStation : payStations) {
            Map<DeprecatedFieldDescriptor, Object> deprecatedFieldMap = this.loadDeprecatedFields(payStation,
                    PayStationTable.Table);
            // A row whose deprecated map has no Purses value yields null, which the helper treats
            // as having no links.
            String purses = (String) deprecatedFieldMap.get(PayStationTable.Purses);
            this.buildPayPointPurses(purses, payStation.getPayPointKey(), sqlWorkUnit);
        }
        List<ClientSettings> clientSettings = clientSettingsData.getAllClientSettings();
        for (ClientSettings clientSetting : clientSettings) {
            Map<DeprecatedFieldDescriptor, Object> deprecatedFieldMap = this.loadDeprecatedFields(clientSetting,
                    ClientSettingsTable.Table);
            String purses = (String) deprecatedFieldMap.get(ClientSettingsTable.Purses);
            this.buildPayPointPurses(purses, clientSetting.getPayPointKey(), sqlWorkUnit);
        }
    }

    /**
     * Builds the list of allowed purse keys from the string, then persists one link per key whose
     * purse still exists.
     */
    private void buildPayPointPurses(String purses, int payPointKey, SqlWorkUnit sqlWorkUnit)
            throws DataAccessException {
        List<Integer> allowedPurseKeys = new ArrayList<Integer>();
        if (purses == null) {
            return;
        }
        String[] set = RegExPattern.PATTERN_SEMI.split(purses);
        for (String aSet : set) {
            String[] subset = RegExPattern.PATTERN_EQUAL.split(aSet);
            // An entry counts only when it splits into exactly two parts, the first non-empty and
            // the second exactly "1": parts ["3","1"] add key 3, while ["5","0"] or ["7"] add
            // nothing.
            if (subset.length == 2) {
                if (subset[0].length() >= 1) {
                    if (subset[1].compareTo("1") == 0) {
                        // A first part that is not a valid integer makes the Integer constructor
                        // throw NumberFormatException, ending the update.
                        allowedPurseKeys.add(new Integer(subset[0]));
                    }
                }
            }
        }
        PayPointDataBean payPointData = new PayPointDataBean(sqlWorkUnit);
        PayPointPurseDataBean payPointPurseData = new PayPointPurseDataBean(sqlWorkUnit);
        PurseDataBean purseData = new PurseDataBean(sqlWorkUnit);
        for (Integer allowedPurseKey : allowedPurseKeys) {
            int purseKey = allowedPurseKey;
            // Keys for which getPurse returns null are skipped, so no link points at a missing
            // purse.
            if (purseData.getPurse(purseKey) != null) {
                PayPointPurse payPointPurse = new PayPointPurse();
                payPointPurse.setPayPointKey(payPointKey);
                payPointPurse.setPurseKey(purseKey);
                payPointPurseData.persist(payPointPurse);
            }
        }
    }

}
