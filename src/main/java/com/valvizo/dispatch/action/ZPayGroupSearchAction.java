/*
 * Builds a pay group search from request parameters, runs it through ZPayGroupDataBean, and hands
 * one page of results to the groups view. execute first calls updateSearchRequest, which merges
 * the request parameters into a search request kept in the session, so the criteria carry over
 * from one visit to the next. It then calls getList, which runs the query and keeps the result
 * list in the session as a fallback for when a later query fails. The full list size is read
 * before PaginationConfigData trims the list to one page, and pressing the clear button empties
 * both the stored criteria and the cached list.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayGroupDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ZPayGroupSearchRequest;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.value.ZPayGroup;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Responsible for searching the ZPayGroup information stored in the database
 * according to the search criteria specified.
 *
 */
public class ZPayGroupSearchAction extends WebAction{
    
    /**
     * Key for the entries per page pagination key.
     */
    public static final String ENTRIES_PER_PAGE_KEY = "entries_page";
    /**
     * Set by authorize: every user who passes it gets save rights and no delete rights on this
     * page.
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
        // Each failed check returns false at once, so the two flags below are only set once the
        // user is logged in, is an admin and passes the read check.
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();

        if (loggedInUserToken == null) {
            return false;
        }

        if (!loggedInUserToken.getMembership().isAdmin()) {
            return false;
        }

        // Read access under any one of the three ACL codes is enough to pass.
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
        // Starts the flag at false so the view always finds a value, even when validation fails;
        // getList may raise it to true later.
        getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.FALSE);
        // The date is only checked when the parameter is present, so a request without it stays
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
        // The order matters: the criteria must be merged and stored before getList runs the query
        // with them.
        ZPayGroupSearchRequest searchRequest = updateSearchRequest();
        List<ZPayGroup> list = getList(searchRequest);
        // Taken before trimming, so a result of 45 rows shown 20 per page still reports 45, while
        // list then holds only the rows of the requested page.
        int listSize = list.size();
        PaginationConfigData paginationConfig = new PaginationConfigData();
        paginationConfig.setEntriesPerPageKey(ENTRIES_PER_PAGE_KEY);
        paginationConfig.parseRequestData(getWebRequestData());
        paginationConfig.setAction(ZPayGroupSearchAction.class);
        // The list is cut only after the pagination data has been read from the request and tied
        // to this action.
        list = paginationConfig.trimList(list);

        getWebRequestData().setAttribute("searchData", searchRequest);

        // If the list is empty then we should pass an empty list.
        getWebRequestData().setAttribute("list", list);

        getWebRequestData().setAttribute("listSize", listSize);
        getWebRequestData().setAttribute("paginationConfig", paginationConfig);

        return WebView.zPayGroupsView;
    }
    /**
     * CLEAR_ACTION_KEY is the button name tested in both updateSearchRequest and getList, so one
     * press resets the criteria and the cached result together.
     */
    public static final String CLEAR_ACTION_KEY = "clear";
    public static final String SEARCH_ACTION_KEY = "search";
    public static final String SORT_COLUMN_NAME = "sortGroupColumnName";

