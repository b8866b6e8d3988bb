package com.valvizo.creditcard.gateway;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.dispatch.action.Action;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.Email;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.types.CreditCardType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.SystemPolicy;
import com.valvizo.value.PelmeLinGateway;
import com.valvizo.webaction.user.UserCreditCardRemoteReceiptAction;
import com.pelmelin.securelink.service.SecureLinkFault;
import com.pelmelin.securelink.service.TPGSecureLink;
import com.pelmelin.securelink.service.TPGSecureLinkClient;
import com.pelmelin.securelink.types.AuthorizeAccountRequest;
import com.pelmelin.securelink.types.AuthorizeAccountResponse;
import com.pelmelin.securelink.types.CreditCardAuthResponse;
import com.pelmelin.securelink.types.GenerateSecureLinkTicketRequest;
import com.pelmelin.securelink.types.GenerateSecureLinkTicketResponse;
import com.pelmelin.securelink.types.NameValuePair;
import com.pelmelin.securelink.types.SecureLinkException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ICreditCardPaymentGateway interface implementation for integrating with
 * PelmeLin's SecureLink credit card processing gateway
 */
public class PelmeLinPaymentGateway implements ICreditCardPaymentGateway {
	
	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(PelmeLinPaymentGateway.class);
	
	/** Settings for the gateway, as loaded from persistence by instantiating class */
	private PelmeLinGateway gatewaySettings = null;
	
	/** PelmeLin web service proxy */
	private TPGSecureLink service = null;
	
	/** PelmeLin web service client */
	private TPGSecureLinkClient serviceClient = null;
	
	/** Prefix for ticket names, followed by the transaction key */
	private static final String TICKET_NAME_PREFIX = "valvizo-";
	
	/** session var for tracking the ticket name */
	private static final String TICKET_NAME_SESSIONVAR = "PelmeLinTicketName";

	/** session var for tracking PelmeLin session info, when posting user over to their secure site */
	private static final String SESSION_ID_SESSIONVAR = "PelmeLinUPaySessionID";

	/** PelmeLin parameter for the session ticket identifier, as obtained from TPGSecureLink at start of tran */
	private static final String TICKET_FORMVAR = "TICKET";

	/** PelmeLin parameter for the ticket name */
	private static final String TICKET_NAME_FORMVAR = "TICKET_NAME";

	/** PelmeLin client site identifier for associating with an account */
	private static final String UPAY_SITE_ID_FORMVAR = "UPAY_SITE_ID";
	
	
	/**
	 * Creates a PelmeLin web service proxy client with which all PelmeLin
	 * web service transactions will be conducted by this class
	 */
	public PelmeLinPaymentGateway() {
		serviceClient = new TPGSecureLinkClient();
		service = serviceClient.getTPGSecureLink();
	}
	
	/**
	 * Sets the gateway specific configuration settings for the gateway that will be used for 
	 * credit card processing
	 */
	@Override
	public void setGatewaySettings(CreditCardGateway settings) throws Exception {
		//we only support PelmeLin for this implementation
		if (settings instanceof PelmeLinGateway) {
			gatewaySettings = (PelmeLinGateway)settings;
		}
		
		//now recreate our web service client one more time to reflect updated settings
		serviceClient = new TPGSecureLinkClient();
		service = serviceClient.getTPGSecureLink();
	}

	/**
	 * Not used in the PelmeLin integration, as they are also the gateway that 
	 * handles the funding of deposits.
	 */
	@Override
	public CreditCardProcessStatus applyCharge(CreditCardDeposit deposit, SqlWorkUnit sqlWorkUnit) {
		return null;
	}
	
	@Override
	public int getAccountKey() {
		return gatewaySettings != null ? gatewaySettings.getKey() : -1;
	}
	
	@Override
	public String getAccountID() {
		return gatewaySettings != null ? gatewaySettings.getAccountID() : null;
	}

	@Override
	public CreditCardGatewayType getGatewayType() {
		return gatewaySettings != null ? gatewaySettings.getGatewayType() : null;
	}

	@Override
	public Price getUserFlatFee() {
		return gatewaySettings != null ? gatewaySettings.getUserFlatFee() : null;
	}

	@Override
	public float getUserPercentageFee() {
		return gatewaySettings != null ? gatewaySettings.getUserPercentageFee() : 0;
	}
	
