package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.netlink.NetLinkDevice;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.NetLinkTable;
import com.valvizo.types.NetLinkEncryptionType;
import com.valvizo.types.NetLinkTerminalType;
import com.valvizo.types.PayMethodType;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.NetLink;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Data bean for NetLink devices. A NetLink row is keyed by its account key, so each device is also
 * an Account, and every write keeps the account record and the device cache in step with the
 * table.
 */
public class NetLinkDataBean extends DataBean {

    public NetLinkDataBean() {
        super();
    }

    public NetLinkDataBean(SqlWorkUnit pSqlWorkUnit) {
        super(pSqlWorkUnit);
    }

    @Override
    protected void makeDTO(DataTransferObject pDTO, ResultSet pResultSet) throws SQLException {
        // Create the value objects one at a time

        // **********************************************************************************************************************
        if (pDTO instanceof NetLink) {
            NetLink pNetLink = (NetLink) pDTO;
            // The account key doubles as the NetLink key, which is why the deletion steps below
            // pass getKey() as an account key.
            pNetLink.setKey(getInt(pResultSet, NetLinkTable.AccountKey));
            pNetLink.setTerminalID(getString(pResultSet, NetLinkTable.TerminalID));
            pNetLink.setPayPointKey(getInt(pResultSet, NetLinkTable.PayPointKey));
            pNetLink.setIP(getString(pResultSet, NetLinkTable.IP));
            pNetLink.setEncryptionType(NetLinkEncryptionType.find(getString(pResultSet, NetLinkTable.Encryption)));
            pNetLink.setTerminalType(NetLinkTerminalType.find(getInt(pResultSet, NetLinkTable.Series)));
            // The optional getter is used because PayMethodID may be null; persist writes null
            // back when no pay method is set.
            pNetLink.setPayMethod(PayMethodType.findById(getIntOptional(pResultSet, NetLinkTable.PayMethodID)));
            pNetLink.setCardRegEx(getString(pResultSet, NetLinkTable.CardRegEx));
            pNetLink.setAllowCredit(getBoolean(pResultSet, NetLinkTable.AllowCredit));
            pNetLink.setUserlessMode(getBoolean(pResultSet, NetLinkTable.UserlessMode));
            pNetLink.setReaderPurseKey(getInt(pResultSet, NetLinkTable.ReaderPurseKey));
        }
        // **********************************************************************************************************************

        // **********************************************************************************************************************
        if (pDTO instanceof Account) {
            AccountDataBean pAccountDataBean = new AccountDataBean();
            pAccountDataBean.link(this);
            pAccountDataBean.populateAccountInfo((Account) pDTO);
        }
        // **********************************************************************************************************************
    }

    /**
     * All steps run between begin() and end(), so the account, transaction, journal, balance and
     * override changes share one unit of work. end() runs in finally even when a step throws, and
     * the cache is only touched after every database write has succeeded.
     */
    public NetLink persist(NetLink pNetLink) throws DataAccessException {
        try {
            begin();

            // Determine if the object is being deleted or not
            if (!pNetLink.isDeleted()) {
                // Get the base data bean object
                AccountDataBean pAccountDataBean = new AccountDataBean(this);
                // A live device gets its account row written first, so it exists before the
                // NetLink row that uses its key.
                pAccountDataBean.persist(pNetLink);
            } else {
                // Get the base data bean object
                TransactionDataBean pTransactionDataBean = new TransactionDataBean(this);
                // On deletion, the rows that refer to this device are marked or unlinked before
                // the NetLink row itself is persisted.
                pTransactionDataBean.setAsDeletedDevice(pNetLink.getKey());

                // Get the base data bean object
                PaymentJournalDataBean pPaymentJournalDataBean = new PaymentJournalDataBean(this);
                pPaymentJournalDataBean.unlinkTransactions(pNetLink.getKey());

                // Get the base data bean object
                AccountBalanceDataBean pAccountBalanceDataBean = new AccountBalanceDataBean(this);
                pAccountBalanceDataBean.setAsDeletedDevice(pNetLink.getKey());

                // Get the base data bean object
                PaymentOverrideDataBean pPaymentOverrideDataBean = new PaymentOverrideDataBean(this);
                pPaymentOverrideDataBean.deleteAccountOverrides(pNetLink.getKey());
            }

            // Build the update SQL
            UpdateDef pUpdateDef = new UpdateDef(NetLinkTable.Table, getDbDriver());

            // Add the regular fields
            pUpdateDef.addField(NetLinkTable.TerminalID, pNetLink.getTerminalID());
            pUpdateDef.addField(NetLinkTable.PayPointKey, pNetLink.getPayPointKey());
            pUpdateDef.addField(NetLinkTable.IP, pNetLink.getIP());
            // Encryption and terminal type are stored as their key and model number, the same
            // values find() reads back in makeDTO. Both getters must return non-null here.
            pUpdateDef.addField(NetLinkTable.Encryption, pNetLink.getEncryptionType().getKey());
            pUpdateDef.addField(NetLinkTable.Series, pNetLink.getTerminalType().getModelNo());
            pUpdateDef.addField(NetLinkTable.PayMethodID, pNetLink.getPayMethod() != null ? Integer.valueOf(pNetLink.getPayMethod().getMethodID()) : null);
            pUpdateDef.addField(NetLinkTable.CardRegEx, pNetLink.getCardRegEx());
            pUpdateDef.addField(NetLinkTable.AllowCredit, pNetLink.isAllowCredit());
            pUpdateDef.addField(NetLinkTable.UserlessMode, pNetLink.isUserlessMode());
            pUpdateDef.addField(NetLinkTable.ReaderPurseKey, pNetLink.getReaderPurseKey());

            // Persist the DTO
            persistDTO(pNetLink, pUpdateDef, NetLinkTable.PK_NETLINK);

            // Get the base data bean object
            AccountDataBean pAccountDataBean = new AccountDataBean(this);
            pAccountDataBean.persist(pNetLink);

            // Determine if the object is being deleted or not
            if (pNetLink.isDeleted()) {
                // Remove the device from the device cache
                CacheManager.getNetLinkCache().removeDevice(pNetLink.getIP());
            } else {
                // Update the connection in the device cache
                CacheManager.getNetLinkCache().updateDevice(NetLinkDevice.createConnector(pNetLink));
            }
        } finally {
            // Disconnect from the database
            end();
        }

        // Return the NetLink
        return pNetLink;
    }

