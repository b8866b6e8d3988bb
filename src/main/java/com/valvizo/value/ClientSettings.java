/*
 * Holds one web client profile's settings as an Account subtype: page labels, instruction and
 * footer texts, display flags, login behaviour, a subnet list, and keys that link the profile to a
 * pay point and a branding. Each setter passes the old and new value to the inherited setModified
 * before it overwrites the field, so the base class sees every change made through a setter, and
 * each getter just returns its field. Field initialisers give a new instance a complete set of
 * defaults, and the constructor tags it as a web client entity. The two job-sent message setters
 * differ from plain assignment: they keep the current text when given empty input and shorten
 * overlong text.
 */
package com.valvizo.value;

import com.valvizo.extended.SubnetListData;
import com.valvizo.types.ClientAuthType;
import com.valvizo.types.ClientPaymentLocation;
import com.valvizo.types.ClientPrintJobAuthorityType;
import com.valvizo.types.EntityType;
import com.valvizo.types.RememberMeOptionType;
import com.valvizo.types.WebClientModeType;
import com.valvizo.util.StrUtil;

/**
 * Inherits setModified and setEntityType from Account. Apart from the two job-sent message
 * setters, no setter here checks or changes its argument, so null, empty or out-of-range values
 * are stored exactly as given.
 */
public class ClientSettings extends Account {

	private static final long serialVersionUID = -6940804993862362651L;
	/**
	 * These fixed texts are shared by all instances. Being static final, they are not per-profile
	 * settings and never pass through setModified.
	 */
	public static final String RELEASE_MODE_MESSAGE = "Web Client is in Release Mode";
	public static final String RELEASE_MODE_EXPLANATION = "(All jobs have no cost, so no purses shown.)";
	public static final int MAX_SUBNETS = 17;
	
	/**
	 * Starts at -1 rather than the 0 an unassigned int would hold. setPayPointKey stores any int
	 * without a range check.
	 */
	private int payPointKey = -1;
	
	private boolean defaultProfile = false;
	
	/**
	 * Defaults to an empty string rather than null, so getDescription returns a usable string
	 * before setDescription is ever called.
	 */
	private String description = "";
	
	/**
	 * Each enum field starts at a fixed constant, so a new profile returns a value from every enum
	 * getter. The setters do not reject null, so these getters can return null once a caller
	 * stores it.
	 */
	private ClientAuthType clientAuthType = ClientAuthType.Quota;
	
	private ClientPaymentLocation clientPaymentLocation = ClientPaymentLocation.Both;
	
	/**
	 * The label, message and instruction strings hold the texts used by default. Their setters
	 * store any string as given, without the empty check or length cut that the two job-sent
	 * message setters apply.
	 */
	private String signInLabel = "Sign In";
	
	private String payPrintLabel = "Pay and print";
	
	private String payAtStationLabel = "Pay at Station";
	
	private String updateJobsLabel = "Set Password";

	private String cancelLabel = "Cancel jobs";
	
	private String closeLabel = "Close";
	
	private String guestLabel = "I'm a Guest";
	
	private String releaseUserLabel = "Release User";
	
	private String releaseCodeLabel = "Release Code";

	private String invalidLoginMsg = "Invalid login.";
	
	private String clientTitle = "Web Client";
		
	private String summaryMsg = "";
	
	private String pageFooter = "";
	
	private String printerDirectoryFooter = "";
	
	/**
	 * Unlike the other footers, which default to empty, this default is HTML font and bold markup,
	 * so whatever displays it receives tags rather than plain text.
	 */
	private String printJobsFooter = "<font color=\"green\" size =\"4\"><b>Please make sure to Logout</b></font>";
	
	private String accountFooter = "";
	
	private String loginInstructions = "Enter your username and password to sign in.";
	
	private String guestInstructions = "Sign in as a guest user.";
	
	private String swipeYourCard = "Swipe your card";
	
	/**
	 * These two defaults are also the fallback whenever the job-sent setters receive empty input,
	 * because those setters reuse the current field value.
	 */
	private String jobSentMessage = "Walk over to the PayStation to claim your print job";
	
