/*
 * Prepares the data shown on the netZcom terminal edit page. authorize records whether the user
 * may read PayPoint details, then combines the inherited PayPoint ACL check with the standard edit
 * authorization. validate checks the key parameter and loads the allowed PayPoints and all
 * PriceLineSheets, and it fails when no PayPoint is available. execute depends on that list: it
 * builds a new terminal or loads an existing one, gathers attached queues, recent device messages,
 * non-quota purses, user classes and print queues, and publishes them as request attributes before
 * returning the netzcom view. Most load failures are logged or reported while the remaining steps
 * continue.
 */
package com.valvizo.dispatch.action.netzcom;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.netzcom.NetZcomDevice;
import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ServerQueuesData;
import com.valvizo.netzcom.NetZcomManager;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.priceline.PriceLineSheetManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.NetZcom;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PriceLineSheet;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.Purse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Action class for editing NetZcom devices.
 */
public class NetZcomEditAction extends NetZcomBaseAction {

    /**
     * Request parameter holding the terminal key; a missing parameter or the value -1 means a new
     * terminal. The base class reads the same parameter for its PayPoint check.
     */
    public static final String NETZCOM_KEY = "netzcomKey";
    public static final String NETZCOM_MAC_ADDRESS = "netzcomMacAddress";
    public static final String NETZCOM_SERIAL_NUMBER = "netzcomSerialNumber";
    public static final String NETZCOM_BALANCE = "netzcomBalance";
    public static final String NETZCOM_INVALID_CARD_SWIPE_MESSAGE = "invalidCardSwipeMessage";
    public static final String NETZCOM_DEVICE_ACTIVE = "netZcomDeviceActive";
    public static final String NETZCOM_DEVICE_STATUS = "netZcomDeviceStatus";
    
    // PayPoints available for selecting for the terminal
    private List<PayPoint> payPointList = new ArrayList<PayPoint>();
    // PriceLineSheets available for selecting for the terminal
    private List<PriceLineSheet> priceLineSheetList = new ArrayList<PriceLineSheet>();
    /**
     * Set only in authorize, so it stays false when no user is logged in.
     */
    private boolean allowPayPointRead;
    /**
     * Null until execute loads the purses, and it stays null if that load fails.
     */
    private List<Purse> availablePurses;
    private Map<Integer, ValviZoClass> classKeyToClassMap;
    private List<PrintQueue> allPrintQueueList = new ArrayList<PrintQueue>();
    /**
     * Stays null when loading the print queues fails before the server queue data is read.
     */
    private ServerQueuesData serverQueuesData = null;
    /**
     * These three lists stay empty for a new terminal; for an existing one they are replaced one
     * at a time, so a failure partway leaves the later lists empty.
     */
    private List<String> attachedQueueList = new ArrayList<String>();
    private List<String> attachedBWQueueList = new ArrayList<String>();
    private List<String> attachedColourQueueList = new ArrayList<String>();

    /**
     * Gets the PayPoints available for selecting for the terminal.
     * @return List of all available PayPoints
     */
    public List<PayPoint> getPayPointList() {
        return payPointList;
    }

    /**
     * Gets the PriceLineSheets available for selecting for the terminal.
     * @return List of all available PriceLineSheets
     */
    public List<PriceLineSheet> getPriceLineSheetList() {
        return priceLineSheetList;
    }

    /**
     * Checks if the user has read access to PayPoint 
     * details.
     * @return <CODE>true</CODE> if the user is allowed to read
     * PayPoint details
     */
    public boolean isAllowPayPointRead() {
        return allowPayPointRead;
    }

    /**
     * Gets the non-quota purses of the terminal's PayPoint.
     * @return available purses of the terminal's PayPoint
     */
    public List<Purse> getAvailablePurses() {
        return availablePurses;
    }

    /**
     * Gets the USER classes tracked by ValviZo, keyed by class key.
     * @return All USER classes tracked by ValviZo
     */
    public Map<Integer, ValviZoClass> getClassKeyToClassMap() {
        return classKeyToClassMap;
    }

