/*
 * Renders the Web Client tab bar inside a parent ContainerTag whose type is "major", and throws a
 * JspException for any other parent. Which tabs appear depends on the client settings for the
 * request's location cookie, the logged-in user token, the licensed client count, and whether
 * cloud upload applies. The activeTab attribute marks one tab as "selected". It is then reduced by
 * the number of earlier tabs that were hidden. A trailing script sets the bar's left padding from
 * a separately computed tab count.
 */
package com.valvizo.webtags;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.action.InitialAction;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.paypoint.WebClientCookieAccessor;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.AppStateType;
import com.valvizo.value.ClientSettings;
import com.valvizo.webaction.user.UserAccountViewAction;
import com.valvizo.webaction.user.UserLoginAction;
import com.valvizo.webaction.user.UserPrintJobSelectionAction;
import com.valvizo.webaction.user.UserPrinterDirectoryAction;
import com.valvizo.webaction.user.netZcoreCloudPrinting.UserUploadAction;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class ContainerTabsWebClientTag extends ValviZoBaseTag implements
		Serializable {
	private static final long serialVersionUID = 1408179478546996685L;

	/**
	 * Tab numbers used in the comparisons below: 1 Mobile Printers, 2 My Print Jobs, 3 My Account,
	 * 4 Cloud Printing; 0 matches no tab, so nothing is selected.
	 */
	private int activeTab;

	public ContainerTabsWebClientTag() {
		super();

		init();
	}

	/**
	 * Resets activeTab for each page, so a reused tag instance does not keep the previous page's
	 * selection.
	 */
	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		init();
	}

	private void init() {
		activeTab = 0;
	}

	public int doStartTag() throws JspException {
		clearTag();

		ContainerTag containerTag = (ContainerTag) findAncestorWithClass(this,
				ContainerTag.class);
		if (containerTag == null) {
			throw new JspException("Cannot display " + this.getClass().getName()
					+ " without a parent " + ContainerTag.class.getName());
		}

		// A null type or any type other than "major" ends here with an exception.
		if (containerTag.getType() != null
				&& containerTag.getType().equals("major")) {
		} else {
			throw new JspException("Cannot display " + this.getClass().getName() + " without a " + "major"
					+ " parent type");
		}

		int tabCountToRemove = 0;

		WebDispatchSession webSession = getWebContext().getSession();
		ValviZoUserToken userToken = webSession.getLoggedInUserToken();
		// Upload applies only when the session holds "deviceIDParam" and cloud printing is
		// enabled; a guest user in that case sees only the upload tab.
		boolean showUpload = webSession.hasSessionAttribute("deviceIDParam")
				&& SystemProperties.getInstance().isCloudPrinting();

		String locationId = WebClientCookieAccessor
				.findLocation(getWebContext().getHttpRequest());
		ClientSettings clientSettings = CacheManager.getClientSettingsCache()
				.getClientSettingsForLocationId(locationId);
		// Without a Web Client profile there are no tabs to draw.
		if (clientSettings == null) {
			// Returning here writes no markup at all: no header div and no padding script.
			return SKIP_BODY;
		}

		// TAB Header
		print("<div class=\"webclient-tabs-wrap header\">");

		boolean showDirectoryTab = false;
		if (clientSettings.isShowPrinterDirectory()) {
			// Guest Users can only see the Upload Tab
			if (!(showUpload && userToken != null
					&& userToken.isGuestUser())) {
				// The selected class depends on the original activeTab, because the adjustment
				// below happens only after every tab has been printed.
				print("<div class=\""
						+ ("webclient-tab" + (activeTab == 1 ? " selected"
								: ""))
						+ "\" onclick=\"location.href='"
						+ Action.getActionURI(UserPrinterDirectoryAction.class)
						+ "'\" title=\"Search for Mobile Printers\">");
				print("<span>Mobile Printers</span>");
				print("</div>");
				showDirectoryTab = true;
			}
		}

		// Example: activeTab 3 with the directory tab hidden adds 1 here, so activeTab becomes 2
		// after rendering.
		if (!showDirectoryTab && activeTab > 1) {
			tabCountToRemove++;
		}

		// only full clients will have access to the jobs tab
		boolean showedJobsTab = false;
		// The jobs tab is offered to anonymous visitors and to tokens in the FullWebClient app
		// state.
		if (userToken == null
				|| userToken.getAppStateType().equals(
						AppStateType.FullWebClient)) {
			// Guest Users can only see the Upload Tab
			if (!(showUpload && userToken != null
					&& userToken.isGuestUser())) {
				
				// A licensed client count of zero or less hides the jobs tab, and its hidden slot
				// is then counted below.
				int allowedWebClients = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey().getClientLicenses();
				if(allowedWebClients > 0){
					// Anonymous visitors without upload are sent to login, anonymous visitors with
					// upload go to the initial action, and logged-in users go to job selection.
					if (userToken == null && !showUpload) {
						print("<div class=\""
								+ ("webclient-tab" + (activeTab == 2 ? " selected"
										: ""))
										+ "\" onclick=\"location.href='"
										+ Action.getActionURI(UserLoginAction.class)
										+ "'\" title=\"View and release your print jobs\">");
					}else if (userToken == null && showUpload){
						print("<div class=\""
								+ ("webclient-tab" + (activeTab == 2 ? " selected"
										: ""))
										+ "\" onclick=\"location.href='"
										+ Action.getActionURI(InitialAction.class)
										+ "'\" title=\"View and release your print jobs\">");
					}else{
						print("<div class=\""
								+ ("webclient-tab" + (activeTab == 2 ? " selected"
										: ""))
										+ "\" onclick=\"location.href='"
										+ Action.getActionURI(UserPrintJobSelectionAction.class)
										+ "'\" title=\"View and release your print jobs\">");
					}
					
					print("<span>My Print Jobs</span>");
					print("</div>");
					showedJobsTab = true;
				}
			}
		}

		if (!showedJobsTab && activeTab > 2) {
			tabCountToRemove++;
		}

		if (clientSettings.isShowMyAccountTab()) {
			// Guest Users can only see the Upload Tab
			if (!(showUpload && userToken != null
					&& userToken.isGuestUser())) {

				// Guest users never get the My Account tab, whether or not upload applies.
				if (!(userToken != null && userToken.isGuestUser())) {
					// Anonymous visitors are sent to login, while logged-in users open the account
					// view.
					if (userToken == null) {
						print("<div class=\""
								+ ("webclient-tab" + (activeTab == 3 ? " selected"
										: "")) 
										+ "\" onclick=\"location.href='"
										+ Action.getActionURI(UserLoginAction.class)
										+ "'\" title=\"View your account and history data\">");
					}else if (userToken == null
							&& showUpload) {
						print("<div class=\""
								+ ("webclient-tab" + (activeTab == 3 ? " selected"
										: ""))
										+ "\" onclick=\"location.href='"
										+ Action.getActionURI(InitialAction.class)
										+ "'\" title=\"View your account and history data\">");
					}  else {
						print("<div class=\""
								+ ("webclient-tab" + (activeTab == 3 ? " selected"
										: ""))
										+ "\" onclick=\"location.href='"
										+ Action.getActionURI(UserAccountViewAction.class)
										+ "'\" title=\"View your account and history data\">");
					}
					print("<span>My Account</span>");
					print("</div>");
				}
			}
		}

		// Guest Users can only see the Upload Tab
		if (showUpload) {
			// Anonymous visitors reach upload through the initial action; logged-in users go
			// straight to the upload action.
			if (userToken == null) {
				print("<div class=\""
						+ ("webclient-tab" + (activeTab == 4 ? " selected"
								: "")) + "\" onclick=\"location.href='"
						+ Action.getActionURI(InitialAction.class)
						+ "'\" title=\"Upload a file to the cloud\">");
			}
			else {
				print("<div class=\""
						+ ("webclient-tab" + (activeTab == 4 ? " selected"
								: "")) + "\" onclick=\"location.href='"
						+ Action.getActionURI(UserUploadAction.class)
						+ "'\" title=\"Upload a file to the cloud\">");
			}
			print("<span>Cloud Printing</span>");
			print("</div>");
		}
		
		// Only hidden directory and jobs tabs are counted, so a hidden My Account tab does not
		// shift the value that getActiveTab returns afterwards.
		activeTab = activeTab - tabCountToRemove;

		print("</div>");
		
		// The count starts at 1. It adds one each for upload and My Account when the user is not a
		// guest, and one for the directory when it is enabled, unless a guest has the device
		// parameter. Example: a non-guest with upload, account and directory enabled reaches 4.
		int numberOfTabs = 1;
		boolean isGuestUser = userToken != null && userToken.isGuestUser();
		
		if(!isGuestUser && showUpload){
			numberOfTabs++;
		}
		if(!isGuestUser && clientSettings.isShowMyAccountTab()){
			numberOfTabs++;
		}
		if(!isGuestUser || !webSession.hasSessionAttribute("deviceIDParam")){
			if(clientSettings.isShowPrinterDirectory()){
				numberOfTabs++;
			}
		}
		
		print("<script type=\"text/javascript\">");
		// One tab is centred with a 100px offset and the selected tab is widened to 200px. Two
		// tabs use 215px, four use 400px, and any other count uses 315px.
		if(numberOfTabs == 1){
			print("$('document').ready(function() {$('.webclient-tabs-wrap.header').css('padding-left', 'calc(50% - 100px)');$('.webclient-tabs-wrap.header .webclient-tab.selected').css('width', '200px');});");
		}
		else if(numberOfTabs == 2){
			print("$('document').ready(function() {$('.webclient-tabs-wrap.header').css('padding-left', 'calc(50% - 215px)');});");
		}
		else if(numberOfTabs == 4){
			print("$('document').ready(function() {$('.webclient-tabs-wrap.header').css('padding-left', 'calc(50% - 400px)');});");
		}
		else{
			print("$('document').ready(function() {$('.webclient-tabs-wrap.header').css('padding-left', 'calc(50% - 315px)');});");
		}
		print(" </script>");

		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		// Clears the tag buffer again, so nothing built for this tag carries into the next use.
		clearTag();

		return EVAL_PAGE;
	}

	public int getActiveTab() {
		return activeTab;
	}

	public void setActiveTab(int activeTab) {
		this.activeTab = activeTab;
	}

}
