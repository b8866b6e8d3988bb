/*
 * Decides how a login request is checked, then turns a successful plugin login into a local user
 * record with class memberships and purse balances. authorizeUser picks a path from the request
 * and the system policy. It calls performLocalAuth for the internal ValviZo plugin and
 * performAuthentication for the ordered external profiles, which go through performPluginAuth and
 * hand a valid token to performPostAuth. performPostAuth does its database work inside one new
 * SqlWorkUnit. The LoginRequestToken is shared and mutable: performPluginAuth may rewrite its
 * fields and authorizeUser clears its copy PIN flag, so later steps see the changed request. Other
 * entry points check whether an account ID exists, create users, build a mobile guest from
 * protected print jobs, and run test logins that write no user rows.
 */
package com.valvizo.authentication;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.authentication.AuthenticationPluginBase;
import com.valvizo.connector.authentication.AuthenticationPluginFinder;
import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.LoginHistoryDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PurseBalanceDataBean;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PurseBalance;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.types.SystemStatType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.ValidationException;
import com.valvizo.value.Account;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.LoginHistory;
import com.valvizo.value.SystemPolicy;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.jetty.util.MultiException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class orchestrates the authentication of Users. Once the actual
 * authentication task is completed by the appropriate plugin class, this class
 * will handle the creation of user accounts in the local database if necessary.
 * <br />
 * <br />
 * PLEASE NOTE: Call the 'public' methods of this class to perform the
 * operations of this class. Do not call the 'private' methods.
 * 
 */
public class AuthenticationManager
{
	static private final Logger log = LoggerFactory.getLogger(AuthenticationManager.class);

