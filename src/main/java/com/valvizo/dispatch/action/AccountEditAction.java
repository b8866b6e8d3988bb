/*
 * Builds the account detail page for an administrator: authorize checks the login and access lists
 * and sets the permission flags, validate rejects a non-integer accountKey, and execute gathers
 * everything the view needs. execute loads the target account (an existing one by key, or a blank
 * one seeded from form parameters), then its classes, print jobs and transactions inside a day
 * window, quota purses, login history and lookup maps. It pages both history lists and stores
 * every result as a request attribute before it returns the account view or redirects to the
 * account search. execute reads the loggedInUserToken field and the allowDelete flag that
 * authorize sets, so authorize must run on the same instance first. Most lookup failures become
 * negative action messages with empty defaults, so the page still renders.
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.LoginHistoryDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.TranNoteTypeDataBean;
import com.valvizo.databean.TransactionDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.extended.ValviZoPermissionMap;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PrintJobWithUser;
import com.valvizo.extended.PurseBalance;
import com.valvizo.extended.TransactionWithUser;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.DateUtil;
import com.valvizo.util.ListUtils;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.LoginHistory;
import com.valvizo.value.Purse;
import com.valvizo.value.TranNoteType;
import com.valvizo.webtags.ButtonTag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Per-instance state is the permission flags and the logged-in token written by authorize; the
 * isAllow getters expose the flags, and execute narrows allowDelete further.
 */
public class AccountEditAction extends AccountBaseAction {

	// Names of pagination config data objects stored as attributes in the JSP
	private static final String		TRANSACTION_PAGINATION_KEY = "transactionPagination";
	/**
	 * These names serve both as PaginationConfigData identifiers and as the request attribute
	 * names the view reads the pager objects from.
	 */
	private static final String		PRINTJOBS_PAGINATION_KEY = "printJobPagination";
	
	// Keys for providing fine grained user entry in JSP (normally used as HTTP parameters).
	public static final String 		TRANSACTION_ENTRIES_PER_PAGE_KEY = "transactionEntriesPerPage";
	/**
	 * Each table gets its own entries-per-page parameter, so paging the transaction list does not
	 * change the print job list and the reverse.
	 */
	public static final String 		PRINTJOB_ENTRIES_PER_PAGE_KEY = "printJobEntriesPerPage";
	
    // External or Public Keys - Fields
    public static final String		DAYS_BACK_FOR_JOBS_FIELD_KEY = "daysBackForJobs";
    /**
     * Free-entry day counts, read only when no range button was pressed; getPastJobDate and
     * getPastTransactionDate clamp them to 0..365.
     */
    public static final String      FIND_TRANSACTIONS_DAYS_FIELD_KEY = "daysBackForTransactions";
	
	// Actions
    public static final String		FIND_JOBS_ACTION_KEY = "findJobs";                     
    /**
     * getPastJobDate tests literal strings equal to these constants rather than the constants
     * themselves, so renaming a button means changing both places.
     */
    public static final String		FIND_JOBS_7_DAYS_ACTION_KEY = "findJobs7";
    public static final String		FIND_JOBS_30_DAYS_ACTION_KEY = "findJobs30";
    public static final String		FIND_JOBS_60_DAYS_ACTION_KEY = "findJobs60";
    public static final String		FIND_JOBS_90_DAYS_ACTION_KEY = "findJobs90";
    public static final String		FIND_JOBS_120_DAYS_ACTION_KEY = "findJobs120";
    public static final String		FIND_JOBS_150_DAYS_ACTION_KEY = "findJobs150";
    public static final String		FIND_JOBS_180_DAYS_ACTION_KEY = "findJobs180";
    public static final String		FIND_JOBS_365_DAYS_ACTION_KEY = "findJobs365";
    