	private String jobSentMessageBody = "Job sent to the Release Station";
	
	/**
	 * Among the display flags, every show field defaults to true except showDownloadWebClient and
	 * showPrinterDirectory, and every hide field defaults to false.
	 */
	private boolean showPrintJobHistory = true;
	
	private boolean showTransactionHistory = true;
	
	private boolean hideClearTitles = false;
	
	private boolean showAccountSummary = true;
	
	private boolean showMyAccountTab = true;
	
	private boolean showDownloadWebClient = false;
	
	private boolean hideCancelJobs = false;
	
	private boolean hideSelectAll = false;
	
	private boolean hidePricesAndBalances = false;
	
	private boolean showPrinterDirectory = false;
	
	private RememberMeOptionType rememberMeOption = RememberMeOptionType.NoRememberMe;
	
	/**
	 * Stored and returned as a plain int. No unit or range is enforced here, and
	 * setLoginSessionTimeout accepts zero or negative values unchanged.
	 */
	private int loginSessionTimeout = 60;
	
	private boolean autoLogoutOnClose = false;
	
	private WebClientModeType clientMode = WebClientModeType.DEFAULT_WEB_CLIENT_MODE;
	
	/**
	 * Each instance builds its own SubnetListData, so two new profiles never share one list
	 * object.
	 */
	private SubnetListData subnets = new SubnetListData();

	private int clientBrandingKey = 5;
	
	private boolean allowRedirect = false;

	private boolean requireGuestReleaseCode = false;
	
	//Whether the mobile link should be hidden (default to true)
	private boolean linkMobileHidden = true;

	/**
	 * Read and written through getPrintJobAuthority and setPrintJobAuthority, whose capitalisation
	 * differs from this field's name.
	 */
	private ClientPrintJobAuthorityType printjobAuthority = ClientPrintJobAuthorityType.IPOnly;
	
	public ClientSettings() {
		super();
		// Runs after super(), so the entity type set here replaces any value the Account
		// constructor assigned, and every new ClientSettings starts as WebClientEntity before any
		// setter runs.
		setEntityType(EntityType.WebClientEntity);
	}

	public int getPayPointKey() {
		return payPointKey;
	}

	public void setPayPointKey(int payPointKey) {
		// setModified is called before the assignment because that is the only point where both
		// the previous and the new key are still available to pass along.
		setModified(this.payPointKey, payPointKey);
		this.payPointKey = payPointKey;
	}

	public boolean isDefaultProfile() {
		return defaultProfile;
	}

