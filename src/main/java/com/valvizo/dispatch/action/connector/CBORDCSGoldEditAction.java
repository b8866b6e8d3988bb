/*
 * Loads a CBORD CS Gold ETI connector account for the edit page. validate requires a numeric
 * csgoldKey. A key of -1 opens an empty form with delete hidden; any other key is loaded,
 * remembered as a session return link, and put on the request as "csgold" for WebView.csgoldView.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.CBORDCSGoldDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.CBORDCSGold;

public class CBORDCSGoldEditAction extends BaseEditSaveAction {

	/**
	 * Request parameter name shared with CBORDCSGoldSaveAction and used in the remembered edit
	 * link.
	 */
	public static final String CSGOLD_KEY = "csgoldKey";

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAYMENT_CONNECTOR;
	}

	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	public boolean validate() {
		boolean valid = true;
		if (!getWebRequestData().hasParameter(CSGOLD_KEY)) {
			getActionMessage().addToNegativeContent(
					"Cannot proceed when no CBORD CS Gold ETI key is specified.");
			valid = false;
		} else {
			String csgoldKey = getWebRequestData().getParameter(
					CSGOLD_KEY);
			if (!InputCheck.isNumeric(csgoldKey)) {
				getActionMessage().addToNegativeContent(
						"Cannot proceed when invalid CBORD CS Gold ETI key is specified: "
								+ csgoldKey);
				valid = false;
			}
		}
		return valid;
	}

	public Dispatchable execute() {
		CBORDCSGold csgold = null;
		try {
			int csgoldKey = Integer.parseInt(getWebRequestData()
					.getParameter(CSGOLD_KEY));
			// -1 marks a new account, so the view receives a null csgold.
			if (csgoldKey == -1) {
				setAllowDelete(false); // hide the delete button
			} else {
				csgold = new CBORDCSGoldDataBean().getCSGold(csgoldKey);
				getWebContext().getSession().rememberView(
						getActionURI(CBORDCSGoldEditAction.class, CSGOLD_KEY + "="
								+ csgold.getKey()), "CS Gold: "
								+ csgold.getAccountID());
			}
		} catch (Exception ex) {
			// Errors are reported but not rethrown; the view is still returned with csgold
			// possibly null.
			getActionMessage().addToNegativeContent(
					"Error retrieving CBORD CS Gold ETI entry: " + ex.getMessage(), ex);
		}
		getWebRequestData().setAttribute("csgold", csgold);
		return WebView.csgoldView;
	}

}
