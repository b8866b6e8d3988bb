/*
 * Walks numbered bundle packages starting at 1 and stops at the first gap, so a bundle after a
 * missing number is never read. Each bundle's Key selects the stored branding, which is skipped
 * when its update date already equals the latest update history date. Otherwise a fresh object is
 * filled from the bundle and persisted, stamped with that date. One try surrounds the whole loop,
 * so the first failure ends the run.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.PayStationBrandingDataBean;
import com.valvizo.databean.UpdateHistoryDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.util.BeanUtils;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.minimal.BaseBranding;

import java.sql.Timestamp;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReleaseStation version of the branding sync: it reads numbered "com.valvizo.web.paystation.stock"
 * bundles until the first missing one, adds missing stock brandings and refreshes those whose
 * update date differs from the latest update history date.
 */
public class PayStationBrandingSeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(PayStationBrandingSeed.class);

    public static final String RESOURCE_PACKAGE_PREFIX = "com.valvizo.web.paystation.stock";

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        PayStationBrandingDataBean brandingData = new PayStationBrandingDataBean(sqlWorkUnit);
        UpdateHistoryDataBean updateHistoryData = new UpdateHistoryDataBean(sqlWorkUnit);

        // Read before the try, so any exception from this call passes out of runSeed.
        Timestamp latestUpdateDate = updateHistoryData.getLatestUpdateDate();

        try {
            for (int count = 1; ; count++) {
                String packageName = RESOURCE_PACKAGE_PREFIX + count;
                ResourceBundle brandingResource;
                try {
                    // The bundle name is the package plus ".branding", e.g. count 2 gives the
                    // prefix, then "2.branding"; a MissingResourceException means there are no
                    // more packages.
                    brandingResource = ResourceBundle.getBundle(packageName + ".branding");
                }
                catch (MissingResourceException none) {
                    break;
                }
                // Key must parse as an int; otherwise NumberFormatException reaches the outer
                // handler and ends the run.
                BaseBranding loadedBranding = brandingData.getBaseBranding(Integer.parseInt(brandingResource.getString("Key")));
                // Matching dates mean this branding was written after the latest update, so it is
                // left as is.
                if (loadedBranding != null && loadedBranding.getUpdateDate().equals(latestUpdateDate)) {
                    continue;
                }
                PayStationBranding branding = new PayStationBranding();
                BeanUtils.fillObjectFromResourceBundle(branding, brandingResource, packageName);
                if (loadedBranding != null) {
                    // Marked loaded and modified so persist updates the row; the active flag an
                    // admin chose is kept.
                    branding.setLoaded();
                    branding.setModified(true);
                    branding.setActive(loadedBranding.isActive());
                }
                // Every branding written gets the latest update date, which lets the check above
                // skip it on the next run.
                branding.setUpdateDate(latestUpdateDate);
                brandingData.persist(branding);
            }
        }
        catch (Exception ex) {
            log.error("Unable to seed default ReleaseStation Branding profiles.", ex);
        }
    }
}
