/*
 * Handles an admin web page for searching offline payment transactions, re-running their
 * processing and marking them deleted. The search criteria live in a session-held search request
 * that updateSearchRequest builds from form parameters, and getList uses it to load results from
 * the data bean. Results are cached in the session under LIST_KEY, so a page view without a button
 * press shows the last cached result. validate reloads that cached list from the stored criteria
 * and checks two input fields; execute then updates the criteria, picks the list for the pressed
 * button, paginates it and hands it to the view.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.NetZcomOfflineTransactionDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.NetZcomOfflineTransactionSearchRequest;
import com.valvizo.payment.OfflineTransactionProcessingThread;
import com.valvizo.types.ACLCode;
import com.valvizo.types.OfflineTransStatusType;
import com.valvizo.value.NetZcomOfflineTransaction;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Displays search and search results for
 * {@code NetZcomOfflineTransaction} instances.
 */
public class NetZcomOfflineTransactionSearchAction extends WebAction {
    /**
     * The key for entries per page.
     */
    public static final String ENTRIES_PER_PAGE_KEY = "entries_page";
    /**
     * Permission to save NetZcomOfflineTransaction data.
     */
    private boolean allowSave;
    /**
     * Permission to delete NetZcomOfflineTransaction data.
     */
    private boolean allowDelete;
    /**
     * The Clear Action Key.
     */
    public static final String CLEAR_ACTION_KEY = "clear";

    /**
     * The Search Action Key.
     */
    public static final String SEARCH_ACTION_KEY = "search";

    /**
     * The Sort Column Name Key.
     */
    public static final String SORT_COLUMN_NAME = "sortColumnName";

    /**
     * The flag to retry a transaction.
     */
    public static final String REPROCESS_TRANSACTION = "rerunOfflineTrans";

    /**
     * Delete the Offline Transactions.
     */
    public static final String DELETE_OFFLINE_TRANSACTIONS =
            "deleteOfflineTransactions";

    /****
     * Session Key for the NetZcomOfflineTransaction result list.
     */
    final String LIST_KEY = "_NetZcomOfflineTransaction_list";

    /****
     * List containing NetZcomOfflineTransaction result
     */
    List<NetZcomOfflineTransaction> list;


    /* Request Object for Offline Transactions */
    NetZcomOfflineTransactionSearchRequest searchRequest;


    /**
     * Reflects the flag set by authorize; before authorize has run it is still false.
     */
    public boolean isAllowSave() {
        return this.allowSave;
    }

    /**
     * Reflects the flag set by authorize, which gates the delete branch in getList.
     */
    public boolean isAllowDelete() {
        return this.allowDelete;
    }

    /**
     * The user must be an admin with read access to either
     * VALVIZO_USERS or CASHIER_ROLE. Save is then allowed, delete is not.
     *
     * @return true if the user is authorized.
     */
    @Override
    public boolean authorize() {
        // No logged-in token means no access, which keeps the membership calls below from running
        // on a missing user.
        ValviZoUserToken token = this.getWebContext().getLoggedInUserToken();
        if (token == null) {
            return false;
        }

        // Admin status alone is not enough; the ACL check below must pass as well.
        if (!token.getMembership().isAdmin()) {
            return false;
        }

        // Check if the user has read rights to users or the cashier role.
        if (!(token.getMembership().hasReadAccess(
                ACLCode.VALVIZO_USERS) ||
                token.getMembership().hasReadAccess(
                        ACLCode.CASHIER_ROLE))) {
            return false;
        }

        // The permission flags are only assigned on the success path, so a failed authorization
        // leaves them at their previous values.
        this.allowSave = true;
        this.allowDelete = false;
        return true;
    }

    /**
     * Refreshes the cached result list and checks the Inactive Since
     * date and the Transaction ID parameters.
     *
     * @return true if the given parameters are valid.
     */
    @Override
    public boolean validate() {

        boolean valid = true;
        // Starting at FALSE means the flag is only TRUE if the reload below succeeds.
        this.getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.FALSE);

