package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

/**
 * This action is an alternative way of getting users who log in 
 * to get to the right place. They directly come here once their 
 * session starts. They are checking for a user token, which 
 * if it exists, forwards to admin home page.
 *
 */
public class DefaultCloudFileUploadAction extends WebAction {
	/**
	 * Session activator: this action can be a session's entry point.
	 */
	public static final boolean isSessionActivator() {
		return true;
	}
	
	/**
	 * Open to everyone, since the decision is made in execute from the token.
	 */
	public boolean authorize() {
		return true;
	}
	
	public boolean validate() {
		return true;
	}
	
	public Dispatchable execute() {
		// Logged-in users go on to the admin home; others get the upload page.
		if (getWebContext().getLoggedInUserToken() != null) {
			return getDispatchable(AdminHomeAction.class);
		} else {
			return WebView.netZPrint;
		}
	}
}
