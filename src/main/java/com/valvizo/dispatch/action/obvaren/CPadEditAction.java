/*
 * Prepares the edit page for a cPad touchscreen: a new blank entry when the cpadKey request
 * parameter is absent or -1, otherwise the stored entry with that key. authorize records whether
 * the user may read pay points, then applies the inherited pay-point ACL check followed by
 * standard edit authorization. validate checks that the key is numeric and loads the pay points
 * the user may use, failing when there are none; execute relies on that list to give a new
 * touchscreen its default pay point. execute then gathers device messages, pay methods, purses,
 * user classes and print queues, and puts them on request attributes for the touchscreen view.
 */
package com.valvizo.dispatch.action.obvaren;

import com.valvizo.cache.CacheManager;
import com.valvizo.obvaren.CPadTouchscreenManager;
import com.valvizo.connector.device.obvaren.CPadTouchscreenDevice;
import com.valvizo.databean.CPadTouchscreenDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ServerQueuesData;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.CPadTouchscreen;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.Purse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CPadEditAction extends CPadBaseAction {

    /**
     * Request parameter name for the touchscreen key; CPadBaseAction reads the same name.
     */
    public static final String CPAD_KEY = "cpadKey";
    // pay points the logged-in user is allowed to use
    private List<PayPoint> payPointList = new ArrayList<PayPoint>();
    // whether the logged-in user has read access to pay points
    // this is set in the authorize step
    private boolean allowPayPointRead;
    /**
     * Purses of the touchscreen's pay point with quota-based ones removed; stays null if loading
     * them fails.
     */
    private List<Purse> availablePurses;
    private Map<Integer, ValviZoClass> classKeyToClassMap;
    /**
     * Starts empty so the view still receives a list when queue loading fails.
     */
    private List<PrintQueue> allPrintQueueList = new ArrayList<>();
    private ServerQueuesData serverQueuesData = null;
    /**
     * Keys of print queues attached to a stored touchscreen; stays empty for a new one or when
     * loading fails.
     */
    private List<String> attachedQueueList = new ArrayList<>();

    public List<PayPoint> getPayPointList() {
        return payPointList;
    }

    public boolean isAllowPayPointRead() {
        return allowPayPointRead;
    }

    public List<Purse> getAvailablePurses() {
        return availablePurses;
    }

    public Map<Integer, ValviZoClass> getClassKeyToClassMap() {
        return classKeyToClassMap;
    }

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.COPIER;
    }

    public boolean authorize() {
        //check the ACL Permission before the standard edit authorization.

        if (getWebContext().getLoggedInUserToken() != null) {
            // Only set when a user is logged in; otherwise it stays false.
            allowPayPointRead = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.PAY_POINT);
        }

        // The pay-point check runs first and short-circuits, so standard edit authorization is not
        // reached when the user lacks access to the touchscreen's pay point.
        return hasACLPermission() && performStandardEditAuthorization();
    }

    public boolean validate() {
        boolean valid = true;

        if (getWebRequestData().hasParameter(CPAD_KEY)) {
            String cpadKey = getWebRequestData().getParameter(CPadEditAction.CPAD_KEY);
            // Only checked when the parameter is present; an absent key is treated as a new
            // touchscreen by execute.
            if (!InputCheck.isNumeric(cpadKey)) {
                getActionMessage().addToNegativeContent("Cannot proceed when invalid cPad touchscreen key is specified: " + cpadKey);
                valid = false;
            }
        }

        try {
            // Any failure leaves the empty list, which the check below then reports as an error.
            payPointList = new PayPointManager().getAllowedPayPoints(getWebContext().getLoggedInUserToken(), SqlWorkUnit.requiresNew());
        } catch (Exception e) {
            // do nothing, payPointList already initialized to a new empty ArrayList<PayPoint>()
        }
        // This check also guards execute, which takes the first entry as the default pay point for
        // a new touchscreen.
        if (payPointList.size() == 0) {
            // warn user that at least one paypoint needs to be configured
            getActionMessage().addToNegativeContent("At least one PayPoint must be configured first.");
            valid = false;
        }

        return valid;
    }

    public Dispatchable execute() {
        CPadTouchscreen cpad = null;
        List<PayMethodType> allowedPayMethods = null;

        try {
            // -1 marks a new touchscreen both when the parameter is absent and when it is passed
            // as -1.
            int cpadKey = -1;
            if (getWebRequestData().hasParameter(CPAD_KEY)) {
                cpadKey = Integer.parseInt(getWebRequestData().getParameter(CPadEditAction.CPAD_KEY));
            }

            if (cpadKey == -1) {
                // A touchscreen that has not been saved has nothing to delete.
                setAllowDelete(false);
                cpad = new CPadTouchscreen();
                // The list is non-empty here only because validate fails when it is empty.
                cpad.setPayPointKey(payPointList.get(0).getKey());

            } else {
                cpad = new CPadTouchscreenDataBean().getCPadTouchscreen(cpadKey);

                // Registers this edit page in the session's view history, labelled with the
                // touchscreen's account ID.
                getWebContext().getSession().rememberView(getActionURI(CPadEditAction.class, CPAD_KEY + "=" + cpad.getKey()), "cpad: " + cpad.getAccountID());

                try {
                    // A failure here is only logged, so the page still opens with no attached
                    // queues.
                    attachedQueueList = CPadTouchscreenManager.getCPadAttachedQueueKeys(cpad.getKey());
                } catch (DataAccessException ex) {
                    log.info("Failed to load attached print queues", ex);
                }
            }

            // Messages exist only for a saved touchscreen whose device is in the cache; they are
            // joined into one HTML string, so messages "A" and "B" give "A<br>B<br>".
            if (cpad.isPersistent()) {
                CPadTouchscreenDevice cpadDevice = CacheManager.getCPadTouchscreenCache().getDevice(cpad.getDeviceID());
                if (cpadDevice != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String msg : cpadDevice.getRecentMessages()) {
                        sb.append(msg).append("<br>");
                    }
                    getWebRequestData().setAttribute("lastMessages", sb.toString());
                }
            }

            allowedPayMethods = CacheManager.getLicenseDataCache().getAllowedPayMethods();

            try {
                List<Purse> allPurses = new PurseDataBean().getPursesByPayPoint(cpad.getPayPointKey());
                // Removing through the iterator avoids a ConcurrentModificationException; a purse
                // whose pay method has QUOTA as its base type is dropped.
                Iterator<Purse> availablePursesIterator = allPurses.iterator();
                while (availablePursesIterator.hasNext()) {
                    Purse purse = availablePursesIterator.next();
                    if (purse.getPayMethod().isBaseType(PayMethodType.QUOTA)) {
                        availablePursesIterator.remove();
                    }
                }
                // Assigned only after filtering, so a load error leaves availablePurses unchanged.
                availablePurses = allPurses;
            } catch (DataAccessException ex) {
                getActionMessage().addToNegativeContent("Error loading available purses for the cPad Touchscreen: " + ex.getMessage(), ex);
            }

            classKeyToClassMap = new ValviZoUserManager().getClassKeyToClassMap(ClassType.USERS);

            try {
                PrintQueueDataBean queueData = new PrintQueueDataBean();
                // Non-active queues are left out while hidden ones are kept.
                boolean includeNonActive = false;
                boolean includeHidden = true;
                allPrintQueueList = queueData.getPrintQueues(includeNonActive, includeHidden);
                serverQueuesData = new ServerQueueDataBean().getServerQueuesData();
            } catch (DataAccessException ex) {
                log.info("Failed to load print queues", ex);
            }
        } catch (Exception ex) {
            // Any other failure becomes a page message; the attributes below are still set with
            // whatever was loaded before it.
            getActionMessage().addToNegativeContent("Error retrieving cPad Touchscreen entry: " + ex.getMessage(), ex);
        }

        getWebRequestData().setAttribute("cpad", cpad);
        getWebRequestData().setAttribute("allowedPayMethods", allowedPayMethods);
        getWebRequestData().setAttribute("allPrintQueueList", allPrintQueueList);
        getWebRequestData().setAttribute("serverQueuesData", serverQueuesData);
        getWebRequestData().setAttribute("attachedQueueList", attachedQueueList);

        return WebView.cPadTouchscreenView;
    }
}
