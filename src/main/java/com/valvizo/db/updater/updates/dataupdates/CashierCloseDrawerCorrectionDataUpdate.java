/*
 * Reverses quota cashier closeout activity for non-system accounts and then clears whatever
 * cashier purse balance is left, offsetting each posting against the default system account.
 * Closeout entries of asset type from TranLedger and TranHistory are summed per account and purse
 * and merged into one CorrectionEntry per pair. A first TransactionBuilder posts the reversals and
 * saves them as one transaction. A second builder then reads each pair's cashier purse balance and
 * posts entries that bring it to zero, saved as a separate transaction. Both lists are instance
 * state filled during performUpdate.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.accounting.TransactionBuilder;
import com.valvizo.databean.PurseBalanceDataBean;
import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.table.TranHistoryTable;
import com.valvizo.table.TranLedgerTable;
import com.valvizo.types.AccountType;
import com.valvizo.types.LedgerTranType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.value.Account;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reverses Quota cashier close drawer operations found in TranHistory and TranLedger,
 * then posts corrections that clear any remaining cashier purse balances.
 */
public class CashierCloseDrawerCorrectionDataUpdate extends BaseDataUpdate {
	private static final Logger log = LoggerFactory.getLogger(CashierCloseDrawerCorrectionDataUpdate.class);
	/**
	 * Note text for the second pass, which zeroes remaining balances; REVERSAL_NOTE marks the
	 * first pass, so the two can be told apart in the ledger.
	 */
	private static final String CORRECTION_NOTE = "Correction of cashier closer drawer operations";
	private static final String REVERSAL_NOTE = "Reversal of cashier closer drawer operations";

	/**
	 * Running totals for one account and purse pair, starting at Price.Zero so the sums can be
	 * added to directly.
	 */
	private static class CorrectionEntry {
		public int accountKey;
		public int purseKey;
		public Price debits = Price.Zero;
		public Price credits = Price.Zero;
	}

	/**
	 * Holds at most one entry per account and purse pair; see getCorrectionEntry.
	 */
	private List<CorrectionEntry> correctionEntries = new ArrayList<CorrectionEntry>();
	/**
	 * Used only to decide whether any closeout activity exists before the summing queries run.
	 */
	private List<Integer> cashierAccountKeys = new ArrayList<Integer>();

	/**
	 * Uses a linear search and appends a new entry when the pair is absent, so sums from both
	 * tables land in one entry; e.g. ledger debits 10 and history debits 4 for account 5, purse 1
	 * give debits 14.
	 */
	private CorrectionEntry getCorrectionEntry(int accountKey, int purseKey) {
		for (CorrectionEntry entry : correctionEntries) {
			if (entry.accountKey == accountKey && entry.purseKey == purseKey) {
				return entry;
			}
		}
		CorrectionEntry newEntry = new CorrectionEntry();
		newEntry.accountKey = accountKey;
		newEntry.purseKey = purseKey;
		correctionEntries.add(newEntry);
		return newEntry;
	}

	@Override
	public void performUpdate() throws Exception {
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());

		// DISTINCT only removes duplicates within one table, and the default system account is
		// excluded because it is the offsetting side of every posting.
		String sql = new StringBuilder().
				append("select distinct ").append(TranLedgerTable.AccountKey).
				append(" from ").append(TranLedgerTable.Table).
				append(" where ").append(TranLedgerTable.TranType).append(" = '").append(LedgerTranType.QUOTA_CASHIER_CLOSEOUT.getId()).append('\'').
				append(" and ").append(TranLedgerTable.AccountKey).append(" <> ").append(Account.DEFAULT_SYSTEM_ACCOUNT_KEY).
				toString();
		ResultSet rs = queryRunner.executeSqlQuery(sql);
		try {
			while (rs.next()) {
				cashierAccountKeys.add(rs.getInt(1));
			}
		} finally {
			queryRunner.closeResultSet(rs);
		}

		sql = new StringBuilder().
				append("select distinct ").append(TranHistoryTable.AccountKey).
				append(" from ").append(TranHistoryTable.Table).
				append(" where ").append(TranHistoryTable.TranType).append(" = '").append(LedgerTranType.QUOTA_CASHIER_CLOSEOUT.getId()).append('\'').
				append(" and ").append(TranHistoryTable.AccountKey).append(" <> ").append(Account.DEFAULT_SYSTEM_ACCOUNT_KEY).
				toString();
		rs = queryRunner.executeSqlQuery(sql);
		try {
			while (rs.next()) {
				int acctKey = rs.getInt(1);
				// The int is autoboxed, so contains compares Integer values and an account found
				// in both tables is listed once.
				if (!cashierAccountKeys.contains(acctKey)) {
					cashierAccountKeys.add(acctKey);
				}
			}
		} finally {
			queryRunner.closeResultSet(rs);
		}
		// If neither table has closeout rows for any non-system account, nothing is summed or
		// posted.
		if (cashierAccountKeys.size() == 0) {
			return;
		}

