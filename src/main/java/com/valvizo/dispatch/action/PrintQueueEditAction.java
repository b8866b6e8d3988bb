/*
 * Two methods gate the page. authorize checks the print server's ACL and the AGENTS edit right.
 * determineSaveDeleteAccess turns off save and delete for an existing queue the user cannot
 * administer. execute loads the server, then either a new PrintQueue bound to it or the stored
 * queue, and puts the queue on the request with the price sheets, rules, broadcast queues, all
 * queues and admin classes. A missing server or queue, or any other failure, goes back to the
 * print server edit page with an error.
 */
package com.valvizo.dispatch.action;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.acl.PrintQueueACLManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.PriceSheetDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.QRuleDataBean;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.printserver.PrintServerEditAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.ClassType;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;

/**
 * Shows one print queue of a print server for editing, or a blank queue when queueNo is -1 (Add
 * Queue on the print server page). PrintQueueSaveAction posts the page back.
 */
public class PrintQueueEditAction extends BaseEditSaveAction {

    private String printServerKey;
    private String queueNo;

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

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.AGENTS;
    }

    public boolean authorize() {
        ValviZoUserToken token = getWebContext().getLoggedInUserToken();
        if (token == null) {
            return false;
        }
        // The queue belongs to a print server, so the server's ACL decides as for the server page.
        try {
            int serverKey = Integer.parseInt(printServerKey);
            // A serverKey of -1 skips the per-server ACL check and leaves only the standard edit
            // right; any other key must pass it.
            if (serverKey != -1 && !new ACLPermissionManager().hasAccess(ACLEntityType.PrintServer, serverKey, token)) {
                return false;
            }
        } catch (Exception ex) {
            // A missing or non-numeric printServerKey throws here and denies access.
            return false;
        }
        return performStandardEditAuthorization();
    }

    @Override
    protected void determineSaveDeleteAccess() {
        // The base class sets the save and delete rights first; this override can only turn them
        // off, never on.
        super.determineSaveDeleteAccess();
        try {
            // A null or non-numeric queueNo throws here. The exception is only logged, so the base
            // class's rights stand.
            int no = Integer.parseInt(queueNo);
            // A queueNo of -1 is a new queue, which has no queue ACL yet, so the admin check is
            // skipped.
            if (no != -1 && !new PrintQueueACLManager().hasAdminAccess(Integer.parseInt(printServerKey), no,
                    getWebContext().getLoggedInUserToken())) {
                setAllowSave(false);
                setAllowDelete(false);
            }
        } catch (Exception ex) {
            log.info("Failed to check print queue permission", ex);
        }
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        WebRequestData wrd = getWebRequestData();
        try {
            int serverKey = Integer.parseInt(printServerKey);
            // A missing queueNo is handled as -1, the same as an explicit request for a new queue.
            int no = queueNo == null ? -1 : Integer.parseInt(queueNo);
            PrintServer printServer = new PrintServerDataBean().getPrintServerByKey(serverKey);
            if (printServer == null) {
                throw new DataAccessException("Print server " + serverKey + " does not exist");
            }
            PrintQueueDataBean queueData = new PrintQueueDataBean();
            PrintQueue printQueue;
            if (no == -1) {
                printQueue = new PrintQueue();
                printQueue.setPrintServerKey(serverKey);
                // A queue that is not stored yet cannot be deleted.
                setAllowDelete(false);
            } else {
                printQueue = queueData.getPrintQueue(serverKey, no);
                if (printQueue == null) {
                    throw new DataAccessException("Print queue " + no + " does not exist");
                }
                // Hidden queues are left out of the views remembered in the session.
                if (!printQueue.isHidden()) {
                    getWebContext().getSession().rememberView(
                            getActionURI(PrintQueueEditAction.class, new String[]{"printServerKey=" + serverKey, "queueNo=" + no}),
                            "Print Queue: " + printServer.getPrintServerName() + '/' + printQueue.getQueueName());
                }
                // The queue ACL set is looked up under the single key that QueueKeyUtil builds
                // from the server key and the queue number; a new queue gets no allowedList
                // attribute.
                wrd.setAttribute("allowedList", CacheManager.getPrintQueueACLCache().getPrintQueueACLSet(QueueKeyUtil.getQueueKey(serverKey, no)));
            }
            wrd.setAttribute("printServer", printServer);
            wrd.setAttribute("printQueue", printQueue);
            wrd.setAttribute("priceSheets", new PriceSheetDataBean().getAllPriceSheets());
            wrd.setAttribute("rules", new QRuleDataBean().getAllQRules());
            // The queue number is passed as well, so a new queue passes -1 here.
            wrd.setAttribute("broadcastQueues", queueData.getBroadcastingQueues(serverKey, no));
            wrd.setAttribute("allQueues", queueData.getPrintQueues(true, false));
            wrd.setAttribute("adminClasses", new ValviZoClassDataBean().getAllClassesByType(ClassType.ADMIN));
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to retrieve print queue", ex);
            return getDispatchable(PrintServerEditAction.class);
        }
        return WebView.printQueueEditView;
    }
}
