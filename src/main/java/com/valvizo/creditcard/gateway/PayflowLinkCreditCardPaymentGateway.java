/*
 * Collects card payments remotely: the customer is sent by form POST to the configured
 * environment's post-back URL with login, partner, amount and sale type, plus two custom fields
 * carrying the local transaction key and the session ID. The gateway later posts the result back,
 * and processPostBack finds the transaction by that key, marks it Confirmed or Rejected and
 * persists it. The settings getters read the stored PayflowLinkGateway and return a default when
 * none is set, but getPostParameters, getRemoteCollectionUrl and getPostBackURL use it directly,
 * so setGatewaySettings must first receive a PayflowLinkGateway.
 */
package com.valvizo.creditcard.gateway;

import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;
import com.valvizo.value.PayflowLinkGateway;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayflowLinkCreditCardPaymentGateway implements ICreditCardPaymentGateway {

	private static final Logger log = LoggerFactory.getLogger(PayflowLinkCreditCardPaymentGateway.class);

	private static final String AMOUNT = "AMOUNT";
	private static final String TYPE = "TYPE";
	private static final String METHOD = "METHOD";
	private static final String METHOD_CREDITCARD_TYPE = "CC";
	private static final String PARTNER = "PARTNER";
	private static final String LOGIN = "LOGIN";
	private static final String SALE_TYPE = "S";
	private static final String DESCRIPTION = "DESCRIPTION";
	/**
	 * USER1 carries the local transaction key out to the gateway, and the post-back returns it so
	 * the transaction can be found again.
	 */
	private static final String CUSTOM_CCTRANID = "USER1";
	/**
	 * USER2 carries the caller's session ID alongside the transaction key.
	 */
	private static final String CUSTOM_SESSIONID = "USER2";

	/**
	 * Stays null until setGatewaySettings is given a PayflowLinkGateway; each getter below checks
	 * for null and falls back to -1, null, 0, 0F or false.
	 */
	private PayflowLinkGateway gatewaySettings = null;

	@Override
	public CreditCardProcessStatus applyCharge(CreditCardDeposit cardDetails,
			SqlWorkUnit workUnit) {
		return null;
	}

	@Override
	public int getAccountKey() {
		return (gatewaySettings!=null) ? gatewaySettings.getKey() : -1;
	}

	@Override
	public String getAccountID() {
		return (gatewaySettings!=null) ? gatewaySettings.getAccountID() : null;
	}

	@Override
	public CreditCardGatewayType getGatewayType() {
		return (gatewaySettings!=null) ? gatewaySettings.getGatewayType() : null;
	}

	@Override
	public Price getUserFlatFee() {
		return (gatewaySettings!=null) ? gatewaySettings.getUserFlatFee() : null;
	}

	@Override
	public float getUserPercentageFee() {
		return (gatewaySettings!=null) ? gatewaySettings.getUserPercentageFee() : 0F;
	}

	@Override
	public Price getGatewayFlatFee() {
		return (gatewaySettings!=null) ? gatewaySettings.getGatewayFlatFee() : null;
	}

	@Override
	public float getGatewayPercentageFee() {
		return (gatewaySettings!=null) ? gatewaySettings.getGatewayPercentageFee() : 0F;
	}

	@Override
	public boolean isIrreconcilable() {
		return (gatewaySettings!=null) ? gatewaySettings.isIrreconcilable() : false;
	}

	@Override
	public int cardsAccepted() {
		return (gatewaySettings!=null) ? gatewaySettings.getCardsAccepted() : 0;
	}

	protected URL getPostBackURL() throws MalformedURLException {
		return new URL(this.gatewaySettings.getEnvironment().getPostBackUrl());
	}

	@Override
	public void setGatewaySettings(CreditCardGateway gatewaySettings)
			throws Exception {

		// A settings object of any other type is ignored without error, which leaves any earlier
		// settings, or null, in place.
		if (gatewaySettings instanceof PayflowLinkGateway) {
			this.gatewaySettings = (PayflowLinkGateway) gatewaySettings;
		}
	}

	@Override
	public boolean isRemoteInfoCollection() {
		return true;
	}

	@Override
	public boolean isTransactionLookupSupported() {
		return false;
	}

	@Override
	public boolean isPostForRemoteCollection() {
		return true;
	}

	@Override
	public Map<String, String> getPostParameters(CreditCardTran transaction, HttpServletRequest httpRequest)
			throws DataAccessException {

		Map<String, String> nameToValueMap = new HashMap<String, String>();
		nameToValueMap.put(LOGIN, gatewaySettings.getClientUser());
		nameToValueMap.put(PARTNER, gatewaySettings.getPartner());
		// The amount is sent in whatever text form the total's toString produces.
		nameToValueMap.put(AMOUNT, transaction.getTotalTranAmount().toString());
		nameToValueMap.put(TYPE, SALE_TYPE);
		nameToValueMap.put(METHOD, METHOD_CREDITCARD_TYPE);
		// The key goes out as a decimal string; for example, key 4521 is sent as "4521" and parsed
		// back to 4521 in processPostBack.
		nameToValueMap.put(CUSTOM_CCTRANID, String.valueOf(transaction.getKey()));

		WebRequestData requestData = WebRequestData.createFromRequest(httpRequest);
		nameToValueMap.put(CUSTOM_SESSIONID, requestData.getSessionID());

		return nameToValueMap;
	}

	@Override
	public String getRemoteCollectionUrl(CreditCardTran transaction, HttpServletRequest httpRequest)
			throws DataAccessException {
		// This is the same environment URL that getPostBackURL wraps, returned here as a plain
		// string.
		return gatewaySettings.getEnvironment().getPostBackUrl();
	}

	@Override
	public CreditCardTran lookupTransaction(CreditCardTran transaction) {
		return null;
	}

	@Override
	public boolean isGatewayPostBackSupported() {
		return true;
	}

	@Override
	public boolean isClientPostBackSupported() {
		return true;
	}

	@Override
	public CreditCardTran processPostBack(HttpServletRequest req, HttpServletResponse res) {

		String tran_id = req.getParameter(CUSTOM_CCTRANID);
		String sessionID = req.getParameter(CUSTOM_SESSIONID);
		// RESULT is parsed before anything else, so a missing or non-numeric value throws
		// NumberFormatException out of this method.
		int resultCode = Integer.parseInt(req.getParameter("RESULT"));
		CreditCardTran creditCardTran = null;
		CreditCardTranDataBean creditCardTranData = new CreditCardTranDataBean();

		try {
			if (tran_id != null && tran_id.length() > 0) {

				// A non-numeric USER1 also throws NumberFormatException, because the catch below
				// handles only DataAccessException.
				int tranKey = Integer.parseInt(tran_id);
				creditCardTran = creditCardTranData.getByKey(tranKey);
			}

		} catch (DataAccessException ex) {
			// A failed lookup is only logged, which leaves the transaction null, so the method
			// returns null below.
			log.debug("Unable to get the transaction ", ex);
		}

		// Only transactions that are still incomplete or failed are updated. A repeated post-back
		// for one already settled returns null and leaves its status as it is.
		if (creditCardTran == null || !creditCardTran.getProcessStatus().isIncompleteOrFailed()) {
			return null;
		}

		// A RESULT of zero means approval, and only then is PNREF stored as the gateway reference;
		// any other code stores just the message and rejects.
		if (resultCode == 0) {
			creditCardTran.setGatewayReferenceNumber(req.getParameter("PNREF"));
			creditCardTran.setGatewayMessage(req.getParameter("RESPMSG"));
			creditCardTran.setProcessStatus(CreditCardProcessStatus.Confirmed);
		}
		else {
			creditCardTran.setGatewayMessage(req.getParameter("RESPMSG"));
			creditCardTran.setProcessStatus(CreditCardProcessStatus.Rejected);
		}

		try {
			// If saving fails, the error is only logged, and the caller still receives the updated
			// transaction even though it may not be stored.
			creditCardTranData.persist(creditCardTran);
		} catch (DataAccessException ex) {
			log.debug("Unable update the credit card trans", ex);
		}
		return creditCardTran;
	}
}
