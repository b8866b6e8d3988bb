/*
 * Maps rows of the user table to ValviZoUser objects, writes them back, and runs the lookups and
 * bulk updates on those users. makeDTO is the row-to-object hook; after copying the user columns
 * it has a linked AccountDataBean add the account-side information to the same object. The lookups
 * by account key, email and lost-password key go through the inherited entity cache via
 * getCachedEntity and putCachedEntity. The bulk setters change many rows with one UPDATE over an
 * IN list and then evict the matching "ValviZoUser:<key>" cache entries. persist brackets its
 * account and user writes in begin and end, and the order of those writes depends on whether the
 * user is marked deleted.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.AccountSearchRequest;
import com.valvizo.extended.ListStringData;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ClassMemberTable;
import com.valvizo.table.ClassPolicyTable;
import com.valvizo.table.ValviZoClassTable;
import com.valvizo.table.ValviZoUserTable;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLPermission;
import com.valvizo.types.AccessLevel;
import com.valvizo.types.ClassType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ValviZoUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Inherits the connection handling, caching and query helpers from DataBean (getDTO, getList,
 * getSimpleObject, executeSql, begin/end), and supplies only the user-table mapping and SQL on top
 * of them.
 */
public class ValviZoUserDataBean extends DataBean {
	
	/*************************************************************************
	 * Constructor - makes data bean without a connection
	 *************************************************************************/
	
	public ValviZoUserDataBean() {
		super();
	}
	
	/*************************************************************************
	 * Constructor - uses existing sql work unit connection
	 * from parent data bean
	 *************************************************************************/
	
