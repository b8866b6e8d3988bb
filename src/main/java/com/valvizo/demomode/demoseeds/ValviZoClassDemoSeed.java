/*
 * Writes demo user class 4 of type USERS on every run. A fresh object is flagged persistent when
 * class 4 already exists and is then persisted either way. Lookup and persist share one try, so a
 * failed lookup also skips the persist.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ClassType;
import com.valvizo.value.ValviZoClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValviZoClassDemoSeed implements IDataSeed {

    private static final Logger log = LoggerFactory.getLogger(ValviZoClassDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        ValviZoClassDataBean valviZoClassDataBean = new ValviZoClassDataBean(sqlWorkUnit);
        ValviZoClass userClass = new ValviZoClass();
        // ClassMemberDemoSeed hard-codes the same key 4; changing one requires changing the other.
        userClass.setKey(4); // Use demo class id
        userClass.setClassName("Demo User Class");
        userClass.setClassType(ClassType.USERS);
        userClass.setUpdateByUserID("Demo Seeder");
        try {
            if (valviZoClassDataBean.getClassByKey(4) != null) {
                userClass.setPersistent(true);
            }
            valviZoClassDataBean.persist(userClass);
        } catch (DataAccessException ex) {
            log.error("Error attempting to seed demo user class: " + ex.getMessage(), ex);
        }
    }

}