    /**
     * COPIER is the ACL code the inherited edit authorization checks against.
     */
    @Override
    protected ACLCode getACLCode() {
        return ACLCode.COPIER;
    }

    /**
     * allowPayPointRead is recorded before the permission checks, so it is set even when
     * authorization fails; because of the short-circuit, the standard edit check runs only when
     * the PayPoint check passes.
     */
    public boolean authorize() {
        if (getWebContext().getLoggedInUserToken() != null) {
            allowPayPointRead = getWebContext().getLoggedInUserToken().getMembership().
                hasReadAccess(ACLCode.PAY_POINT);
        }
        return hasACLPermission() && performStandardEditAuthorization();
    }

    /**
     * A non-numeric key adds a message but does not stop the method, so the PayPoint problem below
     * can be reported in the same response.
     */
    public boolean validate() {
        boolean valid = true;
        if (getWebRequestData().hasParameter(NETZCOM_KEY)) {
            String netzcomKey = getWebRequestData().getParameter(NETZCOM_KEY);
            if (!InputCheck.isNumeric(netzcomKey)) {
                getActionMessage().addToNegativeContent("Cannot proceed when invalid netZcom terminal key is specified: " + netzcomKey);
                valid = false;
            }
        }
        // If getAllowedPayPoints throws, payPointList keeps its initial empty list and the check
        // below fails; if only the PriceLineSheet read throws, the PayPoints already read are
        // kept.
        try {
            // Read list of available PayPoints
            payPointList = new PayPointManager().getAllowedPayPoints(getWebContext().getLoggedInUserToken(),
                SqlWorkUnit.requiresNew());
            // Read list of all PriceLineSheets
            priceLineSheetList = new PriceLineSheetManager().getAllPriceLineSheets();
        } catch (Exception e) {
            // Ignored; an empty PayPoint list is reported below
        }
        // This check also protects execute, which takes payPointList.get(0) as the default
        // PayPoint for a new terminal.
        if (payPointList.size() == 0) {
            getActionMessage().addToNegativeContent("At least one PayPoint must be configured first.");
            valid = false;
        }
        return valid;
    }

