package com.valvizo.payment;

import com.valvizo.accounting.TransactionBuilder;
import com.valvizo.cache.CacheManager;
import com.valvizo.connector.GTXBalanceInquiryConnectorFactory;
import com.valvizo.connector.GTXTranServerConnectorFactory;
import com.valvizo.connector.IBalanceInquiryConnector;
import com.valvizo.connector.ITranServerConnector;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PaymentJournalDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditBreakdownEntry;
import com.valvizo.extended.JobPaymentStatus;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.AccountType;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.LedgerTranType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PaymentReceiptStatusType;
import com.valvizo.types.SystemStatType;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PaymentJournal;
import com.valvizo.value.PrintJob;
import com.valvizo.value.SimplifiedJobInfo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles all payment and payment-related business logic.
 *
 */
public class PaymentManager
{
	private final static Logger log = LoggerFactory.getLogger(PaymentManager.class);

	public void recordPrintJobSales(List<? extends PrintJob> printJobList, PaymentToken paymentToken,
			PaymentReceipt paymentReceipt, SqlWorkUnit sqlWorkUnit) throws AppException
	{
		// A null or empty job list posts nothing and leaves the receipt untouched.
		if (printJobList == null || printJobList.size() == 0)
		{
			log.warn("No print jobs were specified for payment");
			return;
		}

		ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(sqlWorkUnit);
		PrintJobDataBean printJobData = new PrintJobDataBean(sqlWorkUnit);
		int paymentTranKey = 0;

		// For each print job passed in, find the amount to pay against each
		// payment method and deduct that from each payment method

		for (PrintJob printJob : printJobList)
		{
			JobPaymentStatus jobPaymentStatus = paymentReceipt.getJobPaymentStatii().getJobPaymentStatus(printJob);
			Set<Integer> purseBalanceKeys = jobPaymentStatus.getPurseBalanceKeySet();

			for (int purseKeyToUse : purseBalanceKeys)
			{
				PurseBalance payPurseBalance = paymentToken.getPurseBalances().getPurseBalanceByKey(purseKeyToUse);

				// A missing purse, or purse key -1, stops the whole payment with an exception.
				if (payPurseBalance != null && payPurseBalance.getPurseKey() != -1)
				{
					// Apply the amount the user has requested that the payment
					// system pay for this print job. Deduct from the purse
					// balance,
					// and create a credit to the payee account, and a debit to
					// the
					// user account. All transactions will be related by the
					// same
					// transaction number so that they are seen in reports as
					// part of the same transaction.

					Price pursePayment = jobPaymentStatus.getAmountApplied(purseKeyToUse);

					// A purse with nothing applied to this job produces no ledger rows and no job
					// update.
					if (pursePayment.equals(Price.Zero))
					{
						continue;
					}

					// The account is checked before any posting for this purse, so an inactive
					// account leaves no partial entries for this job.
					if (valvizoUserData.isInactiveUser(payPurseBalance.getAccountKey()))
					{
						throw new AppException("Cannot pay for print jobs using an inactive user's account.");
					}

					// The same transaction key is passed through every posting, so all jobs and
					// purses in this call share one transaction number. It is 0 only before the
					// first posting.
					paymentTranKey = postPaymentTransactions(payPurseBalance, pursePayment, paymentToken,
							paymentTranKey, printJob, sqlWorkUnit);

					paymentReceipt.setPaymentTranKey(paymentTranKey);

					// Update the amount paid so the printer knows if this job
					// needs to be released (released if payment is sufficient)

					printJob.addToAmountPaid(pursePayment);
					printJob.setCollectTranKeyRef(paymentReceipt.getCollectTranKey());
					printJob.setPaymentTranKeyRef(paymentReceipt.getPaymentTranKey());
					printJob.setDequeuedAccountKey(payPurseBalance.getAccountKey());

					// The job is saved after each purse payment, so its amount paid builds up
					// across purses.
					printJobData.persist(printJob);
				}
				else
				{
					throw new AppException("Payment purse not specified for print job");
				}
			}
		}
	}

