/*
 * Stores links between mobile usernames and account keys, and moves print jobs onto a user's
 * account when a link is claimed. A link with no known account points at
 * Account.DEFAULT_SYSTEM_ACCOUNT_KEY. getOrCreateMobileUserLink assigns that key to new links, and
 * both detach methods restore it. Lookups by username are case-insensitive, so differently cased
 * names resolve to the same link. updatePrintJobMobileUserLink repoints the link, then rewrites
 * the user name columns of the print job and dequeued job rows carrying that link key, all between
 * one begin() and end(). The two update methods keyed by link key load the link and the user, then
 * delegate to it.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.table.MobileUserLinkTable;
import com.valvizo.table.PrintJobTable;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.MobileUserLink;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileUserLinkDataBean extends DataBean {
	private static final Logger log = LoggerFactory.getLogger(MobileUserLinkDataBean.class);

	public MobileUserLinkDataBean() {
	}

	public MobileUserLinkDataBean(SqlWorkUnit sqlWorkUnit) { // -- only required
																// if Entities
																// interact
																// within SQL
																// Statements
		super(sqlWorkUnit);
	}

	public MobileUserLinkDataBean(DatabaseAccessor otherAccessor) {
		super(otherAccessor);
	}

	@Override
	public void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		if (dto instanceof MobileUserLink) {
			// -- copy mobile user link information from the result set
			MobileUserLink mobileUserLink = (MobileUserLink) dto;
			// The link's own key comes from LinkKey, and AccountKey is a separate field, so a link
			// can be repointed to another account without changing its key.
			mobileUserLink.setKey(getInt(rs, MobileUserLinkTable.LinkKey));
			mobileUserLink.setAccountKey(getInt(rs, MobileUserLinkTable.AccountKey));
			mobileUserLink.setMobileUsername(getString(rs, MobileUserLinkTable.MobileUsername));
		}

	}

	public MobileUserLink persist(MobileUserLink mobileUserLink) throws DataAccessException {
		try {
			// begin() and end() bracket the write, and end() runs in finally even if persistDTO
			// throws.
			begin();
			UpdateDef updateDef = new UpdateDef(MobileUserLinkTable.Table, getDbDriver());
			updateDef.addField(MobileUserLinkTable.AccountKey, mobileUserLink.getAccountKey());
			updateDef.addField(MobileUserLinkTable.MobileUsername, mobileUserLink.getMobileUsername());
			persistDTO(mobileUserLink, updateDef, MobileUserLinkTable.PK_MOBILEUSERLINK);
		} finally {
			end();
		}
		// Returns the same object it was given, now persisted.
		return mobileUserLink;
	}

	public MobileUserLink getMobileUserLink(String mobileUsername) throws DataAccessException {
		QueryDef queryDef = new QueryDef(MobileUserLinkTable.Table, getDbDriver());
		queryDef.addParameter(MobileUserLinkTable.MobileUsername, mobileUsername);
		// The no-lock hint is set here and on the other link reads. Case-insensitive matching
		// means "Bob" and "bob" find the same row.
		queryDef.setNoLockHint(true);
		queryDef.setCaseInsensitiveSearch(true);
		return getDTO(MobileUserLink.class, queryDef.getSelectSQL());
	}

	public MobileUserLink getMobileUserLink(int mobileUserLinkKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(MobileUserLinkTable.Table, getDbDriver());
		queryDef.addParameter(MobileUserLinkTable.LinkKey, mobileUserLinkKey);
		queryDef.setNoLockHint(true);
		return getDTO(MobileUserLink.class, queryDef.getSelectSQL());
	}

	public MobileUserLink getOrCreateMobileUserLink(String mobileUsername) throws DataAccessException {
		//-- Will return an existing MobileUserLink, or a new one if none found
		MobileUserLink mobileUserLink = getMobileUserLink(mobileUsername);
		
		// When no link exists for the username, a new one pointing at the default system account
		// is created and saved at once, so later calls find it instead of creating another.
		if (mobileUserLink == null) {
			mobileUserLink = new MobileUserLink();
			mobileUserLink.setAccountKey(Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
			mobileUserLink.setMobileUsername(mobileUsername);
			mobileUserLink = persist(mobileUserLink);
		}
		
		return mobileUserLink;
	}
	
	public MobileUserLink updateMobileNameWithAccountID(String mobileUsername, int accountKey) throws DataAccessException {
		//-- Will return an existing MobileUserLink, or a new one if none found
		MobileUserLink mobileUserLink = getMobileUserLink(mobileUsername);
		
		// There are three outcomes. With no link yet, one is created for accountKey. A link
		// pointing at another account, say 12 when 40 is passed, is repointed to 40 and saved. A
		// link already on 40 is returned with no write at all.
		if (mobileUserLink == null) {
			mobileUserLink = new MobileUserLink();
			mobileUserLink.setAccountKey(accountKey);
			mobileUserLink.setMobileUsername(mobileUsername);
			mobileUserLink = persist(mobileUserLink);
		} else if (mobileUserLink.getAccountKey() != accountKey) {
			mobileUserLink.setAccountKey(accountKey);
			mobileUserLink = persist(mobileUserLink);
		}	
		
		return mobileUserLink;
	}
	
	public List<MobileUserLink> getMobileUserLinks() throws DataAccessException {
		//-- skips pre-seeded mobile user links up to the default system account key
		QueryDef queryDef = new QueryDef(MobileUserLinkTable.Table, getDbDriver());
		// Keys at or below the default system account key are excluded, so if that constant were
		// N, the lowest link key returned would be N+1.
		QueryParameter parameter = new QueryParameter(MobileUserLinkTable.LinkKey, ">", Account.DEFAULT_SYSTEM_ACCOUNT_KEY);		
		queryDef.addParameter(parameter);
		queryDef.addSortField(MobileUserLinkTable.MobileUsername);
		queryDef.setNoLockHint(true);
		return getList(MobileUserLink.class, queryDef.getSelectSQL());
	}

	public List<MobileUserLink> getMobileUserLinks(int accountkey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(MobileUserLinkTable.Table, getDbDriver());
		queryDef.addParameter(MobileUserLinkTable.AccountKey, accountkey);
		queryDef.addSortField(MobileUserLinkTable.MobileUsername);
		queryDef.setNoLockHint(true);
		return getList(MobileUserLink.class, queryDef.getSelectSQL());
	}
	
	public int updateMobileUserLinkForValviZoUser( int linkKey,  ValviZoUser valvizoUser) throws DataAccessException {
		//-- Associate a Mobile user link to a ValviZo user and update all print jobs assigned to that mobile link key with the ValviZo account ID
		MobileUserLink userLink = getMobileUserLink(linkKey);
		return updatePrintJobMobileUserLink(userLink, valvizoUser);
	}
	
	public int updateMobileUserLinkForAccountID(int linkKey, String accountID) throws DataAccessException {
		MobileUserLink userLink = getMobileUserLink(linkKey);
		// The user is looked up through a new ValviZoUserDataBean that is not linked to this bean.
		// If no user is found, the null user likewise leads to a return of 0.
		ValviZoUserDataBean userData = new ValviZoUserDataBean();
		ValviZoUser valvizoUser = userData.getUserByAccountID(accountID);

		return updatePrintJobMobileUserLink(userLink, valvizoUser);
		
	}
	
	public int updatePrintJobMobileUserLink(MobileUserLink userLink, ValviZoUser valvizoUser) throws DataAccessException{
		int countClaimed = 0;
		
		// Nothing is written and 0 is returned unless all of these hold: the link and the user are
		// both present, the link's username is not the one fixed excluded address, the user is not
		// the guest account, and the link key is above the default system account key. Because of
		// the last condition, seeded links are never claimed.
		if (userLink != null && !"printeron@valvizo.com".equalsIgnoreCase(userLink.getMobileUsername()) && valvizoUser != null && !valvizoUser.getAccountID().equals(Account.GUEST_ACCOUNT_ID)
		 && userLink.getKey() > Account.DEFAULT_SYSTEM_ACCOUNT_KEY) {
			try {
				begin();
				
				// The link is repointed to the user's key and saved first; persist's own begin()
				// and end() nest inside the ones opened above.
				userLink.setAccountKey(valvizoUser.getKey());
				persist(userLink);
				
				UpdateDef updateDef = null;
				
				updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());

				updateDef.addField(PrintJobTable.UserName, valvizoUser.getAccountID());
				updateDef.addField(PrintJobTable.ValviZoUsername, valvizoUser.getAccountID());
				updateDef.addParameter(PrintJobTable.MobileUserLinkKey, userLink.getKey());

				// Every print job row carrying this link key gets the user's account ID in both
				// name columns, and the executeSql result is added to the returned count.
				countClaimed += executeSql("Update all mobile print jobs assigned to this Link " + userLink.getKey(), updateDef.getUpdateSQL());
				
				updateDef = new UpdateDef(DequeuedJobTable.Table, getDbDriver());

				updateDef.addField(PrintJobTable.UserName, valvizoUser.getAccountID());
				updateDef.addField(PrintJobTable.ValviZoUsername, valvizoUser.getAccountID());
				updateDef.addParameter(PrintJobTable.MobileUserLinkKey, userLink.getKey());

				// The same two columns are set on dequeued job rows for the link, and this result
				// is added as well, so the return value is the sum of both updates.
				countClaimed += executeSql("Update all mobile dequeued print jobs assigned to this Link " + userLink.getKey(), updateDef.getUpdateSQL());
			} catch(Exception e) {
				countClaimed = 0;
				// Any failure, including one from persist above, is rethrown as a
				// DataAccessException naming the mobile username and the account ID, so no count
				// reaches the caller.
				throw new DataAccessException("Database error claiming mobile print jobs from " + userLink.getMobileUsername() + " for user " + valvizoUser.getAccountID(), e);
			}finally {
				end();
			}
		}
			
		return countClaimed;
	}

	// detach a ValvizoAccoundKey
	public void detachValviZoAccountKey(int accountKey) throws DataAccessException {
		try {
			begin();

			UpdateDef updateDef = new UpdateDef(MobileUserLinkTable.Table, getDbDriver());

			// Every link currently pointing at accountKey is moved back to the default system
			// account key; the links themselves stay in the table.
			updateDef.addField(MobileUserLinkTable.AccountKey, Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
			updateDef.addParameter(new QueryParameter(MobileUserLinkTable.AccountKey, " = ", accountKey));

			executeSql("Detach ValviZo account from Mobile User Link", updateDef.getUpdateSQL());
		} catch(Exception e) {
			throw new DataAccessException("Database error detaching ValviZo account from Mobile User Link ",e);
		}finally {
			end();
		}
	}
	
	public void detachMobileUserLink(int linkKey) throws DataAccessException {
		try {
			begin();

			UpdateDef updateDef = new UpdateDef(MobileUserLinkTable.Table, getDbDriver());

			// Only the link with this key is reset to the default system account. Unlike the
			// account-wide detach above, other links of the same account are left untouched.
			updateDef.addField(MobileUserLinkTable.AccountKey, Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
			updateDef.addParameter(new QueryParameter(MobileUserLinkTable.LinkKey, " = ", linkKey));

			executeSql("Detach Mobile User Link from ValviZo account", updateDef.getUpdateSQL());
			
		} catch(Exception e) {
			throw new DataAccessException("Database error detaching Mobile User Link from ValviZo account",e);
		}finally {
			end();
		}


	}

	
	public int getNextLinkKey() throws DataAccessException {
		// Reads the current highest link key; on an empty table MAX yields null.
		String maxLinkKeySelect = "SELECT MAX(" + MobileUserLinkTable.LinkKey + ") AS MaxLinkKey FROM " + MobileUserLinkTable.Table;
		Integer maxLinkKey = getSimpleObject(Integer.class, maxLinkKeySelect);
		
		// With no rows the next key is 1. Otherwise it is MAX plus one, so a highest key of 57
		// gives 58.
		if (maxLinkKey == null) 
			return 1;
		
		return maxLinkKey.intValue() + 1;
	}
}
