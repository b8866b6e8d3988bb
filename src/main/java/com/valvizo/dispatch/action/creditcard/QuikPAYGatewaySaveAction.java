/*
 * Handles the post of the QuikPAY edit form. execute resolves the gateway from the posted key or
 * builds a new one. On save it copies the form fields onto it, persists it, remembers its edit
 * page in the session and test-builds the active gateway. On delete it flags the gateway deleted
 * and persists it. Both branches continue to the gateway list. validate checks the shared fields
 * plus server, secret key, order type and retries allowed; the order description may be empty.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.QuikPAYGateway;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Saves the QuikPAY gateway from its edit form, or flags it deleted, depending on the button pressed.
 */
public class QuikPAYGatewaySaveAction extends BaseCreditCardGatewayAction {

	/**
	 * Request parameter names the edit form posts.
	 */
	public static final String SERVER = "server";
	public static final String SECRET_KEY = "secretKey";
	public static final String ORDER_TYPE = "orderType";
	public static final String ORDER_DESCRIPTION = "orderDescription";
	public static final String RETRIES_ALLOWED = "retriesAllowed";

	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	public boolean validate() {
		Validator v = new Validator();
		checkCommonGatewayFields(v);
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(SERVER)), "Server URL required.");
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(SECRET_KEY)), "Secret Key required.");
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(ORDER_TYPE)), "Order Type required.");
		// Zero retries is accepted; this check also keeps the parseInt in execute from throwing.
		v.check(InputCheck.isIntZeroOrMore(getWebRequestData().getParameter(RETRIES_ALLOWED)), "The number of retries allowed must be a number greater than or equal to zero.");
		return checkValidator(v);
	}

	public Dispatchable execute() {
		QuikPAYGateway gateway = null;
		int gatewayKey = getPostedGatewayKey();
		// A key of -1 is treated as no existing gateway, so no lookup is made.
		if (gatewayKey != -1) {
			try {
				gateway = new CreditCardGatewayDataBean().getQuikPAYGatewayByKey(gatewayKey);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error retrieving credit card gateway with key " + gatewayKey + '.', ex);
			}
		}
		// A missing key, a key with no match and a failed lookup all end here, so both branches
		// below always have a gateway to work on.
		if (gateway == null) {
			gateway = new QuikPAYGateway();
		}

		Dispatchable nextView = null;
		if (SaveButtonTag.isPressed(getWebRequestData())) {
			fillCommonGatewayFields(gateway);
			gateway.setServer(getWebRequestData().getParameter(SERVER));
			gateway.setSecretKey(getWebRequestData().getParameter(SECRET_KEY));
			gateway.setOrderType(getWebRequestData().getParameter(ORDER_TYPE));
			gateway.setOrderDescription(getWebRequestData().getParameter(ORDER_DESCRIPTION));
			gateway.setRetriesAllowed(Integer.parseInt(getWebRequestData().getParameter(RETRIES_ALLOWED)));
			try {
				// The result is reassigned so that getKey in the remembered link is the stored
				// key; if persisting throws, the unsaved object stays and its key is used.
				gateway = new CreditCardGatewayDataBean().persistQuikPAYGateway(gateway);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error saving QuikPAY gateway.", ex);
			}
			getWebContext().getSession().rememberView(
					getActionURI(QuikPAYGatewayEditAction.class, CREDIT_CARD_GATEWAY_KEY + "=" + gateway.getKey()),
					"QuikPAY: " + gateway.getAccountID());

			// Reports whether the active gateway, which need not be this one, can be built.
			try {
				new CreditCardManager().getActiveCreditCardGateway();
				getActionMessage().addToPositiveContent("The QuikPAY payment gateway has been saved and appears to be valid");
			} catch (Throwable tbl) {
				getActionMessage().addToNegativeContent("Unable to instantiate QuikPAY payment gateway", tbl);
			}
			nextView = getDispatchable(CreditCardGatewayListAction.class);
		} else if (DeleteButtonTag.isPressed(getWebRequestData())) {
			// The record is kept and only flagged as deleted.
			gateway.setDeleted(true);
			try {
				new CreditCardGatewayDataBean().persistQuikPAYGateway(gateway);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error deleting credit card gateway.", ex);
			}
			nextView = getDispatchable(CreditCardGatewayListAction.class);
		}
		// The result is null if neither button was pressed.
		return nextView;
	}
}
