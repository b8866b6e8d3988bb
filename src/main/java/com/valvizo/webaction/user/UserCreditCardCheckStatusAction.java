/*
 * Checks and records the outcome of a user's credit card deposit. It finds the transaction number
 * in the request and loads that transaction, and it rejects a transaction that belongs to another
 * account. When a response code is present, the transaction is still incomplete or failed, and the
 * active gateway is the AuthNet SIM type, it confirms the transaction, accepts the deposit and
 * shows the receipt. In every other case it shows the processing page with a recheck flag and a
 * retry count, and it clears the flag once the retries have used up the maximum wait.
 */
package com.valvizo.webaction.user;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.creditcard.CreditCardTransactionManager;
import com.valvizo.creditcard.gateway.ICreditCardPaymentGateway;
import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.value.CreditCardTran;
import com.valvizo.value.ValviZoUser;

/**
 * handles updating the system with the status of a credit card transaction 
 */
public class UserCreditCardCheckStatusAction extends UserBaseAction
{
	public final static String CREDIT_CARD_TRANSACTION = "transaction";
	private static final String PAYPAL_TRANSACTION_KEY = "custom";
	public static final String CREDIT_CARD_RECHECK_STATUS = "recheckStatus";
	private static final String PAYFLOWLINK_TRANID = "USER1";
	public static final String CREDIT_CARD_RETRY = "retry";
	/**
	 * Used with WAIT_TIME as retryCount * WAIT_TIME >= MAX_WAIT_TIME. A retry of 11 gives 55, so
	 * rechecking continues, while a retry of 12 gives 60 and rechecking stops.
	 */
	public static final int MAX_WAIT_TIME = 60;
	public static final int WAIT_TIME = 5;
	
    public boolean authorize()
    {
        // Only a logged-in user may run this action, which is why execute can read the user token
        // later without a null check.
        return (getWebContext().getLoggedInUserToken() != null);
    }

    public boolean validate()
    {
        return true;
    }
    
    /**
     * Checks five sources in a fixed order: the ccTranNum parameter, then the ccTranNum attribute,
     * then the custom parameter, then the custom attribute, then the USER1 parameter. The first
     * one found wins. It returns -1 when none of them is present. A non-numeric parameter makes
     * parseInt throw, and execute calls this method outside its try block.
     */
    private int getTransactionNumber()
    {
    	//get transaction ID
        if (getWebRequestData().hasParameter("ccTranNum"))
        {
            return Integer.parseInt(getWebRequestData().getParameter("ccTranNum"));        	
        }
        else if (getWebRequestData().hasAttribute("ccTranNum"))
        {
            // The attribute form is the Integer that execute stores under ccTranNum before
            // forwarding.
            Integer transactionId = (Integer)getWebRequestData().getAttribute("ccTranNum");
            return transactionId.intValue();        	
        }
        else if (getWebRequestData().hasParameter(PAYPAL_TRANSACTION_KEY))
        {
        	return Integer.parseInt(getWebRequestData().getParameter(PAYPAL_TRANSACTION_KEY));
        }
        else if (getWebRequestData().hasAttribute(PAYPAL_TRANSACTION_KEY))
        {
        	Integer transactionId = (Integer)getWebRequestData().getAttribute(PAYPAL_TRANSACTION_KEY);
        	return transactionId.intValue();
        }
        else if (getWebRequestData().hasParameter(PAYFLOWLINK_TRANID))
        {
        	return Integer.parseInt(getWebRequestData().getParameter(PAYFLOWLINK_TRANID));
        }

        return -1;
    }

