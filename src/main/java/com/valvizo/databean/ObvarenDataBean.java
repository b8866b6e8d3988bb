/*
 * Reads and writes Obvaren device rows, whose key is also an Account key, and keeps the device
 * cache in step. makeDTO fills the device columns and hands DTOs that are also Accounts to an
 * AccountDataBean. persist runs inside one begin/end bracket. A live device gets its Account row
 * written first, while a deleted device first has related records adjusted through sibling data
 * beans. Then the Obvaren and Account rows are written and the cache entry is updated or removed.
 * The queries select by pay point, key or IP.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.obvaren.ObvarenDevice;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ObvarenTable;
import com.valvizo.value.Account;
import com.valvizo.value.Obvaren;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Data bean for Obvaren device rows, which share their key with an Account row, so every write
 * covers both tables.
 */
public class ObvarenDataBean extends DataBean
{
    public ObvarenDataBean()
    {
    }

    public ObvarenDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    /**
     * Fills a Obvaren from a row; a DTO that is also an Account additionally gets its account
     * fields from a linked AccountDataBean.
     */
    @Override
    protected void makeDTO(DataTransferObject dto,
                          ResultSet rs) throws SQLException
    {
        if (dto instanceof Obvaren)
        {
            Obvaren obvaren = (Obvaren) dto;
            // The device key is taken from the AccountKey column, since an Obvaren row is keyed by
            // its account.
            obvaren.setKey(getInt(rs, ObvarenTable.AccountKey));
            obvaren.setPayPointKey(getInt(rs, ObvarenTable.PayPointKey));
            obvaren.setIP(getString(rs, ObvarenTable.IP));
            obvaren.setAllowCredit(getBoolean(rs, ObvarenTable.AllowCredit));
            obvaren.setWelcomePrompt(getString(rs,
                                                ObvarenTable.WelcomePrompt));
            obvaren.setAuthType(getInt(rs, ObvarenTable.AuthType));
            obvaren.setAllowColorCopies(getBoolean(rs,
                                                    ObvarenTable.
                                                    AllowColorCopies));
            obvaren.setAllowBWCopies(getBoolean(rs,
                                                 ObvarenTable.AllowBWCopies));
            obvaren.setAllowPrints(getBoolean(rs, ObvarenTable.AllowPrints));
            obvaren.setPrice1(getPrice(rs, ObvarenTable.Price1));
            obvaren.setPrice2(getPrice(rs, ObvarenTable.Price2));
            obvaren.setPrice3(getPrice(rs, ObvarenTable.Price3));
            obvaren.setPrice4(getPrice(rs, ObvarenTable.Price4));
            obvaren.setTimeout(getInt(rs, ObvarenTable.Timeout));
            obvaren.setCardSwipeRegEx(getString(rs, ObvarenTable.CardSwipeRegEx));

            // a NULL timeout reads as zero; fall back to the default of 40
            if (obvaren.getTimeout() == 0) {
                obvaren.setTimeout(40);
            }

            obvaren.setUserlessMode(getBoolean(rs, ObvarenTable.UserlessMode));
            obvaren.setReaderPurseKey(getInt(rs, ObvarenTable.ReaderPurseKey));
        }

        // This check is independent of the Obvaren branch, so a DTO that is both gets its account
        // fields after its device fields are set.
        if (dto instanceof Account)
        {
            // A fresh AccountDataBean is created for each row and linked to this bean before it
            // fills the account fields.
            AccountDataBean accountData = new AccountDataBean();
            accountData.link(this);
            accountData.populateAccountInfo((Account) dto);
        }

    }

