package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.extended.TransactionWithUser;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.AccountTable;
import com.valvizo.table.TranHistoryTable;
import com.valvizo.table.TranLedgerTable;
import com.valvizo.types.AccountType;
import com.valvizo.types.LedgerTranType;
import com.valvizo.value.Account;
import com.valvizo.value.AccountBalance;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.Transaction;
import com.valvizo.value.ValviZoUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads and writes general ledger entries. New entries go to TranLedger; the nightly process moves
 * them to TranHistory and adds their net amount to the account's AccountBalance.Balance, so the
 * current balance of an account is Balance + PurgedBalance + the net of its TranLedger rows (see
 * PurseBalanceDataBean). Purged history moves its net amount from Balance to PurgedBalance.
 * TranLedger and TranHistory have the same columns.
 */
public class TransactionDataBean extends DataBean
{
	/** The columns of both tables, in the order of {@link #values(Transaction)}. */
	private static final FieldDescriptor[] FIELDS = { TranLedgerTable.TranKey, TranLedgerTable.TranSeq,
		TranLedgerTable.AccountKey, TranLedgerTable.AccountType, TranLedgerTable.PurseKey, TranLedgerTable.TranDate,
		TranLedgerTable.TranType, TranLedgerTable.Debit, TranLedgerTable.Credit, TranLedgerTable.UpdateDate,
		TranLedgerTable.UpdateByUserID, TranLedgerTable.NoteTypeID, TranLedgerTable.Note, TranLedgerTable.PayReasonType,
		TranLedgerTable.PayStationType, TranLedgerTable.PaymentSource };

	/**
	 * Comma-separated FIELDS names: for fields x, y, z this is "x, y, z". Both tables use it
	 * because their columns match, and getTransactionsWithUser splits it on ", ", so no name may
	 * contain that.
	 */
	private static final String COLUMNS;

	static
	{
		StringBuilder columns = new StringBuilder();
		for (FieldDescriptor fd : FIELDS)
		{
			// The separator goes only before the second and later names, so there is no leading or
			// trailing comma.
			columns.append(columns.length() > 0 ? ", " : "").append(fd.getFieldName());
		}
		COLUMNS = columns.toString();
	}

	public TransactionDataBean()
	{
	}

