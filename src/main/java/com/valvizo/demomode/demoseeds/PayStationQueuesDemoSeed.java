/*
 * Scans the queues of DemoKeys.DEMO_STATION_KEY, then inserts the queue 1 / print server 1 link
 * when the scan found no match. The lookup and the insert sit in separate try blocks. A failed
 * lookup is logged and leaves the flag false, so the insert is still attempted. A failed insert is
 * logged too, so no DataAccessException leaves the method.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.PayStationQueuesDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.key.DemoKeys;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PayStationQueue;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ensures the demo pay station account has queue 1 on print server 1, adding it when missing.
 */
public class PayStationQueuesDemoSeed implements IDataSeed {

    private static Logger log = LoggerFactory.getLogger(PayStationQueuesDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        PayStationQueuesDataBean payStationQueuesDataBean = new PayStationQueuesDataBean(sqlWorkUnit);
        // Declared outside the try so the insert step can read it even after a failed lookup.
        boolean foundPayStationQueue = false;
        try {
            List<PayStationQueue> queueList = payStationQueuesDataBean.getPayStationQueues(DemoKeys.DEMO_STATION_KEY);
            for (PayStationQueue payStationQueue : queueList) {
                if (payStationQueue.getQueueNo() == 1 && payStationQueue.getPrintServerKey() == 1) {
                    foundPayStationQueue = true;
                }
            }

        } catch (DataAccessException ex) {
            log.error("Error attempting to load demo print queue: " + ex.getMessage(), ex);
        }
        // Only an exact queue 1 and server 1 match counts; other queues of the account do not stop
        // the insert.
        if (!foundPayStationQueue) {
            PayStationQueue payStationQueue = new PayStationQueue();
            // The account key comes from DemoKeys, while queue 1 and server 1 match the rows
            // PrintQueueDemoSeed and PrintServerDemoSeed write.
            payStationQueue.setPayStationAccountKey(DemoKeys.DEMO_STATION_KEY);
            payStationQueue.setQueueNo(1);
            payStationQueue.setPrintServerKey(1);
            try {
                payStationQueuesDataBean.persist(payStationQueue);
            } catch (DataAccessException ex) {
                log.error("Error attempt to persist demo print queue: " + ex.getMessage(), ex);
            }
        }
    }

}
