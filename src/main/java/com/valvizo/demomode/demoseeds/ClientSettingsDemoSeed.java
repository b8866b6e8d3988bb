/*
 * Ensures client settings row 6 exists and is marked as the default profile. The identity fields
 * are written only when the row is missing. An existing row keeps its account, branding, pay point
 * and auth settings, while the default-profile flag is forced on every run.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ClientAuthType;
import com.valvizo.types.ClientPaymentLocation;
import com.valvizo.value.ClientSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientSettingsDemoSeed implements IDataSeed {

    private static final Logger log = LoggerFactory.getLogger(ClientSettingsDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        ClientSettingsDataBean clientSettingsDataBean = new ClientSettingsDataBean(sqlWorkUnit);
        try {
            ClientSettings clientSettings = clientSettingsDataBean.getClientSettings(6);
            if (clientSettings == null) {
                clientSettings = new ClientSettings();
                clientSettings.setAccountID("DemoWebClient");
                clientSettings.setUpdateByUserID("Demo Seeder");
                // Pay point 1 is the key PayPointDemoSeed creates.
                clientSettings.setPayPointKey(1);
                clientSettings.setKey(6);
                clientSettings.setClientBrandingKey(5);
                clientSettings.setAuthType(ClientAuthType.Both);
                clientSettings.setPaymentLocation(ClientPaymentLocation.Both);
            }
            // This sits outside the null branch, so a found row is still switched to the default
            // profile and persisted.
            clientSettings.setDefaultProfile(true);
            clientSettingsDataBean.persist(clientSettings);
        } catch (DataAccessException ex) {
            log.error("Error attempt to seed demo client settings: " + ex.getMessage(), ex);
        }
    }
}