        // Reload the list and store it in the session
        this.searchRequest = (NetZcomOfflineTransactionSearchRequest) this.getWebContext().getSession().getSessionAttribute("_search_netZcom_offline_transaction_data_key");
        try {
            // Re-running the stored search here refreshes the session cache, so getList shows
            // current data even when no button is pressed.
            this.list = new NetZcomOfflineTransactionDataBean().getTransactionForManipulationRequest(this.searchRequest);
            this.getWebContext().getSession().setSessionAttribute(LIST_KEY,
                    this.list);
            this.getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);

        } catch (DataAccessException e) {

            // A failed reload is only logged, not reported to the user, and does not make the
            // request invalid; the previously cached list stays in the session.
            if (log.isDebugEnabled()) {
                log.debug("Exception when getting updated list: "
                        + e.getMessage());
            }
        }


        // The date is only checked when the parameter is present; an absent field passes
        // validation.
        if(this.getWebRequestData().hasParameter("inactiveSince")){
            String testDate = this.getWebRequestData().getParameter("inactiveSince");
            if(!com.valvizo.util.CalendarUtil.isValidDate(testDate)){
                this.getActionMessage().addToNegativeContent(
                        "Invalid input for the Inactive Since date: "
                                + testDate);
                valid = false;
            }
        }

        // Each problem adds its own message and clears valid, so both errors can be reported in
        // one pass.
        if(this.getWebRequestData().hasParameter("zOfflineTransactionSearchID")){
            String transIDStr = this.getWebRequestData().getParameter("zOfflineTransactionSearchID");
            try{
                // The parsed value is discarded; this only checks the text is a whole int, so "42"
                // passes while "42 ", "4.2" and an empty string all throw and are rejected.
                Integer.parseInt(transIDStr);
            }catch(Exception ex){
                valid=false;
                this.getActionMessage().addToNegativeContent("Please provide valid Transaction ID: "+transIDStr);
            }
        }

        return valid;
    }

    /**
     * Updates the search request, gets the result list, paginates it
     * and passes everything on to the view.
     *
     * @return the offline transactions view.
     */
    @Override
    public Dispatchable execute() {

        // Get the search request from the session - if none then
        // we create a new one.
        NetZcomOfflineTransactionSearchRequest searchRequest = this.updateSearchRequest();
        // The search request must be updated first because getList runs its queries with the
        // criteria just taken from this request's parameters.
        List<NetZcomOfflineTransaction> list = this.getList(searchRequest);
        List<OfflineTransStatusType> offlineTransStatusTypes = OfflineTransStatusType.getAll();

        // Get size of total list before any truncation.
        int listSize = list.size();

        // Page size is read from the request under ENTRIES_PER_PAGE_KEY; the action class is
        // passed so pagination links point back to this page.
        PaginationConfigData paginationConfig = new PaginationConfigData();
        paginationConfig.setEntriesPerPageKey(ENTRIES_PER_PAGE_KEY);
        paginationConfig.parseRequestData(this.getWebRequestData());
        paginationConfig.setAction(NetZcomOfflineTransactionSearchAction.class);

        // listSize was taken before trimming so the view can show the total, for example 120
        // matches while only one page of them is listed.
        list = paginationConfig.trimList(list);
        this.getWebRequestData().setAttribute("searchData", searchRequest);
        this.getWebRequestData().setAttribute("list", list);
        this.getWebRequestData().setAttribute("listSize", listSize);
        this.getWebRequestData().setAttribute("paginationConfig", paginationConfig);
        this.getWebRequestData().setAttribute("offlineTransStatusTypes", offlineTransStatusTypes);

        return WebView.netZcomOfflineTransactionsView;
    }

    /**
     * This method updates the search request object with fields captured by the JSP.
     * @return the updated search request, also stored in the session.
     */
    private NetZcomOfflineTransactionSearchRequest updateSearchRequest(){
        // Reusing the session object keeps criteria across requests, so a field that is not
        // resubmitted keeps its earlier value.
        NetZcomOfflineTransactionSearchRequest searchRequest = (NetZcomOfflineTransactionSearchRequest)this.getWebContext().getSession().getSessionAttribute("_search_netZcom_offline_transaction_data_key");
        if (searchRequest == null) {
            searchRequest = new NetZcomOfflineTransactionSearchRequest();
        }

        // Clear resets every criterion and skips all parameter parsing below for this request.
        if (ButtonTag.isPressed(this.getWebRequestData(), CLEAR_ACTION_KEY)) {
            searchRequest.clearAllData();
        } else {

            // Each criterion is only overwritten when its parameter is sent, so omitted fields
            // keep their stored values.
            if (this.getWebRequestData().hasParameter(SORT_COLUMN_NAME)) {
                searchRequest.setSortColumnName(this.getWebRequestData().getParameter(SORT_COLUMN_NAME));
            }
            /**
             * Transaction ID
             */
            if (this.getWebRequestData().hasParameter("zOfflineTransactionSearchID")) {
                // The ID is stored as text; its numeric check happens in validate, not here.
                searchRequest.setTransactionID(this.getWebRequestData().getParameter("zOfflineTransactionSearchID"));
            }

            /**
             * DeviceID
             */
            if (this.getWebRequestData().hasParameter("zOfflineTransactionSearchDeviceID")) {
                searchRequest.setDeviceID(this.getWebRequestData().getParameter("zOfflineTransactionSearchDeviceID"));
            }

            /**
             * Card Number
             */
            if (this.getWebRequestData().hasParameter("zOfflineTransactionSearchCardNumber")) {
                searchRequest.setCardNumber(this.getWebRequestData().getParameter("zOfflineTransactionSearchCardNumber"));
            }

            /**
             * Status Key
             */
            if (this.getWebRequestData().hasParameter("zOfflineTransactionSearchStatus")) {
                // Unlike the other fields, an absent status parameter clears the stored status
                // instead of keeping it.
                searchRequest.setStatusKey(this.getWebRequestData().getParameter("zOfflineTransactionSearchStatus"));
            } else {
                searchRequest.setStatusKey(null);
            }

            /**
             * Transaction Created Since
             */
            if (this.getWebRequestData().hasParameter("zOfflineSearchCreatedSince")) {
                // A date that fails to parse leaves the stored Created Since value as it was and
                // adds two notices to the page.
                try {
                    String dateString = this.getWebRequestData().getParameter("zOfflineSearchCreatedSince");
                    Calendar createdSince = com.valvizo.util.CalendarUtil.parseDateToCalendar(dateString);
                    searchRequest.setCreatedSince(createdSince);
                }catch (ParseException ex) {
                    // These notices are added as positive content, so the search still proceeds
                    // with the other criteria.
                    getActionMessage().addToPositiveContent("Error determining Created Since date: "+ex.getMessage());
                    getActionMessage().addToPositiveContent("The Created Since date has been excluded from the search.");
                } 
            }

            /**
             * Transaction Updated Since
             */
            if (this.getWebRequestData().hasParameter("zOfflineSearchUpdatedSince")) {
                // Updated Since follows the same rule as Created Since: an unparseable date leaves
                // the stored value unchanged.
                try {
                    String dateString = this.getWebRequestData().getParameter("zOfflineSearchUpdatedSince");
                    Calendar updatedSince = com.valvizo.util.CalendarUtil.parseDateToCalendar(dateString);
                    searchRequest.setUpdatedSince(updatedSince);
                }catch (ParseException ex) {
                    getActionMessage().addToPositiveContent("Error determining Updated Since date: "+ex.getMessage());
                    getActionMessage().addToPositiveContent("The Updated Since date has been excluded from the search.");
                }
            }

        }

        // Remembering the view registers this page under its action URI and label in the session.
        this.getWebContext().getSession().rememberView(
                this.getActionURI(this.getClass()),
                "NetZcomOfflineTransaction Search");

        // Storing the request is what lets validate and later requests find the same criteria
        // under this session key.
        this.getWebContext().getSession().setSessionAttribute("_search_netZcom_offline_transaction_data_key",
                searchRequest);

        return searchRequest;
    }
    
    private List<NetZcomOfflineTransaction> getList( NetZcomOfflineTransactionSearchRequest searchRequest){
        // The cached list from the session is the default result when no button below is pressed.
        List<NetZcomOfflineTransaction> list = (List<NetZcomOfflineTransaction>) this.getWebContext().getSession().getSessionAttribute(LIST_KEY);
        // A non-empty cache counts as an executed search so the view shows the results area.
        if (list != null && list.size() > 0) {
            this.getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
        }
        // The buttons are checked in this order, so only the first pressed one in the chain is
        // acted on for a request.
        if (ButtonTag.isPressed(this.getWebRequestData(), CLEAR_ACTION_KEY)) {
            list = null;
            this.getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
        } else if (ButtonTag.isPressed(this.getWebRequestData(), SEARCH_ACTION_KEY)) {
            try {
                // A fresh query replaces the cache only when it succeeds; on failure the local
                // list still holds the cached result.
                list = new NetZcomOfflineTransactionDataBean().getTransactionForManipulationRequest(searchRequest);
                this.getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
                this.getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
            } catch (DataAccessException ex) {
                String errMsg = "Error occurred while searching for NetZcomOfflineTransactions: "
                        + ex.getMessage()
                        + '.';

                this.getActionMessage().addToNegativeContent(errMsg, ex);
                // The cached result is still returned after a failed search, and this notice tells
                // the user it is not fresh.
                if (list != null && list.size() > 0) {
                    this.getActionMessage().addToPositiveContent(
                            "Displaying cached netZcom Offline Transaction search result.");
                }
            }
        } else if (ButtonTag.isPressed(this.getWebRequestData(), REPROCESS_TRANSACTION)) {
            // The processing object is a single shared instance, so its busy check is shared by
            // every request.
            OfflineTransactionProcessingThread offlineTransactionProcessingThread = OfflineTransactionProcessingThread.getInstance();
            if (!offlineTransactionProcessingThread.isProcessingTransactions()) {
                // run is called directly, so processing runs in this request thread and finishes
                // before the list is refreshed below.
                offlineTransactionProcessingThread.run();
            }

            try {
                // If this refresh fails, list keeps the cached value, and that is what gets
                // written back to the session.
                list = new NetZcomOfflineTransactionDataBean().getTransactionForManipulationRequest(searchRequest);
            } catch (DataAccessException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception while refreshing the list after a retry " + e.getMessage());
                }
            }

            this.getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
        } else if (this.allowDelete && ButtonTag.isPressed(this.getWebRequestData(), DELETE_OFFLINE_TRANSACTIONS)) {
            // Deletion only runs when allowDelete is true, and it acts on the list freshly queried
            // with the current criteria.
            try {
                list = new NetZcomOfflineTransactionDataBean().getTransactionForManipulationRequest(searchRequest);
            } catch (DataAccessException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception while refreshing the list before deleting them " + e.getMessage());
                }
            }

            WebRequestData webRequestData = this.getWebRequestData();
            // Only the exact value "Y" confirms; any other value or a missing parameter counts as
            // the first press.
            boolean secondDelete = "Y".equals(webRequestData.getParameter("secondDelete"));

            // The first press only sets the confirmation attribute and a warning; the changes are
            // written on the second press.
            if (secondDelete) {
                NetZcomOfflineTransactionDataBean zDataBean = new NetZcomOfflineTransactionDataBean();

                // Each transaction is marked with the ManuallyDeleted status and persisted rather
                // than removed from storage.
                for (NetZcomOfflineTransaction transaction : list) {
                    transaction.setDeleted(false);
                    transaction.setStatus(OfflineTransStatusType.ManuallyDeleted);
                    if (log.isDebugEnabled()) {
                        log.debug("Deleting offline transaction: ID: " +
                                transaction.getTransactionID() +
                                " received from device " + transaction.getDeviceID() +
                                " for card number " + transaction .getCardNo());
                    }

                    try {
                        // A failure on one transaction is logged and the loop carries on with the
                        // rest.
                        zDataBean.persist(transaction);
                    } catch (Exception ex) {
                        if (log.isDebugEnabled()) {
                            log.debug("Exception while trying to delete NetZcom Offline Transaction ID " + transaction.getTransactionID());
                        }
                    }
                }

                try {
                    // Re-querying after the updates lets the page show the statuses as now stored.
                    list = new NetZcomOfflineTransactionDataBean().getTransactionForManipulationRequest(searchRequest);
                } catch (DataAccessException e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Exception while refreshing the list after a retry " + e.getMessage());
                    }
                }

                this.getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
            } else {
                // The view receives "Y" so the next submission can send secondDelete and confirm
                // the delete.
                webRequestData.setAttribute("secondDelete", "Y");
                this.getActionMessage().addToNegativeContent("Pressing Delete All Transactions again, will delete all.");
            }

        }
        // An empty list is returned instead of null, so execute can call size and paginate after a
        // Clear or a failed query.
        if(list==null)
            list = new ArrayList<NetZcomOfflineTransaction>();
        return list;
    }
}
