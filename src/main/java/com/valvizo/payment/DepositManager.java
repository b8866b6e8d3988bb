/*
 * Credits the selected purse on a payment token with a deposit and returns the key of the saved
 * ledger transaction. Quota purses get a balanced pair of ledger entries, saved in a new SQL work
 * unit. External purses are credited through a transaction-server connector chosen by pay method,
 * and the result is written to the payment journal. Any other pay method is rejected. A zero or
 * negative amount posts nothing and returns 0.
 */
package com.valvizo.payment;

import com.valvizo.accounting.TransactionBuilder;
import com.valvizo.connector.GTXTranServerConnectorFactory;
import com.valvizo.connector.ITranServerConnector;
import com.valvizo.databean.PaymentJournalDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AccountType;
import com.valvizo.types.LedgerTranType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PaymentJournal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepositManager {
	private static final Logger log = LoggerFactory.getLogger(DepositManager.class);
	
	public DepositManager() {
	}
	
	/**
	 * Throws AppException when the token has no selected purse. Returns 0 whenever no ledger
	 * transaction was saved.
	 */
	public int creditPurseBalance(PaymentToken paymentToken, Price amount) throws AppException {
		int tranKey = 0;
		
		PurseBalance selectedPurse = paymentToken.getPurseBalances().getSelectedPurseBalance();
		if (selectedPurse == null) {
			throw new AppException("There is no purse in which to deposit funds.");
		}
		
		// Amounts of zero or less skip all posting and fall through to return 0.
		if (amount.greaterThan(Price.Zero)) {
			// requiresNew gives the deposit its own work unit, shared by the transaction builder
			// and the journal bean below.
			SqlWorkUnit workUnit = SqlWorkUnit.requiresNew();
			TransactionBuilder tranBuilder = new TransactionBuilder(workUnit);
			
			if (selectedPurse.getPayMethod().isBaseType(PayMethodType.QUOTA)) {
				// Create the ledger transaction
				LedgerTranType ledgerType = LedgerTranType.QUOTA_DEVICE_DEPOSIT;
				if (paymentToken.getLedgerTranType() != null) {
					ledgerType = paymentToken.getLedgerTranType();
				}
				
				// A credit to the purse's contra-asset account and a debit of the same amount to
				// the payee's asset account keep both ledger sides equal. saveTransactions stores
				// both together and returns the key.
				tranBuilder.postCreditTransaction(selectedPurse.getAccountKey(), AccountType.ContraAsset,
						selectedPurse.getPurseKey(), amount, paymentToken.getUserAccountID(), ledgerType, "user",
						paymentToken.getPayReasonType(), paymentToken.getPayStationType(),
						paymentToken.getPaymentSource());
			   
				tranBuilder.postDebitTransaction(paymentToken.getPayeeAccountKey(), AccountType.Asset,
						selectedPurse.getPurseKey(), amount, paymentToken.getUserAccountID(), ledgerType, "bank account",
						paymentToken.getPayReasonType(), paymentToken.getPayStationType(),
						paymentToken.getPaymentSource());

				tranKey = tranBuilder.saveTransactions();
			}
			else if(selectedPurse.getPayMethod().isBaseType(PayMethodType.EXTERNAL)) {
				// The connector implementation is chosen from the purse's pay method.
				ITranServerConnector tranServerConnector = new GTXTranServerConnectorFactory().getTranServerConnector(selectedPurse.getPayMethod());

				MiniReceipt receipt = tranServerConnector.credit(paymentToken, selectedPurse, amount);
				
				// A journal entry is written only when the server returned an external reference
				// number or took the credit offline. The balance below is raised in either case.
				if (!StrUtil.isEmpty(receipt.getExtTranNo()) || receipt.isOfflineTransaction()) {
					// Create Payment Journal entry for the transaction
					PaymentJournal paymentJournalEntry = new PaymentJournal();
					paymentJournalEntry.setAccountKey(selectedPurse.getTranServerKey());
					paymentJournalEntry.setPurseKey(selectedPurse.getPurseKey());
					paymentJournalEntry.setTranDate(DateUtil.getCurrentTimestamp());
					paymentJournalEntry.setUserId(paymentToken.getUserAccountID());
					paymentJournalEntry.setAmount(amount);
					paymentJournalEntry.setTranKey(tranKey);
					// Offline credits keep the full card number and store the request map as
					// name=value lines separated by newlines. This is the format
					// OfflineProcessingThread parses when it later settles OfflinePending entries.
					if (receipt.isOfflineTransaction()) {
						paymentJournalEntry.setExtTranRefNo("Offline" + tranKey);
						paymentJournalEntry.setCardNo(paymentToken.getCardNo());
						paymentJournalEntry.setTransactionStatusType(TransactionStatusType.OfflinePending);
						paymentJournalEntry.setOfflineTransactionMap(StrUtil.convertMapToNameValuePairString(receipt.getOfflineRequestMap(), '=', '\n'));
					}
					else {
						paymentJournalEntry.setExtTranRefNo(receipt.getExtTranNo());
						
						// Keeps only the last four digits: "4111111111111111" gives "1111", which
						// is padded on the left to 16 characters and then turned into
						// "************1111". The card number needs at least four characters or
						// substring throws.
						paymentJournalEntry.setCardNo(String.format("%" + paymentToken.getCardNo().length() + "s", paymentToken.getCardNo().substring(paymentToken.getCardNo().length() - 4)).replace(' ', '*'));
						paymentJournalEntry.setTransactionStatusType(TransactionStatusType.Completed);
					}
					
					paymentJournalEntry = new PaymentJournalDataBean(workUnit).persist(paymentJournalEntry);
				}
				
				// Update PurseBalance
				selectedPurse.addToBalance(amount);
			}
			else {
				throw new AppException("Cannot credit funds to an unsupported PayMethod: " + selectedPurse.getPayMethod().getMethodDesc());
			}
		}
			
		return tranKey;
	}

}
