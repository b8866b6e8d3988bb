/*
 * Loads a Blackboard connector account for the edit page. validate requires a numeric
 * blackboardKey before execute parses it. A key of -1 opens an empty form for a new account, while
 * any other key is loaded, remembered in the session as a return link, and placed on the request
 * as "blackboard" for WebView.blackboardView.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.BlackboardDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.Blackboard;

public class BlackboardEditAction extends BaseEditSaveAction {

	/**
	 * Request parameter name, also read by BlackboardSaveAction and written into the remembered
	 * edit link.
	 */
	public static final String BLACKBOARD_KEY = "blackboardKey";

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAYMENT_CONNECTOR;
	}

	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	public boolean validate() {
		boolean valid = true;
		if (!getWebRequestData().hasParameter(BLACKBOARD_KEY)) {
			getActionMessage().addToNegativeContent(
					"Cannot proceed when no Blackboard key is specified.");
			valid = false;
		} else {
			String blackboardKey = getWebRequestData().getParameter(
					BLACKBOARD_KEY);
			if (!InputCheck.isNumeric(blackboardKey)) {
				getActionMessage().addToNegativeContent(
						"Cannot proceed when invalid Blackboard key is specified: "
								+ blackboardKey);
				valid = false;
			}
		}
		return valid;
	}

	public Dispatchable execute() {
		Blackboard blackboard = null;
		try {
			int blackboardKey = Integer.parseInt(getWebRequestData()
					.getParameter(BLACKBOARD_KEY));
			// -1 marks a new account: nothing is loaded, so the view receives a null blackboard.
			if (blackboardKey == -1) {
				setAllowDelete(false); // hide the delete button
			} else {
				blackboard = new BlackboardDataBean().getBlackboardByAccountKey(blackboardKey);
				getWebContext().getSession().rememberView(
						getActionURI(BlackboardEditAction.class, BLACKBOARD_KEY + "="
								+ blackboard.getKey()), "BlackBoard: "
								+ blackboard.getAccountID());
			}
		} catch (Exception ex) {
			// Parse or lookup failures are reported but not rethrown, so the view still renders
			// with whatever blackboard holds at that point, possibly null.
			getActionMessage().addToNegativeContent(
					"Error retrieving Blackboard entry: " + ex.getMessage(), ex);
		}
		getWebRequestData().setAttribute("blackboard", blackboard);
		return WebView.blackboardView;
	}

}
