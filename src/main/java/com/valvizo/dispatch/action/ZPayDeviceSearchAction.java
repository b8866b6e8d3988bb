/*
 * Handles a device search page: it checks that the logged-in user is an admin with read access to
 * one of four ACL codes, builds search criteria from request parameters, runs the search and hands
 * one page of results to the device view. authorize must run before execute, because it stores the
 * user token in a field that execute reads. The search criteria and the last result list are both
 * kept in the session, so filters and results carry over between requests. validate resets the
 * searchHasBeenExecuted flag, and getList sets it to TRUE once a result is available.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ZPayDeviceSearchRequest;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.value.ZPayDevice;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The Class ZPayDeviceSearchAction.
 */
public class ZPayDeviceSearchAction extends WebAction {


    /** The Constant ENTRIES_PER_PAGE_KEY. */
    public static final String ENTRIES_PER_PAGE_KEY = "entries_page";


    /** The allow save. */
    private boolean allowSave;

    /** The allow delete. */
    private boolean allowDelete;

    /** The Constant CLEAR_ACTION_KEY. */
    public static final String CLEAR_ACTION_KEY = "clear";
    /** The Constant SEARCH_ACTION_KEY. */
    public static final String SEARCH_ACTION_KEY = "search";

    /** The Constant SORT_COLUMN_NAME. */
    public static final String SORT_COLUMN_NAME = "sortDeviceColumnName";

    /** The logged in user token. */
    private ValviZoUserToken loggedInUserToken;

    /**
     * Checks if is allow save.
     *
     * @return true, if is allow save
     */
    public boolean isAllowSave() {
        return allowSave;
    }

    /**
     * Checks if is allow delete.
     *
     * @return true, if is allow delete
     */
    public boolean isAllowDelete() {
        return allowDelete;
    }

