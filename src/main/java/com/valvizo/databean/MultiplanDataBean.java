/*
 * Reads and writes Multiplan records, each combining a row of the multiplan table with the account
 * record that shares its key. makeDTO copies the multiplan columns and then pulls in the account
 * fields through a linked AccountDataBean, which is why getAllMultiplans can sort by account ID.
 * persist runs between begin() and end(). For a live record it saves the account first. For a
 * deleted record it first unlinks the record's payment journal transactions. In both cases it then
 * writes the multiplan row, and for deletions it handles the account last.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.MultiplanTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.Multiplan;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiplanDataBean extends DataBean {
	
	public MultiplanDataBean(){}
	public MultiplanDataBean(SqlWorkUnit sqlWorkUnit){			//-- only required if Entities interact within SQL Statements
		super(sqlWorkUnit);
	}
	
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException{
		if (dto instanceof Multiplan) {				//-- copy Multiplan Information from the result set
			Multiplan multiplan = (Multiplan)dto;
			// The Multiplan key is taken from the account key column, tying each row to its
			// account.
			multiplan.setKey(getInt(rs,MultiplanTable.AccountKey));
			multiplan.setEndpoint(getString(rs,MultiplanTable.Endpoint));	
			multiplan.setDeviceID(getString(rs,MultiplanTable.DeviceID));	
			multiplan.setUseNetID(getBoolean(rs,MultiplanTable.UseNetID));
			multiplan.setPinRequired(getBoolean(rs,MultiplanTable.PinRequired));
			multiplan.setUpdateCardNo(getBoolean(rs,MultiplanTable.UpdateCardNo));
			multiplan.setLastRunDate(getDate(rs,MultiplanTable.LastRunDate));	
			multiplan.setOfflineSchedule(getBoolean(rs,MultiplanTable.OfflineSchedule));
			multiplan.setAtriumKey(getString(rs, MultiplanTable.AtriumKey));
			//-- populate the Account fields from the Account Table
			AccountDataBean accountData = new AccountDataBean();
			accountData.link(this);		 //-- outer transaction to ensure single commit/rollback for both multiplan and accounts.
			accountData.populateAccountInfo(multiplan);
		}
		
	}
		

	public Multiplan persist(Multiplan multiplan) throws DataAccessException {
		try{
			begin();
			
			if (!multiplan.isDeleted() ){
				AccountDataBean accountData = new AccountDataBean(this);	 // -- outer transaction to ensure commit/rollback with accounts.
				accountData.persist(multiplan);
			}else{
				// On deletion, payment journal transactions tied to this key are unlinked before
				// the multiplan row is written, through a bean built on this one.
				PaymentJournalDataBean paymentJournalData = new PaymentJournalDataBean(this);	 // -- outer transaction to ensure commit/rollback with payment journals.
				paymentJournalData.unlinkTransactions(multiplan.getKey());
			}
			
			UpdateDef updateDef = new UpdateDef(MultiplanTable.Table,getDbDriver());
			updateDef.addField(MultiplanTable.Endpoint,multiplan.getEndpoint());
			updateDef.addField(MultiplanTable.DeviceID,multiplan.getDeviceID());
			updateDef.addField(MultiplanTable.UseNetID,multiplan.isUseNetID());
			updateDef.addField(MultiplanTable.PinRequired,multiplan.isPinRequired());
			updateDef.addField(MultiplanTable.UpdateCardNo,multiplan.isUpdateCardNo());
			updateDef.addField(MultiplanTable.LastRunDate,multiplan.getLastRunDate());
			updateDef.addField(MultiplanTable.OfflineSchedule,multiplan.isOfflineSchedule());
			updateDef.addField(MultiplanTable.AtriumKey,multiplan.getAtriumKey());

			// The collected fields go to persistDTO together with the multiplan table's primary
			// key name.
			persistDTO(multiplan,updateDef,MultiplanTable.PK_MULTIPLAN);

			// Deleted records have their account handled only here, after the multiplan row.
			if (multiplan.isDeleted()){
				AccountDataBean accountData = new AccountDataBean(this);	 // -- outer transaction to ensure commit/rollback with accounts.
				accountData.persist(multiplan);
			}
			
		}finally{
			end();
		}
		return multiplan;
	}
	
	public List <Multiplan> getAllMultiplans() throws DataAccessException {
		QueryDef queryDef = new QueryDef(MultiplanTable.Table, getDbDriver());
		List <Multiplan> multiplans = getList(Multiplan.class, queryDef.getSelectSQL());
		//Sort by Account ID
		 Collections.sort(multiplans, new Comparator<Multiplan>() {
			    @Override
			    public int compare(Multiplan b1, Multiplan b2){
			        return b1.getAccountID().compareTo(b2.getAccountID());
			    }
			});
		 return multiplans;
	}
	
	public Multiplan getMultiplanByAccountKey(int accountKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(MultiplanTable.Table, getDbDriver());
		// Looks up the Multiplan stored under this account key.
		queryDef.addParameter(MultiplanTable.AccountKey, accountKey);
		return getDTO(Multiplan.class, queryDef.getSelectSQL());
	}
}
