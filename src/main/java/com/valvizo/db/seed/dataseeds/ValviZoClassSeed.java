/*
 * Ensures four default classes exist (system, admin, default user and guest), each at a fixed key
 * constant from ValviZoClass. For each one, runSeed looks up the key and persists a class from the
 * matching factory method only when nothing is found. Creating the default user class also creates
 * a quota purse, linked through the key of the object persist returns. Each class has its own try
 * block catching DataAccessException, so one failure is logged and the rest are still tried. Any
 * other exception type is not caught here.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.util.DateUtil;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.Purse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValviZoClassSeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(ValviZoClassSeed.class);

    /**
     * The key is set explicitly, so the lookup by this same key in runSeed finds the class on
     * later runs.
     */
    private ValviZoClass createDefaultSystemClass() {
        ValviZoClass systemClass = new ValviZoClass();

        systemClass.setKey(ValviZoClass.DEFAULT_SYSTEM_CLASS_KEY);
        systemClass.setClassName("Default System Class");
        systemClass.setClassType(ClassType.SYSTEM);
        systemClass.setUpdateByUserID(UPDATEBY_SEEDER);

        return systemClass;
    }

    private ValviZoClass createDefaultAdminClass() {
        ValviZoClass adminClass = new ValviZoClass();

        adminClass.setKey(ValviZoClass.DEFAULT_ADMIN_CLASS_KEY);
        adminClass.setClassName("Default Admin Class");
        adminClass.setClassType(ClassType.ADMIN);
        adminClass.setUpdateByUserID(UPDATEBY_SEEDER);

        return adminClass;
    }

    private ValviZoClass createDefaultUserClass() {
        ValviZoClass userClass = new ValviZoClass();

        userClass.setKey(ValviZoClass.DEFAULT_USER_CLASS_KEY);
        userClass.setClassName("Default User Class");
        userClass.setClassType(ClassType.USERS);
        userClass.setUpdateByUserID(UPDATEBY_SEEDER);

        return userClass;
    }

    /**
     * The guest class is given ClassType.SYSTEM, the same type as the default system class, rather
     * than USERS.
     */
    private ValviZoClass createGuestUserClass() {
        ValviZoClass userClass = new ValviZoClass();

        userClass.setKey(ValviZoClass.GUEST_USER_CLASS_KEY);
        userClass.setClassName("Guest Users");
        userClass.setClassType(ClassType.SYSTEM);
        userClass.setUpdateByUserID(UPDATEBY_SEEDER);

        return userClass;
    }

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        ValviZoClassDataBean valvizoClassData = new ValviZoClassDataBean(sqlWorkUnit);

        // Declared without values; each block assigns its variable before use, and userClass is
        // reused for the guest check.
        ValviZoClass systemClass, adminClass, userClass;
        
        // first - let's make sure that the defaults are in place - otherwise - let's go ahead and insert them.
        try {
            systemClass = valvizoClassData.getClassByKey(ValviZoClass.DEFAULT_SYSTEM_CLASS_KEY);

            if (systemClass == null) {
                log.info("Default System Class not found.  Seeding data...");
                systemClass = createDefaultSystemClass();
                valvizoClassData.persist(systemClass);
                log.info("... Default System Class seeded.");
            }
        }
        catch (DataAccessException ex) {
            log.error("Unable to seed Default System Class.", ex);
        }

        try {
            adminClass = valvizoClassData.getClassByKey(ValviZoClass.DEFAULT_ADMIN_CLASS_KEY);

            if (adminClass == null) {
                log.info("Default Admin Class not found.  Seeding data...");
                adminClass = createDefaultAdminClass();
                valvizoClassData.persist(adminClass);
                log.info("... Default Admin Class seeded.");
            }
        }
        catch (DataAccessException ex) {
            log.error("Unable to seed Default Admin Class.", ex);
        }

        try {
            userClass = valvizoClassData.getClassByKey(ValviZoClass.DEFAULT_USER_CLASS_KEY);

            if (userClass == null) {
                log.info("Default User Class not found.  Seeding data...");
                userClass = createDefaultUserClass();
                // The returned object is kept, because its key is what the purse below is linked
                // to.
                userClass = valvizoClassData.persist(userClass);

                // add the default quota purse to the default user class
                Purse purse = new Purse();
                
                // An active quota purse named after the quota method description and stamped with
                // the current time.
                purse.setClassKey(userClass.getKey());
                purse.setPayMethod(PayMethodType.QUOTA);
                purse.setActive(true);
                purse.setPurseName(PayMethodType.QUOTA.getMethodDesc());
                purse.setUpdateDate(DateUtil.getCurrentTimestamp());
                purse.setUpdateByUserID(UPDATEBY_SEEDER);

                // The purse is created only in the same run that creates the class, so if the
                // class already exists, a missing purse is not added here.
                PurseDataBean purseData = new PurseDataBean(sqlWorkUnit);
                purseData.persist(purse);

                log.info("... Default User Class seeded.");
            }
        }
        catch (DataAccessException ex) {
            log.error("Unable to seed Default User Class.", ex);
        }

        try {
            // Unlike the default user class, the guest class gets no purse.
            userClass = valvizoClassData.getClassByKey(ValviZoClass.GUEST_USER_CLASS_KEY);

            if (userClass == null) {
                log.info("Guest User Class not found.  Seeding data...");
                userClass = createGuestUserClass();
                userClass = valvizoClassData.persist(userClass);
                log.info("... Guest User Class seeded.");
            }
        }
        catch (DataAccessException ex) {
            log.error("Unable to seed Guest User Class.", ex);
        }
    }
}
