/*
 * Moves money in and out of quota purses through paired debit and credit ledger postings.
 * closeCashierDrawer offsets each nonzero purse balance a cashier holds against the system
 * account. adjustPurseBalance deposits to, or withdraws from, a list of user accounts and balances
 * their postings with one opposite posting on the system or cashier account. The checked overloads
 * open a new SqlWorkUnit, delegate, and roll back on DataAccessException; adjustPurseBalance
 * itself needs a work unit from its caller. Within one call all postings gather in one
 * TransactionBuilder and are saved only if at least one purse was posted.
 */
package com.valvizo.accounting;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.AccountBalanceDataBean;
import com.valvizo.databean.CashierJournalDataBean;
import com.valvizo.databean.ClassMemberDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PurseBalanceDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CashierClosingResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.purse.PurseManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.Email;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AccountType;
import com.valvizo.types.CashierEventType;
import com.valvizo.types.CashierPaymentType;
import com.valvizo.types.LedgerTranType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.value.Account;
import com.valvizo.value.CashierJournal;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.Purse;
import com.valvizo.value.SystemPolicy;
import com.valvizo.value.TranNoteType;

import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuotaManager {
	private static final Logger log = LoggerFactory.getLogger(QuotaManager.class);

	/**
	 * Walks the purses in PurseManager order. For each purse where this cashier has a nonzero
	 * balance, it posts an equal and opposite pair. A positive balance is credited to the
	 * cashier's Asset account and debited to the system account; a negative balance goes the other
	 * way. Each such purse also gets a CloseOut journal entry. Returns the amounts closed per
	 * purse and the closing transaction key.
	 */
	public CashierClosingResult closeCashierDrawer(ValviZoUserToken cashierUserToken) throws AppException {
		if (!cashierUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE)) {
			throw new AppException("Only a cashier user is permitted to perform a 'close drawer' operation");
		}
		CashierClosingResult result = new CashierClosingResult();
		result.setCashierAccountKey(cashierUserToken.getValviZoUser().getKey());

		// The close-out runs in its own work unit so all purses commit together. A
		// DataAccessException asks the unit to roll back on end, and end() in finally runs on
		// every path.
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();
			PurseBalanceDataBean purseBalanceData = new PurseBalanceDataBean(sqlWorkUnit);
			TransactionBuilder tranBuilder = new TransactionBuilder(sqlWorkUnit);
			String cashierAccountId = cashierUserToken.getValviZoUser().getAccountID();
			int cashierAccountKey = cashierUserToken.getValviZoUser().getKey();
			
			log.info("Starting cashier close drawer operation for " + cashierAccountId);

			List<Purse> allPursesList = new PurseManager().getOrderedPurses();
			int pursesUpdated = 0;

			for (Purse purse : allPursesList) {
				PurseBalance purseBalance = purseBalanceData.getPurseBalanceForCashier(cashierAccountKey, purse.getKey());
				// A null balance means there is no record for this cashier and purse. Null and
				// zero balances are both skipped, so they add nothing to the result, the journal
				// or pursesUpdated.
				if (purseBalance != null && !purseBalance.getBalance().equals(Price.Zero)) {
					boolean generateCashierEvent = false;
					if (purseBalance.getBalance().greaterThan(Price.Zero)) {
						Price amount = purseBalance.getBalance();
						if (log.isDebugEnabled()) {
							log.debug("Closing out " + amount.formatCurrency() + " in " + purse.getPayMethod().getMethodDesc() + " purse "
									+ purse.getPurseName());
						}
						tranBuilder.postCreditTransaction(cashierAccountKey, AccountType.Asset, purse.getKey(),
								amount, cashierAccountId, LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
								"bank account", PayReasonType.PAY_REASON_WITHDRAW,
								PayStationType.PAY_STN_CASHIER, "Account");
						tranBuilder.postDebitTransaction(Account.DEFAULT_SYSTEM_ACCOUNT_KEY, AccountType.Asset,
								purse.getKey(), amount, cashierAccountId, LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
								"bank account", PayReasonType.PAY_REASON_WITHDRAW,
								PayStationType.PAY_STN_CASHIER, "Account");
						pursesUpdated++;
						generateCashierEvent = true;
						result.addAmountClosedByPurse(purse, amount);
					} else if (purseBalance.getBalance().lessThan(Price.Zero)) {
						// The amount posted here is the inverted balance. The direction of this
						// negative case is expressed by swapping which side is debited and which
						// is credited.
						Price amount = purseBalance.getBalance().invert();
						if (log.isDebugEnabled()) {
							log.debug("Closing out -" + amount.formatCurrency() + " in " + purse.getPayMethod().getMethodDesc() + " purse "
									+ purse.getPurseName());
						}
						tranBuilder.postDebitTransaction(cashierAccountKey, AccountType.Asset, purse.getKey(),
								amount, cashierAccountId, LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
								"bank account", PayReasonType.PAY_REASON_WITHDRAW,
								PayStationType.PAY_STN_CASHIER, "Account");
						tranBuilder.postCreditTransaction(Account.DEFAULT_SYSTEM_ACCOUNT_KEY, AccountType.Asset,
								purse.getKey(), amount, cashierAccountId, LedgerTranType.QUOTA_CASHIER_CLOSEOUT,
								"bank account", PayReasonType.PAY_REASON_WITHDRAW,
								PayStationType.PAY_STN_CASHIER, "Account");
						pursesUpdated++;
						generateCashierEvent = true;
						// Unlike the positive branch, the result records the signed balance, not
						// the inverted amount.
						result.addAmountClosedByPurse(purse, purseBalance.getBalance());
					}
					if (generateCashierEvent) {
						CashierJournal cashierJournalEntry = new CashierJournal();
						cashierJournalEntry.setAccountKey(cashierAccountKey);
						cashierJournalEntry.setEventType(CashierEventType.CloseOut);
						cashierJournalEntry.setEventDate(new Timestamp(System.currentTimeMillis()));
						cashierJournalEntry.setTargetAccountId("SYSTEM");
						cashierJournalEntry.setCloseoutAmount(purseBalance.getBalance());
						cashierJournalEntry.setCashierPaymentType(CashierPaymentType.NoCharge);
						// The tran key is read before saveTransactions, so the journal entry
						// carries whatever key the builder holds at this point.
						cashierJournalEntry.setTranKey(tranBuilder.getTranKey());
						cashierJournalEntry = new CashierJournalDataBean(sqlWorkUnit).persist(cashierJournalEntry);
					}
				}
			}

			// With no purse posted nothing is saved, but the builder's tran key is still logged
			// and returned in the result.
			if (pursesUpdated > 0) {
				tranBuilder.saveTransactions();
			}

			log.info("Finished cashier close drawer operation for " + cashierAccountId + ", closing transaction key = "
					+ tranBuilder.getTranKey());
			result.setClosingTranKey(tranBuilder.getTranKey());
		} catch (DataAccessException ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} finally {
			sqlWorkUnit.end();
		}
		return result;
	}

	/**
	 * Wraps the one account key in a ListStringData, so a single account goes through the list
	 * overload with the same checks and work unit handling.
	 */
	public int adjustPurseBalanceChecked(int accountKey, int purseKey, Price amount, ValviZoUserToken updateByUserToken,
			TranNoteType note, CashierPaymentType cashierPaymentType, boolean mailReceipt) throws AppException {
		ListStringData oneAccountKey = new ListStringData();
		oneAccountKey.add(accountKey);
		return this.adjustPurseBalanceChecked(oneAccountKey, purseKey, amount, updateByUserToken, note, cashierPaymentType,
				mailReceipt);
	}
	
	/**
	 * Opens its own work unit and calls adjustPurseBalance with checked true, so only accounts
	 * that are class members of the purse are posted. A DataAccessException marks the unit for
	 * rollback, and end() in finally runs either way.
	 */
	public int adjustPurseBalanceChecked(ListStringData userAccountKeysData, int purseKey, Price amount, ValviZoUserToken updateByUserToken,
			TranNoteType note, CashierPaymentType cashierPaymentType, boolean mailReceipt) throws AppException {

		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();
			return this.adjustPurseBalance(userAccountKeysData, purseKey, amount, updateByUserToken, note, cashierPaymentType, mailReceipt,
					true, sqlWorkUnit);
		} catch (DataAccessException ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} finally {
			sqlWorkUnit.end();
		}
	}
	
	/**
	 * Runs inside the caller's work unit and returns how many accounts were posted. A zero or
	 * positive amount is credited to each account's ContraAsset purse. A negative amount is
	 * debited, as its inverse, from each account whose balance plus credit covers it, and the
	 * others are skipped. One balancing posting on the system or cashier Asset account uses the
	 * builder's running total of the user postings.
	 */
	public int adjustPurseBalance(ListStringData userAccountKeysData, int purseKey, Price amount, ValviZoUserToken updateByUserToken,
			TranNoteType note, CashierPaymentType cashierPaymentType, boolean mailReceipt, boolean checked, SqlWorkUnit sqlWorkUnit)
			throws AppException {
		
		// The work unit must come from the caller, because this method never begins or ends it.
		if (sqlWorkUnit == null) {
			throw new AppException("Cannot delete Class Member when no transaction work unit specified.");
		}

		// Zero amount, purse key, permission and quota purse checks all run before anything is
		// posted, so a refused call changes nothing.
		this.verifyUserMayAdjustBalance(amount, updateByUserToken, purseKey);
		
		int pursesUpdated = 0;
		ClassMemberDataBean classMemberData = new ClassMemberDataBean(sqlWorkUnit);
		TransactionBuilder tranBuilder = new TransactionBuilder(sqlWorkUnit);
		int[] accountKeys = userAccountKeysData.getIntArray();
		String updatedByAccountId = updateByUserToken.getValviZoUser().getAccountID();

		CashierJournalDataBean cashierJournalData = new CashierJournalDataBean(sqlWorkUnit);
		SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
		ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(sqlWorkUnit);
		ValviZoUser user = null;
		CashierJournal cashierJournalEntry = null;
		boolean canMail = false;
		Email email = Email.getInstance();
		String subject = null;
		String message = null;
		String purseName = null;

		// Mail is attempted only when the caller asked for it and the policy has either both an
		// SMTP host and a sender address, or an OAuth token. Only in that case is the purse name
		// loaded for the message text.
		if (mailReceipt && ((systemPolicy.getSmtpHost() != null && !systemPolicy.getSmtpHost().isEmpty() && systemPolicy.getSmtpEmail() != null && !systemPolicy.getSmtpEmail().isEmpty()) || (systemPolicy.getoAuthToken() != null && !systemPolicy.getoAuthToken().isEmpty()))) {
			canMail = true;
			PurseDataBean purseData = new PurseDataBean(sqlWorkUnit);
			purseName = purseData.getPurseName(purseKey);
		}

		int systemOrCashierAcctKey = Account.DEFAULT_SYSTEM_ACCOUNT_KEY; // handle deposit or withdrawl by System user
		// A CASHIER_ROLE caller's own account takes the balancing side, so the amount shows up in
		// that cashier's purse balance for a later closeCashierDrawer.
		if (updateByUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE)) {
			systemOrCashierAcctKey = updateByUserToken.getValviZoUser().getKey(); // cashier adjust money
		}

		// Deposit

		if (amount.greaterThanOrEqualTo(Price.Zero)) {
			subject = systemPolicy.getSiteName() + " Deposit Receipt";

			// The cashier role selects the cashier ledger type and pay station. Every other
			// permitted caller posts as an admin adjustment.
			LedgerTranType ledgerTranType = LedgerTranType.QUOTA_ADMIN_DEPOSIT;
			if (updateByUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE)) {
				ledgerTranType = LedgerTranType.QUOTA_CASHIER_DEPOSIT;
			}
				
			for (int accountKey : accountKeys) {
				// With checked false every key is posted. With checked true, an account that is
				// not a class member for this purse is skipped silently and not counted.
				if (!checked || classMemberData.hasClassMemberForPurse(accountKey, purseKey)) {
					user = valvizoUserData.getUserByAccountKey(accountKey);

					if (LedgerTranType.QUOTA_ADMIN_DEPOSIT.equals(ledgerTranType)) {
						tranBuilder.postCreditTransaction(accountKey, AccountType.ContraAsset, purseKey, amount, updatedByAccountId,
								ledgerTranType, note, PayReasonType.PAY_REASON_DEPOSIT, PayStationType.PAY_STN_ADMIN_ADJ,
								"Account");
					}
					else {
						tranBuilder.postCreditTransaction(accountKey, AccountType.ContraAsset, purseKey, amount, updatedByAccountId,
								ledgerTranType, note, PayReasonType.PAY_REASON_DEPOSIT, PayStationType.PAY_STN_CASHIER,
								"Account");
					}
					pursesUpdated++;
					// Only cashier deposits get a journal entry, one per account, holding the tran
					// key the builder has before saving.
					if (ledgerTranType.equals(LedgerTranType.QUOTA_CASHIER_DEPOSIT)) {
						cashierJournalEntry = new CashierJournal();
						cashierJournalEntry.setAccountKey(systemOrCashierAcctKey);
						cashierJournalEntry.setEventType(CashierEventType.Deposit);
						cashierJournalEntry.setEventDate(new Timestamp(System.currentTimeMillis()));
						cashierJournalEntry.setTargetAccountId(user.getAccountID());
						cashierJournalEntry.setDepositAmount(amount);
						cashierJournalEntry.setCashierPaymentType(cashierPaymentType);
						cashierJournalEntry.setTranKey(tranBuilder.getTranKey());
						cashierJournalEntry = cashierJournalData.persist(cashierJournalEntry);
					}
					// Mail goes out per account while posting, before saveTransactions runs. An
					// account without an email address gets no mail.
					if (canMail && (user.getEmail() != null) && !user.getEmail().isEmpty()) {
						message = new StringBuilder().append(user.getFullName()).append(",<br>&nbsp;&nbsp;&nbsp;Your deposit has been completed.<br><br>").append('$').append(amount.formatCurrency())
								.append(" has been deposited into your ").append(purseName).append(" account.<br><br>")
								.append(systemPolicy.getSiteName()).toString();

						email.send(user.getEmail(), subject, message);
					}
				}
			}

			if (LedgerTranType.QUOTA_ADMIN_DEPOSIT.equals(ledgerTranType)) {
				// The single debit takes the builder's total credit, so it offsets all user
				// credits, for example three accounts at 10.00 give one 30.00 debit. It is posted
				// even when no account qualified, but in that case nothing is saved.
				tranBuilder.postDebitTransaction(systemOrCashierAcctKey, AccountType.Asset, purseKey, tranBuilder.getTotalCredit(),
						updatedByAccountId, ledgerTranType, note, PayReasonType.PAY_REASON_DEPOSIT,
						PayStationType.PAY_STN_ADMIN_ADJ, "Account");
			}
			else {
				tranBuilder.postDebitTransaction(systemOrCashierAcctKey, AccountType.Asset, purseKey, tranBuilder.getTotalCredit(),
						updatedByAccountId, ledgerTranType, note, PayReasonType.PAY_REASON_DEPOSIT,
						PayStationType.PAY_STN_CASHIER, "Account");
			}
		}
		else {
			// Withdrawal
			PurseBalanceDataBean purseBalanceData = new PurseBalanceDataBean(sqlWorkUnit);
			PurseBalance purseBalance = null;
			Price userBalancePlusCredit = null;
			Price absoluteAmount = null;

			subject = systemPolicy.getSiteName() + " Withdrawl Receipt";

			LedgerTranType ledgerTranType = LedgerTranType.QUOTA_ADMIN_WITHDRAWAL;
			if (updateByUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE)) {
				ledgerTranType = LedgerTranType.QUOTA_CASHIER_WITHDRAWAL;
			}
		
			for (int accountKey : accountKeys) {
				if (!checked || classMemberData.hasClassMemberForPurse(accountKey, purseKey)) {
					user = valvizoUserData.getUserByAccountKey(accountKey);

					// A missing balance record is treated as zero available funds.
					purseBalance = purseBalanceData.getUserPurseBalance(user, purseKey);
					userBalancePlusCredit = (purseBalance == null) ? Price.Zero : purseBalance.getBalancePlusCredit();
					absoluteAmount = amount.invert();
					
					// Balance plus credit must cover the whole amount. For example, a 5.00 balance
					// with 10.00 credit allows a 15.00 withdrawal but not 15.01. Accounts that
					// fail this test are skipped without an error and are not counted.
					if (userBalancePlusCredit.greaterThanOrEqualTo(absoluteAmount)) {
						if (LedgerTranType.QUOTA_ADMIN_WITHDRAWAL.equals(ledgerTranType)) {
							tranBuilder.postDebitTransaction(accountKey, AccountType.ContraAsset, purseKey, absoluteAmount,
									updatedByAccountId, ledgerTranType, note, PayReasonType.PAY_REASON_WITHDRAW,
									PayStationType.PAY_STN_ADMIN_ADJ, "Account");
						}
						else {
							tranBuilder.postDebitTransaction(accountKey, AccountType.ContraAsset, purseKey, absoluteAmount,
									updatedByAccountId, ledgerTranType, note, PayReasonType.PAY_REASON_WITHDRAW,
									PayStationType.PAY_STN_CASHIER, "Account");
						}
						pursesUpdated++;
					}
					
					// This cashier journal entry and the mail below also need the funds test, so
					// accounts that were skipped get neither.
					if (ledgerTranType.equals(LedgerTranType.QUOTA_CASHIER_WITHDRAWAL) && userBalancePlusCredit.greaterThanOrEqualTo(absoluteAmount)) {
						cashierJournalEntry = new CashierJournal();
						cashierJournalEntry.setAccountKey(systemOrCashierAcctKey);
						cashierJournalEntry.setEventType(CashierEventType.Withdraw);
						cashierJournalEntry.setEventDate(new Timestamp(System.currentTimeMillis()));
						cashierJournalEntry.setTargetAccountId(user.getAccountID());
						// The withdrawal entry stores the signed negative amount in the deposit
						// amount field.
						cashierJournalEntry.setDepositAmount(amount);
						cashierJournalEntry.setCashierPaymentType(cashierPaymentType);
						cashierJournalEntry.setTranKey(tranBuilder.getTranKey());
						cashierJournalEntry = cashierJournalData.persist(cashierJournalEntry);
					}
					if (canMail && userBalancePlusCredit.greaterThanOrEqualTo(absoluteAmount) && (user.getEmail() != null) && !user.getEmail().isEmpty()) {
						message = new StringBuilder().append(user.getFullName()).append(",<br>&nbsp;&nbsp;&nbsp;Your withdrawl has been completed.<br><br>").append('$').append(amount.formatCurrency())
								.append(" has been withdrawn from your ").append(purseName).append(" account.<br><br>")
								.append(systemPolicy.getSiteName()).toString();

						email.send(user.getEmail(), subject, message);
					}
				}
			}

			if (LedgerTranType.QUOTA_ADMIN_WITHDRAWAL.equals(ledgerTranType)) {
				// Mirrors the deposit case: one credit on the system or cashier account for the
				// builder's total debit, posted even when every account was skipped.
				tranBuilder.postCreditTransaction(systemOrCashierAcctKey, AccountType.Asset, purseKey, tranBuilder.getTotalDebit(),
						updatedByAccountId, ledgerTranType, note, PayReasonType.PAY_REASON_WITHDRAW,
						PayStationType.PAY_STN_ADMIN_ADJ, "Account");
			}
			else {
				tranBuilder.postCreditTransaction(systemOrCashierAcctKey, AccountType.Asset, purseKey, tranBuilder.getTotalDebit(),
						updatedByAccountId, ledgerTranType, note, PayReasonType.PAY_REASON_WITHDRAW,
						PayStationType.PAY_STN_CASHIER, "Account");
			}
		}

		// Saving and balance seeding run only when at least one account was posted. Seeding then
		// covers every key in the list, including skipped ones, plus the balancing Asset account.
		if (pursesUpdated > 0) {
			AccountBalanceDataBean accountBalanceData = new AccountBalanceDataBean(sqlWorkUnit);
			tranBuilder.saveTransactions();
			for (int accountKey : accountKeys) {
				accountBalanceData.verifyAccountBalanceSeeded(accountKey, AccountType.ContraAsset, purseKey);
			}
			accountBalanceData.verifyAccountBalanceSeeded(systemOrCashierAcctKey, AccountType.Asset, purseKey);
		}
		return pursesUpdated;
	}

	/**
	 * Rejects a zero amount and purse key -1. Users with VALVIZO_USERS write access, or
	 * SUPPORT_ADMIN write access without ADMIN_USERS write access, may make any change. Cashiers
	 * may only deposit, and everyone else is refused. Only quota purses may be adjusted.
	 */
	protected void verifyUserMayAdjustBalance(Price amount, ValviZoUserToken updateByUserToken, int purseKey) throws AppException {
		if (amount.equals(Price.Zero)) {
			throw new AppException("Purse adjustment amount cannot be zero.");
		}
		if (purseKey == -1) {
			throw new AppException("Purse to adjust is not a valid purse. System configuration error - contact support.");
		}
		// Write access to ADMIN_USERS closes the SUPPORT_ADMIN route. Such a user passes only
		// through VALVIZO_USERS, or else falls to the cashier or refusal branch.
		if (updateByUserToken.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS)
			|| (!updateByUserToken.getMembership().hasWriteAccess(ACLCode.ADMIN_USERS)
			&& updateByUserToken.getMembership().hasWriteAccess(ACLCode.SUPPORT_ADMIN))) {
			// Permitted, check done
		} else if (updateByUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE)) {
			if (amount.lessThan(Price.Zero)) {
				throw new AppException("You may not deduct funds from an account.");
			}
		} else {
			throw new AppException("You are not allowed to perform this operation.");
		}
		// The purse is loaded only after the permission checks pass, through a PurseDataBean built
		// without the caller's work unit.
		Purse purse = new PurseDataBean().getPurse(purseKey);
		if (!purse.getPayMethod().isBaseType(PayMethodType.QUOTA)) {
			throw new AppException("Cannot adjust the balance of non-quota purse: " + purse.getPurseName());
		}
	}
}