	/**
	 * This method is used to collection funds from a specific user, up to the
	 * specified amount. It does not debit purse balances or record sales.
	 *
	 * @param paymentToken
	 *            a data structure holding all the user's information necessary
	 *            to collect funds
	 * @param totalAmountOwed
	 *            the amount the user is wanting to pay
	 * @param simplifiedJobInfo
	 *            job information passed on to the external payment system
	 * @param offLine
	 *            indicates if the transaction originated offline
	 * @param postedDate
	 *            the transaction date and time
	 *
	 * @return a receipt for the collection of funds
	 *
	 */
	public PaymentReceipt collectFunds(PaymentToken paymentToken, Price totalAmountOwed,
			SimplifiedJobInfo simplifiedJobInfo, Boolean offLine, Timestamp postedDate) throws AppException
	{

		PaymentReceipt payReceipt = new PaymentReceipt();

		// A collect key of 0 means no collection transaction has been posted yet.
		payReceipt.setCollectTranKey(0);

		// The selected purse is refreshed first so the balance read below is current.
		paymentToken.getPurseBalances().refreshSelectedPurseBalance(paymentToken);
		PurseBalance selectedPurse = paymentToken.getPurseBalances().getSelectedPurseBalance();

		if (selectedPurse == null)
		{
			throw new AppException("There is no purse from which to collect funds.");
		}

		// If this is a referenced payment (e.g. copier vended) then we need to
		// determine if partial payments are allowed. This is dependent upon
		// each PayPoint setting.

		// ============== GET PayPointPurse ====================== //
		PayPointPurse ppp = null;
		try
		{
			ppp = (new PayPointPurseDataBean()).getPayPointPurse(paymentToken.getPayPointKey(),
					selectedPurse.getPurseKey());
		}
		catch (DataAccessException e)
		{
			log.debug("Failed to retrieve PayPoint Purse (payPointKey=" + paymentToken.getPayPointKey()
					+ ", purseKey=" + selectedPurse.getPurseKey(), e);
		}

		// Partial payment is allowed only when the PayPoint purse code is "A". A failed or empty
		// lookup counts as not allowed.
		boolean partialPaymentAllowed = ppp != null && "A".equals(ppp.getPartialPayCode());

		Price previousPurseBalance = selectedPurse.getBalance();
		selectedPurse.getCreditLimit();
		if (selectedPurse.getPayMethod().isBaseType(PayMethodType.CASH))
		{
			Price physicalAmountCollected = paymentToken.getAmountCollected(selectedPurse.getPurseKey());

			// Post transactions indicating that cash/value card escrow were
			// collected

			if (physicalAmountCollected.greaterThan(Price.Zero))
			{
				TransactionBuilder tranBuilder = new TransactionBuilder();

				// Cash collected from the user is recorded as an escrow
				// deposit: the user's purse is credited and the payee's bank
				// account is debited
				LedgerTranType ledgerTranType =
						(selectedPurse.getPayMethod().equals(PayMethodType.VALUECARD) ? LedgerTranType.ESCROW_VALUECARD_DEPOSIT
								: LedgerTranType.ESCROW_CASH_DEPOSIT);

				int payerAccountKey = selectedPurse.getAccountKey();
				tranBuilder.postCreditTransaction(payerAccountKey, AccountType.ContraAsset,
						selectedPurse.getPurseKey(), physicalAmountCollected, paymentToken.getUserAccountID(),
						ledgerTranType, "user", paymentToken.getPayReasonType(), paymentToken.getPayStationType(),
						paymentToken.getPaymentSource());
				tranBuilder.postDebitTransaction(paymentToken.getPayeeAccountKey(), AccountType.Asset,
						selectedPurse.getPurseKey(), physicalAmountCollected, paymentToken.getUserAccountID(),
						ledgerTranType, "bank account", paymentToken.getPayReasonType(),
						paymentToken.getPayStationType(), paymentToken.getPaymentSource());

				// The cash deposit is saved right away, but the purse balance is only changed in
				// memory.
				payReceipt.setCollectTranKey(tranBuilder.saveTransactions());
				// deliberate decision to not persist anything here
				selectedPurse.addToBalance(physicalAmountCollected);

			}

			// If more money still needs to be collected, use whatever escrow
			// balance currently exists.

			Price remainingAmountOwed = totalAmountOwed.remove(physicalAmountCollected);

			if (remainingAmountOwed.greaterThan(Price.Zero))
			{

				// The test uses the balance read before the cash deposit above, so cash inserted
				// just now is not counted twice. For example, with an escrow of 1.00, 0.50
				// inserted and 1.20 owed, 0.70 remains and the 1.00 escrow covers it.
				if (previousPurseBalance.greaterThanOrEqualTo(remainingAmountOwed))
				{
					if (log.isDebugEnabled())
					{
						log.debug("Collecting " + remainingAmountOwed.formatCurrency() + " from escrow of "
								+ previousPurseBalance.formatCurrency() + " from purse "
								+ selectedPurse.getPurseName() + " for account " + paymentToken.getUserAccountID());
					}
					paymentToken.addAmountCollected(selectedPurse.getPurseKey(), remainingAmountOwed);
				}
				else if (previousPurseBalance.greaterThan(Price.Zero))
				{
					if (log.isDebugEnabled())
					{
						log.debug("Consuming escrow of " + previousPurseBalance.formatCurrency() + " from purse "
								+ selectedPurse.getPurseName() + " for account " + paymentToken.getUserAccountID());
					}
					// The escrow covers only part of the remainder, so all of it is taken and the
					// rest stays unpaid here.
					paymentToken.addAmountCollected(selectedPurse.getPurseKey(), previousPurseBalance);
				}
			}
		}
		else if (selectedPurse.getPayMethod().isBaseType(PayMethodType.EXTERNAL))
		{
			Price amountDebited =
					debitFromExternalPmt(paymentToken, selectedPurse, totalAmountOwed, offLine, postedDate,
							partialPaymentAllowed, simplifiedJobInfo, payReceipt);
			// The amount collected is the escrow already held plus what the external system
			// debited. For example, with an escrow of 2.00, 5.00 owed and 3.00 debited, 5.00 is
			// recorded as collected. The debited part has already been added to the purse balance
			// inside debitFromExternalPmt.
			paymentToken.addAmountCollected(selectedPurse.getPurseKey(), previousPurseBalance.add(amountDebited));
		}
		else if (selectedPurse.getPayMethod().isBaseType(PayMethodType.QUOTA))
		{
			// For quota, the available amount is the purse balance plus the
			// credit limit

			Price availableAmount = selectedPurse.getBalancePlusCredit();

			// Copier charges are capped at the available amount, so a copier request never ends as
			// Insufficient.
			if (paymentToken.getPayReasonType().equals(PayReasonType.PAY_REASON_COPIER)
					&& totalAmountOwed.greaterThan(availableAmount))
			{
				log.debug("For copier, Current Balance is " + availableAmount + " but the amount requested is "
						+ totalAmountOwed + ". Balance adjusted.");
				totalAmountOwed = availableAmount;
			}

			// Only collect when something is owed
			if (totalAmountOwed.greaterThan(Price.Zero))
			{
				if (availableAmount.greaterThanOrEqualTo(totalAmountOwed))
				{
					paymentToken.addAmountCollected(selectedPurse.getPurseKey(), totalAmountOwed);
				}
				else if (partialPaymentAllowed && availableAmount.greaterThan(Price.Zero))
				{
					// If partial payment is allowed and the user's balance is
					// positive, take whatever is left.
					paymentToken.addAmountCollected(selectedPurse.getPurseKey(), availableAmount);
				}
				else if (totalAmountOwed.greaterThan(availableAmount))
				{
					// Returning early here skips the payments-collected statistics below, and
					// nothing is added to the token.
					payReceipt.setStatus(PaymentReceiptStatusType.Insufficient);
					payReceipt.setMessage("Current Balance is " + availableAmount + " but the amount requested is "
							+ totalAmountOwed);
					payReceipt.setCurrentBalance(availableAmount);
					payReceipt.addUnpaidAmount(totalAmountOwed);

					log.info("Current Balance is " + availableAmount + " but the amount requested is "
							+ totalAmountOwed + " for User ID :" + paymentToken.getUserAccountID() + ".");

					return payReceipt;
				}
			}
		}
		else if (selectedPurse.getPayMethod().isBaseType(PayMethodType.UNIFIED))
		{
			List<PurseBalance> availableBalanceList;
			BigDecimal totalAmountToDeduct = totalAmountOwed.toBigDecimal();
			int availableBalanceIndex = 0;

			// Take the amount owed from the available purses in turn
			availableBalanceList = paymentToken.getPurseBalances().getAvailablePurseBalances();

			// Each pass consumes one available purse in list order until nothing remains to
			// deduct or no purses are left.
			while (availableBalanceIndex < availableBalanceList.size()
					&& totalAmountToDeduct.compareTo(BigDecimal.ZERO) == 1)
			{
				List<CreditBreakdownEntry> creditBreakdownEntryList =
						availableBalanceList.get(availableBalanceIndex).getCreditBreakdownList();

				int numCreditBreakDown = creditBreakdownEntryList.size();

				if (numCreditBreakDown == 0)
				{
					// No credit breakdown
					Price balance = availableBalanceList.get(availableBalanceIndex).getBalance();

					// The comparison is strict. A balance equal to the remainder falls to the next
					// branch, which takes the whole balance and also brings the remainder to zero.
					if (balance.toBigDecimal().compareTo(totalAmountToDeduct) > 0)
					{
						// Drop out of the while after this
						paymentToken.addAmountCollected(availableBalanceList.get(availableBalanceIndex).getPurseKey(),
								new Price(totalAmountToDeduct.doubleValue()));
						// Subtracting the remainder from itself gives zero, which ends the outer
						// loop.
						totalAmountToDeduct = totalAmountToDeduct.subtract(totalAmountToDeduct);

					}
					else if (balance.greaterThan(new Price(0)))
					{
						// Note, if we get here, we need to go to the next
						// purse
						paymentToken.addAmountCollected(availableBalanceList.get(availableBalanceIndex).getPurseKey(),
								balance);
						totalAmountToDeduct = totalAmountToDeduct.subtract(balance.toBigDecimal());
					}
					else
					{
						log.debug("Balance is $0.0 from "
								+ availableBalanceList.get(availableBalanceIndex).getPurseName());
					}
				}
				else
				{
					int creditIndex = 0;

					// Breakdown the credit
					while (creditIndex < numCreditBreakDown && totalAmountToDeduct.compareTo(BigDecimal.ZERO) == 1)
					{
						Price creditAvail = creditBreakdownEntryList.get(creditIndex).getLimit();

						if (creditAvail.toBigDecimal().compareTo(totalAmountToDeduct) > 0)
						{

							if (availableBalanceList.get(availableBalanceIndex).getPayMethod()
									.isBaseType(PayMethodType.EXTERNAL))
							{
								Price amountDebited =
										debitFromExternalPmt(paymentToken, availableBalanceList
												.get(availableBalanceIndex), new Price(totalAmountToDeduct.doubleValue()),
												offLine, postedDate, partialPaymentAllowed, simplifiedJobInfo,
												payReceipt);

								paymentToken.addAmountCollected(
										availableBalanceList.get(availableBalanceIndex).getPurseKey(), amountDebited);
								// An external debit may return less than was requested, so only
								// the amount actually debited is deducted.
								totalAmountToDeduct = totalAmountToDeduct.subtract(amountDebited.toBigDecimal());
							}
							else
							{
								paymentToken.addAmountCollected(availableBalanceList.get(availableBalanceIndex)
										.getPurseKey(), new Price(totalAmountToDeduct.doubleValue()));
								totalAmountToDeduct = totalAmountToDeduct.subtract(totalAmountToDeduct);

							}
						}
						else
						{

							if (availableBalanceList.get(availableBalanceIndex).getPayMethod()
									.isBaseType(PayMethodType.EXTERNAL))
							{
								Price amountDebited =
										debitFromExternalPmt(paymentToken, availableBalanceList
												.get(availableBalanceIndex), creditAvail, offLine, postedDate,
												partialPaymentAllowed, simplifiedJobInfo, payReceipt);

								paymentToken.addAmountCollected(
										availableBalanceList.get(availableBalanceIndex).getPurseKey(), amountDebited);
								totalAmountToDeduct = totalAmountToDeduct.subtract(amountDebited.toBigDecimal());

							}
							else
							{
								paymentToken.addAmountCollected(availableBalanceList.get(availableBalanceIndex)
										.getPurseKey(), creditAvail);
								totalAmountToDeduct = totalAmountToDeduct.subtract(creditAvail.toBigDecimal());
							}
						}
						creditIndex++;
					}

				}
				// The next pass moves on to the next purse even if this one was only partly used.
				availableBalanceIndex++;
			}

		}
		else
		{
			throw new AppException("Cannot collect funds from an unknown pay method: "
					+ selectedPurse.getPayMethod().getMethodDesc());
		}

		// Note :do not call PurseBalances.persistUpdatedPurseBalances here.
		// It is callers responsibility to do persistence since many callers
		// may choose not to do persistence so that further processing can
		// occur before final commits are made.

		CacheManager.getSystemStatsCollector().addMoney(SystemStatType.PaymentsCollected,
				paymentToken.getTotalAmountCollected());

		return payReceipt;
	}

