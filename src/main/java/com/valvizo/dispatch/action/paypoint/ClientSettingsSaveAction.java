/*
 * Handles the form posted from the Web Client profile edit page. authorize picks the permission
 * rule by which button was pressed, validate checks the posted fields, and execute routes to
 * delete, save, copy, or a save followed by a jump to the pay point or branding editor. The
 * profile key comes from the inherited clientSettingsKey field, where an empty value or "-1" means
 * a profile not yet stored. Saving reads the form fields into a ClientSettings object and hands it
 * to webClientManager. Errors are recorded in the action message instead of being thrown, and
 * every path returns the next Dispatchable.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.action.webbranding.ClientBrandingEditAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.SubnetData;
import com.valvizo.extended.SubnetListData;
import com.valvizo.types.ClientAuthType;
import com.valvizo.types.ClientPaymentLocation;
import com.valvizo.types.ClientPrintJobAuthorityType;
import com.valvizo.types.RememberMeOptionType;
import com.valvizo.types.WebClientModeType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.ClientSettings;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.util.Arrays;
import java.util.List;

/**
 * This is the client web save. It is expected to be paired with the Edit action
 */
public class ClientSettingsSaveAction extends ClientSettingsBaseAction {

	public static final String EDIT_PAYPOINT_ACTION = "editPayPoint";
	public static final String EDIT_BRANDING_ACTION = "editBranding";
	public static final String COPY_SETTINGS_ACTION = "copySettings";
	public static final String LOGIN_SESSION_TIMEOUT_KEY = "loginSessionTimeout";
	public static final String MODE_KEY = "mode";
	public static final String SUBNET_IP_KEY = "subnetIp";
	public static final String SUBNET_CIDR_KEY = "subnetCidr";
	public static final String GUEST_LABEL_KEY = "guestLabel";
	public static final String GUEST_INSTRUCTIONS_KEY = "guestInstructions";
	public static final String PREV_PAYPOINT_KEY = "prevPayPoint";
	public static final String ALLOW_REDIRECTION = "allowRedirection";
	public static final String AUTO_LOGOUT_ON_CLOSE = "autoLogoutOnClose";

	/**
	 * Chooses the permission rule from the pressed button. Delete and any unrecognized request
	 * fall through to the plain save rule at the end, and a missing login token always denies.
	 */
	public boolean authorize() {
		ValviZoUserToken token = this.getWebContext().getLoggedInUserToken();

		if (token == null) {
			return false;
		}

		// copying only needs write access
		if (ButtonTag.isPressed(this.getWebRequestData(), COPY_SETTINGS_ACTION)) {
			return token.getMembership().hasWriteAccess(this.getACLCode());
		}

		// the edit buttons save the profile first, so they also need the save permissions
		if (ButtonTag.isPressed(this.getWebRequestData(), EDIT_PAYPOINT_ACTION)
				|| ButtonTag.isPressed(this.getWebRequestData(), EDIT_BRANDING_ACTION)) {
			return token.getMembership().hasWriteAccess(this.getACLCode())
					&& this.hasACLPermission() && this.performStandardSaveAuthorization();
		}

		// this checks whether current user has the correct permissions
		return this.hasACLPermission() && this.performStandardSaveAuthorization();
	}