		// Unlike the key queries, this one also requires the Asset account type; if no rows match,
		// correctionEntries stays empty and neither builder saves anything.
		sql = new StringBuilder().
				append("select ").append(TranLedgerTable.AccountKey).append(", ").append(TranLedgerTable.PurseKey).
				append(",  sum(").append(TranLedgerTable.Debit).append(") as total_debits, sum(").append(TranLedgerTable.Credit).append(") as total_credits").
				append(" from ").append(TranLedgerTable.Table).
				append(" where ").append(TranLedgerTable.TranType).append(" = '").append(LedgerTranType.QUOTA_CASHIER_CLOSEOUT.getId()).append('\'').
				append("  and ").append(TranLedgerTable.AccountKey).append(" <> ").append(Account.DEFAULT_SYSTEM_ACCOUNT_KEY).
				append(" and ").append(TranLedgerTable.AccountType).append(" = '").append(AccountType.Asset.getKeyAsString()).append('\'').
				append(" group by ").append(TranLedgerTable.AccountKey).append(", ").append(TranLedgerTable.PurseKey).
				toString();
		rs = queryRunner.executeSqlQuery(sql);
		try {
			while (rs.next()) {
				int acctKey = rs.getInt(1);
				int purseKey = rs.getInt(2);
				// JDBC getDouble returns 0 for a SQL NULL sum, so a null column adds nothing.
				double debits = rs.getDouble(3);
				double credits = rs.getDouble(4);

				CorrectionEntry entry = getCorrectionEntry(acctKey, purseKey);
				entry.debits = entry.debits.add(debits);
				entry.credits = entry.credits.add(credits);
			}
		} finally {
			queryRunner.closeResultSet(rs);
		}

		// Same aggregation over TranHistory, added to the TranLedger sums through the shared
		// entries.
		sql = new StringBuilder().
				append("select ").append(TranHistoryTable.AccountKey).append(", ").append(TranHistoryTable.PurseKey).
				append(",  sum(").append(TranHistoryTable.Debit).append(") as total_debits, sum(").append(TranHistoryTable.Credit).append(") as total_credits").
				append(" from ").append(TranHistoryTable.Table).
				append(" where ").append(TranHistoryTable.TranType).append(" = '").append(LedgerTranType.QUOTA_CASHIER_CLOSEOUT.getId()).append('\'').
				append("  and ").append(TranHistoryTable.AccountKey).append(" <> ").append(Account.DEFAULT_SYSTEM_ACCOUNT_KEY).
				append(" and ").append(TranHistoryTable.AccountType).append(" = '").append(AccountType.Asset.getKeyAsString()).append('\'').
				append(" group by ").append(TranHistoryTable.AccountKey).append(", ").append(TranHistoryTable.PurseKey).
				toString();
		rs = queryRunner.executeSqlQuery(sql);
		try {
			while (rs.next()) {
				int acctKey = rs.getInt(1);
				int purseKey = rs.getInt(2);
				double debits = rs.getDouble(3);
				double credits = rs.getDouble(4);

				CorrectionEntry entry = getCorrectionEntry(acctKey, purseKey);
				entry.debits = entry.debits.add(debits);
				entry.credits = entry.credits.add(credits);
			}
		} finally {
			queryRunner.closeResultSet(rs);
		}

