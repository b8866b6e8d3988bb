package com.valvizo.servlet;

import com.valvizo.authentication.AuthenticationManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.types.RegExPattern;
import com.valvizo.value.SystemPolicy;

import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lets a request with an authenticated principal through only if it maps to a ValviZo user;
 * requests with no principal are neither forwarded nor passed on.
 */
public class SSOValviZoTokenValidationFilter implements Filter {
	private Log _log = LogFactory.getLog(SSOValviZoTokenValidationFilter.class);
	
	private static final String UNKNOWN_VALVIZO_USER_TAG = "UnknownValviZoUser";

	public void destroy() {
	}

	public void doFilter(ServletRequest sreq, ServletResponse sres, FilterChain chain) throws IOException,
	        ServletException {
		HttpServletRequest request = (HttpServletRequest) sreq;
		HttpServletResponse response = (HttpServletResponse) sres;
		
		WebActionContext webContext = WebActionContext.createFromRequest(request);

		Principal principal = request.getUserPrincipal();
		if (principal != null) {
			// Check if the user account is an authorized ValviZo user account:
			if (!authorizeValviZoUser(webContext, principal)) {
				// Not authorized: forward to the Initial Action page
				request.getRequestDispatcher("/action/InitialAction").forward(request, response);
			} else {
				chain.doFilter(request, response);
			}
		}
	}

	private boolean authorizeValviZoUser(WebActionContext context, Principal principal) {
		// A user token already in the context means this session was authorized earlier.
		if (context.getLoggedInUserToken() != null) {
			return true;
		}
		
		// Has the principal been marked as unknown ValviZo user in the session?
		if (context.getWebRequestData().hasSessionAttribute(UNKNOWN_VALVIZO_USER_TAG) && 
			context.getWebRequestData().getSessionAttribute(UNKNOWN_VALVIZO_USER_TAG).equals(principal.getName())) {
			// We have already determined that it is not a ValviZo user:
			return false;
		}
		
		// Create the login request data with the username so that this can be passed to the AuthenticationManager  
        // to complete the single sign on authentication
		String [] accountInfo = RegExPattern.PATTERN_SLASHES.split(principal.getName());
		LoginRequestToken loginRequestToken = new LoginRequestToken();
		loginRequestToken.setSsoLogonRequest(true);
    	if (accountInfo.length == 2) {
    		loginRequestToken.setDomainName(accountInfo[0]);
    		loginRequestToken.setUsername(accountInfo[1]);
    	} else {
    		loginRequestToken.setUsername(principal.getName());
    	}
        
		WebDispatchSession webDispatchSession = context.getSession();
		
		// Request a ValviZo user token:
		ValviZoUserToken token = null;
		try {
			token = new AuthenticationManager().authorizeUser(loginRequestToken);
		} catch (Exception ex) {
			// A failed lookup is recorded and leaves token null, so it is handled as an
			// unauthorized account.
			context.getActionMessage().addToNegativeContent("Unable to create a ValviZo user token for " + principal.getName(), ex);
		}
		if (token != null) {
			// Post the user authorized event:
			WebRequestData requestData = context.getWebRequestData();
			// Clear the new session marker before posting the authorized user
			requestData.removeAttribute("_new_session");  
			
			try {
				webDispatchSession.onUserAuthorized(token, requestData);
			} catch (AppException ex) {
				context.getActionMessage().addToNegativeContent("Unable to post user token to the request", ex);
				return false;
			}

			// The admin session timeout from the system policy is applied to SSO users, in minutes
			// on the dispatch session and in seconds on the HTTP session; 30 minutes gives 1800
			// seconds.
			SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
			int userSessionTimeout = systemPolicy.getAdminSessionTimeout();
			context.getSession().setIdleTimeoutInMin(userSessionTimeout);
			context.getHttpSession().setMaxInactiveInterval(userSessionTimeout * 60); // Session timeout interval should be in seconds
		} else {
			String msg = "The domain user account, " + principal.getName() + ", is not an authorized ValviZo user";
			_log.debug(msg);
			context.getActionMessage().addToNegativeContent(msg);
			return false;
		}

		return true;
	}

    public void init(FilterConfig filterConfig) throws ServletException {
		// Parameters are only logged; the map is discarded when init returns.
		Map<String, String> implParameters = new HashMap<String, String>();
		if (filterConfig != null) {
			Enumeration<String> parameterNames = filterConfig.getInitParameterNames(); 
			while (parameterNames.hasMoreElements()) {
				String parameterName = parameterNames.nextElement();
				String parameterValue = filterConfig.getInitParameter(parameterName);
				_log.debug(parameterName + '=' + parameterValue);
				implParameters.put(parameterName, parameterValue);
			}
		}
	}
}
