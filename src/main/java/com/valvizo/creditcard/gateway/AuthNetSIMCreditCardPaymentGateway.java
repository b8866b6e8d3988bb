/*
 * Connects the Authorize.Net SIM hosted payment form to the credit card gateway interface, with
 * all account data held in the one gatewaySettings field. getPostParameters builds the signed form
 * fields that the browser posts to the URL from getRemoteCollectionUrl. The gateway then calls
 * back, and processPostBack checks that callback and updates the stored transaction.
 * setGatewaySettings must first receive an AuthNetSIMGateway, because the post-URL, post-back and
 * form-building methods use the settings without a null check. processPostBack finds the
 * transaction through the ccTranNum field that getPostParameters adds, so the two must stay in
 * step.
 */
package com.valvizo.creditcard.gateway;

import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.dispatch.action.Action;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.security.crypto.MD5;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.util.StrUtil;
import com.valvizo.value.AuthNetSIMGateway;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;
import com.valvizo.webaction.user.UserCreditCardCheckStatusAction;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthNetSIMCreditCardPaymentGateway implements
		ICreditCardPaymentGateway {
	/***************************************************************
	 * Factory/Dispatch Class Implementing the Authorize.Net SIM Model
	 * Implements ICreditCardPaymentGateway to integrate w/ the ValviZo CreditCardGateway
	 * Billing Factory
	 ***************************************************************/

	private final static Logger log = LoggerFactory
			.getLogger(AuthNetSIMCreditCardPaymentGateway.class);

	// Helper Constant Values
	private final static String FP_HASH = "x_fp_hash";
	private final static String FP_SEQUENCE = "x_fp_sequence";
	private final static String FP_TIMESTAMP = "x_fp_timestamp";
	private final static String LOGIN = "x_login";
	private final static String AMOUNT = "x_amount";
	private final static String INVOICE_NUM = "x_invoice_num";
	private final static String ITEM_NAME = "x_description";
	private final static String PAYMENT_FORM = "x_show_form";
	private final static String AUTH_TYPE = "x_type";
	private final static String VERSION = "x_version";
	private final static String RELAY_RESPONSE = "x_relay_response";
	private final static String RESPONSE_URL = "x_relay_url";
	private final static String RECEIPT_LINK_METHOD = "x_receipt_link_method";
	private final static String RECEIPT_LINK_TEXT = "x_receipt_link_text";
	private final static String RECEIPT_LINK_URL = "x_receipt_link_url";
	private final static String TRANS_ID = "x_trans_id";
	private final static String MD5_HASH = "x_MD5_Hash";
	@SuppressWarnings("unused")
	private final static String SHA_512_HASH = "transHashSHA2";
	private final static String TEST = "x_test_request";
	private final static String RESPONSE_CODE = "x_response_code";

	/**
	 * Stays null until setGatewaySettings receives an AuthNetSIMGateway; while it is null the
	 * getters below return -1, null, 0 or false.
	 */
	private AuthNetSIMGateway gatewaySettings = null;

	public AuthNetSIMCreditCardPaymentGateway() {

	}

	public CreditCardProcessStatus applyCharge(CreditCardDeposit deposit,
			SqlWorkUnit sqlWorkUnit) {
		// No status is produced here; for this gateway the outcome of a charge is recorded by
		// processPostBack from the gateway's callback.
		return null;
	}

	public int getAccountKey() {
		return gatewaySettings != null ? gatewaySettings.getKey() : -1;
	}

	public String getAccountID() {
		return gatewaySettings != null ? gatewaySettings.getAccountID() : null;
	}

	public CreditCardGatewayType getGatewayType() {
		return gatewaySettings != null ? gatewaySettings.getGatewayType()
				: null;
	}

	public Price getUserFlatFee() {
		return gatewaySettings != null ? gatewaySettings.getUserFlatFee()
				: null;
	}

	public float getUserPercentageFee() {
		return gatewaySettings != null ? gatewaySettings
				.getUserPercentageFee() : 0;
	}

	public Price getGatewayFlatFee() {
		return gatewaySettings != null ? gatewaySettings.getGatewayFlatFee()
				: null;
	}

	public float getGatewayPercentageFee() {
		return gatewaySettings != null ? gatewaySettings
				.getGatewayPercentageFee() : 0;
	}

	public boolean isIrreconcilable() {
		return gatewaySettings != null ? gatewaySettings.isIrreconcilable()
				: false;
	}

	public int cardsAccepted() {
		return gatewaySettings != null ? gatewaySettings.getCardsAccepted()
				: 0;
	}

	/**
	 * Needs gatewaySettings and its environment to be set, otherwise this throws a
	 * NullPointerException rather than MalformedURLException.
	 */
	protected URL getPostBackURL() throws MalformedURLException {
		return new URL(gatewaySettings.getEnvironment().getPostUrl());
	}

	public void setGatewaySettings(CreditCardGateway gatewaySettings)
			throws Exception {
		// Any other gateway subtype, or null, is ignored and the previous settings are kept, which
		// may still be null.
		if (gatewaySettings instanceof AuthNetSIMGateway)
			this.gatewaySettings = (AuthNetSIMGateway) gatewaySettings;
	}

	/**
	 * Card details are collected on the gateway's own form, reached by a POST; the result arrives
	 * by gateway post back, and lookups are not supported, so lookupTransaction returns null.
	 */
	public boolean isRemoteInfoCollection() {
		return true;
	}

	public boolean isTransactionLookupSupported() {
		return false;
	}

	public boolean isPostForRemoteCollection() {
		return true;
	}

	public boolean isGatewayPostBackSupported() {
		return true;
	}

	public boolean isClientPostBackSupported() {
		return false;
	}

	public CreditCardTran lookupTransaction(CreditCardTran transaction) {
		return null;
	}

	public CreditCardTran processPostBack(HttpServletRequest req,
			HttpServletResponse res) {

		// Stays empty unless the hash check passes, so the later VERIFIED test fails whenever
		// verification did not happen.
		String postBackResponse = "";
		try {
			// calculate Relay Response hash
			String md5HashKey = gatewaySettings.getMD5HashValue();
			// Hash input is the configured MD5 hash value, login ID, gateway transaction ID and
			// amount, joined with no separator; a missing request parameter joins in as the text
			// "null" and the check then fails.
			String stringToHash = md5HashKey
					+ gatewaySettings.getAPILoginId()
					+ req.getParameter(TRANS_ID)
					+ req.getParameter(AMOUNT);
			String calculatedHash = MD5.encode(stringToHash);
			String receivedHash = req.getParameter(MD5_HASH);
			// Both sides are upper-cased so hex letter case does not matter; MessageDigest.isEqual
			// compares the full byte arrays.
			if (calculatedHash != null
					&& receivedHash != null
					&& MessageDigest.isEqual(
							calculatedHash.toUpperCase(Locale.ROOT).getBytes("UTF-8"),
							receivedHash.toUpperCase(Locale.ROOT).getBytes("UTF-8")))
				postBackResponse = "VERIFIED";
			
			// Sleep 1 sec before reading the transaction back
		    Thread.sleep(1000L);

			// ccTranNum is the local transaction key that getPostParameters placed in the form and
			// the gateway echoes back; a non-numeric value throws NumberFormatException, which the
			// catch below turns into a null result.
			String tranKeyString = req
					.getParameter("ccTranNum");
			CreditCardTran creditCardTran = null;
			CreditCardTranDataBean creditCardTranData = new CreditCardTranDataBean();
			if (tranKeyString != null && tranKeyString.length() > 0) {
				int tranKey = Integer.parseInt(tranKeyString);
				creditCardTran = creditCardTranData.getByKey(tranKey);
			}

			// Only transactions still incomplete or failed are updated, so a repeated callback for
			// an already settled transaction returns null and changes nothing.
			if (creditCardTran == null || !creditCardTran.getProcessStatus().isIncompleteOrFailed()) {
				return null;
			}
			// The amount must match the stored total as exact text, so "10.00" and "10.0" count as
			// different.
			if (postBackResponse.equals("VERIFIED")
					&& creditCardTran.getTotalTranAmount().formatCurrency()
							.equals(req.getParameter(AMOUNT))) {
				String paymentStatus = req.getParameter(RESPONSE_CODE);
				creditCardTran.setGatewayReferenceNumber(req.getParameter(TRANS_ID));
				// Response codes 1 to 4 map to Confirmed, Rejected, Error and Processing; any
				// other code only logs a warning, and the gateway reference is still persisted. A
				// missing code throws NullPointerException, which is caught below.
				if (paymentStatus.compareToIgnoreCase("1") == 0)
					creditCardTran.setProcessStatus(CreditCardProcessStatus.Confirmed);
				else if (paymentStatus.compareToIgnoreCase("2") == 0)
					creditCardTran.setProcessStatus(CreditCardProcessStatus.Rejected);
				else if (paymentStatus.compareToIgnoreCase("3") == 0)
					creditCardTran.setProcessStatus(CreditCardProcessStatus.Error);
				else if (paymentStatus.compareToIgnoreCase("4") == 0)
					creditCardTran.setProcessStatus(CreditCardProcessStatus.Processing);
				else
					log.warn("Authorize.Net Payment Status of '"
							+ paymentStatus + "' not supported.");

				// store in DB
				return creditCardTranData.persist(creditCardTran);
			} else {
				// Reached on a hash mismatch or on an amount mismatch.
				log.warn("AuthNet Post Back failed to verify, check your Relay Response MD5 Hash setting.");
			}

		} catch (Exception ex) {
			// Any failure, such as database errors or a bad key, is logged and the method returns
			// null.
			log.error(
					"Error performing AuthNet SIM Post Back confirmation: "
							+ ex.getMessage(), ex);

		}

		return null;
	}

	public Map<String, String> getPostParameters(CreditCardTran transaction,
			HttpServletRequest httpRequest) throws DataAccessException {

		Map<String, String> nameToValueMap = new HashMap<String, String>();

		// Generate a number that is unique for this request. We will use the PK
		// for the SQL table
		int sequenceNo = transaction.getKey();
		// Generate current timestamp, don't adjust for timezone
		Calendar timestampCal = new GregorianCalendar(TimeZone
				.getTimeZone("GMT"));
		// Whole seconds since the epoch; the GMT zone does not change getTimeInMillis. For
		// example, 1700000000123 ms gives 1700000000.
		long timestampSecs = (timestampCal.getTimeInMillis() / 1000);

		// stringToHash = api login ID + "^" + sequence number + "^" + timestamp
		// + "^" + amount + "^"
		String fpHashInput = gatewaySettings.getAPILoginId() + '^' + sequenceNo
				+ '^' + timestampSecs + '^'
				+ transaction.getTotalTranAmount().formatCurrency() + '^';
		// The fingerprint is keyed with the transaction key and must use the same sequence,
		// timestamp and amount text that are posted below. Login "abc", sequence 42, timestamp
		// 1700000000 and amount "10.00" hash the text "abc^42^1700000000^10.00^".
		String fpHash = MD5.encodeWithKey(fpHashInput, gatewaySettings
				.getTransKey());

		nameToValueMap.put(FP_SEQUENCE, Integer.toString(sequenceNo));
		nameToValueMap.put(FP_TIMESTAMP, Long.toString(timestampSecs));
		nameToValueMap.put(FP_HASH, fpHash);
		nameToValueMap.put(VERSION, "3.1");
		nameToValueMap.put(AUTH_TYPE, "AUTH_CAPTURE");
		// Only environment key 2 adds the test-request flag.
		if (gatewaySettings.getEnvironment().getKey() == 2)
			nameToValueMap.put(TEST, "TRUE");
		nameToValueMap.put(LOGIN, gatewaySettings.getAPILoginId());
		nameToValueMap.put(AMOUNT, transaction.getTotalTranAmount()
				.formatCurrency());
		nameToValueMap.put(PAYMENT_FORM, "PAYMENT_FORM");
		// The transaction key serves as the sequence number, the invoice number and ccTranNum;
		// processPostBack reads ccTranNum back.
		nameToValueMap.put(INVOICE_NUM, Integer.toString(transaction.getKey()));
		nameToValueMap.put("ccTranNum",
				Integer.toString(transaction.getKey()));
		nameToValueMap.put(ITEM_NAME, gatewaySettings.getItemName());

		// Depending on the users exteranl HostName use Autorize.net's relay
		// response or
		// Authorize.Net's Receipt Response
		boolean useReceiptLink = false;
		// Relay response is used only when an external hostname is configured. Without one, or if
		// URL encoding fails, the receipt-link fields are sent instead.
		if (!StrUtil.isEmpty(gatewaySettings.getExternalHostname())) {
			try {
				// BUILD THE URL FOR POSTBACK
				StringBuilder postBackUri = new StringBuilder();
				// The relay target is always plain http on the external host at
				// /CreditCardConfirm, with the encoded returnUri added as a query parameter.
				postBackUri.append("http://").append(gatewaySettings.getExternalHostname())
						.append("/CreditCardConfirm");

				// The return URL is to be the user's current server so that
				// they
				// are taken the thank you page on completion
				StringBuilder returnUri = new StringBuilder();
				// The return address uses the current request's scheme, server name and port,
				// followed by the status action URI that carries ccTranNum, so the user comes back
				// to the server they started from.
				returnUri
						.append(httpRequest.isSecure() ? "https://" : "http://")
						.append(httpRequest.getServerName()).append(':')
						.append(httpRequest.getServerPort()).append(
								Action
										.getActionURI(UserCreditCardCheckStatusAction.class,
												"ccTranNum="
														+ transaction.getKey()));
				postBackUri.append("?returnUri=").append(
						URLEncoder.encode(returnUri.toString(), "UTF-8"));

				nameToValueMap.put(RESPONSE_URL, postBackUri.toString());
				nameToValueMap.put(RELAY_RESPONSE, "TRUE");
			} catch (UnsupportedEncodingException e) {
				// If we can't encode the return we simply won't use it
				useReceiptLink = true;
			}
		} else
			useReceiptLink = true;

		// The receipt link points to the same status action, but without ccTranNum, and asks the
		// user to click it with GET.
		if (useReceiptLink) {
			StringBuilder returnUri = new StringBuilder();
			returnUri
					.append(httpRequest.isSecure() ? "https://" : "http://")
					.append(httpRequest.getServerName()).append(':').append(
							httpRequest.getServerPort()).append(
							Action
									.getActionURI(UserCreditCardCheckStatusAction.class));
			nameToValueMap.put(RELAY_RESPONSE, "FALSE");
			nameToValueMap.put(RECEIPT_LINK_METHOD, "GET");
			nameToValueMap
					.put(RECEIPT_LINK_TEXT,
							"IMPORTANT! Your Card was charged. You MUST click here to have the funds added to your account");
			nameToValueMap.put(RECEIPT_LINK_URL, returnUri.toString());
		}

		return nameToValueMap;
	}

	public String getRemoteCollectionUrl(CreditCardTran transaction,
			HttpServletRequest httpRequest) throws DataAccessException {
		// Gives the same post URL as getPostBackURL, but as a string, and it also needs
		// gatewaySettings to be set.
		return gatewaySettings.getEnvironment().getPostUrl();
	}
}
