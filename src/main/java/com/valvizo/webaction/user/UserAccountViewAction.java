package com.valvizo.webaction.user;

import com.valvizo.databean.MobileUserLinkDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.TransactionDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.TransactionWithUser;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.types.AddValueType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.UserAccountViewSubTabType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.ListUtils;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.Purse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presents a view of the audited activity for an authenticated user.
 * This includes the users print job history and  a transaction history.
 * Only users within a business configuration that allows such history viewing can see it.  
 * 
 */
public class UserAccountViewAction extends UserBaseInitialAction
{
    /**
     * Request parameter carrying the numeric key of the sub tab to show. It is read by
     * checkActiveSubTab.
     */
    public static final String VIEW_TAB = "view";
    
    //defaults to NONE
    private UserAccountViewSubTabType activeSubTab = UserAccountViewSubTabType.None;
    
    //used to present all jobs.  Defaults to null
    private List<PrintJobExtended> jobList = null;
    
    //used to present all transactions.  Defaults to null
    private List<TransactionWithUser> transactionList = null;
    
    //used to present purse options on transaction list.   Defaults to null
    private List<Integer> purseKeyList = null;
    
    /**
     * Maps each purse key to its purse so the view can name the keys in purseKeyList. It is filled
     * only for the transaction history tab.
     */
    private Map<Integer, Purse> purseKeyToPurseMap = null;
    
    //used to present purse keys on transaction list.   Defaults to no selection.
    private Integer purseKey = -1;
    
    /**
     * used by the JSP to display the jobs
     */
    public List<PrintJobExtended> getJobList()
    {
        return jobList;
    }

    /**
     * used by the jsp to present data
     */
    public List<TransactionWithUser> getTransactionList()
    {
        return transactionList;
    }

    /**
     * Used in the JSP to determine which view to show
     */
    public UserAccountViewSubTabType getActiveSubTab()
    {
        return activeSubTab;
    }   
    
    public Map<Integer, Purse> getPurseKeyToPurseMap()
    {
        return purseKeyToPurseMap;
    }

    /**
     * used by the JSP for presenting the user transactions
     */
    public Integer getPurseKey()
    {
        return purseKey;
    }

    /**
     * used by the JSP for presenting the user transactions
     */
    public List<Integer> getPurseKeyList()
    {
        return purseKeyList;
    }

    /**
     * Any logged-in session passes here. Whether each history tab is shown is decided later from
     * the client settings.
     */
    public boolean authorize()
    {
        return (getWebContext().getLoggedInUserToken() != null);
    }

    public boolean validate()
    {
        return true;
    }

