package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayRegionDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.value.ZPayRegion;

/**
 * Edit form for one zPay region; key -1 or no key opens a blank new entry, any other key loads the
 * stored entry.
 */
public class ZPayRegionEditAction extends AccountBaseAction
{
	public static final String ZPAY_CUSTOMER_KEY = "zPayRegionCustomerKey";
	/**
	 * Key for mapping the zPay object to the view
	 */
	public static final String ZPAY_KEY = "zPayRegionKey";
    /**
	 * Key for mapping the name of the zPay object to the view
	 */
	public static final String ZPAY_FIRST_NAME = "zPayRegionFirstName";
    /**
	 * Key for mapping the name of the zPay object to the view
	 */
	public static final String ZPAY_LAST_NAME = "zPayRegionLastName";

    /**
	 * Key for mapping the phone number of the zPay object to the view
	 */
	public static final String ZPAY_PHONE_NUMBER = "zPayRegionPhoneNumber";
    
    /**
	 * Key for mapping the mobile number of the zPay object to the view
	 */
	public static final String ZPAY_MOBILE_NUMBER = "zPayRegionMobileNumber";

    /**
	 * Key for mapping the email of the zPay object to the view
	 */
	public static final String ZPAY_EMAIL = "zPayRegionEmail";

    /**
	 * Key for mapping the notes of the zPay object to the view
	 */
	public static final String ZPAY_NOTES = "zPayRegionNotes";

    /**
	 * Key for mapping the status of the zPay object to the view
	 */
	public static final String ZPAY_ACTIVE = "zPayRegionActive";
    
	/**
	 * Session Key for mapping the search to the view
	 */
	public static final String ZPAY_SEARCH = "_search_zpay_region_data_key";


    /**
	 * Key for mapping the zPay object to the view
	 */
	public static final String ZPAY_REGION = "zPayRegion";

    /**
	 * Key for mapping the name of the zPay object for searching
	 */
	public static final String ZPAY_NAME_SEARCH = "zPayRegionNameSearch";
    /**
	 * Key for mapping the firstname of the zPay object for searching
	 */
	public static final String ZPAY_FIRST_NAME_SEARCH = "zPayRegionFirstNameSearch";
    /**
	 * Key for mapping the lastname of the zPay object for searching
	 */
	public static final String ZPAY_LAST_NAME_SEARCH = "zPayRegionLastNameSearch";

    /**
	 * Key for mapping the notes of the zPay object for searching
	 */
	public static final String ZPAY_NOTES_SEARCH = "zPayRegionNotesSearch";
    
    /**
	 * Key for mapping the phone number of the zPay object for searching
	 */
	public static final String ZPAY_PHONE_NUMBER_SEARCH = "zPayRegionPhoneNumberSearch";
    /**
	 * Key for mapping the mobile number of the zPay object for searching
	 */
	public static final String ZPAY_MOBILE_NUMBER_SEARCH = "zPayRegionMobileNumberSearch";
    /**
	 * Key for mapping the status of the zPay object for searching
	 */
	public static final String ZPAY_ACTIVE_SEARCH = "zPayRegionActiveSearch";
    /**
	 * Key for mapping the activesince of the zPay object for searching
	 */
	public static final String ZPAY_ACTIVE_SINCE_SEARCH = "zPayRegionActiveSinceSearch";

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

	/**
	 * Access requires a logged-in admin holding read access to at least one of VALVIZO_USERS,
	 * CASHIER_ROLE or SUPPORT_ADMIN; failing any check returns false before the save and delete
	 * flags are set.
	 */
	public boolean authorize()
   	{
       	ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
       	if (loggedInUserToken == null) return false;
		if (!loggedInUserToken.getMembership().isAdmin())
           return false;
		if (!loggedInUserToken.getMembership()
			.hasReadAccess(ACLCode.VALVIZO_USERS) &&
			!loggedInUserToken
			.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE) &&
			!loggedInUserToken
			.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN))
			return false;
		// Save is granted by write access to ADMIN_USERS or merely read access to SUPPORT_ADMIN;
		// delete needs ADMIN_USERS write access.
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
     * Always returns the region view, even when loading fails, so the view must cope with a null
     * region attribute.
     */
    public Dispatchable execute()
    {
        ZPayRegion zPayRegion = null;
        int zpayKey = -1;
        try
        {
            if(getWebRequestData().hasParameter(ZPAY_KEY))
            {
                // A non-numeric key throws NumberFormatException here, which the catch below turns
                // into an error message and a null region.
                zpayKey = Integer.parseInt(getWebRequestData().getParameter(ZPAY_KEY));
            }
        
            // -1 marks a new entry, whether it came from the missing parameter or was sent
            // explicitly.
            if(zpayKey == -1)
            {
                allowDelete = false;
                zPayRegion = new ZPayRegion();
            }
            else
            {                           
               zPayRegion = (new ZPayRegionDataBean()).getZPayRegion(zpayKey);

                // Registers this entry's edit URL with the session's remembered views, labelled by
                // its account ID; a null lookup result would throw here and land in the catch.
                getWebContext().getSession().rememberView(
                    getActionURI(ZPayRegionEditAction.class, ZPAY_KEY + '=' + zPayRegion.getKey()),
                    "zPayRegion: " + zPayRegion.getAccountID());
            }
        }
        catch(Exception ex)
        {
            // The region stays null after any failure, so the view receives null rather than a
            // blank entry.
            getActionMessage().addToNegativeContent("Error retrieving netZPay entry: "
            + ex.getMessage(), ex);
        }
       
        //Get the data to pass to the view
        getWebRequestData().setAttribute(ZPAY_REGION, zPayRegion);    

        return WebView.zPayRegionView;
    }
}
