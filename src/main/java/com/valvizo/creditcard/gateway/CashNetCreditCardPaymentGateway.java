/*
 * Connects a hosted card-payment page to the gateway interface. getPostParameters builds the
 * fields the user's browser posts to the URL from getRemoteCollectionUrl, including two
 * Base64-encoded MD5 digests. processPostBack handles the browser's return, but only after
 * verifyUserPostBackTransaction rebuilds the transaction-key digest. It then updates and persists
 * the stored transaction and redirects the user to the receipt action. All settings come from the
 * CashNetGateway passed to setGatewaySettings, which must be called first: the accessors fall back
 * to defaults when it is unset, but the postback and parameter methods use it directly.
 */
package com.valvizo.creditcard.gateway;

import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.security.crypto.MD5;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.value.CashNetGateway;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;
import com.valvizo.value.ValviZoUser;
import com.valvizo.webaction.user.UserCreditCardRemoteReceiptAction;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CashNetCreditCardPaymentGateway implements
		ICreditCardPaymentGateway {

	private static final Logger log = LoggerFactory
			.getLogger(CashNetCreditCardPaymentGateway.class);

	/**
	 * Stays null until setGatewaySettings receives a CashNetGateway instance.
	 */
	private CashNetGateway gatewaySettings = null;

	/**
	 * Field names in the form sent to the payment page; RESULT is also read back from the return
	 * request.
	 */
	private static final String MERCHANTID = "merchant";
	private static final String CUSTCODE = "custcode";
	private static final String ITEMCODE = "itemcode";
	private static final String AMOUNT = "amount";
	private static final String SIGNOUTURL = "signouturl";
	private static final String RESULT = "result";
	private static final String RESULT_MESSAGE = "respMessage";
	@SuppressWarnings("unused")
	private static final String PAYMENT_CODE = "pmtcode";

	/**
	 * The only result code treated as acceptance; processPostBack treats every other parsed value
	 * as a rejection.
	 */
	private static final int CREDIT_CARD_ACCEPTED = 0;
	@SuppressWarnings("unused")
	private static final int CREDIT_CARD_REJECTED = 2;
	@SuppressWarnings("unused")
	private static final int CREDIT_CARD_ERROR = 3;
	@SuppressWarnings("unused")
	private static final int CREDIT_CARD_UNKNOWN = 4;
	/**
	 * Assigned to resultCode when the source check fails; it is used only inside processPostBack.
	 */
	private static final int FAILED_SOURCE_VERIFICATION = 404;

	public void setGatewaySettings(CreditCardGateway gatewaySettings)
			throws Exception {
		// Settings of any other type are ignored without an error, so the previous value stays
		// (null on a new instance).
		if (gatewaySettings instanceof CashNetGateway)
			this.gatewaySettings = (CashNetGateway) gatewaySettings;
	}

	public CreditCardProcessStatus applyCharge(CreditCardDeposit deposit,
			SqlWorkUnit sqlWorkUnit) {
		return null;
	}

	public boolean isTransactionLookupSupported() {
		return false;
	}

	public CreditCardTran lookupTransaction(CreditCardTran transaction) {
		return null;
	}

	public boolean isGatewayPostBackSupported() {
		return false;
	}

	public boolean isClientPostBackSupported() {
		return true;
	}

	public int getAccountKey() {
		// Returns -1 as the key when no settings have been set.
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
	 * Returns false if either the digest parameter or the transaction-key parameter is absent.
	 * Otherwise it compares the Base64-decoded digest with MD5 of the response key followed by the
	 * raw key value. This is the same digest getPostParameters adds to the outbound form, so a
	 * transaction key altered on the way back no longer matches.
	 */
	public boolean verifyUserPostBackTransaction(HttpServletRequest req) {

		if (!req.getParameterMap().containsKey(
				gatewaySettings.getTranResponseDigestRefType())) {
			log.error("The expected response parameter "
					+ gatewaySettings.getTranResponseDigestRefType()
					+ " was not found");
			return false;
		}

		if (!req.getParameterMap().containsKey(
				gatewaySettings.getTranKeyRefType())) {
			log.error("The expected response parameter "
					+ gatewaySettings.getTranKeyRefType() + " was not found");
			return false;
		}
		// The decoded digest bytes are turned into a String using the platform default charset.
		String encrypted = new String(Base64.decode(req
				.getParameter(gatewaySettings.getTranResponseDigestRefType())));
		StringBuilder unencrypted = new StringBuilder();
		unencrypted.append(gatewaySettings.getTranResponseEncryptionKey());
		unencrypted.append(req.getParameter(gatewaySettings
				.getTranKeyRefType()));
		return MD5.compare(unencrypted.toString(), encrypted);
	}

	public CreditCardTran processPostBack(HttpServletRequest req,
			HttpServletResponse res) {

		CreditCardTran creditCardTran = null;
		Price gatewayFee = new Price();
		int resultCode = -1;
		String txRef = null;
		String responseMessage = null;
		int ccTranNum = -1;

		// If verification fails, the method only logs the user and IP, then returns null; it
		// changes no transaction and sends no redirect.
		if (verifyUserPostBackTransaction(req)) {

			// A missing or non-numeric result or key parameter makes parseInt throw
			// NumberFormatException, which this method does not catch.
			resultCode = Integer.parseInt(req.getParameter(RESULT));
			txRef = req.getParameter("tx");
			responseMessage = req.getParameter("respmessage");
			ccTranNum = Integer.parseInt(req
					.getParameter(gatewaySettings.getTranKeyRefType()));

			try {
				creditCardTran = new CreditCardTranDataBean()
						.getByKey(ccTranNum);
			} catch (DataAccessException ex) {
				log
						.error(
								"Postback received from CashNet but unable to find user's started transaction",
								ex);
			}

			// When true, the method returns null instead of the transaction, so the caller is not
			// handed an already confirmed charge a second time.
			boolean wasPreviouslyConfirmed = false;
			// Only transactions whose status reports incomplete or failed are changed and
			// persisted; any other transaction is left as loaded, but the user is still
			// redirected.
			if (creditCardTran != null
					&& creditCardTran.getProcessStatus().isIncompleteOrFailed()) {
				// For example, result=0 sets Confirmed with the tx reference and message, while
				// result=2 or any other number sets Rejected with the same details.
				if (resultCode == CREDIT_CARD_ACCEPTED) {

					if (creditCardTran.getProcessStatus().equals(
							CreditCardProcessStatus.Confirmed)) {
						wasPreviouslyConfirmed = true;
					} else {
						creditCardTran
								.setProcessStatus(CreditCardProcessStatus.Confirmed);
						creditCardTran.setGatewayReferenceNumber(txRef);
						creditCardTran.setGatewayMessage(responseMessage);
					}

				} else {
					creditCardTran
							.setProcessStatus(CreditCardProcessStatus.Rejected);
					creditCardTran.setGatewayReferenceNumber(txRef);
					creditCardTran.setGatewayMessage(responseMessage);
				}
				try {
					new CreditCardTranDataBean().persist(creditCardTran);
				} catch (DataAccessException ex) {
					log.warn("Unable update the credit card trans", ex);
				}
			}

			// Builds an absolute HTTPS address from the configured hostname and client TLS port,
			// plus the receipt action URI with accountKey and ccTranKey query values.
			StringBuilder valviZoUrl = new StringBuilder();
			valviZoUrl.append("https://").append(
					SystemProperties.getInstance().getGTXHostname()).append(
					':').append(
					SystemProperties.getInstance().getGTXClientTLSPort())
					.append(
							Action
									.getActionURI(
											UserCreditCardRemoteReceiptAction.class,
											"accountKey="
													+ creditCardTran
															.getAccountKey()
													+ '&'
													+ "ccTranKey"
													+ '='
													+ creditCardTran.getKey()));

			log.info("CashNet confirmation ["
					+ creditCardTran.getProcessStatus().toString()
					+ "] received for "
					+ creditCardTran.getTranAmount().formatCurrency()
					+ ", returning user to " + valviZoUrl.toString());

			// An IOException from the redirect is only logged; the transaction is still returned
			// below.
			try {
				res.sendRedirect(valviZoUrl.toString());
			} catch (IOException ex) {
				log.error("Error processing CashNet Credit Card post back notification.", ex);

			}

			if (wasPreviouslyConfirmed) {
				return null;
			} else {
				return creditCardTran;
			}
		} else {
			// The account comes from the session's logged-in user token, so this branch expects a
			// logged-in session.
			WebActionContext webActionContext = WebActionContext
					.createFromRequest(req);

			String userAccount = webActionContext.getLoggedInUserToken()
					.getValviZoUser().getAccountID();
			resultCode = FAILED_SOURCE_VERIFICATION;
			txRef = req.getParameter("tx");
			responseMessage = "A CashNet credit card transaction postback was received for user "
					+ userAccount
					+ " @ "
					+ webActionContext.getSession().getLastIPAddress()
					+ ", but authenticity of the response failed verification and it will not be processed";

			log.error(responseMessage);
		}

		return null;
	}

	public boolean isRemoteInfoCollection() {
		return true;
	}

	public boolean isPostForRemoteCollection() {
		return true;
	}

	/**
	 * Looks up the active user by the transaction's account key, to use as the customer code. The
	 * amount field uses toString, while the merchant digest uses formatCurrency.
	 */
	public Map<String, String> getPostParameters(CreditCardTran transaction,
			HttpServletRequest httpRequest) throws DataAccessException {
		String fpHash;

		Map<String, String> nameToValueMap = new HashMap<String, String>();

		ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
		ValviZoUser user = valviZoUserDataBean
				.getActiveUserByAccountKey(transaction.getAccountKey());

		nameToValueMap.put(MERCHANTID, gatewaySettings.getMerchantID());
		nameToValueMap.put(CUSTCODE, user.getAccountID());
		nameToValueMap.put(ITEMCODE, gatewaySettings.getItemCode());
		nameToValueMap.put(AMOUNT, transaction.getTotalTranAmount().toString());
		// Merchant request digest: MD5 of the request auth key joined to the formatted total
		// amount, then Base64-encoded and stored under the parameter name from settings.
		fpHash = new String(Base64.encode(MD5.encode((gatewaySettings
				.getMerchantReqAuthKey()
				+ transaction.getTotalTranAmount().formatCurrency())
						.getBytes())));
		nameToValueMap.put(gatewaySettings.getMerchantReqDigestParam(), fpHash);

		StringBuilder returnUri = new StringBuilder();
		returnUri.append(httpRequest.isSecure() ? "https://" : "http://")
				.append(httpRequest.getServerName()).append(':').append(
						httpRequest.getServerPort()).append(
						"/CreditCardConfirm");
		nameToValueMap.put(SIGNOUTURL, returnUri.toString());

		// Response digest built from the response key plus the transaction key, the same string
		// verifyUserPostBackTransaction rebuilds; the plain key is sent alongside so it comes back
		// for lookup and checking.
		StringBuilder decodedString = new StringBuilder();
		decodedString.append(gatewaySettings.getTranResponseEncryptionKey());
		decodedString.append(transaction.getKey());
		fpHash = new String(Base64.encode(MD5.encode(
				decodedString.toString()).getBytes()));
		nameToValueMap
				.put(gatewaySettings.getTranResponseDigestRefType(), fpHash);
		nameToValueMap.put(gatewaySettings.getTranKeyRefType(), String
				.valueOf(transaction.getKey()));

		return nameToValueMap;
	}

	public String getRemoteCollectionUrl(CreditCardTran transaction,
			HttpServletRequest httpRequest) throws DataAccessException {
		// Every transaction gets the same collection URL, taken from the settings.
		return gatewaySettings.getSiteUrl();
	}

}
