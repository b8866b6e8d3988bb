package com.valvizo.demomode.demoseeds;

import com.valvizo.accounting.ScheduledQuotaManager;
import com.valvizo.databean.ClassMemberDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.demomode.DemoUserData;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.ClassMember;
import com.valvizo.value.ValviZoUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds every demo user to the demo user class, key 4, which must match the key
 * ValviZoClassDemoSeed writes.
 */
public class ClassMemberDemoSeed implements IDataSeed {

    private static final Logger log = LoggerFactory.getLogger(ClassMemberDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        ClassMemberDataBean classMemberData = new ClassMemberDataBean(sqlWorkUnit);
        try {
            for (int userSeedIndex = 0; userSeedIndex < DemoUserData.getNumberOfUsers(); userSeedIndex++) {
                ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean(sqlWorkUnit);
                // Assumes ValviZoUserDemoSeed already ran; a missing user makes getKey throw and
                // ends the whole loop.
                ValviZoUser demoUser = valviZoUserDataBean.getUserByAccountID(DemoUserData.getUserID(userSeedIndex));
                ClassMember demoMembership = new ClassMember();
                demoMembership.setAccountKey(demoUser.getKey());
                demoMembership.setClassKey(4); // Use demo class id, but needs to match ValviZoClassDemoSeed
                demoMembership.setIsExternal(false);
                demoMembership.setUpdateByUserID("Demo Seeder");
                // The existence check decides both whether persist updates an existing row and
                // whether scheduled quotas are applied.
                boolean isNewMembership = !classMemberData.hasClassMember(demoUser.getKey(), 4); // Use demo class id, but needs to match ValviZoClassDemoSeed
                if (!isNewMembership) {
                    demoMembership.setPersistent(true);
                }
                classMemberData.persist(demoMembership);

                // Quotas are applied only to memberships created in this run, so reruns do not
                // apply them again.
                if (isNewMembership) {
                    // Apply Scheduled Quotas to new class membership
                    try {
                        new ScheduledQuotaManager().applyScheduledQuotasByClassAndAccount(demoUser.getKey(), 4, "Demo Seeder", sqlWorkUnit);// Use demo class id, but needs to match ValviZoClassDemoSeed
                    } catch (AppException ex) {
                        // Wrapping as DataAccessException still lands in the outer catch, which
                        // logs it and stops seeding the remaining users.
                        throw new DataAccessException("Error applying Scheduled Quotas to new Class Membership: " + ex.getMessage(), ex);
                    }
                }
            }
        } catch (Exception ex) {
            log.error("Unable to seed Demo Users to Demo User Class Membership: " + ex.getMessage(), ex);
        }
    }

}