	/**
	 * Will authenticate a user based on the user credentials specified. If the
	 * authentication is successful the proper user details will be populated
	 * and returned in a ValviZoUserToken.
	 * 
	 * This method determines based on the specified user credentials which
	 * authentication method to attempt first. Further, it determines if the
	 * authentication is to be performed locally or externally. The user
	 * credentials within the LoginRequestToken determine which method to choose
	 * first.
	 * 
	 * @param loginRequestToken
	 *            Encapsulates all of the information necessary to authenticate
	 *            a user
	 * @return The details of the successfully authenticated user along with
	 *         user's information.
	 */
	public ValviZoUserToken authorizeUser(LoginRequestToken loginRequestToken) throws Exception
	{
		// The policy is read once per call; its isAllowCopyPINs and isAlwaysAuth flags choose
		// among the branches below.
		SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
		// Stays null when every path fails; null is the failure signal handed back to the caller.
		ValviZoUserToken userToken = null;
		// //////////////////////////////////////////////////////////////////////////////////
		// The first thing to do is to determine if the user is attempting to
		// login as a Guest. If it is, we should not bother doing any
		// authentication at all.
		if ("GUEST".equalsIgnoreCase(loginRequestToken.getUsername()))
		{
			// Treat as Anonymous User
			userToken = new ValviZoUserManager().getGuestUserToken();
			// A missing guest token is only logged, and null is returned; the guest path never
			// records login history.
			if (userToken == null)
			{
				log.info("Failed to get Guest account user token from ValviZo user manager.");
			}
		}
		else if (loginRequestToken.isPayStationMac())
		{
			// Pay station requests use only the internal plugin and, being outside the next
			// branch, record no login history.
			userToken = performLocalAuth(loginRequestToken);
		}
		else if (!loginRequestToken.isOfflineRequest())
		{
			// Card swipes and SSO logons may arrive without a password; every other online request
			// must carry one.
			if (!loginRequestToken.isCardSwipe() && !loginRequestToken.isSsoLogonRequest()
					&& StrUtil.isEmpty(loginRequestToken.getPassword()))
			{
				throw new ValidationException("Password is required.");
			}
			// Set only when the PIN attempt yields a valid token; it decides whether the normal
			// login paths below run at all.
			boolean copyPINAuthSucceeded = false;
			// //////////////////////////////////////////////////////////////////////////////////
			// In order to allow the use of the Print/Copy PIN instead of the
			// password it is necessary to allow AuthenticationManager to
			// determine whether or not an attempt to authenticate using the
			// password field as a PIN is warranted. It only makes sense to try
			// authenticating this way if the password is numeric.
			if (systemPolicy.isAllowCopyPINs() && loginRequestToken.isAllowCopyPINForPassword())
			{
				String copyPIN = loginRequestToken.getPassword();
				boolean numericOnly = true;
				// Every character must be a digit, so "4821" stays numeric while "48a1" stops at
				// 'a'; an empty password leaves the flag true.
				for (int i = 0; i < copyPIN.length(); i++) 
					if (!Character.isDigit(copyPIN.charAt(i))) 
					{
				        numericOnly = false;
				        break;
				    }
				if (numericOnly)
				{
					// First, try to authorize the user using the PIN code.
					try
					{
						// Runs while the request still allows the copy PIN, which is the only
						// difference from the later local attempt; any exception is swallowed so
						// normal login can follow.
						userToken = performLocalAuth(loginRequestToken);
						if (userToken != null && userToken.isValidToken())
						{
							copyPINAuthSucceeded = true;
						}
					}
					catch (Exception e)
					{
						if (log.isDebugEnabled())
						{
							log.debug("Print/Copy PIN authentication failed; trying normal authentication for '"
									+ loginRequestToken.getUsername() + "' (Error: " + e.toString() + ')');
						}
					}
				}
			}
			///////////////////////////////////////////////////////////////////////////////////
			// If this fails, continue on.
			if (!copyPINAuthSucceeded)
			{
				// Switched off on the shared request, so every attempt below and any later reader
				// of this request sees the copy PIN option off.
				loginRequestToken.setAllowCopyPINForPassword(false);
				if (systemPolicy.isAlwaysAuth())
				{
					// In always-authenticate mode the admin account is checked by the internal
					// plugin only, never by external profiles.
					String adminAccountID = CacheManager.getInstance().getAdminAccountID();
					if (adminAccountID.equalsIgnoreCase(loginRequestToken.getUsername()))
					{
						userToken = performLocalAuth(loginRequestToken);
					}
					else
					{
						// External profiles go first. Only a non-null token that fails
						// isValidToken falls back to the internal plugin, so a null result from
						// performAuthentication ends here with no local try.
						userToken = performAuthentication(loginRequestToken);
						if (userToken != null)
						{
							if (!userToken.isValidToken())
							{
								userToken = performLocalAuth(loginRequestToken);

								if (userToken != null)
								{
									if (!userToken.isValidToken())
									{
										// An invalid local token returns at once, skipping the
										// login history, pay point and department steps below.
										return userToken;
									}
								}
							}
						}
					}
				}
				else if(SystemProperties.getInstance().isDiscountActive())
				{
					String adminAccountID = CacheManager.getInstance().getAdminAccountID();
					try 
					{
						// Waits the configured discount update time before any check; an
						// interruption or other error is ignored and the login goes on.
						Thread.sleep(SystemProperties.getInstance().getPrintjobDiscountDefaultUpdatetime());
					}
					catch(Exception e)
					{
						
					}
					if (adminAccountID.equalsIgnoreCase(loginRequestToken.getUsername()))
					{
						userToken = performLocalAuth(loginRequestToken);
					}
					else if(StrUtil.isEmpty(loginRequestToken.getUsername()))
					{
						// Reached when there is no username, as with a card swipe. External
						// profiles are tried, and an invalid token returns at once.
						userToken = performAuthentication(loginRequestToken);
						
						if (userToken != null)
						{
							if (!userToken.isValidToken())
							{
								return userToken;
							}
						}
					}
					else 
					{
						// Named users in discount mode are checked by the internal plugin only.
						userToken = performLocalAuth(loginRequestToken);
					}
				}
				else
				{
					// Default order: internal first, and external only when the internal plugin
					// returns no token at all; a non-null invalid token is kept.
					userToken = performLocalAuth(loginRequestToken);
					if (userToken == null)
					{
						userToken = performAuthentication(loginRequestToken);
					}
				}
			}
			if (userToken != null)
			{
				// //////////////////////////////////////////////////////////////////////////////
				// We have authenticated a user, so record a new Login History
				// record
				LoginHistory loginHistory = new LoginHistory(userToken.getValviZoUser());
				// Writes a new history row, then copies its date onto the user so both carry the
				// same time.
				new LoginHistoryDataBean().persist(loginHistory);
				userToken.getValviZoUser().setLastLoginDate(loginHistory.getDate());
				// Only the last login date is saved, none of the other changes
				new ValviZoUserDataBean().setLastLoginDate(userToken.getValviZoUser());
			}
			else
			{
				// Card swipe logins have no username, so the swipe data names the failed attempt.
				if (StrUtil.isEmpty(loginRequestToken.getUsername()))
					log.info("Authentication failed for user " + loginRequestToken.getCardSwipeData());
				else
					log.info("Authentication failed for user " + loginRequestToken.getUsername());
			}
		}
		else
		{
			// Offline requests fetch the user's token by username alone; no credentials are
			// checked on this path.
			userToken = new ValviZoUserManager().getValviZoUserToken(loginRequestToken.getUsername());
		}
		if (userToken != null && loginRequestToken.isValidateForPayPoint())
		{
			// If this request is for a pay point, the user needs to have
			// purses set with respect to the pay point in question.
			if (loginRequestToken.isPayStationMac())
			{
				// Sets the user's available purses for the pay point and point of sale account
				// named in the request.
				new PayPointManager().setAvailablePursesByPayPoint(userToken, loginRequestToken.getPayPointKey(),
						loginRequestToken.getPointOfSaleAccountKey());
			}
			else
			{
				new PayPointManager().setAvailablePursesByPayPoint(userToken, loginRequestToken.getPayPointKey(),
						loginRequestToken.getPointOfSaleAccountKey());
			}
		}
		if (userToken != null)
		{
			// Department code and card PIN are copied from the request onto every token that
			// reaches this point, guest and offline ones included.
			userToken.getValviZoUser().setDepartmentCode(loginRequestToken.getDepartmentCode());
			userToken.getValviZoUser().setCopyPin(loginRequestToken.getCardPIN());
		}
		return userToken;
	}
	/**
	 * Logs in a mobile guest only when the device holds protected print jobs matching the
	 * request's username and password; otherwise returns null.
	 */
	public ValviZoUserToken authorizeLogin(LoginRequestToken loginRequestToken, int deviceKey) throws Exception
	{
		ValviZoUserToken userToken = null;
		boolean hasProtectedPrintJobs = new PrintJobDataBean().hasProtectedPrintJobsForNetZcom(deviceKey, loginRequestToken.getPassword(), loginRequestToken.getUsername());
		if(hasProtectedPrintJobs)
		{
			// The token is built in memory under the system guest account key, with the username
			// used as both account ID and email; nothing here writes it to the database.
			userToken = new ValviZoUserToken(new ValviZoUser());
			userToken.getValviZoUser().setKey(Account.DEFAULT_SYSTEM_GUEST_USER_ACCOUNT_KEY);
			userToken.getValviZoUser().setAccountID(loginRequestToken.getUsername());
			userToken.getValviZoUser().setRefNo("Mobile Guest");
			userToken.getValviZoUser().setUpdateDate(new Timestamp(System.currentTimeMillis()));
			userToken.getValviZoUser().setUpdateByUserID("SYSTEM");
			userToken.getValviZoUser().setLastName("Guest");
			userToken.getValviZoUser().setFirstName("Mobile");
			userToken.getValviZoUser().setEmail(loginRequestToken.getUsername());
			userToken.getValviZoUser().setPassword(loginRequestToken.getPassword());
			userToken.getValviZoUser().setLastLoginDate(new Timestamp(System.currentTimeMillis()));
		} 
		
		return userToken;
	}
	/**
	 * Asks active standard profiles in their stored order, stopping at the first plugin that
	 * reports the ID. For example, if the second of three profiles reports it, the third profile
	 * and the internal check are skipped.
	 */
	public boolean isAccountIDInUse(String accountID) throws Exception
	{
		List<AuthProfile> orderedAuth = new AuthProfileDataBean()
				.getActiveOrderedList(AuthProfileType.StandardAuth);
		int orderedAuthIndex = 0;
		boolean isAccountIDInUse = false;
		if (orderedAuth != null && orderedAuth.size() > 0)
		{
			while (orderedAuthIndex < orderedAuth.size() && !isAccountIDInUse)
			{
				AuthProfile authProfile = orderedAuth.get(orderedAuthIndex);
				if (log.isDebugEnabled()) 
				{
					log.debug("Looking up account ID " + accountID + " via auth type: " + authProfile.getAuthType().getDescription());
				}
				AuthenticationPluginBase plugin = AuthenticationPluginFinder.findPlugin(authProfile.getAuthType());
				// Each plugin instance is pointed at this profile's settings before it is queried.
				plugin.setAuthSettingID(authProfile.getAuthKey());
				isAccountIDInUse = plugin.isAccountIDInUse(accountID);
				orderedAuthIndex++;
			}
		}
		// Also the only check made when no standard profile is active.
		if (!isAccountIDInUse)
		{
			AuthenticationPluginBase authPlugin = AuthenticationPluginFinder.findPlugin(AuthenticationType.ValviZo);
			isAccountIDInUse = authPlugin.isAccountIDInUse(accountID);
		}
		return isAccountIDInUse;
	}

