/*
 * Handles the admin account search page. authorize checks that the logged-in user is an admin with
 * the needed read ACLs and records save and delete rights. validate checks the Inactive Since
 * date. execute keeps a search request in the session, updates it from whichever button was
 * pressed, and runs or reuses a database or directory search whose result is also cached in the
 * session. It then pages the result, hides privileged accounts from support and site admins, and
 * puts the accounts with class, purse, note type and LDAP lists on the request for the accounts
 * view. execute reads the token stored by authorize, so authorize must run first.
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.LDAPDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.TranNoteTypeDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.AccountSearchRequest;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.ldap.LDAPManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AccountSearchType;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.CalendarUtil;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.LDAP;
import com.valvizo.value.Purse;
import com.valvizo.value.TranNoteType;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Search for and display results of a ValviZo account search request based on the 
 * following search criteria: account id, last name, first name, card no.
 *
 */
public class AccountSearchAction extends WebAction {

	/**
	 * Button and parameter names: the directories button runs an LDAP search, and ldapSearch
	 * carries the key of the directory to search.
	 */
	public static final String SEARCH_DIRECTORIES_ACTION			= "searchDirectories";
	public static final String LDAP_SEARCH_KEY 						= "ldapSearch";
	
	/**
	 * Request key under which PaginationConfigData reads the page size.
	 */
	public static final String ENTRIES_PER_PAGE_KEY					= "entries_page";
	/**
	 * Set by authorize: write access on any one of VALVIZO_USERS, CASHIER_ROLE or SUPPORT_ADMIN
	 * allows save.
	 */
	private boolean allowSave;
	private boolean allowDelete;
	public static final String CLEAR_ACTION_KEY						= "clear";
	public static final String SEARCH_ACTION_KEY					= "search";
	public static final String SORT_COLUMN_NAME						= "sortColumnName";
	/**
	 * Stored by authorize and read by execute without a null check, so execute relies on authorize
	 * having returned true first.
	 */
	private ValviZoUserToken loggedInUserToken;
	
	public boolean isAllowSave() {
		return allowSave;
	}
	public boolean isAllowDelete() {
		return allowDelete;
	}
	