    public Dispatchable execute()
    {
    	CreditCardTran creditCardTran = null;
    	
    	boolean isRecheckStatus = false;
    	String purseName = "";
    	
    	int depositTranNumber = getTransactionNumber();
    	if (depositTranNumber != -1)
		{
	        try
	        {
	        	creditCardTran = 
	        		new CreditCardTranDataBean().getByKey(depositTranNumber);
	        	// A transaction whose account key differs from the current user's key is never
	        	// loaded onto either view.
	        	if (creditCardTran.getAccountKey() != getUser().getKey())
	        	{
	        		getActionMessage().addToNegativeContent("The transaction was not found in your account.");
	        		return getDispatchable(UserAccountViewAction.class);
	        	}
	
	        	purseName = new PurseDataBean().getPurseName(creditCardTran.getPurseKey());
	        	
	        	//get payment gateway
	        	CreditCardManager creditCardManager = new CreditCardManager();
	        	ICreditCardPaymentGateway cardGateway = creditCardManager.getActiveCreditCardGateway();
	        	
	        	//check if transaction status is available
	        	//if so, just confirm the transaction
	        	int transactionStatus = getTransactionStatus();
	        	// Only the presence of x_response_code is tested, not its value. The transaction
	        	// must also still be incomplete or failed, so one that is already confirmed is not
	        	// accepted a second time.
	        	if (transactionStatus != -1 && creditCardTran.getProcessStatus().isIncompleteOrFailed())
	        	{
	        		if (cardGateway.getGatewayType().equals(
	        				CreditCardGatewayType.AuthNetSIMGateway))
	        		{
	        			//mark the transaction as confirmed
	        			creditCardTran.setProcessStatus(CreditCardProcessStatus.Confirmed);
	        			// The persisted result replaces the local reference, so acceptDeposit and
	        			// the receipt both work on the stored state.
	        			creditCardTran = 
	        				new CreditCardTranDataBean().persist(creditCardTran);
	        			
	        			//confirm deposit.
	        			CreditCardTransactionManager creditCardTransactionManager = new CreditCardTransactionManager();
	        			creditCardTransactionManager.acceptDeposit(
	        					creditCardTran.getKey(),
	        					cardGateway.getAccountKey(),
	        					cardGateway.getAccountID());
	        			
	        			//get user info
	        			ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
	        			ValviZoUser user = valviZoUserDataBean.getUserByAccountKey(
	        					creditCardTran.getAccountKey());
	        			
	        			// The receipt view reads these three attributes.
	        			getWebRequestData().setAttribute("purseName", purseName);
	        			getWebRequestData().setAttribute("creditCardTran", creditCardTran);
	        			getWebRequestData().setAttribute("user", user);
	        			
	        			//send user to receipt page
	        			return WebView.userCreditCardReceipt;
	        		}
	        	}
	        	
	        	//determine if the problem may be recoverable otherwise by waiting
	        	if (cardGateway!= null)
	        	{
	        		// Rechecking depends only on post back support. It stays false when the
	        		// gateway is null or an exception was thrown earlier.
	        		isRecheckStatus = cardGateway.isGatewayPostBackSupported();
	        	}
	        }
	        catch (Exception ex)
	        {
	        	// After an error, control falls through to the processing page, and creditCardTran
	        	// may still be null there.
	        	getActionMessage().addToNegativeContent(
	        			"Error checking credit card deposit status.",
	        			ex);
	        }
		}
    	else
    	{
            getActionMessage().addToNegativeContent("Unable to determine transaction number.");
    	}
    	
    	// Defaults to 0 when there is no retry parameter. Integer.valueOf throws on non-numeric
    	// text.
    	Integer retryCount = 0;
    	if (getWebRequestData().hasParameter(CREDIT_CARD_RETRY))
    	{
    		retryCount = Integer.valueOf(getWebRequestData().getParameter(CREDIT_CARD_RETRY));
    	}
    	
    	if (retryCount * WAIT_TIME >= MAX_WAIT_TIME)
    	{
    		//Stop the page from refreshing
    		isRecheckStatus = false;
    		
    		// Safe to read the token here because authorize requires a logged-in user.
    		log.info("Waited " + MAX_WAIT_TIME +  " seconds and received no Post Back " +
    			"notification from PayPal, giving up on forcing the Web Client to wait " +
    			"for user: " + 
    				getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
    	}
    	
    	//the deposit has not been confirmed yet
    	getWebRequestData().setAttribute("ccTranNum", new Integer(depositTranNumber));

    	getWebRequestData().setAttribute("transaction", creditCardTran);
    	// These names match CREDIT_CARD_TRANSACTION, CREDIT_CARD_RECHECK_STATUS and
    	// CREDIT_CARD_RETRY. The retry count is passed on unchanged, because this action never
    	// increments it.
    	getWebRequestData().setAttribute("recheckStatus", isRecheckStatus);
    	getWebRequestData().setAttribute("retry", retryCount);
    	getWebRequestData().setAttribute("purseName", purseName);
    	
        return WebView.userCreditCardProcess;
    }
    
    private int getTransactionStatus()
    {
    	// The result is parsed as an integer, and -1 means no response code was posted.
    	if (getWebRequestData().hasParameter("x_response_code"))
    	{
    		return Integer.parseInt(getWebRequestData().getParameter("x_response_code"));
    	}
    	
    	return -1;
    }
}
