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

public class PrintServerGenerateAndRunConfigAction extends BasePrintServerConfigAction {

    /**
     * Running a script on the agent changes the server, so this needs write access to AGENTS on
     * top of admin status.
     */
    public boolean authorize() {
        // check for user
        ValviZoUserToken t = getWebContext().getLoggedInUserToken();
        if (t == null)
            return false;
        // check for admin status
        if (!t.getMembership().isAdmin()) {
            return false;
        }
        // check for write access
        if (!t.getMembership().hasWriteAccess(getACLCode())) {
            return false;
        }
        // now determine button visibility
        determineSaveDeleteAccess();
        // good to go
        return true;
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        PrintServerInformation psi = getPrintServerInfo();
        PrintServerConfigureResult configureResult = null;
        PrintServer ps = null;
        try {
            // get the print server by key
            int key = Integer.parseInt(getWebRequestData().getParameter(PrintServerEditAction.PRINT_SERVER_KEY));
            PrintServerDataBean psdb = new PrintServerDataBean();
            ps = psdb.getPrintServerByKey(key);
            // call agent update functions
            GtxToAgentClientBean client = new GtxToAgentClientBean(ps.getPrintServerName());
            // update psi from agent machine
            psi = client.populatePrintServerInformation(psi);
            // if the information allows it, actually run the script
            if (psi.isValidForAutoConfigure()) {
            	configureResult = client.createAndRunConfigurationScript(psi);
            	// update last configured column for this server
            	ps.setLastConfigured(DateUtil.getCurrentTimestamp());
            	// persist the changes
            	ps = psdb.persist(ps);
            }
        } catch (Exception e) {
            getActionMessage().addToNegativeContent("Unable to gather Print Server Information: " + e.getMessage(), e);
        }
        // remember this object
        getWebRequestData().setAttribute(PRINT_SERVER_INFO_KEY, psi);
        getWebRequestData().setAttribute(PRINT_SERVER_KEY, ps);
        getWebRequestData().setAttribute(CONFIGURE_RESULT, configureResult); // configure result contains the script data
        // go to view
        return WebView.printServerConfigView;
    }
}
