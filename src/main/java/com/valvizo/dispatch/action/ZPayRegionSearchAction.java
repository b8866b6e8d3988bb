/*
 * Lists stored regions for the search page and keeps both the criteria and the last result list in
 * the session between requests. execute first builds the criteria with updateSearchRequest, stored
 * under ZPayRegionEditAction.ZPAY_SEARCH. It then fetches rows with getList, cached under a
 * session list key. Finally it pages the list with PaginationConfigData and hands the criteria,
 * the page, the total size and the pagination settings to zPayRegionsView. validate sets
 * searchHasBeenExecuted to false, and getList may later switch it to true.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayRegionDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ZPayRegionSearchRequest;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.value.ZPayRegion;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ZPayRegionSearchAction extends WebAction
{
	/**
	 * Request Key for the number of entries per page
	 */
	public static final String ENTRIES_PER_PAGE_KEY = "entries_page";
    
    /**
     * Both start false. authorize sets allowSave to true and allowDelete to false once the access
     * checks pass.
     */
    private boolean allowSave;
	private boolean allowDelete;

	public static final String CLEAR_ACTION_KEY = "clear";
    public static final String SEARCH_ACTION_KEY = "search";
    
    public static final String SORT_COLUMN_NAME = "sortRegionColumnName";

	public boolean isAllowSave()
    {
        return(allowSave);
    }

	public boolean isAllowDelete()
    {
        return(allowDelete);
    }

	public boolean authorize()
    {
        ValviZoUserToken loggedInUserToken =
            getWebContext().getLoggedInUserToken();
        if (loggedInUserToken == null) return false;
		if (!loggedInUserToken.getMembership().isAdmin())
			return false;
		
		// Read access to at least one of VALVIZO_USERS, CASHIER_ROLE or SUPPORT_ADMIN is required;
		// write rights are not checked on this page.
		if (!loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS) &&
			!loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE) &&
			!loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN))
			return false;
        
		allowSave = true;
		allowDelete = false;
		return(true);
    }
	
	public boolean validate()
    {
        boolean valid = true;

        getWebRequestData()
            .setAttribute("searchHasBeenExecuted", Boolean.FALSE);

        // Only the format of the inactiveSince parameter is checked: a bad date adds a negative
        // message and returns false, while a missing parameter passes. The date used in the search
        // itself comes from ZPAY_ACTIVE_SINCE_SEARCH in updateSearchRequest.
        if(getWebRequestData().hasParameter("inactiveSince"))
        {
            final String inactiveSince = getWebRequestData()
            .getParameter("inactiveSince");

            if(!CalendarUtil.isValidDate(inactiveSince))
            {
               getActionMessage().addToNegativeContent(
                "Invalid input for the Inactive Since date: " + inactiveSince);
                valid = false;
            }

        }
        return valid;

    }

    public Dispatchable execute()
    {       
       ZPayRegionSearchRequest searchRequest = updateSearchRequest();

       List<ZPayRegion> list = getList(searchRequest);

       // The size is taken before trimList, so the view's listSize counts the whole search result
       // rather than what trimList returns.
       final int listSize = list.size();

       /* Set up the ConfigData for pagination */
       PaginationConfigData paginationConfig =
            new PaginationConfigData();
        paginationConfig.setEntriesPerPageKey(ENTRIES_PER_PAGE_KEY);
        paginationConfig.parseRequestData(getWebRequestData());
        paginationConfig.setAction(ZPayRegionSearchAction.class);

        /* Trim list to correct paginated list to display */
        list = paginationConfig.trimList(list);

        getWebRequestData().setAttribute("searchData", searchRequest);
        getWebRequestData().setAttribute("list", list);
        getWebRequestData().setAttribute("listSize", listSize);
        getWebRequestData().setAttribute("paginationConfig", paginationConfig);
       return WebView.zPayRegionsView;
    }

    private ZPayRegionSearchRequest updateSearchRequest()
    {
        // Reusing the session's request keeps earlier criteria, so a field whose parameter is
        // absent from this request keeps its previous value.
        ZPayRegionSearchRequest searchRequest = (ZPayRegionSearchRequest)getWebContext().
                getSession().getSessionAttribute(ZPayRegionEditAction.ZPAY_SEARCH);
        
        if (searchRequest == null)
           searchRequest = new ZPayRegionSearchRequest();
           

        // Clear resets the criteria through clearAllData and skips all parameter reading,
        // including the sort column.
        if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY))
        {
             searchRequest.clearAllData();
        }
		else
        {            
             // The sort column falls back to AccountID whenever the request names none, so unlike
             // the filters it is not carried over between requests.
             if (getWebRequestData().hasParameter(SORT_COLUMN_NAME))
             {
                 searchRequest.setSortColumnName(
                  getWebRequestData().getParameter(SORT_COLUMN_NAME));
             }
            else
                searchRequest.setSortColumnName("AccountID");

            if(getWebRequestData().hasParameter(
                ZPayRegionEditAction.ZPAY_NAME_SEARCH))
            {                               
                searchRequest.setAccountID(
                    getWebRequestData().getParameter(
                    ZPayRegionEditAction.ZPAY_NAME_SEARCH));
            }
            if(getWebRequestData().hasParameter(
                ZPayRegionEditAction.ZPAY_NOTES_SEARCH))
            {                               
                searchRequest.setNotes(
                    getWebRequestData().getParameter(
                    ZPayRegionEditAction.ZPAY_NOTES_SEARCH));
            }
            if(getWebRequestData().hasParameter(
                ZPayRegionEditAction.ZPAY_PHONE_NUMBER_SEARCH))
            {                               
                searchRequest.setPhoneNumber(
                    getWebRequestData().getParameter(
                    ZPayRegionEditAction.ZPAY_PHONE_NUMBER_SEARCH));
            }
             if(getWebRequestData().hasParameter(
                ZPayRegionEditAction.ZPAY_MOBILE_NUMBER_SEARCH))
            {                               
                searchRequest.setMobileNumber(
                    getWebRequestData().getParameter(
                    ZPayRegionEditAction.ZPAY_MOBILE_NUMBER_SEARCH));
            }

            // "active" maps to true, "inactive" to false, and any other value to null. The field
            // is left alone only when the parameter is absent.
            if(getWebRequestData().hasParameter(
                ZPayRegionEditAction.ZPAY_ACTIVE_SEARCH))
            {
                String activeString = getWebRequestData().getParameter(
                ZPayRegionEditAction.ZPAY_ACTIVE_SEARCH);

                if ("active".equals(activeString)) 
                  searchRequest.setActive(true);
                else
                  if("inactive".equals(activeString))
                     searchRequest.setActive(false);
                  else
                    searchRequest.setActive(null);              
            }

            if(getWebRequestData().hasParameter(
                ZPayRegionEditAction.ZPAY_ACTIVE_SINCE_SEARCH))
            {                
                // A date that fails to parse adds two messages as positive content and leaves the
                // previous active-since value in place.
                try
                {
                    final String activeSince = getWebRequestData()
                    	.getParameter(
                    		ZPayRegionEditAction.ZPAY_ACTIVE_SINCE_SEARCH);
                    final Calendar inactiveSince = 
                            CalendarUtil.parseDateToCalendar(activeSince);
                    searchRequest.setActiveSince(inactiveSince);

                }    
                catch(ParseException ex)
                {
                    getActionMessage().addToPositiveContent(
                    	"Error determining Inactive Since date: " 
                    	+ ex.getMessage());
                    getActionMessage().addToPositiveContent(
                    	"The Inactive Since date has been excluded from the search.");
                }
            }
             
        }
        // Runs on both branches, so a clear also stores the reset request in the session and
        // records this page as the last view.
        getWebContext().getSession().rememberView(
							getActionURI(getClass()), "ZPayRegion Search");
        getWebContext().getSession().setSessionAttribute(
        	ZPayRegionEditAction.ZPAY_SEARCH, searchRequest);
        return searchRequest;
    }

    /**
     * Returns fresh search results, or the session-cached list when the query fails, or an empty
     * list after a clear; it never returns null.
     */
    private List<ZPayRegion> getList(ZPayRegionSearchRequest searchRequest)
    {
        final String LIST_KEY = "_zpayRegion_list";
        List<ZPayRegion> list = (List<ZPayRegion>)getWebContext()
                                    .getSession()
                                    .getSessionAttribute(LIST_KEY);
        // A non-empty cached list marks the search as executed before any query runs, so the flag
        // stays true even if the new query fails.
        if (list != null && list.size() > 0)
            getWebRequestData().setAttribute("searchHasBeenExecuted", 
                    Boolean.TRUE);

        // Clear drops the cached list from the session and skips the query.
        if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY))
        {
             list = null;
             getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
        }
        else
        {
            try
            {
                // Every request that is not a clear runs the query again and replaces the cache,
                // so the cache only serves as a fallback.
                list = (new ZPayRegionDataBean()).getAllZPayRegionsSearchRequest(searchRequest);
                getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
                getWebRequestData().setAttribute("searchHasBeenExecuted", 
                    Boolean.TRUE);
            }
            catch(DataAccessException ex)
            {
                final String errMsg = 
                "Error occurred while searching for ZPayRegions: " + ex.getMessage() + '.';

				getActionMessage().addToNegativeContent(errMsg , ex);

                // After a DataAccessException, list still holds the cached result read above, so
                // the previous results are shown along with a notice.
                if(list != null && list.size() > 0) 
                {
                    getActionMessage().addToPositiveContent(
                        "Displaying cached zPay Region search result.");
                }
            }
        }

        // list is null after a clear, or after a failed query with no cache; the empty list keeps
        // execute's size() and trimList from receiving null.
        if(list == null)
            list = new ArrayList<ZPayRegion>();

        return list;
    }
}
