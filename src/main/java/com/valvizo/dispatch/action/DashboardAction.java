/*
 * Shows the dashboard to any logged-in user; authorize refuses only when the web context holds no
 * user token, and no request input is checked.
 */
package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;

/**
 * Shows user dashboard.
 *
 */
public class DashboardAction extends WebAction {
	public boolean authorize() {
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		if (token == null) return false;
		return true;
	}
	
	public boolean validate() {
		return true;
	}
	
	public Dispatchable execute() {
		return WebView.dashboardView;
	}
}