	@Override
	public Price getGatewayFlatFee() {
		return gatewaySettings != null ? gatewaySettings.getGatewayFlatFee() : null;
	}

	@Override
	public float getGatewayPercentageFee() {
		return gatewaySettings != null ? gatewaySettings.getGatewayPercentageFee() : 0;
	}

	@Override
	public boolean isIrreconcilable() {
		return gatewaySettings != null ? gatewaySettings.isIrreconcilable() : false;
	}

	@Override
	public int cardsAccepted() {
		return gatewaySettings != null ? gatewaySettings.getCardsAccepted() : 0;
	}

	@Override
	public boolean isRemoteInfoCollection() {
		return true;
	}

	@Override
	public boolean isTransactionLookupSupported() {
		//PelmeLin uPay doesn't support looking up transaction info on 3rd party sites
		return false;
	}

	@Override
	public boolean isPostForRemoteCollection() {
		//this is the only method of transmission for sending people to their web site
		return true;
	}

	@Override
	public boolean isGatewayPostBackSupported() {
		//they do not post information back to our servers, but rather direct user to our servers
		//as the final step in the process (specifying where their uPay site must redirect too)
		return false;
	}
	
	/**
	 * We don't have response information from the form post until after the user is directed back to us,
	 * so this is not supported.
	 */
	@Override
	public boolean isClientPostBackSupported() {
		return false;
	}

	@Override
	public CreditCardTran lookupTransaction(CreditCardTran tran) {
		//none exists in this context... refer to the processPostback method for tran info
		return null;
	}

	/**
	 * The PelmeLin model is to request a session ticket from the TPGSecureLink web service, 
	 * construct the tran basket and return user to the uPay site url specified on 
	 * the gateway configuration with the ticket session ID.
	 * 
	 * This method returns the uPay site url, and persists the ticket in session scope
	 * so we can send to PelmeLin as part of the form post
	 * 
	 * @param tran  Credit card transaction settings
	 * @param request  HTTPServletRequest so we can grab session for ticket and generate the return url link
	 * @return  Blank string if not able to determine return link; the uPay site url for sending the user to their secure site otherwise
	 * @throws DataAccessException  Thrown on error during gateway web service call
	 */
	@Override
	public String getRemoteCollectionUrl(CreditCardTran tran, HttpServletRequest httpRequest) throws DataAccessException {
		 GenerateSecureLinkTicketRequest ticketRequest = new GenerateSecureLinkTicketRequest();
		  
		  //these are required name value pairs by PelmeLin
		  
		  //append our transaction key to the ticket name so we can link them up in the confirm page
		  String ticketName = TICKET_NAME_PREFIX + tran.getKey();
		  ticketRequest.setTicketName(ticketName);
		  
		  //charge the combination of the tran and service fee
		  Price amountToPay = tran.getTranAmount().add(tran.getUserFeeAmount());
		  ticketRequest.getNameValuePairs().add(new NameValuePair("AMT", amountToPay.formatCurrency()));
		  
		  //tracking number, which is echoed back to us with the transaction completion results
		  String extTransId = Integer.toString(tran.getKey());
		  ticketRequest.getNameValuePairs().add(new NameValuePair("EXT_TRANS_ID", extTransId));
		  
		  //the link that PelmeLin will redirect the user after a successful payment
		  //	/uPay/success is appended to the CreditCardConfirm path
		  //we need to dynamically build the URL so we can get the server name, http or https, etc.
		  URL returnURL = null;
		  try {
			returnURL = new URL(httpRequest.isSecure() ? "https" : "http", httpRequest.getServerName(), httpRequest.getServerPort(), "/CreditCardConfirm");
		  } catch (MalformedURLException e) {
			  log.error("Failed to create ValviZo return URL for the PelmeLin SecureLink credit card gateway.");
			  return "";
		  }
		  
		  //the link texts come from the gateway settings
		  ticketRequest.getNameValuePairs().add(new NameValuePair("SUCCESS_LINK", returnURL.toString() + "/uPay/success"));
		  ticketRequest.getNameValuePairs().add(new NameValuePair("SUCCESS_LINK_TEXT", gatewaySettings.getSuccessLinkText()));
		  
		  //set error and cancel links; either one fails the transaction and the user must
		  //	begin a new transaction in ValviZo
		  ticketRequest.getNameValuePairs().add(new NameValuePair("ERROR_LINK", returnURL.toString() + "/uPay/error"));
		  ticketRequest.getNameValuePairs().add(new NameValuePair("ERROR_LINK_TEXT", gatewaySettings.getErrorLinkText()));
		  
		  ticketRequest.getNameValuePairs().add(new NameValuePair("CANCEL_LINK", returnURL.toString() + "/uPay/cancel"));
		  ticketRequest.getNameValuePairs().add(new NameValuePair("CANCEL_LINK_TEXT", gatewaySettings.getCancelLinkText()));
		  
		  try {
			  //attempt to obtain the session ticket from PelmeLin
			  GenerateSecureLinkTicketResponse ticketResponse = service.generateSecureLinkTicket(ticketRequest);
			  
			  log.info("Acquired uPay session ticket " + ticketResponse.getTicket() + ", ValviZo tran #" + tran.getKey()
					  		+ ", valid until " + ticketResponse.getTicketExpire().toString());
			  
			  //store ticket name and ID in session so our PelmeLin page can pick up and use it in the form post
			  httpRequest.getSession().setAttribute(TICKET_NAME_SESSIONVAR, ticketName);
			  httpRequest.getSession().setAttribute(SESSION_ID_SESSIONVAR, ticketResponse.getTicket());
			  
			  return gatewaySettings.getUPaySiteUrl();
			  
		  } catch (SecureLinkFault e) {
			  SecureLinkException secureLinkException = e.getFaultInfo();
			  throw new DataAccessException("Error setting up PelmeLin credit card transaction: T-Link web service exception. Code: " +
					  						secureLinkException.getCode() + " Description: " + secureLinkException.getDescription(), e);
		  }
	}

