/*
 * Handles the post of the PelmeLin uPay edit form. execute finds the gateway by the posted key or
 * starts a new one. On save it copies every form field onto the gateway and persists it; on delete
 * it flags the gateway deleted and persists it; both branches continue to the gateway list.
 * validate checks the shared fields plus web service URL, site URL, site ID and timeout, and
 * leaves username, password and link texts unchecked. After a save the edit page is remembered in
 * the session, and the active gateway is test-built to report whether it works.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PelmeLinGateway;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Saves the PelmeLin uPay gateway from its edit form, or flags it deleted, depending on the button pressed.
 */
public class PelmeLinGatewaySaveAction extends BaseCreditCardGatewayAction {

	/**
	 * Request parameter names the edit form posts.
	 */
	public static final String WEB_SERVICE_URL = "webServiceUrl";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String UPAY_SITE_URL = "uPaySiteUrl";
	public static final String UPAY_SITE_ID = "uPaySiteId";
	public static final String TIMEOUT_SECONDS = "timeoutSeconds";
	public static final String SUCCESS_LINK_TEXT = "successLinkText";
	public static final String ERROR_LINK_TEXT = "errorLinkText";
	public static final String CANCEL_LINK_TEXT = "cancelLinkText";
	public static final String MAIL_RECEIPT = "mailReceipt";

	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	public boolean validate() {
		Validator v = new Validator();
		checkCommonGatewayFields(v);
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(WEB_SERVICE_URL)), "Web Service URL required.");
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(UPAY_SITE_URL)), "uPay Site URL required.");
		// The site ID accepts zero, while the timeout below must be at least one; both checks let
		// execute parse these fields without a NumberFormatException.
		v.check(InputCheck.isIntZeroOrMore(getWebRequestData().getParameter(UPAY_SITE_ID)), "The uPay Site ID must be a number greater than or equal to zero.");
		v.check(InputCheck.isIntGreaterThanZero(getWebRequestData().getParameter(TIMEOUT_SECONDS)), "The timeout seconds must be a number greater than zero.");
		return checkValidator(v);
	}

	public Dispatchable execute() {
		PelmeLinGateway gateway = null;
		int gatewayKey = getPostedGatewayKey();
		// A key of -1 is treated as no existing gateway, so the lookup is skipped and a new
		// gateway is built below.
		if (gatewayKey != -1) {
			try {
				gateway = new CreditCardGatewayDataBean().getPelmeLinGatewayByKey(gatewayKey);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error retrieving credit card gateway with key " + gatewayKey + '.', ex);
			}
		}
		// This also covers a key that matched nothing or whose lookup threw, so the rest of
		// execute always has a gateway to work on.
		if (gateway == null) {
			gateway = new PelmeLinGateway();
		}

		Dispatchable nextView = null;
		if (SaveButtonTag.isPressed(getWebRequestData())) {
			fillCommonGatewayFields(gateway);
			gateway.setWebServiceUrl(getWebRequestData().getParameter(WEB_SERVICE_URL));
			gateway.setUsername(getWebRequestData().getParameter(USERNAME));
			gateway.setPassword(getWebRequestData().getParameter(PASSWORD));
			gateway.setUPaySiteUrl(getWebRequestData().getParameter(UPAY_SITE_URL));
			gateway.setUPaySiteId(Integer.parseInt(getWebRequestData().getParameter(UPAY_SITE_ID)));
			gateway.setTimeoutSeconds(Integer.parseInt(getWebRequestData().getParameter(TIMEOUT_SECONDS)));
			gateway.setSuccessLinkText(getWebRequestData().getParameter(SUCCESS_LINK_TEXT));
			gateway.setErrorLinkText(getWebRequestData().getParameter(ERROR_LINK_TEXT));
			gateway.setCancelLinkText(getWebRequestData().getParameter(CANCEL_LINK_TEXT));
			// The field is a checkbox: present in the post means true, absent means false.
			gateway.setMailReceipt(getWebRequestData().hasParameter(MAIL_RECEIPT));
			try {
				// The returned object replaces the local one so that getKey below gives the stored
				// key; if persisting throws, the unsaved gateway is kept and its key is used
				// instead.
				gateway = new CreditCardGatewayDataBean().persistPelmeLinGateway(gateway);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error saving PelmeLin uPay gateway.", ex);
			}
			getWebContext().getSession().rememberView(
					getActionURI(PelmeLinGatewayEditAction.class, CREDIT_CARD_GATEWAY_KEY + "=" + gateway.getKey()),
					"PelmeLin uPay: " + gateway.getAccountID());

			// Reports whether the active gateway, which need not be this one, can be built.
			try {
				new CreditCardManager().getActiveCreditCardGateway();
				getActionMessage().addToPositiveContent("The PelmeLin uPay payment gateway has been saved and appears to be valid");
			} catch (Throwable tbl) {
				getActionMessage().addToNegativeContent("Unable to instantiate PelmeLin uPay payment gateway", tbl);
			}
			nextView = getDispatchable(CreditCardGatewayListAction.class);
		} else if (DeleteButtonTag.isPressed(getWebRequestData())) {
			// The record is kept and only flagged as deleted.
			gateway.setDeleted(true);
			try {
				new CreditCardGatewayDataBean().persistPelmeLinGateway(gateway);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error deleting credit card gateway.", ex);
			}
			nextView = getDispatchable(CreditCardGatewayListAction.class);
		}
		// The result is null when neither the save nor the delete button was pressed.
		return nextView;
	}
}