	/**
	 * Collects every failed check in one Validator so all messages are shown together, and
	 * checkValidator turns that into the result. The edit buttons are checked like a save because
	 * execute saves before leaving the page.
	 */
	public boolean validate() {
		WebRequestData webRequestData = this.getWebRequestData();
		Validator v = new Validator();

		if (DeleteButtonTag.isPressed(webRequestData)) {
			v.check(!StrUtil.isEmpty(this.clientSettingsKey), "Cannot delete an unsaved Web Client profile");
			v.check(this.isAllowDelete(), "You may not delete this record.");
		}

		if (SaveButtonTag.isPressed(webRequestData) || ButtonTag.isPressed(webRequestData, EDIT_PAYPOINT_ACTION)
				|| ButtonTag.isPressed(webRequestData, EDIT_BRANDING_ACTION)) {
			boolean canAddWebClient = false;
			try {
				ClientSettingsDataBean clientSettingsDataBean = new ClientSettingsDataBean();
				// Adding is allowed when the license grants client licenses, when no profile
				// exists yet, or when the posted key is not "-1". Example: with zero licenses and
				// one stored profile, editing that profile passes but creating a second one fails.
				int clientSettingsCount = clientSettingsDataBean.getClientSettingsCount();

				// note this comparison only works for creating a new one
				canAddWebClient = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey().getClientLicenses() > 0
						|| clientSettingsCount == 0
						|| !String.valueOf(-1).equals(this.clientSettingsKey);

				v.check(canAddWebClient, "Only a single web client may be added.");
			} catch (DataAccessException ex) {
				this.log.warn("Error checking if can add web client", ex);
				// A failed lookup leaves canAddWebClient false, so the save is blocked and the
				// field checks below are skipped.
				v.check(false, "Error checking if can add web client.");
			}

			// Field checks run only when adding is allowed, so a blocked add reports just the
			// license message.
			if (canAddWebClient) {
				v.check(!StrUtil.isEmpty(webRequestData.getParameter("name")),
						"Web Client Location ID (i.e. name) is required");
				// A blank timeout is accepted, and saveClientSettings stores it as 0.
				v.check(StrUtil.isEmpty(webRequestData.getParameter(LOGIN_SESSION_TIMEOUT_KEY))
						|| InputCheck.isIntGreaterThanZero(webRequestData.getParameter(LOGIN_SESSION_TIMEOUT_KEY)),
						"The Login Session Timeout must be blank or a whole number greater than zero.");
				// Subnet values are checked only when that parameter is posted. CIDR prefixes must
				// lie in 0..32, the range of an IPv4 prefix length.
				if (webRequestData.hasParameter(SUBNET_IP_KEY)) {
					String[] subnetIps = webRequestData.getPopulatedParameterArray(SUBNET_IP_KEY);
					v.check(InputCheck.isIPArray(subnetIps), "The subnet IP address must be a valid IP address.");
				}

				if (webRequestData.hasParameter(SUBNET_CIDR_KEY)) {
					String[] subnetCidrs = webRequestData.getPopulatedParameterArray(SUBNET_CIDR_KEY);
					v.check(InputCheck.isIntArrayWithinRange(subnetCidrs, 0, 32),
							"The subnet CIDR values must be an integer between 0 and 32.");
				}
			}
		}

		if (ButtonTag.isPressed(webRequestData, COPY_SETTINGS_ACTION)) {
			v.check(InputCheck.isNotEmpty(webRequestData.getParameter("copySettingsKey")),
					"A Web Client must be selected to copy from.");
		}

		return this.checkValidator(v);
	}

	/**
	 * Handles the delete, save, edit pay point, edit branding and copy settings buttons.
	 */
	@Override
	public Dispatchable execute() {
		WebRequestData webRequestData = this.getWebRequestData();
		// Buttons are tested in this order and only the first match is handled, so a request
		// carrying both delete and save is treated as a delete.
		if (DeleteButtonTag.isPressed(webRequestData)) {
			return deleteClientSettings();
		} else if (SaveButtonTag.isPressed(webRequestData)) {
			return this.saveClientSettings();
		} else if (ButtonTag.isPressed(webRequestData, EDIT_PAYPOINT_ACTION)) {

			// The profile is saved first. If that recorded any error, the edit page is returned
			// with the messages instead of moving on.
			Dispatchable result = this.saveClientSettings();
			if (this.getActionMessage().hasExceptions()) {
				return result;
			}

			result = this.getDispatchable(PayPointEditAction.class);
			String payPointKey = webRequestData.getParameter("payPointKey");
			// The request is emptied so the pay point editor sees only the key it should open, not
			// the profile form's fields.
			webRequestData.clearParameters();
			webRequestData.setParameter("payPointKey", payPointKey);
			return result;
		} else if (ButtonTag.isPressed(webRequestData, EDIT_BRANDING_ACTION)) {

			Dispatchable result = this.saveClientSettings();
			if (this.getActionMessage().hasExceptions()) {
				return result;
			}

			// This follows the same save-then-switch sequence as the pay point branch, but passes
			// only the branding key on.
			result = this.getDispatchable(ClientBrandingEditAction.class);
			String clientBrandingKey = webRequestData.getParameter("clientBrandingKey");
			webRequestData.clearParameters();
			webRequestData.setParameter("clientBrandingKey", clientBrandingKey);
			return result;
		} else if (ButtonTag.isPressed(webRequestData, COPY_SETTINGS_ACTION)) {
			return this.copyClientSettings();
		} else {
			return invalidUsage();
		}
	}

