/*
 * Writes demo print server 1 on every run. A fresh object is built, flagged persistent when a
 * server with key 1 already exists, and then always persisted, so an existing server gets the demo
 * name and spooler again.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.key.DemoKeys;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PrintServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintServerDemoSeed implements IDataSeed {

    private static Logger log = LoggerFactory.getLogger(PrintServerDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        PrintServerDataBean printServerDataBean = new PrintServerDataBean(sqlWorkUnit);
        PrintServer printServer = new PrintServer();
        printServer.setPrintServerName("Demo Print Server");
        printServer.setPrintSpooler(DemoKeys.DEMO_PRINT_SPOOLER);
        printServer.setKey(1);
        try {
            // A failed lookup is only logged and leaves the flag unset, so the persist below still
            // runs as if the server were new.
            if (printServerDataBean.getPrintServerByKey(1) != null) {
                printServer.setPersistent(true);
            }
        } catch (DataAccessException ex) {
            log.error("Error attempting to load demo print server: " + ex.getMessage(), ex);
        }
        try {
            printServerDataBean.persist(printServer);
        } catch (DataAccessException ex) {
            log.error("Error attempt to persist demo print server: " + ex.getMessage(), ex);
        }
    }

}
