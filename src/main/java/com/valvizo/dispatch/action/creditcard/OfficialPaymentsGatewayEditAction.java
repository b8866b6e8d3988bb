/*
 * Loads an Official Payments gateway for editing and shows it beside the currently active gateway.
 * validate runs before execute and rejects a non-integer creditCardGatewayKey, so parseInt in
 * execute does not hit a format error. Without a key the view gets a null gateway.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.OfficialPaymentsGateway;

public class OfficialPaymentsGatewayEditAction extends BaseCreditCardGatewayAction
{
	public boolean authorize()
	{
		return performStandardEditAuthorization();
	}

	public boolean validate()
	{
		Validator v = new Validator();
		if(getWebRequestData().hasParameter("creditCardGatewayKey"))
		{
			String keyString = getWebRequestData().getParameter("creditCardGatewayKey");
			v.check(InputCheck.isInt(keyString), "Cannot retrieve Credit Card Gateway using non-integer key: " + keyString + '.');
		}

		return checkValidator(v);
	}

	public Dispatchable execute()
	{
		OfficialPaymentsGateway ccg = null;
		CreditCardGateway activeGateway = null;
		try
		{
			CreditCardGatewayDataBean db = new CreditCardGatewayDataBean();
			if(getWebRequestData().hasParameter("creditCardGatewayKey"))
			{
				int ccgkey = Integer.parseInt(getWebRequestData().getParameter("creditCardGatewayKey"));
				ccg = db.getOfficialPaymentsGatewayByKey(ccgkey);
			}
			activeGateway = db.getActiveGateway();
		}
		catch (Exception ex)
		{
			// A load failure becomes a message instead of an exception, so the view still renders,
			// and any value not loaded before the error stays null.
			getActionMessage().addToNegativeContent("Error loading Credit Card Gateway: " + ex.getMessage(), ex);
		}

		// Delete stays allowed only if it already was and the gateway exists and is persistent, so
		// a new or unloaded gateway cannot be deleted.
		setAllowDelete(isAllowDelete() && ccg != null && ccg.isPersistent());
		getWebRequestData().setAttribute("creditCardGateway", ccg);
		getWebRequestData().setAttribute("activeGateway", activeGateway);
		return WebView.OfficialPaymentsGatewayView;
	}
}
