package com.valvizo.creditcard;

import com.valvizo.cache.CacheManager;
import com.valvizo.creditcard.gateway.ICreditCardPaymentGateway;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.CreditCardTranExtended;
import com.valvizo.extended.ListStringData;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.types.EntityType;
import com.valvizo.util.BeanUtils;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;

import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreditCardManager {

	private static final Logger log = LoggerFactory.getLogger(CreditCardManager.class);
	
	/**
	 * Throws if no gateway is active. Confirmed transactions are accepted, rejected or errored
	 * ones are rejected, and any other status leaves the deposit as it is.
	 */
	public void processPostBack(HttpServletRequest req, HttpServletResponse res) throws Exception {

		// get active gateway
		ICreditCardPaymentGateway paymentGateway = getActiveCreditCardGatewayRequired();		
		if (log.isDebugEnabled())
			log.debug("Processing credit card gateway callback using " + BeanUtils.getShortClassName(paymentGateway.getClass()));
		
		CreditCardTran transaction = paymentGateway.processPostBack(req, res);
		
		// A null transaction settles nothing and writes no response body.
		if (transaction != null) {
			CreditCardProcessStatus status = transaction.getProcessStatus();
			if (status.equals(CreditCardProcessStatus.Confirmed))
				new CreditCardTransactionManager().acceptDeposit(transaction.getKey(), paymentGateway.getAccountKey(), paymentGateway.getAccountID());
			else if (status.equals(CreditCardProcessStatus.Rejected) || status.equals(CreditCardProcessStatus.Error))
				new CreditCardTransactionManager().rejectDeposit(transaction.getKey(), paymentGateway.getAccountKey(), paymentGateway.getAccountID());
				
			// returnUri comes straight from the request, so it is escaped before going into the
			// quoted attribute. The refresh delay of 0 redirects at once. getBytes uses the
			// platform default charset.
			if (req.getParameter("returnUri") != null) {
				StringBuilder htmlRedirect = new StringBuilder();
				htmlRedirect.append("<!DOCTYPE html>\n<html><head>\n");
				htmlRedirect.append("<META HTTP-EQUIV='refresh' CONTENT='0; url=").append(escapeHtmlAttribute(req.getParameter("returnUri"))).append("'>\n");
				htmlRedirect.append("</head></html>");
				
				res.getOutputStream().write(htmlRedirect.toString().getBytes());
			}
		}
	}

	// escapes a value for use inside a quoted HTML attribute
	private static String escapeHtmlAttribute(String value) {
		if (value == null)
			return "";
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public CreditCardProcessStatus getStatus(int tranKey) throws DataAccessException {
		CreditCardTran transaction = new CreditCardTranDataBean().getByKey(tranKey);

		return transaction.getProcessStatus();
	}
	
	/**
	 * Returns the active credit card gateway for a particular deployment.  Logs any exceptions and simply returns null if something goes wrong
	 * @return the ICreditCardPaymentGateway implementation object
	 */
	public ICreditCardPaymentGateway getActiveCreditCardGatewaySilently() {
		ICreditCardPaymentGateway paymentGateway = null;
		try {
			paymentGateway = getActiveCreditCardGateway();
		} catch (Exception ex) {
			log.error("Error loading credit card payment gateway: " + ex.getMessage(), ex);
		}
		
		return paymentGateway;
	}
	
	/**
	 * Returns the active credit card gateway for a particular deployment. Throws an exception if none is enabled or if there is an error
	 * @return the ICreditCardPaymentGateway implementation object
	 * @throws Exception Generic Exception if something is wrong
	 */
	public ICreditCardPaymentGateway getActiveCreditCardGatewayRequired() throws Exception {
		ICreditCardPaymentGateway paymentGateway = getActiveCreditCardGateway();
		if (paymentGateway == null)
			throw new AppException("Unable to load active payment gateway.");

		return paymentGateway;
	}
	
	/**
	 * Returns the active credit card gateway for a particular deployment. Returns null if none are enabled, but throws a general exception if there is an error
	 * @return the ICreditCardPaymentGateway implementation object
	 * @throws Exception Generic Exception if something is wrong
	 */
	public ICreditCardPaymentGateway getActiveCreditCardGateway() throws Exception {
		// The cached instance and the active gateway record are read separately. A new instance is
		// made by reflection only when a gateway is configured but none is cached. Its class must
		// have a public no-argument constructor.
		ICreditCardPaymentGateway paymentGateway = CacheManager.getCreditCardGatewayCache().getActivePaymentGateway();
		CreditCardGateway creditCardGateway = CacheManager.getCreditCardGatewayCache().getActiveGateway();
		
		// if gateway is active, and is not in cache, create a new instance
		if (paymentGateway == null && creditCardGateway != null) {
			String paymentGatewayClassName = creditCardGateway.getGatewayType().getGatewayClass();
			Class<?> paymentGatewayClass = Class.forName(paymentGatewayClassName);
			paymentGateway = (ICreditCardPaymentGateway)paymentGatewayClass.newInstance();
		}
		
		// Settings are applied and the cache is updated on every call, even for a cached instance.
		if (paymentGateway != null) {
			// set the gateway settings and add it to cache
			paymentGateway.setGatewaySettings(creditCardGateway);
			CacheManager.getCreditCardGatewayCache().updateActiveCreditCardPaymentGatewayCache(paymentGateway);
		}
		
		return paymentGateway;
	}
	
	public String getRemoteCollectionUrl(CreditCardDeposit deposit, HttpServletRequest httpRequest) throws Exception {

		// get active gateway
		ICreditCardPaymentGateway paymentGateway = getActiveCreditCardGatewayRequired();
		
		// The transaction is stored before the URL is built, so the gateway receives a saved
		// transaction.
		CreditCardTran transaction = new CreditCardTransactionManager().startTransaction(deposit, paymentGateway);
		
		return paymentGateway.getRemoteCollectionUrl(transaction, httpRequest);
	}
	
	public List<CreditCardTranExtended> findExtendedTransactions(String accountId, Calendar startDate, Calendar endDate, 
			String tranKey, String gatewayRefNo) throws DataAccessException
	{
		// A null accountId means no account filter. A given id is matched only against user-entity
		// accounts. If none match, an empty list is passed rather than null.
		ListStringData accountKeys = null;
		if (accountId != null) {
			List<Integer> accountKeyList = new AccountDataBean().getAccountKeysByAccountID(accountId, EntityType.UserEntity);
			accountKeys = new ListStringData();
			accountKeys.addList(accountKeyList);
		}
						
		return new CreditCardTranDataBean().findExtended(accountKeys, startDate, endDate, tranKey, gatewayRefNo);
	}	
}
