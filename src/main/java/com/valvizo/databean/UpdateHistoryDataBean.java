/*
 * Keeps a table of applied updates, each with a version string and an update date, and answers
 * when the last one happened. getLatestUpdateDate builds on getAllUpdatesOrdered, taking the final
 * entry of the date-sorted list, and falls back to the current time.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.UpdateHistoryTable;
import com.valvizo.util.DateUtil;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.UpdateHistory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class UpdateHistoryDataBean extends DataBean {

    public UpdateHistoryDataBean() {
    }

    public UpdateHistoryDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }
    
    public UpdateHistoryDataBean(DatabaseAccessor other) {
        super(other);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        if (dto instanceof UpdateHistory) {
            UpdateHistory updateHistory = (UpdateHistory) dto;
            updateHistory.setKey(getInt(rs, UpdateHistoryTable.Key));
            updateHistory.setUpdateDate(getDate(rs, UpdateHistoryTable.UpdateDate));
            updateHistory.setVersion(getString(rs, UpdateHistoryTable.UpdateVersion));
        }
    }

    /**
     * Writes version and date; the key reaches persistDTO only as the name PK_UPDATEHISTORY.
     */
    public UpdateHistory persist(UpdateHistory updateHistory) throws DataAccessException {
        UpdateDef updateDef = new UpdateDef(UpdateHistoryTable.Table, getDbDriver());
        updateDef.addField(UpdateHistoryTable.UpdateVersion, updateHistory.getVersion());
        updateDef.addField(UpdateHistoryTable.UpdateDate, updateHistory.getUpdateDate());
        persistDTO(updateHistory, updateDef, UpdateHistoryTable.PK_UPDATEHISTORY);
        return updateHistory;
    }

    public List<UpdateHistory> getAllUpdatesOrdered() throws DataAccessException {
        QueryDef queryDef = new QueryDef(UpdateHistoryTable.Table, getDbDriver());
        // getLatestUpdateDate reads the last element of this list as the latest, so it relies on
        // this sort on UpdateDate running from oldest to newest.
        queryDef.addSortField(UpdateHistoryTable.UpdateDate);
        return getList(UpdateHistory.class, queryDef.getSelectSQL());
    }

    /**
     * Never throws: an empty table and a DataAccessException both yield the current timestamp, so
     * callers cannot tell those cases from a real latest update.
     */
    public Timestamp getLatestUpdateDate() {
        try {
            List<UpdateHistory> allUpdates = getAllUpdatesOrdered();
            if (allUpdates.size() == 0) {
                return DateUtil.getCurrentTimestamp();
            } else {
                // With three rows the index is 3 - 1 = 2, the entry sorted last.
                return allUpdates.get(allUpdates.size() - 1).getUpdateDate();
            }

        } catch (DataAccessException ex) {
            return DateUtil.getCurrentTimestamp();
        }
    }

    public UpdateHistory getUpdateHistory(int key) throws DataAccessException {
        QueryDef queryDef = new QueryDef(UpdateHistoryTable.Table, getDbDriver());
        queryDef.addParameter(UpdateHistoryTable.Key, key);
        return getDTO(UpdateHistory.class, queryDef.getSelectSQL());
    }
}
