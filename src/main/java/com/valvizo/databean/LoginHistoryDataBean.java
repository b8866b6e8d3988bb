/*
 * Stores and queries one row per account login, each holding a key, an account key and a login
 * date. makeDTO copies these out of rows, and persist writes the account key and date through an
 * UpdateDef and persistDTO. Rows can be removed either by age or by account. They are read back
 * per account in ascending LoginDate order, and getLastLoginTime takes the first element of that
 * ordered list.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.LoginHistoryTable;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.LoginHistory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginHistoryDataBean extends DataBean
{
    private static final Logger log = LoggerFactory.getLogger(LoginHistoryDataBean.class);
    
    public LoginHistoryDataBean()
    {
        super();
    }

    public LoginHistoryDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    /**
     * This constructor takes another DataBean, while the sibling beans take a DatabaseAccessor.
     */
    public LoginHistoryDataBean(DataBean otherAccessor)
    {
        super(otherAccessor);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
    {
        if (dto instanceof LoginHistory)
        {
            LoginHistory login = (LoginHistory)dto;
            login.setKey(getInt(rs, LoginHistoryTable.LoginHistoryKey));
            login.setAccountKey(getInt(rs, LoginHistoryTable.AccountKey));
            login.setDate(getDate(rs, LoginHistoryTable.LoginDate));
        }
    }

    public LoginHistory persist(LoginHistory login) throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(LoginHistoryTable.Table, getDbDriver());
        // The key column is not a field; the row is named to persistDTO by PK_LOGINHISTORY.
        updateDef.addField(LoginHistoryTable.AccountKey, login.getAccountKey());
        updateDef.addField(LoginHistoryTable.LoginDate, login.getDate());
        persistDTO(login, updateDef, LoginHistoryTable.PK_LOGINHISTORY);
        return login;
    }

    public void purgeLoginHistory(Calendar dateThreshold) throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(LoginHistoryTable.Table, getDbDriver());
        // The comparison is strictly before the threshold, so a login at exactly dateThreshold
        // survives.
        updateDef.addParameter(new QueryParameter(LoginHistoryTable.LoginDate, "<", dateThreshold));
        executeSql("Purge Expired Login Histories", updateDef.getDeleteSQL());
    }

    public void purgeLoginHistory(int accountKey) throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(LoginHistoryTable.Table, getDbDriver());
        // Removes all rows for the account whatever their dates. The two purge overloads differ
        // only in the condition added to the DELETE.
        updateDef.addParameter(LoginHistoryTable.AccountKey, accountKey);
        executeSql("Purge Account Login Histories", updateDef.getDeleteSQL());
    }

    public List<LoginHistory> getLoginHistory(Account account) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(LoginHistoryTable.Table, getDbDriver());
        // account must be non-null, since its key is read here to build the filter.
        queryDef.addParameter(LoginHistoryTable.AccountKey, account.getKey());
        // Results come back in ascending LoginDate order.
        queryDef.addSortField(LoginHistoryTable.LoginDate, SortDef.SORT_ASCENDING);
        return getList(LoginHistory.class, queryDef.getSelectSQL());
    }

    /**
     * Returns the date of the first row in ascending LoginDate order, or null when the
     * account has no logins.
     */
    public Timestamp getLastLoginTime(int accountKey) throws DataAccessException
    {
        Timestamp timestamp = null;
        QueryDef queryDef = new QueryDef(LoginHistoryTable.Table, getDbDriver());
        queryDef.addParameter(LoginHistoryTable.AccountKey, accountKey);
        queryDef.addSortField(LoginHistoryTable.LoginDate, SortDef.SORT_ASCENDING);
        // The whole ordered history is loaded and only its first element is used. For an account
        // with logins on days 1, 5 and 9, the day-1 date comes back.
        List<LoginHistory> hist = getList(LoginHistory.class, queryDef.getSelectSQL());
        // A null list and an empty list both lead to a null result.
        if (hist != null && hist.size() > 0)
        {
            return hist.get(0).getDate();
        }
        else
        {
            return null;
        }
    }
    
}
