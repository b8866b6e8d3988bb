package com.valvizo.webaction.user;

import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.ValviZoUser;
import com.valvizo.webtags.ButtonTag;

/**
 * Self-service sign-up from the login page. Every outcome returns to the login view with a
 * message.
 */
public class UserCreateAccountAction extends UserBaseAction
{
	public static final String CREATE_ACCOUNT = "createAccount";
	public static final String CANCEL = "cancel";
	
	public boolean authorize()
	{
		return true;
	}

	public boolean validate()
	{
		return true;
	}

	public Dispatchable execute()
	{
		WebRequestData webRequestData = getWebRequestData();
		
		// Cancel is checked before create, so a request with both only cancels. With neither
		// button, the login view is shown unchanged.
		if (ButtonTag.isPressed(webRequestData, CANCEL))
		{
			//just do nothing, redirect to log in/goes back to log in page
			return WebView.userLoginView;
		}
		else if (ButtonTag.isPressed(webRequestData, CREATE_ACCOUNT))
		{
			//get information from UI
			String accountID = webRequestData.getParameter("accountId");
			String firstName = webRequestData.getParameter("firstName");
			String lastName = webRequestData.getParameter("lastName");
			String password = webRequestData.getParameter("password");
			
			//check accountID is given
			if (StrUtil.isEmpty(accountID))
			{
				getActionMessage().addToNegativeContent(
						"Login ID must be given for creating account."
						);
				
				//redirect to log in/goes back to log in page
				return WebView.userLoginView;
			}
			
			//check if account id already exist
			ValviZoUser valviZoUser = new ValviZoUser();
			try
			{
				// A taken Login ID is reported before the password and names are checked.
				valviZoUser = new ValviZoUserDataBean().getUserByAccountID(accountID);
				
				if (valviZoUser != null)
				{
					//accountId already exist, return error
					getActionMessage().addToNegativeContent(
							"This Login ID " + accountID + " already in use."
							);
					
					//redirect to log in/goes back to log in page
					return WebView.userLoginView;
				}
				
				valviZoUser = new ValviZoUser();
				
				//check password is not empty
				//if so, cease creating process, 
				//and send back the error
				if (StrUtil.isEmpty(password))
				{
					getActionMessage().addToNegativeContent(
							"Password must be given for creating account."
							);
					
					//redirect to log in/goes back to log in page
					return WebView.userLoginView;
				}
				//check if password is at least 3 characters long
				else if (3 > password.length())
				{
					getActionMessage().addToNegativeContent(
							"Password must be at least 3 characters long."
							);
					
					//redirect to log in/goes back to log in page
					return WebView.userLoginView;
				}
				
				//check if first name is given
				//if so, cease creating process, 
				//and send back the error
				if (StrUtil.isEmpty(firstName))
				{
					getActionMessage().addToNegativeContent(
							"First Name must be given for creating account."
							);
					
					//redirect to log in/goes back to log in page
					return WebView.userLoginView;
				}
				//check if last name is given
				//if so, cease creating process, 
				//and send back the error
				else if (StrUtil.isEmpty(lastName))
				{
					getActionMessage().addToNegativeContent(
							"Last Name must be given for creating account."
							);
					
					//redirect to log in/goes back to log in page
					return WebView.userLoginView;
				}
			}
			catch(Exception ex)
			{
				// Log anything we catch if Debugging.
				if (log.isDebugEnabled())
				{
					log.debug("When creating a new user: " + ex.toString());
				}
			}
			
			//set values to ValviZoUser
			valviZoUser.setAccountID(accountID);
			// Only the encoded form of the password is set on the user.
			valviZoUser.setPassword(MD5Base64.encode(password));
			valviZoUser.setFirstName(firstName);
			valviZoUser.setLastName(lastName);
			// The email comes from the newEmail field, not email as on the account page.
			valviZoUser.setEmail(webRequestData.getParameter("newEmail"));
			//Default to accountId
			valviZoUser.setUpdateByUserID(valviZoUser.getAccountID());
			//default the card number to account number
			valviZoUser.setCardNo(accountID);

			//load the client settings for this session
			ClientSettings clientSettings = loadClientSettings();
			
			
			//let ValviZo Manager persist new ValviZoUser
			try
			{
				// The manager receives a token wrapping the new user, plus the pay point key from
				// this session's client settings.
				ValviZoUserToken userToken = new ValviZoUserToken();
				userToken.setValviZoUser(valviZoUser);
				new ValviZoUserManager().createSelfServeValviZoUser(
						userToken, 
						clientSettings.getPayPointKey());

				if (log.isDebugEnabled())
				{
					log.debug("User " + valviZoUser.getAccountID() + " created. IP: " + getWebContext().getHttpRequest().getRemoteAddr());
				}
				getActionMessage().addToPositiveContent("Account created. You may now log in to your account.");
				getActionMessage().addToPositiveContent("Use the Add Value button after login to fund your account.");
			}
			catch(Exception ex)
			{
				getActionMessage().addToNegativeContent(
						"Error creating account: " + ex.getMessage(), 
						ex);				
			}
			
			// The Login ID is put back as username so the login form can show it again, even when
			// creation failed.
			webRequestData.setParameter("username", valviZoUser.getAccountID());
		}
		
		//redirect to log in/goes back to log in page
		return WebView.userLoginView;
	}
}