    /**
     * As with the job buttons, getPastTransactionDate matches these values by literal string, so a
     * change here needs a matching change there.
     */
    public static final String      FIND_TRANSACTIONS_ACTION_KEY = "findTransactions";
    public static final String      FIND_TRANSACTIONS_7_DAYS_ACTION_KEY = "findTransactions7";
    public static final String      FIND_TRANSACTIONS_30_DAYS_ACTION_KEY = "findTransactions30";
    public static final String      FIND_TRANSACTIONS_60_DAYS_ACTION_KEY = "findTransactions60";
    public static final String      FIND_TRANSACTIONS_90_DAYS_ACTION_KEY = "findTransactions90";
    public static final String      FIND_TRANSACTIONS_120_DAYS_ACTION_KEY = "findTransactions120";
    public static final String      FIND_TRANSACTIONS_150_DAYS_ACTION_KEY = "findTransactions150";
    public static final String      FIND_TRANSACTIONS_180_DAYS_ACTION_KEY = "findTransactions180";
    public static final String      FIND_TRANSACTIONS_365_DAYS_ACTION_KEY = "findTransactions365";

	// Ability to update an account
	private boolean				allowSave;
	/**
	 * @return	true if user is allowed to save account details
	 */
	@Override
	public boolean isAllowSave() {
		return allowSave;
	}
	
	// Ability to delete an account
	private boolean				allowDelete;
	/**
	 * @return	true if user is allowed to delete an account
	 */
	@Override
	public boolean isAllowDelete() {
		return allowDelete;
	}
	
	/**
	 * Set in authorize when the user has cashier write access or support-admin read access.
	 */
	private boolean allowQuotaAdjust;
	public boolean isAllowQuotaAdjust() {
		return allowQuotaAdjust;
	}
	
	// Ability to assign users to classes
	private boolean				allowClassAssignment;
	/**
	 * @return	true if user is allowed to assign classes to an account
	 */
	public boolean isAllowClassAssignment() {
		return allowClassAssignment;
	}
	
	/**
	 * Also true when the user is viewing their own account, found by comparing the accountKey
	 * parameter with the logged-in user's key.
	 */
	private boolean allowChangePassword;
	/**
	 * @return	true if user is allowed to change the account password
	 */
	public boolean isAllowChangePassword() {
		return allowChangePassword;
	}
	
	// Logged in user token
	private ValviZoUserToken	loggedInUserToken;
	
	// Manager to retrieve classes
	private ValviZoUserManager classManager = new ValviZoUserManager();
	