    public Obvaren persist(Obvaren obvaren) throws
            DataAccessException
    {
        // Everything up to and including the cache update runs between begin and end. end is in
        // finally, so it runs even if a write throws. The sibling beans below are all constructed
        // from this bean.
        try
        {
            // begin transaction processing
            begin();
            // A live device has its Account row saved before the Obvaren row, since the device
            // key is the account key and that row must exist first.
            if (!obvaren.isDeleted())
            {
                // always persist the Account data
                AccountDataBean accountData = new AccountDataBean(this);
                accountData.persist(obvaren);
            }
            else
            {
                // delete the device
                // mark all of its transactions as belonging to a deleted device
                TransactionDataBean tdb = new TransactionDataBean(this);
                // Deleted-device cleanup passes the device key, which is its account key, to each
                // sibling bean in this order: transactions, payment journal links, balance
                // entries, then payment overrides. All of this happens before the Obvaren row
                // itself is written.
                tdb.setAsDeletedDevice(obvaren.getKey());
                // remove its link from the payment journal
                PaymentJournalDataBean pjdb = new PaymentJournalDataBean(this);
                pjdb.unlinkTransactions(obvaren.getKey());
                // mark balance entries associated with this device as deleted
                AccountBalanceDataBean abdb = new AccountBalanceDataBean(this);
                abdb.setAsDeletedDevice(
                        obvaren.getKey());
                // delete all payment override entries for the device being
                // deleted
                PaymentOverrideDataBean podb = new
                        PaymentOverrideDataBean(this);
                podb.deleteAccountOverrides(obvaren.getKey());
            }
            // All device columns are set on every save, whether the device is live or deleted, so
            // a deleted device's row is still written with its current values.
            UpdateDef updateDef = new UpdateDef(ObvarenTable.Table, getDbDriver());
            updateDef.addField(ObvarenTable.PayPointKey,
                                obvaren.getPayPointKey());
            updateDef.addField(ObvarenTable.IP,
                                obvaren.getIP());
            updateDef.addField(ObvarenTable.AllowCredit,
                                obvaren.isAllowCredit());
            updateDef.addField(ObvarenTable.WelcomePrompt,
                                obvaren.getWelcomePrompt());
            updateDef.addField(ObvarenTable.AuthType,
                                obvaren.getAuthType());
            updateDef.addField(ObvarenTable.AllowColorCopies,
                                obvaren.isAllowColorCopies());
            updateDef.addField(ObvarenTable.AllowBWCopies,
                                obvaren.isAllowBWCopies());
            updateDef.addField(ObvarenTable.AllowPrints,
                                obvaren.isAllowPrints());
            updateDef.addField(ObvarenTable.Price1,
                                obvaren.getPrice1());
            updateDef.addField(ObvarenTable.Price2,
                                obvaren.getPrice2());
            updateDef.addField(ObvarenTable.Price3,
                                obvaren.getPrice3());
            updateDef.addField(ObvarenTable.Price4,
                                obvaren.getPrice4());
            updateDef.addField(ObvarenTable.Timeout,
                                obvaren.getTimeout());
            updateDef.addField(ObvarenTable.CardSwipeRegEx,
                               obvaren.getCardSwipeRegEx());
            updateDef.addField(ObvarenTable.UserlessMode,
                                obvaren.isUserlessMode());
            updateDef.addField(ObvarenTable.ReaderPurseKey,
                                obvaren.getReaderPurseKey());

            // The Account persist that follows runs for both live and deleted devices. For a live
            // device it is the second Account write in this call, coming after the Obvaren row.
            persistDTO(obvaren, updateDef, ObvarenTable.PK_OBVAREN);

            // persist the Account data
            AccountDataBean accountData = new AccountDataBean(this);
            // The cache changes only after both rows are written and before end(), so if any write
            // throws, the cache is left as it was. A deleted device is removed by its IP, and a
            // live one is replaced by a connector built from the saved values.
            accountData.persist(obvaren);

            // make sure the cache is up-to-date
            if (obvaren.isDeleted())
            {
                // remove this device
                CacheManager.getObvarenCache().removeDevice(obvaren.getIP());
            }
            else
            {
                // update the device
                CacheManager.getObvarenCache().
                        updateDevice(ObvarenDevice.createConnector(obvaren));
            }

        }
        finally
        {
            // end transaction processing
            end();
        }

        // Returns the same instance passed in, after the rows and cache have been updated.
        return obvaren;
    }

