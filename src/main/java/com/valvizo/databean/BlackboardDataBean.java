/*
 * Stores Blackboard connection and tender settings, each tied to an account whose key also serves
 * as the blackboard's key. persist runs between begin and end and writes both the account and the
 * blackboard row. Reads map each row through makeDTO, which also loads the linked account's
 * information through an AccountDataBean.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.BlackboardTable;
import com.valvizo.value.Blackboard;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BlackboardDataBean extends DataBean
{
	public BlackboardDataBean() {}
	public BlackboardDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	public Blackboard persist(Blackboard blackboard)
		throws DataAccessException
	{
		// end is called in a finally block, so it runs after begin even when a step throws.
		try
		{
			begin();

			// When saving, the account is written before the blackboard row. When deleting, the
			// blackboard's payment journal transactions are unlinked first, and the account is
			// written only after the blackboard row.
			if(!blackboard.isDeleted())
			{
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(blackboard);
			}
			else
			{
				// remove the blackboard from the payment journal
				PaymentJournalDataBean paymentJournalData = new PaymentJournalDataBean(this);
				paymentJournalData.unlinkTransactions(blackboard.getKey());
			}

			UpdateDef updateDef = new UpdateDef(BlackboardTable.Table, getDbDriver());
			updateDef.addField(BlackboardTable.Server, blackboard.getServer());
			updateDef.addField(BlackboardTable.Port, blackboard.getPort());
			updateDef.addField(BlackboardTable.EncryptionKey, blackboard.getEncryptionKey());
			updateDef.addField(BlackboardTable.VendorNo, blackboard.getVendorNo());
			updateDef.addField(BlackboardTable.TerminalNo, blackboard.getTerminalNo());
			updateDef.addField(BlackboardTable.VersionNo, blackboard.getVersionNo());
			updateDef.addField(BlackboardTable.TenderNo, blackboard.getTenderNo());
			updateDef.addField(BlackboardTable.TenderName, blackboard.getTenderName());
			updateDef.addField(BlackboardTable.SecondaryTenderNo, blackboard.getSecondaryTenderNo());
			updateDef.addField(BlackboardTable.SecondaryTenderName, blackboard.getSecondaryTenderName());
			updateDef.addField(BlackboardTable.Currency, blackboard.getCurrency());
			updateDef.addField(BlackboardTable.UnitConversion, blackboard.getUnitConversion());
			updateDef.addField(BlackboardTable.CardPresentOverride, blackboard.getCardPresentOverride());
			updateDef.addField(BlackboardTable.TimeOut, blackboard.getTimeOut());
			updateDef.addField(BlackboardTable.LastRunDate, blackboard.getLastRunDate());
			updateDef.addField(BlackboardTable.OfflineSchedule, blackboard.isOfflineSchedule());

			persistDTO(blackboard, updateDef, BlackboardTable.PK_BLACKBOARD);

			// For a deletion, the account is persisted last, after the blackboard row.
			if(blackboard.isDeleted())
			{
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(blackboard);
			}
		}
		finally
		{
			end();
		}

		return blackboard;
	}

	public List<Blackboard> getAllBlackboards()
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(BlackboardTable.Table, getDbDriver());

		// Sorted in memory by account ID, not by the query.
		List<Blackboard> blackboards = getList(Blackboard.class, queryDef.getSelectSQL());
		Collections.sort(blackboards, new Comparator<Blackboard>()
		{
			public int compare(Blackboard b1, Blackboard b2)
			{
				return b1.getAccountID().compareTo(b2.getAccountID());
			}
		});

		return blackboards;
	}

	public Blackboard getBlackboardByAccountKey(int accountKey)
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(BlackboardTable.Table, getDbDriver());
		// The account key column is also what makeDTO stores as the blackboard's key, so this is a
		// lookup by that key.
		queryDef.addParameter(BlackboardTable.AccountKey, accountKey);

		return getDTO(Blackboard.class, queryDef.getSelectSQL());
	}

	protected void makeDTO(DataTransferObject dto, ResultSet rs)
		throws SQLException
	{
		if(dto instanceof Blackboard)
		{
			Blackboard blackboard = (Blackboard) dto;
			// The blackboard's key is read from the account key column, matching
			// getBlackboardByAccountKey.
			blackboard.setKey(getInt(rs, BlackboardTable.AccountKey));

			blackboard.setServer(getString(rs, BlackboardTable.Server));
			blackboard.setPort(getInt(rs, BlackboardTable.Port));
			blackboard.setEncryptionKey(getString(rs, BlackboardTable.EncryptionKey));

			blackboard.setVendorNo(getInt(rs, BlackboardTable.VendorNo));
			blackboard.setTerminalNo(getInt(rs, BlackboardTable.TerminalNo));
			blackboard.setVersionNo(getInt(rs, BlackboardTable.VersionNo));

			blackboard.setTenderNo(getInt(rs, BlackboardTable.TenderNo));
			blackboard.setTenderName(getString(rs, BlackboardTable.TenderName));

			blackboard.setSecondaryTenderNo(getInt(rs, BlackboardTable.SecondaryTenderNo));
			blackboard.setSecondaryTenderName(getString(rs, BlackboardTable.SecondaryTenderName));

			blackboard.setCurrency(getString(rs, BlackboardTable.Currency));
			blackboard.setUnitConversion(getFloat(rs, BlackboardTable.UnitConversion));
			blackboard.setCardPresentOverride(getString(rs, BlackboardTable.CardPresentOverride));

			blackboard.setTimeOut(getInt(rs, BlackboardTable.TimeOut));
			blackboard.setLastRunDate(getDate(rs, BlackboardTable.LastRunDate));

			blackboard.setOfflineSchedule(getBoolean(rs, BlackboardTable.OfflineSchedule));

			// After the blackboard fields are set, a new AccountDataBean linked to this bean fills
			// in the account information for the same blackboard.
			AccountDataBean accountData = new AccountDataBean();
			accountData.link(this);
			accountData.populateAccountInfo(blackboard);
		}
	}
}