	/** {@inheritDoc} */
	public boolean authorize() {
		// Test for login
		loggedInUserToken = getWebContext().getLoggedInUserToken();
		// No logged-in user means no access to the page at all.
		if (loggedInUserToken == null) {
			return false;
		}
		// Only admin memberships get past this point, whatever access lists they hold.
		if ( !loggedInUserToken.getMembership().isAdmin() ) {
			return false;
		}
		// Read access to at least one of the four roles is enough to view the page; the write
		// checks below decide what the user may change.
		if ( !loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS) && 
				!loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE) &&
				!loggedInUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN)&&
                !loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN)) {
			return false;
		}
		
		allowSave = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS) ||
						loggedInUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN)||
		                loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN);
		// A user with site-admin read access but no admin-users read access cannot delete, even
		// with user write access; execute later also requires the target account to be persistent.
		allowDelete = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS) &&
						(loggedInUserToken.getMembership().hasReadAccess(ACLCode.ADMIN_USERS)||
								!loggedInUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN));
		allowQuotaAdjust = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE) ||
        				loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN);
		allowClassAssignment = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS) ||
		                			loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN);
		// The own-account test compares strings, so key 42 matches a parameter of "42" but not
		// "042".
		allowChangePassword = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.CHANGE_PASSWORDS) ||
								Integer.toString(loggedInUserToken.getValviZoUser().getKey()).equals(
										getWebRequestData().getParameter("accountKey")) ||
								loggedInUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN) || 
								loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN);
		return true;
	}
	
	/** {@inheritDoc} */
	public boolean validate() {
		boolean valid = true;
        // A missing accountKey is valid and leads execute to show a blank account for creation.
        if ( getWebRequestData().hasParameter("accountKey") ) {
            String accountKeyString = getWebRequestData().getParameter("accountKey");
            // A non-integer key only adds a message and returns false; the key is parsed again
            // later in getUserTokenToShow.
            if ( !InputCheck.isInt(accountKeyString) ) {
                getActionMessage().addToNegativeContent("Cannot retrieve account using non-integer key: " + accountKeyString);
                valid = false;
            }
		}
		return valid;
	}
	
	/** {@inheritDoc} */
	public Dispatchable execute() {
        // Get user token
		ValviZoUserToken 			token = getUserTokenToShow();
			
		// Retrieve classes potentially available to the account
		List<ValviZoClass>			potentialClassList = getPotentialClassList(token);
		
		// Retrieve class list for account
		List<ValviZoClass>			classList = getClasses(token);
        
        // Get past date to search from for print jobs
        Calendar                    dateBackForJobs = getPastJobDate();
        
        // Convert date to days for the JSP
        Integer                     daysBackForJobs = DateUtil.getAsDaysSinceToday(dateBackForJobs);
        
        // Retrieve list of print jobs for account
        List<PrintJobWithUser>      printJobList = getAccountPrintJobList(token.getValviZoUser(), dateBackForJobs);
        
        // Get past date to search from for transaction history
        Calendar                    dateBackForTransactions = getPastTransactionDate();
        
        // Convert date to days for the JSP
        Integer                     daysBackForTransactions = DateUtil.getAsDaysSinceToday(dateBackForTransactions);
        
        // Get purse key to filter by (default = -1)
        int                         filterPurseKey = -1;
        
        // The default of -1 is kept when the parameter is absent or cannot be parsed; a parse
        // failure is reported, but the page still loads.
        if ( getWebRequestData().hasParameter("filterPurseKey") ) {
            try {
                filterPurseKey = Integer.parseInt(getWebRequestData().getParameter("filterPurseKey"));
            }
            catch ( Exception ex ) {
                String errMsg = "Error retrieving filter purse key: " + ex.getMessage();
                getActionMessage().addToNegativeContent(errMsg, ex);
            }
        }
        
        // Retrieve list of transactions for account
        List<TransactionWithUser>   transactionList = getAccountTransactionList(token.getValviZoUser(),
                                                                                filterPurseKey,
                                                                                dateBackForTransactions);
        // Collect the quota purse balances and the purse keys in use
        List<PurseBalance>	purseList = new ArrayList<PurseBalance>();
        // The lists start empty so their request attributes exist even if the purse lookups below
        // fail part way.
        List<Integer> purseKeyList = new ArrayList<Integer>();
        List<TranNoteType> tranNoteList =  new ArrayList <TranNoteType>(); 

        try {        
        	// A failure here is only logged, not shown to the user, and the empty note-type list
        	// is left in place.
        	tranNoteList = (new TranNoteTypeDataBean()).getAllTranNoteTypes();
        }
        catch ( DataAccessException e) {
        	log.info("Data access error retrieving transaction note types", e );
        }
        
        try {
        	purseList.addAll(token.getPurseBalances().getAllPurseBalances());
        	// An explicit iterator allows entries to be removed during the walk; only purses whose
        	// pay method has the QUOTA base type stay.
        	Iterator<PurseBalance> purseIterator = purseList.iterator();
        	while ( purseIterator.hasNext() ) {
        		PurseBalance purseBalance = purseIterator.next();
            	if ( !purseBalance.getPayMethod().isBaseType(PayMethodType.QUOTA) ) {
            		purseIterator.remove();
            	}
        	}
        	// Purse keys come from the account's current balances plus the purses used in its
        	// transactions inside the window, so a purse used recently but no longer held can
        	// still be chosen as a filter. With balances 1 and 2 and used keys 2 and 5, the list
        	// ends with one entry each for 1, 2 and 5.
        	purseKeyList.addAll(token.getPurseBalances().getAllPurseKeyList());
        	purseKeyList.addAll(new TransactionDataBean().getUsedPurseKeysForUserAfterDate(token.getValviZoUser(), dateBackForTransactions));
        	purseKeyList = ListUtils.removeDuplicates(purseKeyList);
        }
        catch ( Exception ex ) {
            // An exception here can leave purseList filtered but purseKeyList only partly filled;
            // both are still published.
            String errMsg = "Error retrieving filtered list of purses: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex); 
        }

        Map<Integer,Purse> purseKeyToPurseMap = getPurseKeyToPurseMap(token.getValviZoUser());
        
        Map<Integer,ValviZoClass> classKeyToClassMap = getClassKeyToClassMap();
        
        // Only saved accounts have a key that a later request could reload, so only they are added
        // to the session's remembered views.
        if ( token.getValviZoUser().isPersistent() ) {
            getWebContext().getSession().rememberView(getActionURI(AccountEditAction.class, ("accountKey=" + token.getValviZoUser().getKey())),
                                                        "Account: " + token.getValviZoUser().getAccountID());
		}
		
        // Set up transaction pagination configuration data
        PaginationConfigData     transactionPaginationConfigData = new PaginationConfigData(TRANSACTION_PAGINATION_KEY);
        // The entries-per-page key must be set before parseRequestData so the parse can read this
        // table's own page size parameter.
        transactionPaginationConfigData.setEntriesPerPageKey(TRANSACTION_ENTRIES_PER_PAGE_KEY);
        transactionPaginationConfigData.parseRequestData(getWebRequestData());
        transactionPaginationConfigData.setAction(AccountEditAction.class);
        // These parameters are carried into the paging links, so moving between pages keeps the
        // same account, purse filter and day window.
        transactionPaginationConfigData.addParameter("accountKey", token.getValviZoUser().getKey());
        transactionPaginationConfigData.addParameter("filterPurseKey", filterPurseKey);
        transactionPaginationConfigData.addParameter("daysBackForTransactions", daysBackForTransactions);
        // From here transactionList holds only the current page's entries, not the full history.
        transactionList = transactionPaginationConfigData.trimList(transactionList);

        // Set up print job pagination configuration data
        PaginationConfigData     printJobPaginationConfigData = new PaginationConfigData(PRINTJOBS_PAGINATION_KEY);
        // The print job pager follows the same order as the transaction pager: set the key, parse
        // the request, attach the link parameters, then trim.
        printJobPaginationConfigData.setEntriesPerPageKey(PRINTJOB_ENTRIES_PER_PAGE_KEY);
        printJobPaginationConfigData.parseRequestData(getWebRequestData());
        printJobPaginationConfigData.setAction(AccountEditAction.class);
        printJobPaginationConfigData.addParameter("accountKey", token.getValviZoUser().getKey());
        printJobPaginationConfigData.addParameter("daysBackForJobs", daysBackForJobs);
        // From here printJobList holds only the current page's jobs.
        printJobList = printJobPaginationConfigData.trimList(printJobList);
        
        // Retrieve login history        
        List<LoginHistory> loginHistory = null;
        
        // On failure loginHistory stays null rather than empty, so the view receives a null
        // attribute.
        try {
            LoginHistoryDataBean loginDataBean = new LoginHistoryDataBean();
            loginHistory = loginDataBean.getLoginHistory(token.getValviZoUser());
        }
        catch ( Exception ex ) {
            String errMsg = "Error retrieving login history for user: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);            
        }
        
        // Only users who have accounts can be deleted
        allowDelete = (allowDelete && token.getValviZoUser().isPersistent());
        
		// Set request attributes
		getWebRequestData().setAttribute("token", token);
		getWebRequestData().setAttribute("classList", classList);
        // filterPurseKey is boxed for the request attribute; -1 means no purse filter was given.
        getWebRequestData().setAttribute("filterPurseKey", new Integer(filterPurseKey));
		getWebRequestData().setAttribute("purseList", purseList);
		getWebRequestData().setAttribute("purseKeyList", purseKeyList);
		getWebRequestData().setAttribute("tranNoteList", tranNoteList);
		getWebRequestData().setAttribute("potentialClassList", potentialClassList);
        getWebRequestData().setAttribute("daysBackForJobs", daysBackForJobs);
        getWebRequestData().setAttribute("printJobList", printJobList);
        getWebRequestData().setAttribute(PRINTJOBS_PAGINATION_KEY, printJobPaginationConfigData);
        getWebRequestData().setAttribute("daysBackForTransactions", daysBackForTransactions);
        getWebRequestData().setAttribute("transactionList", transactionList);
        getWebRequestData().setAttribute("loginHistory", loginHistory);
        getWebRequestData().setAttribute(TRANSACTION_PAGINATION_KEY, transactionPaginationConfigData);
        getWebRequestData().setAttribute("purseKeyToPurseMap", purseKeyToPurseMap);
        getWebRequestData().setAttribute("classKeyToClassMap", classKeyToClassMap);
        // A site admin here is someone with site-admin read access who lacks admin-users write
        // access; full admins are not flagged even if they also hold site-admin access.
        boolean isSiteAdmin = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.SITE_ADMIN)
        					&& !getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.ADMIN_USERS);
        getWebRequestData().setAttribute("isSiteAdmin", isSiteAdmin);
        // Same test as isSiteAdmin, applied to the support-admin role.
        boolean isSupportAdmin = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN)
				&& !getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.ADMIN_USERS);
        getWebRequestData().setAttribute("isSupportAdmin", isSupportAdmin);
        
        // A support admin viewing an account that also has support-admin read access is sent back
        // to the search page, unless the account is their own. The request attributes above have
        // already been set at this point.
        if(isSupportAdmin && token.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN))
        {
           // loggedInUserToken was stored by authorize; this check cannot work if authorize did
           // not run on this instance.
           if(loggedInUserToken.getValviZoUser().getKey() != token.getValviZoUser().getKey())
        		return getDispatchable(AccountSearchAction.class);
        }
		// Return result
		return WebView.accountView;
	}

	/**
	 * Get the user token to show.
	 * @return 	User token to show
	 */
	private ValviZoUserToken getUserTokenToShow() {
		// Stays null when there is no accountKey, when parsing fails, or when the manager finds
		// nothing, and each of these leads to the blank-token branch.
		ValviZoUserToken		token = null;
		
		// First check to see if user attempting to view account with a particular key.
		if ( getWebRequestData().hasParameter("accountKey") ) {
			// The placeholder gives the error message a value if reading the parameter itself
			// throws.
			String accountKeyString = "unknown";
			try {
				accountKeyString = getWebRequestData().getParameter("accountKey");
				int accountKey = Integer.parseInt(accountKeyString);
				token = new ValviZoUserManager().getValviZoUserToken(accountKey);
			}
			catch ( Exception ex ) {
				String errMsg = "Error retrieving account with key: " + accountKeyString + " - " + ex.getMessage();
				getActionMessage().addToNegativeContent(errMsg, ex);				
			}
		}
		
		// If no token assigned yet then assign a new (empty) token
		if ( token == null ) {
			// A blank, unsaved user token; seeding it from form parameters lets a create form show
			// back what the user typed.
			token = new ValviZoUserToken(new ValviZoUser());
			
			// Check if user is attempting to create a new account
			if ( getWebRequestData().hasParameter("loginName") ) {
				token.getValviZoUser().setAccountID(getWebRequestData().getParameter("loginName"));
			}
			if ( getWebRequestData().hasParameter("firstName") ) {
				token.getValviZoUser().setFirstName(getWebRequestData().getParameter("firstName"));
			}
			if ( getWebRequestData().hasParameter("lastName") ) {
				token.getValviZoUser().setLastName(getWebRequestData().getParameter("lastName"));
			}
			if ( getWebRequestData().hasParameter("refNum") ) {
				token.getValviZoUser().setRefNo(getWebRequestData().getParameter("refNum"));
			}
			if ( getWebRequestData().hasParameter("email") ) {
				token.getValviZoUser().setEmail(getWebRequestData().getParameter("email"));
			}
		}
		return token;
	}
	
	/**
	 * Retrieve a list of all classes that are potentially available to a specified account.
	 * @param targetAccountUserToken	User token of target account
	 * @return	List of potentially available classes
	 */
	private List<ValviZoClass> getPotentialClassList(ValviZoUserToken targetAccountUserToken) {
		// Stays null when no branch below assigns it, for example when the user has neither user
		// write access nor the support-admin combination; it is replaced by an empty list further
		// down.
		List<ValviZoClass>		potentialClassList = null;
		ValviZoUserManager		userManager = new ValviZoUserManager();
		ValviZoMembership 		membership = getWebContext().getLoggedInUserToken().getMembership();
		try {
			// Check availability of license item
			if ( CacheManager.getLicenseDataCache().isAvailable(3) ) {
				// User writers get the target's potential classes plus those returned for a null
				// token; contains uses equals, so a class found by both lookups is added only
				// once.
				if ( membership.hasWriteAccess(ACLCode.VALVIZO_USERS) ) {
					potentialClassList = userManager.getPotentialClassList(targetAccountUserToken);
				    List<ValviZoClass> classes = userManager.getPotentialUserClassList(null);
					for(ValviZoClass valviZoClass: classes){
						if (!potentialClassList.contains(valviZoClass))
							potentialClassList.add(valviZoClass);
                        
                    }
				}
                else if(!membership.hasWriteAccess(ACLCode.ADMIN_USERS) && 
                        membership.hasReadAccess(ACLCode.SUPPORT_ADMIN)) {
                    // Support admins without admin-users write access see only classes whose
                    // permission map is empty or grants write access to SITE_ADMIN or
                    // VALVIZO_USERS.
                    potentialClassList = new ArrayList<ValviZoClass>();
                    List<ValviZoClass> allPotentialClassList = userManager.getPotentialClassList(targetAccountUserToken);
                    for(ValviZoClass valviZoClass: allPotentialClassList) {
                        // This is one permission lookup per candidate class, so the cost grows
                        // with the number of potential classes.
                        ValviZoPermissionMap permissionMap = this.classManager.getClassPermissions(valviZoClass.getKey());
                        if (permissionMap.isEmpty() || permissionMap.hasWriteAccess(ACLCode.SITE_ADMIN) ||
                               permissionMap.hasWriteAccess(ACLCode.VALVIZO_USERS)) {
                            potentialClassList.add(valviZoClass);
                        }
                    }
                }
			}
			else {
				potentialClassList = new ValviZoUserManager().getAdminClassList();
			}
		}
		catch ( DataAccessException ex ) {
		    // If the exception occurs inside a loop, potentialClassList may already be a partly
		    // built list, and that partial list is returned.
		    String errMsg = "Error occurred while retrieving account potential classes: " + ex.getMessage() + '.';
        	getActionMessage().addToNegativeContent(errMsg, ex);	
		}
		
		// If class list is null then assign a new (empty) list.
		if ( potentialClassList == null ) {
			potentialClassList = new ArrayList<ValviZoClass>();
		}
		else {
			// Sys admins keep the full list, including the default admin class; every other user
			// goes through the filters below.
			ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
			
			//Sys Admin can see the default class as it can be assigned to an account
			//Remove default class from class list
			ValviZoClass removeClass = null;
			
			//If not sys Admin remove default class
			if(!loggedInUserToken.getMembership().isSysAdmin())
			  {
			    for(ValviZoClass potentialClass: potentialClassList)
			    {
				 	// The loop keeps only the last match; if the default class appeared twice, one
				 	// copy would remain after the single remove.
				 	if(potentialClass.getKey() == ValviZoClass.DEFAULT_ADMIN_CLASS_KEY)
				 	{
				 		removeClass = potentialClass;
				 	}
			   
			    }	
			    // remove(Object) drops the first element equal to removeClass.
			    if (removeClass != null)
			    	potentialClassList.remove(removeClass);
			    //Admins only keep classes they are a member of, unless they have cashier write access
			    if(membership.hasWriteAccess(ACLCode.ADMIN_USERS))
			    {
			    	// Users with admin-users write access keep only classes they belong to, unless
			    	// they also have cashier write access, in which case nothing is removed here.
			    	for(Iterator<ValviZoClass> classIter = potentialClassList.iterator(); classIter.hasNext();){
						ValviZoClass checkClass = classIter.next();
						if(!loggedInUserToken.getMembership().isMember(checkClass)
								&& !loggedInUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE)){
							classIter.remove();
						}
			    	}
			    }
			  }   
		}
		
		return potentialClassList;
	}
	
	/**
	 * Retrieve list of classes for account
	 * @param token		User token
	 * @return	List of classes
	 */
	private List<ValviZoClass> getClasses( ValviZoUserToken token ) {
		// Unlike the other lookups, a failure leaves this null and execute publishes classList as
		// null.
		List<ValviZoClass>		classList = null;
		try {
			ListStringData classKeys = new ListStringData();
			// The keys are taken from the target account's membership, not from the logged-in
			// user's.
			classKeys.addList(token.getMembership().getAllClassKeys());
			classList = new ValviZoClassDataBean().getClasses(classKeys);
		}
		catch ( DataAccessException ex ) {
		    String errMsg = "An Error occurred while retrieve account classes: " + ex.getMessage() + '.';
        	getActionMessage().addToNegativeContent(errMsg, ex);	
		}
        
        return classList;
	}
    
    /**
     * Get request data (if any and validated) and return a date to search
     * from for print jobs.
     */
    private Calendar getPastJobDate() {
        // Set date to search from for jobs (default = 7 days)
        int     daysToGoBack = 7;
        
        // Buttons are tested in ascending order and the first pressed one wins; any pressed button
        // overrides the typed day count.
        if ( ButtonTag.isPressed(getWebRequestData(), "findJobs7") ) {
            daysToGoBack = 7;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findJobs30") ) {
            daysToGoBack = 30;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findJobs60") ) {
            daysToGoBack = 60;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findJobs90") ) {
            daysToGoBack = 90;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findJobs120") ) {
            daysToGoBack = 120;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findJobs150") ) {
            daysToGoBack = 150;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findJobs180") ) {
            daysToGoBack = 180;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findJobs365") ) {
            daysToGoBack = 365;
        }
        else if ( getWebRequestData().hasParameter(DAYS_BACK_FOR_JOBS_FIELD_KEY) ) {
            try {
                // If parsing fails, daysToGoBack keeps the default of 7 and passes the range
                // check, so "abc" searches the last 7 days.
                daysToGoBack = Integer.parseInt(getWebRequestData().getParameter(DAYS_BACK_FOR_JOBS_FIELD_KEY));
            }
            catch ( NumberFormatException ex ) {
                getActionMessage().addToNegativeContent("Failed to search with the given criteria: " + ex.getMessage());
            }
            // Out-of-range values are reported, then clamped: 400 becomes 365 and -3 becomes 0.
            if ( (daysToGoBack < 0) || (daysToGoBack > 365) ) {
                getActionMessage().addToNegativeContent("Failed to search with the given criteria.");
                getActionMessage().addToNegativeContent("Value adjusted to fall between 0 and 365 days.");
            }
            daysToGoBack = (daysToGoBack < 0) ? 0 : daysToGoBack;
            daysToGoBack = (daysToGoBack > 365) ? 365 : daysToGoBack;
        }
        
        // Starts at the current date and time, so the window begins at the same time of day N days
        // back; 0 days means from now.
        Calendar        dateSince = new GregorianCalendar();
        dateSince.add(Calendar.DATE, (daysToGoBack * -1));
        
        return dateSince;
    }

    
    /**
     * Get request data (if any and validated) and return a date to search
     * from for transactions.
     */
    private Calendar getPastTransactionDate() {
        // Set date to search from for transactions (default = 7 days)
        int     daysToGoBack = 7;
        
        // Same order and precedence as the job buttons: the first pressed button in ascending
        // order wins over the typed field.
        if ( ButtonTag.isPressed(getWebRequestData(), "findTransactions7") ) {
            daysToGoBack = 7;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findTransactions30") ) {
            daysToGoBack = 30;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findTransactions60") ) {
            daysToGoBack = 60;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findTransactions90") ) {
            daysToGoBack = 90;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findTransactions120") ) {
            daysToGoBack = 120;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findTransactions150") ) {
            daysToGoBack = 150;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findTransactions180") ) {
            daysToGoBack = 180;
        }
        else if ( ButtonTag.isPressed(getWebRequestData(), "findTransactions365") ) {
            daysToGoBack = 365;
        }
        else if ( getWebRequestData().hasParameter(FIND_TRANSACTIONS_DAYS_FIELD_KEY) ) {
            try {
                // A non-numeric value leaves the default of 7 days in place.
                daysToGoBack = Integer.parseInt(getWebRequestData().getParameter(FIND_TRANSACTIONS_DAYS_FIELD_KEY));
            }
            catch ( NumberFormatException ex ) {
                getActionMessage().addToNegativeContent("Failed to search with the given criteria: " + ex.getMessage());
            }
            // Out-of-range values are reported and then clamped: 400 becomes 365 and -3 becomes 0.
            if ( (daysToGoBack < 0) || (daysToGoBack > 365) ) {
                getActionMessage().addToNegativeContent("Failed to search with the given criteria.");
                getActionMessage().addToNegativeContent("Value adjusted to fall between 0 and 365 days.");
            }
            daysToGoBack = (daysToGoBack < 0) ? 0 : daysToGoBack;
            daysToGoBack = (daysToGoBack > 365) ? 365 : daysToGoBack;
        }
        
        // This subtracts the chosen number of whole days from the current moment; the time of day
        // is left as it is.
        Calendar        dateSince = new GregorianCalendar();
        dateSince.add(Calendar.DATE, (daysToGoBack * -1));
        
        return dateSince;
    }
    
    /**
     * Retrieve a list of print jobs for a particular user from a past date.
     * @param account target account for job list
     * @param dateSince date to start the job list from
     * @return list of print jobs
     */
    private List<PrintJobWithUser> getAccountPrintJobList(ValviZoUser account, Calendar dateSince) {
        // An unsaved account gets an empty list without any query, since it has no jobs to look
        // up.
        List<PrintJobWithUser>  printJobList = null;
        
        try {
            if ( account.isPersistent() ) {
                PrintJobDataBean            printJobDataBean = new PrintJobDataBean();
                // Jobs are selected by dequeue date after dateSince, so jobs still queued before
                // dateSince do not appear.
                printJobList = printJobDataBean.getAllJobsByUserAfterDequeueDate(account, dateSince);
            }
        }
        catch ( Exception ex ) {
        	getActionMessage().addToNegativeContent("Failed to retrieve print job history for user", ex);
        }
        
        if ( printJobList == null ) {
            printJobList = new ArrayList<PrintJobWithUser>();
        }
        
        return printJobList;
    }

    /**
     * Retrieve a list of transactions for a particular user from a past date.
     * @param account target account for transaction list
     * @param purseKey purse to filter the transactions by
     * @param dateSince date to start the transaction list from
     * @return list of transactions
     */
    private List<TransactionWithUser> getAccountTransactionList(ValviZoUser account, int purseKey, Calendar dateSince) {
        // As with print jobs, an unsaved account skips the query and returns an empty list.
        List<TransactionWithUser>  transactionList = null;
        
        try {
            if ( account.isPersistent() ) {
                TransactionDataBean transactionDataBean = new TransactionDataBean();
                // The purse key is passed unchanged, including the -1 that execute uses when no
                // filter was given.
                transactionList = transactionDataBean.getTranHistoryForUserAfterDateByPurse(account, purseKey, dateSince);
            }
        }
        catch ( Exception ex ) {
        	getActionMessage().addToNegativeContent("Failed to retrieve transaction history for user", ex);
        }
        
        if ( transactionList == null ) {
            transactionList = new ArrayList<TransactionWithUser>();
        }
        
        return transactionList;
    }
    
    /**
     * The account only decides whether the lookup runs; the map covers all purses, not just the
     * ones this account holds.
     */
    private Map<Integer,Purse> getPurseKeyToPurseMap(ValviZoUser account) {
    	Map<Integer,Purse>		 purseKeyToPurseMap = null;
    	
    	try {
    		if ( account.isPersistent() ) {
    			ValviZoUserManager		userManager = new ValviZoUserManager();
    			purseKeyToPurseMap = userManager.getPurseKeyToPurseMapForAllPurses();
    		}
    	}
    	catch ( Exception ex ) {
    		getActionMessage().addToNegativeContent("Failed to retrieve purse mapping for user", ex);
    	}
    	
    	// The empty map returned on failure or for an unsaved account lets the view look up keys
    	// without a null check.
    	if ( purseKeyToPurseMap == null ) {
    		purseKeyToPurseMap = new HashMap<Integer,Purse>(0);
    	}
    	
    	return purseKeyToPurseMap;
    }
    
    /**
     * The map covers every class of type USERS and does not depend on the account being shown.
     */
    private Map<Integer,ValviZoClass> getClassKeyToClassMap() {
    	Map<Integer,ValviZoClass>	classKeyToClassMap = null;
    	
    	try {
    		ValviZoUserManager		userManager = new ValviZoUserManager();
    		classKeyToClassMap = userManager.getClassKeyToClassMap(ClassType.USERS);
    	}
    	catch ( Exception ex ) {
    		getActionMessage().addToNegativeContent("Failed to retrieve class mapping for user", ex);
    	}
    	
    	// Falls back to an empty map when the lookup fails, so the request attribute is never
    	// null.
    	if ( classKeyToClassMap == null ) {
    		classKeyToClassMap = new HashMap<Integer,ValviZoClass>(0);
    	}
    	
    	return classKeyToClassMap;
    }
}
