/*
 * Handles the PayPal Pro gateway form post. validate checks the common gateway fields through the
 * base class, then the API credentials, the environment, and the one credential the chosen
 * authentication type needs. execute loads the posted gateway or starts a new one. Save copies
 * every field onto it, persists it, checks that the active gateway can be instantiated, and moves
 * on to the gateway list. Delete flags the gateway and persists it. With neither button pressed,
 * execute returns null.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.types.PayPalAuthenticationType;
import com.valvizo.types.PayPalEnvironmentType;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PayPalProGateway;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Saves the PayPal Pro gateway from its edit form, or flags it deleted, depending on the button pressed.
 */
public class PayPalProGatewaySaveAction extends BaseCreditCardGatewayAction {

	/**
	 * Request parameter names the edit form posts.
	 */
	public static final String API_USERNAME = "apiUsername";
	public static final String API_PASSWORD = "apiPassword";
	public static final String API_SIGNATURE = "apiSignature";
	public static final String CERTIFICATE_FILE = "certificateFile";
	public static final String PRIVATE_KEY_PASSWORD = "privateKeyPassword";
	public static final String ENVIRONMENT_KEY = "environmentKey";
	public static final String AUTHENTICATION_TYPE_KEY = "authenticationTypeKey";

	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	public boolean validate() {
		Validator v = new Validator();
		checkCommonGatewayFields(v);
		// Username and password are required whatever the authentication type.
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(API_USERNAME)), "API Username required.");
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(API_PASSWORD)), "API Password required.");
		// isInt runs first and && short-circuits, so a non-numeric key fails the check instead of
		// throwing in parseInt.
		v.check(InputCheck.isInt(getWebRequestData().getParameter(ENVIRONMENT_KEY)) && PayPalEnvironmentType.findByKey(Integer.parseInt(getWebRequestData().getParameter(ENVIRONMENT_KEY))) != null, "An environment must be selected.");
		// Null when the key is not a number or matches no type; this value then picks which
		// credential is required.
		PayPalAuthenticationType authType = InputCheck.isInt(getWebRequestData().getParameter(AUTHENTICATION_TYPE_KEY)) ? PayPalAuthenticationType.findByKey(Integer.parseInt(getWebRequestData().getParameter(AUTHENTICATION_TYPE_KEY))) : null;
		v.check(authType != null, "An authentication type must be selected.");
		// ApiSignature requires the signature and CertificateFile requires the file; any other
		// type adds no check here.
		if (PayPalAuthenticationType.ApiSignature.equals(authType)) {
			v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(API_SIGNATURE)), "API Signature required.");
		} else if (PayPalAuthenticationType.CertificateFile.equals(authType)) {
			v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(CERTIFICATE_FILE)), "Certificate File required.");
		}
		return checkValidator(v);
	}

	public Dispatchable execute() {
		PayPalProGateway gateway = null;
		// -1 skips the lookup; a gateway left null after the lookup, whether new or failed, is
		// replaced by a fresh object below.
		int gatewayKey = getPostedGatewayKey();
		if (gatewayKey != -1) {
			try {
				gateway = new CreditCardGatewayDataBean().getPayPalProGatewayByKey(gatewayKey);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error retrieving credit card gateway with key " + gatewayKey + '.', ex);
			}
		}
		if (gateway == null) {
			gateway = new PayPalProGateway();
		}

		Dispatchable nextView = null;
		if (SaveButtonTag.isPressed(getWebRequestData())) {
			fillCommonGatewayFields(gateway);
			gateway.setApiUsername(getWebRequestData().getParameter(API_USERNAME));
			gateway.setApiPassword(getWebRequestData().getParameter(API_PASSWORD));
			// Every credential field is stored, including the ones the chosen type does not check.
			gateway.setApiSignature(getWebRequestData().getParameter(API_SIGNATURE));
			gateway.setCertificateFile(getWebRequestData().getParameter(CERTIFICATE_FILE));
			gateway.setPrivateKeyPassword(getWebRequestData().getParameter(PRIVATE_KEY_PASSWORD));
			// These parseInt calls count on validate having accepted both keys.
			gateway.setEnvironment(PayPalEnvironmentType.findByKey(Integer.parseInt(getWebRequestData().getParameter(ENVIRONMENT_KEY))));
			gateway.setAuthenticationType(PayPalAuthenticationType.findByKey(Integer.parseInt(getWebRequestData().getParameter(AUTHENTICATION_TYPE_KEY))));
			try {
				// The persisted result replaces the local object, so the remembered URI below uses
				// its key.
				gateway = new CreditCardGatewayDataBean().persistPayPalProGateway(gateway);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error saving PayPal Pro gateway.", ex);
			}
			getWebContext().getSession().rememberView(
					getActionURI(PayPalProGatewayEditAction.class, CREDIT_CARD_GATEWAY_KEY + "=" + gateway.getKey()),
					"PayPal Pro: " + gateway.getAccountID());

			// Reports whether the active gateway, which need not be this one, can be built.
			try {
				new CreditCardManager().getActiveCreditCardGateway();
				getActionMessage().addToPositiveContent("The PayPal Pro payment gateway has been saved and appears to be valid");
			} catch (Throwable tbl) {
				getActionMessage().addToNegativeContent("Unable to instantiate PayPal Pro payment gateway", tbl);
			}
			// The list page follows a save even when errors were reported above.
			nextView = getDispatchable(CreditCardGatewayListAction.class);
		} else if (DeleteButtonTag.isPressed(getWebRequestData())) {
			// The record is kept and only flagged as deleted.
			gateway.setDeleted(true);
			try {
				new CreditCardGatewayDataBean().persistPayPalProGateway(gateway);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error deleting credit card gateway.", ex);
			}
			nextView = getDispatchable(CreditCardGatewayListAction.class);
		}
		// Null when neither Save nor Delete was pressed.
		return nextView;
	}
}
