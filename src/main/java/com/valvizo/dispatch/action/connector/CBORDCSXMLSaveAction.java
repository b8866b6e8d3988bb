/*
 * Creates, updates or marks deleted a CBORD CS Gold XML account from the posted form. validate
 * collects its checks in one Validator, and execute relies on them when parsing the key, port and
 * timeout. A -1 key builds a new record; any other key loads the stored one. A save copies text
 * fields, checkbox flags and the offline limit, while a delete only sets the flag. persist stores
 * the result, and control returns to the payment connector list in every case.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.CBORDCSXMLDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.IntegerRange;
import com.valvizo.validator.Validator;
import com.valvizo.value.CBORDCSXML;
import com.valvizo.webtags.DeleteButtonTag;

public class CBORDCSXMLSaveAction extends BaseEditSaveAction {

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAYMENT_CONNECTOR;
	}

	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	public boolean validate() {
		Validator v = new Validator();
		v.check(getWebRequestData().hasParameter(CBORDCSXMLEditAction.CSXML_KEY),
				"Cannot proceed when no CBORD CS Gold XML key is specified.");
		String cbordKey = getWebRequestData().getParameter(CBORDCSXMLEditAction.CSXML_KEY);
		v.check(InputCheck.isNumeric(cbordKey),
				"Cannot proceed when invalid CBORD CS Gold XML key is specified: " + cbordKey);
		v.check(getWebRequestData().hasParameter("accountID"), "The name must be specified.");
		v.check(getWebRequestData().hasParameter("server"), "The server must be specified.");
		v.check(InputCheck.isIntGreaterThanZero(getWebRequestData().getParameter("port")),
				"The port must be greater than 1.");
		v.check(getWebRequestData().hasParameter("operatorNo"), "Operator No must be specified.");
		v.check(getWebRequestData().hasParameter("location"), "Location must be specified.");
		// timeout must be an integer from 1 to 999; "0" or "1000" fail.
		v.checkRange(getWebRequestData().getParameter("timeout"), new IntegerRange("1-999"),
				"Timeout");
		return checkValidator(v);
	}

	public Dispatchable execute() {
		try {
			CBORDCSXMLDataBean cbordDataBean = new CBORDCSXMLDataBean();
			CBORDCSXML cbord = null;
			int cbordKey = Integer.parseInt(getWebRequestData().getParameter(CBORDCSXMLEditAction.CSXML_KEY));
			// -1 stands for a new account, so a blank record is filled instead of loading one.
			if (cbordKey == -1) {
				cbord = new CBORDCSXML();
			} else {
				cbord = cbordDataBean.getCSXMLByAccountKey(cbordKey);
			}
			// Delete only sets the flag; no form values and no update user are copied.
			if (DeleteButtonTag.isPressed(getWebRequestData())) {
				cbord.setDeleted(true);
			} else {
				cbord.setAccountID(getWebRequestData().getParameter("accountID"));
				cbord.setRefNo(getWebRequestData().getParameter("refNo"));
				cbord.setServer(getWebRequestData().getParameter("server"));
				cbord.setPort(Integer.parseInt(getWebRequestData().getParameter("port")));
				// tls, allowIdAsAccountNo and allowOffline are set by the presence of the
				// parameter alone, so an unchecked box that is not posted stores false.
				cbord.setTLS(getWebRequestData().hasParameter("tls"));
				cbord.setTimeout(Integer.parseInt(getWebRequestData().getParameter("timeout")));
				cbord.setVendorName(getWebRequestData().getParameter("vendorName"));
				cbord.setAllowIdAsAccountNo(getWebRequestData().hasParameter("allowIdAsAccountNo"));
				cbord.setOperatorNo(getWebRequestData().getParameter("operatorNo"));
				cbord.setTenderName(getWebRequestData().getParameter("tenderName"));
				cbord.setLocation(getWebRequestData().getParameter("location"));
				cbord.setPlanCode(getWebRequestData().getParameter("planCode"));
				cbord.setCodeMap(getWebRequestData().getParameter("codeMap"));
				cbord.setSecondaryTenderName(getWebRequestData().getParameter("secondaryTenderName"));
				cbord.setSecondaryLocation(getWebRequestData().getParameter("secondaryLocation"));
				cbord.setSecondaryPlanCode(getWebRequestData().getParameter("secondaryPlanCode"));
				cbord.setSecondaryCodeMap(getWebRequestData().getParameter("secondaryCodeMap"));
				cbord.setAllowOfflineTrans(getWebRequestData().hasParameter("allowOffline"));
				// offlineTransLimit is not validated, so text that does not parse stores 0:
				// "25.50" stores 25.5, while "abc" stores 0.
				try {
					cbord.setOfflineTransLimit(Double.parseDouble(getWebRequestData().getParameter("offlineTransLimit")));
				} catch (NumberFormatException e) {
					cbord.setOfflineTransLimit(0);
				}

				cbord.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
			}
			// The persisted object replaces the local one, so its key goes into the return link.
			cbord = cbordDataBean.persist(cbord);
			if (cbord.isDeleted()) {
				// Deletes are reported through the negative list and get no return link.
				getActionMessage().addToNegativeContent(
						"Successfully deleted CBORD CS Gold XML account '"
								+ cbord.getAccountID() + '\'');
			} else {
				getActionMessage().addToPositiveContent(
						"Successfully saved CBORD CS Gold XML account '"
								+ cbord.getAccountID() + '\'');
				getWebContext().getSession().rememberView(
						getActionURI(CBORDCSXMLEditAction.class, CBORDCSXMLEditAction.CSXML_KEY + "="
								+ cbord.getKey()), "CBORD: "
								+ cbord.getAccountID());
			}
		} catch (Exception ex) {
			// Errors are reported rather than rethrown, and the list page is still shown.
			getActionMessage().addToNegativeContent(
					"Error saving CBORD CS Gold XML account: "
					+ ex.getMessage(), ex);
		}
		return getDispatchable(PaymentConnectorListAction.class);
	}

}
