package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayResellerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.value.ZPayReseller;

/**
 * Edit form for one zPay reseller; a missing key or -1 opens a blank entry, any other key loads
 * the stored one.
 */
public class ZPayResellerEditAction extends AccountBaseAction
{
	/**
	 * Key for mapping the zPay object to the view
	 */
	public static final String ZPAY_RESELLER = "zPayReseller";
    
	/**
	 * Key for mapping the zPay object to the view
	 */
	public static final String ZPAY_KEY = "zPayCustKey";
	/**
	 * Key for mapping the name of the zPay object to the view
	 */
	public static final String ZPAY_FIRST_NAME = "zPayResellerFirstName";
    /**
	 * Key for mapping the name of the zPay object to the view
	 */
	public static final String ZPAY_LAST_NAME = "zPayResellerLastName";

    /**
	 * Key for mapping the phone number of the zPay object to the view
	 */
	public static final String ZPAY_PHONE_NUMBER = "zPayResellerPhoneNumber";
    
    /**
	 * Key for mapping the mobile number of the zPay object to the view
	 */
	public static final String ZPAY_MOBILE_NUMBER = "zPayResellerMobileNumber";

    /**
	 * Key for mapping the email of the zPay object to the view
	 */
	public static final String ZPAY_EMAIL = "zPayResellerEmail";

    /**
	 * Key for mapping the notes of the zPay object to the view
	 */
	public static final String ZPAY_NOTES = "zPayResellerNotes";

    /**
	 * Key for mapping the status of the zPay object to the view
	 */
	public static final String ZPAY_ACTIVE = "zPayResellerActive";
     
	/**
	 * Session Key for mapping the search to the view
	 */
	public static final String ZPAY_SEARCH = "_search_zpay_reseller_data_key";

    
	/**
	 * Key for mapping the name of the zPay object for searching
	 */
	public static final String ZPAY_NAME_SEARCH = "zPayResellerNameSearch";
    /**
	 * Key for mapping the firstname of the zPay object for searching
	 */
	public static final String ZPAY_FIRST_NAME_SEARCH = "zPayResellerFirstNameSearch";
    /**
	 * Key for mapping the lastname of the zPay object for searching
	 */
	public static final String ZPAY_LAST_NAME_SEARCH = "zPayResellerLastNameSearch";

    
    /**
	 * Key for mapping the phone number of the zPay object for searching
	 */
	public static final String ZPAY_PHONE_NUMBER_SEARCH = "zPayResellerPhoneNumberSearch";
    /**
	 * Key for mapping the mobile number of the zPay object for searching
	 */
	public static final String ZPAY_MOBILE_NUMBER_SEARCH = "zPayResellerMobileNumberSearch";
    /**
	 * Key for mapping the status of the zPay object for searching
	 */
	public static final String ZPAY_ACTIVE_SEARCH = "zPayResellerActiveSearch";
    /**
	 * Key for mapping the activesince of the zPay object for searching
	 */
	public static final String ZPAY_ACTIVE_SINCE_SEARCH = "zPayResellerActiveSinceSearch";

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
       	ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
       	if (loggedInUserToken == null) return false;
		if (!loggedInUserToken.getMembership().isAdmin())
           return false;
		// This differs from the region edit check in also admitting read access to SITE_ADMIN.
		if (!loggedInUserToken.getMembership()
			.hasReadAccess(ACLCode.VALVIZO_USERS) &&
			!loggedInUserToken
			.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE) && 
			!loggedInUserToken
			.getMembership().hasReadAccess(ACLCode.SITE_ADMIN) &&
			!loggedInUserToken
			.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN))
			return false;
		// Save is granted by write access to ADMIN_USERS or read access to SUPPORT_ADMIN; delete
		// needs ADMIN_USERS write access.
		allowSave = loggedInUserToken.getMembership()
        	.hasWriteAccess(ACLCode.ADMIN_USERS) || loggedInUserToken
			.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN);
		allowDelete = loggedInUserToken.getMembership()
        	.hasWriteAccess(ACLCode.ADMIN_USERS);
		return(true);
    }

	public boolean validate()
    {
		return(true);
    }

    /**
     * Always returns the reseller view; on any failure the reseller attribute is null.
     */
    public Dispatchable execute()
    {
        ZPayReseller zPayReseller = null;
        int zpayKey = -1;
        try
        {
            if(getWebRequestData().hasParameter(ZPAY_KEY))
            {
                // A non-numeric key throws NumberFormatException, which is reported by the catch
                // below.
                zpayKey = Integer.parseInt(getWebRequestData().getParameter(ZPAY_KEY));
            }
        
            // -1 marks a new entry, and delete is turned off since nothing is stored yet.
            if(zpayKey == -1)
            {
                allowDelete = false;
                zPayReseller = new ZPayReseller();
            }
            else
            {                           
               zPayReseller = (new ZPayResellerDataBean()).getZPayReseller(zpayKey);
                // Remembers this reseller's edit URL in the session, labelled by its account ID; a
                // null lookup would throw into the catch.
                getWebContext().getSession().rememberView(
                    getActionURI(ZPayResellerEditAction.class, ZPAY_KEY + '=' + zPayReseller.getKey()),
                    "zPayReseller: " + zPayReseller.getAccountID());
            }
        }
        catch(Exception ex)
        {
            // After an error the reseller stays null, and null is what gets passed to the view.
            getActionMessage().addToNegativeContent("Error retrieving netZPay entry: "
            + ex.getMessage(), ex);
        }
       
        //Get the data to pass to the view
        getWebRequestData().setAttribute(ZPAY_RESELLER, zPayReseller);    

        return WebView.zPayResellerView;
    }
}
