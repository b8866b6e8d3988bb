/*
 * Reads and writes price line sheet entries, each identified by a sheet ID plus an entry number
 * within that sheet. makeDTO fills an entry from one result-set row and serves the getList and
 * getDTO lookups. persist writes description, cost and created date. Before that, a new,
 * non-deleted entry gets the next number for its sheet, read from the current maximum. The
 * numbering and the write run inside one begin/end pair, and the number lookup opens its own
 * nested pair.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PriceLineSheetEntryTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PriceLineSheetEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PriceLineSheetEntryDataBean extends DataBean {

    public PriceLineSheetEntryDataBean()
    {
    }
    public PriceLineSheetEntryDataBean(SqlWorkUnit sqlWorkUnit)
    {
          super(sqlWorkUnit);
    }


    public PriceLineSheetEntryDataBean(DatabaseAccessor otherAccessor)
    {
        super(otherAccessor);
    }

    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
    {
        if (dto instanceof PriceLineSheetEntry)
        {
            PriceLineSheetEntry priceLineSheetEntry = (PriceLineSheetEntry) dto;
            priceLineSheetEntry.setPriceLineSheetID(getInt(rs, PriceLineSheetEntryTable.PriceLineSheetID));
            priceLineSheetEntry.setEntryNo(getInt(rs, PriceLineSheetEntryTable.EntryNo));
            priceLineSheetEntry.setDescription(getString(rs, PriceLineSheetEntryTable.Description));
            priceLineSheetEntry.setCost(getPrice(rs, PriceLineSheetEntryTable.Cost));
            priceLineSheetEntry.setCreatedDate(getDate(rs, PriceLineSheetEntryTable.CreatedDate));
        }
    }

    public PriceLineSheetEntry persist(PriceLineSheetEntry entry) throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(PriceLineSheetEntryTable.Table, getDbDriver());

        updateDef.addField(PriceLineSheetEntryTable.Description, entry.getDescription());
        updateDef.addField(PriceLineSheetEntryTable.Cost, entry.getCost());
        updateDef.addField(PriceLineSheetEntryTable.CreatedDate, entry.getCreatedDate());

        try
        {
            begin();           
            // Only an entry still carrying INVALID_ENTRY_NO is numbered. An existing entry keeps
            // its number, and a deleted one goes to persistDTO without being numbered.
            if (entry.getEntryNo() == PriceLineSheetEntry.INVALID_ENTRY_NO && !entry.isDeleted())
            {             
                int entryNum = getNextPriceLineSheetEntryNo(entry.getPriceLineSheetID());
                entry.setEntryNo(entryNum);
            }
            persistDTO(entry, updateDef, PriceLineSheetEntryTable.PK_PRICELNSHEETENTRY);
        }
        finally
        {
            // end() sits in finally so it stays paired with begin() even when numbering or
            // persistDTO throws.
            end();
        }

        return entry;
    }

    private int getNextPriceLineSheetEntryNo(int sheetID) throws DataAccessException
    {
        // The sheet ID is an int, so it is joined into the SQL text directly. Example: a sheet
        // whose entries are numbered 1, 2 and 5 gives MAX 5, so the next number is 6.
        String sql = "SELECT MAX(" + PriceLineSheetEntryTable.EntryNo + ')'+
                     " FROM " +  PriceLineSheetEntryTable.Table + " WHERE " +  PriceLineSheetEntryTable.PriceLineSheetID + " = " + sheetID;
        int nextEntryNo = PriceLineSheetEntry.STARTING_ENTRY_NO;
        try
        {
            begin();           
            ResultSet rs = executeSqlQuery(sql);
            try
            {
              // An aggregate query returns one row even for a sheet with no entries. MAX is then
              // SQL NULL, which getInt reads as 0, so the result is 1. STARTING_ENTRY_NO is kept
              // only when no row comes back at all.
              if (rs.next())
              {
                  nextEntryNo = rs.getInt(1);
                  nextEntryNo ++;
              }
            }
            finally
            {
                 closeResultSet(rs);
            }
        }
        catch(SQLException ex)
        {
            // The SQLException is wrapped so callers deal only with DataAccessException. The
            // result set has already been closed by the inner finally, and end() still runs in the
            // outer one.
            throw new DataAccessException("Failed to get next entry number: " + ex.getMessage(), ex);
        }
        finally
        {
            end();
        }

        return nextEntryNo;
    }

    public List<PriceLineSheetEntry> getAllPriceLineSheetEntries() throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PriceLineSheetEntryTable.Table, getDbDriver());
        return getList(PriceLineSheetEntry.class, queryDef.getSelectSQL());

    }

    public PriceLineSheetEntry getPriceLineSheetEntry(int sheetID, int entryNo) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PriceLineSheetEntryTable.Table, getDbDriver());
        queryDef.addParameter(PriceLineSheetEntryTable.PriceLineSheetID, sheetID);
        queryDef.addParameter(PriceLineSheetEntryTable.EntryNo, entryNo);
        return getDTO(PriceLineSheetEntry.class, queryDef.getSelectSQL());
    }

    public List<PriceLineSheetEntry> getPriceLineSheetEntries(int sheetID) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PriceLineSheetEntryTable.Table, getDbDriver());
        queryDef.addParameter(PriceLineSheetEntryTable.PriceLineSheetID, sheetID);
        return getList(PriceLineSheetEntry.class, queryDef.getSelectSQL());
    }
}
