/*
 * Connects purse debits and balance inquiries to CardSmith by looking up the CardSmith
 * configuration through the GTX client, applying an optional terminal-ID override, and running the
 * request through a CardSmithDTIController that is opened before use and closed in a finally
 * block. Debit and balance inquiry share the same error mapping: connection, timeout and other I/O
 * failures mark the purse's external system offline, argument failures mark the account invalid
 * and deactivate the purse, and any other exception marks it offline with the message saved as
 * notes. Both methods invalidate the purse balance before returning, except on their early
 * returns. Credits and offline debits are not implemented.
 */
package com.valvizo.connector.transerver.cardsmith;

import com.valvizo.connector.transerver.EscrowAwareTranServerConnector;
import com.valvizo.exception.AppException;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CardSmith;
import com.valvizo.value.SimplifiedJobInfo;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardSmithTranServerConnector extends EscrowAwareTranServerConnector {

	private static final Logger log = LoggerFactory.getLogger(CardSmithTranServerConnector.class);
	
	/**
	 * Credits are not supported; returns an empty receipt.
	 */
	public MiniReceipt credit(PaymentToken paymentToken, PurseBalance purseBalance,
			Price amount) {
		return new MiniReceipt();
	}
	/**
	 * Debits the card through the CardSmith DTI controller.
	 */
	public MiniReceipt debit(PaymentToken paymentToken, PurseBalance purseBalance,
			Price amount, boolean partialPaymentAllowed, SimplifiedJobInfo simplifiedJobInfo, Boolean offLine, Timestamp postedDate) {


		// Replaced by the controller's receipt only when performDebit returns; on every failure
		// path this initial receipt collects the error text instead.
		MiniReceipt receipt = new MiniReceipt();

		// Without a card number nothing is sent and the purse is returned untouched, skipping the
		// invalidate at the end.
		if (StrUtil.isEmpty(paymentToken.getCardNo())) {
			//Abnormal case.  
			log.info("No card number present on CardSmith debit request for $" + amount + " from payee " + paymentToken.getUserAccountID() + '['+ paymentToken.getPayeeAccountKey() + ']' + " Passthrough: " + paymentToken.isUserlessPayment());
			return receipt;

		}
		

		try {
			// The CardSmith configuration is keyed by the purse's tran server key; a null result
			// is turned into an exception so it reaches the outer handler.
			CardSmith cardsmith = ConnectorToGTXClientBean.getInstance().getCardSmithByAccountKey(purseBalance.getTranServerKey());

			if (cardsmith == null) {
				// The AppException is caught by the outer catch below, which marks the system
				// offline and stores this text as the status notes.
				throw new AppException("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint " + getPayPointName(paymentToken) + '?');
			}

			if (purseBalance.hasPaymentOverrides()) {
				String[] overrides = purseBalance.getPaymentOverrides();
				// The first payment override, when non-empty, replaces the terminal ID on the
				// looked-up CardSmith object before the controller is obtained, so the request
				// uses the overriding terminal.
				if (!StrUtil.isEmpty(overrides[0])) {
					cardsmith.setCardAcceptorTerminalID(overrides[0]);
				}
			}

			CardSmithDTIController controller = null;
			try {
				// The controller must be opened before performDebit; both calls sit inside this
				// try so a failed open is handled like a failed debit.
				controller = CardSmithDTIController.getInstance(cardsmith);
				controller.open();
				receipt = controller.performDebit(paymentToken.getCardNo(), paymentToken.isCardPresent(), amount);
			} catch (ConnectException ex) {
				if (log.isDebugEnabled()) {
					// The account ID is logged only when debug logging is enabled.
					log.warn("Connect Exception performing CardSmith debit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
				} else {
					log.warn("Connect Exception performing CardSmith debit request: " + ex.getMessage(), ex);
				}					
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
				receipt.appendToMessage(ex.getMessage() + " The transaction was cancelled.");					
			} catch (SocketTimeoutException ex) {
				if (log.isDebugEnabled()) {
					log.warn("Socket Timeout Exception performing CardSmith debit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
				} else {
					log.warn("Socket Timeout Exception performing CardSmith debit request: " + ex.getMessage(), ex);
				}					
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
				receipt.appendToMessage(ex.getMessage() + " The transaction was cancelled.");					
			} catch (IOException ex) {
				if (log.isDebugEnabled()) {
					log.warn("IO Exception performing CardSmith debit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
				} else {
					log.warn("IO Exception performing CardSmith debit request: " + ex.getMessage(), ex);
				}					
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
				receipt.appendToMessage(ex.getMessage() + " The transaction was cancelled.");					
			} catch (IllegalArgumentException ex) {
				log.debug("Parsing of data failed when building or parsing message for CardSmith debit request", ex);
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
				purseBalance.setActive(false);
				receipt.appendToMessage(ex.getMessage() + " The transaction was cancelled.");					
			} finally {
				// controller stays null if getInstance threw, so close is only attempted on a
				// controller that was obtained; close errors are logged and swallowed so they do
				// not replace the debit outcome.
				if (controller != null) {
					try {
						controller.close();
					} catch (Exception ex) {
						log.warn("Error closing CardSmith controller: " + ex.getMessage());
					}
				}
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.warn("Exception performing CardSmith debit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
			} else {
				log.warn("Exception performing CardSmith debit request: " + ex.getMessage(), ex);
			}
			purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			receipt.appendToMessage(ex.getMessage() + " The transaction was cancelled.");					
			purseBalance.setExternalSystemStatusNotes(ex.getMessage());
		}
		// Runs after both success and failure once a card number was present, so the purse is
		// refreshed whenever a request was attempted.
		purseBalance.invalidate();
		return receipt;
	}
	/**
	 * Sets a zero credit limit and performs an open to buy request against CardSmith.
	 */
	@Override
	public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {

		// The credit limit is zeroed before the superclass inquiry, so the superclass and the
		// open-to-buy request start from a zero limit.
		purseBalance.setCreditLimit(new Price(0));
		try {
			// The superclass result replaces the local reference, and every later update is
			// applied to that returned balance.
			purseBalance = super.performBalanceInquiry(paymentToken, purseBalance);

			if (StrUtil.isEmpty(paymentToken.getCardNo())) {
				//Abnormal case.  
				if (log.isDebugEnabled())
					log.debug("CardSmith card number not yet present for account " + paymentToken.getUserAccountID() + " Passthrough: " + paymentToken.isUserlessPayment());
				return purseBalance;
			}

			CardSmith cardsmith = ConnectorToGTXClientBean.getInstance().getCardSmithByAccountKey(purseBalance.getTranServerKey());

			// Unlike debit, a missing configuration is recorded directly and returned, without
			// throwing and without invalidating the balance.
			if (cardsmith == null) {
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
				purseBalance.setExternalSystemStatusNotes("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint ");
				return purseBalance;
			}

			if (purseBalance.hasPaymentOverrides()) {
				String[] overrides = purseBalance.getPaymentOverrides();
				if (!StrUtil.isEmpty(overrides[0])) {
					cardsmith.setCardAcceptorTerminalID(overrides[0]);
				}
			}

			CardSmithDTIController controller = null;
			try {
				controller = CardSmithDTIController.getInstance(cardsmith);
				controller.open();
				// The open-to-buy request receives purseBalance and updates it itself; nothing is
				// returned from this call.
				controller.performOpenToBuyTransaction(paymentToken.getCardNo(), paymentToken.isCardPresent(), purseBalance);
			} catch (ConnectException ex) {
				if (log.isDebugEnabled()) {
					log.warn("Connect Exception performing CardSmith open to buy request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
				} else {
					log.warn("Connect Exception performing CardSmith open to buy request: " + ex.getMessage(), ex);
				}					
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (SocketTimeoutException ex) {
				if (log.isDebugEnabled()) {
					log.warn("Socket Timeout Exception performing CardSmith open to buy request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
				} else {
					log.warn("Socket Timeout Exception performing CardSmith open to buy request: " + ex.getMessage(), ex);
				}					
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (IOException ex) {
				if (log.isDebugEnabled()) {
					log.warn("IO Exception performing CardSmith open to buy request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
				} else {
					log.warn("IO Exception performing CardSmith open to buy request: " + ex.getMessage(), ex);
				}					
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (IllegalArgumentException ex) {
				log.debug("Parsing of data failed when building or parsing message for CardSmith open to buy request", ex);
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
				purseBalance.setActive(false);
			} finally {
				// Close is attempted only when getInstance succeeded, and its failures are logged
				// without changing the purse status.
				if (controller != null) {
					try {
						controller.close();
					} catch (Exception ex) {
						log.warn("Error closing CardSmith controller: " + ex.getMessage());
					}
				}
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.warn("Exception performing CardSmith open to buy request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
			} else {
				log.warn("Exception performing CardSmith open to buy request: " + ex.getMessage(), ex);
			}
			purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			purseBalance.setExternalSystemStatusNotes(ex.getMessage());
		}
		purseBalance.invalidate();
		return purseBalance;
	}

	/**
	 * Offline transactions are not supported; always returns Unknown.
	 */
	public TransactionStatusType debitOfflineTran(int accountKey, Price amount,
			Map<String,String> offlineRequestMap) {
		return TransactionStatusType.Unknown;
	}

		
}