	/**
	 * Creates the account through the profile's plugin, then stores it locally through
	 * performPostAuth with updateLocally true.
	 */
	public ValviZoUserToken createUser(LoginRequestToken loginRequestToken, 
									AuthProfile authProfile)
									throws Exception
	{
		AuthenticationPluginBase plugin = AuthenticationPluginFinder.findPlugin(authProfile.getAuthType());
		plugin.setAuthSettingID(authProfile.getAuthKey());
		return performPluginCreateUser(loginRequestToken, plugin, true);
	}

	/**
	 * Tries the plugin once as given and, if that yields null, once more with the username recast
	 * as card swipe data. Only a valid token goes on to performPostAuth; a null or invalid token
	 * returns untouched.
	 */
	private ValviZoUserToken performPluginAuth(LoginRequestToken loginRequestToken, 
											AuthenticationPluginBase plugin,
											boolean updateLocally) 
											throws Exception
	{
		ValviZoUserToken token = plugin.login(loginRequestToken);
		// Retry treating the username as card swipe data
		if (token == null && !StrUtil.isEmpty(loginRequestToken.getUsername()))
		{
            boolean cardSwipe = loginRequestToken.isCardSwipe();
            String cardSwipeData = loginRequestToken.getCardSwipeData();
            String username = loginRequestToken.getUsername();
            String cardPin = loginRequestToken.getCardPIN();
            // Example: username "12345" and password "9999" become card swipe data "12345", card
            // PIN "9999" and a null username.
            loginRequestToken.setCardSwipe(true);
            loginRequestToken.setCardSwipeData(loginRequestToken.getUsername());
            loginRequestToken.setUsername(null);
            loginRequestToken.setCardPin(loginRequestToken.getPassword());
            try
            {
                token = plugin.login(loginRequestToken); 
            }
            finally
            {
                // Runs even if login throws. The four saved fields are put back unless the retry
                // produced a valid token, in which case the request keeps its card swipe form for
                // all later callers.
                if (token == null || !token.isValidToken())
                {
                    loginRequestToken.setCardSwipe(cardSwipe);
                    loginRequestToken.setCardSwipeData(cardSwipeData);
                    loginRequestToken.setUsername(username);
                    loginRequestToken.setCardPin(cardPin);
                }
            }
		}
		if (token == null || !token.isValidToken())
            return token;
        else
            return performPostAuth(token, plugin.getExternalClassMembership(), updateLocally);
	}