	/**
	 * Loads the chosen source profile as a starting point for the edit page. No save call is made
	 * by this method.
	 */
	private Dispatchable copyClientSettings() {
		try {
			WebRequestData webRequestData = getWebRequestData();
			// validate only checks that the key is non-empty, so a non-numeric value throws here
			// and the catch below reports it.
			int clientSettingsKey = Integer.parseInt(webRequestData.getParameter("copySettingsKey"));
			ClientSettings clientSettings = this.webClientManager.getClientSettings(clientSettingsKey);

			// client settings now contains the copied settings
			// only changes are that the key is now either the NEW key (if UI is Create)
			// or old key (if UI is Edit), and the name now is set from the UI
			clientSettings.setAccountID(webRequestData.getParameter("name"));
			// For a new profile, the copy is marked non-persistent with key -1 so it stays
			// unsaved. For an existing profile, the copy takes over the current key, so the copied
			// values appear under that profile.
			if (StrUtil.isEmpty(this.clientSettingsKey)
					|| this.clientSettingsKey.equals(Integer.toString(-1))) {
				clientSettings.setPersistent(false);
				clientSettings.setKey(-1);
			} else {
				clientSettings.setKey(Integer.parseInt(this.clientSettingsKey));
			}

			// The copy travels to the next action as the clientSettings request attribute.
			webRequestData.setAttribute("clientSettings", clientSettings);
		} catch (Exception ex) {
			this.getActionMessage().addToNegativeContent("Error copying client settings: " + ex.getMessage(), ex);
		}

		return this.getDispatchable(ClientSettingsEditAction.class);
	}

