package com.valvizo.dispatch.action.printserver;

import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PrintServerConfigureResult;
import com.valvizo.extended.PrintServerInformation;
import com.valvizo.util.DateUtil;
import com.valvizo.value.PrintServer;
import com.valvizo.xmlrpc.GtxToAgentClientBean;

/**
 * Action to get the needed information to generate a Configuration file for a PrintServer 
 */
public class PrintServerGenerateConfigAction extends BasePrintServerConfigAction {
	
	/* @see com.valvizo.dispatch.Action#authorize() */
	public boolean authorize() {
		// Only an admin whose membership has write access to this action's ACL code is authorized;
		// a missing token or a non-admin gives false.
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		boolean hasAccess = false;
		
		// Determine our Save/Delete access
		determineSaveDeleteAccess();

		// Check their ACL and perform the necessary check
		if (token != null && token.getMembership().isAdmin()) {
			// Do we have access to the Config Action Class
			hasAccess = token.getMembership().hasWriteAccess(getACLCode());
		}
		
		return hasAccess;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.valvizo.dispatch.Action#validate()
	 */
	public boolean validate() {
		return true;
	}
	
	/**
	 * Always returns the config view, even on failure; any null attributes set below reach that
	 * view when a step fails.
	 */
	public Dispatchable execute() {
		PrintServerInformation printServerInfo = getPrintServerInfo();
		PrintServerConfigureResult configureResult = null;
		PrintServer printServer = null;
		
		// A missing or non-numeric printServerKey, an unknown server, or a failing agent call all
		// land in the catch below; whatever was set before the failure is still sent to the view.
		try {
			// Get Print Server we are configuring 
			int printServerKey = Integer.parseInt(getWebRequestData().getParameter("printServerKey"));
			
			// Get our Print Server from the database
			PrintServerDataBean printServerDataBean = new PrintServerDataBean();
			printServer = printServerDataBean.getPrintServerByKey(printServerKey);
			
			// Client for talking to the Print Server's agent
			GtxToAgentClientBean gtxToAgentClientBean = new GtxToAgentClientBean(printServer.getPrintServerName());
			
			// Go create the configuration script
			configureResult = gtxToAgentClientBean.createConfigurationScript(printServerInfo);
			
			// Mark our Print Server as configured
			printServer.setLastConfigured(DateUtil.getCurrentTimestamp());
			
			// Last-configured is stamped and saved only after the agent call returns, so a failed
			// script creation leaves the stored timestamp unchanged.
			printServer = printServerDataBean.persist(printServer);			
		}
		catch (Exception ex) {
			getActionMessage().addToNegativeContent("Unable to gather Print Server Information: " + ex.getMessage(), ex);
		}
		
		// Set the Print Server information
		getWebRequestData().setAttribute("printServerInfo", printServerInfo);
		// On failure this may be null or the server as loaded, not yet persisted.
		getWebRequestData().setAttribute("printServer", printServer);
		getWebRequestData().setAttribute("configureResult", configureResult);

		return WebView.printServerConfigView;
	}
}
