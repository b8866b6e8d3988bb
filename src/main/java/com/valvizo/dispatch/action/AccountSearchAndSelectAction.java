/*
 * Lets a logged-in user search accounts and pick one, then returns to the action that sent them
 * here with the chosen account filled in. On the entry request (no clear, search, select or
 * cancel), it saves the caller's request parameters, action class and target field name in the
 * session. Clear and search then rebuild the search criteria and the result list, and both are
 * kept in the session between requests. Select or cancel restores the saved parameters, writes the
 * selection into the saved field and dispatches to the saved action.
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.Parameter;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.AccountSearchRequest;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.AccountSearchType;
import com.valvizo.types.EntityType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.CalendarUtil;
import com.valvizo.value.Account;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccountSearchAndSelectAction extends WebAction
{
    /**
     * Button and parameter names that choose the branch taken in execute,
     * updateAccountSearchRequest and getAccountList.
     */
    public static final String CLEAR_ACTION_KEY = "clear";
    public static final String SEARCH_ACTION_KEY = "search";
    public static final String SELECT_ACCT_ACTION_KEY = "select";
    public static final String CANCEL_ACTION_KEY = "cancel";
    
    /**
     * Session keys for the calling action's context: its parameters, its action class and the name
     * of the field that receives the selected account.
     */
    public static final String ORIGINAL_DATA_KEY = "_original_action_parameters";
    public static final String ORIGINAL_ACTION_KEY = "_original_action_class";
    public static final String ORIGINAL_ACCTFIELD_KEY = "_original_acctfield_class";


    public AccountSearchAndSelectAction()
    {
    }
    
    @Override
    public boolean authorize()
    {
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
        // Any logged-in user passes; no ACL is checked for searching and selecting.
        if(loggedInUserToken == null) return false;
        return true; 
    }
    
    @Override
    public boolean validate()
    { 
        boolean valid = true;  

        // Reset on every request; getAccountList sets it to TRUE only when a cached non-empty list
        // exists or a search succeeds, so the view can tell whether there are results to show.
        getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.FALSE);

        if(getWebRequestData().hasParameter("inactiveSince"))
        {
            String inactiveSince = getWebRequestData().getParameter("inactiveSince");
            // A missing date passes; only a supplied value that CalendarUtil rejects marks the
            // request invalid.
            if(!CalendarUtil.isValidDate(inactiveSince))
            {
                getActionMessage().addToNegativeContent("Invalid input for the Inactive Since date: " + inactiveSince);
                valid = false; 
            }
        }

        return valid;
    }


    @Override
    public Dispatchable execute()
    {
        // Select or cancel ends the search and hands control back to the saved caller instead of
        // redrawing the search page.
        if ( getWebRequestData().hasParameter(SELECT_ACCT_ACTION_KEY) || getWebRequestData().hasParameter("cancel")) {
            List<Parameter> originalParameters = (List<Parameter>)getWebContext().getSession().
                    getSessionAttribute(ORIGINAL_DATA_KEY);
            
            // Read before setParameters replaces the request's parameters, because afterwards the
            // select value would no longer be available.
            String selection = getWebRequestData().getParameter(SELECT_ACCT_ACTION_KEY);
            getWebRequestData().setParameters(originalParameters);
            Class<Action> actionClass =
                    (Class<Action>) getWebContext().getSession().getSessionAttribute(ORIGINAL_ACTION_KEY);

            // The saved field name is used as the parameter key, so the caller finds the chosen
            // account in the field it asked to have filled; on cancel the select parameter is
            // absent and the field gets whatever getParameter returns for it.
            getWebRequestData().setParameter( (String) getWebContext().getSession().getSessionAttribute(ORIGINAL_ACCTFIELD_KEY), selection );

            return  getDispatchable( actionClass );
            
        } else {
            // The caller context is captured only on the entry request; clear and search are
            // re-posts of this page, and capturing again then would overwrite the caller's
            // parameters with the search form's own.
            if (!ButtonTag.isPressed(getWebRequestData(), "clear") && !ButtonTag.isPressed(getWebRequestData(), "search")) {
                getWebContext().getSession().setSessionAttribute(ORIGINAL_DATA_KEY,
                        getWebRequestData().getParameterObjects());
                getWebContext().getSession().setSessionAttribute(ORIGINAL_ACTION_KEY,
                        getWebRequestData().getAttribute( ORIGINAL_ACTION_KEY));
                getWebContext().getSession().setSessionAttribute(ORIGINAL_ACCTFIELD_KEY,
                        getWebRequestData().getAttribute( ORIGINAL_ACCTFIELD_KEY));
            }
            //Searching section
            AccountSearchRequest searchRequest = updateAccountSearchRequest();
            // Returns the session-cached results unless this request pressed clear or search, so
            // paging back to the view keeps earlier results.
            List<ValviZoUser> accountList = getAccountList(searchRequest);
            List<ValviZoClass> classList  = getClassList();
            
            int accountListSize = accountList.size();
            
            AccountDataBean acctDataBean = new AccountDataBean();
            // All request attributes below, including searchData and accountList, are set inside
            // this try, so if any account lookup throws, none of them reach the view.
            try {
                // Accounts are grouped for the view into six lists by entity type; the
                // payment-connector and credit-card lists each concatenate several entity types in
                // the order they are added.
                List<Account> paystationAcctList = acctDataBean.getAccounts(EntityType.PayStationEntity, -1);

                List<Account> paymentConnectorAcctList = new ArrayList<>();
                paymentConnectorAcctList.addAll(acctDataBean.getAccounts(EntityType.BlackboardEntity, -1));
                paymentConnectorAcctList.addAll(acctDataBean.getAccounts(EntityType.CBORDOdysseyPCSEntity, -1));
                paymentConnectorAcctList.addAll(acctDataBean.getAccounts(EntityType.CBORDCSGoldEntity, -1));
                paymentConnectorAcctList.addAll(acctDataBean.getAccounts(EntityType.CBORDCSXMLEntity, -1));
                paymentConnectorAcctList.addAll(acctDataBean.getAccounts(EntityType.NuvisionEntity, -1));
                paymentConnectorAcctList.addAll(acctDataBean.getAccounts(EntityType.PelmeLinOneCardEntity, -1));
                paymentConnectorAcctList.addAll(acctDataBean.getAccounts(EntityType.CardSmithEntity, -1));

                List<Account> creditCardAcctList = new ArrayList<>();
                creditCardAcctList.addAll(acctDataBean.getAccounts(EntityType.QuikPAYEntity, -1));
                creditCardAcctList.addAll(acctDataBean.getAccounts(EntityType.PayPalProEntity, -1));
                creditCardAcctList.addAll(acctDataBean.getAccounts(EntityType.PayPalStandardEntity, -1));
                creditCardAcctList.addAll(acctDataBean.getAccounts(EntityType.AuthNetEntity, -1));
                creditCardAcctList.addAll(acctDataBean.getAccounts(EntityType.PelmeLinEntity, -1));
                creditCardAcctList.addAll(acctDataBean.getAccounts(EntityType.PayflowProEntity, -1));
                creditCardAcctList.addAll(acctDataBean.getAccounts(EntityType.PayflowLinkEntity, -1));
                creditCardAcctList.addAll(acctDataBean.getAccounts(EntityType.OfficialPaymentsEntity, -1));
                creditCardAcctList.addAll(acctDataBean.getAccounts(EntityType.CashNetEntity, -1));

                List<Account> depositStationAcctList = acctDataBean.getAccounts(EntityType.DepositStationEntity, -1);
                List<Account> webClientAcctList = acctDataBean.getAccounts(EntityType.WebClientEntity, -1);
                List<Account> netLinkAcctList = acctDataBean.getAccounts(EntityType.NetlinkEntity, -1);
                
                getWebRequestData().setAttribute("paystationAcctList", paystationAcctList);
                getWebRequestData().setAttribute("paymentConnectorAcctList",paymentConnectorAcctList);
                getWebRequestData().setAttribute("creditCardAcctList",creditCardAcctList);
                getWebRequestData().setAttribute("depositStationAcctList",depositStationAcctList);
                getWebRequestData().setAttribute("webClientAcctList",webClientAcctList);
                getWebRequestData().setAttribute("netLinkAcctList",netLinkAcctList);
                
                getWebRequestData().setAttribute("searchData", searchRequest);
                getWebRequestData().setAttribute("accountList", accountList);
                getWebRequestData().setAttribute("accountListSize", accountListSize);
                getWebRequestData().setAttribute("classList", classList);
            }catch (DataAccessException e)  {
            }
        }     
        // Every path except select or cancel redraws the search-and-select view.
        return WebView.accountSearchAndSelectView;
    }
    
    /**
     * Loads the criteria from the session, or starts new ones, applies a clear or a search from
     * this request, then stores them back so they persist across visits.
     */
    private AccountSearchRequest updateAccountSearchRequest()
    {
        final String ACCT_SEARCH_DATA_KEY = "_acct_search_data";
        AccountSearchRequest searchRequest =
                (AccountSearchRequest)getWebContext().getSession().getSessionAttribute(ACCT_SEARCH_DATA_KEY);

        if (searchRequest == null) searchRequest = new AccountSearchRequest();

        if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY)) {
            // Clear empties the criteria; the result list is dropped separately in getAccountList.
            searchRequest.clearAllData();
        } else if (ButtonTag.isPressed(getWebRequestData(), SEARCH_ACTION_KEY)) {
            // A search starts from empty criteria, so a field left out of this post does not carry
            // over from the previous search.
            searchRequest.clearAllData();

            if (getWebRequestData().hasParameter("accountId"))
                searchRequest.setAccountId(getWebRequestData().getParameter("accountId"));

            if (getWebRequestData().hasParameter("classKeyToFind")) {
                // A non-numeric value makes parseInt throw here; -1 means no class filter, so the
                // class key stays cleared. For example, classKeyToFind=-1 searches all classes,
                // and classKeyToFind=4 limits the search to class 4.
                int keyToFind = Integer.parseInt(getWebRequestData().getParameter("classKeyToFind"));
                if (keyToFind != -1) {
                    searchRequest.setClassKey(keyToFind);
                }
            }

            if (getWebRequestData().hasParameter("lastName"))
               searchRequest.setLastName(getWebRequestData().getParameter("lastName"));

            if (getWebRequestData().hasParameter("firstName"))
              searchRequest.setFirstName(getWebRequestData().getParameter("firstName"));

            if (getWebRequestData().hasParameter("cardNo"))
                searchRequest.setCardNo(getWebRequestData().getParameter("cardNo"));

            if (getWebRequestData().hasParameter("email"))
                searchRequest.setEmail(getWebRequestData().getParameter("email"));

            if (getWebRequestData().hasParameter("inactiveSince")) {
                try {
                    String dateString = getWebRequestData().getParameter("inactiveSince");
                    Calendar inactiveSince = CalendarUtil.parseDateToCalendar(dateString);
                    searchRequest.setInactiveSince(inactiveSince);
                } catch (ParseException ex) {
                    // A date that fails to parse is reported as a notice and left out of the
                    // criteria, while the rest of the search still runs.
                    getActionMessage().addToPositiveContent("Error determining Inactive Since date: " + ex.getMessage());
                    getActionMessage().addToPositiveContent("The Inactive Since date has been excluded from the search.");
                }
            }

            if (getWebRequestData().hasParameter("activeChoice")){
                String activeChoice = getWebRequestData().getParameter("activeChoice");
                // Any value other than "active" or "inactive" leaves the active flag cleared, so
                // both kinds of account match.
                if (activeChoice.equals("active")) searchRequest.setActive(Boolean.TRUE);
                else if (activeChoice.equals("inactive")) searchRequest.setActive(Boolean.FALSE);
            }

            if(ButtonTag.isPressed(getWebRequestData(), SEARCH_ACTION_KEY))
                searchRequest.setSearchType(AccountSearchType.userSearch);

        }

        // Records this action's URI under "Account Search" as the view to come back to.
        getWebContext().getSession().rememberView(getActionURI(this.getClass()), "Account Search");
        // Saved on every call, including the entry request with no button, so the form shows the
        // last criteria used.
        getWebContext().getSession().setSessionAttribute(ACCT_SEARCH_DATA_KEY, searchRequest);
        return searchRequest;
    }
    
    /**
     * Keeps search results in the session: clear drops them, and a successful search replaces
     * them. Otherwise the cached list is reused. The method never returns null.
     */
    private List<ValviZoUser> getAccountList(AccountSearchRequest searchRequest)
    {
        final String ACCOUNT_LIST_KEY = "_account_list";
        List<ValviZoUser> accountList =
                (List<ValviZoUser>)getWebContext().getSession().getSessionAttribute(ACCOUNT_LIST_KEY);
        
        // Earlier non-empty results count as an executed search even when no button was pressed on
        // this request.
        if (accountList != null && accountList.size() > 0) {
            getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
        }

        if(ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY)) {
            accountList = null;
            getWebContext().getSession().setSessionAttribute(ACCOUNT_LIST_KEY, accountList);
        } else if(ButtonTag.isPressed(getWebRequestData(), SEARCH_ACTION_KEY)) {
            try {
                accountList = new ValviZoUserDataBean().getUsersByAccountSearchRequest(
                            searchRequest,
                            0,
                            0);
                // Only a successful search overwrites the cached list.
                getWebContext().getSession().setSessionAttribute(ACCOUNT_LIST_KEY, accountList);
                getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);

            } catch (DataAccessException ex) {
                String errMsg = "Error occurred while searching for accounts: " + ex.getMessage() + '.';
                getActionMessage().addToNegativeContent(errMsg, ex);
                
                // accountList still holds the session copy here, so the earlier results remain on
                // screen and the user is told so.
                if (accountList != null && accountList.size() > 0) {
                    getActionMessage().addToPositiveContent("Displaying cached account search result.");
                }            
            }
            
        }
        // Turns a cleared or absent list into an empty one, so execute can call size() without a
        // null check.
        if(accountList == null) accountList = new ArrayList<>();
        return accountList;
    }
    
    /**
     * Returns the classes offered as a search filter. Which manager list is loaded depends on
     * isAvailable(3) from the license data cache. A lookup failure yields an empty list plus an
     * error message.
     */
    private List<ValviZoClass>getClassList()
    {
        List<ValviZoClass> classList = null;
        try {
            if(CacheManager.getLicenseDataCache().isAvailable(3))
                classList = new ValviZoUserManager().getUserAndAdminClassList();
            else
                classList = new ValviZoUserManager().getAdminClassList();
        } catch (DataAccessException ex){
            getActionMessage().addToNegativeContent("Error occurred while retrieving account classes", ex);
        }
        if(classList == null) classList = new ArrayList<>();
        else 
        {
            ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
            ValviZoClass removeClass = null;
            // Users who are not system administrators do not see the class named "Default Admin
            // Class". Matching is by name, and if several classes share that name only the last
            // one found is removed.
            if(!loggedInUserToken.getMembership().isSysAdmin()) 
            {            
                for(ValviZoClass className : classList)
                {
                    if(className.getClassName().equals("Default Admin Class"))
                    {
                        removeClass = className;
                    }
                }
                if(removeClass != null)
                {
                    classList.remove(removeClass);
                }
            }
        }
        return classList;
    }
}