	/**
	 * Builds the ClientSettings from the form and saves it. A new object is used when the key is
	 * empty or "-1"; otherwise the stored record is loaded, so fields not written here keep their
	 * stored values. Any exception, including a failed number parse of a posted field, becomes a
	 * negative message, and the edit page is returned either way.
	 */
	private Dispatchable saveClientSettings() {
		try {
			ClientSettings clientSettings;
			if (StrUtil.isEmpty(this.clientSettingsKey)
					|| this.clientSettingsKey.equals(Integer.toString(-1))) {
				clientSettings = new ClientSettings();
			} else {
				clientSettings = this.webClientManager.getClientSettings(Integer.parseInt(this.clientSettingsKey));
			}

			// The license's client count gates the extended options below. With zero licenses
			// those setters are skipped, so the loaded or newly constructed object keeps whatever
			// values it already had for them.
			int allowedWebClients = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey()
					.getClientLicenses();
			WebRequestData webRequestData = this.getWebRequestData();
			clientSettings.setAccountID(webRequestData.getParameter("name"));
			// payPointKey and clientBrandingKey must be numeric. A missing value makes
			// Integer.parseInt throw NumberFormatException, which fails the whole save.
			clientSettings.setPayPointKey(
					Integer.parseInt(webRequestData.getParameter("payPointKey")));
			clientSettings.setClientBrandingKey(
					Integer.parseInt(webRequestData.getParameter("clientBrandingKey")));
			// Checkbox-style fields are true only for the exact value "Y", and an absent parameter
			// gives false.
			clientSettings.setDefaultProfile("Y".equals(webRequestData.getParameter("defaultProfile")));
			clientSettings.setDescription(webRequestData.getParameter("description"));
			clientSettings.setAuthType(this.determineClientAuthType());

			if (StrUtil.isEmpty(webRequestData.getParameter(LOGIN_SESSION_TIMEOUT_KEY))) {
				clientSettings.setLoginSessionTimeout(0);
			} else {
				clientSettings.setLoginSessionTimeout(
						Integer.parseInt(webRequestData.getParameter(LOGIN_SESSION_TIMEOUT_KEY)));
			}

			clientSettings.setAutoLogoutOnClose("Y".equals(webRequestData.getParameter(AUTO_LOGOUT_ON_CLOSE)));

			// Only the exact string form of RememberMyID's key selects that option. Null or any
			// other value falls back to NoRememberMe.
			String rememberMeOption = webRequestData.getParameter("rememberMeOption");
			if (rememberMeOption == null
					|| !rememberMeOption.equals(Integer.toString(RememberMeOptionType.RememberMyID.getKey()))) {
				clientSettings.setRememberMeOption(RememberMeOptionType.NoRememberMe);
			} else {
				clientSettings.setRememberMeOption(RememberMeOptionType.RememberMyID);
			}

			clientSettings.setShowMyAccountTab("Y".equals(webRequestData.getParameter("showMyAccountTab")));
			clientSettings
					.setShowPrintJobHistory("Y".equals(webRequestData.getParameter("showPrintJobHistory")));
			clientSettings.setShowTransactionHistory(
					"Y".equals(webRequestData.getParameter("showTransactionHistory")));
			clientSettings
					.setShowPrinterDirectory("Y".equals(webRequestData.getParameter("showPrinterDirectory")));
			clientSettings.setHideClearTitles("Y".equals(webRequestData.getParameter("hideClearTitles")));

			if (allowedWebClients > 0) {
				clientSettings
						.setShowAccountSummary("Y".equals(webRequestData.getParameter("showAccountSummary")));
				clientSettings.setShowDownloadWebClient(
						"Y".equals(webRequestData.getParameter("showDownloadWebClient")));
				clientSettings.setHideCancelJobs("Y".equals(webRequestData.getParameter("hideCancelJobs")));
				clientSettings.setHideSelectAll("Y".equals(webRequestData.getParameter("hideSelectAll")));
				clientSettings.setHidePricesAndBalances(
						"Y".equals(webRequestData.getParameter("hidePricesAndBalances")));
				clientSettings.setRequireGuestReleaseCode(
						"Y".equals(webRequestData.getParameter("requireGuestReleaseCode")));
				clientSettings.setLinkMobileHidden("Y".equals(webRequestData.getParameter("linkMobileHidden")));
				clientSettings.setPaymentLocation(determineClientPaymentLocation());
				clientSettings.setClientMode(WebClientModeType
						.findByKey(Integer.valueOf(webRequestData.getParameter(MODE_KEY))));

				// The warning is added as positive content so it does not block the save. It fires
				// when Release mode is chosen and the lower-cased label contains "pay", e.g. "Pay
				// & Print".
				if (clientSettings.getClientMode().equals(WebClientModeType.ReleaseMode)
						&& webRequestData.getParameter("payPrintLabel").toLowerCase().contains("pay")) {
					this.getActionMessage().addToPositiveContent(
							"You may want to review the Prompts tab. You are set to Release-only mode, yet the Pay/Print Label has the word 'pay' in it.");
				}
				clientSettings.setPayPrintLabel(webRequestData.getParameter("payPrintLabel"));
				clientSettings.setPayAtStationLabel(webRequestData.getParameter("payAtStationLabel"));
				clientSettings.setUpdateJobsLabel(webRequestData.getParameter("updateJobsLabel"));
				clientSettings.setCancelLabel(webRequestData.getParameter("cancelLabel"));
			}
			// These labels and messages are written whatever the license count.
			clientSettings.setSignInLabel(webRequestData.getParameter("signInLabel"));
			clientSettings.setCloseLabel(webRequestData.getParameter("closeLabel"));
			clientSettings.setReleaseUserLabel(webRequestData.getParameter("releaseUserLabel"));
			clientSettings.setReleaseCodeLabel(webRequestData.getParameter("releaseCodeLabel"));

			clientSettings.setSwipeYourCard(webRequestData.getParameter("cardSwipeLabel"));
			clientSettings.setJobSentMessage(webRequestData.getParameter("jobSentMessage"));
			clientSettings.setJobSentMessageBody(webRequestData.getParameter("jobSentMessageBody"));
			clientSettings.setGuestLabel(webRequestData.getParameter(GUEST_LABEL_KEY));
			clientSettings
					.setInvalidLoginMsg(webRequestData.getParameter("invalidLoginMessage"));
			clientSettings.setSummaryMsg(webRequestData.getParameter("summaryMessage"));
			clientSettings.setClientTitle(webRequestData.getParameter("clientTitle"));
			clientSettings.setPageFooter(webRequestData.getParameter("pageFooter"));
			clientSettings
					.setLoginInstructions(webRequestData.getParameter("loginInstructions"));

			if (allowedWebClients > 0) {
				clientSettings.setGuestInstructions(webRequestData.getParameter(GUEST_INSTRUCTIONS_KEY));
			}
			clientSettings.setPrinterDirectoryFooter(webRequestData.getParameter("printerDirectoryFooter"));
			clientSettings.setPrintJobsFooter(webRequestData.getParameter("printJobsFooter"));
			clientSettings.setAccountFooter(webRequestData.getParameter("accountFooter"));
			clientSettings.setAllowRedirect("Y".equals(webRequestData.getParameter(ALLOW_REDIRECTION)));

			String printJobAuthority = webRequestData.getParameter("printJobAuthority");
			clientSettings.setPrintJobAuthority(ClientPrintJobAuthorityType
					.find(Integer.parseInt(printJobAuthority)));

			if (allowedWebClients > 0) {
				// IPs and CIDRs are paired by position. A CIDR array shorter than the IP array
				// throws on indexing, and the catch reports that as a failed save; extra CIDR
				// values are ignored.
				String[] subnetIps = webRequestData.getPopulatedParameterArray(SUBNET_IP_KEY);
				String[] subnetCidrs = webRequestData.getPopulatedParameterArray(SUBNET_CIDR_KEY);
				SubnetListData subnetListData = new SubnetListData();
				for (int subnetIndex = 0; subnetIndex < subnetIps.length; subnetIndex++) {
					String ip = subnetIps[subnetIndex];
					String cidrStr = subnetCidrs[subnetIndex];
					int cidr = Integer.parseInt(cidrStr);
					SubnetData subnet = new SubnetData(ip, cidr);
					subnetListData.addSubnet(subnet);
				}

				clientSettings.setSubnets(subnetListData);
			}

			// The prevPayPoint field must be numeric. It is passed to the manager together with
			// the profile whose pay point key was set above.
			int prevPayPointKey = Integer.parseInt(webRequestData.getParameter(PREV_PAYPOINT_KEY));
			ValviZoUserToken token = this.getWebContext().getLoggedInUserToken();
			// When no attachedQueueKey values are posted, the manager receives null rather than an
			// empty list.
			String[] postedQueueKeyArray = webRequestData.getParameterArray("attachedQueueKey");
			List<String> attachedQueueKeys = null;
			if (postedQueueKeyArray != null) {
				attachedQueueKeys = Arrays.asList(postedQueueKeyArray);
			}
			this.webClientManager.saveClientSettings(clientSettings, token, prevPayPointKey, attachedQueueKeys);

			// The key is read back from the saved object, so the field and the remembered view
			// link use whatever key it now carries. The posted clientSettingsKey parameter is
			// dropped so the request no longer holds the old value.
			this.clientSettingsKey = Integer.toString(clientSettings.getKey());
			webRequestData.removeParameter("clientSettingsKey");
			this.getActionMessage().addToPositiveContent(
					"Web Client profile '" + clientSettings.getAccountID() + "' has been saved.");
			this.getWebContext().getSession().rememberView(
					this.getActionURI(
							ClientSettingsEditAction.class,
							"clientSettingsKey=" + this.clientSettingsKey),
					"Web Client: " + clientSettings.getAccountID());
		} catch (Exception ex) {
			this.getActionMessage().addToNegativeContent("Failed to save Web Client profile",
					ex);
		}

		return this.getDispatchable(ClientSettingsEditAction.class);
	}

