/*
 * Restores the default price sheet row on every run, inserting it when it is missing and otherwise
 * rewriting its key, name and description over the stored values.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.PriceSheetDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PriceSheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceSheetSeed implements IDataSeed {
  private static final Logger log = LoggerFactory.getLogger(PriceSheetSeed.class);

  @Override
  public void runSeed(SqlWorkUnit sqlWorkUnit) {
    try {
      PriceSheetDataBean priceSheetData = new PriceSheetDataBean(sqlWorkUnit);
      PriceSheet defaultSheet = priceSheetData.getPriceSheet(PriceSheet.DEFAULT_PRICE_SHEET_KEY);
      // The persistent flag tells persist whether to update the fetched row (true) or insert the
      // new object (false); the info logs fire only on insert.
      boolean persistent = true;
      if (defaultSheet == null) {
        persistent = false;
        defaultSheet = new PriceSheet();
      }
      // These fields are set in both cases, so any rename of the default sheet is overwritten on
      // each run.
      defaultSheet.setKey(PriceSheet.DEFAULT_PRICE_SHEET_KEY);
      defaultSheet.setName("Default Price Sheet");
      defaultSheet.setDescription("Default Price Sheet");
      defaultSheet.setPersistent(persistent);
      if (!persistent) {
        log.info("Restoring '" + defaultSheet.getName() + "' price sheet ...");
      }
      priceSheetData.persist(defaultSheet);
      if (!persistent) {
        log.info("... '" + defaultSheet.getName() + "' price sheet restored.");
      }
    } catch (DataAccessException ex) {
      log.error("Error restoring price sheet: " + ex.getMessage(), ex);
    }
  }
  
}
