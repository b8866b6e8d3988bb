package com.valvizo.purge;

import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.databean.DequeuedJobDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.LoginHistoryDataBean;
import com.valvizo.databean.TransactionDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.exception.UserAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.DateUtil;
import com.valvizo.value.Account;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurgeManager {
	
	private static final Logger log = LoggerFactory.getLogger(PurgeManager.class);
	
	private ValviZoUserToken userToken;
	
    /**
     * The Constructor.
     * @param useridtoken the user token for the admin user performing the purge
     * @throws UserAccessException if the token is null or does not belong to an admin
     */
    public PurgeManager(ValviZoUserToken useridtoken) throws UserAccessException {
                // Only admins may purge; every purge method logs the admin's account ID from this
                // token.
                if (useridtoken == null) {
                               throw new UserAccessException("Null User token provided" );
                }else if (!useridtoken.getMembership().isAdmin()){
                               throw new UserAccessException("PurgeManager prohibits any non-admin users to call this method");
                }else{
                               userToken=useridtoken;
                }
    }


	/**
	 * Deletes non-admin users whose last activity is before the expiry date.
	 * Account keys below 20 are never purged.
	 * @return A message with the number of user accounts deleted.
	 * @exception DataAccessException something went wrong communicating with backend data.
	 */
	public String purgeUsers(Calendar expiryDate) throws DataAccessException {

		log.info("Admin user " + userToken.getValviZoUser().getAccountID() + " is purging users for date " + expiryDate.toString());
		SqlWorkUnit workUnit=SqlWorkUnit.requiresNew();
		ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(workUnit);
		// Created on the work unit but not used again in this method.
		new LoginHistoryDataBean(workUnit);
		AccountDataBean accountData = new AccountDataBean(workUnit);
		ValviZoUserManager valvizoUserManager =  new ValviZoUserManager();
		List<Integer> accountKeys = valvizoUserData.getAllAccountKeys();
		int purgeCount = 0;
		for (Integer accountKey : accountKeys) {
			ValviZoUserToken valvizoUserToken = valvizoUserManager.getValviZoUserToken(accountKey);
			// Both checks are needed: admins are never purged, and account keys below 20 are never
			// purged even when the account is not an admin.
			if ((!valvizoUserToken.getMembership().isAdmin()) && (accountKey >= 20)) {
				Calendar lastActivityDate = new GregorianCalendar();
				if (valvizoUserToken.getValviZoUser().getLastLoginDate() != null) {
					// The last login date counts as activity; the account update date is used only
					// when the user has never logged in.
					lastActivityDate.setTimeInMillis(valvizoUserToken.getValviZoUser().getLastLoginDate().getTime());
				} else {
					Account account = accountData.getAccountByAccountKey(accountKey);
					// use the last Update date 
					lastActivityDate.setTimeInMillis(account.getUpdateDate().getTime()) ;
				}
				
				// Only activity strictly before the expiry date is purged; an account whose
				// activity falls exactly on the expiry date is kept.
				if (lastActivityDate.before(expiryDate)) {
					// All deletions share one work unit, and nothing here begins or ends it.
					valvizoUserManager.purgeValviZoUser(accountKey, workUnit);
		        	purgeCount++;
				}
			}
		}	
		return "Purged " + purgeCount +" User Accounts.";
	}

     /**
      * Deletes print jobs dequeued before the specified date.
      * @return A message with the number of print jobs deleted.
      * @exception DataAccessException something went wrong communicating with backend data.
      */
     public String purgePrintJobs(Calendar lastDequeuedDate) throws DataAccessException {
            
             log.info("Admin user " + userToken.getValviZoUser().getAccountID() + " is purging print jobs for date " + lastDequeuedDate.toString());
             // Deletion and counting are done by DequeuedJobDataBean.
             int purgeCount = new DequeuedJobDataBean().purgePrintJobs(lastDequeuedDate);
             return "Purged " + purgeCount +" Print Jobs.";
     }
	
    
	/**
	 * Deletes transactions from transaction history older than the specified date,
	 * one unit of work per account.
	 * @return A message with the number of transactions deleted.
	 * @exception DataAccessException something went wrong communicating with backend data.
	 */
	public String purgeTransactions(Calendar lastTransDate) throws DataAccessException {
		
		log.info("Admin user " + userToken.getValviZoUser().getAccountID() + " is purging transactions for date " + DateUtil.formatDate(lastTransDate));
		
		TransactionDataBean tranData = new TransactionDataBean();
		List<Integer> purgeAccountKeys = tranData.getDistinctTranHistoryAccountKeysBefore(lastTransDate);
		// Returns early so no work unit is opened when there is nothing to purge.
		if (purgeAccountKeys.size() == 0) return "Purged 0 Transactions.";
		log.info("Purging Transactions with " + purgeAccountKeys.size() + " accounts to update...");
		
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();

		int accountCount = 0;
		int purgeCount = 0;
		try {
			for (int accountKey : purgeAccountKeys) {
				// Each account gets its own begin/end, so accounts already processed stay done if
				// a later account fails.
				sqlWorkUnit.begin();
				tranData = new TransactionDataBean(sqlWorkUnit);
				purgeCount += tranData.purgeTransactions(accountKey, lastTransDate); 
				accountCount++;
				sqlWorkUnit.end();
			}
			return "Purged " + purgeCount + " transactions for " + accountCount + " accounts.";
		} catch (DataAccessException e) {
			// we do NOT want to commit this work...
			sqlWorkUnit.rollbackOnEnd();
			throw e;
		} finally {
			try {
				// This runs on success as well, ending the work unit once more after the loop's
				// last end().
				sqlWorkUnit.end();
			} catch (DataAccessException e) {
				// we'll just log this one
				log.error("Fatal error ending purge transaction process", e);
			}
		}
	}
	
	/**
	 * Deletes credit card transactions from transaction history older than the specified date.
	 * @return A message with the number of transactions deleted.
	 * @exception DataAccessException something went wrong communicating with backend data.
	 */
	public String purgeCreditCardTransactions(Calendar lastTransDate) throws DataAccessException {
		
		log.info("Admin user " + userToken.getValviZoUser().getAccountID() + " is purging CreditCard Transactions for date " + lastTransDate.toString());
		
		CreditCardTranDataBean creditCardTranDataBean = new CreditCardTranDataBean();
		// The count is read before the delete, so the message reports that count and not the
		// number of rows actually deleted.
		int tranCount = creditCardTranDataBean.getTranHistoryCount(lastTransDate);
		if ( tranCount != 0 ) {
			creditCardTranDataBean.purgeTranHistory(lastTransDate);
			
		}
		return "Purged " + tranCount + " Credit Card Transactions.";
	}

    
	/**
	 * Deletes all inactive users. Account keys below 20 are never purged.
	 * @return A message with the number of user accounts deleted.
	 * @exception DataAccessException something went wrong communicating with backend data.
	 */
	public String purgeInactiveUsers() throws DataAccessException {
		log.info("Admin user " + userToken.getValviZoUser().getAccountID() + " is purging all Inactive Users ");
		SqlWorkUnit workUnit=SqlWorkUnit.requiresNew();
		ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(workUnit);
		new AccountDataBean(workUnit);
		ValviZoUserManager valvizoUserManager =  new ValviZoUserManager();
		// Unlike purgeUsers, there is no admin check or date check here; account key 20 and above
		// is the only guard.
		List<Integer> accountKeys = valvizoUserData.getInactiveUserAccountKeys();
		int purgeCount = 0;
		for (int accountKey : accountKeys) {
			// Admin and system users live below account key 20; never delete them.
			if (accountKey < 20) continue;
			
			valvizoUserManager.purgeValviZoUser(accountKey, workUnit);
			purgeCount++;
		}		
		return "Purged " + purgeCount +" User Accounts.";
	}

	private ValviZoUserToken getUserToken() {
		return userToken;
	}

	private void setUserToken(ValviZoUserToken userToken) {
		this.userToken = userToken;
	}

}