	/**
	 * Maps the three auth checkboxes to one ClientAuthType by presence alone, tested in order.
	 * Guest with quota gives Both, guest with card gives Guest, quota with card gives Quota, and a
	 * single box gives its own type. Example: authQuota plus authCard gives Quota, and no box
	 * gives None.
	 */
	private ClientAuthType determineClientAuthType() {
		WebRequestData webRequestData = this.getWebRequestData();
		ClientAuthType authType = ClientAuthType.None;

		if (webRequestData.hasParameter("authGuest")
				|| webRequestData.hasParameter("authQuota")
				|| webRequestData.hasParameter("authCard")) {

			if (webRequestData.hasParameter("authGuest") && webRequestData.hasParameter("authQuota")) {
				authType = ClientAuthType.Both;
			} else if (webRequestData.hasParameter("authGuest")
					&& webRequestData.hasParameter("authQuota")
					&& webRequestData.hasParameter("authCard")) {
				authType = ClientAuthType.Both;
			} else if (webRequestData.hasParameter("authGuest")
					&& webRequestData.hasParameter("authCard")) {
				authType = ClientAuthType.Guest;
			} else if (webRequestData.hasParameter("authQuota")
					&& webRequestData.hasParameter("authCard")) {
				authType = ClientAuthType.Quota;
			} else if (webRequestData.hasParameter("authQuota")) {
				authType = ClientAuthType.Quota;
			} else if (webRequestData.hasParameter("authGuest")) {
				authType = ClientAuthType.Guest;
			} else if (webRequestData.hasParameter("authCard")) {
				authType = ClientAuthType.Card;
			}
		}

		return authType;
	}

