/*
 * Reads and writes credit card transaction rows in two tables with the same columns: a current
 * table and a history table. makeDTO maps one result row onto a CreditCardTran, and also fills in
 * the account ID, purse name and pay point name when the object is a CreditCardTranExtended.
 * persist and persistToHistory build one column list per table and hand it to the inherited
 * persistDTO. The extended lookups union a query on each table, so a transaction is found
 * whichever table holds it. Other methods count or purge history rows up to a date and move a
 * deleted account's transactions to a placeholder account.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardTranExtended;
import com.valvizo.extended.ListStringData;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.CreditCardTranHistoryTable;
import com.valvizo.table.CreditCardTranTable;
import com.valvizo.table.PayPointTable;
import com.valvizo.table.PurseTable;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.types.CreditCardType;
import com.valvizo.value.Account;
import com.valvizo.value.CreditCardTran;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ValviZoUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every method builds its SQL with QueryDef or UpdateDef on the driver from getDbDriver(), then
 * runs it through inherited DataBean helpers such as getDTO, getList, getSimpleObject, persistDTO
 * and executeSql.
 */
public class CreditCardTranDataBean extends DataBean{
    
    private static final Logger log = LoggerFactory.getLogger(CreditCardTranDataBean.class);
    
    public CreditCardTranDataBean(){}
    
    /**
     * The sqlWorkUnit passed here is the one that findUserIdTransByProcessingStatus later hands on
     * to a ValviZoUserDataBean.
     */
    public CreditCardTranDataBean(SqlWorkUnit sqlWorkUnit){
        
        super(sqlWorkUnit);
        
    }
    
    /**
     * Hands the other bean to the base constructor instead of a SqlWorkUnit.
     */
    public CreditCardTranDataBean(DataBean otherAccessor){
        
        super(otherAccessor);
        
    }
    
    /**
     * The two instanceof checks are independent, so an object that is both types gets the base
     * columns first and then the three joined name columns.
     */
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        
        if(dto instanceof CreditCardTran){
            
            CreditCardTran creditCardTran = (CreditCardTran) dto;
            
            creditCardTran.setKey(getInt(rs, CreditCardTranTable.TranKey));
            creditCardTran.setLocallyCollected(getBoolean(rs, CreditCardTranTable.LocallyCollected));
            // Card type, approved account and ledger key are read with getIntOptional, because
            // these columns may be null; persist writes null for the card type key when no card
            // type is set.
            creditCardTran.setCardType(CreditCardType.getTypeByKey(getIntOptional(rs, CreditCardTranTable.CreditCardTypeKey)));
            creditCardTran.setLastFour(getString(rs, CreditCardTranTable.LastFour));
            creditCardTran.setGatewayKey(getInt(rs, CreditCardTranTable.GatewayKey));
            creditCardTran.setGatewayType(CreditCardGatewayType.findByKey(getInt(rs, CreditCardTranTable.GatewayTypeKey)));
            creditCardTran.setAccountKey(getInt(rs, CreditCardTranTable.AccountKey));
            creditCardTran.setPaySourceKey(getInt(rs, CreditCardTranTable.PaySourceKey));
            creditCardTran.setPayPointKey(getInt(rs, CreditCardTranTable.PayPointKey));
            creditCardTran.setApprovedAccountKey(getIntOptional(rs, CreditCardTranTable.ApprovedAccountKey));
            creditCardTran.setPurseKey(getInt(rs, CreditCardTranTable.PurseKey));
            creditCardTran.setTranAmount(getPrice(rs, CreditCardTranTable.TranAmount));
            creditCardTran.setTotalTranAmount(getPrice(rs, CreditCardTranTable.TotalTranAmount));
            creditCardTran.setGatewayFee(getPrice(rs, CreditCardTranTable.GatewayFee));
            creditCardTran.setGatewayReferenceNumber(getString(rs, CreditCardTranTable.GatewayRefNo));
            creditCardTran.setGatewayMessage(getString(rs, CreditCardTranTable.GatewayResultMessage));
            creditCardTran.setProcessStatus(CreditCardProcessStatus.findByKey(getInt(rs, CreditCardTranTable.StatusKey)));
            creditCardTran.setTranDate(getDate(rs, CreditCardTranTable.TranDate));
            creditCardTran.setClientIP(getString(rs, CreditCardTranTable.ClientIP));
            creditCardTran.setTranLedgerKey(getIntOptional(rs, CreditCardTranTable.TranLedgerKey));
            
        }
        
