/*
 * Ensures three class memberships exist: the default system account in the system class, and both
 * the default admin and super admin accounts in the admin class. runSeed looks up each
 * account/class pair through one ClassMemberDataBean bound to the given SqlWorkUnit. Only when a
 * lookup returns null does it build that membership with the matching private factory method and
 * persist it. Each pair is checked in its own try block, so a failure on one is logged and the
 * next is still attempted. A second run, with all rows present, writes nothing.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.ClassMemberDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.ClassMember;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassMemberSeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(ClassMemberSeed.class);

    /**
     * Class key 0 here must match the key that ValviZoClassSeed gives the Default System Class.
     */
    private static ClassMember createDefaultSystemUserToSystemClassMembership() {
        // A new membership row: internal rather than external, and stamped with UPDATEBY_SEEDER,
        // which comes from IDataSeed since this class declares no such field.
        ClassMember systemMembership = new ClassMember(); 

        systemMembership.setAccountKey(ValviZoUser.DEFAULT_SYSTEM_ACCOUNT_KEY);
        systemMembership.setClassKey(ValviZoClass.DEFAULT_SYSTEM_CLASS_KEY);
        systemMembership.setIsExternal(false);
        systemMembership.setUpdateByUserID(UPDATEBY_SEEDER);

        return systemMembership;
    }

    /**
     * Class key 1 must match the Default Admin Class key in ValviZoClassSeed.
     */
    private static ClassMember createDefaultAdminUserToAdminClassMembership() {
        ClassMember adminMembership = new ClassMember(); 

        adminMembership.setAccountKey(ValviZoUser.DEFAULT_ADMIN_ACCOUNT_KEY);
        adminMembership.setClassKey(ValviZoClass.DEFAULT_ADMIN_CLASS_KEY);
        adminMembership.setIsExternal(false);
        adminMembership.setUpdateByUserID(UPDATEBY_SEEDER);

        return adminMembership;
    }

    /**
     * Uses the same admin class key as the admin membership, so both admin accounts land in one
     * class; runSeed looks for exactly this account/class pair before calling it.
     */
    private static ClassMember createSuperAdminUserToAdminClassMembership() {
        ClassMember adminMembership = new ClassMember(); 

        adminMembership.setAccountKey(ValviZoUser.DEFAULT_SUPER_ADMIN_ACCOUNT_KEY);
        adminMembership.setClassKey(ValviZoClass.DEFAULT_ADMIN_CLASS_KEY);
        adminMembership.setIsExternal(false);
        adminMembership.setUpdateByUserID(UPDATEBY_SEEDER);

        return adminMembership;
    }

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        // One bean serves all three checks, so every read and write goes through the same work
        // unit.
        ClassMemberDataBean classMemberDataBean = new ClassMemberDataBean(sqlWorkUnit);

        // Reused by all three blocks; each block assigns it before reading it, so nothing carries
        // over from one block to the next.
        ClassMember systemMembership;

        // make sure that the default memberships are in place - otherwise insert them.
        try {
            // A non-null result leaves the stored row as it is, even if its fields differ from
            // what the factory method would set.
            systemMembership = classMemberDataBean.getClassMember(ValviZoUser.DEFAULT_SYSTEM_ACCOUNT_KEY, ValviZoClass.DEFAULT_SYSTEM_CLASS_KEY);

            if (systemMembership == null) {
                log.info("Unable to find System User to System Class Membership.  Seeding data...");
                systemMembership = createDefaultSystemUserToSystemClassMembership();
                classMemberDataBean.persist(systemMembership);
                log.info("... System User to System Class Membership Seeded.");
            }
        }
        catch (Exception ex) {
            // The exception object is not passed to the logger, so only this message is recorded,
            // and execution moves on to the next pair.
            log.error("Unable to seed System User to System Class Membership.");
        }

        try {
            systemMembership = classMemberDataBean.getClassMember(ValviZoUser.DEFAULT_ADMIN_ACCOUNT_KEY, ValviZoClass.DEFAULT_ADMIN_CLASS_KEY);

            if (systemMembership == null) {
                log.info("Unable to find Admin User to Admin Class Membership.  Seeding data...");
                systemMembership = createDefaultAdminUserToAdminClassMembership();
                classMemberDataBean.persist(systemMembership);
                log.info("... Admin User to System Class Membership Seeded.");
            }
        }
        catch (Exception ex) {
            log.error("Unable to seed Admin User to System Class Membership.");
        }

        try {
            // Unlike the first two blocks, this one logs nothing when it inserts; only a failure
            // is logged.
            systemMembership = classMemberDataBean.getClassMember(ValviZoUser.DEFAULT_SUPER_ADMIN_ACCOUNT_KEY, ValviZoClass.DEFAULT_ADMIN_CLASS_KEY);

            if (systemMembership == null) {
                systemMembership = createSuperAdminUserToAdminClassMembership();
                classMemberDataBean.persist(systemMembership);
            }
        }
        catch (Exception ex) {
            log.error("Unable to seed Admin User to System Class Membership.");
        }
    }
}
