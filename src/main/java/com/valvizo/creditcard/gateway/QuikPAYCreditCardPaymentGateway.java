/*
 * Connects credit card deposits to the QuikPAY hosted payment page by redirecting the browser
 * instead of charging directly. getRemoteCollectionUrl builds the outbound URL, whose parameter
 * values and the account's secret key are MD5-hashed in query order. When the user returns,
 * isPostBackValid checks the returned query string the same way and also applies a five-minute
 * timestamp window. processPostBack then records the gateway result on the stored transaction and
 * redirects the user to the receipt action. setGatewaySettings must be given a QuikPAYGateway
 * first, because the URL and post-back methods read its server and secret key with no null check.
 */
package com.valvizo.creditcard.gateway;

import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.action.Action;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.security.crypto.MD5;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.types.RegExPattern;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.QuikPAYGateway;
import com.valvizo.webaction.user.UserCreditCardRemoteReceiptAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuikPAYCreditCardPaymentGateway implements ICreditCardPaymentGateway {
	// Logging support
	private static final Logger log = LoggerFactory.getLogger(QuikPAYCreditCardPaymentGateway.class);

	// Local gateway settings
	private QuikPAYGateway gatewaySettings = null;

	// Data names for interaction with payment gateway
	private static final String AMOUNT = "amount";
	/**
	 * Name of the parameter carrying the hex MD5 digest; it is left out of the digest itself when
	 * a post-back is checked.
	 */
	private static final String HASH = "hash";
	private static final String ORDER_DESCRIPTION = "orderDescription";
	private static final String ORDER_NUMBER = "orderNumber";
	private static final String ORDER_TYPE = "orderType";
	private static final String PAYMENT_METHOD = "paymentMethod";
	private static final String REDIRECT_URL = "redirectUrl";
	/**
	 * Names the comma-separated list of fields the gateway is asked to append when it sends the
	 * user back.
	 */
	private static final String REDIRECT_URL_PARAMETERS = "redirectUrlParameters";
	private static final String RETRIES_ALLOWED = "retriesAllowed";
	/**
	 * Sent as the transaction date in epoch milliseconds and compared against the current clock on
	 * return.
	 */
	private static final String TIMESTAMP = "timestamp";

	// Data received from payment gateway
	private static final String TOTAL_AMOUNT_PAID = "transactionTotalAmount";
	/**
	 * Stored on the transaction as its gateway reference number.
	 */
	private static final String TRANSACTION_ID = "transactionId";
	private static final String TRANSACTION_STATUS = "transactionStatus";
	private static final String TRANSACTION_TYPE = "transactionType";
	private static final String TRANSACTION_RESULT_MESSAGE = "transactionResultMessage";

	// Separates the names in the list of redirect parameters
	private static final String PARAMETER_DELIMITER = ",";

	// We allow up to 5 minutes to elapse before we consider the post-back invalid
	private static final int ALLOWED_POST_BACK_TIME_LIMIT = 5 * 60 * 1000;

	// Other constants used by the API
	private static final String PAYMENT_METHOD_CREDIT_CARD = "cc";
	/**
	 * Values of transactionType; processPostBack acts only on 1, so refund (2) and eCheck (3)
	 * post-backs change no status.
	 */
	private static final int CREDIT_CARD_PAYMENT_TRAN_TYPE = 1;
	private static final int CREDIT_CARD_REFUND_TRAN_TYPE = 2;
	private static final int ECHECK_PAYMENT_TRAN_TYPE = 3;

	// Transaction messages
	private static final int CREDIT_CARD_ACCEPTED = 1;
	/**
	 * Values of transactionStatus for cards; 2, 3 and 4 all map to Rejected in processPostBack.
	 */
	private static final int CREDIT_CARD_REJECTED = 2;
	private static final int CREDIT_CARD_ERROR = 3;
	private static final int CREDIT_CARD_UNKNOWN = 4;

	/**
	 * eCheck status values; the post-back handling does not branch on them.
	 */
	private static final int ECHECK_ACCEPTED = 5;
	private static final int ECHECK_POSTED = 6;
	private static final int ECHECK_RETURNED = 7;
	private static final int ECHECK_NOC = 8;

	public CreditCardProcessStatus applyCharge(
			CreditCardDeposit deposit,
			SqlWorkUnit workUnit) {
		// Charges are collected through the redirection model instead
		return null;
	}
	/**
	 * Together these flags say that results arrive only through the user's browser returning to
	 * processPostBack, with no status query and no gateway-to-server notification.
	 */
	public boolean isTransactionLookupSupported() {
		return false;
	}
	public boolean isGatewayPostBackSupported() {
		return false;
	}
	public boolean isClientPostBackSupported() {
		return true;
	}
	/**
	 * Any other CreditCardGateway subtype is ignored without error, leaving the earlier settings
	 * (or null) in place.
	 */
	public void setGatewaySettings(CreditCardGateway settings) throws Exception{

		if (settings instanceof QuikPAYGateway) {
			gatewaySettings = (QuikPAYGateway) settings;
		}
	}
	/**
	 * Like the getters that follow, returns a neutral default (-1, null, 0 or false) while no
	 * settings have been applied.
	 */
	public int getAccountKey() {
		return gatewaySettings != null ? gatewaySettings.getKey() : -1;
	}
	public String getAccountID() {
		return gatewaySettings != null ? gatewaySettings.getAccountID() : null;
	}
	public CreditCardGatewayType getGatewayType() {
		return gatewaySettings != null ? gatewaySettings.getGatewayType() : null;
	}
	public Price getUserFlatFee() {
		return gatewaySettings != null ? gatewaySettings.getUserFlatFee() : null;
	}
	public float getUserPercentageFee() {
		return gatewaySettings != null ? gatewaySettings.getUserPercentageFee() : 0;
	}
	public Price getGatewayFlatFee() {
		return gatewaySettings != null ? gatewaySettings.getGatewayFlatFee() : null;
	}
	public float getGatewayPercentageFee() {
		return gatewaySettings != null ? gatewaySettings.getGatewayPercentageFee() : 0;
	}
	public boolean isIrreconcilable() {
		return gatewaySettings != null ? gatewaySettings.isIrreconcilable() : false;
	}
	public int cardsAccepted() {
		return gatewaySettings != null ? gatewaySettings.getCardsAccepted() : 0;
	}

	/**
	 * Recomputes the digest from the query string and compares it with the hash parameter, then
	 * rejects timestamps older than the allowed window.
	 */
	protected boolean isPostBackValid(String queryString) {
		boolean validPostBack = false;
		String hashParameterValue = "";
		String timestampParameterValue = "";
		StringBuilder parameterValues = new StringBuilder();
		// The raw query string is split by hand so values are hashed in the exact order they
		// arrived.
		String[] splitQueryString = RegExPattern.PATTERN_AMPERSAND.split(queryString);
		for (String nameValueString: splitQueryString) {
			String[] splitNameValue = RegExPattern.PATTERN_EQUAL.split(nameValueString);
			if (!splitNameValue[0].equals(HASH)) {
				// A pair that does not split into exactly a name and a non-empty value, such as
				// "a=" or "a=b=c", adds nothing to the digest.
				if (splitNameValue.length == 2) {
					String value = splitNameValue[1];
					try {
						// Values are URL-decoded before hashing, while the hash parameter is
						// compared in its raw form.
						value = URLDecoder.decode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is always supported, we will ignore
					}
					if (splitNameValue[0].equals(TIMESTAMP)) {
						timestampParameterValue = value;
					}
					// Values are joined with no separators. For example,
					// orderNumber=42&timestamp=1000&hash=... hashes "421000" followed by the
					// secret key.
					parameterValues.append(value);
				}
			}
			else {
				hashParameterValue = splitNameValue[1];
			}
		}
		parameterValues.append(gatewaySettings.getSecretKey());
		// Hex.encode gives lowercase hex and the comparison is case-sensitive, so the incoming
		// hash must be lowercase to match.
		String hashValue = new String(Hex.encode( MD5.encode(parameterValues.toString().getBytes())));
		validPostBack = (hashValue.equals(hashParameterValue));
		if (validPostBack) {
			long timestamp = Long.parseLong(timestampParameterValue);
			// Only a lower bound is applied: with the 300000 ms limit and the clock at 1000000,
			// any timestamp of 700000 or more passes.
			validPostBack = timestamp >= System.currentTimeMillis() - ALLOWED_POST_BACK_TIME_LIMIT;
			if (!validPostBack) {
				log.warn("QuikPay timestamp is out of range");
			}
		}

		return validPostBack;
	}

	/**
	 * Handles the browser's return from the gateway: after validation it updates the matching
	 * transaction and redirects the user to the receipt page.
	 */
	public CreditCardTran processPostBack(HttpServletRequest req,
			HttpServletResponse res) {
		
		CreditCardTran creditCardTran = null;

		// Determine if the query string is valid (hash matches and within the time window)
		if (isPostBackValid(req.getQueryString())) {

			String amountPaid = req.getParameter(TOTAL_AMOUNT_PAID);
			String transactionId = req.getParameter(TRANSACTION_ID);
			String transactionStatusString = req.getParameter(TRANSACTION_STATUS);
			String transactionTypeString = req.getParameter(TRANSACTION_TYPE);
			String transactionResultMessage = req.getParameter(TRANSACTION_RESULT_MESSAGE);
			// orderNumber carries the CreditCardTran key that getRemoteCollectionUrl sent out,
			// which ties the post-back to the same record.
			String tranKey = req.getParameter(ORDER_NUMBER);

			try {
				// Look up the transaction
				creditCardTran = new CreditCardTranDataBean().getByKey(Integer.parseInt(tranKey));

				// The reference and message are set on every valid post-back, but they are saved
				// only when the branch below persists.
				creditCardTran.setGatewayReferenceNumber(transactionId);
				creditCardTran.setGatewayMessage(transactionResultMessage);
				int tranStatus = Integer.parseInt(transactionStatusString);
				// Persisting happens only for payment post-backs whose stored status reports
				// isIncompleteOrFailed.
				int tranType = Integer.parseInt(transactionTypeString);
				// We are only equipped to handle payment transactions at this time
				if (tranType == CREDIT_CARD_PAYMENT_TRAN_TYPE && creditCardTran.getProcessStatus().isIncompleteOrFailed()) {
					// Accepted with no issue
					if (tranStatus == CREDIT_CARD_ACCEPTED) {
						creditCardTran.setProcessStatus(CreditCardProcessStatus.Confirmed);
					}
					// Rejected by the credit card issuer - these can't be fixed
					else if (tranStatus == CREDIT_CARD_REJECTED) {
						creditCardTran.setProcessStatus(CreditCardProcessStatus.Rejected);
					}
					// Other error, assume non recoverable for the card used
					else if (tranStatus == CREDIT_CARD_ERROR) {
						creditCardTran.setProcessStatus(CreditCardProcessStatus.Rejected);
					}
					// Unknown - assume non recoverable for the card used
					else if (tranStatus == CREDIT_CARD_UNKNOWN) {
						creditCardTran.setProcessStatus(CreditCardProcessStatus.Rejected);
					}

					// A status outside 1 to 4 keeps the current process status but still saves the
					// reference and message; the returned bean replaces the local object.
					creditCardTran = new CreditCardTranDataBean().persist(creditCardTran);

				}

				// Redirect the user back to the receipt page
				StringBuilder valviZoUrl = new StringBuilder();
				// The receipt URL uses the configured host and TLS port rather than the incoming
				// request's, and carries the account and transaction keys.
				valviZoUrl.append("https://");
				valviZoUrl.append(SystemProperties.getInstance().getGTXHostname());
				valviZoUrl.append(':');
				valviZoUrl.append(SystemProperties.getInstance().getGTXClientTLSPort());
				valviZoUrl.append(Action.getActionURI(UserCreditCardRemoteReceiptAction.class, 
						"accountKey="+creditCardTran.getAccountKey()+"&"+
						"ccTranKey"+"="+creditCardTran.getKey()));

				log.info("QuikPay confirmation ["+creditCardTran.getProcessStatus().toString() +"] received for " + amountPaid + ", returning user to " + valviZoUrl.toString());

				// Any exception after the lookup, including from this redirect, is only logged, so
				// a transaction can be returned without the user having been redirected.
				res.sendRedirect(valviZoUrl.toString());
			}
			catch (Exception ex) {
				log.error("Error processing Credit Card post back notification.",ex);
			}
		}
		else {
			log.warn("QuikPay post-back is invalid or outside the allowed timeframe: "+req.getQueryString());
		}
		// Null when the post-back failed validation or the lookup threw; otherwise the looked-up
		// or persisted transaction.
		return creditCardTran;
	}
	public boolean isRemoteInfoCollection() {
		return true;
	}
	/**
	 * False means the user reaches the gateway by a plain redirect to getRemoteCollectionUrl, so
	 * getPostParameters has nothing to supply.
	 */
	public boolean isPostForRemoteCollection() {
		return false;
	}
	public Map<String, String> getPostParameters(CreditCardTran transaction,
			HttpServletRequest httpRequest) throws DataAccessException {
		// Unused method as this model doesn't force a post, it redirects to QuikPAY
		return null;
	}
	/**
	 * Builds the gateway URL from settings and transaction values and appends a hash over the same
	 * values followed by the secret key.
	 */
	public String getRemoteCollectionUrl(CreditCardTran transaction,
			HttpServletRequest httpRequest) throws DataAccessException {
		ValviZoUser user = new ValviZoUserDataBean().getUserByAccountKey(transaction.getAccountKey());
		log.info("Redirecting to QuikPay gateway for collection step, user " + user.getAccountID() + " ready to deposit " + transaction.getTotalTranAmount());
		StringBuilder redirectUrl = new StringBuilder();
		StringBuilder hashParameters = new StringBuilder();
		redirectUrl.append(gatewaySettings.getServer());
		redirectUrl.append('?');
		redirectUrl.append(ORDER_TYPE).append('=').append(gatewaySettings.getOrderType());
		redirectUrl.append('&').append(ORDER_NUMBER).append('=').append(transaction.getKey());
		redirectUrl.append('&').append(ORDER_DESCRIPTION).append('=').append(gatewaySettings.getOrderDescription());
		// The amount is sent as the result of toWholePennies, and the same value is hashed.
		redirectUrl.append('&').append(AMOUNT).append('=').append(transaction.getTotalTranAmount().toWholePennies());
		redirectUrl.append('&').append(PAYMENT_METHOD).append('=').append(PAYMENT_METHOD_CREDIT_CARD);
		StringBuilder returnUri = new StringBuilder();
		// The return address reuses the request's scheme, server name and port with the
		// /CreditCardConfirm path, so the gateway sends the browser back to the server that
		// started the payment.
		returnUri.append(httpRequest.isSecure() ? "https://" : "http://");
		returnUri.append(httpRequest.getServerName());
		returnUri.append(':');
		returnUri.append(httpRequest.getServerPort());
		returnUri.append("/CreditCardConfirm");
		redirectUrl.append('&').append(REDIRECT_URL).append('=').append(returnUri.toString()); 
		StringBuilder redirectParameters = new StringBuilder();
		// Comma-separated names with no trailing delimiter; the list is hashed exactly as it is
		// sent.
		redirectParameters.append(TOTAL_AMOUNT_PAID).append(PARAMETER_DELIMITER); 
		redirectParameters.append(TRANSACTION_ID).append(PARAMETER_DELIMITER);
		redirectParameters.append(TRANSACTION_STATUS).append(PARAMETER_DELIMITER);
		redirectParameters.append(TRANSACTION_TYPE).append(PARAMETER_DELIMITER);
		redirectParameters.append(TRANSACTION_RESULT_MESSAGE).append(PARAMETER_DELIMITER);
		redirectParameters.append(ORDER_NUMBER); 
		redirectUrl.append('&').append(REDIRECT_URL_PARAMETERS).append('=').append(redirectParameters.toString());
		redirectUrl.append('&').append(RETRIES_ALLOWED).append('=').append(gatewaySettings.getRetriesAllowed());
		// The transaction date in epoch milliseconds becomes the timestamp.
		redirectUrl.append('&').append(TIMESTAMP).append('=').append(transaction.getTranDate().getTime());
		// The hash input repeats the URL's values in the same order, matching how isPostBackValid
		// concatenates values in query order.
		hashParameters.append(gatewaySettings.getOrderType());
		hashParameters.append(transaction.getKey());
		hashParameters.append(gatewaySettings.getOrderDescription());
		hashParameters.append(transaction.getTotalTranAmount().toWholePennies());
		hashParameters.append(PAYMENT_METHOD_CREDIT_CARD);
		hashParameters.append(returnUri.toString());
		hashParameters.append(redirectParameters.toString());
		hashParameters.append(gatewaySettings.getRetriesAllowed());
		hashParameters.append(transaction.getTranDate().getTime());
		hashParameters.append(gatewaySettings.getSecretKey());
		// getBytes uses the platform default charset, so both sides must agree on it for non-ASCII
		// descriptions to hash alike.
		byte[] hash = MD5.encode(hashParameters.toString().getBytes());
		String hashString = new String(Hex.encode(hash));
		redirectUrl.append('&').append(HASH).append('=').append(hashString); 
		return redirectUrl.toString();
	}
	@Override
	public CreditCardTran lookupTransaction(CreditCardTran transaction) {
		// Transaction lookup isn't supported by this gateway.
		return null;
	}

}
