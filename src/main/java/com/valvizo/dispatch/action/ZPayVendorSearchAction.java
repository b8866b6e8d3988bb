/*
 * Runs the vendor search page. authorize admits only logged-in admins with read access to at least
 * one of three ACL codes. validate checks an optional date parameter. execute merges request
 * parameters into a search request kept in the session, runs the search, and passes a paged slice
 * to the vendor view. The criteria and the last result list are both session attributes, so they
 * carry over between requests, and a Clear press empties both. execute calls updateSearchRequest
 * before getList, so the search always uses the criteria just stored.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayVendorDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ZPayVendorSearchRequest;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.value.ZPayVendor;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This is the class that defines the ZPayVendorSearchAction business rules.
 * 
 */
public class ZPayVendorSearchAction extends WebAction {
    /**
     * Handed to PaginationConfigData in execute as the name of the entries-per-page setting.
     */
    public static final String ENTRIES_PER_PAGE_KEY = "entries_page";
    /**
     * Indicates whether save access is allowed for this login context.
     */
    private boolean allowSave;
    /**
     * Indicates whether delete access is allowed for this login context.
     */
    private boolean allowDelete;

    /**
     * @return Returns the allowSave.
     */
    public boolean isAllowSave() {
        return allowSave;
    }

    /**
     * @return Returns the allowDelete.
     */
    public boolean isAllowDelete() {
        return allowDelete;
    }

