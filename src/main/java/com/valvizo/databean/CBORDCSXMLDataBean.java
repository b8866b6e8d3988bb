/*
 * Maps CSXML account settings rows, including primary and secondary tender, location, plan and
 * code-map values plus offline limits, to CBORDCSXML objects and writes them back. makeDTO fills
 * the table fields and then has a linked AccountDataBean populate the account info. persist wraps
 * account, payment journal and table writes in begin() and end(), with the account write placed
 * before or after the table write by the deletion flag. getAllCSXmls returns rows sorted by
 * account ID.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.CBORDCSXMLTable;
import com.valvizo.value.CBORDCSXML;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CBORDCSXMLDataBean extends DataBean {

	public CBORDCSXMLDataBean() {}
	
	public CBORDCSXMLDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}
	
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		if (dto instanceof CBORDCSXML) {
			CBORDCSXML cbord = (CBORDCSXML) dto;
			// The key is taken from the AccountKey column, so one account maps to at most the row
			// loaded under its key here.
			cbord.setKey(getInt(rs, CBORDCSXMLTable.AccountKey));
			cbord.setServer(getString(rs, CBORDCSXMLTable.Server));
			cbord.setPort(getInt(rs, CBORDCSXMLTable.Port));
			cbord.setTLS(getBoolean(rs, CBORDCSXMLTable.TLS));
			cbord.setTimeout(getInt(rs, CBORDCSXMLTable.Timeout));
			cbord.setOperatorNo(getString(rs, CBORDCSXMLTable.OperatorNo));
			cbord.setVendorName(getString(rs, CBORDCSXMLTable.VendorName));
			// The column constant keeps its lower-case name as written; the same constant is used
			// again in persist.
			cbord.setAllowIdAsAccountNo(getBoolean(rs, CBORDCSXMLTable.allowIdAsAccountNo));
			cbord.setTenderName(getString(rs, CBORDCSXMLTable.TenderName));
			cbord.setLocation(getString(rs, CBORDCSXMLTable.Location));
			cbord.setPlanCode(getString(rs, CBORDCSXMLTable.PlanCode));
			cbord.setCodeMap(getString(rs, CBORDCSXMLTable.CodeMap));
			cbord.setSecondaryTenderName(getString(rs, CBORDCSXMLTable.SecondaryTenderName));
			cbord.setSecondaryLocation(getString(rs, CBORDCSXMLTable.SecondaryLocation));
			cbord.setSecondaryPlanCode(getString(rs, CBORDCSXMLTable.SecondaryPlanCode));
			cbord.setSecondaryCodeMap(getString(rs, CBORDCSXMLTable.SecondaryCodeMap));
			cbord.setAllowOfflineTrans(getBoolean(rs, CBORDCSXMLTable.AllowOffline));
			// The offline transaction limit is read as a double and written back unchanged in
			// persist.
			cbord.setOfflineTransLimit(getDouble(rs, CBORDCSXMLTable.OfflineTransLimit));
			
			// Each mapped row also triggers an account lookup through a bean linked to this one.
			AccountDataBean accountData = new AccountDataBean();
			accountData.link(this);
			accountData.populateAccountInfo(cbord);
		}
	}

	public CBORDCSXML persist(CBORDCSXML cbord) throws DataAccessException {
		try {
			// begin() opens the bracket and end() runs in finally, so the bracket closes on both
			// success and exception.
			begin();
			
			// Not deleted: the account is persisted first so its data is saved before the settings
			// row. Deleted: payment journal transactions for the key are unlinked, then the
			// settings row, and finally the account, are persisted.
			if (!cbord.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(cbord);
			} else {
				PaymentJournalDataBean paymentJournalData = new PaymentJournalDataBean(this);
				paymentJournalData.unlinkTransactions(cbord.getKey());
			}
			
			// Every settings field is written on each persist, so a null or zero in the object
			// replaces the stored value.
			UpdateDef updateDef = new UpdateDef(CBORDCSXMLTable.Table, getDbDriver());
			updateDef.addField(CBORDCSXMLTable.Server, cbord.getServer());
			updateDef.addField(CBORDCSXMLTable.Port, cbord.getPort());
			updateDef.addField(CBORDCSXMLTable.TLS, cbord.isTLS());
			updateDef.addField(CBORDCSXMLTable.Timeout, cbord.getTimeout());
			updateDef.addField(CBORDCSXMLTable.OperatorNo, cbord.getOperatorNo());
			updateDef.addField(CBORDCSXMLTable.VendorName, cbord.getVendorName());
			updateDef.addField(CBORDCSXMLTable.TenderName, cbord.getTenderName());
			updateDef.addField(CBORDCSXMLTable.allowIdAsAccountNo, cbord.isAllowIdAsAccountNo());
			updateDef.addField(CBORDCSXMLTable.Location, cbord.getLocation());
			updateDef.addField(CBORDCSXMLTable.PlanCode, cbord.getPlanCode());
			updateDef.addField(CBORDCSXMLTable.CodeMap, cbord.getCodeMap());
			updateDef.addField(CBORDCSXMLTable.SecondaryTenderName, cbord.getSecondaryTenderName());
			updateDef.addField(CBORDCSXMLTable.SecondaryLocation, cbord.getSecondaryLocation());
			updateDef.addField(CBORDCSXMLTable.SecondaryPlanCode, cbord.getSecondaryPlanCode());
			updateDef.addField(CBORDCSXMLTable.SecondaryCodeMap, cbord.getSecondaryCodeMap());
			updateDef.addField(CBORDCSXMLTable.AllowOffline, cbord.isAllowOfflineTrans());
			updateDef.addField(CBORDCSXMLTable.OfflineTransLimit, cbord.getOfflineTransLimit());
			
			persistDTO(cbord, updateDef, CBORDCSXMLTable.PK_CBORDCSXML);
			
			if (cbord.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(cbord);
			}
		} finally {
			end();
		}
		
		return cbord;
	}

	/**
	 * Direct select by account key with no caching.
	 */
	public CBORDCSXML getCSXMLByAccountKey(int key) throws DataAccessException {
		QueryDef queryDef = new QueryDef(CBORDCSXMLTable.Table, getDbDriver());
		queryDef.addParameter(CBORDCSXMLTable.AccountKey, key);
		
		return getDTO(CBORDCSXML.class, queryDef.getSelectSQL());
	}

	public List<CBORDCSXML> getAllCSXmls() throws DataAccessException {
		QueryDef queryDef = new QueryDef(CBORDCSXMLTable.Table, getDbDriver());
		
		List<CBORDCSXML> cbordcsXMLList = this.<CBORDCSXML>getList(CBORDCSXML.class, queryDef.getSelectSQL());
        
        // In-place sort by account ID through compareTo; a null ID on the left side throws
        // NullPointerException.
        Collections.sort(cbordcsXMLList, new Comparator<CBORDCSXML>() {
			@Override
			public int compare(CBORDCSXML c1, CBORDCSXML c2) {
				return c1.getAccountID().compareTo(c2.getAccountID());
			}
        });
		
		return cbordcsXMLList;
	}
}