    public Dispatchable execute() {
        NetZcom netzcom = null;
        List<PayMethodType> allowedPayMethods = null;
        try {
            // Without the parameter the key stays -1 and a new terminal is created; the parse
            // relies on validate having rejected non-numeric keys.
            int netzcomKey = -1;
            if (getWebRequestData().hasParameter(NETZCOM_KEY)) {
                netzcomKey = Integer.parseInt(getWebRequestData().getParameter(NETZCOM_KEY));
            }
            if (netzcomKey == -1) {
                // A new terminal cannot be deleted, and it starts on the first allowed PayPoint.
                setAllowDelete(false);
                netzcom = new NetZcom();
                netzcom.setPayPointKey(payPointList.get(0).getKey());
            } else {
                // Editing existing terminal
                NetZcomDataBean netzcomDataBean = new NetZcomDataBean();
                netzcom = netzcomDataBean.getNetZcom(netzcomKey);
                getWebContext().getSession().rememberView(getActionURI(NetZcomEditAction.class,
                    "netzcomKey=" + netzcom.getKey()), "netzcom: " + netzcom.getAccountID());
                // A failure here is only logged, so the page still renders with whichever lists
                // were assigned before the failing call.
                try {
                    // Load the keys of the queues attached to this terminal
                    attachedQueueList = NetZcomManager.getNetZcomAttachedQueueKeys(netzcom.getKey());
                    attachedBWQueueList = NetZcomManager.getAttachedBWQueueKeys(netzcom.getKey());
                    attachedColourQueueList = NetZcomManager.getAttachedColourQueueKeys(netzcom.getKey());
                    WebRequestData webRequestData = getWebRequestData();
                    // Give the lists to the view using request attributes
                    webRequestData.setAttribute("attachedBWQueueList", attachedBWQueueList);
                    webRequestData.setAttribute("attachedColourQueueList", attachedColourQueueList);
                } catch (DataAccessException ex) {
                    log.info("Failed to load attached print queues", ex);
                }
            }
            // Messages appear only for a persistent terminal whose device ID is found in the
            // NetZcom cache. Each message is followed by "<br>", so messages "a" and "b" give
            // "a<br>b<br>".
            if (netzcom.isPersistent()) {
                NetZcomDevice netzcomDevice = CacheManager.getNetZcomCache().getDevice(netzcom.getDeviceID());
                if (netzcomDevice != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String msg : netzcomDevice.getRecentMessages()) {
                        sb.append(msg).append("<br>");
                    }
                    getWebRequestData().setAttribute("lastMessages", sb.toString());
                }
            }
            allowedPayMethods = CacheManager.getLicenseDataCache().getAllowedPayMethods();

            // Load purses of the PayPoint, excluding quota purses
            try {
                // Removal goes through the iterator so quota purses can be dropped while the list
                // is walked; any purse whose pay method has QUOTA as its base type is excluded.
                List<Purse> allPurses = new PurseDataBean().getPursesByPayPoint(netzcom.getPayPointKey());
                Iterator<Purse> availablePursesIterator = allPurses.iterator();
                while (availablePursesIterator.hasNext()) {
                    Purse purse = availablePursesIterator.next();
                    if (purse.getPayMethod().isBaseType(PayMethodType.QUOTA)) {
                        availablePursesIterator.remove();
                    }
                }
                availablePurses = allPurses;
            } catch (DataAccessException ex) {
                // Unlike the queue failures, a purse failure is shown to the user, yet execution
                // continues with availablePurses left null.
                getActionMessage().addToNegativeContent("Error loading available purses for the netZcom terminal: " +
                    ex.getMessage(), ex);
            }

            // Only classes of type USERS are mapped, keyed by class key.
            classKeyToClassMap = new ValviZoUserManager().getClassKeyToClassMap(ClassType.USERS);
            
            // Load print queues
            try {
                PrintQueueDataBean queueData = new PrintQueueDataBean();
                // Inactive queues are left out, and hidden queues are included.
                boolean includeNonActive = false;
                boolean includeHidden = true;
                allPrintQueueList = queueData.getPrintQueues(includeNonActive, includeHidden);
                // Load also the ServerQueues data
                ServerQueueDataBean dataBean = new ServerQueueDataBean();
                // If this read fails, allPrintQueueList has already been replaced while
                // serverQueuesData stays null; the failure is only logged.
                serverQueuesData = dataBean.getServerQueuesData();

            } catch (DataAccessException ex) {
                log.info("Failed to load print queues", ex);
            }
        } catch (Exception ex) {
            // Any other failure, such as an unreadable terminal, ends up here. netzcom may then be
            // null, but the attributes below are still set so the view can render the message.
            getActionMessage().addToNegativeContent("Error retrieving netZcom terminal entry: " + ex.getMessage(), ex);
        }
        // These attributes are set outside the try so they exist after a failure, while the BW and
        // colour queue lists are published only in the branch for an existing terminal.
        getWebRequestData().setAttribute("netzcom", netzcom);
        getWebRequestData().setAttribute("allowedPayMethods", allowedPayMethods);
        getWebRequestData().setAttribute("allPrintQueueList", allPrintQueueList);
        getWebRequestData().setAttribute("serverQueuesData", serverQueuesData);
        getWebRequestData().setAttribute("attachedQueueList", attachedQueueList);
        return WebView.netzcomView;
    }

    public List<String> getAttachedQueueList() {
        return attachedQueueList;
    }

    /**
     * The setters replace the lists outright, and execute overwrites all three when it edits an
     * existing terminal.
     */
    public void setAttachedQueueList(List<String> attachedQueueList) {
        this.attachedQueueList = attachedQueueList;
    }

    public List<String> getAttachedBWQueueList() {
        return attachedBWQueueList;
    }

    public void setAttachedBWQueueList(List<String> attachedBWQueueList) {
        this.attachedBWQueueList = attachedBWQueueList;
    }

    public List<String> getAttachedColourQueueList() {
        return attachedColourQueueList;
    }

    public void setAttachedColourQueueList(List<String> attachedColourQueueList) {
        this.attachedColourQueueList = attachedColourQueueList;
    }
}
