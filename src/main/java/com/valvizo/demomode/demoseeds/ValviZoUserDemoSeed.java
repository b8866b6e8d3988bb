/*
 * Upserts one user for each DemoUserData entry, matched by account ID. A found user is updated in
 * place and a missing one is created. Names, active flag, password and account ID are rewritten
 * from the demo data each run. Each user has its own try, so one failure is logged and the loop
 * moves on.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.demomode.DemoUserData;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.ValviZoUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValviZoUserDemoSeed implements IDataSeed {

    private static final Logger log = LoggerFactory.getLogger(ValviZoUserDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(sqlWorkUnit);
        for (int demoUserIndex = 0; demoUserIndex < DemoUserData.getNumberOfUsers(); demoUserIndex++) {
            try {
                ValviZoUser demoUser = valvizoUserData.getUserByAccountID(DemoUserData.getUserID(demoUserIndex));
                if (demoUser == null) {
                    demoUser = new ValviZoUser();
                }
                demoUser.setFirstName(DemoUserData.getFirstName(demoUserIndex));
                demoUser.setLastName(DemoUserData.getLastName(demoUserIndex));
                demoUser.setActive(true);
                // The stored password is the MD5Base64 encoding of the demo password, recomputed
                // and overwritten on every run.
                demoUser.setPassword(MD5Base64.encode(DemoUserData.getPassword(demoUserIndex)));
                demoUser.setAccountID(DemoUserData.getUserID(demoUserIndex));
                demoUser.setUpdateByUserID("Demo Seeder");
                valvizoUserData.persist(demoUser);
            } catch (Exception ex) {
                log.error("Unable to seed demo users: " + ex.getMessage(), ex);
            }
        }
    }

}
