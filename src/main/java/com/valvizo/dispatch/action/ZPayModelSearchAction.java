/*
 * Builds a model search from request parameters, runs it through ZPayModelDataBean, and passes one
 * page of matching models to the models view. execute calls updateSearchRequest to merge the
 * parameters into criteria stored in the session, then getList to run the query and cache the
 * result in the session for use when a later query fails. The total count is taken before
 * pagination trims the list. The clear button resets both the stored criteria and the cached list,
 * and the parameter names are shared through constants on ZPayModelEditAction.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayModelDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ZPayModelSearchRequest;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.value.ZPayModel;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Responsible for searching the ZPayModel information stored in the database
 * according to the search criteria specified.
 *
 */
public class ZPayModelSearchAction extends WebAction{
    
    /**
     * Key for the entries per page pagination key.
     */
    public static final String ENTRIES_PER_PAGE_KEY = "entries_page";
    /**
     * Set by authorize: any user who passes it may save on this page but never delete.
     */
    private boolean allowSave;
    private boolean allowDelete;

    public boolean isAllowSave() {
        return allowSave;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    @Override
    public boolean authorize() {
        // The checks run in order and the first one that fails returns false, so the flags are
        // only set for a logged-in admin who passes the read check.
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();

        if (loggedInUserToken == null) {
            return false;
        }

        if (!loggedInUserToken.getMembership().isAdmin()) {
            return false;
        }

        // Read access under any one of the three ACL codes is enough.
        if (!(loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS) || loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE) || loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN))) {
            return false;
        }
        allowSave = true;
        allowDelete = false;
        return true;
    }

    @Override
    public boolean validate() {
        boolean valid = true;
        // The flag starts at false so the view always finds a value; getList sets it to true once
        // a search has run or a cached result exists.
        getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.FALSE);
        // The date is checked only when the parameter is sent, so leaving it out keeps the request
        // valid.
        if (getWebRequestData().hasParameter("inactiveSince")) {
            String inactiveSince = getWebRequestData().getParameter("inactiveSince");
            if (!CalendarUtil.isValidDate(inactiveSince)) {
                getActionMessage().addToNegativeContent("Invalid input for the Inactive Since date: " + inactiveSince);
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public Dispatchable execute() {
        // The criteria must be merged and stored before getList uses them to query.
        ZPayModelSearchRequest searchRequest = updateSearchRequest();
        List<ZPayModel> list = getList(searchRequest);
        // Kept before trimming, so the view gets the full match count, such as 45, while list then
        // holds just one page of it.
        int listSize = list.size();
        PaginationConfigData paginationConfig = new PaginationConfigData();
        paginationConfig.setEntriesPerPageKey(ENTRIES_PER_PAGE_KEY);
        paginationConfig.parseRequestData(getWebRequestData());
        paginationConfig.setAction(ZPayModelSearchAction.class);
        // The list is trimmed to the requested page only after the pagination data has been parsed
        // from the request and bound to this action.
        list = paginationConfig.trimList(list);

        getWebRequestData().setAttribute("searchData", searchRequest);

        // If the list is empty then we should pass an empty list.
        getWebRequestData().setAttribute("list", list);

        getWebRequestData().setAttribute("listSize", listSize);
        getWebRequestData().setAttribute("paginationConfig", paginationConfig);

        return WebView.zPayModelsView;
    }
    /**
     * CLEAR_ACTION_KEY names the button that both updateSearchRequest and getList test, so one
     * press clears the criteria and the cache together.
     */
    public static final String CLEAR_ACTION_KEY = "clear";
    public static final String SEARCH_ACTION_KEY = "search";
    public static final String SORT_COLUMN_NAME = "sortModelColumnName";

    /**
     * Loads the stored criteria, or makes new ones on first use, then either clears them or
     * overwrites each field whose parameter is present. Fields without a parameter keep their
     * earlier value, but the sort column reverts to AccountID on every request that has no sort
     * parameter.
     */
    private ZPayModelSearchRequest updateSearchRequest() {
        // This literal is the same string as ZPayModelEditAction.ZPAY_SEARCH, the key the criteria
        // are written back under below, so the two must change together.
        ZPayModelSearchRequest searchRequest = (ZPayModelSearchRequest) getWebContext().getSession().getSessionAttribute("_search_zpay_model_data_key");

        if (searchRequest == null) {
            searchRequest = new ZPayModelSearchRequest();
        }

        if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY)) {
            searchRequest.clearAllData();
        } else {
            // The user is searching the collection.
            //If sortView parameter is specified then we sort the table according to the
            //specified column otherwise we sort by AccountID.
            if (getWebRequestData().hasParameter(SORT_COLUMN_NAME)) {
                searchRequest.setSortColumnName(getWebRequestData().getParameter(SORT_COLUMN_NAME));
            } else {
                searchRequest.setSortColumnName("AccountID");
            }

            if (getWebRequestData().hasParameter(ZPayModelEditAction.ZPAY_NAME_SEARCH)) {
                // The model name field fills the AccountID criterion.
                searchRequest.setAccountID(getWebRequestData().getParameter(ZPayModelEditAction.ZPAY_NAME_SEARCH));
            }
            
            if (getWebRequestData().hasParameter(ZPayModelEditAction.ZPAY_NAME_SEARCH)) {
                searchRequest.setAccountID(getWebRequestData().getParameter(ZPayModelEditAction.ZPAY_NAME_SEARCH));
            }

            if (getWebRequestData().hasParameter(ZPayModelEditAction.ZPAY_VENDOR_SEARCH_KEY)) {
               // The vendor key must be an integer; when the parameter is absent, the stored
               // vendor filter stays as it was.
               searchRequest.setVendorKey(Integer.parseInt(getWebRequestData().getParameter(ZPayModelEditAction.ZPAY_VENDOR_SEARCH_KEY)));
            }
            
            // "active" gives true and "inactive" gives false; any other value, including an empty
            // one, gives null so that both states match.
            if (getWebRequestData().hasParameter(ZPayModelEditAction.ZPAY_ACTIVE_SEARCH)) {
                String activeString = getWebRequestData().getParameter(ZPayModelEditAction.ZPAY_ACTIVE_SEARCH);
                if ("active".equals(activeString)) {
                    searchRequest.setActive(true);
                } else if ("inactive".equals(activeString)) {
                    searchRequest.setActive(false);
                } else {
                    // Search for active and inactive ZPayModels.
                    searchRequest.setActive(null);
                }
            }

            // A date that cannot be parsed is left out with a message, and the active-since value
            // already stored stays in the criteria.
            if (getWebRequestData().hasParameter(ZPayModelEditAction.ZPAY_ACTIVE_SINCE_SEARCH)) {
                try {
                    String dateString = getWebRequestData().getParameter(ZPayModelEditAction.ZPAY_ACTIVE_SINCE_SEARCH);
                    Calendar inactiveSince = CalendarUtil.parseDateToCalendar(dateString);
                    searchRequest.setActiveSince(inactiveSince);
                } catch (ParseException ex) {
                    getActionMessage().addToPositiveContent("Error determining Inactive Since date: " + ex.getMessage());
                    getActionMessage().addToPositiveContent("The Inactive Since date has been excluded from the search.");
                }
            }
        }

        getWebContext().getSession().rememberView(getActionURI(this.getClass()), "ZPayModel Search");

        // Store the search in the session.
        getWebContext().getSession().setSessionAttribute(ZPayModelEditAction.ZPAY_SEARCH,
                searchRequest);

        return searchRequest;
    }

    /**
     * Never returns null. It first reads the list cached by the previous search so that the list
     * can serve as a fallback, then replaces it with a new query unless clear was pressed.
     */
    private List<ZPayModel> getList(ZPayModelSearchRequest searchRequest) {
        final String LIST_KEY = "_zpayModel_list";

        List<ZPayModel> list = null;

        // Unchecked cast: in the code shown, this key only holds a list stored by an earlier
        // query, or null.
        list = (List<ZPayModel>) getWebContext().getSession().getSessionAttribute(LIST_KEY);

        // A non-empty cached result means a search has already been made.
        if (list != null && list.size() > 0) {
            getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
        }

        if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY)) {
            list = null;
            // Storing null means the next request starts without a cached result.
            getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
        } else {
            try {
                // A successful query replaces the cache, and the flag becomes true even when
                // nothing matched.
                list = new ZPayModelDataBean().getAllZPayModelsSearchRequest(searchRequest);

                getWebContext().getSession().setSessionAttribute(LIST_KEY, list);

                // An attempt to perform the search was made.
                getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
            } catch (DataAccessException ex) {
                // On failure, list still holds the cached result read above, so the old rows are
                // shown with a note; with no cached rows the list ends up empty below.
                String errMsg = "Error occurred while searching for ZPayModels: " + ex.getMessage() + '.';
                getActionMessage().addToNegativeContent(errMsg, ex);

                //Use cached result if an error occurred.
                if (list != null && list.size() > 0) {
                    getActionMessage().addToPositiveContent("Displaying cached " + "zPay Model" + " search result.");
                }
            }
        }

        // If list is null then set it to an empty list.
        if (list == null) {
            // Lets execute size and trim the list without a null check.
            list = new ArrayList<ZPayModel>();
        }

        return list;
    }
}
