/*
 * Upserts print queue 1 on print server 1. It loads the queue and creates one if missing, then
 * sets the name to "Demo Queue" and the state to ACTIVE on every run before persisting. A rerun
 * therefore renames and reactivates an existing queue.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.PrintQueueState;
import com.valvizo.value.PrintQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintQueueDemoSeed implements IDataSeed {

    private static Logger log = LoggerFactory.getLogger(PrintQueueDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean(sqlWorkUnit);
        try {
            PrintQueue printQueue = printQueueDataBean.getPrintQueue(1, 1);
            if (printQueue == null) {
                printQueue = new PrintQueue();
            }
            printQueue.setQueueNo(1);
            printQueue.setPrintServerKey(1);
            printQueue.setQueueName("Demo Queue");
            printQueue.setPrintQueueState(PrintQueueState.ACTIVE);
            // Only DataAccessException is caught here; it is logged and the method returns.
            printQueueDataBean.persist(printQueue);
        } catch (DataAccessException ex) {
            log.error("Error attempting to load demo print queue: " + ex.getMessage(), ex);
        }
    }
}
