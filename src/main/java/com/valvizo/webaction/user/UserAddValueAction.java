package com.valvizo.webaction.user;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.creditcard.gateway.ICreditCardPaymentGateway;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.types.CreditCardMask;
import com.valvizo.value.PayPointPurse;

import java.util.HashMap;
import java.util.Map;

/**
 * Prepares the add value page: the purses at the session's PayPoint and the card brands the active
 * gateway accepts.
 */
public class UserAddValueAction extends UserBaseAction
{
    public boolean authorize()
    {
        return (getWebContext().getLoggedInUserToken() != null);
    }

    /**
     * The available purses for a user.
     * This already takes into account the PayPoint that is tied to the users session
     */
    private Map<Integer, PayPointPurse> purseKeyToPayPointPurseMap = new HashMap<Integer, PayPointPurse>();
    public Map<Integer, PayPointPurse> getPurseKeyToPayPointPurseMap() {
		return purseKeyToPayPointPurseMap;
	}

    private ValviZoUserToken token;
    
	public ValviZoUserToken getToken() {
		return token;
	}

	public boolean validate()
    {
        return true;
    }

    public Dispatchable execute()
    {
        //load purses for this point
        try
        {
        	//get the current User from session
            token = getWebContext().getLoggedInUserToken();

            PayPointManager payPointManager = new PayPointManager();
            // Sets the token's purses for this PayPoint before the page reads them. A failure here
            // or in the map load is reported, the map stays empty, and the page still renders.
            payPointManager.setAvailablePursesByPayPoint(token, 
            		getClientSettings().getPayPointKey(), getClientSettings().getKey());
            
            //get the available PayPoint purses
            PayPointPurseDataBean payPointPurseDataBean = new PayPointPurseDataBean();
            purseKeyToPayPointPurseMap = payPointPurseDataBean.getPayPointPursesAsMap(
            		getClientSettings().getPayPointKey());
        }
        catch(Exception ex)
        {
            getActionMessage().addToNegativeContent(
                    "Error loading PayPoint purses: " + ex.getMessage(),
                    ex);
        }
        
        //by default, allow to collect credit card info at our location, 
        //the gateway may override this though
        boolean localCreditCardInfoCollection = true;
       
        CreditCardManager manager = new CreditCardManager();
        // A null result means no gateway is configured, which is handled below.
        ICreditCardPaymentGateway cardGateway =  manager.getActiveCreditCardGatewaySilently();

        // Without a gateway, the user is sent back to print job selection with an error instead of
        // getting a form that cannot be paid.
        if (cardGateway != null)
        {
        	//If the gateway is a remote info collect type, this location won't collect
        	//any credit card info.
        	if (cardGateway != null && cardGateway.isRemoteInfoCollection())
        	{
        		// With remote collection, card details are entered at the gateway, so this page
        		// must not ask for them.
        		localCreditCardInfoCollection = false;
        	}
        	
            // Each brand flag is read from the same cardsAccepted mask.
            getWebRequestData().setAttribute("acceptsAmericanExpress", 
                    CreditCardMask.containsAmericanExpress(
                            cardGateway.cardsAccepted()));
            
            getWebRequestData().setAttribute("acceptsVisa", 
                    CreditCardMask.containsVisa(
                            cardGateway.cardsAccepted()));
            
            getWebRequestData().setAttribute("acceptsMasterCard", 
                    CreditCardMask.containsMasterCard(
                            cardGateway.cardsAccepted()));
            
            getWebRequestData().setAttribute("acceptsDiscover", 
                    CreditCardMask.containsDiscover(
                            cardGateway.cardsAccepted()));

            getWebRequestData().setAttribute("localCreditCardInfoCollection",
            		localCreditCardInfoCollection);

            return WebView.userAddValueView;
        }
        else
        {
            getActionMessage().addToNegativeContent("Payment Gateway not set up.");
            
            //return to the print job page
            return Action.getDispatchable(UserPrintJobSelectionAction.class);
        }
    }

}