    public Dispatchable execute()
    {
        // Both histories and the purse list start from the same moment, 30 days before now. For
        // example, a request on the 31st of a month covers activity from the 1st.
        Calendar dateSince = new GregorianCalendar();
        dateSince.add(Calendar.DAY_OF_MONTH, -30);
        
        try
        {
        	//get the logged in user and sync it with the database
        	getWebContext().getSession().updateLoggedInUser();
        	
        	// Runs before any loading so that only a tab the client settings allow gets data.
        	checkActiveSubTab();
        	
        	// Must run before isAddValueAvailable and the loads below, because they use the token
        	// it returns. A failure loading purses is reported but does not stop the page.
        	ValviZoUserToken token = updatePursesForPayPoint();
            
            //set if add value is an option - this will determine if to show the add button or not.
            Boolean addValueAvailable = isAddValueAvailable();
            getWebRequestData().setAttribute("addValueAvailable", addValueAvailable);
            
            //load the mobile user links for this account
            List<MobileUserLink> mobileUserLinks = new MobileUserLinkDataBean().getMobileUserLinks(token.getValviZoUser().getKey());
            getWebRequestData().setAttribute("mobileUserLinks", mobileUserLinks);

            // With the None tab, all lists stay null and the view decides what to show.
            if (activeSubTab != null)
            {
                if (activeSubTab.equals(UserAccountViewSubTabType.PrintJobsView))
                {
                	jobList = getAccountPrintJobList(
                			token.getValviZoUser(), dateSince, DequeueActionType.Print);
                }
                else if (activeSubTab.equals(UserAccountViewSubTabType.DiscardedJobsView))
                {
                	jobList = getAccountPrintJobList(
                			token.getValviZoUser(), dateSince, DequeueActionType.Discard);
                }
                //present a transaction list.  Load up a list of available purse options
                else if (activeSubTab.equals(UserAccountViewSubTabType.TransactionHistoryView))
                {
                	// Without the parameter, purseKey keeps its no selection value of -1, which is
                	// passed on to the query as is.
                	if (getWebRequestData().hasParameter("purseKey"))
                	{
                		purseKey = Integer.valueOf(getWebRequestData().getParameter("purseKey"));
                	}
                	
	                transactionList = getAccountTransactionList(token.getValviZoUser(), purseKey, dateSince);
	                
	                //build a list of purses that the user has or had.
	                purseKeyList = new ArrayList<Integer>();
	    			// Keys come from current balances plus purses used within the window. A purse
	    			// no longer held still appears if it has transactions in the last 30 days.
	    			purseKeyList.addAll(token.getPurseBalances().getAllPurseKeyList());
	                purseKeyList.addAll(new TransactionDataBean().getUsedPurseKeysForUserAfterDate(token.getValviZoUser(), dateSince));
	                // Both sources can name the same purse, so duplicates are dropped and each
	                // option appears once.
	                purseKeyList = ListUtils.removeDuplicates(purseKeyList);
                    
                    // Fetched for all purses, so every key in purseKeyList can be resolved to a
                    // purse.
                    purseKeyToPurseMap = getPurseKeyToPurseMap(token.getValviZoUser());
                }
            }
        }
        catch(AppException ex)
        {
            // The page still renders with whatever was loaded before the failure, plus this
            // message.
            getActionMessage().addToNegativeContent(
                    "Error updating logged in user: " + ex.getMessage(), 
                    ex);
        }
        
        // The same view is returned in every case, including after an error.
        return WebView.userAccountView;
    }
    
    /**
     * since multiple tabs are on this page, set the active tab the user requested.
     * If no tab is set, but a tab is available, select a default
     */
    private void checkActiveSubTab()
    {
    	// Reset first so the tab from an earlier call never carries over.
    	activeSubTab = UserAccountViewSubTabType.None;
    	//check if an active tab was passed to this page
    	if (getWebRequestData().hasParameter(
                VIEW_TAB))
        {
        	//load the tab as directed by the parameter if it is valid input
            activeSubTab = UserAccountViewSubTabType.findByKey(Integer.parseInt(
                    getWebRequestData().getParameter(VIEW_TAB)));
        }
    	
    	ClientSettings clientSettings = getClientSettings();
    	
    	//verify the active set tab will be valid within this configuration.
    	if (activeSubTab == null || activeSubTab.equals(UserAccountViewSubTabType.None))
    	{
    		// Default tab when none was requested or the lookup gave null. Print jobs take
    		// priority over transaction history, and with neither allowed the tab stays None.
    		if (clientSettings.isShowPrintJobHistory())
    		{
    			activeSubTab = UserAccountViewSubTabType.PrintJobsView;
    		}
    		else if (clientSettings.isShowTransactionHistory())
    		{
    			activeSubTab = UserAccountViewSubTabType.TransactionHistoryView;
    		}
    	}

    	if (activeSubTab != null && !activeSubTab.equals(UserAccountViewSubTabType.None))
    	{
    		// A requested tab the settings don't allow falls back to None, not to the other tab.
    		if (activeSubTab.equals(UserAccountViewSubTabType.PrintJobsView) ||
    			activeSubTab.equals(UserAccountViewSubTabType.DiscardedJobsView))
    		{
    			if (!clientSettings.isShowPrintJobHistory())
    			{
    				activeSubTab = UserAccountViewSubTabType.None;
    			}
    		}
			else if (activeSubTab.equals(UserAccountViewSubTabType.TransactionHistoryView))
    		{
    			if (!clientSettings.isShowTransactionHistory())
    			{
    				activeSubTab = UserAccountViewSubTabType.None;
    			}
    		}
    	}
    }

