/*
 * Syncs Control Center branding profiles into the database, matching each bundle to a stored
 * profile by its "Key" value. A profile is added if absent, or refilled if its update date differs
 * from the latest update-history date. Unlike the web client version, filling and persisting each
 * profile has its own try block, so a failure there is logged at debug and the loop goes on to the
 * next bundle. The first missing bundle triggers updateDefaultControlCenterBranding(6) on the
 * system policies.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.databean.UpdateHistoryDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.util.BeanUtils;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.minimal.BaseBranding;

import java.sql.Timestamp;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Control Center version of the branding sync: it reads numbered "com.valvizo.web.stock" bundles
 * until the first missing one.
 */
public class ControlCenterBrandingSeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(ControlCenterBrandingSeed.class);

    public static final String RESOURCE_PACKAGE_PREFIX = "com.valvizo.web.stock";

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        log.debug("Updating Control Center Branding Defaults");
        ControlCenterBrandingDataBean brandingData = new ControlCenterBrandingDataBean(sqlWorkUnit);
        UpdateHistoryDataBean updateHistoryData = new UpdateHistoryDataBean(sqlWorkUnit);

        // Every profile written here gets this date, so an unchanged latest date makes the next
        // run skip profiles it already refreshed.
        Timestamp latestUpdateDate = updateHistoryData.getLatestUpdateDate();
        BaseBranding loadedBranding;
        ControlCenterBranding branding;

        try {
            ResourceBundle brandingResource;
            int count = 1;
            Integer key;

            String packageName;

            // load numbered stock branding bundles until the first missing one
            while (true) {
                packageName = RESOURCE_PACKAGE_PREFIX + count;

                try {
                    brandingResource = ResourceBundle.getBundle(packageName + ".branding");
                    // Reading or parsing "Key" and the lookup below are outside the per-profile
                    // try. A missing key ends the loop through the catch below, and a non-numeric
                    // one aborts it through the outer catch.
                    key = Integer.parseInt(brandingResource.getString("Key"));
                    loadedBranding = brandingData.getBaseBranding(key);

                    if (loadedBranding != null) {
                        if (!loadedBranding.getUpdateDate().equals(latestUpdateDate)) {
                            branding = new ControlCenterBranding();

                            // Only the fill and persist are guarded here, so one bad bundle does
                            // not stop later ones.
                            try {
                                BeanUtils.fillObjectFromResourceBundle(branding, brandingResource, packageName);
                                branding.setLoaded();
                                branding.setModified(true);
                                // Keeps the stored active flag, and the loaded and modified marks
                                // make persist write over the existing profile.
                                branding.setActive(loadedBranding.isActive());
                                branding.setUpdateDate(latestUpdateDate);

                                brandingData.persist(branding);
                            }
                            catch (Exception ex) {
                                log.debug("Unable to update Control Center Branding for " + branding.getName() + ": " + ex.toString());
                            }
                        }
                    }
                    else {
                        // New profile path: it is not marked loaded, so persist is handed a fresh
                        // object.
                        branding = new ControlCenterBranding();

                        try {
                            BeanUtils.fillObjectFromResourceBundle(branding, brandingResource, packageName);
                            branding.setUpdateDate(latestUpdateDate);

                            brandingData.persist(branding);
                        }
                        catch (Exception ex) {
                            log.debug("Unable to add Control Center Branding for " + branding.getName() + ": " + ex.toString());
                        }
                    }
                }
                catch (MissingResourceException none) {
                    // Reached when bundle N cannot be loaded, after bundles 1 to N-1 have been
                    // processed; it is the loop's only normal exit.
                    SystemPolicyDataBean systemPolicyData = new SystemPolicyDataBean(sqlWorkUnit);
                    systemPolicyData.updateDefaultControlCenterBranding(6);

                    break;
                }

                count++;
            }
        }
        catch (Exception ex) {
            log.error("Unable to seed default Control Center Branding profiles.", ex);
        }
    }
}
