/*
 * Runs the admin search over zPay sites and hands one page of results to the sites view. authorize
 * reads the logged-in token into a field and sets the save/delete flags; execute later reads that
 * field without a null check, so authorize must succeed first. execute takes the search criteria
 * from updateSearchRequest, which keeps them in the session across requests. It then scopes the
 * search by customer and site, gets the full result list from getList (which caches it in the
 * session), trims it to the requested page and publishes it as request attributes.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ZPaySiteSearchRequest;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.value.ZPaySite;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ZPaySiteSearchAction extends WebAction {

    public static final String ENTRIES_PER_PAGE_KEY = "entries_page";
    /**
     * Both flags are set only by authorize: save is always allowed and delete is never allowed.
     */
    private boolean allowSave;
    private boolean allowDelete;
    public static final String CLEAR_ACTION_KEY = "clear";
    public static final String SEARCH_ACTION_KEY = "search";
    public static final String SORT_COLUMN_NAME = "sortSiteColumnName";

    /**
     * Captured in authorize and reused by execute to scope the search and to compute isSiteAdmin.
     */
    private ValviZoUserToken loggedInUserToken;

    public boolean isAllowSave() {
        return allowSave;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    /**
     * Fails when there is no logged-in token or the membership is not admin. It also fails when
     * none of VALVIZO_USERS, CASHIER_ROLE, SITE_ADMIN or SUPPORT_ADMIN grants read access; read
     * access on any one of them is enough.
     */
    public boolean authorize() {
        loggedInUserToken = this.getWebContext().getLoggedInUserToken();
        if (this.loggedInUserToken == null) {
            return false;
        }
        if (!this.loggedInUserToken.getMembership().isAdmin()) {
            return false;
        }
        if (!this.loggedInUserToken.getMembership().hasReadAccess(
                ACLCode.VALVIZO_USERS)
                && !this.loggedInUserToken.getMembership().hasReadAccess(
                        ACLCode.CASHIER_ROLE)
                && !this.loggedInUserToken.getMembership().hasReadAccess(
                        ACLCode.SITE_ADMIN)
                && !this.loggedInUserToken.getMembership().hasReadAccess(
                        ACLCode.SUPPORT_ADMIN)) {
            return false;
        }
        this.allowSave = true;
        this.allowDelete = false;
        return true;
    }

    public boolean validate() {
        final boolean valid = true;

        // set this default in case we have an exit before it is set elsewhere
        getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.FALSE);

        // validate the inactiveSince date is properly formatted
        // if was entered
        if (getWebRequestData().hasParameter("inactiveSince")) {
            final String inactiveSince = getWebRequestData().getParameter("inactiveSince");
            // If the parameter is absent, the check passes. If it is present but not a valid date,
            // a negative message is added and the request stops here, with searchHasBeenExecuted
            // already false.
            if (!CalendarUtil.isValidDate(inactiveSince)) {
                getActionMessage().addToNegativeContent(
                        "Invalid input for the Inactive Since date: "
                        + inactiveSince);
                return false;
            }
        }
        return valid;
    }

    public Dispatchable execute() {
        final ZPaySiteSearchRequest searchRequest = updateSearchRequest();

        final int customerKey;
        final int siteKey;
        // A site admin who lacks ADMIN_USERS read access is limited to their own customer and site
        // keys. Every other user passes 0 for both keys to the data bean.
        if (loggedInUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.ADMIN_USERS)) {
            customerKey = loggedInUserToken.getValviZoUser().getCustomerKey();
            siteKey = loggedInUserToken.getValviZoUser().getSiteKey();
        } else {
            customerKey = 0;
            siteKey = 0;
        }

        List<ZPaySite> list = getList(searchRequest, customerKey, siteKey);
        // Taken before trimList, so listSize counts every match rather than only the rows on the
        // current page.
        final int listSize = list.size();

        // Get the strings of html tag values for the paging, for the view
        final PaginationConfigData paginationConfig = new PaginationConfigData();
        // The entries-per-page key must be set before parseRequestData, which reads the page
        // settings from the request.
        paginationConfig.setEntriesPerPageKey(ENTRIES_PER_PAGE_KEY);
        paginationConfig.parseRequestData(this.getWebRequestData());
        paginationConfig.setAction(ZPaySiteSearchAction.class);
        // get a trimmed list for multiple pages
        list = paginationConfig.trimList(list);

        getWebRequestData().setAttribute("searchData", searchRequest);
        getWebRequestData().setAttribute("list", list);
        getWebRequestData().setAttribute("listSize", listSize);
        getWebRequestData().setAttribute("paginationConfig", paginationConfig);
        // Uses the same condition that restricted the customer and site keys above, so the view
        // knows the results are scoped.
        getWebRequestData().setAttribute("isSiteAdmin", loggedInUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.ADMIN_USERS));

        return WebView.zPaySitesView;
    }

    /**
     * Starts from the criteria saved in the session, or from a fresh request when there are none.
     * The Clear button wipes all criteria. Otherwise each parameter that is present overwrites its
     * criterion, and absent ones keep their earlier values. The result is always written back to
     * the session and this page is remembered as the back-to-list target.
     */
    private ZPaySiteSearchRequest updateSearchRequest() {

        ZPaySiteSearchRequest searchRequest = (ZPaySiteSearchRequest) this.getWebContext().getSession().getSessionAttribute(
                "_search_zpay_Site_data_key");
        if (searchRequest == null) {
            searchRequest = new ZPaySiteSearchRequest();
        }
        if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY)) {
            searchRequest.clearAllData();
        } else {

            if (getWebRequestData().hasParameter(SORT_COLUMN_NAME)) {
                // set the sort key (stays this way until specified again)
                searchRequest.setSortColumnName(getWebRequestData().getParameter(
                        SORT_COLUMN_NAME));
            } else {
                // Without a sort parameter, the sort column is set to Notes on every request
                // rather than kept from the session.
                searchRequest.setSortColumnName("Notes");
            }

            if (getWebRequestData().hasParameter("zPaySiteNameSearch")) {
                // The name search field fills the account ID criterion.
                searchRequest.setAccountID(getWebRequestData().getParameter(
                        "zPaySiteNameSearch"));
            }
            if (getWebRequestData().hasParameter("zPaySiteLastNameSearch")) {
                searchRequest.setLastName(getWebRequestData().getParameter(
                        "zPaySiteLastNameSearch"));
            }
            if (getWebRequestData().hasParameter("zPaySitePhoneNumberSearch")) {
                searchRequest.setPhoneNumber(getWebRequestData().getParameter(
                        "zPaySitePhoneNumberSearch"));
            }
            if (getWebRequestData().hasParameter("zPaySiteMobileNumberSearch")) {
                searchRequest.setMobileNumber(getWebRequestData().getParameter(
                        "zPaySiteMobileNumberSearch"));
            }
            if (getWebRequestData().hasParameter("zPaySiteActiveSearch")) {
                final String activeString = getWebRequestData().getParameter(
                        "zPaySiteActiveSearch");
                // "active" maps to true and "inactive" to false. Any other value, including an
                // empty one, maps to null, which drops the active filter.
                if ("active".equals(activeString)) {
                    searchRequest.setActive(true);
                } else if ("inactive".equals(activeString)) {
                    searchRequest.setActive(false);
                } else {
                    searchRequest.setActive(null);
                }
            }
            if (getWebRequestData().hasParameter("zPaySiteActiveSinceSearch")) {
                try {
                    final String dateString = getWebRequestData().getParameter(
                            "zPaySiteActiveSinceSearch");
                    // On a ParseException the activeSince criterion is not updated, and two
                    // informational messages are added instead.
                    final Calendar inactiveSince = CalendarUtil.parseDateToCalendar(dateString);
                    searchRequest.setActiveSince(inactiveSince);
                } catch (final ParseException ex) {
                    getActionMessage().addToPositiveContent(
                            "Error determining Inactive Since date: "
                            + ex.getMessage());
                    getActionMessage().addToPositiveContent(
                            "The Inactive Since date has been excluded from the search.");
                }
            }
        }

        // make this the url for the "back to list" link
        this.getWebContext().getSession().rememberView(
                this.getActionURI(this.getClass()), "ZPaySite Search");
        // put search in session, so survives a call to re-sort
        this.getWebContext().getSession().setSessionAttribute(
                "_search_zpay_Site_data_key", searchRequest);

        return searchRequest;
    }

    /**
     * Session key for the last search results, shared by getList's reads and writes.
     */
    private static final String LIST_KEY = "_zpaySite_list";

    /**
     * Returns the matching sites and never returns null. Clear empties the cache; any other
     * request re-runs the search, including re-sorts and page changes, and a successful search
     * replaces the cache.
     */
    private List<ZPaySite> getList(final ZPaySiteSearchRequest searchRequest,
            int customerKey, int siteKey) {
        List<ZPaySite> list = (List<ZPaySite>) this.getWebContext().getSession().getSessionAttribute(LIST_KEY);

        // A non-empty cached list from an earlier request already counts as an executed search,
        // even if the new search below fails.
        if (list != null && list.size() > 0) {
            getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
        }

        // Clearing stores null in the session, so the next request finds no cached results.
        if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY)) {
            list = null;
            this.getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
        } else {
            try {
                list = new ZPaySiteDataBean().getAllZPaySitesSearchRequest(searchRequest,
                        customerKey, siteKey);
                this.getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
                getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
            } catch (final DataAccessException ex) {
                final String errMsg = "Error occurred while searching for ZPaySites: "
                        + ex.getMessage() + '.';
                getActionMessage().addToNegativeContent(errMsg, ex);
                if (list != null && list.size() > 0) {
                    getActionMessage().addToPositiveContent(
                            "Displaying cached zPay Site search result.");
                }
            }
        }

        // make sure the list is never null
        if (list == null) {
            // Gives listSize and the view an empty list rather than null, for example after Clear
            // or when a failed search had no cache.
            list = new ArrayList<>();
        }

        return list;
    }
}