	private Price debitFromExternalPmt(PaymentToken paymentToken, PurseBalance selectedPurse, Price totalAmountOwed,
			Boolean offLine, Timestamp postedDate, boolean partialPaymentAllowed,
			SimplifiedJobInfo simplifiedJobInfo, PaymentReceipt payReceipt) throws AppException
	{
		Price previousPurseBalance = selectedPurse.getBalance();

		if (previousPurseBalance.lessThan(Price.Zero))
		{
			log.debug("Cannot collect funds due to escrow being negative.  Pay method: "
					+ selectedPurse.getPayMethod().getMethodDesc() + " purse: " + selectedPurse.getPurseName()
					+ " payee accountKey: " + paymentToken.getPayeeAccountKey() + " escrow: "
					+ previousPurseBalance.formatCurrency());
		}

		// Amount to reduce escrow by before paying external pmt vendor
		Price amountToDebit = totalAmountOwed.remove(previousPurseBalance);

		// This should never be a problem but if somehow ended up being negative
		// we need to collect full amount owed instead of a negative amount.
		if (amountToDebit.lessThan(Price.Zero))
		{
			amountToDebit = totalAmountOwed;
		}

		Price amountDebited = new Price();

		// Tran reference number (if provided).
		String extTranNo = null;

		// Will hold the offline transaction map if paystation goes offline
		Map<String, String> offlineRequestMapData = null;

		// Debit the external payment system for the amount not covered by
		// escrow
		if (amountToDebit.greaterThan(Price.Zero))
		{
			ITranServerConnector tranServerConnector =
					new GTXTranServerConnectorFactory().getTranServerConnector(selectedPurse.getPayMethod());
			MiniReceipt receipt =
					tranServerConnector.debit(paymentToken, selectedPurse, amountToDebit, partialPaymentAllowed,
							simplifiedJobInfo, offLine, postedDate);
			payReceipt.setMessage(receipt.getMessage());

			payReceipt.setOfflineTransaction(receipt.isOfflineTransaction());
			if (receipt.isOfflineTransaction())
			{
				// An offline debit reports no paid amount, so the full requested amount is treated
				// as debited. The request map is merged into the receipt so it can be stored with
				// the journal entry below.
				amountDebited = amountToDebit;
				// This holds a reference to the receipt's own map, so it also sees the entries
				// added on the next line.
				offlineRequestMapData = payReceipt.getOfflineRequestMap();
				payReceipt.getOfflineRequestMap().putAll(receipt.getOfflineRequestMap());
			}
			else
			{
				amountDebited = receipt.getTotalPaidAmount();
				payReceipt.getTotalPaidAmount().add(receipt.getTotalPaidAmount());
			}
			payReceipt.setExtTranNo(receipt.getExtTranNo());
			extTranNo = payReceipt.getExtTranNo();
			// Also mark the payment token so that subsequent (canceled
			// transactions) are reversed
			if (!StrUtil.isEmpty(extTranNo))
			{
				paymentToken.setExtTranNo(extTranNo);
			}

			if (log.isDebugEnabled())
			{
				if (previousPurseBalance.greaterThan(Price.Zero))
				{
					log.debug("Collecting " + totalAmountOwed.toString() + " from escrow of "
							+ previousPurseBalance.formatCurrency() + " using purse " + selectedPurse.getPurseName()
							+ " for account " + paymentToken.getUserAccountID());
				}
				// The card number is logged, masked, only when one is present.
				if (paymentToken.getCardNo().length() == 0)
				{
					log.debug("Collected " + amountDebited + " via " + selectedPurse.getPayMethod().getMethodDesc()
							+ " tran #" + (extTranNo == null ? "<none provided>" : extTranNo) + " for purse "
							+ selectedPurse.getPurseName());
				}
				else
				{
					log.debug("Collected " + amountDebited + " via " + selectedPurse.getPayMethod().getMethodDesc()
							+ " tran #" + (extTranNo == null ? "<none provided>" : extTranNo) + " for purse "
							+ selectedPurse.getPurseName() + " and card #" + maskCardNo(paymentToken.getCardNo()));
				}
			}
		}

		if (amountDebited.greaterThan(Price.Zero))
		{
			// The external debit has already taken place, so its ledger record and journal entry
			// are saved in a separate work unit rather than the caller's.
			SqlWorkUnit workUnit = SqlWorkUnit.requiresNew();

			// Record a transaction that shows the external collection of funds
			TransactionBuilder tranBuilder = new TransactionBuilder(workUnit);

			int payerAccountKey = selectedPurse.getAccountKey();
			tranBuilder.postCreditTransaction(payerAccountKey, AccountType.ContraAsset,
					selectedPurse.getPurseKey(), amountDebited, paymentToken.getUserAccountID(),
					LedgerTranType.ESCROW_EXTERNAL_DEPOSIT,
					(StrUtil.isEmpty(extTranNo) ? "user" : "Collected external funds [Reference #" + extTranNo + ']'),
					paymentToken.getPayReasonType(), paymentToken.getPayStationType(), paymentToken.getPaymentSource());
			tranBuilder.postDebitTransaction(paymentToken.getPayeeAccountKey(), AccountType.Asset,
					selectedPurse.getPurseKey(), amountDebited, paymentToken.getUserAccountID(),
					LedgerTranType.ESCROW_EXTERNAL_DEPOSIT, "bank account", paymentToken.getPayReasonType(),
					paymentToken.getPayStationType(), paymentToken.getPaymentSource());

			payReceipt.setCollectTranKey(tranBuilder.saveTransactions());

			// Don't bother creating history entry if external ref no. is missing,
			// unless the transaction is offline
			if (!StrUtil.isEmpty(extTranNo) || payReceipt.isOfflineTransaction())
			{

				// Record the external tran reference so history can be viewed
				PaymentJournal paymentJournalEntry = new PaymentJournal();
				// The journal entry is keyed by the purse's tran server key, not by the payer
				// account.
				paymentJournalEntry.setAccountKey(selectedPurse.getTranServerKey());
				paymentJournalEntry.setPurseKey(selectedPurse.getPurseKey());
				paymentJournalEntry.setTranDate(DateUtil.getCurrentTimestamp());
				paymentJournalEntry.setUserId(paymentToken.getUserAccountID());
				paymentJournalEntry.setCardNo(paymentToken.getCardNo());
				paymentJournalEntry.setAmount(amountDebited);
				paymentJournalEntry.setTranKey(payReceipt.getCollectTranKey());

				if (payReceipt.isOfflineTransaction())
				{
					// Offline entries have no external reference yet, so the collect transaction
					// key stands in for it. For example, key 1234 gives "Offline1234".
					paymentJournalEntry.setExtTranRefNo("Offline" + payReceipt.getCollectTranKey());
					paymentJournalEntry.setTransactionStatusType(TransactionStatusType.OfflinePending);
					paymentJournalEntry.setOfflineTransactionMap(StrUtil.convertMapToNameValuePairString(
							offlineRequestMapData, '=', '\n'));
				}
				else
				{
					paymentJournalEntry.setExtTranRefNo(extTranNo);
					paymentJournalEntry.setTransactionStatusType(TransactionStatusType.Completed);

					if (PayMethodType.CREDIT_CARD.equals(selectedPurse.getPayMethod())
							|| PayMethodType.DEBIT_CARD.equals(selectedPurse.getPayMethod()))
					{
						// Completed card payments keep only the last four digits, padded with '*'
						// to the original length. For example, "1234567890123456" becomes
						// "************3456". A card number shorter than four characters makes
						// substring throw.
						paymentJournalEntry.setCardNo(String.format("%" + paymentToken.getCardNo().length() + "s",
								paymentToken.getCardNo().substring(paymentToken.getCardNo().length() - 4)).replace(
								' ', '*'));
					}
				}

				paymentJournalEntry = (new PaymentJournalDataBean(workUnit)).persist(paymentJournalEntry);
			}

			selectedPurse.addToBalance(amountDebited);
		}
		return amountDebited;
	}