    /**
     * Authorize.
     *
     * @return true, if successful
     */
    public boolean authorize() {
        // Stored in a field rather than a local variable because execute reads the same token
        // later to choose the customer and site scope.
        loggedInUserToken = getWebContext().getLoggedInUserToken();
        if (loggedInUserToken == null) {
            return false;
        }
        // User or group membership.
        if (!loggedInUserToken.getMembership().isAdmin()) {
            return false;
        }
        // Access is refused only when the user lacks read access to all four codes, so read access
        // to any one of them is enough.
        if (!loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN)) {
            return false;
        }
        // Once authorized, every user of this action gets save enabled and delete disabled,
        // whatever else their membership allows.
        allowSave = true;
        allowDelete = false;
        return true;
    }

    /**
     * Validate.
     *
     * @return true, if successful
     */
    public boolean validate() {
        boolean valid = true;
        // reset searchHasBeenExecuted; getList() sets it to true once a search has run
        getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.FALSE);

        // The date is checked only when the parameter is present, and a bad value adds a negative
        // message and fails validation.
        if (getWebRequestData().hasParameter("inactiveSince")) {
            String inactiveSince = getWebRequestData().getParameter("inactiveSince");
            if (!CalendarUtil.isValidDate(inactiveSince)) {
                getActionMessage().addToNegativeContent("Invalid input for the Inactive Since date: " + inactiveSince);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Execute.
     *
     * @return the dispatchable
     */
    public Dispatchable execute() {
        // Must run before getList, because it updates the session-held criteria that the search
        // uses and stores them back in the session.
        ZPayDeviceSearchRequest searchRequest = this.updateSearchRequest();
        int customerKey = 0;
        int siteKey = 0;
        // Only site admins without ADMIN_USERS read access are limited to their own customer and
        // site keys; for everyone else both keys stay 0.
        if (loggedInUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.ADMIN_USERS)) {
            customerKey = loggedInUserToken.getValviZoUser().getCustomerKey();
            siteKey = loggedInUserToken.getValviZoUser().getSiteKey();
        }

        List<ZPayDevice> list = this.getList(searchRequest, customerKey, siteKey);
        // The size is taken before trimList, so the view gets the full hit count along with a
        // single page; for example, 120 hits shown 25 per page gives a list of 25 and a listSize
        // of 120.
        int listSize = list.size();

        // determine pagination request
        PaginationConfigData paginationConfig = new PaginationConfigData();
        paginationConfig.setEntriesPerPageKey(ENTRIES_PER_PAGE_KEY);
        paginationConfig.parseRequestData(getWebRequestData());
        paginationConfig.setAction(ZPayDeviceSearchAction.class);
        list = paginationConfig.trimList(list);

        // set attributes
        getWebRequestData().setAttribute("searchData", searchRequest);
        getWebRequestData().setAttribute("list", list);
        getWebRequestData().setAttribute("listSize", listSize);
        getWebRequestData().setAttribute("paginationConfig", paginationConfig);
        // Uses the same test as the scoping above, so the view marks a user as a site admin
        // exactly when the results were scoped to that user's customer and site.
        getWebRequestData().setAttribute("isSiteAdmin",
                loggedInUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN)
                        && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.ADMIN_USERS));
        return WebView.zPayDevicesView;
    }

    /**
     * Update search request.
     *
     * @return the z pay device search request
     */
    private ZPayDeviceSearchRequest updateSearchRequest() {
        // Reusing the session object keeps earlier filters when a parameter is missing from this
        // request; a new request object is created only when none is stored yet.
        ZPayDeviceSearchRequest searchRequest = (ZPayDeviceSearchRequest) getWebContext().getSession()
                .getSessionAttribute("_search_zpay_Device_data_key");
        if (searchRequest == null) {
            searchRequest = new ZPayDeviceSearchRequest();
        }
        // Clear empties all the criteria and skips reading the parameters for this request.
        if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY)) {
            searchRequest.clearAllData();
        } else {
            // Each request without a sort parameter sets the sort back to "Notes" instead of
            // keeping the previous sort column.
            if (getWebRequestData().hasParameter(SORT_COLUMN_NAME)) {
                searchRequest.setSortColumnName(getWebRequestData().getParameter(SORT_COLUMN_NAME));
            } else {
                searchRequest.setSortColumnName("Notes");
            }
            // The parameter names do not match the fields: zPayDeviceNameSearch sets the account
            // ID, and zPayPrinterNameSearch (below) sets the device name.
            if (getWebRequestData().hasParameter("zPayDeviceNameSearch")) {
                searchRequest.setAccountID(getWebRequestData().getParameter("zPayDeviceNameSearch"));
            }
            if (getWebRequestData().hasParameter("zPayEpiryDateSearch")) {
                // If parsing fails, two messages are added as positive content and setExpiryDate
                // is not called for this request.
                try {
                    String dateString = getWebRequestData().getParameter("zPayEpiryDateSearch");
                    Calendar expiryDate = CalendarUtil.parseDateToCalendar(dateString);
                    searchRequest.setExpiryDate(expiryDate);
                } catch (ParseException ex) {
                    getActionMessage().addToPositiveContent("Error determining Expiry Date: " + ex.getMessage());
                    getActionMessage().addToPositiveContent("The Expiry Date has been excluded from the search.");
                }
            }
            if (getWebRequestData().hasParameter("zPayPrinterNameSearch")) {
                searchRequest.setDeviceName(getWebRequestData().getParameter("zPayPrinterNameSearch"));
            }
            if (getWebRequestData().hasParameter("zPayDeviceMacSearch")) {
                searchRequest.setMac(getWebRequestData().getParameter("zPayDeviceMacSearch"));
            }
            if (getWebRequestData().hasParameter("zPayDeviceSerialSearch")) {
                searchRequest.setSerial(getWebRequestData().getParameter("zPayDeviceSerialSearch"));
            }
            // These key parameters are parsed as integers, and each setter is called only when its
            // parameter is present.
            if (getWebRequestData().hasParameter("zPayDeviceVendorKeySearch")) {
                searchRequest.setVendorKey(Integer
                        .parseInt(getWebRequestData().getParameter("zPayDeviceVendorKeySearch")));
            }
            if (getWebRequestData().hasParameter("zPayDeviceResellerKeySearch")) {
                searchRequest.setResellerKey(Integer
                        .parseInt(getWebRequestData().getParameter("zPayDeviceResellerKeySearch")));
            }
            if (getWebRequestData().hasParameter("zPayDeviceCustomerKeySearch")) {
                searchRequest.setCustomerKey(Integer
                        .parseInt(getWebRequestData().getParameter("zPayDeviceCustomerKeySearch")));
            }
            if (getWebRequestData().hasParameter("zPayDeviceRegionKeySearch")) {
                searchRequest.setRegionKey(Integer
                        .parseInt(getWebRequestData().getParameter("zPayDeviceRegionKeySearch")));
            }
            if (getWebRequestData().hasParameter("zPayDeviceGroupKeySearch")) {
                searchRequest
                        .setGroupKey(Integer.parseInt(getWebRequestData().getParameter("zPayDeviceGroupKeySearch")));
            }
            if (getWebRequestData().hasParameter("zPayDeviceSiteKeySearch")) {
                searchRequest.setSiteKey(Integer.parseInt(getWebRequestData().getParameter("zPayDeviceSiteKeySearch")));
            }
            // This parameter's value is stored as the pay-station MAC, not as a key.
            if (getWebRequestData().hasParameter("zPayDeviceExtPmtDeviceKeySearch")) {
                searchRequest.setPayStationMac(
                        getWebRequestData().getParameter("zPayDeviceExtPmtDeviceKeySearch"));
            }

            // The value maps to three states: "active" gives TRUE, "inactive" gives FALSE, and any
            // other value gives null.
            if (getWebRequestData().hasParameter("zPayDeviceActiveSearch")) {
                String activeString = getWebRequestData().getParameter("zPayDeviceActiveSearch");
                if ("active".equals(activeString)) {
                    searchRequest.setActive(Boolean.TRUE);
                } else if ("inactive".equals(activeString)) {
                    searchRequest.setActive(Boolean.FALSE);
                } else {
                    searchRequest.setActive(null);
                }
            }
            if (getWebRequestData().hasParameter("zPayDeviceActiveSinceSearch")) {
                try {
                    String dateString = getWebRequestData().getParameter("zPayDeviceActiveSinceSearch");
                    Calendar inactiveSince = CalendarUtil.parseDateToCalendar(dateString);
                    searchRequest.setActiveSince(inactiveSince);
                } catch (ParseException ex) {
                    getActionMessage()
                            .addToPositiveContent("Error determining Inactive Since date: " + ex.getMessage());
                    getActionMessage()
                            .addToPositiveContent("The Inactive Since date has been excluded from the search.");
                }
            }
        }

        // Runs on the clear path too, so a cleared request replaces the one stored in the session.
        getWebContext().getSession().rememberView(this.getActionURI(getClass()), "ZPayDevice Search");
        getWebContext().getSession().setSessionAttribute("_search_zpay_Device_data_key", searchRequest);
        return searchRequest;
    }

    /**
     * Gets the list.
     *
     * @param searchRequest the search request
     * @param customerKey the customer key
     * @param siteKey the site key
     * @return the list
     */
    private List<ZPayDevice> getList(final ZPayDeviceSearchRequest searchRequest, final int customerKey,
            final int siteKey) {
        final String LIST_KEY = "_zpayDevice_list";
        // Holds the result of an earlier search in this session, or null if there is none.
        List<ZPayDevice> list = (List<ZPayDevice>) getWebContext().getSession().getSessionAttribute(LIST_KEY);
        // A non-empty cached list marks the search as executed even before a new search is
        // attempted.
        if (list != null && list.size() > 0) {
            // set attribute searchHasBeenExecuted if a list exists
            getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
        }
        // Clear also drops the cached results, so the page shows an empty list.
        if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY)) {
            list = null;
            getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
        } else {
            try {
                // Every request that is not a clear runs a fresh search, and the cache and the
                // executed flag are updated only when the search succeeds.
                list = new ZPayDeviceDataBean().getAllZPayDevicesSearchRequest(searchRequest, customerKey, siteKey);

                getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
                getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
            } catch (DataAccessException ex) {
                final String errMsg = "Error occurred while searching for ZPayDevices: " + ex.getMessage() + '.';
                getActionMessage().addToNegativeContent(errMsg, ex);
                // After a failed search, list still holds the cached result, so the previous
                // results are shown along with the error.
                if (list != null && list.size() > 0) {
                    getActionMessage().addToPositiveContent("Displaying cached zPay Device search result.");
                }
            }
        }
        // Always returns a non-null list, so the size and trimList calls in execute work after a
        // clear.
        if (list == null) {
            list = new ArrayList<ZPayDevice>();
        }
        return list;
    }

}
