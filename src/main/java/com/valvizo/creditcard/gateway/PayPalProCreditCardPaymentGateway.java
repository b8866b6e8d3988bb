/*
 * Charges cards through PayPal's name-value-pair API as a DoDirectPayment sale, then confirms the
 * charge either from a PayPal post-back or from a GetTransactionDetails lookup. setGatewaySettings
 * builds the NVPCallerServices used by applyCharge and lookupTransaction, and processPostBack
 * posts to the environment's post-back URL. The three paths are tied together by two values. The
 * card transaction key is sent as CUSTOM and comes back as the post-back's custom parameter.
 * PayPal's transaction ID is stored as the gateway reference number and later matched against
 * txn_id or sent as TRANSACTIONID. A successful charge stays Processing until a post-back or
 * lookup moves it to Confirmed or Rejected.
 */
package com.valvizo.creditcard.gateway;

import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.types.CreditCardType;
import com.valvizo.types.PayPalAuthenticationType;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;
import com.valvizo.value.PayPalProGateway;
import com.paypal.sdk.core.nvp.NVPDecoder;
import com.paypal.sdk.core.nvp.NVPEncoder;
import com.paypal.sdk.profiles.APIProfile;
import com.paypal.sdk.profiles.ProfileFactory;
import com.paypal.sdk.services.NVPCallerServices;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

