/*
 * Wraps a netZcom IService proxy, logs one debug line per call and adjusts some responses. The
 * public constructor builds a NetZcomService from the bundled WSDL and picks the HTTPS or HTTP
 * port by the location's prefix, aimed at that location. Every later method sends its call through
 * that single endpoint. getBalance reshapes replies: a lone aggregated balance becomes one
 * synthetic account, and accounts are removed when the reply is not authorized. getResponseStr
 * renders replies for the debug logs of addBalance, deductBalance and getBalance.
 */
package com.valvizo.connector.transerver.multiplan;

import com.valvizo.system.SystemProperties;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.WebServiceRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin wrapper over the netZcom port that logs each call; each instance keeps the service and
 * endpoint built for its own location.
 */
public class NetZcomServiceClient {
	
	private static final Logger log = LoggerFactory.getLogger(NetZcomServiceClient.class);

	/**
	 * The constructor assigns a new instance to this field, so any value injected through the
	 * annotation is replaced.
	 */
	@WebServiceRef
	NetZcomService service;
	/**
	 * The single proxy used by every call on this instance; only the public constructor sets it.
	 */
	IService endpoint;
	
	/**
	 * Blocks construction without a location from other classes, so instances made outside this
	 * class always have an endpoint.
	 */
	private NetZcomServiceClient(){
		
	}
	
	public NetZcomServiceClient(String location) {
		
	service = new NetZcomService();
	if(location.startsWith("https")){
		endpoint = service.getHTTPSEndpoint(location);
	}
	else{
		endpoint = service.getHTTPEndpoint(location);
	}
	
	
		
	}

	public XMLGregorianCalendar getDateTime() {
		log.debug("Requesting netZcom getDateTime");
		return endpoint.getDateTime();
	}

	public String getErrorMessage(Integer errorCode, Integer languageCode) {
		log.debug("Requesting netZcom getErrorMessage");
		return endpoint.getErrorMessage(errorCode, languageCode);
	}

	public Response addBalance(Request request) {
		log.debug("Requesting netZcom addBalance");

		Response response = endpoint.addBalance(request);
		// Builds the multi-line dump only when debug is on, to avoid its string concatenation
		// otherwise.
		if (log.isDebugEnabled()) {
			log.debug("AddBalance Response=\n" + getResponseStr(response));
		}
		return response;
	}

	public Response getClientPicture(Request request) {
		log.debug("Requesting netZcom getClientPicture");
		return endpoint.getClientPicture(request);
	}

	/**
	 * Builds a multi-line debug dump. Each account's status and UnlimitedCredit are dereferenced
	 * directly, so a null in either of them throws NullPointerException.
	 */
	private String getResponseStr(Response response) {
		// A null response renders as the text "null" instead of failing.
		if (response == null) {
			return "null";
		}

		String respStr = "     Result:" + response.getResult() + "\n";

		respStr += "     ScreenMessage:" + response.getScreenMessage() + "\n";

		respStr += "     Receipt:" + response.getReceipt() + "\n";

		respStr += "     TransactionID:" + response.getTransactionID()
				+ "\n";

		respStr += "     Authorized:" + response.getAuthorized()
				+ "\n";

		respStr += "     AggregatedBalance:"
				+ response.getAggregatedBalance() + "\n";

		// Appends the account count and then one indented block per account. A missing Accounts
		// element or list prints "Accounts: null".
		if (response.getAccounts() != null
				&& response.getAccounts().getAccount() != null) {
			respStr += "     Accounts:"
					+ response.getAccounts().getAccount().size();
			for (Account account : response.getAccounts().getAccount()) {
				String accountStr = "\n          ID:" + account.getAccountID()
						+ "\n";

				accountStr += "          Name:" + account.getAccountName()
						+ "\n";

				accountStr += "          Status:"
						+ account.getAccountStatus().value() + "\n";

				accountStr += "          Type:" + account.getAccountType()
						+ "\n";

				accountStr += "          AdjustmentAmount:"
						+ account.getAdjustmentAmount() + "\n";

				accountStr += "          Balance:" + account.getBalance()
						+ "\n";

				accountStr += "          CreditLimit:"
						+ account.getCreditLimit() + "\n";

				accountStr += "          UnlimitedCredit:"
						+ account.getUnlimitedCredit().toString();

				respStr += "\n     Account:" + accountStr;
			}
		} else {
			respStr += "     Accounts: null";
		}

		return respStr;
	}

	/**
	 * Returns the endpoint's response object after changing its accounts in place. The order
	 * matters: synthesis comes first, then clearing when unauthorized, then the detailed log.
	 */
	public Response getBalance(Request request) {
		Response response = endpoint.getBalance(request);
		
		// START - in case netZcom doesn't split to accounts
		// and return one total balance
		if (response.accounts == null
				&& response.aggregatedBalance != null) {
			if (log.isDebugEnabled()) {
				// Logged before the synthetic account is added, so this dump shows "Accounts:
				// null".
				log.debug("GetBalance Response=\n" + getResponseStr(response));
			}
			Account account = new Account();
			account.setAccountID(1);
			account.setAccountName("Atrium");
			account.setAccountStatus(AccountStatus.ACTIVE);
			account.setAccountType(1);
			account.setCreditLimit(BigDecimal.ZERO);
			account.setBalance(response.getAggregatedBalance());
			account.setUnlimitedCredit(false);
			
			Accounts accounts = new Accounts();
			accounts.getAccount().add(account);
			response.setAccounts(accounts);			
		}
		// END - in case netZcom doesn't split to accounts
		// and return one total balance	
		
		// START check for zero accounts
		else if(response.getAccounts() != null && response.getAccounts().getAccount().size() == 0){
			if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
				if (request.getClientAuthentication() != null && request.getClientAuthentication().getCardNumber() != null){
					log.debug("For card number : " + request.getClientAuthentication().getCardNumber() + ", there is no accounts returned!");
				}
				
			}		
		}
		// END check for zero accounts
		
		
		
