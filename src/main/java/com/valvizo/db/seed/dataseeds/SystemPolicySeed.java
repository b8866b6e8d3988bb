package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.SystemPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Seeds the single system policy row with the default settings when the table is empty; the
 * caches, the branding update of the Seeder and the nightly process all read it.
 */
public class SystemPolicySeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(SystemPolicySeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        SystemPolicyDataBean systemPolicyData = new SystemPolicyDataBean(sqlWorkUnit);

        try {
            // Only an empty table is seeded; once any policy row exists, nothing is written on
            // later runs.
            if (systemPolicyData.getSystemPolicy() == null) {
                log.info("System Policy not found.  Seeding data...");
                SystemPolicy systemPolicy = new SystemPolicy();
                // The key is set to 1 explicitly rather than left to the persist call.
                systemPolicy.setKey(1);
                systemPolicyData.persist(systemPolicy);
                log.info("... System Policy seeded.");
            }
        }
        catch (Exception ex) {
            // Any exception is logged here, so runSeed always returns normally and the caller is
            // not told the seed failed.
            log.error("Unable to seed the System Policy.", ex);
        }
    }
}
