/*
 * Copies the system policy settings read from the GS3 database onto the GS4 system policy obtained
 * from the cache, adds the site name, serial number and license key from the upgrade context, and
 * persists the result through the GS4 work unit. Reading the GS3 policy and persisting both run on
 * the work units passed in, so the caller decides their transaction scope. The SystemPolicy
 * upgrade part is marked processed only after persisting returns.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.upgrade.GS3SystemPolicy;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.SystemPolicy;

public class SystemPolicySection implements IUpgradeSection {
    //~ Methods ----------------------------------------------------------------

    @Override
    public void performUpgrade(
        SqlWorkUnit gs3WorkUnit, SqlWorkUnit gs4WorkUnit,
        UpgradeContext upgradeContext
    )
                            throws Exception {
        GS3SystemPolicy           gs3SystemPolicy;     
        SystemPolicy              gs4SystemPolicy;     
        UpgradePart               upgradePart;  
        SystemPolicyDataBean	  systemPolicyDataBean;

        gs3SystemPolicy = upgradeContext.getUpgradeDBInfo().getGS3SystemPolicy(
                gs3WorkUnit
            );
        // The policy object returned by the cache is updated and then persisted, so any field not
        // set below keeps the value it already holds.
        gs4SystemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy(
            );
        upgradePart =
            upgradeContext.getUpgradePart(UpgradePartType.SystemPolicy);
        systemPolicyDataBean = new SystemPolicyDataBean(gs4WorkUnit);
        gs4SystemPolicy.setSmtpHost(gs3SystemPolicy.getSMTPMailServer());
        gs4SystemPolicy.setSmtpEmail(gs3SystemPolicy.getEmailFrom());
        // GS3 stores flags as strings; "Y" or "y" gives true and any other value gives false.
        gs4SystemPolicy.setExportData(
            gs3SystemPolicy.getEmailOnError().equalsIgnoreCase("y")
        );
        gs4SystemPolicy.setAllowCredit(
            gs3SystemPolicy.getAllowCredit().equalsIgnoreCase("y")
        );
        gs4SystemPolicy.setCreditLimit(
            new Price(gs3SystemPolicy.getCreditLimit())
        );
        gs4SystemPolicy.setAlwaysAuth(
            gs3SystemPolicy.getAlwaysAuth().equalsIgnoreCase("y")
        );
        gs4SystemPolicy.setBackupPath(gs3SystemPolicy.getBackupPath());
        gs4SystemPolicy.setBackupLimit(gs3SystemPolicy.getBackupLimit());
        gs4SystemPolicy.setExportData(
            gs3SystemPolicy.getExportData().equalsIgnoreCase("y")
        );
        gs4SystemPolicy.setJobHistoryLifeSpan(
            gs3SystemPolicy.getJobHistoryLifeSpan()
        );
        gs4SystemPolicy.setFiscalYearEnd(gs3SystemPolicy.getFiscalYearEnd());

        if (gs3SystemPolicy.getSelfServeAcctAllow().equalsIgnoreCase("y")) {
            upgradeContext.getUpgradeStatus().setSelfServeDisabled(true);
        }

        // Site identity comes from the upgrade context, not from the GS3 policy.
        gs4SystemPolicy.setSiteName(upgradeContext.getSiteName());
        gs4SystemPolicy.setSerialNo(upgradeContext.getSerialNo());
        gs4SystemPolicy.setLicenseKey(upgradeContext.getLicenseKey());
        systemPolicyDataBean.persist(gs4SystemPolicy);
        // This runs only if persist did not throw, so a failed save leaves the part unprocessed.
        upgradePart.processedPart(); // set this section to processed
    }
}