		// Every posting pairs an entry on the cashier account with an equal, opposite entry on the
		// default system account for the same purse.
		TransactionBuilder tranBuilder = new TransactionBuilder(getWorkUnit());
		for (CorrectionEntry correction : correctionEntries) {
			// Only one side is reversed per entry: debits when they are positive, otherwise
			// credits. E.g. debits 14 and credits 3 post a credit of 14 to the cashier and a debit
			// of 14 to the system account, and the 3 is not posted in this pass.
			if (correction.debits.greaterThan(Price.Zero)) {
				tranBuilder.postCreditTransaction(
						correction.accountKey,
						AccountType.Asset,
						correction.purseKey,
						correction.debits,
						Account.SYSTEM_ACCOUNT_ID,
						LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
						REVERSAL_NOTE,
						PayReasonType.PAY_REASON_WITHDRAW,
						PayStationType.PAY_STN_CASHIER,
						"Account"
				);
				tranBuilder.postDebitTransaction(
						Account.DEFAULT_SYSTEM_ACCOUNT_KEY,
						AccountType.Asset,
						correction.purseKey,
						correction.debits,
						Account.SYSTEM_ACCOUNT_ID,
						LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
						REVERSAL_NOTE,
						PayReasonType.PAY_REASON_WITHDRAW,
						PayStationType.PAY_STN_CASHIER,
						"Account"
				);
			} else if (correction.credits.greaterThan(Price.Zero)) {
				tranBuilder.postDebitTransaction(
						correction.accountKey,
						AccountType.Asset,
						correction.purseKey,
						correction.credits,
						Account.SYSTEM_ACCOUNT_ID,
						LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
						REVERSAL_NOTE,
						PayReasonType.PAY_REASON_WITHDRAW,
						PayStationType.PAY_STN_CASHIER,
						"Account"
				);
				tranBuilder.postCreditTransaction(
						Account.DEFAULT_SYSTEM_ACCOUNT_KEY,
						AccountType.Asset,
						correction.purseKey,
						correction.credits,
						Account.SYSTEM_ACCOUNT_ID,
						LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
						REVERSAL_NOTE,
						PayReasonType.PAY_REASON_WITHDRAW,
						PayStationType.PAY_STN_CASHIER,
						"Account"
				);
			}
		}
		// A transaction is saved only if something was posted, and its key is logged so the
		// reversal can be found later.
		if (tranBuilder.getTransactionCount() > 0) {
			tranBuilder.saveTransactions();
			log.info("Cashier close drawer reversals posted as transaction #" + tranBuilder.getTranKey());
		}

		// A fresh builder keeps the balance corrections in a transaction separate from the
		// reversals saved above.
		tranBuilder = new TransactionBuilder(getWorkUnit());
		PurseBalanceDataBean purseBalanceData = new PurseBalanceDataBean(getWorkUnit());
		for (CorrectionEntry correction : correctionEntries) {
			// This balance is read after the reversal transaction has been saved.
			PurseBalance purseBalance = purseBalanceData.getPurseBalanceForCashier(correction.accountKey, correction.purseKey);
			// A missing or zero balance needs no correction.
			if (purseBalance != null && !purseBalance.getBalance().equals(Price.Zero)) {
				// For a positive balance, e.g. 7, the cashier is credited 7 and the system account
				// debited 7.
				if (purseBalance.getBalance().greaterThan(Price.Zero)) {
					Price amount = purseBalance.getBalance();
					tranBuilder.postCreditTransaction(
							correction.accountKey,
							AccountType.Asset,
							correction.purseKey,
							amount,
							Account.SYSTEM_ACCOUNT_ID,
							LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
							CORRECTION_NOTE,
							PayReasonType.PAY_REASON_WITHDRAW,
							PayStationType.PAY_STN_CASHIER,
							"Account"
					);
					tranBuilder.postDebitTransaction(
							Account.DEFAULT_SYSTEM_ACCOUNT_KEY,
							AccountType.Asset,
							correction.purseKey,
							amount,
							Account.SYSTEM_ACCOUNT_ID,
							LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
							CORRECTION_NOTE,
							PayReasonType.PAY_REASON_WITHDRAW,
							PayStationType.PAY_STN_CASHIER,
							"Account"
					);
				} else if (purseBalance.getBalance().lessThan(Price.Zero)) {
					// For a negative balance, e.g. -5, invert gives 5; the cashier is debited 5
					// and the system account credited 5.
					Price amount = purseBalance.getBalance().invert();
					tranBuilder.postDebitTransaction(
							correction.accountKey,
							AccountType.Asset,
							correction.purseKey,
							amount,
							Account.SYSTEM_ACCOUNT_ID,
							LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
							CORRECTION_NOTE,
							PayReasonType.PAY_REASON_WITHDRAW,
							PayStationType.PAY_STN_CASHIER,
							"Account"
					);
					tranBuilder.postCreditTransaction(
							Account.DEFAULT_SYSTEM_ACCOUNT_KEY,
							AccountType.Asset,
							correction.purseKey,
							amount,
							Account.SYSTEM_ACCOUNT_ID,
							LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
							CORRECTION_NOTE,
							PayReasonType.PAY_REASON_WITHDRAW,
							PayStationType.PAY_STN_CASHIER,
							"Account"
					);
				}
			}
		}
		// As with the reversals, a transaction is saved only when at least one correction was
		// posted.
		if (tranBuilder.getTransactionCount() > 0) {
			tranBuilder.saveTransactions();
			log.info("Cashier close drawer corrections posted as transaction #" + tranBuilder.getTranKey());
		}
	}
}