    public List<NetLink> getAllNetLinks() throws DataAccessException {
        // Build the query SQL
        QueryDef pQueryDef = new QueryDef(NetLinkTable.Table, getDbDriver());

        // Return the list
        return getList(NetLink.class, pQueryDef.getSelectSQL());
    }

    /**
     * Returns NetLinks on the listed pay points, joined to Account and sorted by account ID. The
     * key list is put into the SQL as a parenthesised IN string.
     */
    public List<NetLink> getAllNetLinksForPayPoints(ListStringData pPayPointKeys) throws DataAccessException {
        // Some processing variables
        JoinDef pJoinDef;

        // Build the query SQL
        QueryDef pQueryDef = new QueryDef(NetLinkTable.Table, "nl", getDbDriver());
        pQueryDef.addTable(AccountTable.Table, "acct");

        // Query parameter (select netlinks from specified paypoints)
        pQueryDef.addParameter(new QueryParameter(NetLinkTable.PayPointKey, "IN", pPayPointKeys.getEntryStringForSqlWithParens()));

        // Add the joins

        // NetLink --> Account
        pJoinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
        pJoinDef.addParameter(AccountTable.AccountKey, NetLinkTable.AccountKey);
        pQueryDef.addJoin(pJoinDef);

        // Add the order by
        pQueryDef.addSortField(AccountTable.AccountID);

        // Return the list
        return getList(NetLink.class, pQueryDef.getSelectSQL());
    }

    
    /**
     * Same join and sort as the method above, but for a single pay point.
     */
    public List<NetLink> getNetLinksByPayPoint(int iPayPointKey) throws DataAccessException {
        // Some processing variables
        JoinDef pJoinDef;

        // Build the query SQL
        QueryDef pQueryDef = new QueryDef(NetLinkTable.Table, "nl", getDbDriver());
        pQueryDef.addTable(AccountTable.Table, "acct");

        // Query parameter (select netlinks from specified paypoint)
        pQueryDef.addParameter(NetLinkTable.PayPointKey, iPayPointKey);

        // Add the joins

        // NetLink --> Account
        pJoinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
        pJoinDef.addParameter(AccountTable.AccountKey, NetLinkTable.AccountKey);
        pQueryDef.addJoin(pJoinDef);

        // Add the order by
        pQueryDef.addSortField(AccountTable.AccountID);

        // Return the list
        return getList(NetLink.class, pQueryDef.getSelectSQL());
    }


    public NetLink getNetLink(int iAccountKey) throws DataAccessException {
        // Build the query SQL
        QueryDef pQueryDef = new QueryDef(NetLinkTable.Table, getDbDriver());
        pQueryDef.addParameter(NetLinkTable.AccountKey, iAccountKey);

        // Return the DTO
        return getDTO(NetLink.class, pQueryDef.getSelectSQL());
    }

    public NetLink getNetLinkByIP(String iPAddress) throws DataAccessException {
        // Build the query SQL
        QueryDef pQueryDef = new QueryDef(NetLinkTable.Table, getDbDriver());
        pQueryDef.addParameter(NetLinkTable.IP, iPAddress);

        // Return the DTO
        return getDTO(NetLink.class, pQueryDef.getSelectSQL());
    }

    public NetLink getNetLinkByTerminalID(String sTerminalID) throws DataAccessException {
        // Build the query SQL
        QueryDef pQueryDef = new QueryDef(NetLinkTable.Table, getDbDriver());
        pQueryDef.addParameter(NetLinkTable.TerminalID, sTerminalID);

        // Return the DTO
        return getDTO(NetLink.class, pQueryDef.getSelectSQL());
    }

    /**
     * Reads only the PayPointKey column for one device. The argument is matched against
     * AccountKey, because that column is the NetLink key.
     */
    public Integer getPayPointKey(int iNetLinkKey) throws DataAccessException {
        // Build the query SQL
        QueryDef pQueryDef = new QueryDef(getDbDriver());
        pQueryDef.addField(NetLinkTable.PayPointKey);
        pQueryDef.addParameter(NetLinkTable.AccountKey, iNetLinkKey);

        // Return an object
        return getSimpleObject(Integer.class, pQueryDef.getSelectSQL());
    }
}
