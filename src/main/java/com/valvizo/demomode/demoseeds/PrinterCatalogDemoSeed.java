/*
 * Ensures printer catalog entry 1 and its instruction link exist. The catalog entry is inserted
 * only when missing and is never updated. The instruction link is checked on its own and added
 * when catalog 1 has no instructions, so it is also restored for a catalog that already existed.
 * One try covers both steps, so a failed catalog insert skips the instructions.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.databean.PrinterInstructionsDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PrinterCatalog;
import com.valvizo.value.PrinterInstructions;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrinterCatalogDemoSeed implements IDataSeed {

    private static Logger log = LoggerFactory.getLogger(PrinterCatalogDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        PrinterCatalogDataBean printerCatalogDataBean = new PrinterCatalogDataBean(sqlWorkUnit);
        PrinterInstructionsDataBean printerInstructionsDataBean = new PrinterInstructionsDataBean(sqlWorkUnit);

        try {
            PrinterCatalog demoCatalog = printerCatalogDataBean.getPrinterCatalog(1);
            if (demoCatalog == null) {
                demoCatalog = new PrinterCatalog();
                demoCatalog.setModel("Demo Model");
                demoCatalog.setComment("Demo Printer");
                // Location 1, server 1 and queue 1 are the keys that LocationDemoSeed,
                // PrintServerDemoSeed and PrintQueueDemoSeed write.
                demoCatalog.setLocationKey(1);
                demoCatalog.setKey(1);
                demoCatalog.setPrintServerKey(1);
                demoCatalog.setQueueNo(1);
                printerCatalogDataBean.persist(demoCatalog);
            }
            List<PrinterInstructions> demoInstructions = printerInstructionsDataBean.getPrinterInstructions(1);
            // Only an empty list triggers the insert; any existing instruction rows, whatever
            // their key, leave it alone.
            if (demoInstructions.size() == 0) {
                PrinterInstructions printerInstructions = new PrinterInstructions();
                printerInstructions.setInstructionsKey(1);
                printerInstructions.setPrinterCatalogKey(1);
                printerInstructionsDataBean.persist(printerInstructions);
            }

        } catch (Exception ex) {
            log.error("Error attempting to load demo printer catalog data.", ex);
        }

    }
}