        if(dto instanceof CreditCardTranExtended){
            
            CreditCardTranExtended creditCardTranExtended = (CreditCardTranExtended) dto;
            
            // These three columns exist only in rows from findExtended and getExtenedByKey, which
            // select them through left joins. When no account, purse or pay point row matches,
            // these values come back NULL.
            creditCardTranExtended.setAccountID(getString(rs, AccountTable.AccountID));
            creditCardTranExtended.setPurseName(getString(rs, PurseTable.PurseName));
            creditCardTranExtended.setPayPointName(getString(rs, PayPointTable.Name));
            
        }
        
    }
    
    /**
     * Writes every column except the key, then passes the object, the column list and the primary
     * key name to persistDTO. Gateway type and process status must be non-null, because getKey()
     * is called on both and a null throws NullPointerException.
     */
    public CreditCardTran persist(CreditCardTran creditCardTran) throws DataAccessException {
        
        UpdateDef updateDef = new UpdateDef(CreditCardTranTable.Table, getDbDriver());
        
        updateDef.addField(CreditCardTranTable.LocallyCollected, creditCardTran.isLocallyCollected());
        // Card type and last four are written as a pair: when there is no card type, both columns
        // are written as null, even if lastFour holds a value.
        if(creditCardTran.getCardType() != null){
            updateDef.addField(CreditCardTranTable.CreditCardTypeKey, creditCardTran.getCardType().getKey());
            updateDef.addField(CreditCardTranTable.LastFour, creditCardTran.getLastFour());
        }else{
            updateDef.addField(CreditCardTranTable.CreditCardTypeKey, null);
            updateDef.addField(CreditCardTranTable.LastFour, null);
        }
        updateDef.addField(CreditCardTranTable.GatewayKey, creditCardTran.getGatewayKey());
        updateDef.addField(CreditCardTranTable.GatewayTypeKey, creditCardTran.getGatewayType().getKey());
        updateDef.addField(CreditCardTranTable.AccountKey, creditCardTran.getAccountKey());
        updateDef.addField(CreditCardTranTable.PurseKey, creditCardTran.getPurseKey());
        updateDef.addField(CreditCardTranTable.PaySourceKey, creditCardTran.getPaySourceKey());
        updateDef.addField(CreditCardTranTable.PayPointKey, creditCardTran.getPayPointKey());
        updateDef.addField(CreditCardTranTable.ApprovedAccountKey, creditCardTran.getApprovedAccountKey());
        updateDef.addField(CreditCardTranTable.TranAmount, creditCardTran.getTranAmount());
        updateDef.addField(CreditCardTranTable.TotalTranAmount, creditCardTran.getTotalTranAmount());
        updateDef.addField(CreditCardTranTable.GatewayFee, creditCardTran.getGatewayFee());
        updateDef.addField(CreditCardTranTable.GatewayRefNo, creditCardTran.getGatewayReferenceNumber());
        // A message longer than 255 characters is cut to its first 254 (end index 256 - 2); a
        // message of exactly 255 characters is kept whole. Example: a 300-character message is
        // stored as characters 0 to 253.
        if(creditCardTran.getGatewayMessage() != null && creditCardTran.getGatewayMessage().length() > 255){
            updateDef.addField(CreditCardTranTable.GatewayResultMessage, creditCardTran.getGatewayMessage().substring(0, 256 - 2));
        }else{
            updateDef.addField(CreditCardTranTable.GatewayResultMessage, creditCardTran.getGatewayMessage());
        }
        updateDef.addField(CreditCardTranTable.StatusKey, creditCardTran.getProcessStatus().getKey());
        updateDef.addField(CreditCardTranTable.TranDate, creditCardTran.getTranDate());
        updateDef.addField(CreditCardTranTable.ClientIP, creditCardTran.getClientIP());
        updateDef.addField(CreditCardTranTable.TranLedgerKey, creditCardTran.getTranLedgerKey());
                
        persistDTO(creditCardTran, updateDef, CreditCardTranTable.PK_CREDITCARDTRANKEY);
        
        return creditCardTran;
        
    }
    
    /**
     * Writes the same column list as persist, but to the history table and under the history
     * primary key. Here the gateway message is written at its full length, with no cut.
     */
    public CreditCardTran persistToHistory(CreditCardTran creditCardTran) throws DataAccessException {
        
        UpdateDef updateDef = new UpdateDef(CreditCardTranHistoryTable.Table, getDbDriver());
        
        updateDef.addField(CreditCardTranHistoryTable.LocallyCollected, creditCardTran.isLocallyCollected());
        if(creditCardTran.getCardType() != null){
            updateDef.addField(CreditCardTranHistoryTable.CreditCardTypeKey, creditCardTran.getCardType().getKey());
            updateDef.addField(CreditCardTranHistoryTable.LastFour, creditCardTran.getLastFour());
        }else{
            updateDef.addField(CreditCardTranHistoryTable.CreditCardTypeKey, null);
            updateDef.addField(CreditCardTranHistoryTable.LastFour, null);
        }
        updateDef.addField(CreditCardTranHistoryTable.GatewayKey, creditCardTran.getGatewayKey());
        updateDef.addField(CreditCardTranHistoryTable.GatewayTypeKey, creditCardTran.getGatewayType().getKey());
        updateDef.addField(CreditCardTranHistoryTable.AccountKey, creditCardTran.getAccountKey());
        updateDef.addField(CreditCardTranHistoryTable.PurseKey, creditCardTran.getPurseKey());
        updateDef.addField(CreditCardTranHistoryTable.PaySourceKey, creditCardTran.getPaySourceKey());
        updateDef.addField(CreditCardTranHistoryTable.PayPointKey, creditCardTran.getPayPointKey());
        updateDef.addField(CreditCardTranHistoryTable.ApprovedAccountKey, creditCardTran.getApprovedAccountKey());
        updateDef.addField(CreditCardTranHistoryTable.TranAmount, creditCardTran.getTranAmount());
        updateDef.addField(CreditCardTranHistoryTable.TotalTranAmount, creditCardTran.getTotalTranAmount());
        updateDef.addField(CreditCardTranHistoryTable.GatewayFee, creditCardTran.getGatewayFee());
        updateDef.addField(CreditCardTranHistoryTable.GatewayRefNo, creditCardTran.getGatewayReferenceNumber());
        updateDef.addField(CreditCardTranHistoryTable.GatewayResultMessage, creditCardTran.getGatewayMessage());
        updateDef.addField(CreditCardTranHistoryTable.StatusKey, creditCardTran.getProcessStatus().getKey());
        updateDef.addField(CreditCardTranHistoryTable.TranDate, creditCardTran.getTranDate());
        updateDef.addField(CreditCardTranHistoryTable.ClientIP, creditCardTran.getClientIP());
        updateDef.addField(CreditCardTranHistoryTable.TranLedgerKey, creditCardTran.getTranLedgerKey());
        
        persistDTO(creditCardTran, updateDef, CreditCardTranHistoryTable.PK_CREDITCARDTRANHISTORYKEY);
        
        return creditCardTran;
        
    }
    
    /**
     * Looks only in the current table. A key that exists only in history is found by
     * getFromHistoryByKey or getExtenedByKey instead.
     */
    public CreditCardTran getByKey(int key) throws DataAccessException {
        
        QueryDef queryDef = new QueryDef(CreditCardTranTable.Table, getDbDriver());
        
        queryDef.addParameter(CreditCardTranTable.TranKey, key);
        
        return getDTO(CreditCardTran.class, queryDef.getSelectSQL());
        
    }
    
    /**
     * Returns every row of the current table, with no filter; history rows are not included.
     */
    public List<CreditCardTran> getAllCreditCardTrans() throws DataAccessException {
        
        QueryDef queryDef = new QueryDef(CreditCardTranTable.Table, getDbDriver());
        
        return getList(CreditCardTran.class, queryDef.getSelectSQL());
        
    }
    
    /**
     * Same single-key lookup as getByKey, but against the history table.
     */
    public CreditCardTran getFromHistoryByKey(int key) throws DataAccessException {
        
        QueryDef queryDef = new QueryDef(CreditCardTranHistoryTable.Table, getDbDriver());
        
        queryDef.addParameter(CreditCardTranHistoryTable.TranKey, key);
        
        return getDTO(CreditCardTran.class, queryDef.getSelectSQL());
        
    }
    
    /**
     * Every argument is optional. A null argument adds no filter, so with all arguments null the
     * result holds every row of both tables. Each filter is applied to both halves of the union,
     * so current and history rows are selected by the same rules.
     */
    public List<CreditCardTranExtended> findExtended(ListStringData accountKeys, Calendar startDate, Calendar endDate,
            String tranKey, String gatewayRefNo) throws DataAccessException {
        
        QueryDef currentTranQuery = new QueryDef(CreditCardTranTable.Table, "cct", getDbDriver());
        currentTranQuery.addTable(AccountTable.Table, "acct");
        currentTranQuery.addTable(PurseTable.Table, "purse");
        currentTranQuery.addTable(PayPointTable.Table, "pp");
        
        // These three extra columns are the ones makeDTO reads for a CreditCardTranExtended.
        currentTranQuery.addField(AccountTable.AccountID);
        currentTranQuery.addField(PurseTable.PurseName);
        currentTranQuery.addField(PayPointTable.Name);
                
        // Left joins keep a transaction even when its account, purse or pay point row is missing;
        // the joined name columns are then NULL.
        JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(AccountTable.AccountKey, CreditCardTranTable.AccountKey);
        currentTranQuery.addJoin(joinDef);
        
        joinDef = new JoinDef(PurseTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(PurseTable.PurseKey, CreditCardTranTable.PurseKey);
        currentTranQuery.addJoin(joinDef);
        
        joinDef = new JoinDef(PayPointTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(PayPointTable.PayPointKey, CreditCardTranTable.PayPointKey);
        currentTranQuery.addJoin(joinDef);
        
        if(accountKeys != null){
            
            // Matches any of the given account keys, using an IN operator with the list's
            // parenthesised SQL string.
            currentTranQuery.addParameter(new QueryParameter(CreditCardTranTable.AccountKey, " in ", accountKeys.getEntryStringForSqlWithParens()));
            
        }
        
        // Both date bounds are inclusive, so a transaction dated exactly at startDate or endDate
        // is returned.
        if(startDate != null){
            
            currentTranQuery.addParameter(new QueryParameter(CreditCardTranTable.TranDate, ">=", startDate));
            
        }
        
        if(endDate != null){
            
            currentTranQuery.addParameter(new QueryParameter(CreditCardTranTable.TranDate, "<=", endDate));
            
        }
        
        if(tranKey != null){
            
            // tranKey arrives as text and is parsed here. A non-numeric value throws
            // NumberFormatException while the query is still being built, before any SQL runs.
            currentTranQuery.addParameter(new QueryParameter(CreditCardTranTable.TranKey, " = ", Integer.parseInt(tranKey)));
            
        }
        
        if(gatewayRefNo != null){
            
            currentTranQuery.addParameter(new QueryParameter(CreditCardTranTable.GatewayRefNo, " = ", gatewayRefNo));
            
        }
        
        // The history half mirrors the current-table query above, using history columns and its
        // own aliases. Any filter or column changed above must be changed here too, so the two
        // halves of the union keep the same shape.
        QueryDef historyTranQuery = new QueryDef(CreditCardTranHistoryTable.Table, "ccthistory", getDbDriver());
        historyTranQuery.addTable(AccountTable.Table, "hacct");
        historyTranQuery.addTable(PurseTable.Table, "hpurse");
        historyTranQuery.addTable(PayPointTable.Table, "hpp");
        
        historyTranQuery.addField(AccountTable.AccountID);
        historyTranQuery.addField(PurseTable.PurseName);
        historyTranQuery.addField(PayPointTable.Name);
        
        joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(AccountTable.AccountKey, CreditCardTranHistoryTable.AccountKey);
        historyTranQuery.addJoin(joinDef);
        
        joinDef = new JoinDef(PurseTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(PurseTable.PurseKey, CreditCardTranHistoryTable.PurseKey);
        historyTranQuery.addJoin(joinDef);
        
        joinDef = new JoinDef(PayPointTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(PayPointTable.PayPointKey, CreditCardTranHistoryTable.PayPointKey);
        historyTranQuery.addJoin(joinDef);
        
        if(accountKeys != null){
            
            historyTranQuery.addParameter(new QueryParameter(CreditCardTranHistoryTable.AccountKey, " in ", accountKeys.getEntryStringForSqlWithParens()));
            
        }
        
        if(startDate != null){
            
            historyTranQuery.addParameter(new QueryParameter(CreditCardTranHistoryTable.TranDate, ">=", startDate));
            
        }
        
        if(endDate != null){
            
            historyTranQuery.addParameter(new QueryParameter(CreditCardTranHistoryTable.TranDate, "<=", endDate));
            
        }
        
        if(tranKey != null){
            
            historyTranQuery.addParameter(new QueryParameter(CreditCardTranHistoryTable.TranKey, " = ", Integer.parseInt(tranKey)));
            
        }
        
        if(gatewayRefNo != null){
            
            historyTranQuery.addParameter(new QueryParameter(CreditCardTranHistoryTable.GatewayRefNo, " = ", gatewayRefNo));
            
        }
        
        // This query has no base table; it only unions the two halves. getList maps each row from
        // either table to a CreditCardTranExtended.
        QueryDef mainQuery = new QueryDef(getDbDriver());
        mainQuery.addUnion(currentTranQuery);
        mainQuery.addUnion(historyTranQuery);
        
        return getList(CreditCardTranExtended.class, mainQuery.getSelectSQL());
        
    }
    
    /**
     * Finds one transaction by key in both tables at once, using the same union shape as
     * findExtended but with an equality filter on the key; getDTO returns a single object from the
     * combined result.
     */
    public CreditCardTranExtended getExtenedByKey(int transactionKey) throws DataAccessException {
        
        QueryDef currentTranQuery = new QueryDef(CreditCardTranTable.Table, "cct", getDbDriver());
        currentTranQuery.addTable(AccountTable.Table, "acct");
        currentTranQuery.addTable(PurseTable.Table, "purse");
        currentTranQuery.addTable(PayPointTable.Table, "pp");
        
        currentTranQuery.addField(AccountTable.AccountID);
        currentTranQuery.addField(PurseTable.PurseName);
        currentTranQuery.addField(PayPointTable.Name);
        
        JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(AccountTable.AccountKey, CreditCardTranTable.AccountKey);
        currentTranQuery.addJoin(joinDef);
        
        joinDef = new JoinDef(PurseTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(PurseTable.PurseKey, CreditCardTranTable.PurseKey);
        currentTranQuery.addJoin(joinDef);
        
        joinDef = new JoinDef(PayPointTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(PayPointTable.PayPointKey, CreditCardTranTable.PayPointKey);
        currentTranQuery.addJoin(joinDef);
        
        // The key filter is applied to each half separately, so a match in either table is
        // returned.
        currentTranQuery.addParameter(CreditCardTranTable.TranKey, transactionKey);
        
        QueryDef historyTranQuery = new QueryDef(CreditCardTranHistoryTable.Table, "ccthistory", getDbDriver());
        historyTranQuery.addTable(AccountTable.Table, "accthistory");
        historyTranQuery.addTable(PurseTable.Table, "pursehistory");
        historyTranQuery.addTable(PayPointTable.Table, "pphistory");
        
        historyTranQuery.addField(AccountTable.AccountID);
        historyTranQuery.addField(PurseTable.PurseName);
        historyTranQuery.addField(PayPointTable.Name);
        
        joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(AccountTable.AccountKey, CreditCardTranHistoryTable.AccountKey);
        historyTranQuery.addJoin(joinDef);
        
        joinDef = new JoinDef(PurseTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(PurseTable.PurseKey, CreditCardTranHistoryTable.PurseKey);
        historyTranQuery.addJoin(joinDef);
        
        joinDef = new JoinDef(PayPointTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(PayPointTable.PayPointKey, CreditCardTranHistoryTable.PayPointKey);
        historyTranQuery.addJoin(joinDef);
        
        historyTranQuery.addParameter(CreditCardTranHistoryTable.TranKey, transactionKey);
        
        QueryDef mainQuery = new QueryDef(getDbDriver());
        mainQuery.addUnion(currentTranQuery);
        mainQuery.addUnion(historyTranQuery);
        
        return getDTO(CreditCardTranExtended.class, mainQuery.getSelectSQL());
        
    }
    
    /**
     * Selects only the status column, filtered by CreditCardTranTable.TranKey, rather than loading
     * the whole transaction row.
     */
    public CreditCardProcessStatus getProcessStatus(int creditCardTranKey) throws DataAccessException {
        
        QueryDef queryDef = new QueryDef(getDbDriver());
        
        queryDef.addField(CreditCardTranTable.StatusKey);
        queryDef.addParameter(CreditCardTranTable.TranKey, creditCardTranKey);
        
        Integer statusKey = getSimpleObject(Integer.class, queryDef.getSelectSQL());
        
        return CreditCardProcessStatus.findByKey(statusKey);
        
    }
    
    /**
     * Uses the same TranDate <= endDate condition as purgeTranHistory, so it counts the history
     * rows such a purge would match. A null result from getSimpleObject is returned as 0.
     */
    public int getTranHistoryCount(Calendar endDate) throws DataAccessException {
        
        StringBuilder countQuery = new StringBuilder();
        
        countQuery.append("select count(*) from ").append(CreditCardTranHistoryTable.Table.getSchemaAndTableName());
        // The date goes into the SQL text as the driver's getSqlDateTime string, not as a bound
        // parameter.
        countQuery.append(" where ").append(CreditCardTranHistoryTable.TranDate).append(" <= ").append(getDbDriver().getSqlDateTime(endDate));
        
        Integer tranHistoryCount = getSimpleObject(Integer.class, countQuery.toString());
        
        if(tranHistoryCount != null){
            
            return tranHistoryCount;
            
        }else{
            
            return 0;
            
        }
        
    }
    
    /**
     * Deletes every history row whose TranDate is on or before endDate (the bound is inclusive).
     * The first argument to executeSql is a label for the operation.
     */
    public void purgeTranHistory(Calendar endDate) throws DataAccessException {
        
        String deleteSQL = "DELETE FROM " + CreditCardTranHistoryTable.Table + 
                " WHERE " + CreditCardTranHistoryTable.TranDate + " <= " + getDbDriver().getSqlDateTime(endDate);
        
        executeSql("Purging Credit Card Tran History" , deleteSQL);
        
    }
    
    /**
     * Keeps the account's transactions in both tables but points them at
     * Account.DEFAULT_DELETED_USER_ACCOUNT_KEY. begin() runs before both updates, and end() runs
     * in finally, even when either update throws.
     */
    public void setAsDeletedAccount(int accountKey) throws DataAccessException {
        
        try{
            
            begin();
            
            UpdateDef updateDef = new UpdateDef(CreditCardTranTable.Table, getDbDriver());
            
            // addField sets the new value and addParameter sets the WHERE match, both on
            // AccountKey. Example: with accountKey 42, every row holding 42 is given the
            // deleted-user key instead.
            updateDef.addField(CreditCardTranTable.AccountKey, Account.DEFAULT_DELETED_USER_ACCOUNT_KEY);
            updateDef.addParameter(CreditCardTranTable.AccountKey, accountKey);
            
            executeSql("Update deleted account credit card transactions", updateDef.getUpdateSQL());
            
            // Same reassignment for the history table.
            updateDef = new UpdateDef(CreditCardTranHistoryTable.Table, getDbDriver());
            
            updateDef.addField(CreditCardTranHistoryTable.AccountKey, Account.DEFAULT_DELETED_USER_ACCOUNT_KEY);
            updateDef.addParameter(CreditCardTranHistoryTable.AccountKey, accountKey);
            
            executeSql("Update deleted account historied credit card transactions", updateDef.getUpdateSQL());
        
        }finally{
            
            end();
            
        }
        
    }
    
    /**
     * Resolves the account ID to a user through a ValviZoUserDataBean that shares this bean's
     * sqlWorkUnit. It then filters current-table transactions by that user's key and by the
     * status. An unknown account ID returns an empty list, not null. processStatus must be
     * non-null whenever the user exists, because getKey() is called on it.
     */
    public List<CreditCardTran> findUserIdTransByProcessingStatus(String accountId, CreditCardProcessStatus processStatus) throws DataAccessException {
        
        ValviZoUserDataBean userDataBean = new ValviZoUserDataBean(sqlWorkUnit);
        
        ValviZoUser user = userDataBean.getUserByAccountID(accountId);
        
        if(user != null){
            
            QueryDef queryDef = new QueryDef(CreditCardTranTable.Table, getDbDriver());
            
            queryDef.addParameter(CreditCardTranTable.AccountKey, user.getKey());
            queryDef.addParameter(CreditCardTranTable.StatusKey, processStatus.getKey());
            
            return getList(CreditCardTran.class, queryDef.getSelectSQL());
            
        }else{
            
            return new ArrayList<CreditCardTran>(0);
            
        }
        
    }
    
}
