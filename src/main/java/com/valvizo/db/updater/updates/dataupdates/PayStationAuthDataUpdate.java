/*
 * Sets card-swipe authentication on each pay station whose deprecated CardSwipeLogin column holds
 * "Y", reading that column through loadDeprecatedFields, and persists every station whether or not
 * it changed.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.PayStationDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.table.PayStationTable;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.value.PayStation;

import java.util.List;
import java.util.Map;

public class PayStationAuthDataUpdate extends BaseDataUpdate {
    @Override
    public void performUpdate() throws Exception {
        PayStationDataBean dataBean = new PayStationDataBean(getWorkUnit());
        List<PayStation> payStations = dataBean.getAllPayStations();
        for (PayStation payStation : payStations) {
            Map<DeprecatedFieldDescriptor, Object> dsFields = this.loadDeprecatedFields(payStation,
                    PayStationTable.Table);
            
            // Calling equals on the literal keeps a missing (null) value from throwing; "N", null
            // or any other value leaves the auth type as loaded.
            if ("Y".equals(dsFields.get(PayStationTable.CardSwipeLogin))) {
                payStation.setAuthType(PayStationAuthenticationType.cardSwipeAuth);
            }
            
            dataBean.persist(payStation);
        }
    }
}
