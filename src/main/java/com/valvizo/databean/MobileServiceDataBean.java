/*
 * Maps mobile service account rows to MobileServiceAccount objects and writes them back, keeping
 * the related account record in step. makeDTO copies each column into the object. When the object
 * is also an Account, makeDTO has a linked AccountDataBean fill in the account fields. persist
 * runs between begin() and end(): for a live record it writes the account before the mobile
 * service row, and for a deleted one it writes the account after it. The query methods build a
 * QueryDef on the mobile service account table and hand the generated SQL to the inherited getDTO
 * or getList.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.MobileServiceAccountTable;
import com.valvizo.types.MobileServiceType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.MobileServiceAccount;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileServiceDataBean extends DataBean{
	
	private static final Logger log = LoggerFactory.getLogger(MobileServiceDataBean.class);
	
	public MobileServiceDataBean(){}
	public MobileServiceDataBean(SqlWorkUnit sqlWorkUnit){			//-- only required if Entities interact within SQL Statements
		super(sqlWorkUnit);
	}
	public MobileServiceDataBean(DatabaseAccessor otherAccessor) {
		super(otherAccessor);
	}
	
	@Override
	public void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException{
		
		if (dto instanceof MobileServiceAccount) {				//-- copy Mobile Service Account Information from the result set
			MobileServiceAccount mobileServiceAccount = (MobileServiceAccount)dto;
			// The object's key is read from the account key column, so a mobile service account is
			// identified by the account it belongs to.
			mobileServiceAccount.setKey(getInt(rs,MobileServiceAccountTable.AccountKey));
			// The stored integer is turned back into a MobileServiceType through findByKey;
			// persist writes the same key back through getMobileServiceType().getKey().
			mobileServiceAccount.setMobileServiceType(MobileServiceType.findByKey(getInt(rs,MobileServiceAccountTable.MobileService)));
			mobileServiceAccount.setServiceUsername(getString(rs,MobileServiceAccountTable.ServiceUsername));
			mobileServiceAccount.setServicePassword(getString(rs,MobileServiceAccountTable.ServicePassword));	
			mobileServiceAccount.setClientID(getString(rs, MobileServiceAccountTable.ClientID));	
			mobileServiceAccount.setAuthBasic(getString(rs, MobileServiceAccountTable.AuthBasic));	
			mobileServiceAccount.setOrgSubdomain(getString(rs, MobileServiceAccountTable.OrgSubDomain));	
			mobileServiceAccount.setCreatedDate(getDate(rs,MobileServiceAccountTable.Created));
			mobileServiceAccount.setDeviceID(getString(rs,MobileServiceAccountTable.DeviceID));	
			mobileServiceAccount.setSiteID(getString(rs,MobileServiceAccountTable.SiteID));	
			mobileServiceAccount.setBaseURL(getString(rs,MobileServiceAccountTable.BaseURL));
			mobileServiceAccount.setLastJobKey(getInt(rs,MobileServiceAccountTable.LastJobKey));
			mobileServiceAccount.setMobileServiceQueueNo(getInt(rs, MobileServiceAccountTable.MobileQueueNo));
			mobileServiceAccount.setMobileQueueServerNo(getInt(rs,MobileServiceAccountTable.MobileQueueServerNo));
			// An empty Prod column reads as not production, and any other value goes through
			// getBoolean. persist stores Prod as "Y" or "N", and getAllMobileServiceForServer
			// selects only rows holding "Y".
			if (StrUtil.isEmpty(getString(rs, MobileServiceAccountTable.Prod))) {
				mobileServiceAccount.setProd(false);	
			} else {
				mobileServiceAccount.setProd(getBoolean(rs,MobileServiceAccountTable.Prod));
			}
			
		}

		// This is a separate check rather than an else branch, so a DTO that is both a
		// MobileServiceAccount and an Account gets both its service columns and its account
		// fields.
		if (dto instanceof Account) {					//-- populate the Account fields from the Account Table
			AccountDataBean accountData = new AccountDataBean();
			accountData.link(this);		 //-- outer transaction to ensure single commit/rollback for both mobile service account and accounts.
			accountData.populateAccountInfo((Account)dto);
		}
		
	}
		

	public MobileServiceAccount persist(MobileServiceAccount serviceAccount) throws DataAccessException {
		try{
			// Each begin() here is paired with the end() in the finally block, so end() still runs
			// when one of the writes throws.
			begin();
			
			// For a live record the account is saved before the mobile service row. For a deleted
			// record the account is handled only at the bottom of this block, so the two writes
			// run in the opposite order.
			if (!serviceAccount.isDeleted() ){
				AccountDataBean accountData = new AccountDataBean(this);	 // -- outer transaction to ensure commit/rollback with accounts.
				accountData.persist(serviceAccount);
			}
			
			if (serviceAccount instanceof MobileServiceAccount){
				UpdateDef updateDef = new UpdateDef(MobileServiceAccountTable.Table,getDbDriver());
				// The service type must be set, because getMobileServiceType() is dereferenced
				// here without a null check.
				updateDef.addField(MobileServiceAccountTable.MobileService,serviceAccount.getMobileServiceType().getKey());
				updateDef.addField(MobileServiceAccountTable.ServiceUsername,serviceAccount.getServiceUsername());
				updateDef.addField(MobileServiceAccountTable.ServicePassword,serviceAccount.getServicePassword());
				updateDef.addField(MobileServiceAccountTable.ClientID,serviceAccount.getClientID());
				updateDef.addField(MobileServiceAccountTable.AuthBasic, serviceAccount.getAuthBasic());
				updateDef.addField(MobileServiceAccountTable.OrgSubDomain, serviceAccount.getOrgSubdomain());
				updateDef.addField(MobileServiceAccountTable.Created, serviceAccount.getCreatedDate());
				updateDef.addField(MobileServiceAccountTable.DeviceID, serviceAccount.getDeviceID());
				updateDef.addField(MobileServiceAccountTable.SiteID, serviceAccount.getSiteID());
				updateDef.addField(MobileServiceAccountTable.BaseURL,serviceAccount.getBaseURL());	
				updateDef.addField(MobileServiceAccountTable.LastJobKey,serviceAccount.getLastJobKey());
				updateDef.addField(MobileServiceAccountTable.MobileQueueNo, serviceAccount.getMobileServiceQueueNo());
				updateDef.addField(MobileServiceAccountTable.MobileQueueServerNo, serviceAccount.getMobileQueueServerNo());
				// A null Prod flag leaves the column out of the update entirely. true is stored as
				// "Y" and false as "N", which matches what makeDTO reads back.
				if (serviceAccount.isProd()!= null) {
					if (serviceAccount.isProd()) {
						updateDef.addField(MobileServiceAccountTable.Prod,"Y");
					} else {
						updateDef.addField(MobileServiceAccountTable.Prod,"N");
					}
				}
				
				// The collected fields are handed to persistDTO together with the mobile service
				// table's primary key name.
				persistDTO(serviceAccount,updateDef,MobileServiceAccountTable.PK_MOBILESERVICE);
			}
						
			// Deleted records reach the account persist only here, after the mobile service row
			// has been written.
			if (serviceAccount.isDeleted()){
				AccountDataBean accountData = new AccountDataBean(this);	 // -- outer transaction to ensure commit/rollback with accounts.
				accountData.persist(serviceAccount);
			}
			
		}finally{
			end();
		}
		// The result is passed through putCachedEntity, and that call's return value is what the
		// caller receives.
		return putCachedEntity(serviceAccount);
	}
	
	/** method to allow mobileServiceAccount to identify if it is already set up **/
	public MobileServiceAccount getMobileServiceAccount(int accountKey) throws DataAccessException{
		// Filters on the account key alone, so getDTO is asked for the one mobile service account
		// attached to that account.
		QueryDef queryDef = new QueryDef(MobileServiceAccountTable.Table,getDbDriver());
		queryDef.addParameter(MobileServiceAccountTable.AccountKey, accountKey);
		return getDTO(MobileServiceAccount.class,queryDef.getSelectSQL());
	}
	
	public List <MobileServiceAccount> getAllMobileServiceAccountsByType(int ServiceTypeKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(MobileServiceAccountTable.Table,getDbDriver());
		// Selects every account of one service type, ordered by service username.
		queryDef.addParameter(MobileServiceAccountTable.MobileService, ServiceTypeKey);
		queryDef.addSortField(MobileServiceAccountTable.ServiceUsername);
		return getList(MobileServiceAccount.class,queryDef.getSelectSQL());
	}

	public List<MobileServiceAccount> getAllMobileServiceAccounts() throws DataAccessException {
		// The aliases msa and at name the two tables. The left join on account key keeps mobile
		// service rows that have no matching account row. The sort uses the account ID from the
		// joined table.
		QueryDef queryDef = new QueryDef(MobileServiceAccountTable.Table, "msa", getDbDriver());
		queryDef.addTable(AccountTable.Table, "at");
		// -- map join defs ----
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(MobileServiceAccountTable.AccountKey, AccountTable.AccountKey);
		queryDef.addJoin(joinDef);
		queryDef.addSortField(AccountTable.AccountID);
		return getList(MobileServiceAccount.class, queryDef.getSelectSQL());
	}
	
	public List <MobileServiceAccount> getAllMobileServiceForServer (int serverKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(MobileServiceAccountTable.Table,getDbDriver());
		queryDef.addParameter(MobileServiceAccountTable.MobileQueueServerNo, serverKey);
		// Only production rows on the given queue server are returned; rows whose Prod is "N" or
		// unset are left out.
		queryDef.addParameter(MobileServiceAccountTable.Prod, "Y");
		queryDef.addSortField(MobileServiceAccountTable.ServiceUsername);
		return getList(MobileServiceAccount.class,queryDef.getSelectSQL());
	}

}
