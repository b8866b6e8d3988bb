package com.valvizo.webaction.user;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.exception.DataAccessException;
import com.valvizo.paypoint.WebClientCookieAccessor;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.PayPoint;

/**
 * Base for user pages. It holds the client settings and PayPoint once loaded for this action
 * instance.
 */
public abstract class UserBaseAction extends WebAction
{
	/**
	 * Thirty days in seconds: 30 × 24 × 60 × 60 = 2,592,000.
	 */
	protected static final int REMEMBERME_COOKIE_LIFESPAN = 30 * 24 * 60 * 60;
	
	private ClientSettings clientSettings;
	private PayPoint payPoint;
	
	//gets the display name for logged in user, or "" for not logged in
	public String getSignedInAs()
	{
		ValviZoUser loggedInUser = getUser();
		
		if (loggedInUser == null)
		{
			return "";
		}

		return loggedInUser.getAccountID();
	}
	
	/**
	 * gets the current logged in user
	 */
	public ValviZoUser getUser()
	{
		ValviZoUser logonUser = null;
		if (getWebContext().getLoggedInUserToken() != null)
		{
			logonUser = getWebContext().getLoggedInUserToken().getValviZoUser();
		}
		
		return logonUser;
	}
	
	/**
	 * Retrieves the cookie designating the branch location of the user's computer.  This allows the software to resolve how it should configure
	 * access for the user session.
	 */
	protected String loadClientLocationId()
	{
		
		// The location cookie takes priority. The default client settings apply only when the
		// cookie is absent.
		String locationId = WebClientCookieAccessor.findLocation(getWebRequestData().getRequest());

		//if we don't have a cookie with a location set, 
		//use the default location
		if (locationId == null)
		{
			ClientSettings clientSettings = 
				CacheManager.getClientSettingsCache().getDefaultClientSettings();
			//location id will remain null if no default client settings are set up.
			if (clientSettings != null)
			{
				locationId = clientSettings.getAccountID();
			}
		}

		return locationId;
	}
	
	/**
	 * Loads the client settings information from the database based on the lookup
	 * of the <code>loadClientLocationId()</code> value.<br>
	 * 
	 * Failure to load or parse the settings will generate a proper action message 
	 */
	protected ClientSettings loadClientSettings()
	{
		//load the client settings for this session & serve up the page
		String locationId = loadClientLocationId();
		
		try
		{
			// On failure the field keeps its previous value, so getClientSettings retries on its
			// next call if the field is still null.
			clientSettings = 
				CacheManager.getClientSettingsCache().getClientSettingsForLocationId(locationId);
		}
		catch(Exception ex)
		{
			getActionMessage().addToNegativeContent("Failed to load client settings: " + ex.getMessage(), ex);
		}
		
		return clientSettings;
	}
	
	/**
	 * returns the client settings for the business session, loading them if not yet loaded.
	 */
	public ClientSettings getClientSettings()
	{
		// Loaded lazily on first use. A null result is not remembered, so each call tries again.
		if (clientSettings == null)
		{
			loadClientSettings();
		}
		return clientSettings;
	}
		
	/**
	 * returns the paypoint for interfacing with purses when editing user or performing funds transfer
	 */
	public PayPoint getPayPoint()
	{
		if (payPoint == null)
		{
			// A lookup failure leaves payPoint null, and the next call tries again.
			try
            {
	            payPoint = new PayPointDataBean().getPayPointByKey(
	            		getClientSettings().getPayPointKey());
            }
            catch (DataAccessException e)
            {
            	//no op
            }
		}
		return payPoint;
	}
}
