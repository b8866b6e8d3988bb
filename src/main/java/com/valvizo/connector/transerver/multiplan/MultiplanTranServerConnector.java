/*
 * Connects purse operations (credit, debit and balance inquiry) to a card account system reached
 * through a MultiplanController. Each operation looks up the Multiplan configuration by the
 * purse's tran-server key, may replace its device ID with the purse's first payment override, then
 * gets a controller for it, opens it, makes the account calls and closes it in a finally block.
 * Failures are never thrown to the caller. They are recorded on the PurseBalance as an external
 * system status, and some of them also deactivate the purse.
 */
package com.valvizo.connector.transerver.multiplan;

import com.valvizo.connector.transerver.EscrowAwareTranServerConnector;
import com.valvizo.exception.AppException;
import com.valvizo.extended.CreditBreakdownEntry;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Multiplan;
import com.valvizo.value.SimplifiedJobInfo;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;
import com.sun.xml.ws.client.ClientTransportException;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declares no instance fields, so every call builds its own controller from the configuration it
 * looks up and shares nothing with other calls.
 */
public class MultiplanTranServerConnector extends EscrowAwareTranServerConnector {

	private static final Logger log = LoggerFactory.getLogger(MultiplanTranServerConnector.class);

	/**
	 * Adds the amount to the card's account and returns the controller's receipt; on any failure
	 * it returns the blank receipt created here and reports the problem through the purse status.
	 */
	public MiniReceipt credit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount) {
		MiniReceipt receipt = new MiniReceipt();

		// With no card number there is nothing to credit, so the blank receipt is returned at once
		// and the purse is neither touched nor invalidated.
		if (StrUtil.isEmpty(paymentToken.getCardNo())) {
			log.info("No card number present on ITC netZcom credit request for $" + amount + " from payee " + paymentToken.getUserAccountID() + '[' + paymentToken.getPayeeAccountKey() + ']' + " Passthrough: " + paymentToken.isUserlessPayment());
			return receipt;
		}

		try {
			// A missing configuration raises an AppException that the outer catch turns into
			// SystemOffline, with the message copied into the status notes.
			Multiplan multiplan = ConnectorToGTXClientBean.getInstance().getMultiplanByAccountKey(purseBalance.getTranServerKey());
			if (multiplan == null) {
				throw new AppException("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint " + getPayPointName(paymentToken) + '?');
			}

			// Only the first override slot is used, and an empty value keeps the configured device
			// ID; the change is made on the looked-up Multiplan object before the controller is
			// built from it.
			if (purseBalance.hasPaymentOverrides()) {
				String[] overrides = purseBalance.getPaymentOverrides();
				if (!StrUtil.isEmpty(overrides[0])) {
					multiplan.setDeviceID(overrides[0]);
				}
			}

			MultiplanController controller = null;
			try {
				// If getInstance throws, controller stays null and the finally block skips close;
				// open must succeed before any account call.
				controller = MultiplanController.getInstance(multiplan);
				controller.open();

				// The receipt is replaced only when the call returns normally, so every inner
				// catch below leaves the blank receipt in place.
				receipt = controller.credit(paymentToken.getCardNo(), paymentToken.getPin(), true, amount, paymentToken.getDepartmentCode(), paymentToken.getPurseID());
			} catch (ConnectException e) {
				// The account ID goes into the log only when debug logging is enabled.
				if (log.isDebugEnabled()) {
					log.warn("Connect Exception performing ITC netZcom credit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
				} else {
					log.warn("Connect Exception performing ITC netZcom credit request: " + e.getMessage(), e);
				}
				// ConnectException and SocketTimeoutException are subclasses of IOException, so
				// their catches must stay ahead of the IOException one; all three mark the system
				// offline but leave the purse active.
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (SocketTimeoutException e) {
				if (log.isDebugEnabled()) {
					log.warn("Socket Timeout Exception performing ITC netZcom credit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
				} else {
					log.warn("Socket Timeout Exception performing ITC netZcom credit request: " + e.getMessage(), e);
				}
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (IOException e) {
				if (log.isDebugEnabled()) {
					log.warn("IO Exception performing ITC netZcom credit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
				} else {
					log.warn("IO Exception performing ITC netZcom credit request: " + e.getMessage(), e);
				}
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (Exception ex) {
				if (log.isDebugEnabled()) {
					log.debug("Failed ITC netZcom credit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
				} else {
					log.info("Failed ITC netZcom credit request: " + ex.getMessage(), ex);
				}
				// A transport failure counts as the system being offline, while any other failure
				// is taken as a bad account: the purse is marked AccountInvalid and deactivated.
				if (ex instanceof ClientTransportException) {
					purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
				} else {
					purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
					purseBalance.setActive(false);
				}
			} finally {
				// Close errors are only logged, so they cannot replace a receipt or status that
				// has already been set.
				if (controller != null) {
					try {
						controller.close();
					} catch (Exception ex) {
						log.warn("Error closing ITC netZcom controller: " + ex.getMessage());
					}
				}
			}
		} catch (Exception e) {
			// Reached only by failures outside the controller block, such as the configuration
			// lookup or a missing configuration.
			if (log.isDebugEnabled()) {
				log.warn("Exception performing ITC netZcom credit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
			} else {
				log.warn("Exception performing ITC netZcom credit request: " + e.getMessage(), e);
			}
			purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			purseBalance.setExternalSystemStatusNotes(e.getMessage());
		}

		// Runs after success and after every handled failure; the only path that skips it is the
		// early return for a missing card number.
		purseBalance.invalidate();

		return receipt;
	}

	/**
	 * Checks funds before debiting; offLine and postedDate are not used by this implementation,
	 * while partialPaymentAllowed and simplifiedJobInfo are passed to the controller.
	 */
	public MiniReceipt debit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount, boolean partialPaymentAllowed, SimplifiedJobInfo simplifiedJobInfo, Boolean offLine, Timestamp postedDate) {
		MiniReceipt receipt = new MiniReceipt();

		if (StrUtil.isEmpty(paymentToken.getCardNo())) {
			log.info("No card number present on ITC netZcom debit request for $" + amount + " from payee " + paymentToken.getUserAccountID() + '[' + paymentToken.getPayeeAccountKey() + ']' + " Passthrough: " + paymentToken.isUserlessPayment());
			return receipt;
		}

		try {
			Multiplan multiplan = ConnectorToGTXClientBean.getInstance().getMultiplanByAccountKey(purseBalance.getTranServerKey());
			if (multiplan == null) {
				throw new AppException("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint " + getPayPointName(paymentToken) + '?');
			}

			if (purseBalance.hasPaymentOverrides()) {
				String[] overrides = purseBalance.getPaymentOverrides();
				if (!StrUtil.isEmpty(overrides[0])) {
					multiplan.setDeviceID(overrides[0]);
				}
			}

			MultiplanController controller = null;
			try {
				controller = MultiplanController.getInstance(multiplan);
				controller.open();

				// Both the balance and the credit limit are read before the debit is attempted,
				// using the same card, PIN and department code.
				Price balance = controller.getBalance(paymentToken.getCardNo(), paymentToken.getPin(), true, paymentToken.getDepartmentCode());
				Price creditLimit = controller.getCreditLimit(paymentToken.getCardNo(), paymentToken.getPin(), true, paymentToken.getDepartmentCode());
				// The debit goes ahead if partial payment is allowed or either figure covers the
				// amount; for example, a balance of 5 and a limit of 20 allow a debit of 10, while
				// 5 and 8 do not.
				if (partialPaymentAllowed || !balance.lessThan(amount) || !creditLimit.lessThan(amount)) {
					receipt = controller.debit(paymentToken.getCardNo(), paymentToken.getPin(), true, amount, partialPaymentAllowed, simplifiedJobInfo, paymentToken.getDepartmentCode(), paymentToken.getPurseID());
				} else {
					// This return happens inside the try, so the finally block still closes the
					// controller, but the purse is not invalidated on this path.
					receipt.setMessage("Insufficient funds");
					return receipt;
				}
			} catch (ConnectException e) {
				if (log.isDebugEnabled()) {
					log.warn("Connect Exception performing ITC netZcom debit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
				} else {
					log.warn("Connect Exception performing ITC netZcom debit request: " + e.getMessage(), e);
				}
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (SocketTimeoutException e) {
				if (log.isDebugEnabled()) {
					log.warn("Socket Timeout Exception performing ITC netZcom debit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
				} else {
					log.warn("Socket Timeout Exception performing ITC netZcom debit request: " + e.getMessage(), e);
				}
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (IOException e) {
				if (log.isDebugEnabled()) {
					log.warn("IO Exception performing ITC netZcom debit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
				} else {
					log.warn("IO Exception performing ITC netZcom debit request: " + e.getMessage(), e);
				}
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (Exception ex) {
				if (log.isDebugEnabled()) {
					log.debug("Failed ITC netZcom debit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
				} else {
					log.info("Failed ITC netZcom debit request: " + ex.getMessage(), ex);
				}
				// Uses the same split as credit: a transport failure means offline, and anything
				// else deactivates the purse as AccountInvalid.
				if (ex instanceof ClientTransportException) {
					purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
				} else {
					purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
					purseBalance.setActive(false);
				}
			} finally {
				if (controller != null) {
					try {
						controller.close();
					} catch (Exception ex) {
						log.warn("Error closing ITC netZcom controller: " + ex.getMessage());
					}
				}
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.warn("Exception performing ITC netZcom debit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
			} else {
				log.warn("Exception performing ITC netZcom debit request: " + e.getMessage(), e);
			}
			purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			purseBalance.setExternalSystemStatusNotes(e.getMessage());
		}

		// Reached after a completed debit and after handled failures, but not after the
		// insufficient-funds or missing-card returns.
		purseBalance.invalidate();

		return receipt;
	}

	/**
	 * Reports Unknown for every request and does not contact the controller or use any of its
	 * arguments.
	 */
	public TransactionStatusType debitOfflineTran(int accountKey, Price amount, Map<String, String> offlineRequestMap) {
		return TransactionStatusType.Unknown;
	}

	@Override
	public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {
		// The credit limit is reset first, so any early return below leaves it at zero unless the
		// account list later sets a new value.
		purseBalance.setCreditLimit(new Price(0));

		try {
			// The base class runs before the card check and may return a different PurseBalance,
			// which from here on replaces the one passed in.
			purseBalance = super.performBalanceInquiry(paymentToken, purseBalance);

			if (StrUtil.isEmpty(paymentToken.getCardNo())) {
				if (log.isDebugEnabled()) {
					log.debug("ITC netZcom card number not yet present for account " + paymentToken.getUserAccountID() + " Passthrough: " + paymentToken.isUserlessPayment());
				}
				return purseBalance;
			}

			// Unlike credit and debit, a missing configuration is recorded directly on the purse
			// and returned, without throwing.
			Multiplan multiplan = ConnectorToGTXClientBean.getInstance().getMultiplanByAccountKey(purseBalance.getTranServerKey());
			if (multiplan == null) {
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
				purseBalance.setExternalSystemStatusNotes("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint ");
				return purseBalance;
			}

			if (purseBalance.hasPaymentOverrides()) {
				String[] overrides = purseBalance.getPaymentOverrides();
				if (!StrUtil.isEmpty(overrides[0])) {
					multiplan.setDeviceID(overrides[0]);
				}
			}

			MultiplanController controller = null;
			try {
				controller = MultiplanController.getInstance(multiplan);
				controller.open();

				Account account = null;
				Accounts accounts = null;
				// Authentication fetches the account details used below, so one call provides the
				// authorization result, the balances and the credit limits.
				Response response = controller.getAuthentication(paymentToken.getCardNo(), paymentToken.getPin(), true, paymentToken.getDepartmentCode());
				// The purse is rejected only when the response is both unauthorized and has a
				// nonzero result; an unauthorized response with result 0 still goes on to the
				// account processing.
				if ((!response.getAuthorized().booleanValue()) && (response.getResult().intValue() != 0)) {
					purseBalance.setExternalSystemStatusNotes(response.getScreenMessage());
					// A client-not-found result marks the account invalid, while any other
					// rejection leaves the status at None with the screen message as notes.
					if (response.getResult().intValue() == Enumerations.ERR_CLIENT_NOT_FOUND) {
						purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
					} else {
						purseBalance.setExternalSystemStatus(ExternalSystemStatusType.None);
					}
					return purseBalance;
				}
				accounts = response.getAccounts();
				if (accounts == null) {
					// Without an account list, only the aggregated balance is used. If that is
					// also null, the purse is invalidated and returned without a new balance.
					if (response.getAggregatedBalance() == null) {
						purseBalance.invalidate();
						return purseBalance;
					}
					purseBalance.setBalance(new Price(response.getAggregatedBalance().toString()));
					return purseBalance;
				}

				// Builds one breakdown entry per account and adds up a combined credit limit
				// across all accounts.
				List<CreditBreakdownEntry> creditBreakdown = new ArrayList<CreditBreakdownEntry>();
				BigDecimal creditLimit = BigDecimal.ZERO;
				Boolean unlimitedCredit = false;
				if (accounts != null && accounts.getAccount().size() > 0) {
					for (int i = 0; i < accounts.getAccount().size(); i++) {
						account = accounts.getAccount().get(i);
						CreditBreakdownEntry tenderCredit;
						if (account.getAccountID() == null) {
							// Accounts without an ID get an entry with only a name and a balance.
							tenderCredit = new CreditBreakdownEntry(account.accountName, new Price(account.getBalance().toString()));
						} else {
							tenderCredit = new CreditBreakdownEntry(account.accountName, new Price(account.getBalance().toString()), account.getAccountID().toString());
						}
						creditBreakdown.add(tenderCredit);
						// Each account adds its credit limit (when present) plus its balance; for
						// example, balances of 10 and 5 with limits of 20 and none give 35.
						if (account.getCreditLimit() != null) creditLimit = creditLimit.add(account.getCreditLimit());
						creditLimit = creditLimit.add(account.getBalance());
						if ((account.getUnlimitedCredit() != null) && (account.getUnlimitedCredit().booleanValue())) {
							unlimitedCredit = true;
						}
					}
					purseBalance.setCreditBreakdownList(creditBreakdown);
					// If any account reports unlimited credit, the summed limit is replaced by the
					// fixed ceiling of 999999.99.
					if (unlimitedCredit) {
						creditLimit = new BigDecimal(999999.99D);
					}
					purseBalance.setCreditLimit(new Price(creditLimit.toString()));
				}

				// The network ID is fetched only when the configuration asks for it, and it is
				// stored on both the token and the purse so later steps can read it from either.
				if (multiplan.isUseNetID()) {
					String networkID = controller.getNetworkID(paymentToken.getCardNo(), paymentToken.getPin(), true, paymentToken.getDepartmentCode());
					if (!StrUtil.isEmpty(networkID)) {
						paymentToken.setNetworkID(networkID);
						purseBalance.setNetworkID(networkID);
						// The card-number mapping for the network ID is updated only when the
						// configuration enables it.
						if (multiplan.isUpdateCardNo() && !StrUtil.isEmpty(paymentToken.getCardNo())) {
							ConnectorToGTXClientBean.getInstance().updateCardNumberOfNetID(networkID, paymentToken.getCardNo());
						}
					}
				}
			} catch (ConnectException e) {
				if (log.isDebugEnabled()) {
					log.warn("Connect Exception performing ITC netZcom balance inquiry request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
				} else {
					log.warn("Connect Exception performing ITC netZcom balance inquiry request: " + e.getMessage(), e);
				}
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (SocketTimeoutException e) {
				if (log.isDebugEnabled()) {
					log.warn("Socket Timeout Exception performing ITC netZcom balance inquiry request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
				} else {
					log.warn("Socket Timeout Exception performing ITC netZcom balance inquiry request: " + e.getMessage(), e);
				}
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (IOException e) {
				if (log.isDebugEnabled()) {
					log.warn("IO Exception performing ITC netZcom balance inquiry request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
				} else {
					log.warn("IO Exception performing ITC netZcom balance inquiry request: " + e.getMessage(), e);
				}
				purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			} catch (Exception ex) {
				if (log.isDebugEnabled()) {
					log.debug("Failed ITC netZcom balance inquiry request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage());
				} else {
					log.info("Failed ITC netZcom balance inquiry request: " + ex.getMessage());
				}
				// Like the other operations, any failure other than a transport one deactivates
				// the purse; here the stack trace is not logged.
				if (ex instanceof ClientTransportException) {
					purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
				} else {
					purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
					purseBalance.setActive(false);
				}
			} finally {
				if (controller != null) {
					try {
						controller.close();
					} catch (Exception ex) {
						log.warn("Error closing ITC netZcom controller: " + ex.getMessage());
					}
				}
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.warn("Exception performing ITC netZcom balance inquiry request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
			} else {
				log.warn("Exception performing ITC netZcom balance inquiry request: " + e.getMessage(), e);
			}
			purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
			purseBalance.setExternalSystemStatusNotes(e.getMessage());
		}

		// Only paths that reach the end of the method are invalidated here; the early returns
		// above skip this call, except the empty-aggregate case, which invalidates on its own.
		purseBalance.invalidate();

		return purseBalance;
	}
}
