/*
 * Lists every mobile service account. execute loads them through MobileServiceDataBean and stores
 * them as the "serviceList" request attribute for the providers view. validate accepts every
 * request, since no parameters are read. A DataAccessException leaves the attribute unset and adds
 * an error message, and the providers view is returned either way.
 */
package com.valvizo.dispatch.action.mobileservice;

import com.valvizo.databean.MobileServiceDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.value.MobileServiceAccount;

import java.util.List;

/**
 * Action: View a list of all Receipt Service providers.
 *
 */
public class MobileServiceViewAction extends BaseEditSaveAction {

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.SYSTEM_ADMIN;
	}

	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	public boolean validate() {
		return true;
	}

	public Dispatchable execute() {
		try {
			List<MobileServiceAccount> serviceList = new MobileServiceDataBean().getAllMobileServiceAccounts();
			getWebRequestData().setAttribute("serviceList", serviceList);
	    } catch (DataAccessException ex) {
	    	getActionMessage().addToNegativeContent(
	                "Error retrieving Mobile Service Profile list: " + ex.getMessage(), ex);
	    }

		return WebView.mobileServiceProvidersView;
	}


}