	/**
	 * Main transaction posting method. <br/>
	 * <br/>
	 * This method records standard 2-line transactions into the accounting
	 * system as described as follows:
	 * <ul>
	 * <li>Add payment (credit) to the payee account
	 * <li>Add payment (debit) to the payer's account(s)
	 * <li>Add a payment difference (debit) for any leftover escrow fill amounts
	 * (optional)
	 * </ul>
	 *
	 * @param payPurseBalance
	 *            the purseBalance from which the payment is take
	 * @param pursePayment
	 *            the amount to remove from the purseBalance
	 * @param paymentToken
	 *            information about the payer
	 * @param paymentTranKey
	 *            the transaction number to append transactions to, or 0 if a
	 *            new one is desired
	 * @param printJob
	 *            an optional parameter that is used to record job info as a
	 *            note in the LedgerTran table
	 * @param sqlWorkUnit
	 *            the work unit to run the transactions under, or null if a new
	 *            one should be used
	 *
	 * @return the transaction number the transactions were posted under
	 * @throws AppException
	 *             if the pay method is unknown
	 */
	private int postPaymentTransactions(PurseBalance payPurseBalance, Price pursePayment, PaymentToken paymentToken,
			int paymentTranKey, PrintJob printJob, SqlWorkUnit sqlWorkUnit) throws AppException
	{
		// This joins the caller's work unit, or uses a new one when the caller passes null.
		SqlWorkUnit presentSqlWorkUnit = SqlWorkUnit.requires(sqlWorkUnit);
		TransactionBuilder tranBuilder = new TransactionBuilder(presentSqlWorkUnit);

		// A positive key adds these lines to an existing transaction. Otherwise the builder
		// assigns a new one.
		if (paymentTranKey > 0)
		{
			tranBuilder.setTranKey(paymentTranKey);
		}

		AccountType debitAccountType;
		LedgerTranType ledgerTranType;
		if (payPurseBalance.getPayMethod().isBaseType(PayMethodType.CASH))
		{
			debitAccountType = AccountType.ContraAsset;
			ledgerTranType =
					payPurseBalance.getPayMethod().equals(PayMethodType.VALUECARD) ? LedgerTranType.VALUECARD_USER_PAYMENT
							: LedgerTranType.CASH_USER_PAYMENT;
		}
		else if (payPurseBalance.getPayMethod().isBaseType(PayMethodType.EXTERNAL))
		{
			debitAccountType = AccountType.ContraAsset;
			ledgerTranType = LedgerTranType.EXTERNAL_USER_PAYMENT;
		}
		else if (payPurseBalance.getPayMethod().isBaseType(PayMethodType.QUOTA))
		{
			if (paymentToken.getLedgerTranType() == null)
			{
				debitAccountType = AccountType.ContraAsset;
				ledgerTranType = LedgerTranType.QUOTA_USER_PAYMENT;
			}
			else
			{
				debitAccountType = AccountType.PayStationIncome;
				ledgerTranType = paymentToken.getLedgerTranType();
			}
		}
		else if (payPurseBalance.getPayMethod().isBaseType(PayMethodType.UNIFIED))
		{
			if (paymentToken.getLedgerTranType() == null)
			{
				debitAccountType = AccountType.ContraAsset;
				ledgerTranType = LedgerTranType.QUOTA_USER_PAYMENT;
			}
			else
			{
				debitAccountType = AccountType.PayStationIncome;
				ledgerTranType = paymentToken.getLedgerTranType();
			}
		}
		else
		{
			throw new AppException("Cannot post transactions for an unknown pay method: "
					+ payPurseBalance.getPayMethod().getMethodDesc());
		}

		// Record transaction that moves money out of the purse (the payer) and
		// into the payee's account

		int payerAccountKey = payPurseBalance.getAccountKey();
		// A ledger type supplied on the token sends the credit to pay station income instead of
		// income.
		AccountType accountType = AccountType.Income;
		if (paymentToken.getLedgerTranType() != null)
			accountType = AccountType.PayStationIncome;
		tranBuilder.postCreditTransaction(paymentToken.getPayeeAccountKey(), accountType,
				payPurseBalance.getPurseKey(), pursePayment, paymentToken.getUserAccountID(), ledgerTranType,
				"income", paymentToken.getPayReasonType(), paymentToken.getPayStationType(),
				paymentToken.getPaymentSource());
		tranBuilder.postDebitTransaction(payerAccountKey, debitAccountType, payPurseBalance.getPurseKey(),
				pursePayment, paymentToken.getUserAccountID(), ledgerTranType, "user",
				paymentToken.getPayReasonType(), paymentToken.getPayStationType(), paymentToken.getPaymentSource());

		// For userless cash or external payments, post any amount collected
		// below one unit as cash overage
		if ((payPurseBalance.getPayMethod().isBaseType(PayMethodType.CASH) || payPurseBalance.getPayMethod()
				.isBaseType(PayMethodType.EXTERNAL))
				&& paymentToken.isUserlessPayment())
		{
			// Fractional cents from the payment is deemed overage

			Price fractionalAmount = paymentToken.getAmountCollected(payPurseBalance.getPurseKey());

			// Only amounts strictly between 0 and 1 count as overage. For example, 0.40 collected
			// is posted to the cash-over expense account and debited from the payer.
			if (fractionalAmount.lessThan(new Price(1)) && fractionalAmount.greaterThan(Price.Zero))
			{
				tranBuilder.postCreditTransaction(Account.DEFAULT_CASH_OVER_ACCOUNT_KEY, AccountType.Expense,
						payPurseBalance.getPurseKey(), fractionalAmount, paymentToken.getUserAccountID(),
						ledgerTranType, "expense", paymentToken.getPayReasonType(),
						paymentToken.getPayStationType(), paymentToken.getPaymentSource());
				tranBuilder.postDebitTransaction(payerAccountKey, debitAccountType, payPurseBalance.getPurseKey(),
						fractionalAmount, paymentToken.getUserAccountID(), ledgerTranType, "user",
						paymentToken.getPayReasonType(), paymentToken.getPayStationType(),
						paymentToken.getPaymentSource());
			}
		}

		// The key is read before saving so the job note can be attached to it.
		paymentTranKey = tranBuilder.getTranKey();

		if (printJob != null)
		{
			tranBuilder.appendTransactionNote(paymentTranKey, "Job No: " + printJob.getJobNo() + " Pages: "
					+ printJob.getTotalPages());
		}

		tranBuilder.saveTransactions();
		return paymentTranKey;
	}

