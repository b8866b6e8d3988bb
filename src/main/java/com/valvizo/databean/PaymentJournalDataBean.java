/*
 * Reads and writes payment journal rows through the shared DataBean helpers. Query and update
 * methods build a QueryDef, an UpdateDef or raw SQL against PaymentJournalTable, then hand the SQL
 * to getList, getSimpleObject or executeSql, and makeDTO maps each returned row back onto a
 * PaymentJournal. Several methods handle offline pending entries: listing them, summing their
 * amounts, counting them per device, and switching them to the cancelled status in one statement.
 * When a device account is deleted its rows are kept by moving them to a default deleted-device
 * account. Rows are deleted when their linked transaction history record is purged.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.Price;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PaymentJournalTable;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PaymentJournal;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

/**
 * The goal of the payment journal is to store a record of payment
 * connector transactions.
 */
public class PaymentJournalDataBean extends DataBean {

	public PaymentJournalDataBean() {
		super();
	}

	public PaymentJournalDataBean(DatabaseAccessor otherAccessor) {
		super(otherAccessor);
	}

	public PaymentJournalDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	/**
	 * Skips any DTO that is not a PaymentJournal. Otherwise it copies each mapped column, turns
	 * the stored status code back into a TransactionStatusType with find, and reads TranKeyRef
	 * into the tranKey property.
	 */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs)
			throws SQLException {
		if (dto instanceof PaymentJournal) {
			PaymentJournal paymentJournal = (PaymentJournal) dto;

			paymentJournal.setAccountKey(getInt(rs, PaymentJournalTable.AccountKey));
			paymentJournal.setPurseKey(getInt(rs, PaymentJournalTable.PurseKey));
			paymentJournal.setExtTranRefNo(getString(rs, PaymentJournalTable.ExtTranRefNo));
			paymentJournal.setTranDate(getDate(rs, PaymentJournalTable.TranDate));
			paymentJournal.setUserId(getString(rs, PaymentJournalTable.UserId));
			paymentJournal.setCardNo(getString(rs, PaymentJournalTable.CardNo));
			paymentJournal.setAmount(getPrice(rs, PaymentJournalTable.Amount));
			paymentJournal.setTranKey(getInt(rs, PaymentJournalTable.TranKeyRef));
			paymentJournal.setTransactionStatusType(TransactionStatusType.find(getString(rs, PaymentJournalTable.TransactionStatusType)));
			paymentJournal.setOfflineAttemptCount(getInt(rs, PaymentJournalTable.OfflineAttemptCt));
			paymentJournal.setOfflineTransactionMap(getString(rs, PaymentJournalTable.OfflineTransactionMap));
		}
	}

	public PaymentJournal persist(PaymentJournal paymentJournal)
			throws DataAccessException {

		// Cuts the external reference down to the column's character size before writing, so a
		// long reference is stored truncated rather than sent whole. With a size of 20, a
		// 25-character reference keeps its first 20 characters. The reference must not be null
		// here.
		if (paymentJournal.getExtTranRefNo().length() > PaymentJournalTable.ExtTranRefNo
				.getCharFieldSize()) {
			paymentJournal
					.setExtTranRefNo(paymentJournal
							.getExtTranRefNo()
							.substring(
									0,
									PaymentJournalTable.ExtTranRefNo.getCharFieldSize()));
		}

		UpdateDef updateDef = new UpdateDef(PaymentJournalTable.Table,
				getDbDriver());

		// Only these columns are added as fields. The row's key is handled by persistDTO through
		// PK_PAYMENT_JOURNAL.
		updateDef.addField(PaymentJournalTable.UserId,
				paymentJournal.getUserId());
		updateDef.addField(PaymentJournalTable.CardNo,
				paymentJournal.getCardNo());
		updateDef.addField(PaymentJournalTable.Amount,
				paymentJournal.getAmount());
		updateDef.addField(PaymentJournalTable.TranKeyRef,
						paymentJournal.getTranKey());
		// The status type must not be null, since its code is read directly.
		updateDef.addField(PaymentJournalTable.TransactionStatusType,
				paymentJournal.getTransactionStatusType().getCode());
		updateDef.addField(PaymentJournalTable.OfflineAttemptCt,
				paymentJournal.getOfflineAttemptCount());
		updateDef.addField(PaymentJournalTable.OfflineTransactionMap,
				paymentJournal.getOfflineTransactionMap());

		persistDTO(paymentJournal, updateDef,
				PaymentJournalTable.PK_PAYMENT_JOURNAL);

		return paymentJournal;
	}

	/**
	 * Matches entries that have the same account and external reference and are dated at or after
	 * cutoffDate, so a caller can spot a repeated reference within a time window. An empty list
	 * means no earlier match.
	 */
	public List<PaymentJournal> findDuplicatePaymentJournalEntry(
			int accountKey, String extTranNo, Timestamp cutoffDate)
			throws DataAccessException {
		QueryDef queryDef = new QueryDef(PaymentJournalTable.Table,
				getDbDriver());
		queryDef.addParameter(PaymentJournalTable.AccountKey, accountKey);
		queryDef.addParameter(PaymentJournalTable.ExtTranRefNo, extTranNo);

		queryDef.addParameter(new QueryParameter(
				PaymentJournalTable.TranDate, ">=", cutoffDate));

		return getList(PaymentJournal.class, queryDef.getSelectSQL());
	}

	public List<PaymentJournal> getPaymentJournalEntries(int accountKey,
			List<Integer> purseKeys, Calendar startDate, Calendar endDate, String cardNo, String extTranNo, TransactionStatusType transactionStatus)
			throws DataAccessException {
		QueryDef queryDef = new QueryDef(PaymentJournalTable.Table,
				getDbDriver());

		// An account key of -1 means any account, so the account filter is skipped. Each other
		// criterion is likewise added only when it is given, so a call with nothing given selects
		// every row.
		if (accountKey != -1)
			queryDef.addParameter(PaymentJournalTable.AccountKey, accountKey);
		if (startDate != null)
			queryDef.addParameter(new QueryParameter(
					PaymentJournalTable.TranDate, ">=", startDate));
		if (endDate != null)
			queryDef.addParameter(new QueryParameter(
					PaymentJournalTable.TranDate, "<=", endDate));
		if (!StrUtil.isEmpty(cardNo))
			queryDef.addParameter(new QueryParameter(
					PaymentJournalTable.CardNo, "=", cardNo));
		if (!StrUtil.isEmpty(extTranNo))
			queryDef.addParameter(new QueryParameter(
					PaymentJournalTable.ExtTranRefNo, "=", extTranNo));
		// A null or Unknown status means no status filter is added.
		if (transactionStatus != null && !transactionStatus.equals(TransactionStatusType.Unknown))
			queryDef.addParameter(new QueryParameter(
					PaymentJournalTable.TransactionStatusType, "=", transactionStatus.getCode()));
		// An empty purse list means all purses, but purseKeys itself must not be null. The keys
		// are turned into a parenthesised list that becomes the value of an IN condition.
		if (purseKeys.size() > 0) {
			ListStringData purseKeyData = new ListStringData();
			purseKeyData.addList(purseKeys);
			String purseListForSql = purseKeyData.getEntryStringForSqlWithParens();
			queryDef.addParameter(new QueryParameter(
					PaymentJournalTable.PurseKey, "IN", purseListForSql));
		}

		return getList(PaymentJournal.class, queryDef.getSelectSQL());
	}

	public List<PaymentJournal> getOfflinePaymentJournalEntries()
			throws DataAccessException {
		QueryDef queryDef = new QueryDef(PaymentJournalTable.Table,
				getDbDriver());
		queryDef.addParameter(new QueryParameter(
				PaymentJournalTable.TransactionStatusType, "=",
				TransactionStatusType.OfflinePending.getCode()));

		return getList(PaymentJournal.class, queryDef.getSelectSQL());
	}

	/**
	 * @param paymentConnectorAcctKey
	 * @param cardNo        transactions for all cards if empty
	 * @return Total offline pending for the card, or for all transactions of the account
	 * @throws DataAccessException
	 */
	public Price getAcctOfflinePaymentAmount(int paymentConnectorAcctKey, String cardNo)
			throws DataAccessException {
		// The card filter is appended to the hand-built SQL only when a card number is given;
		// otherwise the sum covers every offline pending entry of the account. The card number
		// goes through the driver's getSqlString before it is concatenated.
		String cardNoParameter = "";
		if (!StrUtil.isEmpty(cardNo)) {
			cardNoParameter = " AND " + PaymentJournalTable.CardNo + " = "
			+ getDbDriver().getSqlString(cardNo);
		}

		String sql =
			"SELECT SUM(" + PaymentJournalTable.Amount + ")" +
			" FROM " + PaymentJournalTable.Table +
			" WHERE " + PaymentJournalTable.AccountKey + " = " + paymentConnectorAcctKey +
			cardNoParameter +
			" AND " + PaymentJournalTable.TransactionStatusType + " = " + getDbDriver().getSqlString(TransactionStatusType.OfflinePending.getCode());
		// SUM yields no value when no row matches. That null is reported as Price.Zero rather than
		// as a null price.
		Double offlineAmount = getSimpleObject(Double.class, sql);
		if (offlineAmount == null)
			return Price.Zero;
		return new Price(offlineAmount.doubleValue());
	}

	public int getOfflinePendingTransactionCountForDevice(int deviceAccountKey)
			throws DataAccessException {
		String sql = "SELECT COUNT(*) FROM " + PaymentJournalTable.Table +
				" WHERE " + PaymentJournalTable.AccountKey + " = " + deviceAccountKey +
				" AND " + PaymentJournalTable.TransactionStatusType + " = " + getDbDriver().getSqlString(TransactionStatusType.OfflinePending.getCode());
		// COUNT(*) always returns a row, so the Integer result can be unboxed into the int return
		// value.
		return getSimpleObject(Integer.class, sql);
	}

	public void cancelOfflineTransactions(int deviceAccountKey)
			throws DataAccessException {
		// Moves each offline pending entry of the device to the offline cancelled status in a
		// single UPDATE. Entries in any other status are left alone.
		String sql = "UPDATE " + PaymentJournalTable.Table +
				" SET " + PaymentJournalTable.TransactionStatusType + " = " + getDbDriver().getSqlString(TransactionStatusType.OfflineCancelled.getCode()) +
				" WHERE " + PaymentJournalTable.AccountKey + " = " + deviceAccountKey +
				" AND " + PaymentJournalTable.TransactionStatusType + " = " + getDbDriver().getSqlString(TransactionStatusType.OfflinePending.getCode());
		executeSql(
				"Reassign Offline Pending PaymentJournal records to OfflineCancelled", sql);

	}

	/**
	 * Used when deleting a device account, since PaymentJournal must always be
	 * linked to an actual account, we'll just change the account key on all
	 * records for this device.
	 *
	 * @param deviceAccountKey Account key of the device to change
	 * @throws DataAccessException Database access exception
	 */
	public void unlinkTransactions(int deviceAccountKey)
			throws DataAccessException {
		// Sets AccountKey to the default deleted-device key on every row whose AccountKey is the
		// given device. The journal rows are kept rather than deleted.
		UpdateDef updateDef = new UpdateDef(PaymentJournalTable.Table,
				getDbDriver());
		updateDef.addField(PaymentJournalTable.AccountKey,
				Account.DEFAULT_DELETED_DEVICE_ACCOUNT_KEY);

		updateDef.addParameter(PaymentJournalTable.AccountKey, deviceAccountKey);

		executeSql("Reassign PaymentJournal records",
				updateDef.getUpdateSQL());
	}

	/**
	 * Deletes the rows whose TranKeyRef equals tranKey, the same column that makeDTO reads into
	 * the tranKey property.
	 */
	public void purgeTransaction(int tranKey) throws DataAccessException {
		executeDelete(
				"Purging PaymentJournal record for purged TranHistory record",
				PaymentJournalTable.Table, PaymentJournalTable.TranKeyRef, tranKey);
	}

}