    /**
     * @see com.valvizo.dispatch.action.WebAction#authorize()
     */
    public boolean authorize() {
        // With no logged-in token, access is refused before any membership call is made.
        ValviZoUserToken userToken = super.getWebContext().getLoggedInUserToken();
        if (userToken == null) {
            return false;
        }
        if (!userToken.getMembership().isAdmin()) {
            return false;
        }
        // Holding any one of the three read ACLs is enough; access is refused only when all three
        // are missing.
        if (!userToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS) &&
                !userToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE) &&
                !userToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN)) {
            return false;
        }

        // These flags are set only after authorization passes, and they do not depend on which ACL
        // matched: save is always granted and delete never is.
        allowSave = true;
        allowDelete = false;
        return true;
    }

    /**
     * @see com.valvizo.dispatch.action.WebAction#validate()
     */
    public boolean validate() {
        boolean valid = true;
        // Reset before the search runs, so the view sees false unless getList later finds or
        // produces a result.
        super.getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.FALSE);
        // A missing date parameter passes. Only a present value that CalendarUtil rejects fails
        // validation, and the rejected text is echoed in the error message.
        if (super.getWebRequestData().hasParameter("inactiveSince")) {
            String inactiveSince = super.getWebRequestData().getParameter("inactiveSince");
            if (!CalendarUtil.isValidDate(inactiveSince)) {
                super.getActionMessage().addToNegativeContent(
                  "Invalid input for the Inactive Since date: " + inactiveSince);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * @see com.valvizo.dispatch.action.WebAction#execute()
     */
    public Dispatchable execute() {

        ZPayVendorSearchRequest searchRequest = updateSearchRequest();
        List<ZPayVendor> list = getList(searchRequest);

        // The size is taken before trimList, so the view gets the full match count. For example,
        // if 57 vendors match and trimList returns one page, listSize still reports 57.
        int listSize = list.size();
        PaginationConfigData paginationConfig = new PaginationConfigData();
        paginationConfig.setEntriesPerPageKey(ENTRIES_PER_PAGE_KEY);
        paginationConfig.parseRequestData(super.getWebRequestData());
        paginationConfig.setAction(ZPayVendorSearchAction.class);
        list = paginationConfig.trimList(list);

        // The view reads these four request attributes.
        super.getWebRequestData().setAttribute("searchData", searchRequest);
        super.getWebRequestData().setAttribute("list", list);
        super.getWebRequestData().setAttribute("listSize", listSize);
        super.getWebRequestData().setAttribute("paginationConfig", paginationConfig);

        return WebView.zPayVendorsView;
    }

    /**
     * Checked with ButtonTag.isPressed in both updateSearchRequest and getList, so a single Clear
     * press resets the stored criteria and the cached results together.
     */
    public static final String CLEAR_ACTION_KEY = "clear";
    public static final String SEARCH_ACTION_KEY = "search";
    public static final String SORT_COLUMN_NAME = "sortVendorColumnName";

    /**
     * Update the current search request object with the user input.
     * 
     * @return the current search request object.
     */
    private ZPayVendorSearchRequest updateSearchRequest() {

        // The search request lives in the session across requests. On the first visit it is
        // absent, so a fresh one is created.
        ZPayVendorSearchRequest searchRequest = (ZPayVendorSearchRequest) super.getWebContext().getSession()
          .getSessionAttribute("_search_zpay_vendor_data_key");
        if (searchRequest == null) {
            searchRequest = new ZPayVendorSearchRequest();
        }

        // On Clear, all criteria are wiped and none of the request parameters below are applied.
        if (ButtonTag.isPressed(super.getWebRequestData(), CLEAR_ACTION_KEY)) {
            // Clear button was pressed.
            searchRequest.clearAllData();
        } else {
            // else Search button was pressed.
            if (super.getWebRequestData().hasParameter("sortVendorColumnName")) {
                searchRequest.setSortColumnName(super.getWebRequestData().getParameter("sortVendorColumnName"));
            } else {
                // The sort falls back to AccountID whenever the sort parameter is absent, so an
                // earlier sort choice is not kept by a search that omits it.
                searchRequest.setSortColumnName("AccountID");
            }
            // Each filter is overwritten only when its parameter is present. An absent parameter
            // leaves the value stored in the session copy unchanged.
            if (super.getWebRequestData().hasParameter("zPayVendorNameSearch")) {
                searchRequest.setAccountID(super.getWebRequestData().getParameter("zPayVendorNameSearch"));
            }
            if (super.getWebRequestData().hasParameter("zPayVendorLastNameSearch")) {
                searchRequest.setLastName(super.getWebRequestData().getParameter("zPayVendorLastNameSearch"));
            }
            if (super.getWebRequestData().hasParameter("zPayVendorPhoneNumberSearch")) {
                searchRequest.setPhoneNumber(super.getWebRequestData().getParameter("zPayVendorPhoneNumberSearch"));
            }
            if (super.getWebRequestData().hasParameter("zPayVendorMobileNumberSearch")) {
                searchRequest.setMobileNumber(super.getWebRequestData().getParameter("zPayVendorMobileNumberSearch"));
            }

            if (super.getWebRequestData().hasParameter("zPayVendorNotesSearch")) {
                searchRequest.setNotes(super.getWebRequestData().getParameter("zPayVendorNotesSearch"));
            }

            // Maps the parameter to a tri-state: "active" gives true, "inactive" gives false, and
            // any other value, including an empty one, gives null.
            if (super.getWebRequestData().hasParameter("zPayVendorActiveSearch")) {
                String activeString = super.getWebRequestData().getParameter("zPayVendorActiveSearch");
                if ("active".equals(activeString)) {
                    searchRequest.setActive(true);
                } else if ("inactive".equals(activeString)) {
                    searchRequest.setActive(false);
                } else {
                    searchRequest.setActive(null);
                }
            }

            if (super.getWebRequestData().hasParameter("zPayVendorActiveSinceSearch")) {
                try {
                    String dateString = super.getWebRequestData().getParameter("zPayVendorActiveSinceSearch");
                    // If parsing throws, setActiveSince is skipped, so the earlier active-since
                    // value stays in the request, and two messages explain the omission.
                    Calendar inactiveSince = CalendarUtil.parseDateToCalendar(dateString);
                    searchRequest.setActiveSince(inactiveSince);
                } catch (ParseException ex) {
                    // The date could not be parsed; tell the user it is
                    // left out of the search.
                    super.getActionMessage().addToPositiveContent("Error determining Inactive Since date: " + ex.getMessage());
                    super.getActionMessage().addToPositiveContent("The Inactive Since date has been excluded from the search.");
                }
            }
        }

        // Keep track of the default view.
        super.getWebContext().getSession().rememberView(super.getActionURI(this.getClass()), "ZPayVendor Search");
        // Save the current search data.
        super.getWebContext().getSession().setSessionAttribute("_search_zpay_vendor_data_key", searchRequest);

        // This is the same object just stored in the session, so later changes to it also change
        // the session copy.
        return searchRequest;
    }

    /**
     * Return the ZPayVendor list based on the ZPayVendor search request.
     * Perform the search if required.
     * 
     * @param searchRequest
     *            the search request.
     * @return the list of ZPayVendors.
     */
    private List<ZPayVendor> getList(ZPayVendorSearchRequest searchRequest) {
        String LIST_KEY = "_zpayVendor_list";

        // The cached list from the previous search. If it is non-empty, searchHasBeenExecuted is
        // raised even when the new search below fails.
        List<ZPayVendor> list = (List<ZPayVendor>) super.getWebContext().getSession().getSessionAttribute(LIST_KEY);
        if (list != null && list.size() > 0) {
            super.getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
        }

        // Clear drops the cached result from the session as well as from this call.
        if (ButtonTag.isPressed(super.getWebRequestData(), CLEAR_ACTION_KEY)) {
            list = null;
            super.getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
        } else {
            try {
                // A successful search replaces the session cache with the new result.
                list = new ZPayVendorDataBean().getAllZPayVendorsSearchRequest(searchRequest);
                // Cache the last searches result.
                super.getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
                super.getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
            } catch (DataAccessException ex) {
                // On failure, list still holds the cached result read above, so the previous
                // search is shown, with a note when it is non-empty.
                String errMsg = "Error occurred while searching for ZPayVendors: " + ex.getMessage() + '.';
                super.getActionMessage().addToNegativeContent(errMsg, ex);
                if (list != null && list.size() > 0) {
                    // Use the cached result from the last search.
                    super.getActionMessage().addToPositiveContent("Displaying cached zPay Printer Vendor search result.");
                }
            }
        }

        // A null list becomes empty so that execute can call size() and trimList without null
        // checks.
        if (list == null) {
            // No result is available, e.g. after a clear or a failed search.
            list = new ArrayList<ZPayVendor>();
        }
        return list;
    }
}
