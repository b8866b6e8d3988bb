/*
 * Stores login sessions and keeps a copy of each one in the security cache under a key built from
 * its session ID. persist and getUserSessionByID both read and write that cache, while
 * purgeUserSessions, closeOrphanedUserSessions and purgeUserSessionsToHistory change the table
 * directly with SQL built by UpdateDef. purgeUserSessionsToHistory copies selected sessions into
 * the history table through UserSessionHistoryDataBean before deleting them, and skips any session
 * ID already there.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.UserSessionTable;
import com.valvizo.util.DateUtil;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.UserSession;
import com.valvizo.value.UserSessionHistory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class UserSessionDataBean extends DataBean {

    private Ehcache securityCache;

    public UserSessionDataBean() {
        securityCache = CacheManager.getSecurityCache();
    }

    public UserSessionDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
        securityCache = CacheManager.getSecurityCache();
    }

    public UserSessionDataBean(DatabaseAccessor other) {
        super(other);
        securityCache = CacheManager.getSecurityCache();
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        if (dto instanceof UserSession) {
            UserSession userSession = (UserSession) dto;
            userSession.setKey(getInt(rs, UserSessionTable.SessionKey));
            userSession.setSessionID(getString(rs, UserSessionTable.SessionID));
            userSession.setUserAccountKey(getInt(rs, UserSessionTable.UserAccountKey));
            userSession.setCreateDate(getDate(rs, UserSessionTable.CreateDate));
            userSession.setSessionEndDate(getDate(rs, UserSessionTable.SessionEndDate));
        }
    }

    public UserSession persist(UserSession userSession) throws DataAccessException {
        try {
            begin();
            UpdateDef updateDef = new UpdateDef(UserSessionTable.Table, getDbDriver());
            updateDef.addField(UserSessionTable.SessionID, userSession.getSessionID());
            updateDef.addField(UserSessionTable.UserAccountKey, userSession.getUserAccountKey());
            updateDef.addField(UserSessionTable.CreateDate, userSession.getCreateDate());
            updateDef.addField(UserSessionTable.SessionEndDate, userSession.getSessionEndDate());
            // The cache is touched only after persistDTO returns, so a failed write leaves the
            // cache as it was.
            persistDTO(userSession, updateDef, UserSessionTable.PK_USERSESSION);

            // Must match the key built in getUserSessionByID; for session ID "abc" both give
            // "userSession{id:abc}".
            String cacheKey = "userSession{id:" + userSession.getSessionID() + '}';
            // A deleted session is dropped from the cache so later lookups no longer find it
            // there; otherwise the cached copy is replaced with this object.
            if (userSession.isDeleted()) {
                securityCache.remove(cacheKey);
            } else {
                securityCache.put(new Element(cacheKey, userSession));
            }

        } finally {
            end();
        }
        return userSession;
    }

    /**
     * Counts sessions whose SessionEndDate is null; -1 is returned when the query yields no row.
     */
    public int getActiveSessionCount() throws DataAccessException {
        String sql = "SELECT COUNT(*) FROM " + UserSessionTable.Table +
                     " WHERE " + UserSessionTable.SessionEndDate + " IS NULL";

        try {
            begin();
            ResultSet rs = executeSqlQuery(sql);
            // The inner finally closes the result set before the outer finally calls end,
            // including on the early returns.
            try {
                if (rs.next()) {
                    return rs.getInt(1);
                } else {
                    return -1;
                }
            } finally {
                closeResultSet(rs);
            }

        } catch (SQLException ex) {
            throw new DataAccessException("Failed to retrieve user session count", ex);
        } finally {
            end();
        }
    }

    public UserSession getUserSessionByID(String sessionID) throws DataAccessException {
        String cacheKey = "userSession{id:" + sessionID + '}';
        // A cache hit returns the cached object without querying, so it reflects the last persist
        // or lookup rather than the current row.
        Element cacheElement = securityCache.get(cacheKey);
        if (cacheElement != null) {
            return (UserSession) cacheElement.getObjectValue();
        }

        QueryDef queryDef = new QueryDef(UserSessionTable.Table, getDbDriver());
        queryDef.addParameter(UserSessionTable.SessionID, sessionID);
        UserSession userSession = getDTO(UserSession.class, queryDef.getSelectSQL());

        // Only found sessions are cached, so an unknown ID queries the table on every call.
        if (userSession != null) {
            securityCache.put(new Element(cacheKey, userSession));
        }

        return userSession;
    }

    /**
     * Deletes every session row for the account; securityCache entries for those sessions are left
     * in place.
     */
    public void purgeUserSessions(int accountKey) throws DataAccessException {
        UpdateDef updateDef = new UpdateDef(UserSessionTable.Table, getDbDriver());
        updateDef.addParameter(UserSessionTable.UserAccountKey, accountKey);
        executeSql("Purge UserSession records for account " + accountKey, updateDef.getDeleteSQL());
    }

    /**
     * Stamps the current time on every row whose SessionEndDate is null, in one UPDATE; the cache
     * is not updated.
     */
    public void closeOrphanedUserSessions() throws DataAccessException {
        UpdateDef updateDef = new UpdateDef(UserSessionTable.Table, getDbDriver());
        updateDef.addParameter(new QueryParameter(UserSessionTable.SessionEndDate, null));
        updateDef.addField(UserSessionTable.SessionEndDate, DateUtil.getCurrentTimestamp());
        executeSql("Closing Orphaned user sessions ", updateDef.getUpdateSQL());
    }

    public void purgeUserSessionsToHistory() throws DataAccessException {
        UpdateDef updateDef = new UpdateDef(UserSessionTable.Table, getDbDriver());

        // The same inverted parameter filters both the select and the final delete, so the rows
        // copied to history are the rows removed.
        QueryParameter qp = new QueryParameter(UserSessionTable.SessionEndDate, null);
        qp.setInverse(true);
        updateDef.addParameter(qp);

        QueryDef query = new QueryDef(UserSessionTable.Table, getDbDriver());
        query.addParameter(qp);
        List<UserSession> sessionList = getList(UserSession.class, query.getSelectSQL());
        // Built with its own no-argument constructor rather than on this bean.
        UserSessionHistoryDataBean sessionHistoryDataBean = new UserSessionHistoryDataBean();

        for (Iterator<UserSession> iter = sessionList.iterator(); iter.hasNext();) {
            UserSession session = iter.next();
            UserSessionHistory sessionHistory = sessionHistoryDataBean.getUserSessionByID(session.getSessionID());
            // A session already in history under its session ID is not copied again, so a second
            // run adds no duplicates.
            if (sessionHistory == null) {
                sessionHistory = new UserSessionHistory();
                sessionHistory.setSessionID(session.getSessionID());
                sessionHistory.setUserAccountKey(session.getUserAccountKey());
                sessionHistory.setCreateDate(session.getCreateDate());

                // A missing end date is filled with the current time on the history copy.
                if (session.getSessionEndDate() == null) {
                    sessionHistory.setSessionEndDate(DateUtil.getCurrentTimestamp());
                } else {
                    sessionHistory.setSessionEndDate(session.getSessionEndDate());
                }

                sessionHistoryDataBean.persist(sessionHistory);
            }
        }

        // Runs only after every copy is saved; if a persist throws, nothing is deleted.
        executeSql("Purge of User Sessions to History", updateDef.getDeleteSQL());
    }
}
