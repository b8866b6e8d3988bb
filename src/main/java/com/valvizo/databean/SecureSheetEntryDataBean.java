/*
 * Maps rows of the secure sheet entry table to SecureSheetEntry objects and writes them back
 * through the DataBean base class. Reads build a QueryDef whose parameters filter on sheet ID and
 * entry number, then hand its select SQL to the base class readers getList or getDTO. makeDTO
 * copies one result row into an entry. persist and getNextSheetEntryNo bracket their database work
 * with begin() and end(), with end() in a finally block so it runs even when the work throws.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.SecureSheetEntryTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.SecureSheetEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class SecureSheetEntryDataBean extends DataBean {

    public SecureSheetEntryDataBean() {
        super();
    }

    public SecureSheetEntryDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    public SecureSheetEntryDataBean(DatabaseAccessor databaseAccessor) {
        super(databaseAccessor);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        // Any other DTO type is left untouched rather than rejected.
        if (dto instanceof SecureSheetEntry) {
            SecureSheetEntry sheetEntry = (SecureSheetEntry) dto;

            sheetEntry.setSecureSheetID(getInt(rs, SecureSheetEntryTable.SecureSheetID));
            sheetEntry.setEntryNo(getInt(rs, SecureSheetEntryTable.EntryNo));
            sheetEntry.setEntryTypeID(getInt(rs, SecureSheetEntryTable.EntryTypeID));
            sheetEntry.setEntryName(getString(rs, SecureSheetEntryTable.EntryName));
            sheetEntry.setValue(getString(rs, SecureSheetEntryTable.Value));
            sheetEntry.setCreatedDate(getDate(rs, SecureSheetEntryTable.CreatedDate));
        }
    }

    public SecureSheetEntry persist(SecureSheetEntry sheetEntry)
            throws DataAccessException {

        // Sheet ID and entry number are not added as fields; the key is identified only by
        // PK_SECURESHEETENTRY passed to persistDTO.
        UpdateDef updateDef = new UpdateDef(SecureSheetEntryTable.Table, getDbDriver());
        updateDef.addField(SecureSheetEntryTable.EntryTypeID, sheetEntry.getEntryTypeID());
        updateDef.addField(SecureSheetEntryTable.EntryName, sheetEntry.getEntryName());
        updateDef.addField(SecureSheetEntryTable.Value, sheetEntry.getValue());
        updateDef.addField(SecureSheetEntryTable.CreatedDate, sheetEntry.getCreatedDate());

        try {
            begin();

            persistDTO(sheetEntry, updateDef, SecureSheetEntryTable.PK_SECURESHEETENTRY);

        } finally {
            end();
        }

        // Returns the same instance it was given.
        return sheetEntry;
    }

    private int getNextSheetEntryNo(int sheetID) throws DataAccessException {
        // The sheet ID is an int appended straight into the SQL text.
        String sql = "SELECT MAX(" + SecureSheetEntryTable.EntryNo + ')'
                + " FROM " + SecureSheetEntryTable.Table
                + " WHERE " + SecureSheetEntryTable.SecureSheetID + " = " + sheetID;

        // Kept only if the query yields no row at all.
        int nextEntryNo = SecureSheetEntry.STARTING_ENTRY_NO;

        try {
            begin();

            ResultSet rs = executeSqlQuery(sql);
            try {
                if (rs.next()) {
                    // MAX over no matching rows still yields one row holding NULL, which getInt
                    // reads as 0, so an empty sheet gives 1; entries 1, 2 and 5 give 5 + 1 = 6.
                    nextEntryNo = rs.getInt(1);
                    nextEntryNo += 1;
                }
            } finally {
                // The inner finally closes the result set even if next() or getInt() throws.
                closeResultSet(rs);
            }

        } catch (SQLException ex) {
            // Keeps the SQLException as the cause.
            throw new DataAccessException("Failed to get next entry number: "
                    + ex.getMessage(), ex);
        } finally{
            end();
        }

        return nextEntryNo;
    }

    public List<SecureSheetEntry> getAllSecureSheetEntries()
            throws DataAccessException {

        QueryDef queryDef = new QueryDef(SecureSheetEntryTable.Table, getDbDriver());

        // No parameters, so every row of the table is selected.
        return getList(SecureSheetEntry.class, queryDef.getSelectSQL());
    }

    public SecureSheetEntry getSecureSheetEntry(int sheetID, int entryNo)
            throws DataAccessException {

        QueryDef queryDef = new QueryDef(SecureSheetEntryTable.Table, getDbDriver());
        queryDef.addParameter(SecureSheetEntryTable.SecureSheetID, sheetID);
        queryDef.addParameter(SecureSheetEntryTable.EntryNo, entryNo);

        return getDTO(SecureSheetEntry.class, queryDef.getSelectSQL());
    }

    public List<SecureSheetEntry> getPriceLineSheetEntries(int sheetID)
            throws DataAccessException {

        QueryDef queryDef = new QueryDef(SecureSheetEntryTable.Table, getDbDriver());
        queryDef.addParameter(SecureSheetEntryTable.SecureSheetID, sheetID);

        // Filters on sheet ID alone, returning every entry of that sheet.
        return getList(SecureSheetEntry.class, queryDef.getSelectSQL());
    }
}
