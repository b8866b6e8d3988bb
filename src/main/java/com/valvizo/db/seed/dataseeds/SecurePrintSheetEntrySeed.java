/*
 * Takes each pair of sheet ID and display name in SHEETS and checks the sheet and its base entry
 * separately, inserting whichever is absent. A sheet left without its entry by an earlier run
 * therefore gets the entry on the next run. Each pair has its own try block, so a failure is
 * logged under that name and the loop moves on to the next pair.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.SecureSheetDataBean;
import com.valvizo.databean.SecureSheetEntryDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.SecurePrintSheet;
import com.valvizo.value.SecureSheetEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Seeds the built-in secure print sheets under their fixed IDs (see SecurePrintSheet; a print
 * queue's secure print vendor is one of these IDs) and the base entry of each. Only missing rows
 * are inserted.
 */
public class SecurePrintSheetEntrySeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(SecurePrintSheetEntrySeed.class);

    /**
     * Each row holds a sheet ID, then its display name, and runSeed casts them back by position;
     * the order of the rows sets the order of the inserts.
     */
    private static final Object[][] SHEETS = {
        { SecurePrintSheet.KONICA_MINOLTA_SHEET_ID, "Konica Minolta" },
        { SecurePrintSheet.KYOCERA_SHEET_ID, "Kyocera" },
        { SecurePrintSheet.XEROX_SHEET_ID, "Xerox" },
        { SecurePrintSheet.OTHER_SHEET_ID, "Other" },
        { SecurePrintSheet.HP_SHEET_ID, "HP" },
        { SecurePrintSheet.CANON_SHEET_ID, "Canon" },
        { SecurePrintSheet.LEXMARK_SHEET_ID, "Lexmark" },
        { SecurePrintSheet.RICOH_SHEET_ID, "Ricoh" },
        { SecurePrintSheet.BROTHER_SHEET_ID, "Brother" },
        { SecurePrintSheet.XEROX_GPD_SHEET_ID, "Xerox GPD" },
        { SecurePrintSheet.RICOH_PS_SHEET_ID, "Ricoh PS" },
        { SecurePrintSheet.XEROX_PS_SHEET_ID, "Xerox PS" }
    };

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        SecureSheetDataBean sheetData = new SecureSheetDataBean(sqlWorkUnit);
        SecureSheetEntryDataBean entryData = new SecureSheetEntryDataBean(sqlWorkUnit);

        for (Object[] sheetDef : SHEETS) {
            int sheetID = (Integer) sheetDef[0];
            String name = (String) sheetDef[1];
            try {
                if (sheetData.getSecurePrintSheet(sheetID) == null) {
                    SecurePrintSheet sheet = new SecurePrintSheet();
                    sheet.setKey(sheetID);
                    sheet.setName(name);
                    // The description is built from the name, e.g. "Ricoh PS" becomes "Ricoh PS
                    // secure print".
                    sheet.setDescription(name + " secure print");
                    sheetData.persist(sheet);
                }
                // Runs even when the sheet already existed, so an existing sheet that lacks its
                // base entry is completed.
                if (entryData.getSecureSheetEntry(sheetID, SecureSheetEntry.BASE_ENTRY_NO) == null) {
                    SecureSheetEntry entry = new SecureSheetEntry();
                    entry.setSecureSheetID(sheetID);
                    entry.setEntryNo(SecureSheetEntry.BASE_ENTRY_NO);
                    entry.setEntryName(name);
                    entryData.persist(entry);
                    // Logged only when the entry is inserted, so a run that adds just a sheet logs
                    // nothing.
                    log.info("Secure print sheet " + name + " seeded.");
                }
            }
            catch (Exception ex) {
                log.error("Unable to seed secure print sheet " + name + '.', ex);
            }
        }
    }
}