	public PaymentReceipt debitPurseBalance(PaymentToken paymentToken, Price amount, Boolean offLine,
			Timestamp postedDate) throws AppException
	{

		// The offline flag is set on the token before collection so the connectors can see it.
		paymentToken.setOfflineTransaction(offLine);
		PaymentReceipt paymentReceipt = collectFunds(paymentToken, amount, new SimplifiedJobInfo(), offLine, postedDate);

		Price totalCollected = paymentToken.getTotalAmountCollected();
		PurseBalance selectedPurseBalance = paymentToken.getPurseBalances().getSelectedPurseBalance();

		int paymentTranKey = 0;

		if (!totalCollected.equals(Price.Zero))
		{
			Map<Integer, Price> amountCollectedMap = paymentToken.getAmountCollectedMap();

			if (amountCollectedMap.size() > 0)
			{
				for (Map.Entry<Integer, Price> entry : paymentToken.getAmountCollectedMap().entrySet())
				{
					if (SystemProperties.getInstance().isExtremeLoggingEnabled())
					{
						log.debug("Purse Key: " + entry.getKey() + " Amount: $" + entry.getValue().toString());
					}
					// Each collected entry is posted against the selected purse's account, with
					// that entry's purse key.
					selectedPurseBalance.setPurseKey(entry.getKey());

					// The shared transaction key groups all purse postings together. The null work
					// unit makes each posting use its own work unit.
					paymentTranKey =
							postPaymentTransactions(selectedPurseBalance, new Price(entry.getValue()), paymentToken,
									paymentTranKey, null, null);
				}
				paymentReceipt.addPayment(totalCollected);

				// Success is set only when exactly the requested amount was collected. Otherwise
				// the status is whatever collectFunds left.
				if (amount.equals(totalCollected))
				{
					paymentReceipt.setStatus(PaymentReceiptStatusType.Success);
				}
			}
		}
		if (paymentReceipt != null)
		{
			paymentReceipt.setPaymentTranKey(paymentTranKey);
		}
		return paymentReceipt;

	}

