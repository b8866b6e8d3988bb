package com.valvizo.creditcard.gateway;

import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.types.PayflowProEnvironmentType;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;
import com.valvizo.value.PayflowProGateway;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

import paypal.payflow.BillTo;
import paypal.payflow.CardTender;
import paypal.payflow.ClientInfo;
import paypal.payflow.CreditCard;
import paypal.payflow.Currency;
import paypal.payflow.CustomerInfo;
import paypal.payflow.InquiryTransaction;
import paypal.payflow.Invoice;
import paypal.payflow.PayflowAPI;
import paypal.payflow.PayflowConnectionData;
import paypal.payflow.PayflowUtility;
import paypal.payflow.Response;
import paypal.payflow.SDKProperties;
import paypal.payflow.SaleTransaction;
import paypal.payflow.TransactionResponse;
import paypal.payflow.UserInfo;

/**
 * Gateway that charges through the Payflow Pro SDK. The outcome is known when the sale reply
 * returns. Post-backs are not supported, and lookupTransaction queries a charge by its PNREF.
 */
public class PayflowProCreditCardPaymentGateway implements ICreditCardPaymentGateway {

	// Logging support
	private static final org.slf4j.Logger log = LoggerFactory.getLogger(PayflowProCreditCardPaymentGateway.class);

	// Payflow Pro API library data members
	private PayflowAPI pfpApi = null;
	private SDKProperties gatewayProperties;
	private PayflowProGateway gatewaySettings;
	private UserInfo pfpUserInfo;
	private PayflowConnectionData pfpConnectData;
	
	
	static {
		// Caps the HTTP client and SDK loggers at INFO once, when the class loads.
		Logger.getLogger("org.apache.commons.httpclient").setLevel(Level.INFO);
		Logger.getLogger("paypal.payflow").setLevel(Level.INFO);
	}
	// Payflow Pro Result Codes
	private static final int APPROVED = 0;
	private static final int DECLINED = 12;
	private static final int TNX_TIMEOUT = 104;
	