	private ValviZoUserToken performPluginCreateUser(LoginRequestToken loginRequestToken, 
													AuthenticationPluginBase plugin,
													boolean updateLocally) 
													throws Exception
	{
		ValviZoUserToken token = plugin.createUser(loginRequestToken);
		return performPostAuth(token, plugin.getExternalClassMembership(), updateLocally);
	}

	/**
	 * Stores or merges the authenticated user, applies external class memberships and loads purse
	 * balances, all in one new SqlWorkUnit. With updateLocally false, only the purse disabling
	 * call and the in-memory membership additions happen.
	 */
	private ValviZoUserToken performPostAuth(ValviZoUserToken token,
			List<Integer> externalMemberships, boolean updateLocally) throws Exception
	{
		if (token == null)
            return token;
        // The account ID is the key for matching an existing local user, so it must be present
        // before any database work.
        if (StrUtil.isEmpty(token.getValviZoUser().getAccountID()))
            throw new ValidationException("Account ID is a required field.");
        ValviZoUserDataBean valvizoUserData;
        ValviZoClassDataBean gpclassData;
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try
        {
            // Every bean below shares this unit; end() in finally runs whether or not a step
            // throws.
            sqlWorkUnit.begin();
            valvizoUserData = new ValviZoUserDataBean(sqlWorkUnit);
            gpclassData = new ValviZoClassDataBean(sqlWorkUnit);
            if (updateLocally)
            	{
	            // ////////////////////////////////////////////////////////////////////
	            // Try to update that person's user information
	            if (!token.getValviZoUser().isPersistent())
	            {
	                ValviZoUser existingUser = valvizoUserData.getUserByAccountID(token.getValviZoUser().getAccountID());
	                if (existingUser != null)
	                {
	                    // Make sure the same CardNo is not left on another
	                    // account.
	                    if (!StrUtil.isEmpty(token.getValviZoUser().getCardNo())
	                            && valvizoUserData.isCardNoInUse(token.getValviZoUser().getCardNo()))
	                    {
	                        ValviZoUser oldUserAccount = valvizoUserData.getUserByCardNo(token.getValviZoUser().getCardNo());
	                        if (oldUserAccount != null && oldUserAccount.getAccountID().equals(existingUser.getAccountID()))
	                        {
	                            // The card already belongs to this account,
	                            // so nothing needs to change.
	                            if (log.isDebugEnabled())
	                            {
	                                log.debug("CardNumber was not updated");
	                            }
	                        }
	                        else
	                        {
	                            // We need to remove the CardNo
	                            // from the other account.
	                            oldUserAccount.setCardNo(null);
	                            valvizoUserData.persist(oldUserAccount);
	                            if (log.isDebugEnabled())
	                            {
	                                log.debug("CardNumber was updated");
	                            }
	                        }
	                    }
	                    // Merges the plugin's user data into the stored user, and the stored
	                    // object replaces the token's user so its key and persistent state carry
	                    // forward.
	                    existingUser.updateUser(token.getValviZoUser());
	                    token.setValviZoUser(existingUser);
	                }
	                else if (!StrUtil.isEmpty(token.getValviZoUser().getCardNo())
	                        && valvizoUserData.isCardNoInUse(token.getValviZoUser().getCardNo()))
	                {
	                    // A new user whose card number is already on an account takes it over, and
	                    // the old account loses its card.
	                    ValviZoUser oldUserAccount = valvizoUserData.getUserByCardNo(token.getValviZoUser().getCardNo());
	                    oldUserAccount.setCardNo(null);
	                    valvizoUserData.persist(oldUserAccount);
	                }
	            }
	            // User information has been modified
	            if (token.getValviZoUser().isModified())
	            {
	                // Persists only when something changed, with SYSTEM as the updater; the
	                // returned object replaces the token's user.
	                token.getValviZoUser().setUpdateByUserID("SYSTEM");
	                token.setValviZoUser(valvizoUserData.persist(token.getValviZoUser()));
	            }
            }
            ValviZoUserManager valviZoUserManager = new ValviZoUserManager();
            // Called whether or not updateLocally is set, with the user's key and the external
            // class keys.
            valviZoUserManager.setExternalPurseBalancesDisabled(token.getValviZoUser().getKey(),
            												externalMemberships,
            												sqlWorkUnit);
            // ////////////////////////////////////////////////////////////////////////////////////
            // Build up the class membership for the user.
            if (externalMemberships != null && externalMemberships.size() != 0)
            {
                for (int classKey : externalMemberships)
                {
                    ValviZoClass gpclass = gpclassData.getClassByKey(classKey);
                    if (log.isDebugEnabled())
                    {
                        log.debug("Adding user " + token.getValviZoUser().getAccountID()
                                + " to class '" + gpclass.getClassName() + "' based on external authentication source");
                    }
                    // Each external class is added to the token's in-memory membership and, when
                    // updating locally, recorded as a class member tagged as external
                    // authentication.
                    token.getMembership().addMembership(gpclass);
                    if (updateLocally)
                    {
                    	valviZoUserManager.updateClassMember(token.getValviZoUser().getKey(),
                                        							classKey,
                                        						"EXTERNAL AUTHENTICATION",
                                        						true,
                                        						sqlWorkUnit,
                                        						true);
                    }
                }
            }
            if (updateLocally)
            {
				// The user's membership has to be retrieved again.
				ValviZoMembership membership = new ValviZoUserManager().getValviZoMembership(
						token.getValviZoUser().getKey(), sqlWorkUnit);
				token.setMembership(membership);
				// All of the user's purse balances are loaded into the token within the same unit.
				PurseBalanceDataBean purseBalanceData = new PurseBalanceDataBean(sqlWorkUnit);
				List<PurseBalance> allPurses = purseBalanceData.getPurseBalancesByUser(token
						.getValviZoUser());
				token.getPurseBalances().setAllPurseBalances(allPurses);
				
         }
        }
        finally
        {
            sqlWorkUnit.end();
		}
        return token;
	}

