package com.valvizo.creditcard;

import com.valvizo.accounting.TransactionBuilder;
import com.valvizo.cache.CacheManager;
import com.valvizo.creditcard.gateway.ICreditCardPaymentGateway;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AccountType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.types.LedgerTranType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CreditCardTransactionManager {
	/**
	 * Shared by every instance. Holding it keeps the gateway charge, status write and ledger
	 * postings of one deposit from interleaving with an accept or reject of the same transaction
	 * in this JVM.
	 */
	public static final Object TRAN_STATUS_UPDATE_SYNC = new Object();

	public CreditCardTransactionManager() {
	}

	/**
	 *
	 * @param deposit	The credit card deposit data to build the credit card transaction object with.
	 * @return			The CreditCardTran built from the fields in the deposit object.
	 */
	public CreditCardTran buildFromDeposit(CreditCardDeposit deposit) {
		CreditCardTran transaction = new CreditCardTran();
		transaction.setAccountKey(deposit.getAccountKey());
		transaction.setClientIP(deposit.getClientIP());
		transaction.setPayPointKey(deposit.getPayPointKey());
		transaction.setPaySourceKey(deposit.getPaySourceKey());
		// Every new record starts as Started. processDeposit replaces that with the gateway's
		// status after the charge.
		transaction.setProcessStatus(CreditCardProcessStatus.Started);
		transaction.setPurseKey(deposit.getPurseKey());
		transaction.setTotalTranAmount(deposit.getTotalAmount());
		transaction.setTranAmount(deposit.getAmount());
		// Populate card specific data if this transaction was received locally.
		if (deposit.getCreditCard() != null) {
			transaction.setLocallyCollected(true);
			transaction.setCardType(deposit.getCreditCard().getCardType());
			transaction.setLastFour(deposit.getCreditCard().getCardNumberLastFour());
		} else {
			transaction.setLocallyCollected(false);
		}
		return transaction;
	}

	/**
	 * Calculate user processing fees.
	 * @param amount The amount the fee is calculated on.
	 * @param paymentGateway The payment gateway that the transaction was processed through.
	 * @return The calculated fee for this transaction.
	 */
	public static Price calculateUserFee(Price amount, CreditCardGateway paymentGateway) {
		Price userFee;
		// The percentage is stored as a whole number. Example: 2.5 percent of 12.34 gives 0.3085,
		// which HALF_UP rounding at scale 2 turns into 0.31.
		BigDecimal userFeeAmount = amount.multiply(paymentGateway.getUserPercentageFee() / 100.0F).toBigDecimal();
		userFee = new Price(userFeeAmount.setScale(2, RoundingMode.HALF_UP).doubleValue());
		// The flat fee is added after rounding. Example: 0.31 plus a flat fee of 0.30 gives 0.61.
		userFee = userFee.add(paymentGateway.getUserFlatFee());
		return userFee;
	}

	/**
	 * Calculate payment gateway processing fees.
	 * @param amount The amount the fee is calculated on.
	 * @param paymentGateway The payment gateway that the transaction was processed through.
	 * @return The calculated fee for this transaction.
	 */
	public Price calculateGatewayFee(Price amount, ICreditCardPaymentGateway paymentGateway) {
		Price gatewayFee = new Price();
		gatewayFee = gatewayFee.add(amount);
		// Unlike the user fee, this result is not rounded here. Example: 20.00 at 3 percent is
		// 0.60, and with a 0.25 flat fee the total is 0.85.
		gatewayFee = gatewayFee.multiply(paymentGateway.getGatewayPercentageFee() / 100.0F);
		gatewayFee = gatewayFee.add(paymentGateway.getGatewayFlatFee());
		return gatewayFee;
	}

	/**
	 * Create the transaction record for a credit card purchase (authorization).
	 * @param deposit The deposit to created for.
	 * @param paymentGateway The payment gateway that the transaction is being processed through.
	 * @param sqlWorkUnit The transactional unit of work that groups the individual operations together.
	 * @return The persisted credit card transaction.
	 * @throws AppException
	 */
	public CreditCardTran startTransaction(CreditCardDeposit deposit, ICreditCardPaymentGateway paymentGateway, SqlWorkUnit sqlWorkUnit) throws AppException {
		// Both checks come before anything is persisted, so a missing argument leaves no partial
		// record.
		if (paymentGateway == null) {
			throw new AppException("A payment gateway is required, but none was specified.");
		}
		if (sqlWorkUnit == null) {
			throw new AppException("A transaction work unit is required, but none was specified.");
		}
		CreditCardTran transaction = buildFromDeposit(deposit);
		transaction.setGatewayKey(paymentGateway.getAccountKey());
		transaction.setGatewayType(paymentGateway.getGatewayType());
		// The gateway fee is taken on the total amount, so any user fee is included in its base.
		transaction.setGatewayFee(calculateGatewayFee(transaction.getTotalTranAmount(), paymentGateway));
		if (paymentGateway.isIrreconcilable()) {
			// For gateways that cannot be reconciled the stored card digits are masked, even when
			// the card was collected locally.
			transaction.setLastFour("****"); 
		}
		return (new CreditCardTranDataBean(sqlWorkUnit)).persist(transaction);
	}

	/**
	 * Create the transaction record for a credit card purchase (authorization).
	 * @param deposit The deposit to created for.
	 * @param paymentGateway The payment gateway that the transaction is being processed through.
	 * @return The persisted credit card transaction.
	 * @throws AppException
	 */
	public CreditCardTran startTransaction(CreditCardDeposit deposit, ICreditCardPaymentGateway paymentGateway) throws AppException {
		// A new work unit is opened so the record is committed on its own, separate from any work
		// the caller already has open.
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();
			return startTransaction(deposit, paymentGateway, sqlWorkUnit);
		} catch (AppException ex) {
			// Marks the rollback, which end() then carries out. The finally block always ends the
			// unit, whether or not an exception occurred.
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} finally {
			sqlWorkUnit.end();
		}
	}

	/**
	 * Process credit card deposit
	 * @param deposit
	 * @return			The key of the credit card transaction created for the deposit.
	 * @throws com.valvizo.exception.AppException
	 */
	public int processDeposit(CreditCardDeposit deposit) throws AppException, Exception {
		// Get the active credit card gateway that will conduct this deposit
		ICreditCardPaymentGateway paymentGateway = (new CreditCardManager()).getActiveCreditCardGatewayRequired();
		// Perform the entire process in a single transaction
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		// Declared outside the try block so the key can be returned after the work unit ends.
		CreditCardTran transaction = null;
		try {
			sqlWorkUnit.begin();
			// Passing this work unit makes the transaction row, the charge status, the ledger
			// entries and any accept or reject commit or roll back together.
			transaction = startTransaction(deposit, paymentGateway, sqlWorkUnit);
			deposit.setCreditCardTranKey(transaction.getKey());
			// Perform the actual gateway transaction completely synchronized until the status is updated in the database.
			synchronized (TRAN_STATUS_UPDATE_SYNC) {
				// Now perform the transaction live.
				CreditCardProcessStatus status = paymentGateway.applyCharge(deposit, sqlWorkUnit);
				// Update the credit card transaction with the new status
				CreditCardTranDataBean creditCardTranData = new CreditCardTranDataBean(sqlWorkUnit);
				// Re-read inside the work unit and the lock so the status is set on the stored
				// row, not on the copy returned before the charge.
				transaction = creditCardTranData.getByKey(transaction.getKey());
				transaction.setProcessStatus(status);
				transaction = creditCardTranData.persist(transaction);

				// Post payment gateway authorization leg
				TransactionBuilder tranBuilder = new TransactionBuilder(sqlWorkUnit);
				// Authorization leg: the full total, fees included, is debited to the gateway's
				// asset account and credited to its contra-asset account, so both sides stay
				// balanced while the outcome is pending.
				tranBuilder.postDebitTransaction(paymentGateway.getAccountKey(), AccountType.Asset, deposit.getPurseKey(),
					deposit.getTotalAmount(), paymentGateway.getAccountID(), LedgerTranType.CREDIT_CARD_AUTH,
					TransactionBuilder.NOTE_PURPOSE_CREDIT_CARD_DEPOSIT, PayReasonType.PAY_REASON_DEPOSIT,
					PayStationType.PAY_STN_CREDIT_CARD, "CreditCard");
				// Must post the same amount as the debit above; acceptDeposit and rejectDeposit
				// later offset these two entries.
				tranBuilder.postCreditTransaction(paymentGateway.getAccountKey(), AccountType.ContraAsset, deposit.getPurseKey(),
					deposit.getTotalAmount(), paymentGateway.getAccountID(), LedgerTranType.CREDIT_CARD_AUTH,
					TransactionBuilder.NOTE_PURPOSE_CREDIT_CARD_DEPOSIT, PayReasonType.PAY_REASON_DEPOSIT,
					PayStationType.PAY_STN_CREDIT_CARD, "CreditCard");
				// Saved before acceptDeposit or rejectDeposit runs in the same work unit, so their
				// offsetting entries follow the authorization entries.
				tranBuilder.saveTransactions();

				// Accept the deposit if the charge was approved.
				if (status.equals(CreditCardProcessStatus.Confirmed)) {
					// Runs inside the already held lock; the monitor is reentrant, so the nested
					// synchronized block in acceptDeposit does not block.
					acceptDeposit(transaction.getKey(), paymentGateway.getAccountKey(), paymentGateway.getAccountID(), sqlWorkUnit);
				} else if (status.equals(CreditCardProcessStatus.Rejected) || status.equals(CreditCardProcessStatus.Error)) {
					rejectDeposit(transaction.getKey(), paymentGateway.getAccountKey(), paymentGateway.getAccountID(), sqlWorkUnit);
				} else {
					// Only signal the deposit cache if the gateway can send a postback.
					if (paymentGateway.isGatewayPostBackSupported()) {
						// Any other status is left open. A wait entry is created only when a
						// postback can later complete it through acceptDeposit or rejectDeposit;
						// otherwise nothing waits on it.
						CacheManager.getCreditCardDepositCache().createDepositWait(transaction.getKey());
					}
				}
			} // Release transaction processing synchronization lock
		} catch (AppException ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} catch (Exception ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} finally {
			sqlWorkUnit.end();
		}
		// Reached only when no exception was thrown, so the transaction was assigned in the try
		// block.
		return transaction.getKey();
	}

	/**
	 * Accept a credit card transaction. This will add a credit (distributing the amount
	 * purchased to the user's reseller) and add a debit (distributing the amount to the
	 * payment gateway's reseller). This will also create fee transcations for both the
	 * gateway and user. 
	 * @param creditCardTranKey
	 * @param approvedByAccountKey
	 * @param updateByUserId
	 * @throws com.valvizo.exception.AppException
	 */
	public void acceptDeposit(int creditCardTranKey, int approvedByAccountKey, String updateByUserId) throws AppException, Exception {
		// A standalone accept in its own work unit. Any failure rolls back every ledger posting
		// and the status change together.
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();
			acceptDeposit(creditCardTranKey, approvedByAccountKey, updateByUserId, sqlWorkUnit);
		} catch (AppException ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} catch (Exception ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} finally {
			sqlWorkUnit.end();
		}
	}
	
	/**
	 * Accept a credit card transaction. This will add a credit (distributing the amount
	 * purchased to the user's reseller) and add a debit (distributing the amount to the
	 * payment gateway's reseller). This will also create fee transcations for both the
	 * gateway and user. 
	 * @param creditCardTranKey
	 * @param approvedByAccountKey
	 * @param updateByUserId
	 * @param sqlWorkUnit The transactional unit of work that groups the individual operations together.
	 * @throws com.valvizo.exception.AppException
	 */
	public void acceptDeposit(int creditCardTranKey, int approvedByAccountKey, String updateByUserId, SqlWorkUnit sqlWorkUnit) throws AppException, Exception {
		if (sqlWorkUnit == null) {
			throw new AppException("A transaction work unit is required, but none was specified.");
		}
		// Get the active credit card gateway managing the deposit (so that the proper account keys can be found)
		ICreditCardPaymentGateway paymentGateway = (new CreditCardManager()).getActiveCreditCardGatewayRequired();
		synchronized (TRAN_STATUS_UPDATE_SYNC) {
			CreditCardTranDataBean creditCardTranData = new CreditCardTranDataBean(sqlWorkUnit);
			CreditCardTran cardTran = creditCardTranData.getByKey(creditCardTranKey);
			// Only confirmed transactions can be accepted.
			if (!cardTran.getProcessStatus().equals(CreditCardProcessStatus.Confirmed)) {
				// Only transactions in the Confirmed status can be accepted. Both the user credit
				// and the fee postings depend on that check.
				throw new AppException("Cannot accept an unconfirmed transaction!");
			}
			// Wakes anything waiting on this deposit in the cache before the ledger work is done.
			// The database changes still depend on the work unit committing.
			CacheManager.getCreditCardDepositCache().signalDepositWait(cardTran.getKey());
			cardTran.setProcessStatus(cardTran.getProcessStatus());
			// Get account ID for posting to tran ledger entry user fields
			AccountDataBean acctUser = new AccountDataBean(sqlWorkUnit);
			String accountUserid = acctUser.getAccountID(cardTran.getAccountKey());
			// Update the responsible approving user
			cardTran.setApprovedAccountKey(approvedByAccountKey);
			// Create the transaction builder object
			TransactionBuilder tranBuilder = new TransactionBuilder(sqlWorkUnit);
			// Credit the deposited amount to the user's account
			tranBuilder.postCreditTransaction(cardTran.getAccountKey(), AccountType.ContraAsset, cardTran.getPurseKey(),
				cardTran.getTranAmount(), accountUserid, LedgerTranType.CREDIT_CARD_DEPOSIT,
				TransactionBuilder.NOTE_PURPOSE_CREDIT_CARD_DEPOSIT, PayReasonType.PAY_REASON_DEPOSIT,
				PayStationType.PAY_STN_CREDIT_CARD, "CreditCard");
			// Post the original funds that were pulled from the user's card to the gateway's account
			tranBuilder.postDebitTransaction(paymentGateway.getAccountKey(), AccountType.ContraAsset, cardTran.getPurseKey(),
				cardTran.getTotalTranAmount(), updateByUserId, LedgerTranType.CREDIT_CARD_DEPOSIT,
				TransactionBuilder.NOTE_PURPOSE_CREDIT_CARD_DEPOSIT, PayReasonType.PAY_REASON_DEPOSIT,
				PayStationType.PAY_STN_CREDIT_CARD, "CreditCard");
			// If there was a user deposit fee associated with this transaction, then create the transaction for it. 
			if (!cardTran.getUserFeeAmount().equals(Price.Zero)) {
				// Credit the user fee as income to the gateway's account.
				tranBuilder.postCreditTransaction(paymentGateway.getAccountKey(), AccountType.Income, cardTran.getPurseKey(),
					cardTran.getUserFeeAmount(), updateByUserId, LedgerTranType.CREDIT_CARD_DEPOSIT,
					TransactionBuilder.NOTE_PURPOSE_CREDIT_CARD_DEPOSIT, PayReasonType.PAY_REASON_DEPOSIT,
					PayStationType.PAY_STN_CREDIT_CARD, "CreditCard");
			}
			// If there was a gateway fee associated with this transaction, then create the transaction for it. 
			if (!cardTran.getGatewayFee().equals(Price.Zero)) {
				// Credit the amount and withdraw from the live gateway.
				tranBuilder.postCreditTransaction(paymentGateway.getAccountKey(), AccountType.Asset, cardTran.getPurseKey(),
					cardTran.getGatewayFee(), updateByUserId, LedgerTranType.CREDIT_CARD_DEPOSIT,
					TransactionBuilder.NOTE_PURPOSE_CREDIT_CARD_DEPOSIT, PayReasonType.PAY_REASON_DEPOSIT,
					PayStationType.PAY_STN_CREDIT_CARD, "CreditCard");
				// Debit the amount and expense it on the gateway itself.
				tranBuilder.postDebitTransaction(paymentGateway.getAccountKey(), AccountType.Expense, cardTran.getPurseKey(),
					cardTran.getGatewayFee(), updateByUserId, LedgerTranType.CREDIT_CARD_DEPOSIT,
					TransactionBuilder.NOTE_PURPOSE_CREDIT_CARD_DEPOSIT, PayReasonType.PAY_REASON_DEPOSIT,
					PayStationType.PAY_STN_CREDIT_CARD, "CreditCard");
			}
			// Save all ledger transactions and link to the credit card transaction
			int tranLedgerKey = tranBuilder.saveTransactions();
			// Links the card transaction to the ledger batch just saved, so it must follow
			// saveTransactions.
			cardTran.setTranLedgerKey(tranLedgerKey);
			// Set the process status to completed
			cardTran.setProcessStatus(CreditCardProcessStatus.Completed);
			// Completed is written last. A later accept of the same key is refused because the
			// status is no longer Confirmed.
			cardTran = creditCardTranData.persist(cardTran);
		} // Release transaction processing synchronization lock
	}

	/**
	 * Reject a credit card transaction. This will add a compensating debit and credit
	 * to the payment gateway's account. This effectively reverses the original 
	 * credit transaction's insertion of funds.
	 * @param creditCardTranKey
	 * @param rejectedByAccountKey
	 * @param updateByUserId
	 * @throws com.valvizo.exception.AppException
	 */
	public void rejectDeposit(int creditCardTranKey, int rejectedByAccountKey, String updateByUserId) throws AppException, Exception {
		// Any exception marks a rollback here. end() still runs in the finally block for any
		// exception.
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();
			rejectDeposit(creditCardTranKey, rejectedByAccountKey, updateByUserId, sqlWorkUnit);
		} catch (AppException ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} catch (Exception ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} finally {
			sqlWorkUnit.end();
		}
	}

	/**
	 * Reject a credit card transaction. This will add a compensating debit and credit
	 * to the payment gateway's account. This effectively reverses the original 
	 * credit transaction's insertion of funds.
	 * @param creditCardTranKey
	 * @param approvedByAccountKey
	 * @param updateByUserId
	 * @param sqlWorkUnit The transactional unit of work that groups the individual operations together.
	 * @throws com.valvizo.exception.AppException
	 */
	public void rejectDeposit(int creditCardTranKey, int approvedByAccountKey, String updateByUserId, SqlWorkUnit sqlWorkUnit) throws AppException, Exception {
		if (sqlWorkUnit == null) {
			throw new AppException("A transaction work unit is required, but none was specified.");
		}
		// Get the active credit card gateway managing the deposit (so that the proper account keys can be found)
		ICreditCardPaymentGateway paymentGateway = (new CreditCardManager()).getActiveCreditCardGatewayRequired();
		synchronized (TRAN_STATUS_UPDATE_SYNC) {
			CreditCardTranDataBean creditCardTranData = new CreditCardTranDataBean(sqlWorkUnit);
			CreditCardTran cardTran = creditCardTranData.getByKey(creditCardTranKey);
			// Confirmed transactions cannot be rejected.
			if (cardTran.getProcessStatus().equals(CreditCardProcessStatus.Confirmed)) {
				// Any status other than Confirmed passes this check, including Started,
				// Rejected and Error, which callers store before they call here.
				throw new AppException("Cannot reject a confirmed transaction!");
			}
			// An earlier accept or reject stored its approving account, so rejecting the
			// transaction again would post its reversing entries a second time.
			if (cardTran.getApprovedAccountKey() != null) {
				throw new AppException("Cannot reject a transaction that is already completed or rejected!");
			}
			CacheManager.getCreditCardDepositCache().signalDepositWait(cardTran.getKey());
			cardTran.setProcessStatus(cardTran.getProcessStatus());
			// Update the responsible approving user
			cardTran.setApprovedAccountKey(approvedByAccountKey);
			// Stores the approving account before the reversing ledger entries are built. Both
			// writes belong to the same work unit.
			creditCardTranData.persist(cardTran);
			// Create the transaction builder object
			TransactionBuilder tranBuilder = new TransactionBuilder(sqlWorkUnit);
			// Remove the original credit from the transaction
			tranBuilder.postCreditTransaction(paymentGateway.getAccountKey(), AccountType.Asset, cardTran.getPurseKey(),
				cardTran.getTotalTranAmount(), paymentGateway.getAccountID(), LedgerTranType.CREDIT_CARD_FAILED,
				TransactionBuilder.NOTE_PURPOSE_CREDIT_CARD_DEPOSIT, PayReasonType.PAY_REASON_DEPOSIT,
				PayStationType.PAY_STN_CREDIT_CARD, "CreditCard");
			// Together with the credit above this reverses the two authorization entries from
			// processDeposit, using the full total amount.
			tranBuilder.postDebitTransaction(paymentGateway.getAccountKey(), AccountType.ContraAsset, cardTran.getPurseKey(),
				cardTran.getTotalTranAmount(), paymentGateway.getAccountID(), LedgerTranType.CREDIT_CARD_FAILED,
				TransactionBuilder.NOTE_PURPOSE_CREDIT_CARD_DEPOSIT, PayReasonType.PAY_REASON_DEPOSIT,
				PayStationType.PAY_STN_CREDIT_CARD, "CreditCard");
			// Save all ledger transactions
			tranBuilder.saveTransactions();
		} // Release transaction processing synchronization lock
	}

}