	/**
	 * 
	 * {@link #getRemoteCollectionUrl(CreditCardTran, HttpServletRequest)}
	 * The ticket parameters are generated upon successful creation of the session ticket
	 * sent to PelmeLin's SecureLink system, which are stored in session so we can return them here
	 * 
	 */
	@Override
	public Map<String, String> getPostParameters(CreditCardTran tran, HttpServletRequest httpRequest) throws DataAccessException {
		Map<String, String> nameToValueMap = new HashMap<String, String>();
		
		//PelmeLin requires the session ticket identifier and the ticket name which was used to
		//	generate it
		nameToValueMap.put(TICKET_FORMVAR, (String)httpRequest.getSession().getAttribute(SESSION_ID_SESSIONVAR));
		nameToValueMap.put(TICKET_NAME_FORMVAR, (String)httpRequest.getSession().getAttribute(TICKET_NAME_SESSIONVAR));
		
		//obtain the site ID from the PayPoint purse, falling back to the gateway settings
		String ccGatewayAcctNo = new PayPointPurseDataBean().getPayPointPurse(tran.getPayPointKey(), tran.getPurseKey()).getCcGatewayAcctId();
		if(StrUtil.isEmpty(ccGatewayAcctNo)) {
			nameToValueMap.put(UPAY_SITE_ID_FORMVAR, Integer.toString(gatewaySettings.getUPaySiteId()));
		} else {
			nameToValueMap.put(UPAY_SITE_ID_FORMVAR, ccGatewayAcctNo);	
		}
		return nameToValueMap;
	}