	/**
	 * This method computes the credit limit for each quota purse in the
	 * specified list of {@link PurseBalance}s for the specified
	 * {@link ValviZoUser}, capped by the system wide credit limit. The
	 * computed limits are not stored.
	 *
	 * @param user
	 * @param purseBalanceList
	 * (a <code>List</code> of <code>PurseBalance</code> objects )
	 */
	public static final void calculateCreditLimits(ValviZoUser user, List<PurseBalance> purseBalanceList)
	{

		// Credit applies only when the policy allows it and the user is not on credit hold.
		boolean isCreditAllowed =
				CacheManager.getSystemPolicyCache().getSystemPolicy().isAllowCredit() && !user.isCreditHold();

		// Get the system wide credit allowance

		Price globalCreditCap = CacheManager.getSystemPolicyCache().getSystemPolicy().getCreditLimit();

		for (PurseBalance purseBalance : purseBalanceList)
		{

			if (isCreditAllowed && !purseBalance.getPayMethod().isBaseType(PayMethodType.CASH))
			{
				Price toMaxCredit = Price.Zero;
			}

			// Only quota purses get a credit limit

			if (!purseBalance.getPayMethod().isBaseType(PayMethodType.QUOTA))
			{
				continue;
			}

			Price creditLimit = Price.Zero;

			if (isCreditAllowed && purseBalance.getPayMethod().isBaseType(PayMethodType.QUOTA))
			{

				creditLimit = purseBalance.getCreditLimit();

				// The per-purse limit is capped at the system-wide limit. For example, a purse
				// limit of 30 with a system cap of 20 gives 20.
				creditLimit = creditLimit.lessThanOrEqualTo(globalCreditCap) ? creditLimit : globalCreditCap;
			}
		}
	}

