/*
 * Prepares the Payflow Pro gateway edit page. validate rejects a key that is present but not an
 * integer. execute loads the gateway that key names, and also the currently active gateway, and
 * passes both to the view.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.PayflowProGateway;

/**
 * Shows the Payflow Pro gateway named by creditCardGatewayKey, or an empty form for a new one.
 */
public class PayflowProGatewayEditAction extends BaseCreditCardGatewayAction {

	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	public boolean validate() {
		Validator validator = new Validator();
		// A missing key is allowed and means a new gateway.
		if (getWebRequestData().hasParameter(CREDIT_CARD_GATEWAY_KEY)) {
			String ccgKeyString = getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_KEY);
			validator.check(InputCheck.isInt(ccgKeyString), "Cannot retrieve Credit Card Gateway using non-integer key: " +
					ccgKeyString + '.');
		}
		return checkValidator(validator);
	}

	public Dispatchable execute() {
		PayflowProGateway gateway = null;
		CreditCardGateway activeGateway = null;

		try {
			CreditCardGatewayDataBean gatewayDataBean = new CreditCardGatewayDataBean();
			if (getWebRequestData().hasParameter(CREDIT_CARD_GATEWAY_KEY)) {
				int gatewayKey = Integer.parseInt(getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_KEY));
				// Only reached when a key was posted; without one gateway remains null, which the
				// view treats as a new entry.
				gateway = gatewayDataBean.getPayflowProGatewayByKey(gatewayKey);
			}
			// Read even for a new gateway; if loading the named gateway throws, this is skipped
			// and stays null.
			activeGateway = gatewayDataBean.getActiveGateway();
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error loading Credit Card Gateway: " + ex.getMessage(), ex);
		}

		// Delete is offered only for a gateway that is already stored and only when the inherited
		// flag allows it.
		setAllowDelete(isAllowDelete() && gateway != null && gateway.isPersistent());

		getWebRequestData().setAttribute("creditCardGateway", gateway);
		getWebRequestData().setAttribute("activeGateway", activeGateway);

		return WebView.PayflowProGatewayView;
	}
}
