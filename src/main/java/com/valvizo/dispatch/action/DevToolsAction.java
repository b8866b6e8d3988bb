/*
 * Routes admin users to developer tool pages by the tool request parameter. Without the parameter
 * the tool index view is shown; a known name maps to its preview or sample view; any other value
 * adds an error message and falls back to the index view.
 */
package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;

public class DevToolsAction extends WebAction {
	/**
	 * Only a logged-in admin may reach the tool views.
	 */
	public boolean authorize() {
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		if (token == null) return false;
		if (!token.getMembership().isAdmin()) return false;
		return true;
	}
	
	public boolean validate() {
		return true;
	}
	
	public Dispatchable execute() {
		WebRequestData webRequestData = getWebRequestData();
		
		//default view is dev tools views
		if (!webRequestData.hasParameter("tool")) {
			return WebView.devToolsView;
		}
		String tool = webRequestData.getParameter("tool");
		// The string switch matches names exactly, so for example "HTMLPreview" falls through to
		// the error message below.
		switch (tool) {
		case "htmlPreview":
			return WebView.htmlPreviewerView;
		case "samplePage":
			return WebView.samplePageView;
		case "samplePageCode":
			return WebView.samplePageCodeView;
		case "sampleActionCode":
			return WebView.sampleActionCodeView;
		}
		getActionMessage().addToNegativeContent("An unexpected tool was specified.");
		return WebView.devToolsView;
	}
}
