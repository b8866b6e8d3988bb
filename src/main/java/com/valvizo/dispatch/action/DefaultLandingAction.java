package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

/**
 * This action is an alternative way of getting users who log in 
 * to get to the right place. They directly come here once their 
 * session starts and are shown the default site.
 *
 */
public class DefaultLandingAction extends WebAction {
	/**
	 * Session activator; it can be reached without a prior session.
	 */
	public static final boolean isSessionActivator() {
		return true;
	}
	
	/**
	 * No login needed; every caller gets the default site.
	 */
	public boolean authorize() {
		return true;
	}
	
	public boolean validate() {
		return true;
	}
	
	public Dispatchable execute() {
		return WebView.defaultSite;
	}
}