	@Override
	public boolean authorize() {
		loggedInUserToken = getWebContext().getLoggedInUserToken();
		
		// Make sure the logged in user is an admin.
		if ( loggedInUserToken == null) {
			return false;
		}
		if ( !loggedInUserToken.getMembership().isAdmin()) {
			return false;
		}

		// Check for any of the following ACL's in order to view the page.
		if ( !loggedInUserToken.getMembership().hasReadAccess( ACLCode.VALVIZO_USERS) &&
				!loggedInUserToken.getMembership().hasReadAccess( ACLCode.CASHIER_ROLE) &&
				!loggedInUserToken.getMembership().hasReadAccess( ACLCode.SITE_ADMIN) &&
				!loggedInUserToken.getMembership().hasReadAccess( ACLCode.SUPPORT_ADMIN)) {
			return false;
		}
		
		// Check if user can save and delete accounts.
		allowSave = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS)
				|| loggedInUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE)
				|| loggedInUserToken.getMembership().hasWriteAccess(ACLCode.SUPPORT_ADMIN);
		// Deleting needs write access on VALVIZO_USERS alone, while saving also accepts cashier or
		// support admin write access.
		allowDelete = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS);
		return true;
	}
	
	@Override
	public boolean validate() {
		boolean valid = true;
		// Default for the view; getAccountList sets it TRUE when a search ran or a non-empty
		// cached result exists.
		getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.FALSE);
		if ( getWebRequestData().hasParameter("inactiveSince")) {
			String inactiveSince = getWebRequestData().getParameter("inactiveSince");
			// Only the format is checked here; an invalid date makes validate return false, and
			// the date is parsed again in updateAccountSearchRequest.
			if ( !CalendarUtil.isValidDate( inactiveSince)) {
				getActionMessage().addToNegativeContent("Invalid input for the Inactive Since date: "
						+ inactiveSince);
				valid = false;
			}
		}
		return valid;
	}
	
	@Override
	public Dispatchable execute() {
		AccountSearchRequest searchRequest = updateAccountSearchRequest();
		int customerKey = 0;
		int siteKey = 0;
		// A site or support admin here is one without ADMIN_USERS read access; a user holding
		// ADMIN_USERS counts as neither and sees every result on the page.
		boolean isSiteAdmin = loggedInUserToken.getMembership().hasReadAccess(
				ACLCode.SITE_ADMIN) && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.ADMIN_USERS);
		boolean isSupportAdmin = loggedInUserToken.getMembership().hasReadAccess(
				ACLCode.SUPPORT_ADMIN) && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.ADMIN_USERS);
		// The keys stay 0 for everyone else; only site admins pass their own customer and site
		// keys to the data bean along with the request.
		if ( isSiteAdmin) {
			customerKey = loggedInUserToken.getValviZoUser().getCustomerKey();
			siteKey = loggedInUserToken.getValviZoUser().getSiteKey();
		}
		List<ValviZoUser> accountList = getAccountList( searchRequest, customerKey, siteKey);
		List<ValviZoClass> classList = getClassList();
		List<Purse> purseList = getPurseList();
		List<TranNoteType> tranNoteList = new ArrayList<TranNoteType>();
		// If note types cannot be loaded, the page gets the empty list created above and no
		// message is shown.
		try {
			tranNoteList = new TranNoteTypeDataBean().getAllTranNoteTypes();
		} catch (DataAccessException ex) {}
		PaginationConfigData paginationConfig = new PaginationConfigData();
		paginationConfig.setEntriesPerPageKey( ENTRIES_PER_PAGE_KEY);
		paginationConfig.parseRequestData( getWebRequestData());
		paginationConfig.setAction( AccountSearchAction.class);
		// Example: 45 matches at 20 per page give accountListSize 45, while the trimmed list holds
		// at most 20. The privilege filter below runs on the trimmed page, so a page can show
		// fewer rows than its size, and the total still counts hidden accounts.
		int accountListSize = accountList.size(); // total size before trimming to the current page
		accountList = paginationConfig.trimList( accountList);
		
		// On failure ldapList stays null and null is placed on the request.
		List<LDAP> ldapList = null;
		try {
			ldapList = new LDAPDataBean().getAllActiveLDAPs();
		} catch ( Exception ex) {
			getActionMessage().addToNegativeContent("Error retrieving LDAP entries", ex);
		}
		// Split the class list into separate Admin and User classes.
		List<ValviZoClass> adminClassList = new ArrayList<ValviZoClass>();
		List<ValviZoClass> userClassList = new ArrayList<ValviZoClass>();
		// Classes of any other type go into neither list but remain in classList.
		for ( ValviZoClass gpclass : classList) {
			if ( gpclass.getClassType().equals( ClassType.ADMIN)) {
				adminClassList.add(gpclass);
			}
			else if ( gpclass.getClassType().equals( ClassType.USERS)) {
				userClassList.add(gpclass);
			}
		}
		// Filter out privileged admins if current user is a Support Admin or Site Admin.
		List<ValviZoUser> accountListShow = new ArrayList<ValviZoUser>();
		Iterator<ValviZoUser> accountListIter  = accountList.iterator();
		ValviZoUser nextuser = null;
		while ( accountListIter.hasNext()){
			nextuser = accountListIter.next();
			// Each account on the page costs one token lookup. Support admins don't see accounts
			// with SUPPORT_ADMIN or ADMIN_USERS read access; if the lookup throws
			// DataAccessException, the account is shown.
			if ( isSupportAdmin){
				ValviZoUserToken token = null;
				try{
					token = (new ValviZoUserManager()).
							getValviZoUserToken(nextuser.getKey());
					if ( !token.getMembership().
								hasReadAccess( ACLCode.SUPPORT_ADMIN) &&
							!token.getMembership().
								hasReadAccess( ACLCode.ADMIN_USERS)){
						accountListShow.add(nextuser);
					}
				} catch ( DataAccessException dae){
					accountListShow.add(nextuser);
				}
			}
			else if ( isSiteAdmin){
				ValviZoUserToken token = null;
				try{
					token = (new ValviZoUserManager()).
							getValviZoUserToken(nextuser.getKey());
					if ( !token.getMembership().
								hasReadAccess( ACLCode.SUPPORT_ADMIN) &&
							!token.getMembership().
								hasReadAccess( ACLCode.SITE_ADMIN) &&
							!token.getMembership().
								hasReadAccess( ACLCode.ADMIN_USERS)){
						accountListShow.add(nextuser);
					}
				} catch ( DataAccessException dae){
					accountListShow.add(nextuser);
				}
			}
			else{
				accountListShow.add(nextuser);
			}
		}
		getWebRequestData().setAttribute("ldapList", ldapList);
		getWebRequestData().setAttribute("searchData", searchRequest);
		getWebRequestData().setAttribute("accountList", accountListShow);
		
		getWebRequestData().setAttribute("accountListSize", accountListSize);
		getWebRequestData().setAttribute("paginationConfig", paginationConfig);
		getWebRequestData().setAttribute("classList", classList);
		getWebRequestData().setAttribute("adminClassList", adminClassList);
		getWebRequestData().setAttribute("userClassList", userClassList);
		getWebRequestData().setAttribute("purseList", purseList);
		getWebRequestData().setAttribute("tranNoteList", tranNoteList);
		getWebRequestData().setAttribute("isSiteAdmin", isSiteAdmin);
		getWebRequestData().setAttribute("isSupportAdmin", isSupportAdmin);
		return WebView.accountsView;
	}
	
	/*
	 * Retrieve (or create) an account search request, then update the search criteria based on any current 
	 * search criteria passed in. 
	 */
	private AccountSearchRequest updateAccountSearchRequest() {
		// Session key; the same request object persists across requests, so paging or sorting
		// without a button reruns the last criteria.
		final String SEARCH_DATA_KEY = "_search_data_key";
		AccountSearchRequest searchRequest = 
			(AccountSearchRequest) getWebContext().getSession().getSessionAttribute(SEARCH_DATA_KEY);
		if ( searchRequest == null) {
			searchRequest = new AccountSearchRequest();
		}
		// When neither button is pressed, for example on a paging link, the stored criteria are
		// left untouched.
		if ( ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY)) {
			searchRequest.clearAllData();
		}
		else if ( ButtonTag.isPressed(getWebRequestData(), SEARCH_ACTION_KEY) ||
				ButtonTag.isPressed(getWebRequestData(), SEARCH_DIRECTORIES_ACTION)) {
			// Clearing first means criteria omitted from this submission don't carry over from the
			// previous search.
			searchRequest.clearAllData();
			if ( getWebRequestData().hasParameter("accountId")) {			
				searchRequest.setAccountId( getWebRequestData().getParameter("accountId"));
			}
			if ( getWebRequestData().hasParameter("classKeyToFind")) {
				int keyToFind = Integer.parseInt(getWebRequestData().getParameter("classKeyToFind"));
				// -1 means no class filter.
				if ( keyToFind != -1) {
					searchRequest.setClassKey(keyToFind);
				}
			}
			if ( getWebRequestData().hasParameter("lastName")) {
				searchRequest.setLastName( getWebRequestData().getParameter("lastName"));
			}
			if ( getWebRequestData().hasParameter("firstName")) {
				searchRequest.setFirstName( getWebRequestData().getParameter("firstName"));
			}
			if ( getWebRequestData().hasParameter("cardNo")) {
				searchRequest.setCardNo( getWebRequestData().getParameter("cardNo"));
			}
			if ( getWebRequestData().hasParameter("refNum")) {
				searchRequest.setRefNum( getWebRequestData().getParameter("refNum"));
			}
			if ( getWebRequestData().hasParameter("email")) {
				searchRequest.setEmail( getWebRequestData().getParameter("email"));
			}
			if ( getWebRequestData().hasParameter("inactiveSince")) {
				try {
					String dateString = getWebRequestData().getParameter("inactiveSince");
					Calendar inactiveSince = CalendarUtil.parseDateToCalendar(dateString);
					searchRequest.setInactiveSince(inactiveSince);
				}
				catch (ParseException ex) {
					getActionMessage().addToPositiveContent("Error determining Inactive Since date: " + ex.getMessage());
					getActionMessage().addToPositiveContent("The Inactive Since date has been excluded from the search.");
				}
			}
			// Any value other than active or inactive leaves active unset after the clear.
			if ( getWebRequestData().hasParameter("activeChoice")) {
				String activeChoice = getWebRequestData().getParameter("activeChoice");
				if ( activeChoice.equals("active")) {
					searchRequest.setActive(Boolean.TRUE);
				}
				else if ( activeChoice.equals("inactive")) {
					searchRequest.setActive(Boolean.FALSE);
				}
			}
			if ( getWebRequestData().hasParameter( SORT_COLUMN_NAME)) {
				searchRequest.setSortColumnName( getWebRequestData().getParameter( SORT_COLUMN_NAME));
			}
			if ( getWebRequestData().hasParameter( LDAP_SEARCH_KEY)) {
				Integer ldapSearchKey = Integer.valueOf( getWebRequestData().getParameter( LDAP_SEARCH_KEY));
				searchRequest.setLdapKey( ldapSearchKey);
			}
			// If both buttons are pressed, the user search type wins.
			if ( ButtonTag.isPressed(getWebRequestData(), SEARCH_ACTION_KEY)) {
				searchRequest.setSearchType( AccountSearchType.userSearch);
			}else if ( ButtonTag.isPressed(getWebRequestData(), SEARCH_DIRECTORIES_ACTION)) {
				searchRequest.setSearchType( AccountSearchType.directorySearch);
			}
		}
		// Registers this action as the back target; the request is stored again so that a newly
		// created request object is kept.
		String backActionURI = getActionURI( getClass());
		getWebContext().getSession().rememberView( backActionURI, "Account Search");
		getWebContext().getSession().setSessionAttribute(SEARCH_DATA_KEY, searchRequest);
		return searchRequest;
	}
	
	/*
	 * Retrieve the list of accounts matching the current search criteria. 
	 */
	@SuppressWarnings( "unchecked")
	private List<ValviZoUser> getAccountList(
			AccountSearchRequest searchRequest, int customerKey, int siteKey) {
		// Session key for the cached result of the last search.
		final String ACCOUNT_LIST_KEY = "_account_list";
		List<ValviZoUser> accountList = (List<ValviZoUser>)
			getWebContext().getSession().getSessionAttribute(ACCOUNT_LIST_KEY);
		// A non-empty cache marks the search as executed before any branch runs.
		if (accountList != null && accountList.size() > 0){
			getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
		}
		// The search was cleared out so clear out any cached account list.
		if ( ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY)) {
			accountList = null;
			getWebContext().getSession().setSessionAttribute(ACCOUNT_LIST_KEY, accountList);
		}
		// Executed a user search, so get and cache the result.
		else if ( ButtonTag.isPressed(getWebRequestData(), SEARCH_ACTION_KEY)) {
			try {
				accountList = new ValviZoUserDataBean().getUsersByAccountSearchRequest(
						searchRequest, customerKey, siteKey);
				getWebContext().getSession().setSessionAttribute(ACCOUNT_LIST_KEY, accountList);
				getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
			}
			catch (DataAccessException ex) {
				String errMsg = "Error occurred while searching for accounts: "
					+ ex.getMessage() + '.';
				getActionMessage().addToNegativeContent( errMsg, ex);
				if ( accountList != null && accountList.size() > 0) {
					getActionMessage().addToPositiveContent(
							"Displaying cached account search result.");
				}
			}
		}
		// Executed a directory search, so get and cache the result.
		else if ( ButtonTag.isPressed(getWebRequestData(), SEARCH_DIRECTORIES_ACTION)) {
			try {
				LDAPManager ldapManager = new LDAPManager();
				// A failure to load settings for the stored LDAP key is caught here, and the
				// directory search still runs.
				try {
					ldapManager.loadLdapSettings(searchRequest.getLdapKey());
				}
				catch ( Exception ex) {
					String s = "Error occurred null Ldap Key in Search Request:"
							+ ex.getMessage();
				}
				accountList = ldapManager.findUsersByAccountSearchRequest(
						searchRequest);
				getWebContext().getSession().setSessionAttribute(ACCOUNT_LIST_KEY, accountList);
				getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
			}
			catch (Exception ex) {
				String errMsg = "Error occurred while searching for accounts: "
					+ ex.getMessage() + '.';
				getActionMessage().addToNegativeContent( errMsg, ex);
				if ( accountList != null && accountList.size() > 0) {
					getActionMessage().addToPositiveContent(
							"Displaying cached account search result.");
				}
			}
		}
		// No search button pressed, rerun the saved search request and cache the result.
		else {
			try {
				accountList = new ValviZoUserDataBean().getUsersByAccountSearchRequest(
						searchRequest, customerKey, siteKey);
				getWebContext().getSession().setSessionAttribute(ACCOUNT_LIST_KEY, accountList);
				getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.FALSE);
			}
			catch (DataAccessException ex) {
				String errMsg = "Error occurred while searching for accounts: "
					+ ex.getMessage() + '.';
				getActionMessage().addToNegativeContent( errMsg, ex);
				if ( accountList != null && accountList.size() > 0) {
					getActionMessage().addToPositiveContent(  
							"Displaying cached account search result.");
				}
			}
		}
		// Callers always get a non-null list.
		if ( accountList == null) {
			accountList = new ArrayList<ValviZoUser>();
		}
		
		return accountList;
	}

	private List<ValviZoClass> getClassList() {
		List<ValviZoClass> classList = null;
		try {
			// When that license data is available, the list also includes user classes; otherwise
			// it holds admin classes only.
			if ( CacheManager.getLicenseDataCache().isAvailable( 3)) {
				classList = new ValviZoUserManager().getUserAndAdminClassList();
			}
			else {
				classList = new ValviZoUserManager().getAdminClassList();
			}
		}
		catch (DataAccessException ex) {
			getActionMessage().addToNegativeContent(
					"Error occurred while retrieving account classes", ex);
		}
		if ( classList == null) {
			classList = new ArrayList<ValviZoClass>();
		} else {
			// Reads the token from the web context again rather than using the field.
			ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
			ValviZoClass removeClass = null;
			// Sysadmins see every class. Everyone else loses the class named Default Admin Class
			// and each class they are not a member of.
			if ( !loggedInUserToken.getMembership().isSysAdmin()) {
				for ( ValviZoClass valviZoClass : classList) {
					if ( valviZoClass.getClassName().equals("Default Admin Class"))
						removeClass = valviZoClass;
				}
				if ( removeClass != null)
					classList.remove(removeClass);
				Iterator<ValviZoClass> classIter = classList.iterator();
				while( classIter.hasNext()) {
					ValviZoClass checkClass = classIter.next();
					if ( !loggedInUserToken.getMembership().isMember(checkClass)) {
						classIter.remove();
					}
				}
			}
		}
		return classList;
	}
	
	private List<Purse> getPurseList() {
		List<Purse> purseList = null;
		try {
			purseList = new PurseDataBean().getActivePurses();
			// Removes cash-based purses and any purse that is not quota-based, leaving only quota
			// purses whose base type is not cash.
			for(Iterator<Purse> purseIterator = purseList.iterator(); purseIterator.hasNext();) {
				Purse purse = purseIterator.next();
				if(purse.getPayMethod().isBaseType(PayMethodType.CASH)) {
					purseIterator.remove();
				} else if(!purse.getPayMethod().isBaseType(PayMethodType.QUOTA)) {
					purseIterator.remove();
				}
			}
		}
		catch (DataAccessException ex) {
			getActionMessage().addToNegativeContent(
					"Error occurred while retrieving purses", ex);
		}
		// On a data access failure the page gets an empty list along with an error message.
		if ( purseList == null) {
			purseList = new ArrayList<Purse>();
		}		
		return purseList;
	}
	
}