	/**
	 * Presence of locWorkStation and locPayStation selects WorkStation, PayStation or Both, and
	 * None when neither is posted.
	 */
	private ClientPaymentLocation determineClientPaymentLocation() {
		WebRequestData webRequestData = this.getWebRequestData();
		ClientPaymentLocation paymentLoc = ClientPaymentLocation.None;

		if (webRequestData.hasParameter("locWorkStation")
				|| webRequestData.hasParameter("locPayStation")) {
			if (webRequestData.hasParameter("locWorkStation")
					&& webRequestData.hasParameter("locPayStation")) {
				paymentLoc = ClientPaymentLocation.Both;
			} else if (webRequestData.hasParameter("locWorkStation")) {
				paymentLoc = ClientPaymentLocation.WorkStation;
			} else if (webRequestData.hasParameter("locPayStation")) {
				paymentLoc = ClientPaymentLocation.PayStation;
			}
		}

		return paymentLoc;
	}

	/**
	 * validate has already required a non-empty key. On success this goes to the admin home with
	 * the manager's DeleteResult as the message; on any failure it stays on the edit page with the
	 * error.
	 */
	private Dispatchable deleteClientSettings() {
		try {
			int key = Integer.parseInt(this.clientSettingsKey);
			DeleteResult deleteResult = this.webClientManager.deleteWebClient(key);
			this.getActionMessage().addToProperContent(deleteResult);

			return this.getDispatchable(AdminHomeAction.class);
		} catch (Exception ex) {
			this.getActionMessage().addToNegativeContent(
					"Failed to delete Web Client profile " + this.clientSettingsKey, ex);
			return this.getDispatchable(ClientSettingsEditAction.class);
		}
	}
}
