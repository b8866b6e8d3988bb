/*
 * Drives the page for creating a new payment connector. When no known choice was made, it lists
 * the connectors the licence enables, each with a logo. When a choice was made, it sets that
 * connector's key parameter to -1 and dispatches to the connector's edit action, which treats -1
 * as a new record. Cancel returns to the connector list. `authorize` requires a logged-in admin
 * with write access to `PAYMENT_CONNECTOR`, and `validate` accepts every request.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.key.ValviZoKey;
import com.valvizo.types.ACLCode;
import com.valvizo.webtags.ButtonTag;

import java.util.ArrayList;
import java.util.List;

public class NewPaymentConnectorAction extends WebAction
{
	/**
	 * This request parameter carries the chosen label, and `execute` compares its value against
	 * the label constants below.
	 */
	public final static String CREATE_PAYMENT_CONNECTOR = "createPayment";
	public final static String CANCEL_KEY = "Cancel";
	/**
	 * Each label is used in two places: as the value `execute` matches and as the entry shown in
	 * the choice list. Changing a label changes both.
	 */
	private final static String BLACKBOARD_KEY = "Blackboard";
	private final static String CARDSMITH_KEY = "CardSmith";
	private final static String CSGOLD_KEY = "CBORD CS Gold ETI";
	private final static String CSXML_KEY = "CBORD CS Gold" + " XML";
	private final static String ODYSSEYPCS_KEY = "CBORD Odyssey PCS";
	private final static String HEARTLAND_KEY = "Heartland";
	private final static String MULTIPLAN_KEY = "AVRO";
	private final static String NUVISION_KEY = "NuVision";
	private final static String PELMELIN_ONECARD_KEY = "PelmeLin OneCard";
	public boolean authorize()
	{
		// The null token is rejected first, so the membership calls below never run without a
		// logged-in user.
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		if (token == null) return false;
		if (!token.getMembership().isAdmin()) return false;

		// other permission check
		if (!token.getMembership().hasWriteAccess(ACLCode.PAYMENT_CONNECTOR)) return false;

		return true;
	}

	public boolean validate()
	{
		return true;
	}

	private Dispatchable serveChoices()
	{
		// The licence key is read from the cached licence data on each request to the choice page.
		ValviZoKey valviZoKey = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey();
		// licence feature codes for each connector
		boolean allowBlackboard = valviZoKey.isAvailable(5); 
		boolean allowCardSmith = valviZoKey.isAvailable(12);
		boolean allowCSGold = valviZoKey.isAvailable(10);
		boolean allowCSXML = valviZoKey.isAvailable(13);
		boolean allowOdysseyPCS = valviZoKey.isAvailable(6);
		boolean allowHeartland = valviZoKey.isAvailable(14);
		boolean allowMultiplan = valviZoKey.isAvailable(7);
		boolean allowNuVision = valviZoKey.isAvailable(11);
		boolean allowPelmeLinOneCard = valviZoKey.isAvailable(15);

		// The two lists are parallel: the logo at index i belongs to the label at index i, so
		// every add to one is paired with an add to the other. The order of the ifs sets the
		// display order.
		List<String> paymentConnectorKeyList = new ArrayList<String>();
		List<String> paymentConnectorLogoList = new ArrayList<String>();
		if (allowBlackboard) { paymentConnectorKeyList.add(BLACKBOARD_KEY); paymentConnectorLogoList.add("/images/logo/blackboard-logo.png");}
		if (allowCardSmith) {paymentConnectorKeyList.add(CARDSMITH_KEY); paymentConnectorLogoList.add("/images/logo/cardsmith-logo.png");}
		if (allowCSGold) {paymentConnectorKeyList.add(CSGOLD_KEY); paymentConnectorLogoList.add("/images/logo/cbord-csgold-eti.png");}
		if (allowCSXML) {paymentConnectorKeyList.add(CSXML_KEY); paymentConnectorLogoList.add("/images/logo/cbord-csgold-xml.png");}
		if (allowOdysseyPCS) {paymentConnectorKeyList.add(ODYSSEYPCS_KEY); paymentConnectorLogoList.add("/images/logo/cbord-odyssey.png");}
		if (allowHeartland) {paymentConnectorKeyList.add(HEARTLAND_KEY); paymentConnectorLogoList.add("/images/logo/heartland-logo.png");}
		if (allowMultiplan) {paymentConnectorKeyList.add(MULTIPLAN_KEY); paymentConnectorLogoList.add("/images/logo/avro-logo.png");}
		if (allowNuVision) {paymentConnectorKeyList.add(NUVISION_KEY); paymentConnectorLogoList.add("/images/logo/nuvision-logo.png");}
		if (allowPelmeLinOneCard) {paymentConnectorKeyList.add(PELMELIN_ONECARD_KEY); paymentConnectorLogoList.add("/images/logo/pelmelin-onecard-logo.png");}
		// Both lists are handed to `newPaymentConnectorView` as request attributes.
		getWebRequestData().setAttribute("paymentConnectorKeyList", paymentConnectorKeyList);
		getWebRequestData().setAttribute("paymentConnectorLogoList", paymentConnectorLogoList);

		return WebView.newPaymentConnectorView;
	}

	public Dispatchable execute()
	{
		Dispatchable result = null;

		// A missing parameter is mapped to "" so the `equals` checks below cannot throw.
		String buttonValue = getWebRequestData().getParameter(CREATE_PAYMENT_CONNECTOR);
		if (buttonValue == null)
		{
			buttonValue = "";
		}

		// Cancel button pressed
		if (buttonValue.equals(CANCEL_KEY) || ButtonTag.isPressed(getWebRequestData(),CANCEL_KEY)) {
			result = getDispatchable(PaymentConnectorListAction.class);
		}
		else if (buttonValue.equals(BLACKBOARD_KEY) || ButtonTag.isPressed(getWebRequestData(),BLACKBOARD_KEY)) {
			// Setting the key to -1 makes the target edit action treat the request as a new
			// record, as `MultiplanEditAction` and `NuVisionEditAction` do. Each parameter name
			// must match the one its edit action reads.
			getWebRequestData().setParameter("blackboardKey", String.valueOf(-1));
			result = getDispatchable(BlackboardEditAction.class);
		}
		else if (buttonValue.equals(CARDSMITH_KEY) || ButtonTag.isPressed(getWebRequestData(), CARDSMITH_KEY)) {
			getWebRequestData().setParameter("cardSmithKey", String.valueOf(-1));
			result = getDispatchable(CardSmithEditAction.class);
		}
		else if (buttonValue.equals(CSGOLD_KEY) || ButtonTag.isPressed(getWebRequestData(), CSGOLD_KEY)) {
			getWebRequestData().setParameter("csgoldKey", String.valueOf(-1));
			result = getDispatchable(CBORDCSGoldEditAction.class);
		}
		else if (buttonValue.equals(CSXML_KEY) || ButtonTag.isPressed(getWebRequestData(), CSXML_KEY)) {
			getWebRequestData().setParameter("CSXMLKey", String.valueOf(-1));
			result = getDispatchable(CBORDCSXMLEditAction.class);
		}
		else if (buttonValue.equals(ODYSSEYPCS_KEY) || ButtonTag.isPressed(getWebRequestData(), ODYSSEYPCS_KEY)) {
			getWebRequestData().setParameter("cbordKey", String.valueOf(-1));
			result = getDispatchable(CBORDOdysseyPCSEditAction.class);
		}
		else if (buttonValue.equals(HEARTLAND_KEY) || ButtonTag.isPressed(getWebRequestData(), HEARTLAND_KEY)) {
			getWebRequestData().setParameter("heartlandKey", String.valueOf(-1));
			result = getDispatchable(HeartlandEditAction.class);
		}
		else if (buttonValue.equals(MULTIPLAN_KEY) || ButtonTag.isPressed(getWebRequestData(),MULTIPLAN_KEY)) {
			getWebRequestData().setParameter("multiplanKey", String.valueOf(-1));
			result = getDispatchable(MultiplanEditAction.class);
		}
		else if (buttonValue.equals(NUVISION_KEY) || ButtonTag.isPressed(getWebRequestData(),NUVISION_KEY)) {
			getWebRequestData().setParameter("nuVisionKey", String.valueOf(-1));
			result = getDispatchable(NuVisionEditAction.class);
		}
		else if (buttonValue.equals(PELMELIN_ONECARD_KEY) || ButtonTag.isPressed(getWebRequestData(),PELMELIN_ONECARD_KEY)) {
			getWebRequestData().setParameter("pelmeLinOneCardKey", String.valueOf(-1));
			result = getDispatchable(PelmeLinOneCardEditAction.class);
		}
		else {
			// No match, including an empty or missing value, shows the licensed choices.
			result = serveChoices();
		}

		return result;
	}
}
