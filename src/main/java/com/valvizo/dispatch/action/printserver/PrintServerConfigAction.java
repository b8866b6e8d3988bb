/*
 * Loads a stored print server by the key in the request and copies its spooler, CUPS and LPRng
 * settings into a PrintServerInformation. It then forwards to the verification action with that
 * object as a request attribute. Authorization requires a logged-in admin with read access to the
 * AGENTS code. If loading fails, an error message is added and control goes to the edit action
 * instead.
 */
package com.valvizo.dispatch.action.printserver;

import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PrintServerInformation;
import com.valvizo.types.ACLCode;
import com.valvizo.value.PrintServer;

public class PrintServerConfigAction extends BasePrintServerConfigAction {

    /**
     * This hides the base class's "printServer" constant. Here the name is the "printServerKey"
     * request parameter, and the verification action reads it through this class.
     */
    public static final String PRINT_SERVER_KEY = "printServerKey";

    protected ACLCode getACLCode() {
        return ACLCode.AGENTS;
    }

    public boolean authorize() {
        // check for user
        ValviZoUserToken t = getWebContext().getLoggedInUserToken();
        if (t == null)
            return false;
        // check for admin membership
        if (!t.getMembership().isAdmin()) {
            return false;
        }
        // check for ACL
        if (!t.getMembership().hasReadAccess(getACLCode())) {
            return false;
        }
        // determine save/delete visibility
        determineSaveDeleteAccess();

        return true;
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        PrintServerInformation psi = null;
        PrintServer ps = null;

        try {
            int key;
            PrintServerDataBean psdb = new PrintServerDataBean();
            // A missing or non-numeric key throws here. The catch below handles it and the request
            // falls through to the edit action.
            key = Integer.parseInt(getWebRequestData().getParameter(PRINT_SERVER_KEY));
            ps = psdb.getPrintServerByKey(key);
            // populate values
            psi = new PrintServerInformation();
            // Only seven fields are copied: spooler, certificate and spool directories, port, and
            // the three LPRng command paths. The other fields are left for the agent to fill in
            // during verification.
            psi.setSpoolerType(ps.getPrintSpooler());
            psi.setCupsCertificateDirectory(ps.getCertificateDirectory());
            psi.setCupsSpoolDirectory(ps.getSpoolFileDirectory());
            psi.setCupsIPPPort(ps.getPort());
            psi.setLprngLPCCommand(ps.getLpcPath());
            psi.setLprngLPRCommand(ps.getLprPath());
            psi.setLprngLPRMCommand(ps.getLprmPath());
            // add to resume
            getWebContext().getSession().rememberView(getActionURI(PrintServerConfigAction.class, PRINT_SERVER_KEY + "=" + ps.getKey()), "Print Server Config: " + ps.getPrintServerName());
        } catch (Exception e) {
            getActionMessage().addToNegativeContent("Failed to retrieve print server by Key", e);
        }

        // Both values are non-null only if the whole try block finished. For example, if the
        // lookup returns null, psi is already created but ps is null, so the request goes to the
        // edit action.
        if (psi != null && ps != null) {
            // set attributes to be used by the verification action
            getWebRequestData().setAttribute(PRINT_SERVER_INFO_KEY, psi);
            // Writes the key back as a plain integer string, so the verification action's isInt
            // check on this parameter passes.
            getWebRequestData().setParameter(PRINT_SERVER_KEY, Integer.toString(ps.getKey()));
            return getDispatchable(PrintServerConfigVerificationAction.class);
        }
        return getDispatchable(PrintServerEditAction.class);
    }
}