	/**
	 * Tries each profile that AuthProfileManager picks for the request, in order, until one yields
	 * a token, and counts the outcome in the system stats.
	 */
	private ValviZoUserToken performAuthentication(LoginRequestToken loginRequestToken) throws Exception
	{
		// With neither a username nor card data there is nothing to check, so each of these early
		// returns counts one failure.
		if (!loginRequestToken.isCardSwipe() && StrUtil.isEmpty(loginRequestToken.getUsername()))
		{
			// User has to be logging in one way or the other.
			CacheManager.getSystemStatsCollector().addCount(SystemStatType.UserFailedAuthCount, 1);
			return null;
		}
		if (loginRequestToken.isCardSwipe() && StrUtil.isEmpty(loginRequestToken.getCardSwipeData()))
		{
			CacheManager.getSystemStatsCollector().addCount(SystemStatType.UserFailedAuthCount, 1);
			return null;
		}
		List<AuthProfile> orderedAuth = new AuthProfileManager()
				.getAuthenticators(loginRequestToken);
		int orderedAuthIndex = 0;
		ValviZoUserToken token = null;
		MultiException mex = null;
		if (orderedAuth != null && orderedAuth.size() > 0)
		{
			// Ends at the first non-null token; a plugin that throws is skipped and the next
			// profile is tried.
			while (orderedAuthIndex < orderedAuth.size() && token == null)
			{
				AuthProfile authProfile = orderedAuth.get(orderedAuthIndex);
				AuthenticationPluginBase plugin = AuthenticationPluginFinder
						.findPlugin(authProfile.getAuthType());
				plugin.setAuthSettingID(authProfile.getAuthKey());
				try
				{
					token = performPluginAuth(loginRequestToken, plugin, true);
		            // A token that fails isValidToken returns at once without adding to the
		            // success or failure counts.
		            if ( !token.isValidToken() )
		            	return token;
		            // //////////////////////////////////////////////////////////////////////////////
					// Clear the password when authentication is always required.
					if (CacheManager.getSystemPolicyCache().getSystemPolicy().isAlwaysAuth()
							&& token != null)
					{
						// In always-authenticate mode the password is cleared on the returned user
						// object.
						token.getValviZoUser().setPassword(null);
					}
					if (token != null)
					{
						if (log.isDebugEnabled())
							log.debug("Authenticated user " + loginRequestToken.getUsername() + " via "
									+ authProfile.getAuthType().getDescription());
					}
				}
				catch (Exception e)
				{
				}
				orderedAuthIndex++;
			}
		}
		if (token == null && mex != null)
		{
            String prefix;
            if ( loginRequestToken.isCardSwipe() )
                prefix = "Authentication failed for card swipe '" 
                            + loginRequestToken.getCardSwipeData() + '\'';
            else
                prefix = "Authentication failed for username '" 
                            + loginRequestToken.getUsername() + '\'';
            if (log.isDebugEnabled())
                log.debug(prefix + ": " + mex.getMessage(), mex);
            else
                log.info(prefix + ": " + mex.getMessage());
        }
        // Exactly one count is added per call that gets this far: failure for null, success
        // otherwise.
        if (token == null)
        {
        	CacheManager.getSystemStatsCollector().addCount(SystemStatType.UserFailedAuthCount, 1);
        }
        else
        {
        	CacheManager.getSystemStatsCollector().addCount(SystemStatType.UserSuccessAuthCount, 1);
        }
        return token;
	}

