/*
 * Moves login, display and message settings from deprecated system policy columns into pay point
 * records. It first rewrites legacy station modes to the pay mode. Then it gives every pay station
 * and every client settings row its own new pay point, seeded from the same deprecated values.
 * Each pay point is persisted and its key stored on the owning row before that row is persisted.
 * Client rows also take their auth type and payment location from the policy. All data beans share
 * the one SqlWorkUnit, so every step runs on the same connection.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.extended.Price;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.PayStationTable;
import com.valvizo.table.SystemPolicyTable;
import com.valvizo.types.ClientAuthType;
import com.valvizo.types.ClientPaymentLocation;
import com.valvizo.types.StationModeType;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStation;
import com.valvizo.value.SystemPolicy;

import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayPointDataUpdate extends BaseDataUpdate {

    @Override
    public void performUpdate() throws Exception {
        SqlWorkUnit sqlWorkUnit = getWorkUnit();
        SystemPolicyDataBean systemPolicyData = new SystemPolicyDataBean(sqlWorkUnit);
        PayPointDataBean payPointData = new PayPointDataBean(sqlWorkUnit);
        PayStationDataBean payStationData = new PayStationDataBean(sqlWorkUnit);
        ClientSettingsDataBean clientSettingsData = new ClientSettingsDataBean(sqlWorkUnit);
        SystemPolicy systemPolicy = systemPolicyData.getSystemPolicy();
        // Starting with an empty map means that when no system policy exists every lookup below
        // returns null, so each setting is skipped and pay points keep their defaults.
        Map<DeprecatedFieldDescriptor, Object> deprecatedFieldMap = new HashMap<DeprecatedFieldDescriptor, Object>();
        if (systemPolicy != null) {
            deprecatedFieldMap = this.loadDeprecatedFields(systemPolicy, SystemPolicyTable.Table);
        }
        // preprocess data into new PayMode
        try (Statement stmt = sqlWorkUnit.getConnection().createStatement()) {
            // Runs before getAllPayStations so the stations loaded afterwards, and persisted again
            // in the loop, already hold the pay mode instead of 'QUOTA' or 'PAYQUOTA'; other modes
            // are left unchanged.
            final String preprocessSQL = new StringBuilder()//
                    .append("update ").append(PayStationTable.Table).append(" set ")
                    .append(PayStationTable.PayStationMode).append(" = '").append(StationModeType.PayMode).append('\'')
                    .append(" where ").append(PayStationTable.PayStationMode).append(" in ('QUOTA','PAYQUOTA')")
                    .toString();
            stmt.executeUpdate(preprocessSQL);
        }
        List<PayStation> payStations = payStationData.getAllPayStations();
        for (PayStation payStation : payStations) {
            PayPoint payPoint = new PayPoint();
            // A new PayPoint per station means no two stations share a pay point, even though all
            // start from identical policy values.
            payPoint = this.populatePayPointFromDeprecatedFields(payPoint, deprecatedFieldMap);
            // For account ID "LAB1" the name becomes "LAB1 PayPoint".
            payPoint.setName(payStation.getAccountID() + " PayPoint");
            // The key is read from the object persist returns, so the persist must happen before
            // setPayPointKey.
            payPoint = payPointData.persist(payPoint);
            payStation.setPayPointKey(payPoint.getKey());
            payStationData.persist(payStation);
        }
        List<ClientSettings> webClients = clientSettingsData.getAllClientSettings();
        for (ClientSettings clientSettings : webClients) {
            PayPoint payPoint = new PayPoint();
            payPoint = this.populatePayPointFromDeprecatedFields(payPoint, deprecatedFieldMap);
            // An account ID that is null, empty or all whitespace falls back to the fixed "Web
            // Client PayPoint" name; " A1 " is not trimmed and gives " A1  PayPoint".
            if (clientSettings.getAccountID() != null && clientSettings.getAccountID().trim().length() != 0) {
                payPoint.setName(clientSettings.getAccountID() + " PayPoint");
            } else {
                payPoint.setName("Web Client PayPoint");
            }
            payPoint = payPointData.persist(payPoint);
            clientSettings.setPayPointKey(payPoint.getKey());
            // The stored string is mapped through ClientAuthType.find; with no policy value the
            // client keeps its current auth type.
            if (deprecatedFieldMap.get(SystemPolicyTable.ClientAuthType) != null) {
                clientSettings.setAuthType(ClientAuthType.find((String) deprecatedFieldMap
                        .get(SystemPolicyTable.ClientAuthType)));
            }
            if (deprecatedFieldMap.get(SystemPolicyTable.ClientPaymentType) != null) {
                clientSettings.setPaymentLocation(ClientPaymentLocation.find((String) deprecatedFieldMap
                        .get(SystemPolicyTable.ClientPaymentType)));
            }
            clientSettingsData.persist(clientSettings);
        }
    }

    /**
     * Copies each non-null deprecated policy value onto the given pay point and returns that same
     * instance; a missing key leaves the matching property as the PayPoint already holds it.
     */
    private PayPoint populatePayPointFromDeprecatedFields(PayPoint payPoint,
            Map<DeprecatedFieldDescriptor, Object> deprecatedFieldMap) {
        // Only the exact value "Y" gives true; any other stored value, such as "N", gives false.
        if (deprecatedFieldMap.get(SystemPolicyTable.AllowPINChange) != null) {
            payPoint.setAllowPasswordChange(deprecatedFieldMap.get(SystemPolicyTable.AllowPINChange).equals("Y"));
        }
        if (deprecatedFieldMap.get(SystemPolicyTable.AutoFillUserName) != null) {
            payPoint.setAutoFillUserName(deprecatedFieldMap.get(SystemPolicyTable.AutoFillUserName).equals("Y"));
        }
        if (deprecatedFieldMap.get(SystemPolicyTable.LogonIDDefaultText) != null) {
            payPoint.setLogonIdSuffix((String) deprecatedFieldMap.get(SystemPolicyTable.LogonIDDefaultText));
        }
        if (deprecatedFieldMap.get(SystemPolicyTable.LogonIDPrompt) != null) {
            payPoint.setLogonIdPrompt((String) deprecatedFieldMap.get(SystemPolicyTable.LogonIDPrompt));
        }
        if (deprecatedFieldMap.get(SystemPolicyTable.PINPrompt) != null) {
            payPoint.setPinPrompt((String) deprecatedFieldMap.get(SystemPolicyTable.PINPrompt));
        }
        if (deprecatedFieldMap.get(SystemPolicyTable.UnitConversion) != null) {
            // The value must be a Float here, or the cast throws ClassCastException; it is unboxed
            // and wrapped in a Price.
            payPoint.setUnitConversion(new Price(((Float) deprecatedFieldMap.get(SystemPolicyTable.UnitConversion))
                    .floatValue()));
        }
        if (deprecatedFieldMap.get(SystemPolicyTable.UserFundDisplay) != null) {
            // Only the first character is tested: "A" or "Avail" gives "Available", while "C" or
            // any other leading letter gives "Credit".
            if (((String) deprecatedFieldMap.get(SystemPolicyTable.UserFundDisplay)).charAt(0) != 'A') {
                payPoint.setBalanceLabel("Credit");
            } else {
                payPoint.setBalanceLabel("Available");
            }
        }
        if (deprecatedFieldMap.get(SystemPolicyTable.InsufficientFundsMessage) != null) {
            payPoint.setInsufficientFundsMessage((String) deprecatedFieldMap
                    .get(SystemPolicyTable.InsufficientFundsMessage));
        }
        if (deprecatedFieldMap.get(SystemPolicyTable.PartialPaymentMadeMessage) != null) {
            payPoint.setPartialPaymentMessage((String) deprecatedFieldMap
                    .get(SystemPolicyTable.PartialPaymentMadeMessage));
        }
        return payPoint;
    }
}