	/** 
	 * Charges the credit card of the given deposit through Payflow Pro and stores
	 * the gateway reference and response on the credit card transaction.
	 * 
	 * @param deposit the deposit holding the card data and the amount
	 * @param workUnit work unit used to load and store the credit card transaction
	 * @return the resulting process status, or null if the transaction could not be submitted
	 */
	public CreditCardProcessStatus applyCharge(
			CreditCardDeposit deposit,
			SqlWorkUnit workUnit) {
		
		//Set up to charge credit card
		CreditCardProcessStatus processStatus = null;
		// Create the invoice to hold the billing data
		Invoice inv = new Invoice();
		// The currency is always USD, whatever the deposit holds.
		inv.setAmt(new Currency(deposit.getAmount().toDouble(),"USD"));

		CustomerInfo custInfo = new CustomerInfo();
		custInfo.setCustIP(deposit.getClientIP());
		inv.setCustomerInfo(custInfo);

		BillTo bill = new BillTo();
		bill.setFirstName(deposit.getCreditCard().getFirstName());
		bill.setLastName(deposit.getCreditCard().getLastName());
		bill.setStreet(deposit.getCreditCard().getAddress1());
		bill.setCity(deposit.getCreditCard().getCity());
		bill.setState(deposit.getCreditCard().getState());
		bill.setZip(deposit.getCreditCard().getZip());
		bill.setBillToCountry(deposit.getCreditCard().getCountry());
		inv.setBillTo(bill);

		// Set the PO Number if available
		if (gatewaySettings.getPurchaseOrderNumber() != null)
			inv.setPoNum(gatewaySettings.getPurchaseOrderNumber());

		// Set the MerchantDescriptor if available
		if (gatewaySettings.getInvoiceMerchantName() != null)
			inv.setMerchSvc(gatewaySettings.getInvoiceMerchantName());

		// Assign data to identify this transaction at the gateway
		inv.setInvNum(Integer.toString(deposit.getCreditCardTranKey()));
		inv.setCustRef(Integer.toString(deposit.getCreditCardTranKey()));

		// Create the Credit Card information
		String ccExpMMDD = null;
		// A six-character date keeps its first two and last two characters: "122025" becomes
		// "1225". Any other length is sent unchanged.
		if (deposit.getCreditCard().getExpirationDate().length() == 6){
			ccExpMMDD = deposit.getCreditCard().getExpirationDate().substring(0,2)+
					deposit.getCreditCard().getExpirationDate().substring(4);
		}
		else{
			ccExpMMDD = deposit.getCreditCard().getExpirationDate();
		}


		CreditCard card = new CreditCard(deposit.getCreditCard().getCardNumber(), ccExpMMDD);
		card.setCvv2(deposit.getCreditCard().getSecurityCode());
		// The cardholder name is sent as "Last, First".
		card.setName(deposit.getCreditCard().getLastName()+", "+deposit.getCreditCard().getFirstName());

		// Create the Sale Transaction
		SaleTransaction transaction = new SaleTransaction(pfpUserInfo, pfpConnectData, inv,
				new CardTender(card), PayflowUtility.getRequestId()
		);

		// Process the transaction.
		try {
			Response resp = transaction.submitTransaction();

			// Returned as Started if the SDK gives no response. In that case nothing is saved.
			processStatus = CreditCardProcessStatus.Started;
			if (resp != null) {
				TransactionResponse tranResponse = resp.getTransactionResponse();
				// A placeholder. Every branch below replaces it.
				processStatus = CreditCardProcessStatus.Completed;
				CreditCardTranDataBean creditCardTranDataBean = new CreditCardTranDataBean(workUnit);
				CreditCardTran creditCardTran = creditCardTranDataBean.getByKey(deposit.getCreditCardTranKey());
				ClientInfo cInfo = new ClientInfo();
				transaction.setClientInfo(cInfo);

				String authCode = tranResponse.getAuthCode();
				// Any non-empty auth code counts as confirmed, whatever the result code is.
				if (authCode != null && authCode.length() > 0) {
					processStatus = CreditCardProcessStatus.Confirmed;
				} else {
					// Default is listed first but only applies to codes with no case below. All of
					// them become Rejected.
					switch (tranResponse.getResult()) {
					default:
						processStatus = CreditCardProcessStatus.Rejected;
						break;
					case TNX_TIMEOUT:
					// Result 11 is handled the same as TNX_TIMEOUT.
					case 11:
                        /** 
                         * No timely response was received for this transaction,
                         * so query the gateway for its outcome.
                         **/
						processStatus = CreditCardProcessStatus.Processing;
						// Keep this reference number in case we need to poke later
						creditCardTran.setGatewayReferenceNumber(tranResponse.getPnref());
						// The lookup sets the status on this same object and saves it without the
						// work unit. Its return value is ignored, so this method still returns
						// Processing. The save below then writes the object again.
						lookupTransaction(creditCardTran);
						break;
					// Cases 1 through 10 and 26 through 28 fall through to Error.
					case 1:
						// User authentication failed. Error is caused by invalid
						// entry in the USER, VENDOR, PARTNER, or PASSWORD
						// parameters.
					case 2:
						// Invalid tender. This error results from an invalid
						// credit card number or a credit card number that failed
						// the LUHN mod-10 check.
					case 3:
						// Invalid transaction type.  Error is caused by an invalid
						// transaction type (C, D, A, etc.) request.
					case 4:
						// Invalid amount.  Error is caused by an invalid
						// amount format. This could mean non-numeric data, too
						// large an amount, or too many decimal places.
					case 5:
						// Invalid merchant information.  Error is caused by
						// an invalid entry in the merchant bank account
						// information.  Contact the issuing bank for more
						// information.
					case 6:
						// Invalid or unsupported currency code.  Error is
						// caused by an incorrect entry in the currency field.
					case 7:
						// Field format error.  Error is caused by an invalid
						// account number.
					case 8:
						// Not a transaction server.  Transaction was sent
						// to a server that is not set up to process transactions.
					case 9:
						// Too many parameters or invalid stream.  The number
						// of name-value pairs has exceeded the server's limit,
						// or the name-value string is malformed.
					case 10:
						// Trxtype not supported by PayPal.
					case 26:
						// Reader error has occurred. This indicates a problem
						// with a card reader being used for the transaction.
					case 27:
						// Error has occurred in processing the
						// host-generated transaction-specific encryption key.
					case 28:
						// DUKPT is not supported at this time.
						processStatus = CreditCardProcessStatus.Error;
						break;
					}
				}

				// Store the transaction ID for post operations
				creditCardTran.setGatewayReferenceNumber(tranResponse.getPnref());
				creditCardTran.setGatewayMessage(transaction.getResponse().getResponseString());
				creditCardTranDataBean.persist(creditCardTran);
			}
		}
		catch (Exception ex) {
			// A failure after submit returns the status already set, so a failed save can still
			// report a status other than null.
			log.error("Error processing Payflow Pro payment.",ex);
		}
		return processStatus;
	}

	/**
	 * Lookup the transaction at the gateway level.
	 */
	public boolean isTransactionLookupSupported() {
		return true;
	}

