package com.valvizo.paypoint;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientSettings;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Class used to access Cookies used in landing (ValviZoWebClient) and release (releaseClient)
 */
public class WebClientCookieAccessor {
	//Cookies in landing page
	public static final String LOCATION_KEY = "locationId";
	public static final String LOCATION_SELECTION_METHOD_KEY = "locationSelectionMethod";
	
	//Cookies in release page
	public static final String REMEMBERED_ACCOUNTID_KEY = "accountId";
	public static final String WEBCLIENT_KEY = "client";

	private static final int LOCATION_COOKIE_LIFESPAN = 60 * 60 * 24; //One day duration
	
	private static final String SELECTION_METHOD_DETECT = "detect";
	private static final String SELECTION_METHOD_EXPLICIT = "explicit";

	/**
	 * Find (NOT Create) the locationId for the given request, first look at the request attribute, then 
	 * the parameter then the cookie for corresponding location, otherwise get client settings of the remote address.
	 * @param request 
	 * @return LocationId corresponding to the given request
	 */
    public static String findLocation(HttpServletRequest request) {
		String locationId;
		
		//Look for the attribute (usually from url pattern)
		Object attribLocationId = request.getAttribute(WebClientCookieAccessor.LOCATION_KEY);
		if (attribLocationId != null && attribLocationId.toString().length() != 0) {
			locationId = attribLocationId.toString();
			return locationId;
		}
		
		//Not found, look at the parameter
		String parameterLocationId = request.getParameter(WebClientCookieAccessor.LOCATION_KEY);
		if (parameterLocationId != null && parameterLocationId.length() != 0) {
			locationId = parameterLocationId;
			return locationId;
		}
		
		//Not found, look at the cookie
		locationId = null;
        String locationSelectionMethod = SELECTION_METHOD_DETECT;
		Cookie[] cookies = request.getCookies();
		if(cookies != null) {
			for(Cookie cookie: cookies) {
				if(cookie.getName().equals(WebClientCookieAccessor.LOCATION_KEY)) {
				    // If several cookies share the name, the last one read wins.
				    locationId = URLDecoder.decode(cookie.getValue(), StandardCharsets.UTF_8);
				}
                else if(cookie.getName().equals(WebClientCookieAccessor.LOCATION_SELECTION_METHOD_KEY)) {
                    locationSelectionMethod = cookie.getValue();
                }
			}
		}

        //If we have a detected value, try to refresh it from cache:
        if(!StrUtil.isEmpty(locationId) && locationSelectionMethod.equals(SELECTION_METHOD_DETECT)) {
            ClientSettings settings = CacheManager.getClientSettingsCache().getClientSettingsForIP(request.getRemoteAddr());
            if(settings != null) {
                locationId = settings.getAccountID();
            }
        }

		//In the end, if no cookies for location found, we see the actual location for this IP address, and work off that instead.
		if(StrUtil.isEmpty(locationId)) {
			ClientSettings settings = CacheManager.getClientSettingsCache().getClientSettingsForIP(request.getRemoteAddr());
			if(settings != null) {
			    locationId = settings.getAccountID();
			}
		}
		
		request.setAttribute(WebClientCookieAccessor.LOCATION_KEY, locationId);
		return locationId;
	}

	/**
	 * Find (and replace if needed) in case the locationId deduced from the request differ from the current cookie for this location, if needed.
	 */
    public static String addLocationCookie(WebActionContext webContext) {
        HttpServletRequest request = webContext.getHttpRequest();
        String locationId = null;
        String locationSelectionMethod = SELECTION_METHOD_DETECT;
		//Look for the attribute (usually from url pattern)
		Object attribLocationId = request.getAttribute(WebClientCookieAccessor.LOCATION_KEY);
		if (attribLocationId != null && attribLocationId.toString().length() != 0) {
			locationId = attribLocationId.toString();
			locationSelectionMethod = SELECTION_METHOD_EXPLICIT;
		}
		else {
		
			//Not found, look at the parameter
			String parameterLocationId = request.getParameter(WebClientCookieAccessor.LOCATION_KEY);
			if (!StrUtil.isEmpty(parameterLocationId)) {
				locationId = parameterLocationId;
				locationSelectionMethod = SELECTION_METHOD_EXPLICIT;
			}
			else {
			    //Not found, look at the cookie
			    Cookie[] cookies = request.getCookies();
			    if(cookies != null) {
			        for(Cookie cookie: cookies) {
			            if(cookie.getName().equals(WebClientCookieAccessor.LOCATION_KEY)) {
			                locationId = URLDecoder.decode(cookie.getValue(), StandardCharsets.UTF_8);
			            }
			            else if(cookie.getName().equals(WebClientCookieAccessor.LOCATION_SELECTION_METHOD_KEY)) {
			                locationSelectionMethod = cookie.getValue();
			            }
			        }
			    }
			}
		}

		//In all cases - If we didn't find a locationId, look at the IP address (also for the address in the 'Default' settings).
		if(StrUtil.isEmpty(locationId)) {
			ClientSettings clientSettings = CacheManager.getClientSettingsCache().getClientSettingsForIP(request.getRemoteAddr());
			if (clientSettings == null) {
				clientSettings = CacheManager.getClientSettingsCache().getDefaultClientSettings();
			}
			if(clientSettings != null) {
				locationId = clientSettings.getAccountID();
			}
		}
		
		// No cookies are written when no location was found, leaving any existing cookies
		// unchanged.
		if (!StrUtil.isEmpty(locationId)) {
		    //Add the location cookie to the HttpServletResponse object...
		    webContext.addCookie(createLocationCookie(locationId));
		    webContext.addCookie(createLocationSelectionMethodCookie(locationSelectionMethod));
		}
		return locationId;
	}

	/**
	 * Checks with the web client cookie to see if the user wishes his log on details to be remembered.
	 * @param request
	 * @return True if the remember me check box were checked during log on. False otherwise.
	 */
	public static boolean isRememberMe(HttpServletRequest request){
		Cookie[] cookies = request.getCookies();
		if(cookies != null) {
			for(Cookie cookie: cookies) {
				if(cookie.getName().equals(WebClientCookieAccessor.REMEMBERED_ACCOUNTID_KEY)){
					return true;
				}
			}
		}
		return false;
	}
	
    /**
   * If the log on credential was remembered, return the account ID. Null is returned otherwise.
     * @param request
     * @return The remembered account ID.
     */
    public static String getRememberedAccountId(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if(cookies != null) {
            for(Cookie cookie: cookies) {
                if(cookie.getName().equals(WebClientCookieAccessor.REMEMBERED_ACCOUNTID_KEY)){
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    protected static Cookie createLocationCookie(String locationId) {
        // URL-encoded: a profile name may hold characters a cookie value may not, such as a space.
        Cookie locationCookie = new Cookie(WebClientCookieAccessor.LOCATION_KEY, URLEncoder.encode(locationId, StandardCharsets.UTF_8));
        // Path "/" lets every page of the application read the cookie.
        locationCookie.setPath("/");
        locationCookie.setMaxAge(LOCATION_COOKIE_LIFESPAN);

        return locationCookie;
    }

    protected static Cookie createLocationSelectionMethodCookie(String selectionMethod) {
        Cookie locationCookie = new Cookie(WebClientCookieAccessor.LOCATION_SELECTION_METHOD_KEY, selectionMethod);
        locationCookie.setPath("/");
        locationCookie.setMaxAge(LOCATION_COOKIE_LIFESPAN);

        return locationCookie;
    }

}
