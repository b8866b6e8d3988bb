/*
 * Prepares the print server edit page. It loads the server named by printServerKey, or a blank
 * server when no key is given. It then gathers the queues the user may administer, per-queue
 * status and waiting counts, and the class lists for the AGENTS ACL, and stores them all as
 * request attributes for the edit view. authorize sets allowAddQueue and execute may clear it, so
 * authorize has to run first. Each secondary lookup falls back to an empty or default value on
 * failure, so the page can still be built.
 */
package com.valvizo.dispatch.action.printserver;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.acl.PrintQueueACLManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ACLPermissionDataBean;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.MobileServiceDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PrintQueueStatus;
import com.valvizo.extended.PrintServerDisplayOptions;
import com.valvizo.printing.PrintQueueManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.ACLPermission;
import com.valvizo.types.MobileServiceType;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintServerEditAction extends BaseEditSaveAction {
    public static final String PRINT_SERVER_KEY = "printServerKey";
    /**
     * This is true only when a key parameter was given and the user has write access on AGENTS.
     * execute resets it to false if the server cannot be loaded.
     */
    private boolean allowAddQueue = false;

    public boolean isAllowAddQueue() {
        return allowAddQueue;
    }

    protected ACLCode getACLCode() {
        return ACLCode.AGENTS;
    }

    public boolean authorize() {
        // check for user
        ValviZoUserToken t = getWebContext().getLoggedInUserToken();
        if (t == null)
            return false;
        // check for admin status
        if (!t.getMembership().isAdmin()) {
            return false;
        }
        // When a key is given, the per-server ACL check replaces the general AGENTS read check.
        if (getWebRequestData().hasParameter(PRINT_SERVER_KEY)) {
            String printServerStringKey = getWebRequestData().getParameter(PRINT_SERVER_KEY);
            int key = -1;
            try {
                key = Integer.parseInt(printServerStringKey);
                // A key of -1 skips the per-server ACL check entirely.
                if (key != -1) {
                    if (!new ACLPermissionManager().hasAccess(ACLEntityType.PrintServer, key, t)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // A non-numeric key such as "abc", or any failure in the ACL check, denies access.
                return false;
            }
        } else {
            // check for read access to this ACLcode
            if (!t.getMembership().hasReadAccess(ACLCode.AGENTS)) {
                return false;
            }
        }
        // find out if the user has write access
        allowAddQueue = (getWebRequestData().hasParameter(PRINT_SERVER_KEY) && t.getMembership().hasWriteAccess(ACLCode.AGENTS));
        // determine save/delete visibility
        determineSaveDeleteAccess();

        return true;
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        WebRequestData wrd = getWebRequestData();
        // try and get the print server by key, if any
        PrintServer ps = null;
        List<PrintQueue> pqList = null;
        PrintServerDataBean psdb = new PrintServerDataBean();
        if (wrd.hasParameter(PRINT_SERVER_KEY)) {
            try {
                int key;
                key = Integer.parseInt(wrd.getParameter(PRINT_SERVER_KEY));
                ps = psdb.getPrintServerByKey(key);
                // now also get all print queues
                PrintQueueDataBean pqdb = new PrintQueueDataBean();
                PrintServerDisplayOptions printServerDisplayOptions = ps.getDisplayOptions();
                // The server's own display options decide whether inactive and hidden queues are
                // included.
                pqList = pqdb.getPrintQueues(key, printServerDisplayOptions.isShowInactiveQueues(), printServerDisplayOptions.isShowHiddenQueues());
                // if everything looks good, add this page to resume list
                getWebContext().getSession().rememberView(getActionURI(PrintServerEditAction.class, PRINT_SERVER_KEY + "=" + ps.getKey()), "Print Server: " + ps.getPrintServerName());
            } catch (Exception e) {
                getActionMessage().addToNegativeContent("Failed to retrieve print server by Key", e);
                // On failure the page gets an empty server and no queues, and adding queues is
                // turned off.
                ps = new PrintServer();
                pqList = new ArrayList<PrintQueue>();
                allowAddQueue = false;
            }
        } else {
            ps = new PrintServer();
            // A new server gets an empty name.
            ps.setPrintServerName("");
            pqList = new ArrayList<PrintQueue>();
        }
        ValviZoUserToken token = getWebContext().getLoggedInUserToken();
        // now iterate over all print queues and only show those user have access to
        List<PrintQueue> allowedPrintQueueList = new ArrayList<PrintQueue>();
        PrintQueueACLManager manager = new PrintQueueACLManager();
        // For a blank server the list is empty, so no permission checks run.
        for (PrintQueue queue : pqList) {
            try {
                if (manager.hasAdminAccess(ps.getKey(), queue.getQueueNo(), token)) {
                    allowedPrintQueueList.add(queue);
                }
            } catch (Exception e) {
                // A queue whose permission check throws is logged and left out, the same as a
                // denied queue.
                log.info("Failed to check permission for printQueue: " + queue.getQueueName(), e);
            }
        }
        pqList = allowedPrintQueueList;
        // now add queue no to queue status map
        Map<Integer, PrintQueueStatus> queueNoToQueueStatusMap = new HashMap<Integer, PrintQueueStatus>();
        for (PrintQueue pq : pqList) {
            // Status comes from the cache, looked up by server key and queue number. Map entries
            // are keyed by queue number only.
            PrintQueueStatus pqs = CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(pq.getPrintServerKey(), pq.getQueueNo());
            queueNoToQueueStatusMap.put(pq.getQueueNo(), pqs);
        }
        PrintQueueManager mgr = new PrintQueueManager();
        Map<Integer, Integer> queueNoToUsersWaitingMap;
        try {
            // This and the two lookups below each fall back to an empty map, so one failure does
            // not affect the others.
            queueNoToUsersWaitingMap = mgr.getQueueNoToUsersWaitingMap(ps.getKey());
        } catch (Exception e) {
            log.info("Failed to retrieve users waiting data", e);
            queueNoToUsersWaitingMap = new HashMap<Integer, Integer>();
        }
        Map<Integer, Integer> queueNoToJobsWaitingMap;
        try {
            queueNoToJobsWaitingMap = mgr.getQueueNoToJobsWaitingMap(ps.getKey());
        } catch (Exception e) {
            log.info("Failed to retrieve jobs waiting data", e);
            queueNoToJobsWaitingMap = new HashMap<Integer, Integer>();
        }
        Map<Integer, Integer> queueNoToPagesWaitingMap;
        try {
            queueNoToPagesWaitingMap = mgr.getQueueNoToPagesWaitingMap(ps.getKey());
        } catch (Exception e) {
            log.info("Failed to retrieve pages waiting data", e);
            queueNoToPagesWaitingMap = new HashMap<Integer, Integer>();
        }
        // The mobile service update below only runs when the stored account key is greater than 5.
        if (ps.getMobileServiceAccountKey() > 5) {
            try {
                // get mobile service
                MobileServiceDataBean msdb = new MobileServiceDataBean();
                // get a list of mobile service account for the server
                List<MobileServiceAccount> mobileServiceAccountList = msdb.getAllMobileServiceForServer(ps.getKey());
                // now update to netZcoreCloudService
                MobileServiceType mobileServiceAccountType = MobileServiceType.UnknownMobileService;
                MobileServiceAccount mobileServiceAccount = msdb.getMobileServiceAccount(ps.getMobileServiceAccountKey());
                // When no account is found for the stored key, the server's accounts are scanned
                // instead. The first production netZcoreCloudService found supplies the stored
                // key, and break stops the scan there. If none matches, nothing is saved.
                if (mobileServiceAccount == null) {
                    for (int i = 0; i < mobileServiceAccountList.size(); i++) {
                        mobileServiceAccount = mobileServiceAccountList.get(i);
                        if (mobileServiceAccount.isProd() && (mobileServiceAccount.getMobileServiceType() == MobileServiceType.netZcoreCloudService)) {
                            ps.setMobileServiceAccountKey(mobileServiceAccount.getMobileServiceType().getKey());
                            ps = psdb.persist(ps);
                            break; // no need to iterate further
                        }
                    }
                } else {
                    // The server stores the key of the account's service type, and the persisted
                    // result replaces ps so the view gets that object.
                    ps.setMobileServiceAccountKey(mobileServiceAccount.getMobileServiceType().getKey());
                    ps = psdb.persist(ps);
                }
            } catch (Exception exMobileService) {
                // Failures here are only logged at debug level, and the page is built as usual.
                if (log.isDebugEnabled())
                    log.debug("Ex when trying to update the Mobile Service: " + exMobileService.toString());
            }
        }
        // set attributes to be used by edit
        wrd.setAttribute("token", token);
        wrd.setAttribute("printServer", ps);
        wrd.setAttribute("printQueues", pqList);
        wrd.setAttribute("queueNoToQueueStatusMap", queueNoToQueueStatusMap);
        wrd.setAttribute("queueNoToUsersWaitingMap", queueNoToUsersWaitingMap);
        wrd.setAttribute("queueNoToJobsWaitingMap", queueNoToJobsWaitingMap);
        wrd.setAttribute("queueNoToPagesWaitingMap", queueNoToPagesWaitingMap);
        try {
            ValviZoClassDataBean dataBean = new ValviZoClassDataBean();
            List<ValviZoClass> allUsers = dataBean.getClassesByCodeAndPermission(ACLCode.AGENTS, ACLPermission.ALL);
            // add grant users
            List<ValviZoClass> grantUsers = dataBean.getClassesByCodeAndPermission(ACLCode.AGENTS, ACLPermission.GRANT);
            // The "grantUsers" attribute holds the classes with ALL permission followed by those
            // with GRANT.
            allUsers.addAll(grantUsers);
            getWebRequestData().setAttribute("grantUsers", allUsers);
            List<ValviZoClass> writeUsers = dataBean.getClassesByCodeAndPermission(ACLCode.AGENTS, ACLPermission.WRITE);
            getWebRequestData().setAttribute("writeUsers", writeUsers);
            List<ValviZoClass> readUsers = dataBean.getClassesByCodeAndPermission(ACLCode.AGENTS, ACLPermission.READ);
            getWebRequestData().setAttribute("readUsers", readUsers);
            List<ValviZoClass> otherUsers = dataBean.getClassesByCodeAndPermission(ACLCode.AGENTS, ACLPermission.NONE);
            getWebRequestData().setAttribute("otherUsers", otherUsers);
            // Class keys allowed on this particular server, matched by the server's key.
            getWebRequestData().setAttribute("allowedList", new ACLPermissionDataBean().getAllowedClassKeys(ACLEntityType.PrintServer, ps.getKey()));
            // finally set grant if user has grant rights
            getWebRequestData().setAttribute("allowGrant", getWebContext().getLoggedInUserToken().getMembership().hasGrantAccess(ACLCode.AGENTS));
        } catch (Exception e) {
            // Any failure in this block sets allowGrant to false. Attributes set before the
            // failure stay in place.
            log.info("Failed to retrieve ACL Permission data");
            getWebRequestData().setAttribute("allowGrant", Boolean.FALSE);
        }
        // transfer to edit view
        return WebView.printServerEditView;
    }
}
