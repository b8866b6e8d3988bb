/*
 * Authenticates users against the ValviZo account store through the ConnectorToGTXClientBean
 * singleton, for the card-swipe, standard and SSO paths that the base login chooses between.
 * Card-swipe and standard logins compare either the account's copy-PIN or its stored password hash
 * with the given password. A null token means the login failed.
 */
package com.valvizo.connector.authentication;

import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.util.List;

	public class ValviZoAuthenticationPlugin extends AuthenticationPluginBase{

		/**
		 * Does nothing, since this plugin reads no per-setting configuration.
		 */
		@Override
		public void setAuthSettingID(int settingID) throws Exception {
			
		}

		@Override
		protected ValviZoUserToken cardSwipeLogin(
				LoginRequestToken loginRequestToken) throws Exception {
			ValviZoUserToken gpusertoken = null;

			// An empty PIN means lookup by card number alone. With a PIN, pay-station MAC requests
			// pass the whole token, and other requests pass card number and PIN.
			if (StrUtil.isEmpty(loginRequestToken.getCardPIN())) {
				gpusertoken = ConnectorToGTXClientBean.getInstance().getUserTokenByCardNo(loginRequestToken.getCardSwipeData());
			}
			else {
				if (loginRequestToken.isPayStationMac()) {
					gpusertoken = ConnectorToGTXClientBean.getInstance().getUserTokenForMac(loginRequestToken);
				}
				else {
					gpusertoken = ConnectorToGTXClientBean.getInstance().getUserTokenByCardNoAndPin(loginRequestToken.getCardSwipeData(), loginRequestToken.getCardPIN());
				}
			}
			
			// With copy-PIN allowed and a password given, a found user whose copy-PIN differs is
			// rejected: copy-PIN "1234" with password "9999" gives null. Otherwise the lookup
			// result is returned as is, which may itself be null.
			if ((loginRequestToken.isAllowCopyPINForPassword()) && (!StrUtil.isEmpty(loginRequestToken.getPassword())) && gpusertoken != null && (!gpusertoken.getValviZoUser().getCopyPin().equals(loginRequestToken.getPassword()))) {
				return null;
			}
			else {
				return gpusertoken;
			}
		}

		@Override
		protected ValviZoUserToken standardLogin(LoginRequestToken loginRequestToken)
				throws Exception {

			
			// The username is used as the account ID.
			ValviZoUserToken gpusertoken = ConnectorToGTXClientBean.getInstance().getUserTokenByAccountID(loginRequestToken.getUsername());
			if (gpusertoken == null) return null;  // if null then username is not in the database
			
			
			// if using copy-PIN, the copy-PIN must match the password given
			if ((loginRequestToken.isAllowCopyPINForPassword()) && gpusertoken.getValviZoUser().getCopyPin().equals(loginRequestToken.getPassword())) {
				// The copy-PIN is compared as plain text, with no hashing.
				return gpusertoken;
			}
			
			// if not using copy-PIN, the stored password hash must match
			else if (!(loginRequestToken.isAllowCopyPINForPassword()) && gpusertoken.getValviZoUser().getPassword().equals(MD5Base64.encode(loginRequestToken.getPassword()))) {
				// With copy-PIN off, the stored value must equal the MD5Base64 encoding of the
				// given password.
				return gpusertoken;
			}
			
			else if (SystemProperties.getInstance().isDiscountActive() && !(loginRequestToken.isAllowCopyPINForPassword()) && gpusertoken.getValviZoUser().getPassword().equals(MD5Base64.encode(loginRequestToken.getPassword()))) {
				return gpusertoken;
			}
			
			// Reached when no branch matched. When copy-PIN is allowed but does not match, the
			// password hash is not tried.
			return null;

		}

		@Override
		public List<Integer> getExternalClassMembership() {
			//returns null because groups are not imported
			return null;
		}

		/**
		 * This looks in the ValviZo Database to see if the Account ID has been used
		 * @throws any errors
		 */
		@Override
		public boolean isAccountIDInUse(String accountID) throws Exception {
			// Delegates the check to the ValviZo database lookup.
			return ConnectorToGTXClientBean.getInstance().isAccountIDInUseByValviZo(accountID);
		}
		
		/**
		 * Creating a user is not supported, so throw an exception
		 */
		@Override
		public ValviZoUserToken createUser(LoginRequestToken loginRequestToken)
				throws Exception {
			// Always throws, so this plugin cannot create accounts.
			throw new AppException("Create User is unsupported by the ValviZo Authentication Plugin.");
		}
		
		@Override
		protected ValviZoUserToken authorizeSSOLogin(LoginRequestToken loginRequestToken) throws Exception{

			// Returns the account's token by username alone, without comparing any password. The
			// result is null if no such account exists.
			return ConnectorToGTXClientBean.getInstance().getUserTokenByAccountID(loginRequestToken.getUsername());
			
		}
	}
