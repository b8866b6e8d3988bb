package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.MobileUserLinkDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.Account;
import com.valvizo.value.MobileUserLink;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Seeds mobile user link 0 on the system account. Print jobs that belong to no mobile user carry
 * link key 0 (see PrintJobDataBean), and the link lists skip it.
 */
public class InitialMobileUserLinkSeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(InitialMobileUserLinkSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        MobileUserLinkDataBean mobileUserLinkData = new MobileUserLinkDataBean(sqlWorkUnit);

        try {
            // The link key and the account key are both the system account key, so this lookup
            // finds the row an earlier run wrote and nothing is inserted twice.
            if (mobileUserLinkData.getMobileUserLink(Account.DEFAULT_SYSTEM_ACCOUNT_KEY) == null) {
                MobileUserLink link = new MobileUserLink();
                link.setKey(Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
                link.setAccountKey(Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
                link.setMobileUsername(Account.SYSTEM_ACCOUNT_ID);
                mobileUserLinkData.persist(link);
                log.info("Initial mobile user link seeded.");
            }
        }
        catch (Exception ex) {
            // A failure is only logged, and seeding carries on without the link.
            log.error("Unable to seed the initial mobile user link.", ex);
        }
    }
}
