/*
 * Prepares the NetLink edit page: authorize records whether the user may read PayPoints and
 * applies the inherited ACL check, validate checks the key parameter and loads the allowed
 * PayPoints, and execute loads or creates the NetLink and fills the request attributes and getters
 * the view reads. execute relies on validate having run first, since a new entry takes its
 * PayPoint from payPointList.
 */
package com.valvizo.dispatch.action.netlink;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.netlink.NetLinkDevice;
import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.NetLink;
import com.valvizo.value.PayPoint;
import com.valvizo.value.Purse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NetLinkEditAction extends NetLinkBaseAction {
    /**
     * Request parameter naming the NetLink; also read by the base class ACL check, and an absent
     * parameter or -1 means a new entry.
     */
    public static final String NETLINK_KEY = "netLinkKey";
    /**
     * Starts empty so the size check in validate fails when the PayPoint lookup throws and leaves
     * this list unchanged.
     */
    private List<PayPoint> payPointList = new ArrayList<PayPoint>();
    private boolean allowPayPointRead;
    private List<Purse> availablePurses;
    private Map<Integer, ValviZoClass> classKeyToClassMap;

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
        if(getWebContext().getLoggedInUserToken() != null) {
            // Stays false when no user is logged in.
            allowPayPointRead = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.PAY_POINT);
        }
        // performStandardEditAuthorization runs only when the ACL check passes.
        return hasACLPermission()
                && performStandardEditAuthorization();
    }

    public boolean validate() {
        boolean valid = true;
        if(getWebRequestData().hasParameter(NETLINK_KEY)) {
            String netLinkKey = getWebRequestData().getParameter(NETLINK_KEY);
            // A bad key is reported but validation goes on, so the PayPoint message below can be
            // added as well.
            if(!InputCheck.isNumeric(netLinkKey)) {
                getActionMessage().addToNegativeContent(
                        "Cannot proceed when invalid NetLink key is specified: " + netLinkKey);
                valid = false;
            }
        }
        try {
            payPointList = new PayPointManager().
                getAllowedPayPoints(getWebContext()
                    .getLoggedInUserToken(), SqlWorkUnit.requiresNew());
        } catch (Exception e){
        }
        if (payPointList.size() == 0){
            getActionMessage().addToNegativeContent("At least one PayPoint must be configured first.");
            valid = false;
        }
        return valid;
    }

    public Dispatchable execute() {
        NetLink netlink = null;
        List<PayMethodType> allowedPayMethods = null;
        try {
            int netLinkKey = -1;
            if(getWebRequestData().hasParameter(NETLINK_KEY)) {
                netLinkKey = Integer.parseInt(getWebRequestData().getParameter(NETLINK_KEY));
            }

            // A new NetLink gets the first allowed PayPoint, which validate has ensured exists,
            // and cannot be deleted since it is not yet stored.
            if(netLinkKey == -1) {
                setAllowDelete(false);
                netlink = new NetLink();
                netlink.setPayPointKey(payPointList.get(0).getKey());
            } else {
                netlink = new NetLinkDataBean().getNetLink(netLinkKey);
                // Records this page in the session's view history, keyed by the NetLink key and
                // labelled with its account ID.
                getWebContext().getSession().rememberView(
                        getActionURI(NetLinkEditAction.class,NETLINK_KEY + "=" + netlink.getKey()),
                    "NetLink: " + netlink.getAccountID());
            }
            // Only stored NetLinks look up a cached device by IP; its recent messages are each
            // followed by a break tag, so "a" and "b" become "a<br>b<br>".
            if (netlink.isPersistent()) {
                NetLinkDevice netlinkDevice = CacheManager.getNetLinkCache().getDevice(netlink.getIP());
                if ( netlinkDevice != null ) {
                    StringBuilder sb = new StringBuilder();
                    for ( String msg : netlinkDevice.getRecentMessages() ) {
                        sb.append(msg).append("<br>");
                    }
                    getWebRequestData().setAttribute("lastMessages", sb.toString());
                }
            }

            allowedPayMethods = CacheManager.getLicenseDataCache().getAllowedPayMethods();

            try {
                // QUOTA-based purses are removed through the iterator, which avoids a
                // ConcurrentModificationException while looping.
                List<Purse> allPurses = new PurseDataBean().getPursesByPayPoint(netlink.getPayPointKey());
                Iterator<Purse> availablePursesIterator = allPurses.iterator();
                while (availablePursesIterator.hasNext()){
                    Purse purse = availablePursesIterator.next();
                    if (purse.getPayMethod().isBaseType(PayMethodType.QUOTA)){
                        availablePursesIterator.remove();
                    }
                }
                availablePurses = allPurses;
            }catch (DataAccessException ex){
                getActionMessage().addToNegativeContent("Error loading available purses for the NetLink: " + ex.getMessage(), ex);
            }
            classKeyToClassMap = new ValviZoUserManager().getClassKeyToClassMap(ClassType.USERS);
        }
        catch(Exception ex) {
            getActionMessage().addToNegativeContent("Error retrieving NetLink entry: " + ex.getMessage(), ex);
        }
        // Set even after an error, so the view may receive a null NetLink or null pay methods.
        getWebRequestData().setAttribute("netlink", netlink);
        getWebRequestData().setAttribute("allowedPayMethods", allowedPayMethods);

        return WebView.netLinkView;
    }
}
