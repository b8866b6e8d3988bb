package com.valvizo.dispatch.action.obvaren;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.obvaren.ObvarenDevice;
import com.valvizo.databean.ObvarenDataBean;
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
import com.valvizo.value.Obvaren;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.PayPoint;
import com.valvizo.value.Purse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the action for editing a obvaren.
 *
 */
public class ObvarenEditAction extends ObvarenBaseAction {

    private List<PayPoint> payPointList = new ArrayList<>();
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

    /**
     * Names of parameters
     */
    public static final String OBVAREN_KEY = "obvarenKey";

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.COPIER;
    }

    @Override
    public boolean authorize() {
        // The token can be null, in which case allowPayPointRead keeps its default of false.
        if(getWebContext().getLoggedInUserToken() != null) {
            allowPayPointRead = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.PAY_POINT); 
        }

        return hasACLPermission() && performStandardEditAuthorization();
    }

    @Override
    public boolean validate() {
        boolean valid = true;

        if (getWebRequestData().hasParameter(OBVAREN_KEY)) {
            String obvarenKey = getWebRequestData().getParameter(OBVAREN_KEY);
            if (!InputCheck.isNumeric(obvarenKey)) {
                getActionMessage().addToNegativeContent("Cannot proceed when invalid Obvaren key is specified: " + obvarenKey);
                valid = false;
            }
        }
        
        try {
            payPointList = new PayPointManager().getAllowedPayPoints(
                    getWebContext().getLoggedInUserToken(), SqlWorkUnit.requiresNew());
        }
        catch(Exception e) {
            // Do Nothing - error handling for this gets handled if pay point list is empty.
        }
        
        // An empty list also covers a failed lookup above, since the exception is swallowed;
        // execute relies on this check because it reads the first pay point for a new Obvaren.
        if(payPointList.size() == 0) {
            getActionMessage().addToNegativeContent(
                    "At least one PayPoint must be configured first.");
            valid = false;
        }

        return valid;
    }

    @Override
    public Dispatchable execute() {
        Obvaren obvaren = null;
        List<PayMethodType> allowedPayMethods = null;
        try {
            // -1 means a new Obvaren, both when the key parameter is absent and when it is passed
            // as -1.
            int obvarenKey = -1;
            if (getWebRequestData().hasParameter(OBVAREN_KEY)) {
                obvarenKey = Integer.parseInt(getWebRequestData().getParameter(OBVAREN_KEY));
            }

            // if referencing a new Obvaren, then create one.
            if (obvarenKey == -1) {
                setAllowDelete(false);
                obvaren = new Obvaren();                    
                // A new Obvaren defaults to the first allowed pay point; validate guarantees the
                // list is not empty.
                obvaren.setPayPointKey(payPointList.get(0).getKey());   
            } else {
                // load an existing obvaren
                obvaren = new ObvarenDataBean().getObvaren(obvarenKey);

                getWebContext().getSession().rememberView(
                        getActionURI(ObvarenEditAction.class, OBVAREN_KEY + "=" + obvaren.getKey()),
                        "Obvaren: " + obvaren.getAccountID());
            }
            
            // Get proper ObvarenDevice object if possible - for messages
            if(obvaren.isPersistent()) {
                // Recent device messages are looked up by IP address, so only a stored Obvaren
                // with a cached device gets the lastMessages attribute.
                ObvarenDevice obvarenDevice = 
                        CacheManager.getObvarenCache().getDevice(obvaren.getIP());
                if(obvarenDevice != null) {
                    StringBuilder sb = new StringBuilder();
                    for(String msg : obvarenDevice.getRecentMessages()) {
                        sb.append(msg).append("<br>");
                    }
                    getWebRequestData().setAttribute("lastMessages", sb.toString());
                }
            }

            // get list of supported pay modes
            allowedPayMethods = CacheManager.getLicenseDataCache().getAllowedPayMethods();

            try {
                // get list of purses
                List<Purse> allPurses = new PurseDataBean()
                    .getPursesByPayPoint(obvaren.getPayPointKey());
                
                // filter out quota based purses
                Iterator<Purse> availablePursesIterator = allPurses.iterator();
                // Quota purses are removed from the list in place through the iterator, so
                // availablePurses never offers a quota-based purse.
                while(availablePursesIterator.hasNext()) {
                    Purse purse = availablePursesIterator.next();
                    if(purse.getPayMethod().isBaseType(PayMethodType.QUOTA)) {
                        availablePursesIterator.remove();
                    }
                }
                
                this.availablePurses = allPurses;
            } catch(DataAccessException ex) {
                getActionMessage().addToNegativeContent("Error loading available purses for the " +
                        "Obvaren: " + ex.getMessage(), ex);
            }
            
            classKeyToClassMap = new ValviZoUserManager().getClassKeyToClassMap(ClassType.USERS);
            
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Error retrieving Obvaren entry: "
                    + ex.getMessage(), ex);
        }

        // These are set even after an error, so the view must handle null values.
        getWebRequestData().setAttribute("obvaren", obvaren);
        getWebRequestData().setAttribute("allowedPayMethods", allowedPayMethods);

        return WebView.obvarenView;
    }
}
