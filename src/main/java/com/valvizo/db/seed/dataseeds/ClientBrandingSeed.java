/*
 * Syncs stock web client branding profiles from numbered resource bundles into the database. It
 * loads the bundles stock1.branding, stock2.branding and so on in turn, and reads each bundle's
 * "Key" to find the stored branding. The code adds the branding if it is absent, or refills it
 * from the bundle if its update date differs from the latest update-history date. The first bundle
 * that cannot be loaded ends the loop and calls updateDefaultClientBranding(5) on the client
 * settings.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.ClientBrandingDataBean;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.databean.UpdateHistoryDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.util.BeanUtils;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.minimal.BaseBranding;

import java.sql.Timestamp;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientBrandingSeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(ClientBrandingSeed.class);

    public static final String RESOURCE_PACKAGE_PREFIX = "com.valvizo.web.client.stock";

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        ClientBrandingDataBean brandingData = new ClientBrandingDataBean(sqlWorkUnit);
        UpdateHistoryDataBean updateHistoryData = new UpdateHistoryDataBean(sqlWorkUnit);

        // Works as a version stamp: every branding written here receives this date, so a later run
        // with the same latest date skips profiles that were already refreshed.
        Timestamp latestUpdateDate = updateHistoryData.getLatestUpdateDate();
        BaseBranding loadedBranding;
        ClientBranding branding;

        try {
            ResourceBundle brandingResource;
            int count = 1;
            Integer key;

            String packageName;

            // load numbered stock branding bundles until the first missing one
            while (true) {
                // With the prefix this gives names like "com.valvizo.web.client.stock1", with the
                // bundle "...stock1.branding" loaded below.
                packageName = RESOURCE_PACKAGE_PREFIX + count;

                try {
                    brandingResource = ResourceBundle.getBundle(packageName + ".branding");
                    // A missing "Key" entry also throws MissingResourceException and so ends the
                    // loop at that bundle. A non-numeric value throws NumberFormatException, which
                    // goes to the outer catch and skips both the later bundles and the
                    // default-branding update.
                    key = Integer.parseInt(brandingResource.getString("Key"));
                    loadedBranding = brandingData.getBaseBranding(key);

                    if (loadedBranding != null) {
                        if (!loadedBranding.getUpdateDate().equals(latestUpdateDate)) {
                            branding = new ClientBranding();

                            BeanUtils.fillObjectFromResourceBundle(branding, brandingResource, packageName);
                            // Marked as loaded and modified so the profile is written over the
                            // stored one, and it takes the stored active flag rather than any
                            // value from the bundle.
                            branding.setLoaded();
                            branding.setModified(true);
                            branding.setActive(loadedBranding.isActive());
                            branding.setUpdateDate(latestUpdateDate);

                            brandingData.persist(branding);
                        }
                    }
                    else {
                        // New profile path: not marked loaded, and its active flag is whatever the
                        // bundle fill sets.
                        branding = new ClientBranding();
                        BeanUtils.fillObjectFromResourceBundle(branding, brandingResource, packageName);
                        branding.setUpdateDate(latestUpdateDate);

                        brandingData.persist(branding);
                    }
                }
                catch (MissingResourceException none) {
                    ClientSettingsDataBean clientSettingsData = new ClientSettingsDataBean(sqlWorkUnit);
                    clientSettingsData.updateDefaultClientBranding(5);

                    break;
                }

                // Advanced only after a bundle has been handled; any other exception from the body
                // leaves through the outer catch.
                count++;
            }
        }
        catch (Exception ex) {
            log.error("Unable to seed default Web Client Branding profiles.", ex);
        }
    }
}