	public TransactionDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	public TransactionDataBean(DatabaseAccessor otherAccessor)
	{
		super(otherAccessor);
	}

	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		if (dto instanceof Transaction)
		{
			Transaction tran = (Transaction)dto;
			tran.setTranKey(getInt(rs, TranLedgerTable.TranKey));
			tran.setTranSeq(getInt(rs, TranLedgerTable.TranSeq));
			tran.setAccountKey(getInt(rs, TranLedgerTable.AccountKey));
			// Account type is stored as one character and transaction type as a string id;
			// values() writes them back with getKeyAsString and getId.
			tran.setAccountType(AccountType.find(getChar(rs, TranLedgerTable.AccountType)));
			tran.setPurseKey(getInt(rs, TranLedgerTable.PurseKey));
			tran.setTranDate(getDate(rs, TranLedgerTable.TranDate));
			tran.setTranType(LedgerTranType.find(getString(rs, TranLedgerTable.TranType)));
			tran.setDebit(getPrice(rs, TranLedgerTable.Debit));
			tran.setCredit(getPrice(rs, TranLedgerTable.Credit));
			tran.setUpdateDate(getDate(rs, TranLedgerTable.UpdateDate));
			tran.setUpdateByAccountID(getString(rs, TranLedgerTable.UpdateByUserID));
			tran.setTranNoteTypeID(getString(rs, TranLedgerTable.NoteTypeID));
			tran.setNote(getString(rs, TranLedgerTable.Note));
			tran.setPayReasonType(getString(rs, TranLedgerTable.PayReasonType));
			tran.setPayStationType(getString(rs, TranLedgerTable.PayStationType));
			tran.setPaymentSource(getString(rs, TranLedgerTable.PaymentSource));
			// Only set for TransactionWithUser, whose query in getTransactionsWithUser also
			// selects AccountID.
			if (dto instanceof TransactionWithUser)
			{
				((TransactionWithUser)dto).setAccountID(getString(rs, AccountTable.AccountID));
			}
		}
	}

	/** A new transaction key; the entries of one transaction share it and differ by TranSeq. */
	public int getNextTranKey()
	{
		// The counter is keyed by the TranLedger table name and the TranKey column name.
		return new KeyCounterDataBean().getNextKey(TranLedgerTable.Table.getTableName(), TranLedgerTable.TranKey.getFieldName());
	}

	/** The next sequence number of a transaction still in the ledger; fails if it is not there. */
	public int getNextSeqNo(int tranKey) throws DataAccessException
	{
		// MAX over no rows yields NULL, so a key found only in TranHistory, or nowhere, throws
		// instead of giving 1.
		Integer maxSeq = querySimple(Integer.class, "SELECT MAX(" + TranLedgerTable.TranSeq + ") FROM " + TranLedgerTable.Table
			+ " WHERE " + TranLedgerTable.TranKey + " = ?", tranKey);
		if (maxSeq == null)
		{
			throw new DataAccessException("Transaction #" + tranKey + " is not in the ledger");
		}
		return maxSeq + 1;
	}

	/** Inserts the entries of one balanced transaction into the ledger under the given key. */
	public void recordTransactionSet(int tranKey, List<Transaction> transactions) throws DataAccessException
	{
		// Every entry of the set gets the same TranDate and UpdateDate.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// One placeholder per field: 16 fields give "?" plus 15 times ", ?".
		String sql = "INSERT INTO " + TranLedgerTable.Table + " (" + COLUMNS + ") VALUES (?"
			+ ", ?".repeat(FIELDS.length - 1) + ')';
		try
		{
			// All inserts run inside one begin/end span; any failure sets rollbackOnEnd before
			// end() runs.
			begin();
			for (Transaction tran : transactions)
			{
				// TranKey, TranDate and UpdateDate from the caller are overwritten; TranSeq,
				// accounts and amounts are used as given.
				tran.setTranKey(tranKey);
				tran.setTranDate(now);
				tran.setUpdateDate(now);
				update(sql, values(tran));
				// Marked loaded only after its own insert succeeded.
				tran.setLoaded();
			}
		}
		catch (DataAccessException ex)
		{
			rollbackOnEnd();
			throw ex;
		}
		finally
		{
			end();
		}
	}

	public List<Integer> getDistinctTranLedgerAccountKeys() throws DataAccessException
	{
		return getSimpleList(Integer.class, "SELECT DISTINCT " + TranLedgerTable.AccountKey + " FROM " + TranLedgerTable.Table);
	}

	public List<Integer> getDistinctTranHistoryAccountKeysBefore(Calendar before) throws DataAccessException
	{
		// Strictly earlier than the given moment, including its time of day.
		return queryList("SELECT DISTINCT " + TranHistoryTable.AccountKey + " FROM " + TranHistoryTable.Table
			+ " WHERE " + TranHistoryTable.TranDate + " < ?", timestamp(before));
	}

	/**
	 * Moves the account's ledger entries to TranHistory and adds their net amount (times the
	 * polarity of the account type) to the account's balance rows.
	 */
	public void moveTransactionsToTranHistory(int accountKey) throws DataAccessException
	{
		try
		{
			begin();
			// Must run before the DELETE, since it sums the ledger rows about to be moved. All
			// three steps share one span, and a failure in any of them sets rollbackOnEnd.
			addToBalances(accountKey, TranLedgerTable.Table.toString(), "", false);
			// Copy before delete; the same COLUMNS list on both sides keeps values aligned by
			// position.
			update("INSERT INTO " + TranHistoryTable.Table + " (" + COLUMNS + ") SELECT " + COLUMNS + " FROM "
				+ TranLedgerTable.Table + " WHERE " + TranLedgerTable.AccountKey + " = ?", accountKey);
			update("DELETE FROM " + TranLedgerTable.Table + " WHERE " + TranLedgerTable.AccountKey + " = ?", accountKey);
		}
		catch (DataAccessException ex)
		{
			rollbackOnEnd();
			throw ex;
		}
		finally
		{
			end();
		}
	}

	/**
	 * Deletes the account's history entries dated before the given day; their net amount moves
	 * from Balance to PurgedBalance, so the account's balance stays the same.
	 *
	 * @return the number of entries deleted
	 */
	public int purgeTransactions(int accountKey, Calendar before) throws DataAccessException
	{
		// The sum and the delete use the same condition and date, so the amount moved to
		// PurgedBalance covers the rows removed.
		String dateCondition = " AND " + TranHistoryTable.TranDate + " < ?";
		try
		{
			begin();
			addToBalances(accountKey, TranHistoryTable.Table.toString(), dateCondition, true, timestamp(before));
			return update("DELETE FROM " + TranHistoryTable.Table + " WHERE " + TranHistoryTable.AccountKey + " = ?"
				+ dateCondition, accountKey, timestamp(before));
		}
		catch (DataAccessException ex)
		{
			rollbackOnEnd();
			throw ex;
		}
		finally
		{
			end();
		}
	}

	/** All history entries. */
	public List<Transaction> getTranHistory() throws DataAccessException
	{
		// Unfiltered: reads every history row.
		return getList(Transaction.class, "SELECT " + COLUMNS + " FROM " + TranHistoryTable.Table);
	}

	/** Writes a changed history entry back, found by its transaction key and sequence number. */
	public void persistToHistory(Transaction tran) throws DataAccessException
	{
		StringBuilder sql = new StringBuilder("UPDATE ").append(TranHistoryTable.Table).append(" SET ");
		Object[] values = values(tran);
		// For 16 fields: SET values of fields 2 to 15 go to params[0] to params[13], then TranKey
		// to params[14] and TranSeq to params[15].
		Object[] params = new Object[FIELDS.length];
		// Starts at 2 so TranKey and TranSeq stay out of SET and only identify the row.
		for (int i = 2; i < FIELDS.length; i++)
		{
			sql.append(i > 2 ? ", " : "").append(FIELDS[i].getFieldName()).append(" = ?");
			params[i - 2] = values[i];
		}
		sql.append(" WHERE ").append(TranHistoryTable.TranKey).append(" = ? AND ").append(TranHistoryTable.TranSeq).append(" = ?");
		params[FIELDS.length - 2] = values[0];
		params[FIELDS.length - 1] = values[1];
		update(sql.toString(), params);
		// Cleared even when the update matched no row, as the row count is not checked.
		tran.setModified(false);
	}

	/** Puts the ledger and history entries of a deleted user on the deleted-user account. */
	public void setAsDeletedAccount(int accountKey) throws DataAccessException
	{
		moveToAccount(accountKey, Account.DEFAULT_DELETED_USER_ACCOUNT_KEY);
	}

	/** Puts the ledger and history entries of a deleted device on the deleted-device account. */
	public void setAsDeletedDevice(int deviceKey) throws DataAccessException
	{
		moveToAccount(deviceKey, Account.DEFAULT_DELETED_DEVICE_ACCOUNT_KEY);
	}

	/** The purses the user's ledger and history entries since the given day were posted to. */
	public List<Integer> getUsedPurseKeysForUserAfterDate(ValviZoUser user, Calendar since) throws DataAccessException
	{
		// TranLedger column names serve for TranHistory too, as the tables share columns; both
		// parameters are bound once for each half of the UNION.
		String where = " WHERE " + TranLedgerTable.AccountKey + " = ? AND " + TranLedgerTable.TranDate + " >= ?";
		// UNION drops duplicate purse keys within and across the tables.
		return queryList("SELECT " + TranLedgerTable.PurseKey + " FROM " + TranLedgerTable.Table + where
			+ " UNION SELECT " + TranHistoryTable.PurseKey + " FROM " + TranHistoryTable.Table + where,
			user.getKey(), timestamp(since), user.getKey(), timestamp(since));
	}

	/**
	 * The account's ledger and history entries since the given day (all when null), newest first,
	 * for one purse or, with a negative purse key, for all purses.
	 */
	public List<TransactionWithUser> getTranHistoryForUserAfterDateByPurse(Account account, int purseKey, Calendar since)
		throws DataAccessException
	{
		// -1 turns off the transaction key filter.
		return getTransactionsWithUser(-1, account.getKey(), purseKey, since, null);
	}

	/**
	 * The ledger and history entries of one transaction (tranKey not negative) and/or one account
	 * (accountKey not negative) between two dates (either may be null), newest first.
	 */
	public List<TransactionWithUser> getTransactionsForInquiry(int tranKey, int accountKey, Calendar since, Calendar until)
		throws DataAccessException
	{
		return getTransactionsWithUser(tranKey, accountKey, -1, since, until);
	}

	private List<TransactionWithUser> getTransactionsWithUser(int tranKey, int accountKey, int purseKey, Calendar since,
		Calendar until) throws DataAccessException
	{
		// Parameters are added in placeholder order, once for each of the two tables.
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		for (String table : new String[] { TranLedgerTable.Table.toString(), TranHistoryTable.Table.toString() })
		{
			// Prefixes every column with the alias: "x, y" becomes "t.x, t.y". "WHERE 1 = 1" lets
			// every filter start with AND. With UNION ALL an entry present in both tables is
			// listed twice.
			sql.append(sql.length() > 0 ? " UNION ALL " : "").append("SELECT t.").append(COLUMNS.replace(", ", ", t."))
				.append(", a.").append(AccountTable.AccountID).append(" FROM ").append(table).append(" t INNER JOIN ")
				.append(AccountTable.Table).append(" a ON a.").append(AccountTable.AccountKey).append(" = t.")
				.append(TranLedgerTable.AccountKey).append(" WHERE 1 = 1");
			// A negative key turns its filter off; 0 is still a filter.
			if (tranKey >= 0)
			{
				sql.append(" AND t.").append(TranLedgerTable.TranKey).append(" = ?");
				params.add(tranKey);
			}
			if (accountKey >= 0)
			{
				sql.append(" AND t.").append(TranLedgerTable.AccountKey).append(" = ?");
				params.add(accountKey);
			}
			if (purseKey >= 0)
			{
				sql.append(" AND t.").append(TranLedgerTable.PurseKey).append(" = ?");
				params.add(purseKey);
			}
			if (since != null)
			{
				sql.append(" AND t.").append(TranLedgerTable.TranDate).append(" >= ?");
				params.add(timestamp(since));
			}
			if (until != null)
			{
				sql.append(" AND t.").append(TranLedgerTable.TranDate).append(" <= ?");
				params.add(timestamp(until));
			}
		}
		// ORDER BY applies to the whole UNION ALL, so bare column names are used: newest date
		// first, then higher transaction key, then sequence ascending.
		sql.append(" ORDER BY ").append(TranLedgerTable.TranDate).append(" DESC, ").append(TranLedgerTable.TranKey)
			.append(" DESC, ").append(TranLedgerTable.TranSeq);
		try
		{
			begin();
			PreparedStatement stmt = prepareStatement(sql.toString(), params.toArray());
			try
			{
				return getList(TransactionWithUser.class, stmt);
			}
			finally
			{
				closeStatement(stmt);
			}
		}
		finally
		{
			end();
		}
	}

	/** The number of ledger and history entries posted to the purse. */
	public int getTransactionCountByPurseKey(int purseKey) throws DataAccessException
	{
		int count = 0;
		for (String table : new String[] { TranLedgerTable.Table.toString(), TranHistoryTable.Table.toString() })
		{
			Integer tableCount = querySimple(Integer.class, "SELECT COUNT(*) FROM " + table + " WHERE "
				+ TranLedgerTable.PurseKey + " = ?", purseKey);
			// A null count counts as zero.
			count += tableCount == null ? 0 : tableCount;
		}
		return count;
	}

	private void moveToAccount(int accountKey, int toAccountKey) throws DataAccessException
	{
		// Covers both tables using the TranLedger column names; this method opens no span of its
		// own, and each update opens and ends its own.
		for (String table : new String[] { TranLedgerTable.Table.toString(), TranHistoryTable.Table.toString() })
		{
			update("UPDATE " + table + " SET " + TranLedgerTable.AccountKey + " = ? WHERE " + TranLedgerTable.AccountKey
				+ " = ?", toAccountKey, accountKey);
		}
	}

	/**
	 * Adds the net amount (credits - debits, times the polarity of the account type) of the
	 * account's entries in the table to its balance rows, creating missing rows; when purging, the
	 * amount moves from Balance to PurgedBalance instead.
	 */
	private void addToBalances(int accountKey, String table, String condition, boolean purge, Object... conditionValues)
		throws DataAccessException
	{
		// params[0] is the account key, then the condition values in order, matching "AccountKey =
		// ?" followed by the condition's placeholders.
		Object[] params = new Object[conditionValues.length + 1];
		params[0] = accountKey;
		System.arraycopy(conditionValues, 0, params, 1, conditionValues.length);
		AccountBalanceDataBean balanceData = new AccountBalanceDataBean(this);
		PreparedStatement stmt = prepareStatement("SELECT " + TranLedgerTable.AccountType + ", " + TranLedgerTable.PurseKey
			+ ", SUM(" + TranLedgerTable.Credit + ") - SUM(" + TranLedgerTable.Debit + ") FROM " + table + " WHERE "
			+ TranLedgerTable.AccountKey + " = ?" + condition + " GROUP BY " + TranLedgerTable.AccountType + ", "
			+ TranLedgerTable.PurseKey, params);
		// The sums are read in full, and the result set and statement are closed before any
		// balance row is read or written.
		List<Object[]> sums = new ArrayList<Object[]>();
		try
		{
			ResultSet rs = stmt.executeQuery();
			try
			{
				while (rs.next())
				{
					String type = rs.getString(1);
					// A null or empty type column is looked up as ' '; otherwise only its first
					// character counts.
					sums.add(new Object[] { AccountType.find(type == null || type.isEmpty() ? ' ' : type.charAt(0)),
						rs.getInt(2), rs.getBigDecimal(3) });
				}
			}
			finally
			{
				closeResultSet(rs);
			}
		}
		catch (SQLException ex)
		{
			throw new DataAccessException("SQL error summing transactions: " + ex.getMessage(), ex);
		}
		finally
		{
			closeStatement(stmt);
		}
		for (Object[] sum : sums)
		{
			AccountType accountType = (AccountType)sum[0];
			int purseKey = (Integer)sum[1];
			// Net is (credits - debits) times polarity: credits 30, debits 10 and polarity -1 give
			// -20. A null sum gives 0. The value passes through double.
			Price net = new Price(sum[2] == null ? 0.0 : ((java.math.BigDecimal)sum[2]).doubleValue() * accountType.getPolarity());
			// Read with a lock; a missing row is created enabled, with zero Balance and
			// PurgedBalance.
			AccountBalance balance = balanceData.getAccountBalanceWithLock(accountKey, accountType, purseKey);
			if (balance == null)
			{
				balance = new AccountBalance();
				balance.setAccountKey(accountKey);
				balance.setAccountType(accountType);
				balance.setPurseKey(purseKey);
				balance.setBalance(Price.Zero);
				balance.setPurgedBalance(Price.Zero);
				balance.setDisabled(false);
			}
			// Purging moves net from Balance to PurgedBalance and leaves their sum unchanged:
			// Balance 100, PurgedBalance 0 and net 20 give 80 and 20.
			if (purge)
			{
				balance.setBalance(balance.getBalance().remove(net));
				balance.setPurgedBalance(balance.getPurgedBalance().add(net));
			}
			else
			{
				balance.setBalance(balance.getBalance().add(net));
			}
			balanceData.persist(balance);
		}
	}

	/**
	 * The order must match FIELDS; account type, transaction type, debit and credit must not be
	 * null.
	 */
	private Object[] values(Transaction tran)
	{
		return new Object[] { tran.getTranKey(), tran.getTranSeq(), tran.getAccountKey(),
			tran.getAccountType().getKeyAsString(), tran.getPurseKey(), tran.getTranDate(), tran.getTranType().getId(),
			tran.getDebit().toBigDecimal(), tran.getCredit().toBigDecimal(), tran.getUpdateDate(), tran.getUpdateByUserID(),
			tran.getTranNoteTypeID(), tran.getNote(), tran.getPayReasonType(), tran.getPayStationType(),
			tran.getPaymentSource() };
	}

	private static Timestamp timestamp(Calendar cal)
	{
		// A null calendar gives null, so optional dates pass through.
		return cal == null ? null : new Timestamp(cal.getTimeInMillis());
	}

	private int update(String sql, Object... values) throws DataAccessException
	{
		try
		{
			begin();
			PreparedStatement stmt = prepareStatement(sql, values);
			try
			{
				// Returns the number of affected rows.
				return stmt.executeUpdate();
			}
			catch (SQLException ex)
			{
				// On an SQL failure the span is marked for rollback and the statement goes to the
				// data source's recover before the exception is rethrown as DataAccessException.
				rollbackOnEnd();
				getDataSource().recover(stmt);
				throw new DataAccessException("SQL error updating transactions: " + ex.getMessage(), ex);
			}
			finally
			{
				closeStatement(stmt);
			}
		}
		finally
		{
			end();
		}
	}

	private <T> T querySimple(Class<T> simpleClass, String sql, Object... values) throws DataAccessException
	{
		try
		{
			begin();
			PreparedStatement stmt = prepareStatement(sql, values);
			try
			{
				return getSimpleObject(simpleClass, stmt);
			}
			finally
			{
				closeStatement(stmt);
			}
		}
		finally
		{
			end();
		}
	}

	private List<Integer> queryList(String sql, Object... values) throws DataAccessException
	{
		try
		{
			begin();
			PreparedStatement stmt = prepareStatement(sql, values);
			try
			{
				return getSimpleList(Integer.class, stmt);
			}
			finally
			{
				closeStatement(stmt);
			}
		}
		finally
		{
			end();
		}
	}
}