		// START Clear accounts if not authorized
		if (!response.getAuthorized()) {
			// Runs after synthesis, so an unauthorized reply also loses any synthetic account just
			// added.
			response.setAccounts(null);
		}
		
		// Extreme logging writes the card number, the endpoint's toString and each account's
		// balance, and only when accounts remain after the authorization check.
		if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
			if (request.getClientAuthentication() != null && request.getClientAuthentication().getCardNumber() != null){
				if(response.getAccounts() != null){
					log.debug("For card number : " + request.getClientAuthentication().getCardNumber() + " from " + endpoint.toString());
					log.debug("Returned : " + response.getAccounts().getAccount().size() + " accounts.");
					if(response.getAccounts().getAccount().size() > 0){
						for(Account account : response.getAccounts().getAccount()){
							log.debug("Account : " + account.getAccountName() + " has balance of :" + account.getBalance().toString());
						}
					}
				}
			}
			
		}
		
		return response;
	}

	public Response deductBalance(Request request) {
		log.debug("Requesting netZcom deductBalance");
		Response response = endpoint.deductBalance(request);
		if (log.isDebugEnabled()) {
			log.debug("DeductBalance Response=\n" + getResponseStr(response));
		}
		return response;
	}

	public Response transferBalance(Request request) {
		log.debug("Requesting netZcom transferBalance");
		return endpoint.transferBalance(request);
	}
	
	/**
	 * The date range and paging values pass to the service unchanged; this wrapper does no paging
	 * of its own.
	 */
	public TransactionHistoryResponse getTransactionHistory(
			Request request,
			XMLGregorianCalendar dTfrom,
			XMLGregorianCalendar dTto,
			Integer pageSize,
			Integer pagesToSkip){
		log.debug("Requesting netZcom getTransactionHistory");
		return endpoint.getTransactionHistory(
				request, dTfrom, dTto, pageSize, pagesToSkip);
		
	}
	
	/**
	 * Operator credentials travel as call arguments here, not inside a Request.
	 */
	public StatusResponse setClientInfo(
			String operatorLogin, 
			String operatorPassword,
			String clientIDToUpdate,
			ClientInformation clientInformationToSet,
			String vendorID
			){
		log.debug("Requesting netZcom setClientInfo");
		return endpoint.setClientInfo(
				operatorLogin,
				operatorPassword,
				clientIDToUpdate,
				clientInformationToSet,
				vendorID);
	}
	
	public StatusResponse addClient(
			String operatorLogin,
			String operatorPassword,
			ClientInformation clientInformationToSet,
			String vendorID){
		log.debug("Requesting netZcom addClient");
		return endpoint.addClient(
				operatorLogin,
				operatorPassword,
				clientInformationToSet,
				vendorID);
	}
	
	public StatusResponse userSetInfo(Request request){
		log.debug("Requesting netZcom userSetInfo");
		return endpoint.userSetInfo(request);
	}
	
	public Response openSession(Request request){
		log.debug("Requesting netZcom openSession");
		return endpoint.openSession(request);
	}
	
	public Response closeSession(Request request){
		log.debug("Requesting netZcom closeSession");
		return endpoint.closeSession(request);
	}	
	
	public Response getPrintJobs(Request request){
		log.debug("Requesting netZcom getPrintJobs");
		return endpoint.getPrintJobs(request);
	}
	
	public Response releasePrintJobs(Request request){
		log.debug("Requesting netZcom releasePrintJobs");
		return endpoint.releasePrintJobs(request);
	}

	public Response cancelPrintJobs(Request request){
		log.debug("Requesting netZcom cancelPrintJobs");
		return endpoint.cancelPrintJobs(request);
	}	

	public String getnetZcomVersion(){
		log.debug("Requesting netZcom getnetZcomVersion");
		return endpoint.getnetZcomVersion();
	}	
	
	public ClientIDListOrError getClientIDsWithUpdatedPicture(
			XMLGregorianCalendar lastUpdatedFilter,
			String vendorID){
		log.debug("Requesting netZcom getClientIDsWithUpdatedPicture");
		return endpoint.getClientIDsWithUpdatedPicture(
				lastUpdatedFilter,
				vendorID);
	}
	
	/**
	 * Every argument, including the payment method code, passes through unchanged.
	 */
	public StatusResponse purchasePrivilege(
			String operatorLogin,
			String operatorPassword,
			ClientAuthentication clientAuth,
			Integer privilegeID,
			Integer privilegeSlot,
			Short paymentMethod,
			String vendorID){
		log.debug("Requesting netZcom purchasePrivilege");
		return endpoint.purchasePrivilege(
				operatorLogin,
				operatorPassword,
				clientAuth,
				privilegeID,
				privilegeSlot,
				paymentMethod,
				vendorID);
	}
}