	public void setDefaultProfile(boolean defaultProfile) {
		setModified(this.defaultProfile, defaultProfile);
		this.defaultProfile = defaultProfile;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The accessor names drop the client prefix of the field: getAuthType and setAuthType read and
	 * write clientAuthType.
	 */
	public ClientAuthType getAuthType() {
		return clientAuthType;
	}

	public void setAuthType(ClientAuthType clientAuthType) {
		setModified(this.clientAuthType, clientAuthType);
		this.clientAuthType = clientAuthType;
	}
	
	/**
	 * getPaymentLocation and setPaymentLocation likewise map to the field clientPaymentLocation.
	 */
	public ClientPaymentLocation getPaymentLocation() {
		return clientPaymentLocation;
	}

	public void setPaymentLocation(ClientPaymentLocation clientPaymentLocation) {
		setModified(this.clientPaymentLocation, clientPaymentLocation);
		this.clientPaymentLocation = clientPaymentLocation;
	}

	/**
	 * Like the other setters, this one calls setModified before assigning.
	 */
	public void setDescription(String description) {
		setModified(this.description, description);
		this.description = description;
	}

	public String getSignInLabel() {
		return signInLabel;
	}

	public void setSignInLabel(String signInLabel) {
		setModified(this.signInLabel, signInLabel);
		this.signInLabel = signInLabel;
	}

	public String getPayPrintLabel() {
		return payPrintLabel;
	}

	public void setPayPrintLabel(String payPrintLabel) {
		setModified(this.payPrintLabel, payPrintLabel);
		this.payPrintLabel = payPrintLabel;
	}

	public String getPayAtStationLabel() {
		return payAtStationLabel;
	}

	public void setPayAtStationLabel(String payAtStationLabel) {
		setModified(this.payAtStationLabel, payAtStationLabel);
		this.payAtStationLabel = payAtStationLabel;
	}

	public String getUpdateJobsLabel() {
		return updateJobsLabel;
	}

	public void setUpdateJobsLabel(String updateJobsLabel) {
		setModified(this.updateJobsLabel, updateJobsLabel);
		this.updateJobsLabel = updateJobsLabel;
	}

	public String getCancelLabel() {
		return cancelLabel;
	}

	public void setCancelLabel(String cancelLabel) {
		setModified(this.cancelLabel, cancelLabel);
		this.cancelLabel = cancelLabel;
	}

	public String getCloseLabel() {
		return closeLabel;
	}

	public void setCloseLabel(String closeLabel) {
		setModified(this.closeLabel, closeLabel);
		this.closeLabel = closeLabel;
	}

	public String getGuestLabel() {
		return guestLabel;
	}

	public void setGuestLabel(String guestLabel) {
		setModified(this.guestLabel, guestLabel);
		this.guestLabel = guestLabel;
	}

	public String getReleaseUserLabel() {
		return releaseUserLabel;
	}

	public void setReleaseUserLabel(String releaseUserLabel) {
		setModified(this.releaseUserLabel, releaseUserLabel);
		this.releaseUserLabel = releaseUserLabel;
	}

	public String getReleaseCodeLabel() {
		return releaseCodeLabel;
	}

	public void setReleaseCodeLabel(String releaseCodeLabel) {
		setModified(this.releaseCodeLabel, releaseCodeLabel);
		this.releaseCodeLabel = releaseCodeLabel;
	}

	public String getInvalidLoginMsg() {
		return invalidLoginMsg;
	}

	public void setInvalidLoginMsg(String invalidLoginMsg) {
		setModified(this.invalidLoginMsg, invalidLoginMsg);
		this.invalidLoginMsg = invalidLoginMsg;
	}

	public String getPageFooter() {
		return pageFooter;
	}

	public void setPageFooter(String pageFooter) {
		setModified(this.pageFooter, pageFooter);
		this.pageFooter = pageFooter;
	}

	public String getClientTitle() {
		return clientTitle;
	}

	public void setClientTitle(String clientTitle) {
		setModified(this.clientTitle, clientTitle);
		this.clientTitle = clientTitle;
	}

	public String getSummaryMsg() {
		return summaryMsg;
	}

	public void setSummaryMsg(String summaryMsg) {
		setModified(this.summaryMsg, summaryMsg);
		this.summaryMsg = summaryMsg;
	}

	public String getPrinterDirectoryFooter() {
		return printerDirectoryFooter;
	}

	public void setPrinterDirectoryFooter(String printerDirectoryFooter) {
		setModified(this.printerDirectoryFooter, printerDirectoryFooter);
		this.printerDirectoryFooter = printerDirectoryFooter;
	}

	public String getPrintJobsFooter() {
		return printJobsFooter;
	}

	public void setPrintJobsFooter(String printJobsFooter) {
		setModified(this.printJobsFooter, printJobsFooter);
		this.printJobsFooter = printJobsFooter;
	}

	public String getAccountFooter() {
		return accountFooter;
	}

	public void setAccountFooter(String accountFooter) {
		setModified(this.accountFooter, accountFooter);
		this.accountFooter = accountFooter;
	}

	public String getLoginInstructions() {
		return loginInstructions;
	}

	public void setLoginInstructions(String loginInstructions) {
		setModified(this.loginInstructions, loginInstructions);
		this.loginInstructions = loginInstructions;
	}

	public String getGuestInstructions() {
		return guestInstructions;
	}
	
	public String getSwipeYourCard() {
		return swipeYourCard;
	}
	
	public void setSwipeYourCard(String swipeYourCard) {
		setModified(this.swipeYourCard, swipeYourCard);
		this.swipeYourCard = swipeYourCard;
	}

	public void setGuestInstructions(String guestInstructions) {
		setModified(this.guestInstructions, guestInstructions);
		this.guestInstructions = guestInstructions;
	}

	public boolean isShowPrintJobHistory() {
		return showPrintJobHistory;
	}

	public void setShowPrintJobHistory(boolean showPrintJobHistory) {
		setModified(this.showPrintJobHistory, showPrintJobHistory);
		this.showPrintJobHistory = showPrintJobHistory;
	}

	public boolean isShowTransactionHistory() {
		return showTransactionHistory;
	}

	public void setHideClearTitles(boolean hideClearTitles) {
		setModified(this.hideClearTitles, hideClearTitles);
		this.hideClearTitles = hideClearTitles;
	}

	public boolean isHideClearTitles() {
		return hideClearTitles;
	}

	public void setShowTransactionHistory(boolean showTransactionHistory) {
		setModified(this.showTransactionHistory, showTransactionHistory);
		this.showTransactionHistory = showTransactionHistory;
	}

	public boolean isShowAccountSummary() {
		return showAccountSummary;
	}

	public void setShowAccountSummary(boolean showAccountSummary) {
		setModified(this.showAccountSummary, showAccountSummary);
		this.showAccountSummary = showAccountSummary;
	}
	
	public boolean isShowMyAccountTab() {
		return showMyAccountTab;
	}
	
	public void setShowMyAccountTab(boolean showMyAccountTab) {
		setModified(this.showMyAccountTab, showMyAccountTab);
		this.showMyAccountTab = showMyAccountTab;
	}
	
	public boolean isShowDownloadWebClient() {
		return showDownloadWebClient;
	}
	
	public void setShowDownloadWebClient(boolean showDownloadWebClient) {
		setModified(this.showDownloadWebClient, showDownloadWebClient);
		this.showDownloadWebClient = showDownloadWebClient;
	}

	public boolean isHideCancelJobs() {
		return hideCancelJobs;
	}

	public void setHideCancelJobs(boolean hideCancelJobs) {
		setModified(this.hideCancelJobs, hideCancelJobs);
		this.hideCancelJobs = hideCancelJobs;
	}

	public boolean isHideSelectAll() {
		return hideSelectAll;
	}

	public void setHideSelectAll(boolean hideSelectAll) {
		setModified(this.hideSelectAll, hideSelectAll);
		this.hideSelectAll = hideSelectAll;
	}

	public boolean isHidePricesAndBalances() {
		return hidePricesAndBalances;
	}
	
	public void setHidePricesAndBalances(boolean hidePricesAndBalances) {
		setModified(this.hidePricesAndBalances, hidePricesAndBalances);
		this.hidePricesAndBalances = hidePricesAndBalances;
	}
	
	public boolean isShowPrinterDirectory() {
		return showPrinterDirectory;
	}
		
	public void setShowPrinterDirectory(boolean showPrinterDirectory) {
		setModified(this.showPrinterDirectory, showPrinterDirectory);
		this.showPrinterDirectory = showPrinterDirectory;
	}
	
	public RememberMeOptionType getRememberMeOption() {
		return rememberMeOption;
	}

	public void setRememberMeOption(RememberMeOptionType rememberMeOption) {
		setModified(this.rememberMeOption, rememberMeOption);
		this.rememberMeOption = rememberMeOption;
	}
	
	public int getLoginSessionTimeout() {
		return loginSessionTimeout;
	}

	public void setLoginSessionTimeout(int loginSessionTimeout) {
		// Passing the new timeout straight through means zero and negative values reach
		// setModified and the field unchanged.
		setModified(this.loginSessionTimeout, loginSessionTimeout);
		this.loginSessionTimeout = loginSessionTimeout;
	}

	public boolean isAutoLogoutOnClose() {
		return autoLogoutOnClose;
	}

	public void setAutoLogoutOnClose(boolean autoLogoutOnClose) {
		setModified(this.autoLogoutOnClose, autoLogoutOnClose);
		this.autoLogoutOnClose = autoLogoutOnClose;
	}
	
	public int getClientBrandingKey() {
		return clientBrandingKey;
	}

	public void setClientBrandingKey(int clientBrandingKey) {
		setModified(this.clientBrandingKey, clientBrandingKey);
		this.clientBrandingKey = clientBrandingKey;
	}

	public WebClientModeType getClientMode() {
		return clientMode;
	}

	public void setClientMode(WebClientModeType clientMode) {
		setModified(this.clientMode, clientMode);
		this.clientMode = clientMode;
	}

	/**
	 * Returns the live list object rather than a copy. Edits made through it change this profile
	 * directly and do not go through setSubnets, so they do not trigger its setModified call.
	 */
	public SubnetListData getSubnets() {
		return subnets;
	}

	public void setSubnets(SubnetListData subnets) {
		// setModified receives the old and new list references. The new list is then stored as is,
		// and null is not rejected.
		setModified(this.subnets, subnets);
		this.subnets = subnets;
	}

	public boolean isAllowRedirect() {
		return allowRedirect;
	}

	public void setAllowRedirect(boolean allowRedirect) {
		setModified(this.allowRedirect, allowRedirect);
		this.allowRedirect = allowRedirect;
	}
	
	public ClientPrintJobAuthorityType getPrintJobAuthority() {
		return printjobAuthority;
	}

	public void setPrintJobAuthority(ClientPrintJobAuthorityType printjobAuthority) {
		setModified(this.printjobAuthority, printjobAuthority);
		this.printjobAuthority = printjobAuthority;
	}

	public boolean isRequireGuestReleaseCode() {
		return requireGuestReleaseCode;
	}

	public void setRequireGuestReleaseCode(boolean requireGuestReleaseCode) {
		setModified(this.requireGuestReleaseCode, requireGuestReleaseCode);
		this.requireGuestReleaseCode = requireGuestReleaseCode;
	}
    
	public boolean isLinkMobileHidden() {
		return linkMobileHidden;
	}
	
	public void setLinkMobileHidden(boolean value) {
		// The parameter is named value here, but the old field value still goes to setModified
		// first, as in the other setters.
		setModified(this.linkMobileHidden, value);
		this.linkMobileHidden = value;
	}
	
	public String getJobSentMessage() {
		return jobSentMessage;
	}
	
    public void setJobSentMessage(String value) {
    	// Input that StrUtil.isEmpty reports as empty is replaced by the current message, so such
    	// a call keeps the existing text instead of clearing it.
    	if(StrUtil.isEmpty(value)) {
    		value = this.jobSentMessage;
    	} else {
    		// Text longer than 100 characters is cut to its first 99. For example, a 150-character
    		// message is stored as 99 characters, while a message of exactly 100 characters is
    		// kept whole.
    		if(value.length() > 100)
    			value = value.substring(0, 99);
    	}
    	// On empty input, setModified still runs, receiving the same string as both the old and
    	// the new value.
    	setModified(this.jobSentMessage, value);
        this.jobSentMessage = value;
    }

	public String getJobSentMessageBody() {
		return jobSentMessageBody;
	}
	
    public void setJobSentMessageBody(String value) {
    	// Empty input keeps the current body, the same way setJobSentMessage keeps its message.
    	if(StrUtil.isEmpty(value)) {
    		value = this.jobSentMessageBody;
    	} else {
    		// Bodies over 1024 characters are cut to their first 1023. For example, a
    		// 2000-character body is stored as 1023 characters, while a body of exactly 1024
    		// characters is stored unchanged.
    		if(value.length() > 1024)
    			value = value.substring(0, 1023);
    	}
    	// The empty check and the length cut both happen before setModified, so setModified sees
    	// the value that is actually stored.
    	setModified(this.jobSentMessageBody, value);
        this.jobSentMessageBody = value;
    }
}
