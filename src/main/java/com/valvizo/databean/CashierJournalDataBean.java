/*
 * Maps CashierJournal value objects to and from the cashier journal table. makeDTO copies one
 * result row into a CashierJournal, and persist builds an UpdateDef from a journal's fields and
 * hands it to persistDTO with the table's primary key name. The query and maintenance methods
 * build SQL through QueryDef or UpdateDef and run it through the inherited DataBean helpers. The
 * constructors only choose how the bean reaches the database: on its own, or through another
 * accessor or an SqlWorkUnit passed to the superclass.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.CashierJournalTable;
import com.valvizo.value.Account;
import com.valvizo.value.CashierJournal;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class CashierJournalDataBean extends DataBean
{
    public CashierJournalDataBean()
    {
    }

    public CashierJournalDataBean(DatabaseAccessor otherAccessor)
    {
        super(otherAccessor);
    }

    public CashierJournalDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    @Override
    protected void makeDTO(DataTransferObject dto,
                           ResultSet rs) throws SQLException
    {
        // Any other DTO type is left untouched, so a row read into a different class fills nothing
        // here.
        if (dto instanceof CashierJournal)
        {
            CashierJournal cashierJournal = (CashierJournal) dto;
            cashierJournal.setKey(getInt(rs,
                                    CashierJournalTable.
                                    CashierJournalKey));
            cashierJournal.setAccountKey(getInt(rs,
                                                CashierJournalTable.AccountKey));
            cashierJournal.setEventDate(getDate(rs,
                                                CashierJournalTable.EventDate));
            // The event type is read back from the raw string column; persist writes the type's
            // key into this same column.
            cashierJournal.setEventType(getString(rs,
                                                  CashierJournalTable.EventType));
            cashierJournal.
                    setTargetAccountId(getString(rs,
                                                 CashierJournalTable.
                                                 TargetAccountId));
            cashierJournal.
                    setDepositAmount(getPrice(rs,
                                              CashierJournalTable.
                                              DepositAmount));
            cashierJournal.
                    setCloseoutAmount(getPrice(rs,
                                               CashierJournalTable.
                                               CloseoutAmount));
            cashierJournal.
                    setCashierPaymentType(getString(rs,
                                                    CashierJournalTable.
                                                    CashierPaymentType));
            // persist treats a tran key of -1 as having no linked transaction and writes NULL to
            // this column.
            cashierJournal.setTranKey(getInt(rs, CashierJournalTable.TranKeyRef));
        }
    }

    public CashierJournal persist(CashierJournal cashierJournal)
            throws
            DataAccessException
    {
        // Every non-key column is set on each call. The event type and cashier payment type are
        // dereferenced for their keys, so both must be non-null or the call throws a
        // NullPointerException.
        UpdateDef updateDef = new UpdateDef(CashierJournalTable.Table,  getDbDriver());
        updateDef.addField(CashierJournalTable.AccountKey,
                            cashierJournal.getAccountKey());
        updateDef.addField(CashierJournalTable.EventDate,
                            cashierJournal.getEventDate());
        updateDef.addField(CashierJournalTable.EventType,
                            cashierJournal.getEventType().getKey());
        updateDef.addField(CashierJournalTable.TargetAccountId,
                            cashierJournal.getTargetAccountId());
        // The deposit column is always part of the statement; a missing amount is stored as NULL
        // rather than left out.
        if (cashierJournal.getDepositAmount() != null)
        {
            updateDef.addField(CashierJournalTable.DepositAmount,
                                cashierJournal.getDepositAmount().toDouble());
        }
        else
        {
            updateDef.addField(CashierJournalTable.DepositAmount, null);
        }
        if (cashierJournal.getCloseoutAmount() != null)
        {
            updateDef.addField(CashierJournalTable.CloseoutAmount,
                                cashierJournal.getCloseoutAmount());
        }
        else
        {
            updateDef.addField(CashierJournalTable.CloseoutAmount, null);
        }
        updateDef.addField(CashierJournalTable.CashierPaymentType,
                            cashierJournal.getCashierPaymentType().getKey());
        // -1 is the sentinel for no transaction link. For example, a journal with tran key 57
        // stores 57, while one with -1 stores NULL.
        if (cashierJournal.getTranKey() != -1)
        {
            updateDef.addField(CashierJournalTable.TranKeyRef,
                                cashierJournal.getTranKey());
        }
        else
        {
            // Null means that we are going to remove the link to the TranHistory record
            updateDef.addField(CashierJournalTable.TranKeyRef, null);
        }
        // persistDTO receives the primary key name along with the field list; the same instance
        // passed in is returned.
        persistDTO(cashierJournal, updateDef,
                                  CashierJournalTable.
                                  PK_CASHIER_JOURNAL);
        return (cashierJournal);
    }

    /**
     *
     * @param accountKey the key for the Account to collect these entries for (can be -1 for all Accounts)
     * @param startDate the starting date or null for all items
     * @param endDate the ending date or null for all items
     * @return the List of CashierJournal instances for this Account
     */
    public List<CashierJournal> getCashierJournalEntries(int accountKey,
                                                         Calendar startDate,
                                                         Calendar endDate)
            throws
            DataAccessException
    {
        // Filters are added only for the arguments that are given, so passing -1, null and null
        // selects every journal row.
        QueryDef queryDef = new QueryDef(CashierJournalTable.Table,  getDbDriver());
        // if the accountKey is -1, then not needed (all accounts)
        if (accountKey != -1)
        {
            queryDef.addParameter(CashierJournalTable.AccountKey,
                                  accountKey);
        }
        if (startDate != null)
        {
            // The date bounds are inclusive: with both set, only rows whose EventDate is at or
            // after startDate and at or before endDate are kept. With only one set, the range is
            // open on the other side.
            queryDef.addParameter(new QueryParameter(CashierJournalTable.
                    EventDate,
                    ">=", startDate));
        }
        if (endDate != null)
        {
            queryDef.addParameter(new QueryParameter(CashierJournalTable.
                    EventDate,
                    "<=", endDate));
        }
        // Results come back ordered by event date, whichever filters were applied.
        queryDef.addSortField(CashierJournalTable.EventDate);
        return (getList(CashierJournal.class,
                        queryDef.getSelectSQL()));
    }

    public void purgeTransaction(int tranKey) throws DataAccessException {
        // Deletes every journal row whose TranKeyRef equals tranKey, so no row is left referring
        // to that tran key.
        executeDelete("Purging CashierJournal record for purged TranHistory record",
                      CashierJournalTable.Table,
                      CashierJournalTable.TranKeyRef, tranKey);
    }

    public void setAsDeletedAccount(int accountKey) throws DataAccessException {
        try {
            // begin and end bracket the single update; end sits in finally so it runs even when
            // executeSql throws.
            begin();
            UpdateDef updateDef = new UpdateDef(CashierJournalTable.Table,  getDbDriver());
            // Rows are kept but reassigned: every row whose AccountKey equals accountKey gets
            // Account.DEFAULT_DELETED_USER_ACCOUNT_KEY instead, so the journal history outlives
            // the account.
            updateDef.addField(CashierJournalTable.AccountKey,
                               Account.DEFAULT_DELETED_USER_ACCOUNT_KEY);
            updateDef.addParameter(CashierJournalTable.AccountKey, accountKey);

            executeSql("Update deleted account payment journal entries",
                       updateDef.getUpdateSQL());
        }
        finally
        {
            end();
        }
    }

}