    /**
     * Reads the criteria from the session, or makes new ones on first use, then either clears them
     * or overwrites each field whose parameter is present. Absent parameters leave the earlier
     * value in place, while the sort column falls back to AccountID on every request that sends no
     * sort parameter.
     */
    private ZPayGroupSearchRequest updateSearchRequest() {
        ZPayGroupSearchRequest searchRequest = (ZPayGroupSearchRequest) getWebContext().getSession().getSessionAttribute("_search_zpay_Group_data_key");

        if (searchRequest == null) {
            searchRequest = new ZPayGroupSearchRequest();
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
            if (getWebRequestData().hasParameter("zPayGroupNameSearch")) {
                // The group name field fills the AccountID criterion.
                searchRequest.setAccountID(getWebRequestData().getParameter("zPayGroupNameSearch"));
            }            
            if (getWebRequestData().hasParameter("zPayGroupNotesSearch")) {
                searchRequest.setNotes(getWebRequestData().getParameter("zPayGroupNotesSearch"));
            }

            if (getWebRequestData().hasParameter("zPayGroupPhoneNumberSearch")) {
                searchRequest.setPhoneNumber(getWebRequestData().getParameter("zPayGroupPhoneNumberSearch"));
            }

            if (getWebRequestData().hasParameter("zPayGroupMobileNumberSearch")) {
                searchRequest.setMobileNumber(getWebRequestData().getParameter("zPayGroupMobileNumberSearch"));
            }            
            
            // Maps "active" to true and "inactive" to false; any other value, an empty one
            // included, sets null so that both states match.
            if (getWebRequestData().hasParameter("zPayGroupActiveSearch")) {
                String activeString = getWebRequestData().getParameter("zPayGroupActiveSearch");
                if ("active".equals(activeString)) {
                    searchRequest.setActive(true);
                } else if ("inactive".equals(activeString)) {
                    searchRequest.setActive(false);
                } else {
                    // Search for active and inactive ZPayGroups.
                    searchRequest.setActive(null);
                }
            }

            // A date that fails to parse is skipped with a message, and the active-since value
            // already in the stored request stays in effect.
            if (getWebRequestData().hasParameter("zPayGroupActiveSinceSearch")) {
                try {
                    String dateString = getWebRequestData().getParameter("zPayGroupActiveSinceSearch");
                    Calendar inactiveSince = CalendarUtil.parseDateToCalendar(dateString);
                    searchRequest.setActiveSince(inactiveSince);
                } catch (ParseException ex) {
                    getActionMessage().addToPositiveContent("Error determining Inactive Since date: " + ex.getMessage());
                    getActionMessage().addToPositiveContent("The Inactive Since date has been excluded from the search.");
                }
            }
        }

        getWebContext().getSession().rememberView(getActionURI(this.getClass()), "ZPayGroup Search");

        // Store the search in the session.
        getWebContext().getSession().setSessionAttribute("_search_zpay_Group_data_key",
                searchRequest);

        return searchRequest;
    }

    /**
     * Returns the result list and never returns null. The list cached by the last search is read
     * first so it can serve as a fallback, and is then replaced by a new query unless clear was
     * pressed.
     */
    private List<ZPayGroup> getList(ZPayGroupSearchRequest searchRequest) {
        final String LIST_KEY = "_zpayGroup_list";

        List<ZPayGroup> list = null;

        // Unchecked cast: in the code shown, this key only ever holds a list from an earlier
        // query, or null.
        list = (List<ZPayGroup>) getWebContext().getSession().getSessionAttribute(LIST_KEY);

        // A non-empty cached result means a search has already been made.
        if (list != null && list.size() > 0) {
            getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
        }

        // Storing null under the key means the next request starts with no cached result.
        if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY)) {
            list = null;
            getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
        } else {
            try {
                // On success the new list replaces the cache, and the flag becomes true even when
                // the query matched nothing.
                list = new ZPayGroupDataBean().getAllZPayGroupsSearchRequest(searchRequest);

                getWebContext().getSession().setSessionAttribute(LIST_KEY, list);

                // An attempt to perform the search was made.
                getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
            } catch (DataAccessException ex) {
                // When the query fails, list still holds the cached result read above, so the old
                // rows are shown with a note; an empty or absent cache ends as an empty list
                // below.
                String errMsg = "Error occurred while searching for ZPayGroups: " + ex.getMessage() + '.';
                getActionMessage().addToNegativeContent(errMsg, ex);

                //Use cached result if an error occurred.
                if (list != null && list.size() > 0) {
                    getActionMessage().addToPositiveContent("Displaying cached " + "zPay Group" + " search result.");
                }
            }
        }

        // If list is null then set it to an empty list.
        if (list == null) {
            // Gives execute a list it can size and trim without a null check.
            list = new ArrayList<ZPayGroup>();
        }

        return list;
    }
}
