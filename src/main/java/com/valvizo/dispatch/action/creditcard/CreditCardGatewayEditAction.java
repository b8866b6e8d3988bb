/*
 * Routes an edit request to the edit action for one gateway type. validate makes sure
 * creditCardGatewayTypeKey is numeric. execute then parses it, looks up the matching
 * CreditCardGatewayType and returns the dispatchable of that type's edit action.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;

public class CreditCardGatewayEditAction extends BaseCreditCardGatewayAction {

	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	public boolean validate() 
    { 	
    	Validator validator = new Validator();
    	
    	// This check is what lets execute call Integer.parseInt on the same parameter without its
    	// own error handling.
    	validator.check(InputCheck.isNumeric( getWebRequestData().getParameter("creditCardGatewayTypeKey") ), "Invalid Credit Card Gateway Type.");
    	
    	return checkValidator(validator); 
    }

	public Dispatchable execute() 
    {
		int creditCardGatewayTypeKey = 
		    Integer.parseInt( getWebRequestData().getParameter("creditCardGatewayTypeKey") );
		// The found type is compared with equals against each known gateway type in turn, and the
		// first match selects the edit action class.
		CreditCardGatewayType gatewayType = 
		    CreditCardGatewayType.findByKey(creditCardGatewayTypeKey); 
		Dispatchable result = null;
		
		if ( CreditCardGatewayType.QuikPAYGateway.equals(gatewayType) )
		{
			result = getDispatchable(QuikPAYGatewayEditAction.class);
		}
		else if ( CreditCardGatewayType.PayPalProGateway.equals(gatewayType) )
		{
			result = getDispatchable(PayPalProGatewayEditAction.class);
		}
        else if ( CreditCardGatewayType.PayPalStandardGateway.equals(gatewayType) )
        {
            result = getDispatchable(PayPalStandardGatewayEditAction.class);
        } 
        else if ( CreditCardGatewayType.AuthNetSIMGateway.equals(gatewayType) )
        {
            result = getDispatchable(AuthNetSIMGatewayEditAction.class);
        } 
        else if ( CreditCardGatewayType.PelmeLinGateway.equals(gatewayType) )
        {
            result = getDispatchable(PelmeLinGatewayEditAction.class);
        }
        else if ( CreditCardGatewayType.CashNetGateway.equals(gatewayType) )
        {
            result = getDispatchable(CashNetGatewayEditAction.class);
        }		
		else if ( CreditCardGatewayType.PayflowProGateway.equals(gatewayType) )
		{
			result = getDispatchable(PayflowProGatewayEditAction.class);
		}		
		else if ( CreditCardGatewayType.PayflowLinkGateway.equals(gatewayType) )
		{
			result = getDispatchable(PayflowLinkGatewayEditAction.class);
		}
		else if ( CreditCardGatewayType.OfficialPaymentsGateway.equals(gatewayType) )
		{
			result = getDispatchable(OfficialPaymentsGatewayEditAction.class);
		}
		
		// If the key matches none of the nine listed types, result stays null.
		return result;
    }
}
