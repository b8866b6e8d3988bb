/*
 * Maps CSGold settings rows to CBORDCSGold objects and writes them back, while AccountDataBean
 * handles the shared account part. On read, makeDTO fills the table-specific fields, then a linked
 * AccountDataBean populates the account info for that same object. persist runs between begin()
 * and end() and orders the account write before or after the table write depending on the deletion
 * flag. getAllCSGolds returns its rows sorted by account ID.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.CBORDCSGoldTable;
import com.valvizo.value.CBORDCSGold;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CBORDCSGoldDataBean extends DataBean {

	public CBORDCSGoldDataBean() {}
	
	public CBORDCSGoldDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}
	
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		if (dto instanceof CBORDCSGold) {
			CBORDCSGold csgold = (CBORDCSGold) dto;
			// The DTO key is the AccountKey column, so this object's key and its account's key are
			// the same value.
			csgold.setKey(getInt(rs, CBORDCSGoldTable.AccountKey));
			csgold.setServer(getString(rs, CBORDCSGoldTable.Server));
			csgold.setPort(getInt(rs, CBORDCSGoldTable.Port));
			csgold.setCryptoKey(getString(rs, CBORDCSGoldTable.CryptoKey));
			csgold.setLocationNo(getInt(rs, CBORDCSGoldTable.Location));
			csgold.setPlanCode(getString(rs, CBORDCSGoldTable.PlanCode));
			
			// Called for each mapped row, so reading N rows also makes N populateAccountInfo
			// calls.
			AccountDataBean accountData = new AccountDataBean();
			accountData.link(this);
			accountData.populateAccountInfo(csgold);
		}
	}

	public CBORDCSGold persist(CBORDCSGold csgold) throws DataAccessException {
		try {
			// end() sits in finally, so it runs even when an account, journal or table step
			// throws.
			begin();
			
			// Not deleted: the account is saved before the table row. Deleted: the payment journal
			// transactions for this key are unlinked first, the table row is persisted next, and
			// only then is the account persisted.
			if (!csgold.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(csgold);
			} else {
				PaymentJournalDataBean paymentJournalData = new PaymentJournalDataBean(this);
				paymentJournalData.unlinkTransactions(csgold.getKey());
			}
			
			UpdateDef updateDef = new UpdateDef(CBORDCSGoldTable.Table, getDbDriver());
			updateDef.addField(CBORDCSGoldTable.Server, csgold.getServer());
			updateDef.addField(CBORDCSGoldTable.Port, csgold.getPort());
			updateDef.addField(CBORDCSGoldTable.CryptoKey, csgold.getCryptoKey());
			updateDef.addField(CBORDCSGoldTable.Location, csgold.getLocationNo());
			updateDef.addField(CBORDCSGoldTable.PlanCode, csgold.getPlanCode());
			
			persistDTO(csgold, updateDef, CBORDCSGoldTable.PK_CSGOLD);
			
			if (csgold.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(csgold);
			}
		} finally {
			end();
		}
		
		return csgold;
	}

	public List<CBORDCSGold> getAllCSGolds() throws DataAccessException {
		QueryDef queryDef = new QueryDef(CBORDCSGoldTable.Table, getDbDriver());
		
		List<CBORDCSGold> cbordCSGolds = this.<CBORDCSGold>getList(CBORDCSGold.class, queryDef.getSelectSQL());
        
        // Sorts in place by account ID using compareTo; a null account ID on the left side would
        // throw NullPointerException.
        Collections.sort(cbordCSGolds, new Comparator<CBORDCSGold>() {
			@Override
			public int compare(CBORDCSGold c1, CBORDCSGold c2) {
				return c1.getAccountID().compareTo(c2.getAccountID());
			}
        });
		
		return cbordCSGolds;
	}

	/**
	 * Single lookup by account key; unlike bulletin boards, it has no cache step.
	 */
	public CBORDCSGold getCSGold(int accountKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(CBORDCSGoldTable.Table, getDbDriver());
		queryDef.addParameter(CBORDCSGoldTable.AccountKey, accountKey);
		
		return getDTO(CBORDCSGold.class, queryDef.getSelectSQL());
	}

}