	/**
	 * This type of gateway does not post back to the system.
	 */
	public boolean isGatewayPostBackSupported () {
		return false;
	}

	/**
	 * This type of gateway does not require that the client be able to 
	 * communicate with the system for normal operation. 
	 */
	public boolean isClientPostBackSupported() {
		return false;
	}

	//-----------------------------------------------------------------------------
	// U t i l i t y   M e t h o d s  (PRIVATE)
	//-----------------------------------------------------------------------------
	private PayflowAPI buildAPIProfile(PayflowProEnvironmentType envSettings, int timeOut) {
		return new PayflowAPI(envSettings.getHostURL(),envSettings.getPort(),timeOut);
	}

	public void setGatewaySettings(CreditCardGateway settings) throws Exception{

		if (settings instanceof PayflowProGateway) {
			gatewaySettings = (PayflowProGateway) settings;
			// The same timeout in seconds is used for both the API object and the connection data.
			pfpApi = buildAPIProfile(gatewaySettings.getEnvironment(),gatewaySettings.getTimeOutSeconds());
			pfpUserInfo = new UserInfo(gatewaySettings.getClientUser(),gatewaySettings.getClientVendor(),gatewaySettings.getPartner(),gatewaySettings.getClientPassword());
			pfpConnectData = new PayflowConnectionData(gatewaySettings.getEnvironment().getHostURL(),gatewaySettings.getEnvironment().getPort(),gatewaySettings.getTimeOutSeconds());
		}
		else
			throw new RuntimeException("Invalid CreditCardGateway class was used. Expected "+PayflowProGateway.class.getName());
	}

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

	static class UnimplementedMethodException extends RuntimeException implements Serializable {
		private static final long serialVersionUID = 6079873702745873849L;
		public UnimplementedMethodException(Class<?> cls, String methodName) {
			super("Method " + methodName + " of class " + cls.getName() + " not implemented");
		}
	}
	@Override
	public CreditCardTran processPostBack(
			HttpServletRequest req, HttpServletResponse res) {
		// Always throws. Callers should check isGatewayPostBackSupported, which returns false.
		throw new UnimplementedMethodException(PayflowProCreditCardPaymentGateway.class, "processPostBack");
	}
	@Override
	public boolean isRemoteInfoCollection() {
		return false;
	}
	@Override
	public boolean isPostForRemoteCollection() {
		return false;
	}
	@Override
	public Map<String, String> getPostParameters(CreditCardTran transaction,
			HttpServletRequest httpRequest) throws DataAccessException {
		return null;
	}

	@Override
	public String getRemoteCollectionUrl(CreditCardTran transaction,
			HttpServletRequest httpRequest) throws DataAccessException {
		return null;
	}
	
	@Override
	public CreditCardTran lookupTransaction(CreditCardTran transaction) {
		InquiryTransaction inqTran = new InquiryTransaction(
				transaction.getGatewayReferenceNumber(), 
				pfpUserInfo, 
				pfpConnectData,
				PayflowUtility.getRequestId()
		);
		// Called outside any try, so anything the SDK throws here reaches the caller.
		Response resp = inqTran.submitTransaction();
		CreditCardProcessStatus processStatus = CreditCardProcessStatus.Started;
		
		if (resp != null) {
			TransactionResponse tranResponse = resp.getTransactionResponse();
			// A placeholder. Every branch below replaces it.
			processStatus = CreditCardProcessStatus.Completed;
			// The transaction has been processed as requested
			if (tranResponse.getResult() == APPROVED) {
				processStatus = CreditCardProcessStatus.Confirmed;
			}
			else if (tranResponse.getResult() == DECLINED) {
				processStatus = CreditCardProcessStatus.Rejected;
			}
			else if (tranResponse.getResult() == TNX_TIMEOUT) {
				processStatus = CreditCardProcessStatus.Error;
			}
			else  {
				// Unknown result
				processStatus = CreditCardProcessStatus.Error;
			}

			// The status is set on the caller's object before the save, so it stays changed even
			// when the save fails and null is returned.
			transaction.setProcessStatus(processStatus);
			try {
				CreditCardTranDataBean creditCardTranDataBean = new CreditCardTranDataBean();
				transaction = creditCardTranDataBean.persist(transaction);

			} catch (DataAccessException ex) {
				log.error("Error storing the transaction after lookup", ex);
				return null;
			}
		}
		else {
			// With no response, the transaction is returned unchanged and unsaved.
			log.warn("No response from transaction inquiry ");
		}
		
		return transaction;
	}
}