public class PayPalProCreditCardPaymentGateway implements
		ICreditCardPaymentGateway {

	/**
	 * Messages from this class go through SLF4J; log4j is used only by the static block to set
	 * logger levels.
	 */
	private static final org.slf4j.Logger log = LoggerFactory.getLogger(PayPalProCreditCardPaymentGateway.class);

	private PayPalProGateway gatewaySettings = null;
	/**
	 * Null until setGatewaySettings accepts a PayPalProGateway, so applyCharge and
	 * lookupTransaction need settings applied first.
	 */
	private NVPCallerServices caller = null;
	
	static {
		// Runs once when the class loads and sets these two log4j loggers to INFO for the whole
		// process.
		Logger.getLogger("org.apache.commons.httpclient").setLevel(Level.INFO);
		Logger.getLogger("com.paypal").setLevel(Level.INFO);
	}
	
	protected NVPCallerServices getCaller() {
		return this.caller;
	}
	
	private static final String METHOD_DO_DIRECT_PAYMENT = "DoDirectPayment";
	private static final String METHOD_GET_TRANSACTION_DETAILS = "GetTransactionDetails";
	
	private static final String PAYMENT_ACTION_SALE = "Sale";
	
	private static final String METHOD_PARAMETER = "METHOD";
	private static final String PAYMENT_ACTION_PARAMETER = "PAYMENTACTION";
	private static final String IPADDRESS_PARAMETER = "IPADDRESS";
	private static final String AMOUNT_PARAMETER = "AMT";
	private static final String CREDIT_CARD_TYPE_PARAMETER = "CREDITCARDTYPE";
	private static final String CREDIT_CARD_NUMBER_PARAMETER = "ACCT";
	private static final String EXPIRATION_DATE_PARAMETER = "EXPDATE";
	private static final String FIRST_NAME_PARAMETER = "FIRSTNAME";
	private static final String LAST_NAME_PARAMETER = "LASTNAME";
	private static final String STREET_PARAMETER = "STREET";
	private static final String CITY_PARAMETER = "CITY";
	private static final String STATE_PARAMETER = "STATE";
	private static final String ZIP_PARAMETER = "ZIP";
	private static final String COUNTRY_PARAMETER = "COUNTRYCODE";
	private static final String NOTIFYURL_PARAMETER = "NOTIFYURL";
	private static final String CUSTOM_PARAMETER = "CUSTOM";
	private static final String TRANSACTION_ID_PARAMETER = "TRANSACTIONID";
	/**
	 * Lowercase names are post-back request parameters, and uppercase names are NVP API fields.
	 * CUSTOM and PAYMENTSTATUS are lowercased where they are read from a post-back.
	 */
	private static final String TXN_ID_PARAMETER = "txn_id";
	private static final String AVS_CODE_PARAMETER = "AVSCODE";
	private static final String CVV2_RESULT_PARAMETER = "CVV2MATCH";
	private static final String ACKNOWLEDGEMENT_PARAMETER = "ACK";
	private static final String PAYMENT_STATUS_PARAMETER = "payment_status";
	private static final String PAYMENTSTATUS_PARAMETER = "PAYMENTSTATUS";
	private static final String LONG_ERROR_MESSAGE_0 = "L_LONGMESSAGE0";
	
	/**
	 * These payment statuses are compared ignoring case.
	 */
	private static final String STATUS_COMPLETED = "Completed";
	private static final String STATUS_CANCELED = "Canceled-Reversal";
	private static final String STATUS_DENIED = "Denied";
	private static final String STATUS_EXPIRED = "Expired";
	private static final String STATUS_FAILED = "Failed";
	private static final String STATUS_VOIDED = "Voided";
	
	private static final String ACK_SUCCESS = "Success";
	private static final String ACK_SUCCESS_W_WARNING = "SuccessWithWarning";
	private static final String ACK_ERROR = "Error";
	private static final String ACK_WARNING = "Warning";
	
	private static final String CARD_TYPE_VISA = "Visa";
	private static final String CARD_TYPE_MASTERCARD = "MasterCard";
	private static final String CARD_TYPE_DISCOVER = "Discover";
	private static final String CARD_TYPE_AMEX = "Amex";
	
	/**
	 * Maps the four supported card types to PayPal's names. Any other type, including null,
	 * returns null, and that value is passed on as CREDITCARDTYPE.
	 */
	private String getCardType(CreditCardType cardType) {
		if (CreditCardType.AMERICANEXPRESS.equals(cardType))
			return CARD_TYPE_AMEX;
		if (CreditCardType.DISCOVER.equals(cardType))
			return CARD_TYPE_DISCOVER;
		if (CreditCardType.MASTERCARD.equals(cardType))
			return CARD_TYPE_MASTERCARD;
		if (CreditCardType.VISA.equals(cardType))
			return CARD_TYPE_VISA;
		return null;
	}
	
	/**
	 * Possible results: Error if the call throws; Processing if ACK is Success or
	 * SuccessWithWarning; Rejected for any other or missing ACK; and null if the call returns null
	 * or if decoding, loading or persisting the transaction fails.
	 */
	public CreditCardProcessStatus applyCharge(CreditCardDeposit deposit, SqlWorkUnit sqlWorkUnit) {
		NVPEncoder encoder = new NVPEncoder();
		
		encoder.add(METHOD_PARAMETER, METHOD_DO_DIRECT_PAYMENT);
		encoder.add(PAYMENT_ACTION_PARAMETER, PAYMENT_ACTION_SALE);
		encoder.add(IPADDRESS_PARAMETER, deposit.getClientIP());
		// Only the deposit amount is charged; the fee and total amounts are not sent.
		encoder.add(AMOUNT_PARAMETER, deposit.getAmount().formatCurrency());
		encoder.add(CREDIT_CARD_TYPE_PARAMETER, getCardType(deposit.getCreditCard().getCardType()));
		encoder.add(CREDIT_CARD_NUMBER_PARAMETER, deposit.getCreditCard().getCardNumber());
		encoder.add(EXPIRATION_DATE_PARAMETER, deposit.getCreditCard().getExpirationDate());
		encoder.add(FIRST_NAME_PARAMETER, deposit.getCreditCard().getFirstName());
		encoder.add(LAST_NAME_PARAMETER, deposit.getCreditCard().getLastName());
		encoder.add(STREET_PARAMETER, deposit.getCreditCard().getAddress1());
		encoder.add(CITY_PARAMETER, deposit.getCreditCard().getCity());
		encoder.add(STATE_PARAMETER, deposit.getCreditCard().getState());
		encoder.add(COUNTRY_PARAMETER, deposit.getCreditCard().getCountry());
		encoder.add(ZIP_PARAMETER, deposit.getCreditCard().getZip());
		// The card transaction key travels as CUSTOM so a later post-back can find the stored row.
		encoder.add(CUSTOM_PARAMETER, Integer.toString(deposit.getCreditCardTranKey()));
		
		CreditCardProcessStatus processStatus = null;
		String response = null;
		try {
			String NVPString = encoder.encode();
			response = this.caller.call(NVPString);
		} catch (Exception ex) {
			log.info("Error sending PayPal Payment.", ex);
			processStatus = CreditCardProcessStatus.Error;
		}
		if (response != null) {
			try {
				//	Decode the response
				NVPDecoder resultValues = new NVPDecoder();
				resultValues.decode(response);
				
				// Extract the response parameters
				String transactionId = resultValues.get(TRANSACTION_ID_PARAMETER);
				String amt = resultValues.get(AMOUNT_PARAMETER);
				String avs = resultValues.get(AVS_CODE_PARAMETER);
				String cvv2 = resultValues.get(CVV2_RESULT_PARAMETER);
				
				CreditCardTranDataBean creditCardTranDataBean = new CreditCardTranDataBean(sqlWorkUnit);
				CreditCardTran creditCardTran = creditCardTranDataBean.getByKey(deposit.getCreditCardTranKey());
				// The transaction ID is stored whatever the ACK, so post-back and lookup can match
				// on it. It may be null when PayPal returns none.
				creditCardTran.setGatewayReferenceNumber(transactionId);
								
				String ack = resultValues.get(ACKNOWLEDGEMENT_PARAMETER);
				if (ack != null && (ack.equals(ACK_SUCCESS) || ack.equals(ACK_SUCCESS_W_WARNING))) {
					//	Leave the transaction processing; confirmation comes later
					processStatus = CreditCardProcessStatus.Processing;
				} else {
					processStatus = CreditCardProcessStatus.Rejected;
					// The first long error message from the response becomes the stored gateway
					// message.
					creditCardTran.setGatewayMessage(resultValues.get(LONG_ERROR_MESSAGE_0));
				}
				
				creditCardTranDataBean.persist(creditCardTran);
			} catch (Exception ex) {
				log.error("Error processing PayPal payment.", ex);
				// Clearing the status here means a failure after a response arrived returns null
				// instead of the ACK-based status.
				processStatus = null;
			}
		}
		
		return processStatus;
	}

	public boolean isTransactionLookupSupported() {
		return true;
	}

	public boolean isGatewayPostBackSupported() {
		return true;
	}

	public boolean isClientPostBackSupported() {
		return false;
	}

	/**
	 * Signature authentication sets the API signature; certificate authentication sets the key
	 * password and certificate file. For any other type the profile stays null, no credentials or
	 * environment are applied, and the caller is still created with that null profile.
	 */
	public void setGatewaySettings(CreditCardGateway settings) throws Exception {
		if (settings instanceof PayPalProGateway) {
			this.gatewaySettings = (PayPalProGateway)settings;
			APIProfile profile = null;
			if (this.gatewaySettings.getAuthenticationType().equals(PayPalAuthenticationType.ApiSignature)) {
				profile = ProfileFactory.createSignatureAPIProfile();
				profile.setSignature(this.gatewaySettings.getApiSignature());
			} else if (this.gatewaySettings.getAuthenticationType().equals(PayPalAuthenticationType.CertificateFile)) {
				profile = ProfileFactory.createSSLAPIProfile();
				profile.setPrivateKeyPassword(this.gatewaySettings.getPrivateKeyPassword());
				profile.setCertificateFile(this.gatewaySettings.getCertificateFile());
			}
			if (profile != null) {
				profile.setAPIUsername(this.gatewaySettings.getApiUsername());
				profile.setAPIPassword(this.gatewaySettings.getApiPassword());
				profile.setEnvironment(this.gatewaySettings.getEnvironment().getEnvironment());
			}
			this.caller = new NVPCallerServices();
			this.caller.setAPIProfile(profile);
		}
	}

	public int getAccountKey() {
		return this.gatewaySettings != null ? this.gatewaySettings.getKey() : -1;
	}

	public String getAccountID() {
		return this.gatewaySettings != null ? this.gatewaySettings.getAccountID() : null;
	}

	public CreditCardGatewayType getGatewayType() {
		return this.gatewaySettings != null ? this.gatewaySettings.getGatewayType() : null;
	}

	public Price getUserFlatFee() {
		return this.gatewaySettings != null ? this.gatewaySettings.getUserFlatFee() : null;
	}

	public float getUserPercentageFee() {
		return this.gatewaySettings != null ? this.gatewaySettings.getUserPercentageFee() : 0;
	}

	public Price getGatewayFlatFee() {
		return this.gatewaySettings != null ? this.gatewaySettings.getGatewayFlatFee() : null;
	}

	public float getGatewayPercentageFee() {
		return this.gatewaySettings != null ? this.gatewaySettings.getGatewayPercentageFee() : 0;
	}

	public boolean isIrreconcilable() {
		return this.gatewaySettings != null ? this.gatewaySettings.isIrreconcilable() : false;
	}

	public int cardsAccepted() {
		return this.gatewaySettings != null ? this.gatewaySettings.getCardsAccepted() : 0;
	}
	
	/**
	 * Throws MalformedURLException if the configured post-back URL is not a valid URL.
	 */
	protected URL getPostBackURL() throws MalformedURLException {
		return new URL(this.gatewaySettings.getEnvironment().getPostBackUrl());
	}

	/**
	 * Echoes every request parameter back to PayPal behind cmd=_notify-validate and reads the
	 * first response line. It updates and persists the stored transaction only when that line is
	 * VERIFIED, txn_id equals the stored reference number, and the transaction is still incomplete
	 * or failed. It returns the persisted transaction, and null in every other case, including any
	 * exception.
	 */
	public CreditCardTran processPostBack(HttpServletRequest req, HttpServletResponse res) {
		@SuppressWarnings("unchecked")
		Enumeration<String> parameterEnum = req.getParameterNames();
		// For a request with custom=42 and txn_id=ABC, the body becomes
		// cmd=_notify-validate&custom=42&txn_id=ABC.
		String paramName, paramValue, postBack = "cmd=_notify-validate";
		// If the request declares no charset, ISO-8859-1 is used for encoding.
		String charset = req.getCharacterEncoding() != null ? req.getCharacterEncoding() : "ISO-8859-1";
		
		try {
			while (parameterEnum.hasMoreElements()) {
				paramName = parameterEnum.nextElement();
				paramValue = req.getParameter(paramName);
				// Values are URL-encoded in the charset the request was decoded with. Names are added
				// as they are, in the order the request gives them.
				postBack += '&' + paramName + '=' + URLEncoder.encode(paramValue, charset);
			}
			// The verification round trip happens before the transaction is looked up, so it is
			// made even for unknown keys.
			URL paypalURL = getPostBackURL();
			URLConnection uc = paypalURL.openConnection();
			uc.setDoOutput(true);
			uc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			PrintWriter pw = new PrintWriter(uc.getOutputStream());
			pw.println(postBack);
			pw.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String postBackResponse = in.readLine();
			in.close();

			String tranKeyString = req.getParameter(CUSTOM_PARAMETER.toLowerCase());
			CreditCardTran creditCardTran = null;
			// This data bean is created without a SqlWorkUnit, unlike the one in applyCharge.
			CreditCardTranDataBean creditCardTranData = new CreditCardTranDataBean();
			
			if (tranKeyString != null && tranKeyString.length() > 0) {
				// A non-numeric custom value throws NumberFormatException, which the outer catch
				// logs before returning null.
				int tranKey = Integer.parseInt(tranKeyString);
				creditCardTran = creditCardTranData.getByKey(tranKey);
			}
			
			// Unknown transactions, and those whose status is neither incomplete nor failed, are
			// ignored so that a repeated post-back cannot change a settled row.
			if (creditCardTran == null || !creditCardTran.getProcessStatus().isIncompleteOrFailed()) {
				return null;
			}
			
			if (postBackResponse.equals("VERIFIED")) {
				String txnId = req.getParameter(TXN_ID_PARAMETER);
				// The txn_id must equal the reference number stored by applyCharge, otherwise the
				// notification is dropped.
				if (txnId == null || !txnId.equals(creditCardTran.getGatewayReferenceNumber())) {
					log.warn("PayPal Post Back transaction ID does not match: " + postBack);
					return null;
				}
				String paymentStatus = req.getParameter(PAYMENT_STATUS_PARAMETER.toLowerCase());
				// Completed maps to Confirmed and Failed maps to Rejected. Any other status leaves
				// the process status unchanged, but the transaction is still persisted.
				if (paymentStatus.compareToIgnoreCase(STATUS_COMPLETED) == 0) {
					creditCardTran.setProcessStatus(CreditCardProcessStatus.Confirmed);
				} else if (paymentStatus.compareToIgnoreCase(STATUS_FAILED) == 0) {
					creditCardTran.setProcessStatus(CreditCardProcessStatus.Rejected);
				}
				return creditCardTranData.persist(creditCardTran);
			} else {
				log.warn("PayPal Post Back failed to verify: " + postBack);
			}
		} catch (Exception ex) {
			log.error("Error performing PayPal Post Back confirmation: " + ex.getMessage(), ex);
		}
		return null;
	}

	public boolean isRemoteInfoCollection() {
		return false;
	}

	public boolean isPostForRemoteCollection() {
		return false;
	}

	public Map<String, String> getPostParameters(CreditCardTran transaction, HttpServletRequest httpRequest) throws DataAccessException {
		return null;
	}

	public String getRemoteCollectionUrl(CreditCardTran transaction, HttpServletRequest httpRequest) throws DataAccessException {
		return null;
	}

	/**
	 * Asks PayPal for the details of the stored reference number and updates the transaction only
	 * when ACK is exactly Success; SuccessWithWarning is not accepted here, unlike in applyCharge.
	 * With any other ACK, the transaction is returned unchanged and not persisted. Any exception
	 * returns null.
	 */
	public CreditCardTran lookupTransaction(CreditCardTran transaction) {
		NVPEncoder encoder = new NVPEncoder();
		
		encoder.add(METHOD_PARAMETER, METHOD_GET_TRANSACTION_DETAILS);
		encoder.add(TRANSACTION_ID_PARAMETER, transaction.getGatewayReferenceNumber());
		
		try {
			String NVPString = encoder.encode();
			String response = this.caller.call(NVPString);
			
			//	Decode the response
			NVPDecoder resultValues = new NVPDecoder();
			resultValues.decode(response);
			
			String ack = resultValues.get(ACKNOWLEDGEMENT_PARAMETER);
			if (ack != null && ack.equals(ACK_SUCCESS)) {
				String paymentStatus = resultValues.get(PAYMENTSTATUS_PARAMETER);
				// Completed maps to Confirmed, and each listed terminal status maps to Rejected
				// with PayPal's first long message. Other statuses leave the transaction as it is
				// but still persist it.
				if (STATUS_COMPLETED.equalsIgnoreCase(paymentStatus)) {
					transaction.setProcessStatus(CreditCardProcessStatus.Confirmed);
				} else if (STATUS_CANCELED.equalsIgnoreCase(paymentStatus)
						|| STATUS_DENIED.equalsIgnoreCase(paymentStatus)
						|| STATUS_DENIED.equalsIgnoreCase(paymentStatus)
						|| STATUS_EXPIRED.equalsIgnoreCase(paymentStatus)
						|| STATUS_FAILED.equalsIgnoreCase(paymentStatus)
						|| STATUS_VOIDED.equalsIgnoreCase(paymentStatus)) {
					transaction.setProcessStatus(CreditCardProcessStatus.Rejected);
					transaction.setGatewayMessage(resultValues.get(LONG_ERROR_MESSAGE_0));
				}
				// The transaction returned by persist replaces the caller's object, through a data
				// bean that has no SqlWorkUnit.
				transaction = new CreditCardTranDataBean().persist(transaction);
			}
			return transaction;
		} catch (Exception ex) {
			log.error("Error performing Transaction lookup.", ex);
		}
		return null;
	}

}
