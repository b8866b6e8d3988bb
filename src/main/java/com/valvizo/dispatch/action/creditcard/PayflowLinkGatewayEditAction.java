/*
 * Loads the Payflow Link gateway named by the request's creditCardGatewayKey, along with the
 * currently active gateway, and puts both on the request for the gateway view. Delete is allowed
 * only when the loaded gateway is already persistent.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.PayflowLinkGateway;

/**
 * Edits a Payflow link
 * 
 */
public class PayflowLinkGatewayEditAction extends
		BaseCreditCardGatewayAction {
	@Override
	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	@Override
	public boolean validate() {
		Validator v = new Validator();

		if (getWebRequestData()
				.hasParameter("creditCardGatewayKey")) {
			String ccgKeyString = getWebRequestData()
					.getParameter(
							"creditCardGatewayKey");

			// A missing key passes validation, since it means no stored gateway is being opened;
			// only a key that is present but not an integer is rejected.
			v.check(InputCheck.isInt(ccgKeyString),
					"Cannot retrieve Credit Card Gateway using non-integer key: "
							+ ccgKeyString + '.');
		}

		return checkValidator(v);
	}

	@Override
	public Dispatchable execute() {
		PayflowLinkGateway payflowLink = null;

		CreditCardGateway activeGateway = null;

		// Both loads share one try, so a failed key lookup also leaves activeGateway null, and the
		// error is reported as a negative message instead of being thrown.
		try {
			CreditCardGatewayDataBean gatewayDataBean = new CreditCardGatewayDataBean();

			if (getWebRequestData()
					.hasParameter(
							"creditCardGatewayKey")) {
				int gatewayKey = Integer
						.parseInt(getWebRequestData()
								.getParameter(
										"creditCardGatewayKey"));

				payflowLink = gatewayDataBean
						.getPayflowLinkGatewayByKey(gatewayKey);
			}

			activeGateway = gatewayDataBean.getActiveGateway();
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error loading Credit Card Gateway: " + ex.getMessage(), ex);
		}

		/*
		 * If the gateway was successfully loaded, then we only allow the
		 * gateway to be deleted if it is persistent.
		 */
		setAllowDelete(isAllowDelete() && (payflowLink != null) && payflowLink.isPersistent());

		// Null when no key was sent or loading failed.
		getWebRequestData()
				.setAttribute("creditCardGateway",
						payflowLink);

		getWebRequestData().setAttribute(
				"activeGateway", activeGateway);

		return WebView.PayflowLinkGatewayView;
	}
}
