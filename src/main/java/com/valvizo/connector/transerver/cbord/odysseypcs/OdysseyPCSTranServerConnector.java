/*
 * Connects purse operations to a CBORD Odyssey PCS host: debits go out as Sale transactions,
 * credits as Void, and balance checks as FundsAvailableInquiry. Each operation looks up the
 * connector settings by the purse's tran server key and applies any per-purse tender and terminal
 * overrides to them. It then builds an OdysseyPCSRequest, runs it through an OdysseyPCSController
 * and reads the positional reply. Results reach the caller through the returned MiniReceipt or
 * PurseBalance; failures are not rethrown but recorded as an external system status on the
 * PurseBalance. Most paths end by invalidating the PurseBalance, but the early returns for a
 * missing card number, and for a missing connector in the balance inquiry, skip that step.
 */
package com.valvizo.connector.transerver.cbord.odysseypcs;

import com.valvizo.connector.transerver.EscrowAwareTranServerConnector;
import com.valvizo.exception.AppException;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CBORDOdysseyPCS;
import com.valvizo.value.SimplifiedJobInfo;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdysseyPCSTranServerConnector
	extends EscrowAwareTranServerConnector
{
	private static final Logger log = LoggerFactory.getLogger(OdysseyPCSTranServerConnector.class);
	
	/**
	 * Sends amount to the host as a Void transaction against the token's card. The returned
	 * receipt holds the payment and host transaction number only when the host answers OK; in
	 * every other case it comes back without a payment.
	 */
	public MiniReceipt credit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount) {
		MiniReceipt receipt = new MiniReceipt();
		
		// Without a card number nothing is sent, and the empty receipt is returned at once without
		// touching or invalidating the purse.
		if (StrUtil.isEmpty(paymentToken.getCardNo())) {
			log.info("No card number present on Odyssey PCS credit request for "
					+ "$" + amount + " from payee " + paymentToken.getUserAccountID()
					+ '[' + paymentToken.getPayeeAccountKey() + ']'
					+ " Passthrough: " + paymentToken.isUserlessPayment());
			return receipt;
		}

		try {
			// A null lookup result becomes an AppException, which the generic catch below turns
			// into SystemOffline with the exception message as notes.
			CBORDOdysseyPCS cbord = ConnectorToGTXClientBean.getInstance().getOdysseyPCSByAccountKey(purseBalance.getTranServerKey());
			if (cbord == null) throw new AppException("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint "
					+ getPayPointName(paymentToken) + '?');
			
			// Slot 0 overrides the tender number and slot 1 the terminal number, each only when
			// non-empty; for example overrides {"", "7"} keep the configured tender and use
			// terminal 7. A non-numeric value throws NumberFormatException, which lands in the
			// generic catch.
			if (purseBalance.hasPaymentOverrides()) {
				String[] overrides = purseBalance.getPaymentOverrides();
				if (!StrUtil.isEmpty(overrides[0])) cbord.setTenderNo(Integer.parseInt(overrides[0]));
				if (!StrUtil.isEmpty(overrides[1])) cbord.setTerminalNo(Integer.parseInt(overrides[1]));
			}
			
			OdysseyPCSController controller = OdysseyPCSController.createInstance(cbord);
			OdysseyPCSRequest request = new OdysseyPCSRequest();
			request.setTerminalAddress(cbord.getTerminalAddress());
			request.setOperatorNo(cbord.getOperatorNo());
			request.setTranFunction(OdysseyPCSTransactionFunction.Void);
			// The tender number is read back from cbord here, so the override above must be
			// applied first to reach the request.
			request.setTenderNo(cbord.getTenderNo());
			request.setNontaxableAmount(amount.toDouble());
			request.setSwipeData(paymentToken.getCardNo());
			request.setEntryMode(OdysseyPCSEntryMode.SwipeReader);

			// A non-empty CardPresentOverride wins, with "Y" meaning swipe reader and any other
			// value keyboard; only when the override is empty does the token's card-present flag
			// decide.
			if (!StrUtil.isEmpty(cbord.getCardPresentOverride()))
			{
				if (cbord.getCardPresentOverride().equals("Y")) {
					request.setEntryMode(OdysseyPCSEntryMode.SwipeReader);
				} else {
					request.setEntryMode(OdysseyPCSEntryMode.Keyboard);
				}
			}
			else if (paymentToken.isCardPresent()) {
				request.setEntryMode(OdysseyPCSEntryMode.SwipeReader);
			}
			else {
				request.setEntryMode(OdysseyPCSEntryMode.Keyboard);
			}
			
			OdysseyPCSResponse response = controller.execute(request);
			OdysseyPCSSaleResponse responseSale = new OdysseyPCSSaleResponse(response);
			// The host message is copied to the receipt whether or not the host accepted the
			// request.
			receipt.setMessage(responseSale.getMessage());
			
			if (responseSale.getOk() != null && responseSale.getOk().equals("OK")) {
				receipt.addPayment(amount);
				// The external transaction number is read from the request object after execute
				// has run, not from the reply.
				receipt.setExtTranNo(Long.toString(request.getTranNo()));
			} else {
				// Whether this throws or not, the receipt gets no payment; a thrown AppException
				// is handled by the generic catch.
				controller.raiseErrorIfNotOkResponse(response);
			}
        } catch (ConnectException ex) {
            // The account ID goes into the log only at debug level.
            if (log.isDebugEnabled()) {
            	log.warn("Connect Exception performing CBORD Odyssey PCS credit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
            	log.warn("Connect Exception performing CBORD Odyssey PCS credit request: " + ex.getMessage(), ex);
            }
            // Connection failures mark the purse SystemOffline without notes and leave the receipt
            // empty.
            purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        } catch (SocketTimeoutException ex) {
            if (log.isDebugEnabled()) {
            	log.warn("Socket Timeout Exception performing CBORD Odyssey PCS debit credit for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
            	log.warn("Socket Timeout Exception performing CBORD Odyssey PCS credit request: " + ex.getMessage(), ex);
            }
        	purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        } catch (IOException ex) {
            // ConnectException and SocketTimeoutException are subclasses of IOException, so their
            // catches must stay above this one or the compiler rejects them as unreachable.
            if (log.isDebugEnabled()) {
            	log.warn("IO Exception performing CBORD Odyssey PCS credit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
            	log.warn("IO Exception performing CBORD Odyssey PCS credit request: " + ex.getMessage(), ex);
            }
        	purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
            	log.warn("Exception performing CBORD Odyssey PCS credit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
            	log.warn("Exception performing CBORD Odyssey PCS credit request: " + ex.getMessage(), ex);
            }
        	purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        	// Only this catch, which also receives AppExceptions and number-parsing errors,
        	// records the exception message as status notes.
        	purseBalance.setExternalSystemStatusNotes(ex.getMessage());
        }
        
        // Reached after success or any caught failure, so the purse is invalidated on both paths.
        purseBalance.invalidate();
		return receipt;
	}

	/**
	 * Charges amount to the card with a Sale transaction, following the same connector lookup,
	 * override, entry-mode and error-handling steps as credit.
	 */
	public MiniReceipt debit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount, boolean partialPaymentAllowed, SimplifiedJobInfo simplifiedJobInfo, Boolean offLine, Timestamp postedDate) {
		MiniReceipt receipt = new MiniReceipt();

		// An empty card number returns the empty receipt before any lookup, skipping invalidate.
		if (StrUtil.isEmpty(paymentToken.getCardNo())) {
			log.info("No card number present on Odyssey PCS debit request for "
					+ "$" + amount + " from payee " + paymentToken.getUserAccountID()
					+ '[' + paymentToken.getPayeeAccountKey() + ']'
					+ " Passthrough: " + paymentToken.isUserlessPayment());
			return receipt;
		}
		
		try {
			CBORDOdysseyPCS cbord = ConnectorToGTXClientBean.getInstance().getOdysseyPCSByAccountKey(purseBalance.getTranServerKey());
			if (cbord == null) throw new AppException("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint "
					+ getPayPointName(paymentToken) + '?');
			
			if (purseBalance.hasPaymentOverrides()) {
				String[] overrides = purseBalance.getPaymentOverrides();
				// Same slot rule as credit: slot 0 is the tender number, slot 1 the terminal
				// number, and a non-numeric value falls to the generic catch.
				if (!StrUtil.isEmpty(overrides[0])) cbord.setTenderNo(Integer.parseInt(overrides[0]));
				if (!StrUtil.isEmpty(overrides[1])) cbord.setTerminalNo(Integer.parseInt(overrides[1]));
			}

			OdysseyPCSController controller = OdysseyPCSController.createInstance(cbord);
			OdysseyPCSRequest request = new OdysseyPCSRequest();
			request.setTerminalAddress(cbord.getTerminalAddress());
			request.setOperatorNo(cbord.getOperatorNo());
			// The transaction function is the one step that differs from credit, which sends Void.
			request.setTranFunction(OdysseyPCSTransactionFunction.Sale);
			request.setTenderNo(cbord.getTenderNo());
			request.setNontaxableAmount(amount.toDouble());
			request.setSwipeData(paymentToken.getCardNo());
			request.setEntryMode(OdysseyPCSEntryMode.SwipeReader);
			
			if (!StrUtil.isEmpty(cbord.getCardPresentOverride()))
			{
				if (cbord.getCardPresentOverride().equals("Y")) {
					request.setEntryMode(OdysseyPCSEntryMode.SwipeReader);
				} else {
					request.setEntryMode(OdysseyPCSEntryMode.Keyboard);
				}
			}
			else if (paymentToken.isCardPresent()) {
				request.setEntryMode(OdysseyPCSEntryMode.SwipeReader);
			}
			else {
				request.setEntryMode(OdysseyPCSEntryMode.Keyboard);
			}
			
			OdysseyPCSResponse response = controller.execute(request);
			OdysseyPCSSaleResponse responseSale = new OdysseyPCSSaleResponse(response);
			receipt.setMessage(responseSale.getMessage());

			// Only an exact "OK" status adds the payment; for example a 5.00 sale answered OK
			// yields a receipt with a 5.00 payment and the request's transaction number.
			if (responseSale.getOk() != null && responseSale.getOk().equals("OK")) {
				receipt.addPayment(amount);
				receipt.setExtTranNo(Long.toString(request.getTranNo()));
			} else {
				// A failed sale leaves the receipt without a payment, so the caller sees nothing
				// charged.
				controller.raiseErrorIfNotOkResponse(response);
			}
        } catch (ConnectException ex) {
            if (log.isDebugEnabled()) {
            	log.warn("Connect Exception performing CBORD Odyssey PCS debit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
            	log.warn("Connect Exception performing CBORD Odyssey PCS debit request: " + ex.getMessage(), ex);
            }
            purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        } catch (SocketTimeoutException ex) {
            if (log.isDebugEnabled()) {
            	log.warn("Socket Timeout Exception performing CBORD Odyssey PCS debit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
            	log.warn("Socket Timeout Exception performing CBORD Odyssey PCS debit request: " + ex.getMessage(), ex);
            }
        	purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        } catch (IOException ex) {
            if (log.isDebugEnabled()) {
            	log.warn("IO Exception performing CBORD Odyssey PCS debit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
            	log.warn("IO Exception performing CBORD Odyssey PCS debit request: " + ex.getMessage(), ex);
            }
        	purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
            	log.warn("Exception performing CBORD Odyssey PCS debit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
            	log.warn("Exception performing CBORD Odyssey PCS debit request: " + ex.getMessage(), ex);
            }
        	purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        	// The message of an AppException, such as the missing-connector text, ends up here as
        	// the purse's status notes.
        	purseBalance.setExternalSystemStatusNotes(ex.getMessage());
        }
        
        // Runs after success and after every caught failure, but not after the empty-card return
        // above.
        purseBalance.invalidate();
		return receipt;
	}

	
	/**
	 * Starts from the base class result, then asks the host for the funds available on the card
	 * and maps the answer onto the purse's credit limit, status, active flag and user message.
	 */
	@Override
	public PurseBalance 
		performBalanceInquiry(final PaymentToken paymentToken, PurseBalance purseBalance)
	{
		// The credit limit is zeroed first, so early returns and failures leave a zero limit
		// unless a later step sets another.
		purseBalance.setCreditLimit(new Price(0));

		try {
			// The base class may return a different PurseBalance object; everything after this
			// works on the returned one.
			purseBalance = super.performBalanceInquiry(paymentToken, purseBalance);
	
			// Without a card number the base result is returned as is, with no host call and no
			// invalidate.
			if (StrUtil.isEmpty(paymentToken.getCardNo())) {
				if (log.isDebugEnabled()) {
					log.debug("Odyssey PCS card number not yet present for account " + paymentToken.getUserAccountID() + " Passthrough: " + paymentToken.isUserlessPayment());
				}
				return purseBalance;
			}
	
			CBORDOdysseyPCS cbord = ConnectorToGTXClientBean.getInstance().getOdysseyPCSByAccountKey(purseBalance.getTranServerKey());
			// Unlike credit and debit, a missing connector is recorded directly as SystemOffline
			// with notes and returned without invalidating.
			if (cbord == null) {
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
				purseBalance.setExternalSystemStatusNotes("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint ");
				return purseBalance;
			}
	
			if (purseBalance.hasPaymentOverrides()) {
				String[] overrides = purseBalance.getPaymentOverrides();
				if (!StrUtil.isEmpty(overrides[0])) cbord.setTenderNo(Integer.parseInt(overrides[0]));
				if (!StrUtil.isEmpty(overrides[1])) cbord.setTerminalNo(Integer.parseInt(overrides[1]));
			}
	
			OdysseyPCSController controller = OdysseyPCSController.createInstance(cbord);
			OdysseyPCSRequest request = new OdysseyPCSRequest();
			request.setTerminalAddress(cbord.getTerminalAddress());
			request.setOperatorNo(cbord.getOperatorNo());
			request.setTranFunction(OdysseyPCSTransactionFunction.FundsAvailableInquiry);
			request.setTenderNo(cbord.getTenderNo());
			request.setSwipeData(paymentToken.getCardNo());

			// No default entry mode is set before this choice, but the override-then-card-present
			// rule covers every case.
			if (!StrUtil.isEmpty(cbord.getCardPresentOverride()))
			{
				if (cbord.getCardPresentOverride().equals("Y")) {
					request.setEntryMode(OdysseyPCSEntryMode.SwipeReader);
				} else {
					request.setEntryMode(OdysseyPCSEntryMode.Keyboard);
				}
			}
			else if (paymentToken.isCardPresent()) {
				request.setEntryMode(OdysseyPCSEntryMode.SwipeReader);
			}
			else {
				request.setEntryMode(OdysseyPCSEntryMode.Keyboard);
			}
			
			OdysseyPCSResponse response = controller.execute(request);
			OdysseyPCSFundsInquiryResponse responseFunds = new OdysseyPCSFundsInquiryResponse(response);
			
			// The user message is cleared first, so a message from an earlier check does not
			// survive a successful reply.
			purseBalance.setCustomUserMessage("");
			// An OK reply with 12.50 available sets a 12.50 credit limit and marks the account
			// valid.
			if (responseFunds.getOk().equals("OK")) {
				purseBalance.setCreditLimit(new Price(responseFunds.getAvailable()));
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountValid);
			} else {
				// LOW BALANCE keeps the account valid and active with a zero limit and shows the
				// host message; any other non-OK message marks the account invalid and inactive.
				if (responseFunds.getMessage() != null && responseFunds.getMessage().equals("LOW BALANCE")) {
					purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountValid);
					purseBalance.setActive(true);
					purseBalance.setCreditLimit(Price.Zero);
					purseBalance.setCustomUserMessage(responseFunds.getMessage());
				} else {
					purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
					purseBalance.setActive(false);
					purseBalance.setCustomUserMessage(responseFunds.getMessage());
				}
				// The error is raised only to be logged; catching the AppException here keeps the
				// generic catch from overwriting the status just set with SystemOffline.
				try {
					controller.raiseErrorIfNotOkResponse(response);
				} catch (AppException ex) {
					log.warn("CBORD Odyssey PCS balance inquiry request failed: " + ex.getMessage());
				}
			}
		} catch (ConnectException ex) {
            if (log.isDebugEnabled()) {
            	log.warn("Connect Exception performing CBORD Odyssey PCS balance inquiry request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
            	log.warn("Connect Exception performing CBORD Odyssey PCS balance inquiry request: " + ex.getMessage(), ex);
            }
            purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        } catch (SocketTimeoutException ex) {
            if (log.isDebugEnabled()) {
            	log.warn("Socket Timeout Exception performing CBORD Odyssey PCS balance inquiry request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
            	log.warn("Socket Timeout Exception performing CBORD Odyssey PCS balance inquiry request: " + ex.getMessage(), ex);
            }
			purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        } catch (IOException ex) {
            if (log.isDebugEnabled()) {
            	log.warn("IO Exception performing CBORD Odyssey PCS balance inquiry request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
            	log.warn("IO Exception performing CBORD Odyssey PCS balance inquiry request: " + ex.getMessage(), ex);
            }
			purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
            	log.warn("Exception performing CBORD Odyssey PCS balance inquiry request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage());
            } else {
            	log.warn("Exception performing CBORD Odyssey PCS balance inquiry request: " + ex.getMessage());
            }
			// Unlike the other catches, this one logs only the message without the stack trace,
			// then records that message as notes.
			purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			purseBalance.setExternalSystemStatusNotes(ex.getMessage());
        }
		
		// Reached after a host reply or any caught failure; the early returns above skip it.
		purseBalance.invalidate();
		return purseBalance;
	}
	
	/**
	 * Every call reports Unknown whatever the arguments, and nothing is sent to the host.
	 */
	public TransactionStatusType debitOfflineTran(int accountKey, Price amount, Map<String, String> offlineRequestMap)
	{
		return TransactionStatusType.Unknown;
	}

}
