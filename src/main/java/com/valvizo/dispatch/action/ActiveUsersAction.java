package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.servlet.ActiveSessionTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the live web sessions (Control Center and Web Client) and the registered Web Clients; a
 * registered client can be sent a test notification through TestWebClientPopupAction.
 */
public class ActiveUsersAction extends WebAction {

	@Override
	public boolean authorize() {
		ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
		return loggedInUserToken != null && loggedInUserToken.getMembership().isAdmin();
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public Dispatchable execute() {
		// Each registered client comes as workstation||username||ipAddress||locationID
		List<String[]> registeredClients = new ArrayList<String[]>();
		for (String client : CacheManager.getRegisteredWebClientCache().getAllRegisteredClients()) {
			registeredClients.add(client.split("\\|\\|", -1));
		}
		// Live sessions come from the tracker at request time, while registered clients come from
		// the cache.
		getWebRequestData().setAttribute("activeSessions", ActiveSessionTracker.getActiveWebDispatchSessions());
		getWebRequestData().setAttribute("registeredClients", registeredClients);
		return WebView.acitveUsersView;
	}
}
