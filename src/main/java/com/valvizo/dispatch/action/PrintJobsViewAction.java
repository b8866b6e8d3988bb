/*
 * authorize and execute both parse printServerKey, which is supplied through its setter. execute
 * loads the server and its pending jobs into fields that the view reads back through the getters.
 * Any failure, such as a missing server or a non-numeric key or queue number, adds an error and
 * goes to the print server edit page instead of the job list.
 */
package com.valvizo.dispatch.action;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.printserver.PrintServerEditAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLEntityType;
import com.valvizo.value.PrintServer;

import java.util.List;

/**
 * Lists the pending print jobs of a print server, or of one of its queues when queueNo is given.
 */
public class PrintJobsViewAction extends BaseEditSaveAction {

    private String printServerKey;
    private String queueNo;
    /**
     * Filled by execute; null before it runs or when it fails.
     */
    private PrintServer printServer;
    private List<PrintJobExtended> printJobs;

    public String getPrintServerKey() {
        return printServerKey;
    }

    public void setPrintServerKey(String printServerKey) {
        this.printServerKey = printServerKey;
    }

    public String getQueueNo() {
        return queueNo;
    }

    public void setQueueNo(String queueNo) {
        this.queueNo = queueNo;
    }

    public PrintServer getPrintServer() {
        return printServer;
    }

    public List<PrintJobExtended> getPrintJobs() {
        return printJobs;
    }

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.AGENTS;
    }

    public boolean authorize() {
        ValviZoUserToken token = getWebContext().getLoggedInUserToken();
        if (token == null) {
            return false;
        }
        try {
            // The per-server ACL is checked before the general AGENTS edit right. A missing or
            // non-numeric printServerKey throws and counts as no access.
            if (!new ACLPermissionManager().hasAccess(ACLEntityType.PrintServer, Integer.parseInt(printServerKey), token)) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return performStandardEditAuthorization();
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        try {
            int serverKey = Integer.parseInt(printServerKey);
            printServer = new PrintServerDataBean().getPrintServerByKey(serverKey);
            if (printServer == null) {
                // A missing server is turned into an exception so that it takes the same error
                // path as a failed query.
                throw new DataAccessException("Print server " + serverKey + " does not exist");
            }
            PrintJobDataBean jobData = new PrintJobDataBean();
            // Without queueNo, the pending jobs of the whole server are listed; with it, only that
            // queue's jobs. A non-numeric queueNo throws and ends on the error path.
            printJobs = queueNo == null ? jobData.getCurrentPrintJobsExtended(serverKey)
                    : jobData.getCurrentPrintJobsExtended(serverKey, Integer.parseInt(queueNo));
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to retrieve print jobs", ex);
            return getDispatchable(PrintServerEditAction.class);
        }
        return WebView.printJobsView;
    }
}
