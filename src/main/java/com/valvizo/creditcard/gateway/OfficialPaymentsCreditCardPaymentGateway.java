/*
 * Sends a credit card charge as an XML payment message to a remote web service and records the
 * gateway's answer on the stored card transaction. setGatewaySettings must run before applyCharge,
 * because it stores the settings and builds the Jersey client and resource that applyCharge reads
 * outside its try block. applyCharge builds the message from the deposit, sends it, maps the
 * result to a CreditCardProcessStatus and persists the reference number and message within the
 * caller's SqlWorkUnit. Lookup, post-back and remote collection are not supported here; those
 * methods return false or null.
 */
package com.valvizo.creditcard.gateway;

import com.valvizo.creditcard.message.OfficialPaymentsCardType;
import com.valvizo.creditcard.message.OfficialPaymentsCustomData;
import com.valvizo.creditcard.message.OfficialPaymentsPayment;
import com.valvizo.creditcard.message.OfficialPaymentsResponse;
import com.valvizo.creditcard.message.OfficialPaymentsTransaction;
import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;
import com.valvizo.value.OfficialPaymentsGateway;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfficialPaymentsCreditCardPaymentGateway implements ICreditCardPaymentGateway {

	private static final Logger log = LoggerFactory.getLogger(OfficialPaymentsCreditCardPaymentGateway.class);

	private OfficialPaymentsGateway gatewaySettings = null;
	private Client client = null;
	private WebResource resource = null;
	
	/**
	 * Only an OfficialPaymentsGateway is accepted; any other settings object leaves
	 * gatewaySettings, client and resource as they were, which is null if never set. The timeout
	 * is configured in seconds and converted to milliseconds for the connect timeout only, so 30
	 * becomes 30000.
	 */
	public void setGatewaySettings(CreditCardGateway settings) throws Exception {
		if (settings instanceof OfficialPaymentsGateway) {
			this.gatewaySettings = (OfficialPaymentsGateway)settings;
			client = Client.create(new DefaultClientConfig());
			client.setConnectTimeout(this.gatewaySettings.getTimeoutSeconds() * 1000);
			resource = client.resource(this.gatewaySettings.getEnvironment().getLocation());
		}
	}
	
	/**
	 * Failures while building the message propagate to the caller. Once sending starts, the result
	 * is one of these: Processing, if the HTTP status is not 200, with nothing stored; Confirmed,
	 * Rejected, Error or Canceled from the response body; or Error if the call, parsing, lookup or
	 * mapping throws.
	 */
	public CreditCardProcessStatus applyCharge(CreditCardDeposit deposit, SqlWorkUnit sqlWorkUnit) {
		CreditCardProcessStatus processStatus = CreditCardProcessStatus.Started;
		
		// The card wrapper derives the type code and name from the card number, so the deposit's
		// own card type is not used.
		OfficialPaymentsCardType card = new OfficialPaymentsCardType(deposit.getCreditCard().getCardNumber());
		
		OfficialPaymentsTransaction transaction = new OfficialPaymentsTransaction();
		transaction.setClientID(this.gatewaySettings.getClientID());
		transaction.setProductID(this.gatewaySettings.getProductID());
		transaction.setNameFirst(deposit.getCreditCard().getFirstName());
		// Middle name, suffix, third address line and email are always sent as empty strings.
		transaction.setNameMiddle("");
		transaction.setNameLast(deposit.getCreditCard().getLastName());
		transaction.setSuffix("");		
		transaction.setAddress1(deposit.getCreditCard().getAddress1());
		transaction.setAddress2(deposit.getCreditCard().getAddress2());
		transaction.setAddress3("");
		transaction.setCity(deposit.getCreditCard().getCity());
		transaction.setPostal(deposit.getCreditCard().getZip());
		transaction.setState(deposit.getCreditCard().getState());
		transaction.setCountry(deposit.getCreditCard().getCountry());
		transaction.setTelephone(deposit.getCreditCard().getTelephone());
		transaction.setEmail("");
		transaction.setCardTypeCode(card.getCardTypeCode());
		transaction.setCardTypeName(card.getCardTypeName());
		transaction.setCardNumber(card.getCardNumber());
		transaction.setCardLastFour(deposit.getCreditCard().getCardNumberLastFour());
		transaction.setCardExpiration(deposit.getCreditCard().getExpirationDate());
		transaction.setCardSecurity(deposit.getCreditCard().getSecurityCode());
		// The zip code fills both the postal and billing postal fields.
		transaction.setBillingPostal(deposit.getCreditCard().getZip());
		transaction.setAmountPayment(deposit.getAmount().formatCurrency());
		transaction.setAmountFee(deposit.getAmountFee().formatCurrency());
		transaction.setAmountTotal(deposit.getTotalAmount().formatCurrency());
		// The card transaction key is sent as the request ID and again as the value of the second
		// custom data entry.
		transaction.setRequestID(Integer.toString(deposit.getCreditCardTranKey()));
		
		OfficialPaymentsPayment payment = new OfficialPaymentsPayment();
		payment.setTransaction(transaction);
		
		OfficialPaymentsCustomData customData = new OfficialPaymentsCustomData("cde-PaymSrc-8","STPWEB");
		payment.getCustomData().add(customData);
		customData = new OfficialPaymentsCustomData(this.gatewaySettings.getCustomDataName(), Integer.toString(deposit.getCreditCardTranKey()));
		payment.getCustomData().add(customData);
		
		try {
			processStatus = CreditCardProcessStatus.Processing;
			// XML is used in both directions, and the payment object is attached as the entity of
			// the request sent through the configured resource.
			ClientResponse response = this.resource.accept(javax.ws.rs.core.MediaType.APPLICATION_XML_TYPE)
												   .entity(payment, javax.ws.rs.core.MediaType.APPLICATION_XML_TYPE)
												   .get(ClientResponse.class);
			// Only HTTP 200 is parsed; any other status skips the update and leaves Processing as
			// the result.
			if (response.getStatus() == Response.Status.OK.getStatusCode()) {
				OfficialPaymentsResponse paymentsResponse = response.getEntity(OfficialPaymentsResponse.class);
				CreditCardTranDataBean dataBean = new CreditCardTranDataBean(sqlWorkUnit);
				CreditCardTran cardTran = dataBean.getByKey(deposit.getCreditCardTranKey());
				// A null result string makes the switch throw, and the outer catch turns that into
				// Error.
				switch (paymentsResponse.getResult()) {
					case "SUCCESS":
						processStatus = CreditCardProcessStatus.Confirmed;
						cardTran.setGatewayReferenceNumber(paymentsResponse.getResponseCode());
						cardTran.setGatewayMessage("Payment ID: " + paymentsResponse.getPaymentID());
						break;
					// The five listed codes map to Rejected and any other code maps to Error. In
					// both cases the code and display text are stored.
					case "ERROR":
						if (paymentsResponse.getResponseCode().equals("DCL")
							|| paymentsResponse.getResponseCode().equals("DCR")
							|| paymentsResponse.getResponseCode().equals("DHC")
							|| paymentsResponse.getResponseCode().equals("DIV")
							|| paymentsResponse.getResponseCode().equals("DOR"))
							processStatus = CreditCardProcessStatus.Rejected;
						else
							processStatus = CreditCardProcessStatus.Error;
						cardTran.setGatewayReferenceNumber(paymentsResponse.getResponseCode());
						cardTran.setGatewayMessage("Error: " + paymentsResponse.getResponseDisplay());
						break;
					// Any other result string maps to Canceled and is stored as the message; the
					// reference number is left unchanged.
					default:
						processStatus = CreditCardProcessStatus.Canceled;
						cardTran.setGatewayMessage(paymentsResponse.getResult());
						break;
				}
				// A failed persist is only logged, so the caller still gets the status from the
				// gateway even though the row was not updated.
				try {
					dataBean.persist(cardTran);
				} catch (Exception persistEx) {
					log.error("Error storing Official Payments transaction " + deposit.getCreditCardTranKey() + " with status " + processStatus + ".", persistEx);
				}
			}
		} catch (Exception ex) {
			log.error("Error processing Official Payments payment.", ex);
			// Any exception before the persist replaces whatever status was reached with Error.
			processStatus = CreditCardProcessStatus.Error;
		}
		
		return processStatus;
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
		return false;
	}

	/**
	 * With no settings applied, each getter returns a default: -1 for the key, null for objects, 0
	 * for fees and card flags, and false for irreconcilable.
	 */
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

	public CreditCardTran processPostBack(HttpServletRequest req,
			HttpServletResponse res) {
		return null;
	}

	public boolean isRemoteInfoCollection() {
		return false;
	}

	public boolean isPostForRemoteCollection() {
		return false;
	}

	public Map<String, String> getPostParameters(CreditCardTran transaction,
			HttpServletRequest httpRequest) throws DataAccessException {
		return null;
	}

	public String getRemoteCollectionUrl(CreditCardTran transaction,
			HttpServletRequest httpRequest) throws DataAccessException {
		return null;
	}

}
