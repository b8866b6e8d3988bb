/*
 * Handles the Payflow Pro gateway form post. validate checks the common gateway fields through the
 * base class, then the four client credentials, a positive timeout and a known environment.
 * execute loads the posted gateway or starts a new one. Save copies every field onto it, persists
 * it, checks that the active gateway can be instantiated, and moves on to the gateway list. Delete
 * flags the gateway and persists it. With neither button pressed, execute returns null.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.types.PayflowProEnvironmentType;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PayflowProGateway;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Saves the Payflow Pro gateway from its edit form, or flags it deleted, depending on the button pressed.
 */
public class PayflowProGatewaySaveAction extends BaseCreditCardGatewayAction {

	/**
	 * Request parameter names the edit form posts.
	 */
	public static final String USERNAME_KEY = "clientUserName";
	public static final String VENDOR_KEY = "clientVendor";
	public static final String PARTNER_KEY = "partnerKey";
	public static final String PASSWORD_KEY = "clientPassword";
	public static final String ENVIRONMENT_KEY = "environmentKey";
	public static final String TIMEOUT_KEY = "timeOutSeconds";
	public static final String MERCHANT_NAME_KEY = "invoiceMerchantName";
	public static final String MERCHANT_DESCRIPTION_KEY = "invoiceMerchantDescription";
	public static final String COMMENT_KEY = "transactionComment1";
	public static final String PO_NUMBER_KEY = "purchaseOrderNumber";

	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	public boolean validate() {
		Validator v = new Validator();
		checkCommonGatewayFields(v);
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(USERNAME_KEY)), "Username Required");
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(VENDOR_KEY)), "Vendor Required");
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(PARTNER_KEY)), "Partner Required");
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(PASSWORD_KEY)), "Password Required");
		// Rejects, for example, "0", "-5" and "abc"; accepts "30".
		v.check(InputCheck.isIntGreaterThanZero(getWebRequestData().getParameter(TIMEOUT_KEY)), "The timeout seconds must be a number greater than zero.");
		// isInt is tested first and && short-circuits, so parseInt never sees a non-numeric value.
		v.check(InputCheck.isInt(getWebRequestData().getParameter(ENVIRONMENT_KEY)) && PayflowProEnvironmentType.findByKey(Integer.parseInt(getWebRequestData().getParameter(ENVIRONMENT_KEY))) != null, "An environment must be selected.");
		return checkValidator(v);
	}

	public Dispatchable execute() {
		PayflowProGateway gateway = null;
		// -1 skips the lookup; a null result, whether new or from a failed lookup, is replaced by
		// a fresh gateway below.
		int gatewayKey = getPostedGatewayKey();
		if (gatewayKey != -1) {
			try {
				gateway = new CreditCardGatewayDataBean().getPayflowProGatewayByKey(gatewayKey);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error retrieving credit card gateway with key " + gatewayKey + '.', ex);
			}
		}
		if (gateway == null) {
			gateway = new PayflowProGateway();
		}

		Dispatchable nextView = null;
		if (SaveButtonTag.isPressed(getWebRequestData())) {
			fillCommonGatewayFields(gateway);
			gateway.setClientUsername(getWebRequestData().getParameter(USERNAME_KEY));
			gateway.setClientVendor(getWebRequestData().getParameter(VENDOR_KEY));
			gateway.setPartner(getWebRequestData().getParameter(PARTNER_KEY));
			gateway.setClientPassword(getWebRequestData().getParameter(PASSWORD_KEY));
			// Both parseInt calls count on validate having accepted the timeout and environment
			// keys.
			gateway.setTimeOutSeconds(Integer.parseInt(getWebRequestData().getParameter(TIMEOUT_KEY)));
			gateway.setEnvironment(PayflowProEnvironmentType.findByKey(Integer.parseInt(getWebRequestData().getParameter(ENVIRONMENT_KEY))));
			// The invoice, comment and purchase order fields are optional and are stored exactly
			// as posted.
			gateway.setInvoiceMerchantName(getWebRequestData().getParameter(MERCHANT_NAME_KEY));
			gateway.setInvoiceMerchantDescription(getWebRequestData().getParameter(MERCHANT_DESCRIPTION_KEY));
			gateway.setTransactionComment1(getWebRequestData().getParameter(COMMENT_KEY));
			gateway.setPurchaseOrderNumber(getWebRequestData().getParameter(PO_NUMBER_KEY));
			try {
				// The persisted result replaces the local object, so the remembered URI below
				// carries its key.
				gateway = new CreditCardGatewayDataBean().persistPayflowProGateway(gateway);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error saving Payflow Pro gateway.", ex);
			}
			getWebContext().getSession().rememberView(
					getActionURI(PayflowProGatewayEditAction.class, CREDIT_CARD_GATEWAY_KEY + "=" + gateway.getKey()),
					"Payflow Pro: " + gateway.getAccountID());

			// Reports whether the active gateway, which need not be this one, can be built.
			try {
				new CreditCardManager().getActiveCreditCardGateway();
				getActionMessage().addToPositiveContent("The Payflow Pro payment gateway has been saved and appears to be valid");
			} catch (Throwable tbl) {
				getActionMessage().addToNegativeContent("Unable to instantiate Payflow Pro payment gateway", tbl);
			}
			// The list page follows a save even when an error was reported above.
			nextView = getDispatchable(CreditCardGatewayListAction.class);
		} else if (DeleteButtonTag.isPressed(getWebRequestData())) {
			// The record is kept and only flagged as deleted.
			gateway.setDeleted(true);
			try {
				new CreditCardGatewayDataBean().persistPayflowProGateway(gateway);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error deleting credit card gateway.", ex);
			}
			nextView = getDispatchable(CreditCardGatewayListAction.class);
		}
		// Null when neither Save nor Delete was pressed.
		return nextView;
	}
}