	/**
	 * Checks the request with the internal ValviZo plugin only. A null token passes through so
	 * authorizeUser can try external profiles, and exceptions propagate unchanged.
	 */
	private ValviZoUserToken performLocalAuth(LoginRequestToken loginRequestToken) throws Exception
	{
		try
		{
			AuthenticationPluginBase authPlugin = AuthenticationPluginFinder
					.findPlugin(AuthenticationType.ValviZo);
			ValviZoUserToken token = authPlugin.login(loginRequestToken);
			if (token != null)
			{
				log.info("Authenticated user " + loginRequestToken.getUsername()
						+ " with internal authentication.");
			}
			return token;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Runs a test over the same ordered profiles as a real login, stopping at the first successful
	 * result. The last profile's result is returned, and an empty profile list gives a fresh
	 * result with isTestRun false.
	 */
	public AuthenticationTestResult testAuthentication(LoginRequestToken loginRequestToken)
													throws Exception
	{
		List<AuthProfile> orderedAuth = new AuthProfileManager()
				.getAuthenticators(loginRequestToken);
		AuthenticationTestResult result = new AuthenticationTestResult();
		if (orderedAuth != null && orderedAuth.size() > 0)
		{
			int orderedAuthIndex = 0;
			while (orderedAuthIndex < orderedAuth.size() && !result.isSuccessful())
			{
				AuthProfile authProfile = orderedAuth.get(orderedAuthIndex);
				result = testAuthenticationProfile(loginRequestToken, authProfile);
				orderedAuthIndex++;
			}
		}
		return result;
	}

	/**
	 * Tests one profile with updateLocally false, so the user row is neither merged nor persisted;
	 * an exception is stored in the result instead of thrown.
	 */
	public AuthenticationTestResult testAuthenticationProfile(LoginRequestToken loginRequestToken,
			AuthProfile authProfile) throws Exception
	{
		AuthenticationTestResult result = new AuthenticationTestResult();
		AuthenticationPluginBase plugin = AuthenticationPluginFinder.findPlugin(authProfile
				.getAuthType());
		plugin.setAuthSettingID(authProfile.getAuthKey());
		ValviZoUserToken token = null;
		try
		{
			token = performPluginAuth(loginRequestToken, plugin, false);
		}
		catch (Exception e)
		{
			log.warn("Authentication failure: " + e.getMessage(), e);
			result.setException(e);
		}
		// Any non-null token sets the user, which is all isSuccessful checks, and each class key
		// in the token's membership is looked up and listed.
		if (token != null)
		{
			result.setUser(token.getValviZoUser());
			result.setAuthProfile(authProfile);
			ValviZoClassDataBean gpclassData = new ValviZoClassDataBean();
			for (int classKey : (List<Integer>) (List) token.getMembership().getAllClassKeys())
			{
				ValviZoClass gpclass = gpclassData.getClassByKey(classKey);
				result.addMemberClass(gpclass);
			}
		}

		// Marked as run even after an exception, so callers can tell a tested profile from an
		// untouched result.
		result.setTestRun(true);
		return result;
	}
}