    /**
     * Returns the logged-in token even when setting the PayPoint purses fails.
     */
    private ValviZoUserToken updatePursesForPayPoint()
    {
    	ValviZoUserToken token = getWebContext().getLoggedInUserToken();
    	
        //load purses for this point
        try
        {
        	ClientSettings clientSettings = getClientSettings();
        	PayPointManager payPointManager = new PayPointManager();
        	payPointManager.setAvailablePursesByPayPoint(
        			token, 
        			clientSettings.getPayPointKey(), 
        			clientSettings.getKey());
        }
        catch(Exception ex)
        {
            getActionMessage().addToNegativeContent(
                    "Error loading PayPoint purses: " + ex.getMessage(),
                    ex);
        }
        return token;
    }
    
    /**
     * used to load the account print job history 
     */
    private List<PrintJobExtended> getAccountPrintJobList(ValviZoUser account, Calendar dateSince, DequeueActionType dequeueAction)
    {
        List<PrintJobExtended> printJobList = null;
        
        try
        {
            // An account that is not persistent has no stored history and gets an empty list.
            if (account.isPersistent())
            {
                PrintJobDataBean printJobDataBean = new PrintJobDataBean();
                printJobList = printJobDataBean.getAllJobsByUserAfterDequeueDateExtended(account, dateSince, dequeueAction);
            }
        }
        catch(Exception ex)
        {
            getActionMessage().addToNegativeContent(
                    "Failed to retrieve print job history for user", 
                    ex);
        }
        
        // Never returns null. A failure or a non-persistent account yields an empty list, so the
        // JSP can iterate without checks.
        if (printJobList == null)
        {
            printJobList = new ArrayList<PrintJobExtended>();
        }
        
        return printJobList;
    }
    
    /**
     * used to load the account transaction history.  
     */
    private List<TransactionWithUser> getAccountTransactionList(
    		ValviZoUser account, int purseKey, Calendar dateSince)
    {
        List<TransactionWithUser> transactionList = null;
        
        try
        {
            if (account.isPersistent())
            {
                TransactionDataBean tranDataBean = new TransactionDataBean();
                transactionList = tranDataBean.getTranHistoryForUserAfterDateByPurse(account, purseKey, dateSince);
            }
        }
        catch(Exception ex)
        {
        	getActionMessage().addToNegativeContent(
        			"Failed to retrieve transaction history for user", 
        			ex);
        }
        
        if (transactionList == null)
        {
        	transactionList = new ArrayList<TransactionWithUser>();
        }
        
        return transactionList;
    }

    /**
     * Same empty-not-null rule as the list loaders. The account is only checked for persistence
     * and does not filter the map.
     */
    private Map<Integer, Purse> getPurseKeyToPurseMap(
    		ValviZoUser account)
    {
        Map<Integer, Purse> purseKeyToPurseMap = null;
        
        try
        {
            if (account.isPersistent())
            {
            	purseKeyToPurseMap = new ValviZoUserManager().getPurseKeyToPurseMapForAllPurses();
            }
        }
        catch(Exception ex)
        {
        	getActionMessage().addToNegativeContent(
        			"Failed to retrieve purses mapping for user", 
        			ex);
        }
        
        if (purseKeyToPurseMap == null)
        {
        	purseKeyToPurseMap = new HashMap<Integer, Purse>(0);
        }
        
        return purseKeyToPurseMap;
    }
    
    /**
     * calculates if any of the possible purses at this location allow add value.
     * if so, return true, else return false
     */
    private Boolean isAddValueAvailable()
    {
    	// Starts false, so a data access failure hides the add value button.
    	Boolean addValueAvailable = false;

    	try
        {
	    	//if any of the PayPoint purses allow add value, show the button
	    	ClientSettings clientSettings = getClientSettings();
	    	PayPointManager payPointManager = new PayPointManager();
	    	List<PayPointPurse> userPurseList = payPointManager.getAllowedPurseList(clientSettings.getPayPointKey());
	    	
	    	for(PayPointPurse purse : userPurseList)
	    	{
	    		// A single purse not marked NotAllowed is enough, so the loop stops at the first
	    		// one.
	    		if (purse.getAddValueOption() != AddValueType.NotAllowed)
	    		{
	    			addValueAvailable = true;
	    			break;
	    		}
	    	}
        }
        catch(DataAccessException ex)
        {
        	getActionMessage().addToNegativeContent(
        			"Error retreiving allowed PayPoint purses: " + ex.getMessage(), 
        			ex);

        }
        
    	return addValueAvailable;
    }
}
