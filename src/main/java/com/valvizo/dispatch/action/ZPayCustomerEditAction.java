/*
 * Prepares the zPay customer edit form. authorize checks the user's admin membership and read
 * access and records whether Save and Delete are allowed. execute then loads the entry for the
 * request key, or builds a blank one, and stores it as the request attribute the view reads.
 * authorize must run before execute, because execute clears the delete permission for a blank
 * entry after authorize has set it. The parameter-name constants are shared with
 * ZPayCustomerSaveAction and ZPayCustomerSearchAction, so renaming one changes what those actions
 * read.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayCustomerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.value.ZPayCustomer;

/**
 * Edit form for one zPay customer; a missing key or -1 opens a blank entry, any other key loads
 * the stored one.
 */
public class ZPayCustomerEditAction extends AccountBaseAction
{
	/**
	 * Request attribute that hands the customer to the view. The form parameter names that follow
	 * are read by ZPayCustomerSaveAction.fillFromPage.
	 */
	public static final String ZPAY_CUSTOMER = "zPayCustomer";
	public static final String ZPAY_KEY = "zPayCustomerKey";
	public static final String ZPAY_FIRST_NAME = "zPayCustomerFirstName";
	public static final String ZPAY_LAST_NAME = "zPayCustomerLastName";
	public static final String ZPAY_PHONE_NUMBER = "zPayCustomerPhoneNumber";
	public static final String ZPAY_MOBILE_NUMBER = "zPayCustomerMobileNumber";
	public static final String ZPAY_EMAIL = "zPayCustomerEmail";
	public static final String ZPAY_NOTES = "zPayCustomerNotes";
	public static final String ZPAY_ACTIVE = "zPayCustomerActive";
	public static final String ZPAY_PRINT_OPTION = "zPayCustomerPrintOption";
	public static final String ZPAY_SHOW_LOGIN = "zPayCustomerShowLogin";
	public static final String ZPAY_USER_NAME = "zPayCustomerUserName";
	public static final String ZPAY_PASSWORD = "zPayCustomerPassword";
	public static final String ZPAY_LOGIN = "zPayCustomerLogin";
	public static final String ZPAY_LOGOUT = "zPayCustomerLogout";
	public static final String ZPAY_GUEST_LOGIN_PROMPT = "zPayCustomerGuestLoginPrompt";
	public static final String ZPAY_PASS_CODE_OPTION = "zPayCustomerPassCodeOption";
	public static final String ZPAY_PRINT_NAME = "zPayCustomerPrintName";
	public static final String ZPAY_PASS_CODE = "zPayCustomerPassCode";
	public static final String ZPAY_SITE_SELECT = "zPayCustomerSiteSelect";

	/**
	 * Session Key for mapping the search to the view
	 */
	public static final String ZPAY_SEARCH = "_search_zpay_customer_data_key";

	/**
	 * Filter parameter names read by ZPayCustomerSearchAction.updateSearchRequest.
	 */
	public static final String ZPAY_NAME_SEARCH = "zPayCustomerNameSearch";
	public static final String ZPAY_NOTES_SEARCH = "zPayCustomerNotesSearch";
	public static final String ZPAY_PHONE_NUMBER_SEARCH = "zPayCustomerPhoneNumberSearch";
	public static final String ZPAY_MOBILE_NUMBER_SEARCH = "zPayCustomerMobileNumberSearch";
	public static final String ZPAY_ACTIVE_SEARCH = "zPayCustomerActiveSearch";
	public static final String ZPAY_ACTIVE_SINCE_SEARCH = "zPayCustomerActiveSinceSearch";

	/**
	 * Set by authorize and exposed through the getters below; execute may reset allowDelete
	 * afterwards.
	 */
	private boolean allowSave;
	private boolean allowDelete;

	protected ACLCode getACLCode()
	{
		return(ACLCode.SYSTEM_POLICY);
	}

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
		// Entry needs all three conditions: a logged-in token, an admin membership, and read
		// access on at least one of VALVIZO_USERS, CASHIER_ROLE or SUPPORT_ADMIN.
		ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
		if (loggedInUserToken == null) return false;
		if (!loggedInUserToken.getMembership().isAdmin())
			return false;
		if (!loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS) &&
			!loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE) &&
			!loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN))
			return false;
		// Save is granted by write access on ADMIN_USERS or by read access on SUPPORT_ADMIN.
		// Delete needs the ADMIN_USERS write access alone, so a SUPPORT_ADMIN reader can save but
		// not delete.
		allowSave = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.ADMIN_USERS) ||
			loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN);
		allowDelete = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.ADMIN_USERS);
		return(true);
	}

	public boolean validate()
	{
		return(true);
	}

	/**
	 * Always returns the customer view; on any failure the customer attribute is null.
	 */
	public Dispatchable execute()
	{
		ZPayCustomer zPayCustomer = null;
		int zpayKey = -1;
		try
		{
			// A key that is not a number throws here, and the catch below then leaves the customer
			// null.
			if (getWebRequestData().hasParameter(ZPAY_KEY))
				zpayKey = Integer.parseInt(getWebRequestData().getParameter(ZPAY_KEY));

			// -1, whether sent or kept as the default when the key is absent, means a new entry;
			// ZPayCustomerSaveAction tests the same sentinel.
			if (zpayKey == -1)
			{
				// A blank entry has nothing stored to delete.
				allowDelete = false;
				zPayCustomer = new ZPayCustomer();
			}
			else
			{
				zPayCustomer = (new ZPayCustomerDataBean()).getZPayCustomer(zpayKey);
				// Records in the session this entry's edit URI, with its key as the parameter, and
				// a label carrying its account ID.
				getWebContext().getSession().rememberView(
					getActionURI(ZPayCustomerEditAction.class, ZPAY_KEY + '=' + zPayCustomer.getKey()),
					"zPayCustomer: " + zPayCustomer.getAccountID());
			}
		}
		catch (Exception ex)
		{
			getActionMessage().addToNegativeContent("Error retrieving netZPay entry: " + ex.getMessage(), ex);
		}

		getWebRequestData().setAttribute(ZPAY_CUSTOMER, zPayCustomer);
		return WebView.zPayCustomerView;
	}
}
