package com.valvizo.priceline;

import com.valvizo.databean.PriceLineSheetDataBean;
import com.valvizo.databean.PriceLineSheetEntryDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PriceLineSheet;
import com.valvizo.value.PriceLineSheetEntry;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pricing line sheet manager
 * 
 */
public class PriceLineSheetManager
{

    private static final Logger log = LoggerFactory.getLogger(PriceLineSheetManager.class);

    /**
     * This shared bean has no unit of work, unlike the one created inside deletePriceLineSheet.
     */
    private PriceLineSheetEntryDataBean priceLineSheetEntryData = new PriceLineSheetEntryDataBean();

    public PriceLineSheetManager()
    {
    }

    /**
     * Get the PriceLineSheet associated with the specified sheet ID.
     * @param priceLineSheetKey Sheet ID number
     * @return PriceLineSheet if one was found, otherwise null
     * @throws DataAccessException if an error occurs retrieving the PriceLineSheet
     */
    public PriceLineSheet getPriceLineSheet(int priceLineSheetKey) throws DataAccessException
    {
        PriceLineSheetDataBean priceLineSheetData = new PriceLineSheetDataBean();
        return priceLineSheetData.getPriceLineSheet(priceLineSheetKey);
    }

    /**
     * Save a PriceLineSheet
     * @param priceLineSheet PriceLineSheet to save
     * @return Saved PriceLineSheet
     * @throws DataAccessException  if an error occurs persisting the PriceLineSheet
     */
    public PriceLineSheet savePriceLineSheet(PriceLineSheet priceLineSheet) throws DataAccessException
    {
        PriceLineSheetDataBean priceLineSheetData = new PriceLineSheetDataBean();
        return priceLineSheetData.persist(priceLineSheet);
    }

    /**
     * Delete a line sheet and all associated line sheet entries for the given sheet ID.
     * @param priceLineSheetID Sheet ID of the line sheet desired to be deleted
     * @return Deleted PriceLineSheet
     * @throws DataAccessException  if an error occurs deleting PriceLineSheet or associated entries
     */
    public PriceLineSheet deletePriceLineSheet(int priceLineSheetID) throws DataAccessException
    {
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        PriceLineSheetEntryDataBean priceLineSheetEntryData = new PriceLineSheetEntryDataBean(sqlWorkUnit);
        PriceLineSheetDataBean priceLineSheetData = new PriceLineSheetDataBean(sqlWorkUnit);
        PriceLineSheet priceLineSheet = null;
        try
        {
            sqlWorkUnit.begin();
            // Delete all associated PriceLineSheetEntry records first.
            List<PriceLineSheetEntry> entries = priceLineSheetEntryData.getPriceLineSheetEntries(priceLineSheetID);
            for (PriceLineSheetEntry entry : entries)
            {
                entry.setDeleted(true);
                priceLineSheetEntryData.persist(entry);
            }
            // Now delete the base record.
            priceLineSheet = priceLineSheetData.getPriceLineSheet(priceLineSheetID);
            // Throws NullPointerException when no sheet exists for this ID.
            priceLineSheet.setDeleted(true);
            priceLineSheet = priceLineSheetData.persist(priceLineSheet);
        }
        finally
        {
            sqlWorkUnit.end();
        }
        return priceLineSheet;
    }

    /**
     * Get a PriceLineSheetEntry for the associated sheetID and entryNo
     * @param priceLineSheetKey Line sheet ID
     * @param entryNo Line sheet entry number
     * @return The PriceLineSheetEntry if found, otherwise null.
     * @throws DataAccessException if error occurs getting entry
     */
    public PriceLineSheetEntry getPriceLineSheetEntry(int priceLineSheetKey, int entryNo) throws DataAccessException
    {
        return priceLineSheetEntryData.getPriceLineSheetEntry(priceLineSheetKey, entryNo);
    }

    /**
     * Save a sheet line entry
     * @param priceLineSheetEntry Price line sheet entry to be saved
     * @return Saved entry
     * @throws DataAccessException if an error occurs saving the entry
     */
    public PriceLineSheetEntry savePriceLineSheetEntry(PriceLineSheetEntry priceLineSheetEntry) throws DataAccessException
    {
        return priceLineSheetEntryData.persist(priceLineSheetEntry);
    }

    /**
     * Delete a PriceLineSheetEntry
     * @param priceLineSheetID PriceLineSheetEntry SheetID number
     * @param entryNo PriceLineSheetEntry Entry number
     * @return Deleted PriceLineSheetEntry
     * @throws DataAccessException if an error occurs
     */
    public PriceLineSheetEntry deletePriceLineSheetEntry(int priceLineSheetID, int entryNo) throws DataAccessException
    {
        PriceLineSheetEntry entry = priceLineSheetEntryData.getPriceLineSheetEntry(priceLineSheetID, entryNo);
        // Throws NullPointerException when the entry is not found.
        entry.setDeleted(true);
        return priceLineSheetEntryData.persist(entry);
    }

    /**
     * Swaps position of one price line sheet entry with another
     * @param priceLineSheetKey Price line sheet key
     * @param entryNo Entry to be moved
     * @param offset Direction and amount to move the entry
     * @throws DataAccessException if anything goes wrong
     */
    public void movePriceLineSheetEntry(int priceLineSheetKey, int entryNo, int offset) throws DataAccessException
    {
        PriceLineSheetEntry entry1 = getPriceLineSheetEntry(priceLineSheetKey, entryNo);
        PriceLineSheetEntry entry2 = null;
        // Searches outward from entryNo + offset one step at a time in the offset's direction, so
        // gaps left by deleted entries are skipped; gives up once the offset reaches ±20.
        while (offset > -20 && offset < 20)
        {
            // An entry2 found at the start offset breaks the loop before the offset is stepped.
            entry2 = getPriceLineSheetEntry(priceLineSheetKey, entryNo + offset);
            if (entry2 != null) break;
            // An offset of 0 steps downward and is first tried against entryNo itself, which
            // returns the same entry and swaps it with itself.
            offset += (offset > 0 ? 1 : -1);
        }
        if (entry2 == null)
        {
            throw new DataAccessException("Could not find an entry to swap positions with");
        }

        // Swaps entry numbers rather than contents; e.g. entries 3 and 5 become 5 and 3.
        int swapEntryNo = entry2.getEntryNo();
        entry2.setEntryNo(entry1.getEntryNo());
        entry1.setEntryNo(swapEntryNo);

        // save both entries with their swapped entry numbers
        savePriceLineSheetEntry(entry1);
        // The two saves are separate calls with no shared unit of work, so a failure here leaves
        // entry1 renumbered alone.
        savePriceLineSheetEntry(entry2);
    }

    /**
     * Gets all price line sheet entries for a price line sheet
     * @param sheetID Sheet ID to get entries for
     * @return List of PriceLineSheetEntry, empty if no entries found.
     * @throws DataAccessException if an error occurs in retrieval
     */
    public List<PriceLineSheetEntry> getPriceLineSheetEntries(int sheetID) throws DataAccessException
    {
        return priceLineSheetEntryData.getPriceLineSheetEntries(sheetID);
    }

    public List<PriceLineSheet> getAllPriceLineSheets() throws DataAccessException
    {
        PriceLineSheetDataBean priceLineSheetData = new PriceLineSheetDataBean();
        return priceLineSheetData.getAllPriceLineSheets();
    }
}
