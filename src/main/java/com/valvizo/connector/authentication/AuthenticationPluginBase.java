package com.valvizo.connector.authentication;

import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.util.StrUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.AuthenticationNotSupportedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for authentication plug-ins. Subclasses supply the card swipe login and the standard
 * login. SSO login is optional and is refused unless a subclass overrides it.
 */
public abstract class AuthenticationPluginBase {
	
	private static final Logger log = LoggerFactory.getLogger(AuthenticationPluginBase.class);
	
	public abstract void setAuthSettingID(int settingID) throws Exception;
	
	/**
	 * This is the main Entry point for the plug-in.
	 * It determines the kind of login request and hands off
	 * to the matching method.
	 *
	 * @param loginRequestToken
	 * @return the user token, or null if the login failed
	 * @throws Exception
	 */
	public ValviZoUserToken login(LoginRequestToken loginRequestToken) throws Exception {
		// Card swipe is checked before SSO, so a request flagged as both goes to cardSwipeLogin. A
		// request flagged as neither falls through to standardLogin.
		if (loginRequestToken.isCardSwipe()) {
			return cardSwipeLogin(loginRequestToken);
			
		} else if (loginRequestToken.isSsoLogonRequest()) {
			return authorizeSSOLogin(loginRequestToken);
		} else {
			return standardLogin(loginRequestToken);
		}
	}
	
	/**
	 * Return the user-id portion of a card swipe data string. 
	 * This is for when card swipe data is encoded all in one "subnumber" form,
	 * such as sub1-sub2-sub3-sub4, e.g.  14036932-00-103431-2, e.g.
	 * If regEx is empty then returns just the swipeData string.
	 *
	 * @param swipeData
	 * @param regEx
	 * @return The first group of the supplied regular expression within swipeData.
	 * Returns swipeData as-is if it does not match at all.
	 */
	protected String parseCardSwipe(String swipeData, String regEx) {
		// With an empty pattern, the swipe data is taken to be the user ID already.
		if (StrUtil.isEmpty(regEx)) {
			return swipeData;
		}
		Pattern swipePattern = Pattern.compile(regEx);
		Matcher swipeMatch = swipePattern.matcher(swipeData);
		// matches() requires the whole string to fit the pattern, not just a part of it. The
		// pattern needs at least one capturing group, or group(1) throws
		// IndexOutOfBoundsException. Example: "(\\d+)-.*" applied to "14036932-00-103431-2"
		// returns "14036932".
		if (!swipeMatch.matches()) {
			log.info("Swipe data '" + swipeData + "' did not match regular expression '" + regEx + "' - using swipe data as-is");
			return swipeData;
		}
		else {
			// TODO : what if there is more than one set of parentheses marker in the regular expression?
			return swipeMatch.group(1);
		}
	}
	
	protected abstract ValviZoUserToken cardSwipeLogin(LoginRequestToken loginRequestToken) throws Exception;
	
	protected abstract ValviZoUserToken standardLogin(LoginRequestToken loginRequestToken) throws Exception;
	
	/**
	 * This is an optional method for all the plugins to add SSO Logon capabilities.
	 * The default behavior is to throw an AuthenticationNotSupportedException.
	 * 
	 * @param loginRequestToken
	 * @return
	 * @throws Exception
	 */
	protected ValviZoUserToken authorizeSSOLogin(LoginRequestToken loginRequestToken) throws Exception{
		throw new AuthenticationNotSupportedException("This Authentication Plug-in does not support the SSO Account lookups");
	}
	
	/**
	 * Allows for the report of an external group membership lists
	 * @return List<Integer> - The list of group membership IDs to use
	 */
	public abstract List<Integer> getExternalClassMembership();
	
	/**
	 * Creates an account, if account creation is supported
	 * by the authentication plugin.
	 */
	public abstract ValviZoUserToken createUser(LoginRequestToken loginRequestToken) throws Exception;
	
	/**
	 * This is a method for the individual authentication plugins to use to determine <br>
	 * whether the specified accountID is available to be assigned to an account.
	 * 
	 * @param accountID
	 * @return true if the username is in use
	 * @throws Exception
	 */
	public abstract boolean isAccountIDInUse(String accountID) throws Exception;
}
