/*
 * Makes sure the default price line sheet and its two entries exist, creating them when absent and
 * resetting an existing entry's cost when it is not above zero. runSeed first restores the sheet
 * header, then builds entry 1 (cost 0.1) and entry 2 (cost 0.25) and passes each one to
 * seedForDefaultSheet. That method looks the entry up by sheet ID and entry number before it
 * decides to insert it, overwrite it or leave it alone. Failures are logged and never thrown, so
 * one bad entry does not stop the run.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.PriceLineSheetDataBean;
import com.valvizo.databean.PriceLineSheetEntryDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PriceLineSheet;
import com.valvizo.value.PriceLineSheetEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceLineSheetEntrySeed implements IDataSeed {
  private static final Logger log = LoggerFactory.getLogger(PriceLineSheetEntrySeed.class);
 
  /**
   * Looks the sheet up by the default ID and persists a new sheet, keyed by that ID, only when
   * nothing is found; an existing sheet is left untouched even if its name or description differ.
   */
  private void restoreDefaultPriceLineSheet()
  {
    try {
      int id = PriceLineSheet.DEFAULT_PRICE_LINE_SHEET_ID;
      PriceLineSheetDataBean priceLineSheetDataBean = new PriceLineSheetDataBean();
      PriceLineSheet baseSheet = priceLineSheetDataBean.getPriceLineSheet(id);
      if(baseSheet == null){
    	  PriceLineSheet newBaseSheet = new PriceLineSheet();
    	  newBaseSheet.setName("Default 2-Line Pricing");
    	  newBaseSheet.setDescription("Default 2-Line Pricing for netZtouch Devices");
    	  newBaseSheet.setKey(id);
    	  priceLineSheetDataBean.persist(newBaseSheet);
      }
    } catch (DataAccessException ex) {
      log.error("Error restoring base entry for default price line sheet: " + ex.getMessage(), ex);
    }
  }

  /**
   * Builds an entry tied to the default sheet without setting the persistent flag; the update path
   * in seedForDefaultSheet sets that flag itself before it persists.
   */
  private PriceLineSheetEntry createSeedEntry(int entryNo, String desc, Price price) {
	  PriceLineSheetEntry entry = new PriceLineSheetEntry();
	  entry.setPriceLineSheetID(PriceLineSheet.DEFAULT_PRICE_LINE_SHEET_ID);
	  entry.setEntryNo(entryNo);
	  entry.setDescription(desc);
	  entry.setCost(price);
	  return entry;
  }

  @Override
  public void runSeed(SqlWorkUnit sqlWorkUnit) {
    PriceLineSheetEntryDataBean entryDataBean = new PriceLineSheetEntryDataBean(sqlWorkUnit);
    
    // Runs before the entries are seeded, so the default sheet row exists by the time its entries
    // are written.
    restoreDefaultPriceLineSheet();
    
    seedForDefaultSheet(entryDataBean, createSeedEntry(1, "Black-and-White", new Price(0.1)));
    seedForDefaultSheet(entryDataBean, createSeedEntry(2, "Color", new Price(0.25)));
  }

  private void seedForDefaultSheet(PriceLineSheetEntryDataBean entryDataBean, PriceLineSheetEntry seedEntry) {
	    try {
	      // The lookup key is the pair of sheet ID and entry number, so a second run finds the
	      // rows the first run inserted and does not insert them again.
	      PriceLineSheetEntry baseEntry = entryDataBean.getPriceLineSheetEntry(seedEntry.getPriceLineSheetID(), seedEntry.getEntryNo());
	      if (baseEntry == null) {
	        log.debug("Seeding Price Line Sheet Entry Line: " + seedEntry.getEntryNo());
	        entryDataBean.persist(seedEntry);
	      } else {  
	    	  
	    	// Only entry numbers 1 and 2 are repaired; any other existing entry is left as it is.
	    	// Example: a stored entry 2 with cost 0 fails greaterThan(0), so the seed entry is
	    	// given 0.25, flagged persistent and persisted over it, while a stored cost of 0.3 is
	    	// kept.
	    	if(baseEntry.getEntryNo() == 1){
	  	        if (!baseEntry.getCost().greaterThan(new Price(0))) {
		 	          seedEntry.setCost(new Price(0.1));
		 	          // The persistent flag makes persist treat the seed object as the existing
		 	          // row rather than as a new one.
		 	          seedEntry.setPersistent(true);
		 	          entryDataBean.persist(seedEntry);
		 	          log.info("... Updated Price Sheet Entry seeded for Line ID: " + baseEntry.getEntryNo());
		        }
	  	    }else if(baseEntry.getEntryNo() == 2){
	  	        if (!baseEntry.getCost().greaterThan(new Price(0))) {
	  	          seedEntry.setCost(new Price(0.25));
	  	          seedEntry.setPersistent(true);
	  	          entryDataBean.persist(seedEntry);
	  	          log.info("... Updated Price Sheet Entry seeded for Line ID: " + baseEntry.getEntryNo());
	  	        }
	  	    }
	      }
	    } catch (Exception ex) {
	      	log.debug("Exception while seeding Price Line Sheet entry");
	    }
	  }
}