	public PurseBalance refreshExternalPurseBalance(PaymentToken paymentToken, PurseBalance purseBalance)
	{
		IBalanceInquiryConnector balanceInquiryConnector =
				new GTXBalanceInquiryConnectorFactory().getBalanceInquiryConnection(purseBalance);
		purseBalance.setBalanceInquiryConnector(balanceInquiryConnector);
		purseBalance.refreshBalance(paymentToken);
		if (purseBalance.getExternalSystemStatus().equals(ExternalSystemStatusType.SystemOffline))
		{
			int acctKey = purseBalance.getTranServerKey();
			String cardNo = paymentToken.getCardNo();
			Price offlineTranAmount = null;

			// The offline balance calculated will be set as the credit limit
			// temporarily.
			try
			{
				offlineTranAmount = new PaymentJournalDataBean().getAcctOfflinePaymentAmount(acctKey, cardNo);
			}
			catch (DataAccessException e)
			{
				if (log.isDebugEnabled())
				{
					log.info("Error in getting offline total amount used for card # " + maskCardNo(cardNo), e);

				}
				else
				{
					log.info("Error in getting offline total amount", e);
				}
			}

			// If the offline total cannot be read, the credit limit becomes 0, so no offline
			// spending is allowed.
			Price offlineBalance = new Price(0);

			if (offlineTranAmount != null && offlineTranAmount.greaterThanOrEqualTo(offlineBalance))
			{
				// When the external system is offline, the usable credit becomes the limit minus
				// offline payments not yet settled. For example, a limit of 20 with 5 used offline
				// leaves 15.
				offlineBalance = purseBalance.getCreditLimit().remove(offlineTranAmount);
			}

			purseBalance.setCreditLimit(offlineBalance);
		}
		return purseBalance;
	}

	/**
	 * Masks all but the last four characters of a card number for logging.
	 */
	private static String maskCardNo(String cardNo)
	{
		// Null or short values are returned as they are, since there is nothing to hide beyond the
		// last four characters.
		if (cardNo == null || cardNo.length() <= 4)
		{
			return cardNo;
		}
		return String.format("%" + cardNo.length() + "s", cardNo.substring(cardNo.length() - 4)).replace(' ', '*');
	}
}
