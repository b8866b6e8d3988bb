/*
 * Writes the submitted CUPS port, directories and LPRng command paths onto the stored print server
 * named by printServerKey, persists it, and returns to the edit page. Authorization uses the
 * standard save check, and validate accepts every request. Any failure, including a missing or
 * non-numeric key, becomes a negative message and still leads to the edit view.
 */
package com.valvizo.dispatch.action.printserver;

import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.extended.PrintServerInformation;
import com.valvizo.value.PrintServer;

public class PrintServerConfigSaveAction extends BasePrintServerConfigAction {

    public boolean authorize() {
        return performStandardSaveAuthorization();
    }

    public boolean validate() {
        return true;
    }
    public Dispatchable execute() {
        // This is read before the key is parsed. It uses a forwarded printServerInfo attribute if
        // one exists, and otherwise the form fields.
        PrintServerInformation printServerInformation = getPrintServerInfo() ;
        try {
            // This literal matches PrintServerConfigAction.PRINT_SERVER_KEY, not the base class's
            // "printServer".
            int key = Integer.parseInt(getWebRequestData().getParameter("printServerKey"));
            PrintServerDataBean psdb = new PrintServerDataBean();
            PrintServer ps = psdb.getPrintServerByKey(key);
            // populate values
            ps.setPort(printServerInformation.getCupsIPPPort());
            ps.setSpoolFileDirectory(printServerInformation.getCupsSpoolDirectory());
            ps.setCertificateDirectory(printServerInformation.getCupsCertificateDirectory());
            ps.setLpcPath(printServerInformation.getLprngLPCCommand());
            ps.setLprmPath(printServerInformation.getLprngLPRMCommand());
            ps.setLprPath(printServerInformation.getLprngLPRCommand());
            psdb.persist(ps);
        } catch (Exception e) {
            getActionMessage().addToNegativeContent("Failed to update Print Server configuration.", e);
        }
        return getDispatchable(PrintServerEditAction.class);
    }

}
