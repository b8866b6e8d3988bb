/*
 * Inserts demo pay point 1 only when no pay point with that key exists; an existing one is not
 * updated, so its name and auto-fill setting stay as they are.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.PayPointDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PayPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayPointDemoSeed implements IDataSeed {

    private static Logger log = LoggerFactory.getLogger(PayPointDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        PayPointDataBean payPointDataBean = new PayPointDataBean(sqlWorkUnit);
        PayPoint payPoint = new PayPoint();
        payPoint.setName("Demo PayPoint");
        // Key 1 is the pay point that ClientSettingsDemoSeed and PayPointPurseDemoSeed refer to.
        payPoint.setKey(1); // Use demo pay point id
        payPoint.setAutoFillUserName(true);
        try {
            if (payPointDataBean.getPayPointByKey(1) == null) {
                payPointDataBean.persist(payPoint);
            }
        } catch (DataAccessException ex) {
            // A failed lookup or insert is logged, and the seed returns normally.
            log.error("Error attempt to seed demo PayPoint: " + ex.getMessage(), ex);
        }
    }
}
