/*
 * Handles posts from the print queue edit form by authorizing, validating, then deleting, saving,
 * copying or saving and moving to a related page. authorize checks the login, the print server ACL
 * (or AGENTS read access) and write access for the extra buttons, and determineSaveDeleteAccess
 * then narrows the inherited save and delete flags to users with queue admin access. validate
 * checks the form fields only for save-type buttons, and execute runs either deletePrintQueue or
 * savePrintQueue before choosing the next Dispatchable by button. savePrintQueue copies the form
 * into a PrintQueue, persists it, saves the class ACL and notifies the agent. It then writes the
 * saved queueNo and printServerKey back into the request, so the next action loads the persisted
 * queue.
 */
package com.valvizo.dispatch.action;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.acl.PrintQueueACLManager;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.pricing.PriceSheetEditAction;
import com.valvizo.dispatch.action.pricing.PriceSheetListAction;
import com.valvizo.dispatch.action.printercatalog.PrinterCatalogEditAction;
import com.valvizo.dispatch.action.printserver.PrintServerEditAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.PageCountersData;
import com.valvizo.printing.PrintQueueManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.BannerPositionType;
import com.valvizo.types.PageCounterType;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.QueueType;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.DateUtil;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.IntegerRange;
import com.valvizo.validator.Validator;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.CopyButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrintQueueSaveAction extends BaseEditSaveAction {

    /**
     * Button names for the save-and-go actions; execute saves the queue first, then opens the
     * price sheet, queue rule or printer catalog page, or flips the hidden flag during the save.
     */
    public static final String EDIT_PRICESHEET_ACTION = "saveAndViewPriceSheet";
    public static final String SAVE_AND_VIEW_QRULE = "saveAndViewQRule";
    public static final String SAVE_AND_VIEW_PRINTER_CATALOG = "saveAndViewPrinterCatalog";
    public static final String SAVE_AND_TOGGLE_PRINT_QUEUE_HIDDEN = "saveAndTogglePrintQueueHidden";

    /**
     * Form parameter names for the queue ACL; when the permission value equals ACL_DENYALL, the
     * posted aclclasskey values become the list of allowed classes passed to PrintQueueACLManager.
     */
    public static final String ACLPERMISSION = "permission";
    public static final String ACL_GRANTALL = "grantall";
    public static final String ACL_DENYALL = "denyall";
    public static final String ACL_CLASSKEY = "aclclasskey";

    public static final String ACL_ALLOW_GUEST = "aclallowguest";

    /**
     * Agent permissions govern this page; the write checks for the extra buttons in authorize go
     * through this code.
     */
    @Override
    protected ACLCode getACLCode() {
        return ACLCode.AGENTS;
    }

    // Dispatchable ###############################################################

    public boolean authorize() {
        // Every later check dereferences the token, so a missing login is refused before anything
        // else.
        if (getWebContext().getLoggedInUserToken() == null) {
            return false;
        }

        // With a posted server key, access depends on the ACL for that print server; a key of -1
        // skips that lookup.
        if (getWebRequestData().hasParameter("printServerKey")) {
            String printServerStringKey = getWebRequestData().getParameter("printServerKey");
            try {
                int printServerKey = Integer.parseInt(printServerStringKey);
                if (printServerKey != -1) {
                    if (!(new ACLPermissionManager()).hasAccess(ACLEntityType.PrintServer, printServerKey, getWebContext().getLoggedInUserToken()))
                        return false;    //  No ACL Permission, therefore cannot allow the save
                }
            } catch (Exception ignore) {
                // A non-numeric key makes parseInt throw, and any failure in the ACL lookup lands
                // here too; both refuse the request.
                return false;            //  Can't get the print server key, probably invalid.
            }
        }
        else {
            // Without a server key, read access to AGENTS is the fallback gate.
            if (!getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.AGENTS))   // If the parm is not given, we need to refer back to the ACL
                return false;
        }

        // Each save-and-go button returns its own answer from AGENTS write access and never
        // reaches performStandardSaveAuthorization, which only decides plain Save, Copy and Delete
        // posts.
        if (ButtonTag.isPressed(getWebRequestData(), EDIT_PRICESHEET_ACTION))
            return getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(getACLCode());

        if (ButtonTag.isPressed(getWebRequestData(), SAVE_AND_VIEW_QRULE))
            return getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(getACLCode());

        if (ButtonTag.isPressed(getWebRequestData(), SAVE_AND_VIEW_PRINTER_CATALOG))
            return getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(getACLCode());

        if (ButtonTag.isPressed(getWebRequestData(), SAVE_AND_TOGGLE_PRINT_QUEUE_HIDDEN))
            return getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(getACLCode());

        return performStandardSaveAuthorization();
    }

    @Override
    protected void determineSaveDeleteAccess() {
        // The base class sets the flags first; this method can only take save and delete away,
        // never grant them.
        super.determineSaveDeleteAccess();

        if (isAllowSave() || isAllowDelete()) {
            // Needs both keys posted; without queue admin access on that server and queue number,
            // both save and delete are turned off.
            if (getWebRequestData().hasParameter("printServerKey") && getWebRequestData().hasParameter("queueNo")) {
                int printServerKey = Integer.parseInt(getWebRequestData().getParameter("printServerKey"));
                int queueNo = Integer.parseInt(getWebRequestData().getParameter("queueNo"));

                PrintQueueACLManager printQueueAclManager = new PrintQueueACLManager();
                try {
                    if (!printQueueAclManager.hasAdminAccess(printServerKey, queueNo, getWebContext().getLoggedInUserToken())) {
                        setAllowSave(false);
                        setAllowDelete(false);
                    }
                } catch (DataAccessException e) {
                    // A lookup failure is only logged, so the flags keep whatever the base class
                    // set.
                    log.info(e.getMessage(), e);
                }
            }
        }
    }

    public boolean validate() {
        // Each check adds to this Validator, and checkValidator at the end turns the collected
        // errors into the result.
        Validator v = new Validator();
        WebRequestData webRequestData = getWebRequestData();

        if (!SaveButtonTag.isPressed(webRequestData) && !ButtonTag.isPressed(webRequestData, EDIT_PRICESHEET_ACTION)
            && !ButtonTag.isPressed(webRequestData, SAVE_AND_VIEW_QRULE)
            && !ButtonTag.isPressed(webRequestData, SAVE_AND_TOGGLE_PRINT_QUEUE_HIDDEN)
        ) {
            if (DeleteButtonTag.isPressed(webRequestData)) {
                // nothing to validate
            }
        }

        // The field checks run only for Save and the listed save-type buttons; a Delete post
        // passes with no errors, since it reads only keys and the secondDelete flag.
        if (SaveButtonTag.isPressed(webRequestData) || ButtonTag.isPressed(webRequestData, EDIT_PRICESHEET_ACTION)
            || ButtonTag.isPressed(webRequestData, SAVE_AND_VIEW_QRULE)
            || ButtonTag.isPressed(webRequestData, SAVE_AND_TOGGLE_PRINT_QUEUE_HIDDEN)
        ) {
            // Queue Name is the only field required outright; the others below are checked only
            // when posted.
            v.checkRequired(webRequestData.getParameter("queueName"), "Queue Name");



            // Hours and minutes are checked as separate non-negative integers; savePrintQueue
            // later combines each pair into a single count of minutes.
            if (webRequestData.hasParameter("deleteUnpaidHours")) {
                String value = webRequestData.getParameter("deleteUnpaidHours");
                v.check(InputCheck.isIntZeroOrMore(value), "Delete Unpaid Jobs Hours", "must be a positive whole number or zero.");
            }
            if (webRequestData.hasParameter("deleteUnpaidMinutes")) {
                String value = webRequestData.getParameter("deleteUnpaidMinutes");
                v.check(InputCheck.isIntZeroOrMore(value), "Delete Unpaid Jobs Minutes", "must be a positive whole number or zero.");
            }

            if (webRequestData.hasParameter("deletePartiallyPaidHours")) {
                String value = webRequestData.getParameter("deletePartiallyPaidHours");
                v.check(InputCheck.isIntZeroOrMore(value), "Delete Partially Paid Jobs Hours", "must be a positive whole number or zero.");
            }
            if (webRequestData.hasParameter("deletePartiallyPaidMinutes")) {
                String value = webRequestData.getParameter("deletePartiallyPaidMinutes");
                v.check(InputCheck.isIntZeroOrMore(value), "Delete Partially Paid Jobs Minutes", "must be a positive whole number or zero.");
            }

            if (webRequestData.hasParameter("deleteUnclaimedHours")) {
                String value = webRequestData.getParameter("deleteUnclaimedHours");
                v.check(InputCheck.isIntZeroOrMore(value), "Delete Unclaimed Jobs Hours", "must be a positive whole number or zero.");
            }
            if (webRequestData.hasParameter("deleteUnclaimedMinutes")) {
                String value = webRequestData.getParameter("deleteUnclaimedMinutes");
                v.check(InputCheck.isIntZeroOrMore(value), "Delete Unclaimed Jobs Minutes", "must be a positive whole number or zero.");
            }

            if (webRequestData.hasParameter("jobHistoryLifeSpan")) {
                String value = webRequestData.getParameter("jobHistoryLifeSpan");
                // The allowed span is given to IntegerRange as the string "0-8784".
                v.checkRange(value, new IntegerRange("0-8784"), "Job History Life Span");
            }

            // Cost per page accepts a non-negative decimal, unlike the whole-number fields around
            // it.
            if (webRequestData.hasParameter("costPerPage")) {
                String value = webRequestData.getParameter("costPerPage");
                v.check(InputCheck.isFloatZeroOrMore(value), "Cost Per Page", "must be a positive number or zero.");
            }

            if (webRequestData.hasParameter("pagesPerMinute")) {
                String value = webRequestData.getParameter("pagesPerMinute");
                v.check(InputCheck.isIntZeroOrMore(value), "Pages Per Minute", "must be a positive whole number or zero.");
            }

            if (webRequestData.hasParameter("linesPerPage")) {
                String value = webRequestData.getParameter("linesPerPage");
                v.check(InputCheck.isIntZeroOrMore(value), "Lines Per Page", "must be a positive whole number or zero.");
            }
            
            if (webRequestData.hasParameter("snmpIPAddress")) {
            }
            if (webRequestData.hasParameter("snmpPort")) {
                String value = webRequestData.getParameter("snmpPort");
                // The port range is given to IntegerRange as the string "0-65536".
                v.checkRange(value, new IntegerRange("0-65536"), "SNMP Port");
            }

            // Only allow the use of windows specific features on a queue that is associated to a
            // print server that is using windows to spool
            boolean isWindowsPrintSpooler = false;
            // Loads the posted server to read its spooler type; a bad key, a missing server or any
            // lookup error is swallowed and leaves the flag false.
            if (getWebRequestData().hasParameter("printServerKey")) {
                String printServerStringKey = getWebRequestData().getParameter("printServerKey");
                try {
                    int printServerKey = Integer.parseInt(printServerStringKey);
                    PrintServerDataBean printServerDataBean = new PrintServerDataBean();
                    PrintServer ps = printServerDataBean.getPrintServerByKey(printServerKey);
                    isWindowsPrintSpooler = ps.getPrintSpooler().equals(PrintSpoolerType.Windows);
                } catch (Exception ignore) {
                }
            }
            // With the flag false, either Windows-only checkbox posted adds an error, so a queue
            // on a non-Windows or unknown server cannot keep these options.
            if (webRequestData.hasParameter("useWindowsDocumentName")) {
                v.check(isWindowsPrintSpooler, "Use of the Windows DocumentName field is only allowed with a Windows Print Spooler");
            }
            if (webRequestData.hasParameter("useNotifyName")) {
                v.check(isWindowsPrintSpooler, "Use of the NotifyName field is only allowed with a Windows Print Spooler");
            }
        }

        return checkValidator(v);
    }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        // Delete runs instead of saving; a deleted queue returns to its print server page, while a
        // refused delete stays on the queue page so the result and any second-delete offer are
        // shown.
        if (DeleteButtonTag.isPressed(webRequestData)) {
            DeleteResult deleteResult = deletePrintQueue();
            return getDispatchable(deleteResult.isDeleted() ? PrintServerEditAction.class : PrintQueueEditAction.class);
        }

        // Every non-delete post saves first, Copy included, so the copy and the save-and-go pages
        // work from the persisted queue.
        PrintQueue printQueue = savePrintQueue();
        if (printQueue != null) {
            // For a new queue, persist assigns the queue number; writing it back lets the edit
            // action that follows load the saved queue rather than a blank one.
            webRequestData.setParameter("queueNo", String.valueOf(printQueue.getQueueNo()));
            webRequestData.setParameter("printServerKey", String.valueOf(printQueue.getPrintServerKey()));
        }

        // Copy overwrites the just-saved target's settings with the source queue's, then returns
        // to the target's edit page.
        if (CopyButtonTag.isPressed(webRequestData)) {
            copyPrintQueueSettings();
            webRequestData.setParameter("queueNo", String.valueOf(printQueue.getQueueNo()));
            webRequestData.setParameter("printServerKey", String.valueOf(printQueue.getPrintServerKey()));
            return getDispatchable(PrintQueueEditAction.class);
        }

        if (ButtonTag.isPressed(webRequestData, EDIT_PRICESHEET_ACTION)) {
            // With a price sheet selected, its key is passed on as priceSheetKey to a fresh edit
            // action; with none, the list page opens instead.
            if (webRequestData.hasParameter("priceSheet")) {
                webRequestData.setParameter("priceSheetKey", webRequestData.getParameter("priceSheet"));
                return new PriceSheetEditAction();
            }

            return getDispatchable(PriceSheetListAction.class);
        }
        
        if (ButtonTag.isPressed(webRequestData, SAVE_AND_VIEW_QRULE)) {
            // Same pattern for the auto-delete rule: a selected rule opens in QRuleEditAction as
            // ruleKey, otherwise the rule list is shown.
            if (webRequestData.hasParameter("autoDeleteRule")) {
                webRequestData.setParameter("ruleKey", webRequestData.getParameter("autoDeleteRule"));
                return new QRuleEditAction();
            }

            return getDispatchable(QRuleListAction.class);
        }
        
        if (ButtonTag.isPressed(webRequestData, SAVE_AND_VIEW_PRINTER_CATALOG)) {
            // The catalog page is keyed by a queue key that QueueKeyUtil builds from the saved
            // queue.
            webRequestData.setParameter("queueKey", QueueKeyUtil.getQueueKey(printQueue));
            return getDispatchable(PrinterCatalogEditAction.class);
        }
        
        // Plain Save and Toggle Hidden both fall back to the queue edit page.
        return getDispatchable(PrintQueueEditAction.class);
    }

    private void copyPrintQueueSettings() {
        WebRequestData webRequestData = getWebRequestData();
        try {
            // copySettings holds "serverKey,queueNo", so "3,12" copies from queue 12 on server 3;
            // the target keys come from the request after execute has set them to the saved queue.
            String sourcePrintQueueIdentifier = webRequestData.getParameter("copySettings");
            String[] splitSourceIdentifiers = RegExPattern.PATTERN_COMMA.split(sourcePrintQueueIdentifier);
            int sourcePrintServerKey = Integer.parseInt(splitSourceIdentifiers[0]);
            int sourceQueueNo = Integer.parseInt(splitSourceIdentifiers[1]);
            int targetPrintServerKey = Integer.parseInt(webRequestData.getParameter("printServerKey"));
            int targetQueueNo = Integer.parseInt(webRequestData.getParameter("queueNo"));
            PrintQueueManager queueManager = new PrintQueueManager();
            queueManager.copyPrintQueueSettings(sourcePrintServerKey, sourceQueueNo, targetPrintServerKey, targetQueueNo);
        } catch (Exception ex) {
            // Any parse error, a missing comma part or a copy failure ends in this one message;
            // the earlier save is not undone.
            getActionMessage().addToNegativeContent("Failed to retrieve source print queue from which to copy");
        }
    }

    private PrintQueue savePrintQueue() {

        WebRequestData webRequestData = getWebRequestData();

        PrintQueueDataBean printQueueData = new PrintQueueDataBean();
        PrintQueue printQueue = null;
        boolean wasModifiedForAgent = false;
        try {
            int printServerKey = Integer.parseInt(webRequestData.getParameter("printServerKey"));
            int queueNo = Integer.parseInt(webRequestData.getParameter("queueNo"));

            // A queueNo of -1 builds a new queue on the posted server; any other number loads the
            // existing queue, so fields not set below keep their stored values.
            if (queueNo == -1) { // if Add New Queue was chosen, then create a new
                // instance
                printQueue = new PrintQueue();
                printQueue.setPrintServerKey(printServerKey);
            } else {
                printQueue = printQueueData.getPrintQueue(printServerKey, queueNo);
            }

            printQueue.setQueueName(webRequestData.getParameter("queueName"));
            printQueue.setNotifyAdmin(webRequestData.getParameter("emailNotifyStatusChange"));
            printQueue.setDriverName(webRequestData.getParameter("driverName"));
            printQueue.setPrintQueueState(PrintQueueState.find(webRequestData.getParameter("queueStatus")));
            printQueue.setQueueType(QueueType.find(webRequestData.getParameter("queueType")));

            // These selects are optional: when absent, the price sheet and auto-delete rule are
            // cleared to null and the secure print vendor resets to 0.
            if (webRequestData.hasParameter("priceSheet")) {
                printQueue.setPriceSheetID(new Integer(webRequestData.getParameter("priceSheet")));
            } else {
                printQueue.setPriceSheetID(null);
            }

            if (webRequestData.hasParameter("securePRINT")) {
                printQueue.setSecurePrintVendor(new Integer(webRequestData.getParameter("securePRINT")));
            } else {
                printQueue.setSecurePrintVendor(0);
            }

            if (webRequestData.hasParameter("autoDeleteRule")) {
                printQueue.setAutoDeleteQRuleKey(new Integer(webRequestData.getParameter("autoDeleteRule")));
            } else {
                printQueue.setAutoDeleteQRuleKey(null);
            }

            // Each expiry is stored in minutes, so 2 hours and 30 minutes becomes 2 *
            // DateUtil.MINUTES_IN_HOUR + 30.
            int autoDeleteUnpaidHours = Integer.parseInt(webRequestData.getParameter("deleteUnpaidHours"));
            int autoDeleteUnpaidMinutes = Integer.parseInt(webRequestData.getParameter("deleteUnpaidMinutes"));
            printQueue.setJobExpiry(autoDeleteUnpaidHours * DateUtil.MINUTES_IN_HOUR + autoDeleteUnpaidMinutes);

            int autoDeletePartiallyPaidHours = Integer.parseInt(webRequestData.getParameter("deletePartiallyPaidHours"));
            int autoDeletePartiallyPaidMinutes = Integer.parseInt(webRequestData.getParameter("deletePartiallyPaidMinutes"));
            printQueue.setPartialPaidExpiry(autoDeletePartiallyPaidHours * DateUtil.MINUTES_IN_HOUR + autoDeletePartiallyPaidMinutes);

            int autoDeleteUnclaimedHours = Integer.parseInt(webRequestData.getParameter("deleteUnclaimedHours"));
            int autoDeleteUnclaimedMinutes = Integer.parseInt(webRequestData.getParameter("deleteUnclaimedMinutes"));
            printQueue.setUnclaimedExpiry(autoDeleteUnclaimedHours * DateUtil.MINUTES_IN_HOUR + autoDeleteUnclaimedMinutes);

            printQueue.setJobHistoryLifeSpan(Integer.parseInt(webRequestData.getParameter("jobHistoryLifeSpan")));

            printQueue.setOperatingPageCost(Float.parseFloat(webRequestData.getParameter("costPerPage")));

            printQueue.setUserIdAdjRegEx(webRequestData.getParameter("userIdAdjRegEx"));

            printQueue.setPagePerMinute(Integer.parseInt(webRequestData.getParameter("pagesPerMinute")));
            // Checkboxes are read by presence alone: an unchecked box is not posted, so its
            // setting becomes false.
            printQueue.setFreeSkipStation(webRequestData.hasParameter("freePrintsBypassStation"));
            printQueue.setKmSecurePrint(webRequestData.hasParameter("kmSecurePrint"));
            printQueue.setKmAutoRelease(webRequestData.hasParameter("kmAutoRelease"));
            printQueue.setShowAutoDiscarded(webRequestData.hasParameter("autoDeletedShowsStation"));

            printQueue.setReverseDNS(webRequestData.hasParameter("useReverseDNS"));
            printQueue.setUseSpoolUserName(webRequestData.hasParameter("useSpoolfileUserName"));
            printQueue.setAutoDuplexJobs(webRequestData.hasParameter("autoDuplexJobs"));
            printQueue.setDetectAdobeBinary(webRequestData.hasParameter("detectAdobeBinary"));

            printQueue.setUseNotifyName(webRequestData.hasParameter("useNotifyName"));
            printQueue.setUseWindowsDocumentName(webRequestData.hasParameter("useWindowsDocumentName"));
            printQueue.setUseMachineName(webRequestData.hasParameter("useMachineName"));

            // The posted keys are stored as the List's toString text, for example "[a, b]"; when
            // none are posted the stored printer list is left as it was.
            String[] postedQueueKeyArray = webRequestData.getParameterArray("broadcaseQueueKey");
            List<String> attachedQueueKeys = null;
            if (postedQueueKeyArray != null) {
                attachedQueueKeys = Arrays.asList(postedQueueKeyArray);
            }
            if (attachedQueueKeys != null) {
                printQueue.setPrinterList(attachedQueueKeys.toString());
            }

            // The page counter set is rebuilt from the checkboxes on each save, replacing the
            // stored set instead of merging with it.
            PageCountersData newPageCounters = new PageCountersData();
            if (webRequestData.hasParameter("pcl345"))
                newPageCounters.add(PageCounterType.PCL345);
            if (webRequestData.hasParameter("pcl6"))
                newPageCounters.add(PageCounterType.PCL6);
            if (webRequestData.hasParameter("escP2"))
                newPageCounters.add(PageCounterType.ESC_P2);
            if (webRequestData.hasParameter("ps"))
                newPageCounters.add(PageCounterType.POSTSCRIPT);
            if (webRequestData.hasParameter("text"))
                newPageCounters.add(PageCounterType.TEXT);
            printQueue.setPageCounters(newPageCounters);

            printQueue.setTextLPP(Integer.parseInt(webRequestData.getParameter("linesPerPage")));

            printQueue.setPrinterIpAddress(webRequestData.getParameter("snmpIPAddress"));
            printQueue.setPrinterSNMPPort(Integer.parseInt(webRequestData.getParameter("snmpPort")));
            printQueue.setPrinterSNMPCommunityName(webRequestData.getParameter("snmpCommunityName"));
            printQueue.setBannerPosition(BannerPositionType.find(webRequestData.getParameter("bannerPosition")));
            printQueue.setPclBannerContent(webRequestData.getParameter("pclBannerContent"));
            printQueue.setPsBannerContent(webRequestData.getParameter("psBannerContent"));

            // The virtual printer options survive only on an active VirtualPrinter queue; any
            // other type or state clears them, including the printer list set just above.
            if (!printQueue.getQueueType().equals(QueueType.VirtualPrinter) || !printQueue.getPrintQueueState().equals(PrintQueueState.ACTIVE)) {
                printQueue.setKmSecurePrint(false);
                printQueue.setKmAutoRelease(false);
                printQueue.setPrinterList(null);
                printQueue.setSecurePrintVendor(0);
            }

            // Captured before the hidden toggle and the persist, so it reflects only the form
            // changes; a toggle on its own never triggers the agent notice below.
            wasModifiedForAgent = printQueue.isModified();

            if (ButtonTag.isPressed(webRequestData, SAVE_AND_TOGGLE_PRINT_QUEUE_HIDDEN))
                printQueue.setHidden(!printQueue.isHidden());

            // persist returns the stored queue, whose queue number, new for an added queue, keys
            // the ACL save that follows.
            printQueue = printQueueData.persist(printQueue);  // persist the Queue, get the Q# for subsequent ACL saving
            
            //
            //  Save the ACL
            //
            if (webRequestData.hasParameter(ACLPERMISSION)) {
                // Any permission value other than deny all passes an empty list; deny all passes
                // each posted class key as an integer.
                List<Integer> allowedClasses = new ArrayList<Integer>();
                if (webRequestData.getParameter(ACLPERMISSION).equals(PrintQueueSaveAction.ACL_DENYALL)) {
                    String[] classes = webRequestData.getParameterArray(ACL_CLASSKEY);
                    if (classes != null)
                        for (String classKey : classes) allowedClasses.add(Integer.parseInt(classKey));
                }
                PrintQueueACLManager printQueueAclManager = new PrintQueueACLManager();
                printQueueAclManager.saveACLPermissions(printQueue.getPrintServerKey(), printQueue.getQueueNo(), allowedClasses);
            }

            getActionMessage().addToPositiveContent("Print Queue " + printQueue.getQueueName() + " has been successfully updated");

            // Hidden queues are left out of the session's remembered views; the label joins the
            // posted server name and the queue name.
            if (!printQueue.isHidden())
                getWebContext().getSession().rememberView(
                        getActionURI(PrintQueueEditAction.class, new String[]{"printServerKey=" + printQueue.getPrintServerKey(), "queueNo=" + printQueue.getQueueNo()}),
                        "Print Queue: " + webRequestData.getParameter("printServerName") + '/' + printQueue.getQueueName());

            // The agent is contacted only when the form changed the queue; a null reply means no
            // server was named, so no message is added.
            if (wasModifiedForAgent) {
                PrintQueueManager printQueueManager = new PrintQueueManager();
                String serverNotified = printQueueManager.notifyAgentOfQueueChanges(printQueue);

                if (serverNotified != null)
                    getActionMessage().addToPositiveContent("Notified Agent " + serverNotified + " of queue changing");
            }
        } catch (Exception ex) {
            // Any failure in the block, including a parse of an unposted field, becomes one
            // negative message; the returned queue may then be the loaded or new object that was
            // never persisted.
            String message = "Failed to save Print Queue: " + ex.getMessage();
            getActionMessage().addToNegativeContent(message, ex);
        }

        return printQueue;
    }

    private DeleteResult deletePrintQueue() {
        WebRequestData webRequestData = getWebRequestData();

        DeleteResult deleteResult = null;
        try {
            int printServerKey = Integer.parseInt(webRequestData.getParameter("printServerKey"));
            int queueNo = Integer.parseInt(webRequestData.getParameter("queueNo"));
            // A force delete is requested only when secondDelete equals "Y".
            boolean secondDelete = webRequestData.getParameter("secondDelete").equals("Y");

            PrintQueueManager printQueueManager = new PrintQueueManager();
            deleteResult = printQueueManager.deletePrintQueue(printServerKey, queueNo, secondDelete);

            getActionMessage().addToProperContent(deleteResult);

            // When the delete was refused but forcing is allowed, the attribute marks the request
            // so the queue page that execute returns to carries the second-delete flag.
            if (!deleteResult.isDeleted() && deleteResult.isForceDeleteAllowed())
                webRequestData.setAttribute("secondDelete", "Y");

        } catch (Exception ex) {
            // Failures build a not-deleted result, which sends execute back to the queue edit
            // page.
            deleteResult = DeleteResult.getNotDeletedResult("Failed to delete Print Queue: " + ex.getMessage());
            getActionMessage().addToNegativeContent("Failed to delete Print Queue", ex);
        }

        return deleteResult;
    }

}
