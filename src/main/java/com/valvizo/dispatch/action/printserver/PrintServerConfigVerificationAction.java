/*
 * Asks the print server's agent to fill in a PrintServerInformation and shows the result on the
 * configuration view. validate rejects a printServerKey that is not an integer, so the parse in
 * execute only fails on values isInt accepts but parseInt rejects. The starting information comes
 * from getPrintServerInfo. Agent or lookup failures add a message, but the view is still shown
 * with whatever was gathered.
 */
package com.valvizo.dispatch.action.printserver;

import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.PrintServerInformation;
import com.valvizo.system.SystemProperties;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PrintServer;
import com.valvizo.xmlrpc.GtxToAgentClientBean;

public class PrintServerConfigVerificationAction extends BasePrintServerConfigAction {

    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    public boolean validate() {
        Validator validator = new Validator();

        validator.check(InputCheck.isInt(getWebRequestData().getParameter(PrintServerConfigAction.PRINT_SERVER_KEY)), "Print Server Key not found.");
        
        return checkValidator(validator);
    }

    public Dispatchable execute() {
        PrintServerInformation psi = getPrintServerInfo();
        PrintServer ps = null;
        try {
            int key = Integer.parseInt(getWebRequestData().getParameter(PrintServerConfigAction.PRINT_SERVER_KEY));
            ps = new PrintServerDataBean().getPrintServerByKey(key);
            String hostname = ps.getPrintServerName() ;
            // When the server name matches the configured GTX hostname, ignoring case, the agent
            // is contacted as "localhost" instead.
            if ( hostname.equalsIgnoreCase(SystemProperties.getInstance().getGTXHostname() ))
                hostname = "localhost" ;
            // call agent update functions
            GtxToAgentClientBean client = new GtxToAgentClientBean(hostname);
            // The agent's answer replaces psi. If the call throws, psi keeps the value it had
            // before the call.
            psi = client.populatePrintServerInformation(psi);
        } catch (Exception e) {
            getActionMessage().addToNegativeContent("Unable to gather Print Server Information: " + e.getMessage() , e);
        }
        // remember this object
        getWebRequestData().setAttribute(PRINT_SERVER_INFO_KEY, psi);
        // Unqualified, PRINT_SERVER_KEY is the base class's "printServer" attribute name, not the
        // "printServerKey" parameter. ps is null here if the lookup failed.
        getWebRequestData().setAttribute(PRINT_SERVER_KEY, ps);
        // go to view
        return WebView.printServerConfigView;
    }
}