	public ValviZoUserDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}
	
	public ValviZoUserDataBean(DatabaseAccessor otherAccessor) {
		
		// Passes another DatabaseAccessor to the DataBean constructor so this bean can work
		// alongside an existing accessor instead of starting on its own.
		super(otherAccessor);
	}


	/*************************************************************************
	 * makeDTO
	 * 
	 * Make data transfer object from the current cursor position
	 * in the specified result set.
	 *************************************************************************/
	
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
	
		// Any other DTO type is left untouched, so a caller passing the wrong class gets an empty
		// object back rather than an exception from here.
		if(dto instanceof ValviZoUser) {
	
			ValviZoUser valviZoUser = (ValviZoUser)dto;
	
			// The account key becomes the user's key, and the same integer is the cache key used
			// by getCachedEntity(ValviZoUser.class, accountKey) in the lookups below.
			valviZoUser.setKey(getInt(rs, ValviZoUserTable.AccountKey));
			valviZoUser.setLastName(getString(rs, ValviZoUserTable.LastName));
			valviZoUser.setFirstName(getString(rs, ValviZoUserTable.FirstName));
			valviZoUser.setEmail(getString(rs, ValviZoUserTable.Email));
			// The PIN column is loaded into the password property, and persist writes the password
			// property back to PIN, so the two are the same stored value in both directions.
			valviZoUser.setPassword(getString(rs, ValviZoUserTable.PIN));
			valviZoUser.setCopyPin(getString(rs, ValviZoUserTable.CopyPIN));
			valviZoUser.setActive(getBoolean(rs, ValviZoUserTable.Active));
			valviZoUser.setCreditHold(getBoolean(rs, ValviZoUserTable.CreditHold));
			valviZoUser.setCreateDate(getDate(rs, ValviZoUserTable.CreateDate));
			valviZoUser.setLastLoginDate(getDate(rs, ValviZoUserTable.LastLoginDate));
			valviZoUser.setCardNo(getString(rs, ValviZoUserTable.CardNo));
			valviZoUser.setLdapDN(getString(rs, ValviZoUserTable.LdapDN));
			valviZoUser.setCustomerKey(getInt(rs, ValviZoUserTable.CustomerKey));
			valviZoUser.setRegionKey(getInt(rs, ValviZoUserTable.RegionKey));
			valviZoUser.setGroupKey(getInt(rs, ValviZoUserTable.GroupKey));
			valviZoUser.setSiteKey(getInt(rs, ValviZoUserTable.SiteKey));
			valviZoUser.setVendorKey(getInt(rs, ValviZoUserTable.VendorKey));
			valviZoUser.setResellerKey(getInt(rs, ValviZoUserTable.ResellerKey));
			// Access level is stored as a single character and resolved through AccessLevel.find;
			// persist writes getAccessLevel().getKey() back to the same column.
			valviZoUser.setAccessLevel(AccessLevel.find(getChar(rs, ValviZoUserTable.AccessLevelKey)));
			valviZoUser.setLostPasswordKey(getString(rs, ValviZoUserTable.LostPassKey));

			// The account bean is linked to this bean before use, then fills the account-side
			// fields, such as the account ID the login and search queries filter on, into the same
			// user object.
			AccountDataBean accountData = new AccountDataBean();

			accountData.link(this);
	
			accountData.populateAccountInfo(valviZoUser);

		}
		
	}
	
	/*************************************************************************
	 * persist
	 *************************************************************************/
	
	public ValviZoUser persist(ValviZoUser valviZoUser) throws DataAccessException {

		try {
			// begin() is matched by end() in the finally block, so the bracket closes even when
			// one of the account, mobile-link or user writes throws.
			begin();

			// For a live user the account record is persisted before the user row; for a deleted
			// user the mobile link is detached first and the account persist runs only after
			// persistDTO has handled the user row.
			if(!valviZoUser.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(valviZoUser);
			}
			else {// detach from mobile account (if persisting delete)
				MobileUserLinkDataBean mobileUserLinkData = new MobileUserLinkDataBean(this);
				mobileUserLinkData.detachValviZoAccountKey(valviZoUser.getKey());
			}

			// The UpdateDef collects every user column; persistDTO receives it together with the
			// primary-key name PK_GOPRINTUSER to write this user's row.
			UpdateDef updateDef = new UpdateDef(ValviZoUserTable.Table, getDbDriver());
	
			updateDef.addField(ValviZoUserTable.LastName, valviZoUser.getLastName());
			updateDef.addField(ValviZoUserTable.FirstName, valviZoUser.getFirstName());
			updateDef.addField(ValviZoUserTable.Email, valviZoUser.getEmail());
			updateDef.addField(ValviZoUserTable.PIN, valviZoUser.getPassword());
			updateDef.addField(ValviZoUserTable.CopyPIN, valviZoUser.getCopyPin());
			updateDef.addField(ValviZoUserTable.Active, valviZoUser.isActive());
			updateDef.addField(ValviZoUserTable.CreditHold, valviZoUser.isCreditHold());
			updateDef.addField(ValviZoUserTable.CreateDate, valviZoUser.getCreateDate());
			updateDef.addField(ValviZoUserTable.LastLoginDate, valviZoUser.getLastLoginDate());
			// without a card on file, store "<accountID>" as the card number
			if (!valviZoUser.isCardNoOnFile()) {
				// For account ID "jsmith" the stored card number becomes "<jsmith>". The user
				// object itself is changed, so the caller's object and the cached copy both carry
				// the generated value.
				valviZoUser.setCardNo('<' + valviZoUser.getAccountID() +'>');
			}
			updateDef.addField(ValviZoUserTable.CardNo, valviZoUser.getCardNo());
			updateDef.addField(ValviZoUserTable.LdapDN, valviZoUser.getLdapDN());
			updateDef.addField(ValviZoUserTable.CustomerKey, valviZoUser.getCustomerKey());
			updateDef.addField(ValviZoUserTable.RegionKey, valviZoUser.getRegionKey());
			updateDef.addField(ValviZoUserTable.GroupKey, valviZoUser.getGroupKey());
			updateDef.addField(ValviZoUserTable.SiteKey, valviZoUser.getSiteKey());
			updateDef.addField(ValviZoUserTable.VendorKey, valviZoUser.getVendorKey());
			updateDef.addField(ValviZoUserTable.ResellerKey, valviZoUser.getResellerKey());
			// getAccessLevel() must not be null here, since its key is read without a check.
			updateDef.addField(ValviZoUserTable.AccessLevelKey, valviZoUser.getAccessLevel().getKey());
			updateDef.addField(ValviZoUserTable.LostPassKey, valviZoUser.getLostPasswordKey());
	
			persistDTO(valviZoUser, updateDef,
					ValviZoUserTable.PK_GOPRINTUSER);

			// The deleted path persists the account last, after the user row and the mobile-link
			// detach.
			if(valviZoUser.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(valviZoUser);
			}
		}
		finally {
			end();
		}
	
		// Caching happens only after end() and only on the normal return; if any write throws,
		// nothing is put in the cache.
		return(putCachedEntity(valviZoUser));
		
	}
	
	/*************************************************************************
	 * setLastLoginDate
	 * 
	 * Just update the last login date
	 *************************************************************************/
	
	public void setLastLoginDate(ValviZoUser valviZoUser) throws DataAccessException {
		
		// Only LastLoginDate is written, for the row matching the user's key; this runs without
		// begin/end and does not touch the cache, so a cached user shows the new date only if it
		// is the same object passed in.
		UpdateDef updateDef = new UpdateDef(ValviZoUserTable.Table, getDbDriver());
	
		updateDef.addField(ValviZoUserTable.LastLoginDate, valviZoUser.getLastLoginDate());
		updateDef.addParameter(ValviZoUserTable.AccountKey, valviZoUser.getKey());

		executeSql("Update Account Last Login Date", updateDef.getUpdateSQL());
		
	}
	
	/*************************************************************************
	 * getUserCount
	 *************************************************************************/


	public int getUserCount() throws DataAccessException {
		
	    // Counts only rows with account key of 20 or more: for keys 1, 5, 20 and 21 the result is
	    // 2.
	    String sql = "SELECT COUNT(*) FROM " + ValviZoUserTable.Table
		+ " WHERE " + ValviZoUserTable.AccountKey
		+ " >= " + 20;

	    try {
			begin();
	
			ResultSet rs = executeSqlQuery(sql);
			
			try {
				// -1 is returned when the query yields no row at all.
				if (rs.next()) {
					return(rs.getInt(1));
				}
				else {
					return(-1);
				}
			}
			finally {
				// The inner finally closes the result set before the outer finally calls end().
				closeResultSet(rs);
			}
		}
		catch (SQLException ex) {
			// Only SQLException is wrapped here; DataAccessException from begin or executeSqlQuery
			// passes through unchanged.
			throw new DataAccessException("Failed to retrieve user count", ex);
		}
		finally {
			end();
		}
	}
	
	/*************************************************************************
	 * getAllAccountKeys
	 *************************************************************************/

	public List<Integer> getAllAccountKeys() throws DataAccessException {
		
		// No filter is applied, so unlike getUserCount this includes the keys below 20 and
		// inactive users.
		QueryDef queryDef = new QueryDef(getDbDriver());

		queryDef.addTable(ValviZoUserTable.Table);
		queryDef.addField(ValviZoUserTable.AccountKey);
		
		return(getSimpleList(Integer.class, queryDef.getSelectSQL()));
		
	}

	/*************************************************************************
	 * getActiveUserByAccountKey
	 *************************************************************************/
	
	public ValviZoUser getActiveUserByAccountKey(int accountKey) throws DataAccessException {
		
		// A cache hit decides from the cached active flag alone, returning null for an inactive
		// cached user without asking the database.
		ValviZoUser user = getCachedEntity(ValviZoUser.class, accountKey);

		if (user != null) {
			
			if (user.isActive()) {
				return(user);
			}
			else {
				return(null);
			}
		}
		else {
			
			// On a miss both the key and Active = true must match, so an inactive user yields no
			// row; whatever getDTO returns is then passed through putCachedEntity and returned.
			QueryDef queryDef = new QueryDef(ValviZoUserTable.Table, getDbDriver());
		
			queryDef.addParameter(ValviZoUserTable.AccountKey, accountKey);
			queryDef.addParameter(ValviZoUserTable.Active, getSqlBooleanValue(true));
		
			user = getDTO(ValviZoUser.class, queryDef.getSelectSQL());
			
			return(putCachedEntity(user));
		}
	}
	
	/*************************************************************************
	 * getAllActiveUsers
	 *************************************************************************/
	
	public List<ValviZoUser> getAllActiveUsers() throws DataAccessException {
		
		// Unlike get100ActiveUsers, this applies no row limit and does not exclude the reserved
		// keys or the superadmin and admin accounts.
		QueryDef queryDef = new QueryDef(ValviZoUserTable.Table, getDbDriver());
	
		queryDef.addParameter(ValviZoUserTable.Active, getSqlBooleanValue(true));

		return(getList(ValviZoUser.class, queryDef.getSelectSQL()));
		
	}
	
	
	/*************************************************************************
	 * get100ActiveUsers
	 *************************************************************************/
	
	public List<ValviZoUser> get100ActiveUsers() throws DataAccessException {
		// The user table is aliased "gpu" and the account table "acnt"; the inner join drops any
		// user without a matching account row.
		QueryDef queryDef = new QueryDef(ValviZoUserTable.Table, "gpu", getDbDriver());
		
		// exclude the superadmin and admin users
		queryDef.addTable(AccountTable.Table, "acnt");
		JoinDef accountUserJoinDef = new JoinDef(AccountTable.Table,JoinDef.InnerJoin);
		accountUserJoinDef.addParameter(AccountTable.AccountKey,ValviZoUserTable.AccountKey);
		queryDef.addJoin(accountUserJoinDef);
		queryDef.addParameter(ValviZoUserTable.Active, getSqlBooleanValue(true));
		
		QueryParameter superadmin = new QueryParameter(AccountTable.AccountID, "!=", "superadmin");
		queryDef.addParameter(superadmin);
		QueryParameter admin = new QueryParameter(AccountTable.AccountID, "!=", "admin");
		queryDef.addParameter(admin);
		// At most 100 rows are returned through getList's limit argument; no sort is added, so
		// which 100 come back is left to the database.
		return(getList(ValviZoUser.class, queryDef.getSelectSQL(), 100));
	}
	
	
	
	/*************************************************************************
	 * getUserByAccountKey
	 *************************************************************************/
	
	public ValviZoUser getUserByAccountKey(int accountKey) throws DataAccessException {
		
		// A cache hit is returned whatever its active state; a miss queries by key alone and
		// caches the result.
		ValviZoUser user = getCachedEntity(ValviZoUser.class, accountKey);

		if (user != null) {
			return(user);
		}
		else {
			
			QueryDef queryDef = new QueryDef(ValviZoUserTable.Table, getDbDriver());
		
			queryDef.addParameter(ValviZoUserTable.AccountKey, accountKey);
		
			user = getDTO(ValviZoUser.class, queryDef.getSelectSQL());
			
			return(putCachedEntity(user));
		}
	}
	
	/*************************************************************************
	 * getUserByAccountIDAndPassword
	 *************************************************************************/
	
	public ValviZoUser getUserByAccountIDAndPassword(String accountID,
		String password) throws DataAccessException {
		
		// The account table is joined so the account ID, which lives there, can be filtered on.
		QueryDef queryDef = new QueryDef(ValviZoUserTable.Table, "gpu", getDbDriver());

		queryDef.addTable(AccountTable.Table, "acct");
	
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		
		joinDef.addParameter(AccountTable.AccountKey, ValviZoUserTable.AccountKey);
		queryDef.addJoin(joinDef);
	
		QueryParameter accountIDParameter = new QueryParameter(AccountTable.AccountID, accountID);
		
		accountIDParameter.setIgnoreCase(true);
		
		// The password is compared as given against the PIN column, unlike getUserByCardNoAndPin,
		// which encodes the PIN first; both the account ID and the password match ignoring case.
		QueryParameter passwordParameter = new QueryParameter(ValviZoUserTable.PIN, password);
		
		passwordParameter.setIgnoreCase(true);
		
		queryDef.addParameter(accountIDParameter);
		queryDef.addParameter(passwordParameter);
	
		// No Active filter is applied here and the result is not cached.
		return(getDTO(ValviZoUser.class, queryDef.getSelectSQL()));
		
	}
	
	
	/*************************************************************************
	 * isCardNoInUse
	 * 
	 * Check whether any user has the specified card number.
	 *************************************************************************/

	public boolean isCardNoInUse(String cardNo) throws DataAccessException {
		
		// Only the CardNo column is selected, and the match is exact and over all users, active or
		// not; any non-null value returned means the card is taken.
		QueryDef queryDef = new QueryDef(getDbDriver());

		queryDef.addTable(ValviZoUserTable.Table);
		queryDef.addField(ValviZoUserTable.CardNo);		
		queryDef.addParameter(ValviZoUserTable.CardNo, cardNo);
		
		String queriedCardNo = getSimpleObject(String.class, queryDef.getSelectSQL());
		
		return(queriedCardNo != null);
	}
	
	/*************************************************************************
	 * getOtherAccountIdForCardNo
	 * 
	 * Get the account ID for the specified card number, only if a
	 * different user (not the user with the specified key)
	 * is using that card.
	 *************************************************************************/

	public String getOtherAccountIdForCardNo(String cardNo, int accountKey) throws DataAccessException {
	 
		String accountId = null;

		// getUserByCardNo finds only active users and matches ignoring case. Example: if the card
		// belongs to key 42, passing accountKey 42 returns null, while passing 7 returns user 42's
		// account ID. A card held only by an inactive user also gives null.
		ValviZoUser user = getUserByCardNo(cardNo);

		if( null != user && user.getKey() != accountKey ) {
			accountId = user.getAccountID();
		}
		
		return( accountId );

	}
	
	/*************************************************************************
	 * isInactiveUser
	 *************************************************************************/

	public boolean isInactiveUser(int accountKey) throws DataAccessException {
		
		ValviZoUser user = getCachedEntity(ValviZoUser.class, accountKey);	
		// A cached user answers directly by negating its active flag.
		if ( null != user ) return(!user.isActive());
		
		// not cached - just query the active flag

		QueryDef queryDef = new QueryDef(getDbDriver());
		queryDef.addTable(ValviZoUserTable.Table);
		queryDef.addField(ValviZoUserTable.Active);	
		queryDef.addParameter(ValviZoUserTable.AccountKey, accountKey);

		// The result is not cached. An unknown key gives null here, so isInactiveUser(999) for a
		// missing key returns false.
		Boolean active = getSimpleObject(Boolean.class, queryDef.getSelectSQL());
		
		// true only if the user is found and inactive
		return( null != active && active.equals(Boolean.FALSE) );

	}
	/*************************************************************************
	 * getUserByAccountID
	 *************************************************************************/
	
	public ValviZoUser getUserByAccountID(String accountID) throws DataAccessException {
		
		// Same join as the password lookup but with no password or Active filter; the account ID
		// matches ignoring case and the result is not cached.
		QueryDef queryDef = new QueryDef(ValviZoUserTable.Table, "gpu", getDbDriver());

		queryDef.addTable(AccountTable.Table, "acct");
	
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		
		joinDef.addParameter(AccountTable.AccountKey, ValviZoUserTable.AccountKey);
		queryDef.addJoin(joinDef);
	
		QueryParameter accountIDParameter = new QueryParameter(AccountTable.AccountID, accountID);
		
		accountIDParameter.setIgnoreCase(true);
		
		queryDef.addParameter(accountIDParameter);
	
		return(getDTO(ValviZoUser.class, queryDef.getSelectSQL()));
		
	}
	
	
	
	/*************************************************************************
	 * getUserByCardNo
	 *************************************************************************/
	
	public ValviZoUser getUserByCardNo(String cardNo) throws DataAccessException {
		// The card number matches ignoring case, and only active users qualify.
		QueryDef queryDef = new QueryDef(ValviZoUserTable.Table, "gpu", getDbDriver());

		queryDef.addTable(AccountTable.Table, "acct");
	
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		
		joinDef.addParameter(AccountTable.AccountKey, ValviZoUserTable.AccountKey);
		queryDef.addJoin(joinDef);
	
		QueryParameter cardNoParameter = new QueryParameter(ValviZoUserTable.CardNo, cardNo);
		
		cardNoParameter.setIgnoreCase(true);
		
		queryDef.addParameter(cardNoParameter);
		// The Active filter is what makes getOtherAccountIdForCardNo ignore inactive holders of a
		// card.
		queryDef.addParameter(ValviZoUserTable.Active, getSqlBooleanValue(true));
	
		return(getDTO(ValviZoUser.class, queryDef.getSelectSQL()));
		
	}

	/*************************************************************************
	 * getUsersByAccountSearchRequest
	 *************************************************************************/
	
	public List<ValviZoUser> getUsersByAccountSearchRequest(
		AccountSearchRequest searchRequest, int customerKey, int siteKey)
		throws DataAccessException {
		// if no parameters were specified, just return the first 100 active users
		if(searchRequest != null       && 
				searchRequest.getAccountId() == null && 
				searchRequest.getCardNo() == null    &&
				searchRequest.getEmail() == null     &&
				searchRequest.getFirstName() == null &&
				searchRequest.getLastName() == null  && 
				searchRequest.getClassKey() == null  &&
				searchRequest.getRefNum() == null    && 
				searchRequest.isActive() == null     &&
				searchRequest.getLdapKey() ==null    &&
				searchRequest.getInactiveSince() == null &&
				customerKey <= 0 && siteKey <= 0
		) {
			// The shortcut needs a non-null request with every filter null and both keys at most
			// 0; the sort column is not part of the check, so a request carrying only a sort
			// column still gets the unsorted 100-user list.
			return(get100ActiveUsers());
		}

		// The constant is passed as the last argument of the four-argument QueryParameter
		// constructors below.
		final boolean IGNORE_CASE = true;
	
		QueryDef queryDef = new QueryDef(ValviZoUserTable.Table,
			"gpu", getDbDriver());
		
		queryDef.addTable(AccountTable.Table,"acnt");
		// The inner join keeps only users with an account row, which the account ID, RefNo and
		// UpdateDate filters need.
		JoinDef accountUserJoinDef = new JoinDef(AccountTable.Table,JoinDef.InnerJoin);
		accountUserJoinDef.addParameter(AccountTable.AccountKey,ValviZoUserTable.AccountKey);
		queryDef.addJoin(accountUserJoinDef);
		// skip the reserved account keys below 20
		QueryParameter nonReservedKeysParam = new QueryParameter(ValviZoUserTable.AccountKey, ">=", 20);
		queryDef.addParameter(nonReservedKeysParam);
		
		// 
		// first priority go for the Customer key
		//
		if (customerKey > 0) {

			// Customer key wins over site key: with customerKey 3 and siteKey 8 only CustomerKey =
			// 3 is applied, and the site is ignored.
			QueryParameter param = new QueryParameter(
				ValviZoUserTable.CustomerKey, "=", customerKey, IGNORE_CASE);
		
			queryDef.addParameter(param);

		}
		// otherwise filter by site key
		else if (siteKey > 0 ) {
			
			QueryParameter param = new QueryParameter(
					ValviZoUserTable.SiteKey, "=", siteKey, IGNORE_CASE);
		
				queryDef.addParameter(param);
		}
		
		// exclude the superadmin and admin users
		QueryParameter superadmin = new QueryParameter(AccountTable.AccountID, "!=", "superadmin");
		queryDef.addParameter(superadmin);
		QueryParameter admin = new QueryParameter(AccountTable.AccountID, "!=", "admin");
		queryDef.addParameter(admin);
		
		// if I want to find a specific username
		// then append the query parameter with LIKE 'username%'
		// otherwise we'll ignore this query parameter
		if(searchRequest.getAccountId() != null) {
			// Prefix match: "jo" becomes LIKE 'jo%', so "john" and "jo" both match.
			QueryParameter loginNameParam = new QueryParameter(
				AccountTable.AccountID, "LIKE", searchRequest.getAccountId() + '%',
				IGNORE_CASE);

			queryDef.addParameter(loginNameParam);
		}

		if(searchRequest.getClassKey() != null) {
			
			// The class-member table is inner-joined only when a class key is given, so the result
			// is limited to members of that class.
			queryDef.addTable(ClassMemberTable.Table, "cm");
		
			JoinDef classUserJoinDef = new JoinDef(
				ClassMemberTable.Table, JoinDef.InnerJoin);
			
			classUserJoinDef.addParameter(ClassMemberTable.AccountKey,
				ValviZoUserTable.AccountKey);
			
			queryDef.addJoin(classUserJoinDef);
			
			queryDef.addParameter(ClassMemberTable.ClassKey, searchRequest.getClassKey());
		}
		
		if(searchRequest.getAccountId() != null) {
			QueryParameter accountIDParam = new QueryParameter(
				AccountTable.AccountID, "LIKE",
				searchRequest.getAccountId() + '%', IGNORE_CASE);
			queryDef.addParameter(accountIDParam);
		}

		//TODO: make an array of these strings and loop through them
		if(searchRequest.getLastName() != null) {
			QueryParameter lastNameParam = new QueryParameter(
				ValviZoUserTable.LastName, "LIKE",
				searchRequest.getLastName() + '%', IGNORE_CASE);
			
			queryDef.addParameter(lastNameParam);
		}

		if(searchRequest.getFirstName() != null) {
			QueryParameter firstNameParam = new QueryParameter(
				ValviZoUserTable.FirstName, "LIKE",
				searchRequest.getFirstName() + '%', IGNORE_CASE);
			
			queryDef.addParameter(firstNameParam);
		}
		
		if(searchRequest.getCardNo() != null) {
			queryDef.addParameter(new QueryParameter(
				ValviZoUserTable.CardNo, "LIKE",
				searchRequest.getCardNo() + '%', IGNORE_CASE));
		}
		
		if(searchRequest.getRefNum() != null) {
			// RefNo is an exact match, unlike the LIKE prefix matches on the text fields.
			queryDef.addParameter(AccountTable.RefNo, searchRequest.getRefNum());
		}

		if(searchRequest.getEmail() != null) {
			QueryParameter emailParam = new QueryParameter(
				ValviZoUserTable.Email, "LIKE",
				searchRequest.getEmail() + '%', IGNORE_CASE);
			
			queryDef.addParameter(emailParam);
		}
		
		// high watermark of updatedate
		if(searchRequest.getInactiveSince() != null) {
			// Keeps accounts whose UpdateDate is on or before the given value, so a later update
			// removes an account from the result.
			QueryParameter inactiveSinceParam = new QueryParameter(
					AccountTable.UpdateDate, "<=", searchRequest.getInactiveSince() );
			queryDef.addParameter(inactiveSinceParam);
		}
		
		if(searchRequest.isActive() != null) {
			// A null isActive leaves both active and inactive users in the result.
			queryDef.addParameter(ValviZoUserTable.Active,
				getSqlBooleanValue(searchRequest.isActive().booleanValue()));
		}

		// see if the user specified a column to sort by
		// choose from any of the user's viewable columns
		if(searchRequest.getSortColumnName() != null) {
			// Only the listed names choose a column; any other name falls back to AccountID
			// ascending, and UpdateDate alone sorts descending so the most recent updates come
			// first.
			String sortColumn = searchRequest.getSortColumnName();
			
			if(sortColumn.equals("AccountID")) {
				queryDef.addSortField(AccountTable.AccountID);
			} else if (sortColumn.equals("LastName")) {
				queryDef.addSortField(ValviZoUserTable.LastName);
			} else if (sortColumn.equals("Email")) {
				queryDef.addSortField(ValviZoUserTable.Email);
			} else if (sortColumn.equals("CardNo")) {
				queryDef.addSortField(ValviZoUserTable.CardNo);
			} else if (sortColumn.equals("RefNo")) {
				queryDef.addSortField(AccountTable.RefNo);
			} else if (sortColumn.equals("Status")) {
				queryDef.addSortField(ValviZoUserTable.Active);
			} else if (sortColumn.equals("UpdateDate")) {
				queryDef.addSortDef(new SortDef(AccountTable.UpdateDate, SortDef.SORT_DESCENDING));
			} else { // default action
				queryDef.addSortField(AccountTable.AccountID);
			}
		} else { // default
			queryDef.addSortField(AccountTable.AccountID);
		}

		// No row limit applies on this path, unlike the 100-row shortcut.
		return(getList(ValviZoUser.class, queryDef.getSelectSQL()));
	}

	/*************************************************************************
	 * getUserByEmail
	 *************************************************************************/
	
	public ValviZoUser getUserByEmail(String emailAddress) throws DataAccessException {
		
		// The email is matched exactly as passed, with no ignore-case and no Active filter, and
		// the result is cached.
		QueryDef queryDef = new QueryDef(ValviZoUserTable.Table, getDbDriver());
	
		queryDef.addParameter(ValviZoUserTable.Email, emailAddress);
		
		ValviZoUser user = getDTO(ValviZoUser.class, queryDef.getSelectSQL());
		
		return(putCachedEntity(user));
		
	}
	
	/*************************************************************************
	 * setUsersPINs
	 *************************************************************************/

	public void setUsersPINs(ListStringData accountKeys, String md5Base64EncodedPIN) throws DataAccessException {
				
		UpdateDef updateDef = new UpdateDef(ValviZoUserTable.Table, getDbDriver());
	
		// One UPDATE sets the same PIN value for every listed account.
		updateDef.addField(ValviZoUserTable.PIN, md5Base64EncodedPIN);
		
		// getEntryStringForSqlWithParens supplies the parenthesised key list for the IN clause.
		updateDef.addParameter(new QueryParameter(
				ValviZoUserTable.AccountKey, "IN", accountKeys.getEntryStringForSqlWithParens()));

		executeSql("Update Account PINs", updateDef.getUpdateSQL());
		
		// remove from the cache
		int[] entries = accountKeys.getIntArray();
		
		for(int accountKey : entries) {
			// The key format built here must match the one user entities are cached under, or
			// stale copies survive; keys 12 and 15 remove "ValviZoUser:12" and "ValviZoUser:15".
			getCache().remove("ValviZoUser:" + accountKey);
		}

	}

	/*************************************************************************
	 * setUsersActive
	 *************************************************************************/
	
	public void setUsersActive(ListStringData accountKeys, boolean active) throws DataAccessException {
		
		UpdateDef updateDef = new UpdateDef(ValviZoUserTable.Table, getDbDriver());
	
		updateDef.addField(ValviZoUserTable.Active, active);

		updateDef.addParameter(new QueryParameter(
				ValviZoUserTable.AccountKey, "IN", accountKeys.getEntryStringForSqlWithParens()));
	
		// The boolean chooses only the label passed to executeSql; the UPDATE itself is the same
		// apart from the value written.
		executeSql((active ? "Activate" : "Deactivate") + " Accounts", updateDef.getUpdateSQL());
	
		// remove from the cache
		int[] entries = accountKeys.getIntArray();
		
		for(int accountKey : entries) {
			getCache().remove("ValviZoUser:" + accountKey);
		}
		
	}
	
	/*************************************************************************
	 * setUsersCreditHold
	 *************************************************************************/
	
	public void setUsersCreditHold(ListStringData accountKeys, boolean creditHold) throws DataAccessException {
		
		UpdateDef updateDef = new UpdateDef(ValviZoUserTable.Table, getDbDriver());
	
		updateDef.addField(ValviZoUserTable.CreditHold, creditHold);

		updateDef.addParameter(new QueryParameter(
				ValviZoUserTable.AccountKey, "IN", accountKeys.getEntryStringForSqlWithParens()));
	
		// The cache eviction that follows works the same way as in setUsersActive.
		executeSql((creditHold ? "Enable" : "Disable") + " credit hold for Accounts", updateDef.getUpdateSQL());
	
		// remove from the cache
		int[] entries = accountKeys.getIntArray();
		
		for(int accountKey : entries) {
			getCache().remove("ValviZoUser:" + accountKey);
		}
		
	}	
	
	/*************************************************************************
	 * getCashierAccountKeys
	 *************************************************************************/

	public List<Integer> getCashierAccountKeys() throws DataAccessException {

		StringBuilder sql = new StringBuilder();

		String classMemberAlias = "cm";
		String classPolicyAlias = "cp";
		
		// DISTINCT collapses repeats, so a user who belongs to two classes with a cashier policy
		// appears once.
		sql.append("SELECT DISTINCT " + classMemberAlias + '.' + ClassMemberTable.AccountKey);
		sql.append(" FROM " + ClassPolicyTable.Table + ' ' + classPolicyAlias);
		sql.append(" INNER JOIN " + ClassMemberTable.Table + ' ' + classMemberAlias);
		sql.append(" ON " + classPolicyAlias + '.' + ClassPolicyTable.ClassKey);
		sql.append(" = " + classMemberAlias + '.' + ClassMemberTable.ClassKey);
		sql.append(" WHERE " + classPolicyAlias + '.' + ClassPolicyTable.ACLCode);
		// A class qualifies when its policy row has ACL code CASHIER_ROLE_ID and any permission
		// other than NONE.
		sql.append(" = " + ACLCode.CASHIER_ROLE_ID + " AND ");
		sql.append(classPolicyAlias + '.' + ClassPolicyTable.ACLPermission);
		sql.append(" <> " + ACLPermission.NONE.getId());

		return(getSimpleList(Integer.class, sql.toString()));

	}

	/*************************************************************************
	 * getInactiveUserAccountKeys
	 *************************************************************************/

	public List<Integer> getInactiveUserAccountKeys() throws DataAccessException {

		String classMemberAlias = "cm";
		String valviZoUserAlias = "gpu";
		String valviZoClassAlias = "gpc";

		StringBuilder sql = new StringBuilder();

		sql.append("SELECT " + valviZoUserAlias + '.' + ValviZoUserTable.AccountKey);
		sql.append(" FROM " + ValviZoUserTable.Table + ' ' + valviZoUserAlias);
		// The outer query matches users whose Active column holds 'N' and whose key is 20 or more.
		sql.append(" WHERE " + ValviZoUserTable.Active + " = '" + "N" + '\'');
		sql.append(" AND " + valviZoUserAlias + '.' + ValviZoUserTable.AccountKey);
		sql.append(" >= " + 20);
		sql.append(" AND " + valviZoUserAlias + '.' + ValviZoUserTable.AccountKey);
		// The subquery removes anyone who belongs to a class of type ADMIN, so an inactive user
		// with key 25 in an admin class is left out.
		sql.append(" NOT IN " + " ( SELECT " + classMemberAlias + '.' + ClassMemberTable.AccountKey);
		sql.append("    FROM " + ClassMemberTable.Table + ' ' + classMemberAlias);
		sql.append("     INNER JOIN " + ValviZoClassTable.Table + ' ' + valviZoClassAlias);
		sql.append("       ON " + classMemberAlias + '.' + ClassMemberTable.ClassKey);
		sql.append(" = " + valviZoClassAlias + '.' + ValviZoClassTable.ClassKey);
		sql.append("      WHERE " + valviZoClassAlias + '.');
		sql.append(ValviZoClassTable.ClassType + " = '" + ClassType.ADMIN.getId() + "')");

		return(getSimpleList(Integer.class, sql.toString()));

	}
	
	/*************************************************************************
	 * getUserByCardNoAndPin
	 *************************************************************************/
	
	public ValviZoUser getUserByCardNoAndPin(String cardSwipeData, String cardPIN) throws DataAccessException {
		
		QueryDef queryDef = new QueryDef(ValviZoUserTable.Table, "gpu",  getDbDriver());

		queryDef.addTable(AccountTable.Table, "acct");

		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
	
		joinDef.addParameter(AccountTable.AccountKey, ValviZoUserTable.AccountKey);
		
		queryDef.addJoin(joinDef);

		QueryParameter cardNoParameter = new QueryParameter(ValviZoUserTable.CardNo, cardSwipeData);
		
		cardNoParameter.setIgnoreCase(true);
		
		// The PIN is passed through MD5Base64.encode and compared exactly against the stored PIN,
		// while the card data matches ignoring case.
		QueryParameter cardNoPINParameter = new QueryParameter(ValviZoUserTable.PIN, MD5Base64.encode(cardPIN));

		queryDef.addParameter(cardNoParameter);
		queryDef.addParameter(cardNoPINParameter);

		// Only active users qualify, and the result is not cached.
		queryDef.addParameter(ValviZoUserTable.Active, getSqlBooleanValue(true));

		return(getDTO(ValviZoUser.class, queryDef.getSelectSQL()));
		
	}

	/*************************************************************************
	 * getLostPasswordUser
	 *************************************************************************/
	
	public ValviZoUser getLostPasswordUser(String lookupKey) throws DataAccessException {
		
		QueryDef queryDef = new QueryDef(ValviZoUserTable.Table, getDbDriver());
	
		// The lookup key must match LostPassKey exactly; there is no Active filter, and the result
		// is cached like the other single-user lookups.
		queryDef.addParameter(ValviZoUserTable.LostPassKey, lookupKey);
		
		ValviZoUser user = getDTO(ValviZoUser.class, queryDef.getSelectSQL());
		
		return(putCachedEntity(user));
		
	}
	

}
