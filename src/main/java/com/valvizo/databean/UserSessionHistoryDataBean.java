/*
 * Stores finished login sessions in a history table with the same fields as the live session
 * table, and removes them by account or by age. UserSessionDataBean.purgeUserSessionsToHistory
 * calls getUserSessionByID to skip sessions already copied and persist to add new ones. persist
 * brackets its write in begin and end; the lookup and the two purge methods issue single
 * statements.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.UserSessionHistoryTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.UserSessionHistory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public class UserSessionHistoryDataBean extends DataBean {

    public UserSessionHistoryDataBean() {
    }

    public UserSessionHistoryDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    public UserSessionHistoryDataBean(DatabaseAccessor other) {
        super(other);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        if (dto instanceof UserSessionHistory) {
            // Columns are read into the same fields as a live UserSession, so a history row can be
            // built field by field from one.
            UserSessionHistory userSessionHist = (UserSessionHistory) dto;
            userSessionHist.setKey(getInt(rs, UserSessionHistoryTable.SessionKey));
            userSessionHist.setSessionID(getString(rs, UserSessionHistoryTable.SessionID));
            userSessionHist.setUserAccountKey(getInt(rs, UserSessionHistoryTable.UserAccountKey));
            userSessionHist.setCreateDate(getDate(rs, UserSessionHistoryTable.CreateDate));
            userSessionHist.setSessionEndDate(getDate(rs, UserSessionHistoryTable.SessionEndDate));
        }
    }

    /**
     * end runs in the finally block even when persistDTO throws.
     */
    public UserSessionHistory persist(UserSessionHistory userSessionHist) throws DataAccessException {
        try {
            begin();
            UpdateDef updateDef = new UpdateDef(UserSessionHistoryTable.Table, getDbDriver());
            updateDef.addField(UserSessionHistoryTable.SessionID, userSessionHist.getSessionID());
            updateDef.addField(UserSessionHistoryTable.UserAccountKey, userSessionHist.getUserAccountKey());
            updateDef.addField(UserSessionHistoryTable.CreateDate, userSessionHist.getCreateDate());
            updateDef.addField(UserSessionHistoryTable.SessionEndDate, userSessionHist.getSessionEndDate());
            persistDTO(userSessionHist, updateDef, UserSessionHistoryTable.PK_USERSESSIONHISTORY);
        } finally {
            end();
        }
        return userSessionHist;
    }

    /**
     * Returns one object for the given session ID; the purge in UserSessionDataBean treats null
     * here as not yet copied.
     */
    public UserSessionHistory getUserSessionByID(String sessionID) throws DataAccessException {
        QueryDef queryDef = new QueryDef(UserSessionHistoryTable.Table, getDbDriver());
        queryDef.addParameter(UserSessionHistoryTable.SessionID, sessionID);
        return getDTO(UserSessionHistory.class, queryDef.getSelectSQL());
    }

    /**
     * Removes all history rows for the account, regardless of age.
     */
    public void purgeUserSessionHistory(int accountKey) throws DataAccessException {
        UpdateDef updateDef = new UpdateDef(UserSessionHistoryTable.Table, getDbDriver());
        updateDef.addParameter(UserSessionHistoryTable.UserAccountKey, accountKey);
        executeSql("Purge UserSessionHistory records for account " + accountKey, updateDef.getDeleteSQL());
    }

    /**
     * Deletes rows whose CreateDate is strictly before the threshold, so a session created exactly
     * at the threshold is kept; the cutoff is by start time, not end time.
     */
    public void purgeUserSessionHistory(Calendar dateThreshold) throws DataAccessException {
        UpdateDef updateDef = new UpdateDef(UserSessionHistoryTable.Table, getDbDriver());
        updateDef.addParameter(new QueryParameter(UserSessionHistoryTable.CreateDate, "<", dateThreshold));
        executeSql("Purging UserSessionHistory records older than " + dateThreshold.toString(), updateDef.getDeleteSQL());
    }
}