	@Override
	public CreditCardTran processPostBack(HttpServletRequest req, HttpServletResponse res) {
		try {
			//dump some debug information
			 if (log.isDebugEnabled()) {
				 Enumeration<String> parameterEnum = req.getParameterNames();
				 log.debug("PelmeLin Post-Back data received");
				 while(parameterEnum.hasMoreElements()) {
					 String paramName = parameterEnum.nextElement();
					 String paramValue = req.getParameter(paramName);
					 log.debug("  " + paramName + '=' + paramValue);
				 }
			 }
			 
			 //our key is the EXT_TRANS_ID
			 String tranKeyString = req.getParameter("EXT_TRANS_ID");
			 CreditCardTran creditCardTran = null;
			 CreditCardTranDataBean creditCardTranData = new CreditCardTranDataBean();
			 if(tranKeyString != null && tranKeyString.length() > 0) {
				 int tranKey = Integer.parseInt(tranKeyString);
				 creditCardTran = creditCardTranData.getByKey(tranKey);	
			 } 
			 if(creditCardTran == null) {
				return null; //no transaction or key?
			 }
			 //only the session that started this transaction may complete it, and only while it is unconfirmed
			 if(!(TICKET_NAME_PREFIX + creditCardTran.getKey()).equals(req.getSession().getAttribute(TICKET_NAME_SESSIONVAR)) ||
					 !creditCardTran.getProcessStatus().isIncompleteOrFailed()) {
				 log.warn("PelmeLin return for ValviZo tran #" + creditCardTran.getKey() + " does not match the current session or was already confirmed; ignoring");
				 return null;
			 }
			 
			 ValviZoUser user = new ValviZoUserDataBean().getUserByAccountKey(creditCardTran.getAccountKey());
			 
			 //the session identifier passed in by PelmeLin
			 String sessionIdentifier = req.getParameter("session_identifier");
			 		 
			 switch(req.getPathInfo()) {
			 	//user canceled transaction of their own doing
			 	case "/uPay/cancel":
					creditCardTran.setGatewayMessage("Transaction cancelled by user");
					creditCardTran.setProcessStatus(CreditCardProcessStatus.Error);
					break;
					
			 	//user abandoned the transaction due to error
			 	case "/uPay/error":
			 		creditCardTran.setGatewayMessage("Transaction aborted in error");
					creditCardTran.setProcessStatus(CreditCardProcessStatus.Error);
					break;
					
				//authorize the transaction with PelmeLin's TPG web service
			 	case "/uPay/success":
			 		
			 		//make sure we're working with a credit transaction, not ACH
			 		//TODO: support for ACH transactions
			 		String paymentMethod = req.getParameter("pmt_method");
			 		if(!paymentMethod.equals("Credit")) {
			 			log.warn("PelmeLin ACH transaction was attempted, but this system only supports Credit transactions!  [" + sessionIdentifier + ']');
			 			creditCardTran.setProcessStatus(CreditCardProcessStatus.Error);
			 			creditCardTran.setGatewayMessage("ACH transactions not supported");
			 			break;
			 		} 
			 		
			 		//all of these parameters should be non-null at this point
			 		String accountName = req.getParameter("name_on_acct");
			 		String maskedAccountNumber = req.getParameter("acct_number");
			 		String cardType = req.getParameter("card_type");
			 		
			 		creditCardTran.setLastFour(maskedAccountNumber.substring(maskedAccountNumber.length() - 4));
			 		switch(cardType) {
				 		case "MasterCard": creditCardTran.setCardType(CreditCardType.MASTERCARD); break;
				 		case "Visa": creditCardTran.setCardType(CreditCardType.VISA); break;
				 		case "Discover": creditCardTran.setCardType(CreditCardType.DISCOVER); break;
				 		case "AmEx": creditCardTran.setCardType(CreditCardType.AMERICANEXPRESS); break;
			 		}
					
					//verify the amount charged matches what we submitted
					String paymentAmountString = req.getParameter("pmt_amt");
					Price amountPaid = new Price(paymentAmountString);
					//the amount we charge is the tran amount plus the user fee
					Price expectedAmountPaid = creditCardTran.getTranAmount().add(creditCardTran.getUserFeeAmount());
					if(!expectedAmountPaid.equals(amountPaid)) {
						//amount reported back differs from what we submitted on the ticket; the ticket amount is what is charged, so keep our figures
						log.warn("PelmeLin reported payment amount " + paymentAmountString + " differs from expected " + expectedAmountPaid.formatCurrency() + " [" + sessionIdentifier + ']');
						amountPaid = expectedAmountPaid;
					}
				
					//send deposit confirmation
					try {
						AuthorizeAccountRequest authorizeRequest = new AuthorizeAccountRequest();
						authorizeRequest.setSession(sessionIdentifier);
						authorizeRequest.setApplication("ValviZo");
						authorizeRequest.setInvoiceNumber(Integer.toString(creditCardTran.getKey()));
						authorizeRequest.setAncillaryData("Credit card deposit of $" + amountPaid.formatCurrency() + " for user " + user.getAccountID());
						AuthorizeAccountResponse authorizeResponse = service.authorizeAccount(authorizeRequest);
						
						CreditCardAuthResponse creditResponse = authorizeResponse.getCreditResponse();
						creditCardTran.setGatewayReferenceNumber(creditResponse.getReceiptNumber());
						creditCardTran.setGatewayMessage("Approval code: " + creditResponse.getApprovalCode() + "\nSession Id: " + sessionIdentifier);
						creditCardTran.setProcessStatus(CreditCardProcessStatus.Confirmed);
						
						//if we have an email address on record for this user and the gateway is set to mail receipts
						if(gatewaySettings.isMailReceipt() && CreditCardProcessStatus.Confirmed.equals(creditCardTran.getProcessStatus()) &&
								user.getEmail() != null && !user.getEmail().isEmpty()) {
							SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
							//if email sending is configured in the system policy
							if( (systemPolicy.getSmtpHost() != null && !systemPolicy.getSmtpHost().isEmpty() && systemPolicy.getSmtpEmail() != null && !systemPolicy.getSmtpEmail().isEmpty()) ||
								(systemPolicy.getoAuthToken() != null && !systemPolicy.getoAuthToken().isEmpty())) {
								PurseDataBean purseDataBean = new PurseDataBean();
								String purseName = purseDataBean.getPurseName(creditCardTran.getPurseKey());
								
								String subject 	= systemPolicy.getSiteName() + " Credit Card Receipt " + creditCardTran.getGatewayReferenceNumber();
								String message	=	user.getFullName() + ",<br>&nbsp;&nbsp;&nbsp;Your deposit has been confirmed.<br><br>" +
													creditCardTran.getTranAmount().formatCurrency() + " has been deposited into your " + purseName + " account.<br><br>" +
													"Type of card: " + creditCardTran.getCardType().getName() +
													"<br>" +
													"Card holder: " + accountName +
													"<br>" +
													"Card number: " + maskedAccountNumber +
													"<br>" +
													"Charge amount: " + creditCardTran.getTotalTranAmount().formatCurrency() +
													"<br>" +
													"Approval code: " + creditResponse.getApprovalCode() +
													"<br>" +
													"Processed on:" + creditCardTran.getTranDate().toString() +
													"<br><br>" +
													systemPolicy.getSiteName();							
								Email email = Email.getInstance();
								email.send(user.getEmail(), subject, message);		
							}							
						}
					} catch (SecureLinkFault e) {
	
						creditCardTran.setProcessStatus(CreditCardProcessStatus.Error);
						creditCardTran.setGatewayMessage(e.getFaultInfo().getDescription());
						log.info("Failed credit card deposit: T-Link web service exception. Code: " + e.getFaultInfo().getCode() +
									" Description: " + e.getFaultInfo().getDescription(), e);
					} catch (Exception e) {
						if(!CreditCardProcessStatus.Confirmed.equals(creditCardTran.getProcessStatus())) {
							creditCardTran.setProcessStatus(CreditCardProcessStatus.Error);
							creditCardTran.setGatewayMessage(e.getMessage());
						}
						log.info("Failed credit card deposit: " + e.getMessage(), e);
					}
				
					break;
			 }
		
			 //persist the transaction changes
    		 creditCardTran = new CreditCardTranDataBean().persist(creditCardTran);
    		 
			 //send the user to the remote receipt page
    		 String valvizoURL = Action.getActionURI(UserCreditCardRemoteReceiptAction.class,
					 					"accountKey=" + creditCardTran.getAccountKey() +
			 							'&' + "ccTranKey" + '=' + creditCardTran.getKey());
			 
			 log.info("PelmeLin confirmation [" + creditCardTran.getProcessStatus().getName() + "] received, returning user to " + valvizoURL);
			 
			 //redirect the user to eventually receive a receipt of whether the thing succeeded or not
			 try {
				res.sendRedirect(valvizoURL);
			 } catch (IOException e) {
				 log.info("PelmeLin server sending us a post-back notification didn't stick around for a response; continuing anyway");
			 }
			 
			 return creditCardTran;
		} catch (Exception ex) {
			log.error("Unexpected error performing PelmeLin Post Back confirmation: " + ex.getMessage(), ex);
		}
		return null;
	}
}