    public List<Obvaren> getAllObvarenDevices() throws
            DataAccessException
    {
        // Has no filter or sort, so it returns every Obvaren row in the table.
        QueryDef queryDef = new QueryDef(ObvarenTable.Table, getDbDriver());
        return (getList(Obvaren.class,
                        queryDef.getSelectSQL()));
    }

    public List<Obvaren> getAllObvarenDevicesForPayPoints(ListStringData payPointKeys) throws
            DataAccessException
    {
        // The SQL text that payPointKeys produces, with its parentheses, becomes the right-hand
        // side of the IN test on PayPointKey.
        QueryDef queryDef = new QueryDef(ObvarenTable.Table, "ctd", getDbDriver());
        queryDef.addTable(AccountTable.Table, "acct");
        queryDef.addParameter(new QueryParameter(ObvarenTable.PayPointKey,
                                                 "IN", payPointKeys.getEntryStringForSqlWithParens()));
        // The left join keeps a device even when no Account row matches its key, and the sort on
        // AccountID then orders the devices by account ID.
        JoinDef joinDef = new JoinDef(AccountTable.Table,
                                      JoinDef.LeftJoin);
        joinDef.addParameter(AccountTable.AccountKey, ObvarenTable.AccountKey);
        queryDef.addJoin(joinDef);
        queryDef.addSortField(AccountTable.AccountID); // sort by Account ID
        return (getList(Obvaren.class,
                        queryDef.getSelectSQL()));
    }

    public List<Obvaren> getObvarenDevicesByPayPoint(int payPointKey) throws
            DataAccessException
    {
        // query for all Obvaren accounts that are linked to the specific
        // payPointKey.
        QueryDef queryDef = new QueryDef(ObvarenTable.Table, "ctd", getDbDriver());

        // join to the Account table, which contains info like the Account ID
        queryDef.addTable(AccountTable.Table, "acct");
        // Same query shape as the list version, but with an equality test on a single pay point
        // key.
        queryDef.addParameter(ObvarenTable.PayPointKey, payPointKey);
        JoinDef joinDef = new JoinDef(AccountTable.Table,
                                      JoinDef.LeftJoin);
        joinDef.addParameter(AccountTable.AccountKey, ObvarenTable.AccountKey);
        queryDef.addJoin(joinDef);
        queryDef.addSortField(AccountTable.AccountID); // sort by Account ID
        return (getList(Obvaren.class,
                        queryDef.getSelectSQL()));
    }

    public Obvaren getObvaren(int accountKey) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(ObvarenTable.Table, getDbDriver());
        queryDef.addParameter(ObvarenTable.AccountKey, accountKey);
        // Selects on the device's account key, and getDTO turns the result into one Obvaren.
        return (getDTO(Obvaren.class,
                       queryDef.getSelectSQL()));
    }

    public Obvaren getObvarenByIP(String ip) throws
            DataAccessException
    {
        QueryDef queryDef = new QueryDef(ObvarenTable.Table, getDbDriver());
        // Looks up by IP, the same value persist uses to remove a deleted device from the cache.
        queryDef.addParameter(ObvarenTable.IP, ip);
        return (getDTO(Obvaren.class,
                       queryDef.getSelectSQL()));
    }

    public Integer getPayPointKey(int obvarenKey) throws
            DataAccessException
    {
        QueryDef queryDef = new QueryDef(getDbDriver());
        // Selects only the PayPointKey column and returns it as an Integer through
        // getSimpleObject, without building a full Obvaren.
        queryDef.addField(ObvarenTable.PayPointKey);
        queryDef.addParameter(ObvarenTable.AccountKey, obvarenKey);
        return (getSimpleObject(Integer.class,
                                queryDef.getSelectSQL()));
    }

}
