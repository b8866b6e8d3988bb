/*
 * Prepares the edit page for a PayPal Pro gateway. validate() rejects a non-integer
 * creditCardGatewayKey, and execute() loads that gateway when a key is given, plus the active
 * gateway. It stores both as request attributes and returns the PayPal gateway view.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.PayPalProGateway;

public class PayPalProGatewayEditAction extends BaseCreditCardGatewayAction {

	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	public boolean validate() {

		Validator validator = new Validator();

		// Constraint on Credit Card Gateway parameter key
		if (getWebRequestData().hasParameter("creditCardGatewayKey")) {
			String ccgKeyString = getWebRequestData().getParameter("creditCardGatewayKey");
			validator.check(InputCheck.isInt(ccgKeyString), "Cannot retrieve Credit Card Gateway using non-integer key: " +
					ccgKeyString + '.');
		}

		return checkValidator(validator);
	}

	public Dispatchable execute() {

		PayPalProGateway gateway = null;
		CreditCardGateway activeGateway = null;

		// Any load failure is reported as a message and leaves whatever was not yet loaded null;
		// the view is still returned.
		try {
			CreditCardGatewayDataBean gatewayDataBean = new CreditCardGatewayDataBean();
			if (getWebRequestData().hasParameter("creditCardGatewayKey")) {
				int gatewayKey = Integer.parseInt( getWebRequestData().getParameter("creditCardGatewayKey") );
				gateway = gatewayDataBean.getPayPalProGatewayByKey(gatewayKey);
			}

			activeGateway = gatewayDataBean.getActiveGateway();
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error loading Credit Card Gateway: " + ex.getMessage(), ex);
		}

		// Delete stays allowed only if it already was and the gateway is persistent; without a
		// key, gateway is null and delete is turned off.
		setAllowDelete(isAllowDelete() && gateway != null && gateway.isPersistent());

		getWebRequestData().setAttribute("creditCardGateway", gateway);
		getWebRequestData().setAttribute("activeGateway", activeGateway);

		return WebView.payPalGatewayView;
	}

}
