/*
 * Maps Odyssey PCS account settings rows, including server, port, terminal, operator and tender
 * numbers, to CBORDOdysseyPCS objects and writes them back. After the table fields are set, a
 * linked AccountDataBean fills in the account info. persist brackets account, payment journal and
 * table writes with begin() and end(), and orders the account write around the table write by the
 * deletion flag. getAllCBords sorts by account ID.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.CBORDOdysseyPCSTable;
import com.valvizo.value.CBORDOdysseyPCS;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CBORDOdysseyPCSDataBean extends DataBean {

	public CBORDOdysseyPCSDataBean() {}
	
	public CBORDOdysseyPCSDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}
	
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		if (dto instanceof CBORDOdysseyPCS) {
			CBORDOdysseyPCS cbord = (CBORDOdysseyPCS) dto;
			// Using AccountKey as the DTO key ties this settings object to its account record.
			cbord.setKey(getInt(rs, CBORDOdysseyPCSTable.AccountKey));
			cbord.setServer(getString(rs, CBORDOdysseyPCSTable.Server));
			cbord.setPort(getInt(rs, CBORDOdysseyPCSTable.Port));
			cbord.setTerminalNo(getInt(rs, CBORDOdysseyPCSTable.TerminalNo));
			cbord.setTimeout(getInt(rs, CBORDOdysseyPCSTable.Timeout));
			cbord.setOperatorNo(getInt(rs, CBORDOdysseyPCSTable.OperatorNo));
			cbord.setTenderNo(getInt(rs, CBORDOdysseyPCSTable.TenderNo));
			cbord.setCardPresentOverride(getString(rs, CBORDOdysseyPCSTable.CardPresentOverride));
			
			// Runs once per mapped row, adding an account lookup for each row loaded.
			AccountDataBean accountData = new AccountDataBean();
			accountData.link(this);
			accountData.populateAccountInfo(cbord);
		}
	}

	public CBORDOdysseyPCS persist(CBORDOdysseyPCS cbord) throws DataAccessException {
		try {
			// end() is in finally, so it runs whether the writes succeed or throw.
			begin();
			
			// Not deleted: account first, then settings row. Deleted: transactions for the key are
			// unlinked, the settings row is persisted, and the account last.
			if (!cbord.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(cbord);
			} else {
				PaymentJournalDataBean paymentJournalData = new PaymentJournalDataBean(this);
				paymentJournalData.unlinkTransactions(cbord.getKey());
			}
			
			UpdateDef updateDef = new UpdateDef(CBORDOdysseyPCSTable.Table, getDbDriver());
			updateDef.addField(CBORDOdysseyPCSTable.Server, cbord.getServer());
			updateDef.addField(CBORDOdysseyPCSTable.Port, cbord.getPort());
			updateDef.addField(CBORDOdysseyPCSTable.TerminalNo, cbord.getTerminalNo());
			updateDef.addField(CBORDOdysseyPCSTable.Timeout, cbord.getTimeout());
			updateDef.addField(CBORDOdysseyPCSTable.OperatorNo, cbord.getOperatorNo());
			updateDef.addField(CBORDOdysseyPCSTable.TenderNo, cbord.getTenderNo());
			updateDef.addField(CBORDOdysseyPCSTable.CardPresentOverride, cbord.getCardPresentOverride());
			
			// The primary-key constant passed here is the one persistDTO uses for this table.
			persistDTO(cbord, updateDef, CBORDOdysseyPCSTable.PK_CBORD);
			
			if (cbord.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(cbord);
			}
		} finally {
			end();
		}
		
		return cbord;
	}

	public CBORDOdysseyPCS getCBordByAccountKey(int key) throws DataAccessException {
		QueryDef queryDef = new QueryDef(CBORDOdysseyPCSTable.Table, getDbDriver());
		queryDef.addParameter(CBORDOdysseyPCSTable.AccountKey, key);
		
		return getDTO(CBORDOdysseyPCS.class, queryDef.getSelectSQL());
	}

	public List<CBORDOdysseyPCS> getAllCBords() throws DataAccessException {
		QueryDef queryDef = new QueryDef(CBORDOdysseyPCSTable.Table, getDbDriver());
		
		List<CBORDOdysseyPCS> cbordOdysseyPcsList = this.<CBORDOdysseyPCS>getList(CBORDOdysseyPCS.class, queryDef.getSelectSQL());
        
        // Sorts in place by account ID with compareTo; a null ID on the left side throws
        // NullPointerException.
        Collections.sort(cbordOdysseyPcsList, new Comparator<CBORDOdysseyPCS>() {
			@Override
			public int compare(CBORDOdysseyPCS c1, CBORDOdysseyPCS c2) {
				return c1.getAccountID().compareTo(c2.getAccountID());
			}
        });
		
		return cbordOdysseyPcsList;
	}
}
