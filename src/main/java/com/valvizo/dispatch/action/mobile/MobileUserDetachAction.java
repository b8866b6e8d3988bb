/*
 * Detaches the mobile user link whose key comes in the "linkkey" request parameter, then returns
 * to the account edit action. validate requires that parameter to be present and numeric, which is
 * what lets execute convert it with Integer.parseInt. Any exception from the conversion or the
 * detach is added as negative message content instead of being thrown.
 */
package com.valvizo.dispatch.action.mobile;

import com.valvizo.databean.MobileUserLinkDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AccountEditAction;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;

/**
 * Action: Detach a mobile user link from a 'mobile end user'.
 *
 */
public class MobileUserDetachAction extends BaseEditSaveAction {
	/**
	 * Request parameter 'linkkey': The mobile user link key to detach
	 */
	public static final String LINK_KEY  	= "linkkey"; 

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.SYSTEM_ADMIN;
	}

	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	public boolean validate() {
		WebRequestData webRequestData = getWebRequestData();
		Validator valid = new Validator();
		valid.check(webRequestData.hasParameter(LINK_KEY),
				"Cannot proceed when no mobile user link key is specified.");
		String linkKey = webRequestData.getParameter( LINK_KEY );
		valid.check( InputCheck.isNumeric( linkKey ),
				"Cannot proceed with invalid mobile user link key specified: " + linkKey);
		return checkValidator(valid);
	}

	public Dispatchable execute() {
		try {
			// Relies on validate having already rejected a missing or non-numeric key, so the
			// conversion is expected to succeed here.
			int linkKey = Integer.parseInt( getWebRequestData().getParameter( LINK_KEY ) );
			MobileUserLinkDataBean mobileUserLinkData = new MobileUserLinkDataBean();
			// Try to detach the mobile user link for the given key:
			mobileUserLinkData.detachMobileUserLink(linkKey);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error updating mobile user link: "
					+ ex.getMessage(), ex);
		}
		// Reached on success and on failure alike, so the user always lands back on the account
		// edit page, with any error shown there.
		return getDispatchable(AccountEditAction.class);
	}


}
