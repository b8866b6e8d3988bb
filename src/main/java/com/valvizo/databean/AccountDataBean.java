/*
 * Maps rows of the account table to Account objects and back, with a cache layered over both reads
 * and writes. makeDTO is the row-to-object hook that the inherited getDTO and getList helpers use.
 * persist builds an UpdateDef from the account's fields and passes it to persistDTO. Two caches
 * are kept in step: the entity cache behind getCachedEntity and putCachedEntity, keyed by account
 * key, and the cache from getCache(), keyed by the string "account{id:<AccountID>}". persist and
 * the lookups by key or by ID refresh the ID-keyed entries, so later lookups by ID can skip the
 * query.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ClassMemberTable;
import com.valvizo.types.EntityType;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountDataBean extends DataBean {
    private static final Logger log = LoggerFactory.getLogger(AccountDataBean.class);


	/***
	 * constructor
	 */
	public AccountDataBean() {
		super();
	}
	/***
	 * constructor
	 * @param sqlWorkUnit
	 */
	public AccountDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}
	/***
	 * constructor
	 * @param otherAccessor
	 */
	public AccountDataBean(DataBean otherAccessor) {
		super(otherAccessor);
	}
	/**
	 * Method makeDTO
	 *
	 * @param   dto                 a  DataTransferObject
	 * @param   set                 a  ResultSet
	 *
	 * @exception   SQLException
	 *
	 */
	protected void makeDTO(DataTransferObject dto, ResultSet set) throws java.sql.SQLException {
		// Only Account instances are filled; any other DTO type passed in is left untouched.
		if (dto instanceof Account) {
			Account acc = (Account) dto;

			acc.setKey(getInt(set, AccountTable.AccountKey));
			acc.setAccountID(getString(set, AccountTable.AccountID));
			acc.setRefNo(getString(set, AccountTable.RefNo));
			acc.setUpdateDate(getDate(set, AccountTable.UpdateDate));
			acc.setUpdateByUserID(getString(set, AccountTable.UpdateByUserID));
			// The entity type column holds an int key, which EntityType.findByKey turns back into
			// the enum-like value.
			acc.setEntityType(EntityType.findByKey(getInt(set, AccountTable.EntityType)));
		}
	}
	/**
	 * Method persist
	 * @param   acc                 an Account
	 * @throws  DataAccessException
	 */
	public Account persist(Account acc) throws DataAccessException {
		// Both flags are captured before persistDTO runs so they can be put back on the object
		// after the write.
		boolean wasModified = acc.isModified();
		boolean wasPersistent = acc.isPersistent();

		// Ensure that updates for this object get a proper update date.
		if (acc.isModified()) {
			acc.setUpdateDate(new Timestamp(System.currentTimeMillis()));
		}

		UpdateDef accUpdateDef = new UpdateDef(AccountTable.Table, getDbDriver());

		accUpdateDef.addField(AccountTable.AccountID, acc.getAccountID());
		accUpdateDef.addField(AccountTable.RefNo, acc.getRefNo());
		accUpdateDef.addField(AccountTable.UpdateDate, acc.getUpdateDate());
		accUpdateDef.addField(AccountTable.UpdateByUserID, acc.getUpdateByUserID());
		// The entity type is stored by its key, so an Account whose entity type is null makes this
		// line throw a NullPointerException.
		accUpdateDef.addField(AccountTable.EntityType, acc.getEntityType().getKey());
		// Read the stored ID before writing, so a renamed account's old ID entry can be dropped.
		String oldAccountID = null;
		// A new account has no stored row yet, so the old ID is read only for persistent accounts.
		if (wasPersistent) {
			QueryDef oldIdQuery = new QueryDef(getDbDriver());
			oldIdQuery.addTable(AccountTable.Table);
			oldIdQuery.addField(AccountTable.AccountID);
			oldIdQuery.addParameter(AccountTable.AccountKey, acc.getKey());
			oldAccountID = getSimpleObject(String.class, oldIdQuery.getSelectSQL());
		}
		// The key compared on the next line is read after this call, so it reflects whatever
		// persistDTO leaves on acc.
		persistDTO(acc, accUpdateDef, AccountTable.PK_ACCOUNT);
		
		// The default admin account's ID is copied into CacheManager, so a rename of that account
		// is seen there as well.
		if ( acc.getKey() == Account.DEFAULT_ADMIN_ACCOUNT_KEY )
		    CacheManager.getInstance().setAdminAccountID(acc.getAccountID());

		acc.setModified(wasModified); // avoid side effect for caller
		acc.setPersistent(wasPersistent); // avoid side effect for caller

		// Keep cache up-to-date (write-thru)
		String cacheKey = "account{id:" + acc.getAccountID() + '}';
		// Renaming an account from ID A to ID B removes the entry "account{id:A}", so A no longer
		// resolves to this account from the cache.
		if ( oldAccountID != null && !oldAccountID.equals(acc.getAccountID()) )
		    getCache().remove("account{id:" + oldAccountID + '}');
		// A deleted account loses its current-ID entry. Any other account has its entry put again,
		// replacing the stale copy.
		if ( acc.isDeleted() )
		    getCache().remove(cacheKey);
		else
		    getCache().put(new Element(cacheKey,acc));
		// The returned object comes from putCachedEntity rather than being acc itself.
		return putCachedEntity(acc);
	}
	/**
	 * Method populateAccountInfo
	 *
	 * @param   acc                 an Account
	 *
	 * @exception   SQLException
	 *
	 */
	public void populateAccountInfo(Account acc) throws SQLException {
		// A null account is a no-op rather than an error.
		if (acc == null) {
			return;
		}

		// The key is set before the try block so the catch block can always include it in its
		// message.
		int key = Account.NO_ACCOUNT_KEY;

		try {
			key = acc.getKey();

			// This lookup checks the entity cache before it queries the database.
			Account dbAcc = getAccountByAccountKey(key);

			if (dbAcc == null) {
				// A missing row leaves the literal placeholder "(null)" as the ID, and the account
				// is still marked loaded below.
				acc.setAccountID("(null)");
			}
			else {
			    // Only the ID, ref number, updater and update date are copied; the entity type
			    // keeps whatever value the caller set.
			    acc.setAccountID(dbAcc.getAccountID());
			    acc.setRefNo(dbAcc.getRefNo());
			    acc.setUpdateByUserID(dbAcc.getUpdateByUserID());
			    acc.setUpdateDate(dbAcc.getUpdateDate());
			}

			acc.setLoaded();
		}
		catch (AppException ex) {
			String errMsg = "Error populating account info for " + acc.getClass() + " with key: " + key + " - Error Detail: " + ex.getMessage();
			// The exception is logged here with its stack trace, because the SQLException thrown
			// next carries only the message text.
			log.error(errMsg, ex);
			throw new SQLException(errMsg);
		}
	}
	/**
	 * Method getAccountByAccountKey
	 * @param accountKey
	 * @throws DataAccessException 
	 */
	public Account getAccountByAccountKey(int accountKey) throws DataAccessException {
		// Return cached object if already retrieved before
		Account account = getCachedEntity(Account.class,accountKey);
		// A hit in the entity cache by key returns without running any query.
		if ( account != null )
			return account;
		QueryDef accountQueryDef = new QueryDef(AccountTable.Table, getDbDriver());

		accountQueryDef.addParameter(AccountTable.AccountKey, accountKey);
		account = getDTO(Account.class, accountQueryDef.getSelectSQL());
		// A found account is cached under its ID only; it is not added to the entity cache here.
		if ( account != null ) {
			String cacheKey = "account{id:" + account.getAccountID() + '}';
			getCache().put(new Element(cacheKey,account));
		}
		return account;
	}
	/**
	 * Method getAccountByAccountID
	 * @param accountID
	 * @throws DataAccessException 
	 */
	public Account getAccountByAccountID(String accountID) throws DataAccessException {
		// Keep cache up-to-date (read-thru)
		String cacheKey = "account{id:" + accountID + '}';
		Element e = getCache().get(cacheKey);
		// A hit in the ID cache returns without a query; the match is on the exact ID string.
		if ( e != null )
		    return (Account)e.getObjectValue();
		QueryDef accountQueryDef = new QueryDef(AccountTable.Table, getDbDriver());

		accountQueryDef.addParameter(AccountTable.AccountID, accountID);
		Account acc = getDTO(Account.class, accountQueryDef.getSelectSQL());
		// An Element is stored even when acc is null. A later call for the same ID then returns
		// null from the cache without querying, until persist replaces or removes that entry.
		getCache().put(new Element(cacheKey,acc));
		return putCachedEntity(acc);
	}
	/**
	 * Method getAccountID
	 *
	 * @param   accountKey          an int
	 */
	public String getAccountID(int accountKey) throws DataAccessException
	{
		// Return cached object if already retrieved before
		Account account = getCachedEntity(Account.class,accountKey);
		// Served from the entity cache when present; otherwise only the AccountID column is
		// selected.
		if ( account != null )
			return account.getAccountID();
		QueryDef query = new QueryDef(getDbDriver());

		query.addTable(AccountTable.Table);
		query.addField(AccountTable.AccountID);
		query.addParameter(AccountTable.AccountKey, accountKey);
		return getSimpleObject(String.class, query.getSelectSQL());
	}
	/**
	 * Method getAccountKey
	 *
	 * @param   accountID           a  String
	 */
	public Integer getAccountKey(String accountID) throws DataAccessException {
		QueryDef query = new QueryDef(getDbDriver());

		// The ID match ignores case, and this lookup never reads from or writes to either cache.
		query.setCaseInsensitiveSearch(true);
		query.addTable(AccountTable.Table);
		query.addField(AccountTable.AccountKey);
		query.addParameter(AccountTable.AccountID, accountID);
		return getSimpleObject(Integer.class, query.getSelectSQL());
	}
	/**
	 * Method getAccountRefNo
	 *
	 * @param   accountKey          an int
	 */
	public String getAccountRefNo(int accountKey) throws DataAccessException
	{
		// Return cached object if already retrieved before
		Account account = getCachedEntity(Account.class,accountKey);
		// Served from the entity cache when present; otherwise only the RefNo column is selected.
		if ( account != null )
			return account.getRefNo();
		QueryDef query = new QueryDef(getDbDriver());

		query.addTable(AccountTable.Table);
		query.addField(AccountTable.RefNo);
		query.addParameter(AccountTable.AccountKey, accountKey);
		return getSimpleObject(String.class, query.getSelectSQL());
	}
    /**
     * Method getAccounts
     */
    public List<Account> getAccounts(EntityType type, int excludeKey) throws DataAccessException
    {
		QueryDef accountQueryDef = new QueryDef(AccountTable.Table, getDbDriver());

		accountQueryDef.addParameter(AccountTable.EntityType, type.getKey());
		QueryParameter exclParam = new QueryParameter(AccountTable.AccountKey,excludeKey);
		// The inverse flag turns this parameter into an exclusion. For example, type UserEntity
		// with excludeKey 5 returns every user account except key 5, sorted by ID.
		exclParam.setInverse(true);
		accountQueryDef.addParameter(exclParam);
		accountQueryDef.addSortField(AccountTable.AccountID);
		return getList(Account.class, accountQueryDef.getSelectSQL());
    }
	/**
	 * Method getAllAccounts
	 * @throws DataAccessException 
	 */
	public List<Account> getAllAccounts() throws DataAccessException {
		QueryDef accountQueryDef = new QueryDef(AccountTable.Table, getDbDriver());

		// No filter and no sort field are applied, so every account row is returned.
		return getList(Account.class, accountQueryDef.getSelectSQL());
	}
    /**
     * Method isAccountIDInUse
     * @param   accountID           a String
     */
    public boolean isAccountIDInUse(String accountID) throws DataAccessException
    {
        QueryDef query = new QueryDef(getDbDriver());

        query.addTable(AccountTable.Table);
        query.addField(AccountTable.AccountID);
        query.addParameter(AccountTable.AccountID, accountID);
        // Only accounts of the user entity type count, so an ID held by another entity type
        // reports as not in use.
        query.addParameter(AccountTable.EntityType,EntityType.UserEntity.getKey());
        String oldID = getSimpleObject(String.class, query.getSelectSQL());
        return (oldID != null);
    }
    /**
     * Method isAccountIDPersistible 
     * @param   accountID           a String
     */
    public boolean isAccountIDPersistible(String accountID,int accountKey) throws DataAccessException
    {
        Account acc = getAccountByAccountID(accountID);
        // Goes through the cached lookup by ID. If ID X is held by key 7, then accountKey 7 gives
        // true and accountKey 8 gives false.
        return (acc==null || acc.getKey() == accountKey);
    }
    /**
     * Method getAccountKeysByAccountID
     * @param   searchID            a String
     */
    public List<Integer> getAccountKeysByAccountID(String searchID) throws DataAccessException
    {
        // A null type means no entity-type filter is applied.
        return getAccountKeysByAccountID(searchID, null);
    }
    /**
     * Method getAccountKeysByAccountID
     * @param   searchID            a String
     * @param   accountType         an EntityType
     */
    public List<Integer> getAccountKeysByAccountID(String searchID, EntityType accountType) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(getDbDriver());

        queryDef.addTable(AccountTable.Table);
        queryDef.addField(AccountTable.AccountKey);
		// The search ID is wrapped in % on both sides, so "ab" matches any ID that contains "ab"
		// anywhere.
		queryDef.addParameter(new QueryParameter(AccountTable.AccountID,"LIKE",'%' + searchID + '%',true));
        if (accountType != null)
            queryDef.addParameter(AccountTable.EntityType,accountType.getKey());
        return getSimpleList(Integer.class, queryDef.getSelectSQL());
    }
	/***
	 * getAccountsByClassMember
	 * @param classKey
	 * @param limit
	 */
	public List<Account> getAccountsByClassMember(int classKey, int limit) throws DataAccessException
	{
		QueryDef qd = new QueryDef(AccountTable.Table, "a", getDbDriver());
		qd.addTable(ClassMemberTable.Table, "cm");

		// The inner join on account key keeps only accounts that have a class member row. That set
		// is then narrowed to the given class key, sorted by ID and capped at limit.
		JoinDef jd = new JoinDef(ClassMemberTable.Table,JoinDef.InnerJoin);
		jd.addParameter(ClassMemberTable.AccountKey,AccountTable.AccountKey);
		qd.addJoin(jd);
		qd.addParameter(ClassMemberTable.ClassKey, classKey);
		qd.addSortField(AccountTable.AccountID);
		return getList(Account.class, qd.getSelectSQL(), limit);
	}
	/***
	 * getAccountsByClassMember
	 * @param classKey
	 */
	public List<Account> getAccountsByClassMember(int classKey) throws DataAccessException
	{
	    // NOLIMIT asks the inherited getList for every matching row.
	    return getAccountsByClassMember(classKey, NOLIMIT);
	}
	/**
	 * getAllPmtTypeAccounts
	 * @throws DataAccessException
	 */
	public List<Account> getAllPmtTypeAccounts() throws DataAccessException {
		QueryDef accountQueryDef = new QueryDef(AccountTable.Table, getDbDriver());
		// Filters on one fixed EntityType constant; no sort field is set.
		accountQueryDef.addParameter(AccountTable.EntityType, EntityType.NetZcomEntity.getKey());
		return getList(Account.class, accountQueryDef.getSelectSQL());
	}
}
