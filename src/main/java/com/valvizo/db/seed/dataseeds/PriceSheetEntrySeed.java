/*
 * Seeds the detail entries of the default price sheet, but only on a run where the sheet's base
 * entry was missing and had to be created. runSeed calls restoreBaseEntryForDefaultPriceSheet
 * first, and its return value gates the nine calls to seedForDefaultSheet, each of which pairs an
 * entry number with a rule ID. Three factory methods build entries that differ in price method and
 * page cost. seedForDefaultSheet inserts an entry when none exists at that number or, for certain
 * rule IDs, resets a page cost that is not above zero. Data access errors are logged, not thrown.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.PriceSheetEntryDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.pricing.PriceSheetManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.PriceBasisType;
import com.valvizo.types.PriceMethodType;
import com.valvizo.value.PriceSheet;
import com.valvizo.value.PriceSheetEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceSheetEntrySeed implements IDataSeed {
  private static final Logger log = LoggerFactory.getLogger(PriceSheetEntrySeed.class);
 
  /**
   * Builds a page-based entry with price method Adjust and no page cost; runSeed uses it for rule
   * IDs 4 and 6.
   */
  private PriceSheetEntry createSeedEntry(int entryNo, int ruleID) {
    PriceSheetEntry priceSheetEntry = new PriceSheetEntry();
    priceSheetEntry.setPriceSheetKey(PriceSheet.DEFAULT_PRICE_SHEET_KEY);
    priceSheetEntry.setEntryNo(entryNo);
    priceSheetEntry.setRuleID(ruleID);
    priceSheetEntry.setPriceMethod(PriceMethodType.Adjust);
    priceSheetEntry.setPriceBasis(PriceBasisType.Page);
    return priceSheetEntry;
  }
  
  /**
   * Builds a page-based entry with page cost 0.1 and no price method; runSeed uses it for rule IDs
   * 5, 7 and 8.
   */
  private PriceSheetEntry createPriceSeedEntry(int entryNo, int ruleID) {
	  PriceSheetEntry priceSheetEntry = new PriceSheetEntry();
	  priceSheetEntry.setPriceSheetKey(PriceSheet.DEFAULT_PRICE_SHEET_KEY);
	  priceSheetEntry.setEntryNo(entryNo);
	  priceSheetEntry.setRuleID(ruleID);
	  priceSheetEntry.setPriceBasis(PriceBasisType.Page);
	  priceSheetEntry.setPageCost(new Price(0.1));
	  return priceSheetEntry;
  }
  
  /**
   * Same as createPriceSeedEntry but with page cost 0.25; runSeed uses it for rule IDs 3, 9, 10
   * and 11.
   */
  private PriceSheetEntry createColorPriceSeedEntry(int entryNo, int ruleID) {
	  PriceSheetEntry priceSheetEntry = new PriceSheetEntry();
	  priceSheetEntry.setPriceSheetKey(PriceSheet.DEFAULT_PRICE_SHEET_KEY);
	  priceSheetEntry.setEntryNo(entryNo);
	  priceSheetEntry.setRuleID(ruleID);
	  priceSheetEntry.setPriceBasis(PriceBasisType.Page);
	  priceSheetEntry.setPageCost(new Price(0.25));
	  return priceSheetEntry;
  }
  
  private void seedForDefaultSheet(PriceSheetEntryDataBean entryData, PriceSheetEntry priceSheetEntry) {
	    try {
	      int baseKey = PriceSheet.DEFAULT_PRICE_SHEET_KEY; 
	      // The lookup is by default sheet key and the seed's entry number, not by rule ID, so the
	      // rule checks below read the stored entry's rule, which may differ from the seed's.
	      PriceSheetEntry baseEntry = entryData.getPriceSheetEntry(baseKey, priceSheetEntry.getEntryNo());
	      if (baseEntry == null) {
	        log.info("Seeding Price Sheet Entry " + priceSheetEntry.getEntryNo() + " ...");
	        // Rule 3 always gets 0.25 on insert; the color factory already sets that cost, so this
	        // only changes the result when rule 3 is built by another factory.
	        if (priceSheetEntry.getRuleID() == 3) {
	        	priceSheetEntry.setPageCost(new Price(0.25));
	        }
	        entryData.persist(priceSheetEntry);
	        log.info("... Price Sheet Entry seeded.");
	      } else {	    	  
	    	  // Which repair applies depends on the stored entry's rule ID. Each branch resets the
	    	  // page cost only when it is zero or below: a stored rule 7 entry at 0 is rewritten
	    	  // with 0.10, while one at 0.12 stays. The seed entry, flagged persistent, is the
	    	  // object persisted, so the seed's other fields go out with the new cost.
	    	  if(baseEntry.getRuleID() == 3){
		  	        if (!baseEntry.getPageCost().greaterThan(new Price(0))) {
			 	          priceSheetEntry.setPageCost(new Price(0.25));
			 	          priceSheetEntry.setPersistent(true);
			 	          entryData.persist(priceSheetEntry);
			 	          log.info("... Updated Price Sheet Entry seeded for Color Printing price");
			        }
		  	    }
	    	  else if(baseEntry.getRuleID() == 7){
		  	        if (!baseEntry.getPageCost().greaterThan(new Price(0))) {
			 	          priceSheetEntry.setPageCost(new Price(0.10));
			 	          priceSheetEntry.setPersistent(true);
			 	          entryData.persist(priceSheetEntry);
			 	          log.info("... Updated Price Sheet Entry seeded for Legal Paper Printing price");
			        }
		  	    }
	    	  else if(baseEntry.getRuleID() == 8){
		  	        if (!baseEntry.getPageCost().greaterThan(new Price(0))) {
			 	          priceSheetEntry.setPageCost(new Price(0.10));
			 	          priceSheetEntry.setPersistent(true);
			 	          entryData.persist(priceSheetEntry);
			 	          log.info("... Updated Price Sheet Entry seeded for Ledger Paper Printing price");
			        }
		  	    }
	    	  else if(baseEntry.getRuleID() == 5){
		  	        if (!baseEntry.getPageCost().greaterThan(new Price(0))) {
			 	          priceSheetEntry.setPageCost(new Price(0.10));
			 	          priceSheetEntry.setPersistent(true);
			 	          entryData.persist(priceSheetEntry);
			 	          log.info("... Updated Price Sheet Entry seeded for Over Size Printing price");
			        }
		  	    }
	    	  
	    	  else if(baseEntry.getRuleID() == 10){
		  	        if (!baseEntry.getPageCost().greaterThan(new Price(0))) {
			 	          priceSheetEntry.setPageCost(new Price(0.25));
			 	          priceSheetEntry.setPersistent(true);
			 	          entryData.persist(priceSheetEntry);
			 	          log.info("... Updated Price Sheet Entry seeded for Color Printing price");
			        }
		  	    }
	    	  
	    	  else if(baseEntry.getRuleID() == 10){
		  	        if (!baseEntry.getPageCost().greaterThan(new Price(0))) {
			 	          priceSheetEntry.setPageCost(new Price(0.25));
			 	          priceSheetEntry.setPersistent(true);
			 	          entryData.persist(priceSheetEntry);
			 	          log.info("... Updated Price Sheet Entry seeded for Color Printing price");
			        }
		  	    }
	    	  
	    	  else if(baseEntry.getRuleID() == 11){
		  	        if (!baseEntry.getPageCost().greaterThan(new Price(0))) {
			 	          priceSheetEntry.setPageCost(new Price(0.25));
			 	          priceSheetEntry.setPersistent(true);
			 	          entryData.persist(priceSheetEntry);
			 	          log.info("... Updated Price Sheet Entry seeded for Color Printing price");
			        }
		  	    }
	      }
	    } catch (DataAccessException ex) {
	      log.error("Error seeding Price Sheet Entry: " + ex.getMessage(), ex);
	    }
	  }

  /**
   * Creates the base entry for sheet key 1 when getBasePriceSheetEntry finds none, gives it a page
   * cost of 0.1, and returns true only in that case. If the entry already exists, or if the lookup
   * or persist throws, it returns false, so the detail entries are skipped.
   */
  private boolean restoreBaseEntryForDefaultPriceSheet(PriceSheetEntryDataBean entryData) {
	boolean initialSeed = false; /* Only seed the detail lines if the base entry does not exist */
    try {
      int key = 1;
      PriceSheetEntry baseEntry = entryData.getBasePriceSheetEntry(key);
      if (baseEntry == null) {
        // PriceSheetManager builds the base entry, and its page cost is then overridden with 0.1
        // before saving.
        PriceSheetEntry newBaseEntry = new PriceSheetManager().generateBasePriceSheetEntryFor(key);
        newBaseEntry.setPageCost(new Price(0.1));
        entryData.persist(newBaseEntry);
        // Set only after persist returns, so a failed insert does not trigger detail seeding.
        initialSeed = true;
      }
    } catch (DataAccessException ex) {
      log.error("Error restoring base entry for default price sheet: " + ex.getMessage(), ex);
    }
    return initialSeed;
  }

  @Override
  public void runSeed(SqlWorkUnit sqlWorkUnit) {
    PriceSheetEntryDataBean entryData = new PriceSheetEntryDataBean(sqlWorkUnit);
    // On a database that already has a base entry, none of the detail entries below are written,
    // even ones that are missing, and the cost repairs in seedForDefaultSheet do not run.
    boolean initialSeed = restoreBaseEntryForDefaultPriceSheet(entryData);
    
    if (initialSeed) {
      // Entry numbers 1 to 9 map in order to rule IDs 3 to 11, and the factory picks the page
      // cost: entry 3 with rule 5 gets 0.1, while entry 7 with rule 9 gets 0.25.
      seedForDefaultSheet(entryData, createColorPriceSeedEntry(1, 3));  
      seedForDefaultSheet(entryData, createSeedEntry(2, 4));
      seedForDefaultSheet(entryData, createPriceSeedEntry(3, 5));
      seedForDefaultSheet(entryData, createSeedEntry(4, 6));
      seedForDefaultSheet(entryData, createPriceSeedEntry(5, 7));
      seedForDefaultSheet(entryData, createPriceSeedEntry(6, 8));
      seedForDefaultSheet(entryData, createColorPriceSeedEntry(7, 9));
      seedForDefaultSheet(entryData, createColorPriceSeedEntry(8, 10));
      seedForDefaultSheet(entryData, createColorPriceSeedEntry(9, 11));
    }
  }
  
}
