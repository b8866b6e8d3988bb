/*
 * Lets an administrator pick which kind of credit card gateway to create. execute checks which
 * button was pressed and forwards to the matching edit action, and when no known button was
 * pressed it shows a page listing the selectable gateways. The button names are the gateway types'
 * short names, so the keys sent to the choice page must match the names compared in execute.
 * authorize requires a logged-in admin with write access to this action's ACL code, while validate
 * accepts every request.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.webtags.ButtonTag;

import java.util.ArrayList;
import java.util.List;

public class NewCreditCardGatewayAction extends BaseCreditCardGatewayAction
{
	public static final String CREATE_CREDIT_CARD_GATEWAY = "createCreditCardGateway";
	public static final String CANCEL_KEY = "Cancel";
	
	/**
	 * The checks run in order: a missing token fails first, so getMembership is only called when a
	 * user is logged in; then admin membership is required, then write access for getACLCode().
	 */
	public boolean authorize()
	{
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		if(token == null) 
			return false;
		if (! token.getMembership().isAdmin())
			return false;
		if(!token.getMembership().hasWriteAccess(getACLCode()))
			return false;
		return true;
	}

	public boolean validate()
	{
		return true;
	}

	private Dispatchable serveChoices()
	{
		// The key and logo lists are parallel, so entry i of the logo list is the image for the
		// gateway at index i of the key list; add or remove entries in pairs to keep them aligned.
		List<String> ccgKeyList = new ArrayList<String>();
		List<String> ccgLogoList = new ArrayList<String>();
		
		ccgKeyList.add(CreditCardGatewayType.PayPalStandardGateway.getShortName());
		ccgLogoList.add("/images/logo/paypal-logo.png");
		
		ccgKeyList.add(CreditCardGatewayType.QuikPAYGateway.getShortName());
		ccgLogoList.add("/images/logo/quikpay-logo.png");
		
		ccgKeyList.add(CreditCardGatewayType.AuthNetSIMGateway.getShortName());
		ccgLogoList.add("/images/logo/authnet-logo.png");
		
		ccgKeyList.add(CreditCardGatewayType.PelmeLinGateway.getShortName());
		ccgLogoList.add("/images/logo/pelmelin-logo.png");
		
		ccgKeyList.add(CreditCardGatewayType.CashNetGateway.getShortName());
		ccgLogoList.add("/images/logo/cashnet-logo.png");
		
		ccgKeyList.add(CreditCardGatewayType.PayflowLinkGateway.getShortName());
		ccgLogoList.add("/images/logo/payflow-link-logo.png");
		
		ccgKeyList.add(CreditCardGatewayType.OfficialPaymentsGateway.getShortName());
		ccgLogoList.add("/images/logo/official-payments-logo.png");
		
		// Both lists reach the view as request attributes under these fixed names, which the view
		// must read by the same names.
		getWebRequestData().setAttribute("creditCardGatewayKeyList", ccgKeyList);
		getWebRequestData().setAttribute("creditCardGatewayLogoList", ccgLogoList);
		
		return WebView.newCreditCardGatewayView;
	}

	public Dispatchable execute()
	{
		Dispatchable result = null;
		
		// Cancel is tested first, so it wins even if a gateway button is also present; after that
		// the first matching branch decides.
		if(ButtonTag.isPressed(getWebRequestData(), CANCEL_KEY))
		{
			result = getDispatchable(CreditCardGatewayListAction.class);
		}
		else if(ButtonTag.isPressed(getWebRequestData(), CreditCardGatewayType.PayPalProGateway.getShortName()))
		{
			result = getDispatchable(PayPalProGatewayEditAction.class);
		}
		else if(ButtonTag.isPressed(getWebRequestData(), CreditCardGatewayType.PayPalStandardGateway.getShortName()))
		{
			result = getDispatchable(PayPalStandardGatewayEditAction.class);
		}
		else if(ButtonTag.isPressed(getWebRequestData(), CreditCardGatewayType.QuikPAYGateway.getShortName()))
		{
			result = getDispatchable(QuikPAYGatewayEditAction.class);
		}
		else if(ButtonTag.isPressed(getWebRequestData(), CreditCardGatewayType.AuthNetSIMGateway.getShortName()))
		{
			result = getDispatchable(AuthNetSIMGatewayEditAction.class);
		}
		else if(ButtonTag.isPressed(getWebRequestData(), CreditCardGatewayType.PelmeLinGateway.getShortName()))
		{
			result = getDispatchable(PelmeLinGatewayEditAction.class);
		}
		else if(ButtonTag.isPressed(getWebRequestData(), CreditCardGatewayType.CashNetGateway.getShortName()))
		{
			result = getDispatchable(CashNetGatewayEditAction.class);
		}
		else if(ButtonTag.isPressed(getWebRequestData(), CreditCardGatewayType.PayflowProGateway.getShortName()))
		{
			result = getDispatchable(PayflowProGatewayEditAction.class);
		}
		else if(ButtonTag.isPressed(getWebRequestData(), CreditCardGatewayType.PayflowLinkGateway.getShortName()))
		{
			result = getDispatchable(PayflowLinkGatewayEditAction.class);
		}
		else if(ButtonTag.isPressed(getWebRequestData(), CreditCardGatewayType.OfficialPaymentsGateway.getShortName()))
		{
			result = getDispatchable(OfficialPaymentsGatewayEditAction.class);
		}
		else
		{
			// A request with no recognized button, such as the first visit, renders the choice
			// page.
			result = serveChoices();
		}
		
		return result;
	}
}
