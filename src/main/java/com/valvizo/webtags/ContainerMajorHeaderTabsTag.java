package com.valvizo.webtags;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.action.Action;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.paypoint.WebClientCookieAccessor;
import com.valvizo.types.AppStateType;
import com.valvizo.value.ClientSettings;
import com.valvizo.webaction.user.UserAccountViewAction;
import com.valvizo.webaction.user.UserLoginAction;
import com.valvizo.webaction.user.UserPrintJobSelectionAction;
import com.valvizo.webaction.user.UserPrinterDirectoryAction;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * <p>Builds the special "tab" set for the "major" container type.</p>
 */
public class ContainerMajorHeaderTabsTag extends ValviZoBaseTag implements Serializable {
	private static final long serialVersionUID = 1408179478546996685L;

	private int activeTab;

	public ContainerMajorHeaderTabsTag() {
		init();
	}

	@Override
	public void setPageContext(PageContext pageContext) {
		// Clean out data for the next usage.
		super.setPageContext(pageContext);
		init();
	}

	private void init() {
		activeTab = 0;
	}

	@Override
	public int doStartTag() throws JspException
	{
		clearTag();

		ContainerTag containerTag = (ContainerTag)findAncestorWithClass(this,
				ContainerTag.class);
		// Unlike the other container tags, this one fails with a JspException instead of running
		// into a null parent.
		if (containerTag == null) {
			throw new JspException("Cannot display " + getClass().getName()
					+ " without a parent " + ContainerTag.class.getName());
		}
		if (containerTag.getType()==null || !containerTag.getType().equals(ContainerHeaderTag.SPECIAL_MAJOR_CONTAINER)) {
			throw new JspException("Cannot display " + getClass().getName()
					+ " without a " + ContainerHeaderTag.SPECIAL_MAJOR_CONTAINER + " parent type");
		}

		// activeTab counts a fixed tab order, with 1 as the directory, 2 as the jobs tab and 3 as
		// the account tab; each hidden tab before the active one lowers its final position by one.
		int tabCountToRemove = 0;

		//make our header tab
		WebDispatchSession webSession = getWebContext().getSession();
		ValviZoUserToken userToken = webSession.getLoggedInUserToken();
		String locationId = WebClientCookieAccessor.findLocation(getWebContext().getHttpRequest());
		ClientSettings clientSettings = CacheManager.getClientSettingsCache().getClientSettingsForLocationId(locationId);

		//first make inner header tag
		ContainerHeaderTag containerHeader = new ContainerHeaderTag();
		containerHeader.setParent(this);
		containerHeader.setPageContext(pageContext);
		containerHeader.doStartTag();

		/*
		 * Now lets print the "Mobile Printers" directory tab
		 */
		print("<div class=\"webclient-tabs-wrap\">");

		boolean showDirectoryTab = false;
		// clientSettings is used without a null check, so settings must exist for the location
		// found in the cookie.
		if (clientSettings.isShowPrinterDirectory()) {
			print("<div class=\"webclient-tab" + (activeTab == 1?" selected":"") + "\" onclick=\"location.href='" + Action.getActionURI(UserPrinterDirectoryAction.class) + "'\" title=\"Search for Mobile Printers\">");
			print("<span>Mobile Printers</span>");
			print("</div>");
			showDirectoryTab = true;
		}

		// Directory is hidden and the active tab comes after it, so its position moves down by
		// one.
		if (!showDirectoryTab && activeTab > 1) {
			tabCountToRemove++;
		}
		/*
		 * Now for the "My Print Jobs" tab, shown only for the full web client
		 * (or when nobody is logged in) and when web client licenses exist
		 */
		boolean showedJobsTab = false;
		// Visitors who are not logged in see this tab too; it leads them to the login page.
		if (userToken == null || userToken.getAppStateType().equals(AppStateType.FullWebClient)) {
			int allowedWebClients = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey().getClientLicenses();
    		if (allowedWebClients > 0) {
    			if (userToken == null) {
    				//if the user token is null then they aren't logged in yet so send them to the login page
    				print("<div class=\"webclient-tab" + (activeTab == 2?" selected":"") + "\" onclick=\"location.href='" + Action.getActionURI(UserLoginAction.class) + "'\" title=\"View and release your print jobs\">");
    			}else {
    				//already logged in so pull up the job selection for release
    				print("<div class=\"webclient-tab" + (activeTab == 2?" selected":"") + "\" onclick=\"location.href='" + Action.getActionURI(UserPrintJobSelectionAction.class) + "'\">");
    			}
    			print("<span>My Print Jobs</span>");
    			print("</div>");
    			showedJobsTab = true;
    		}
    	}
		// Jobs tab hidden before the active tab, so its position moves down by one again.
		if (!showedJobsTab && activeTab > 2) {
			tabCountToRemove++;
		}

		/*
		 * My Account Tab
		 */
		if (clientSettings.isShowMyAccountTab()) {
			//only do for logged in or if no user is logged in
			if (userToken == null || !userToken.isGuestUser()) {
				if (userToken == null) {
					//if the user token is null then they aren't logged in yet so send them to the login page
    				print("<div class=\"webclient-tab" + (activeTab == 3?" selected":"") + "\" onclick=\"location.href='" + Action.getActionURI(UserLoginAction.class) + "'\" title=\"View your account and history data\">");
    			}else {
    				//already logged in so pull up the account view
    				print("<div class=\"webclient-tab" + (activeTab == 3?" selected":"") + "\" onclick=\"location.href='" + Action.getActionURI(UserAccountViewAction.class) + "'\">");
    			}
    			print("<span>My Account</span>");
    			print("</div>");
			}
		}
		// With the directory hidden and an activeTab of 3, this gives 2, the account tab's place
		// among the tabs actually shown.
		activeTab = activeTab - tabCountToRemove;

		//finish header tag
		containerHeader.setActiveTab(activeTab);
		// No tab tags are run inside the header, so its tab count stays 0 and it writes its filler
		// cell.
		containerHeader.doEndTag();


		//close the tab table division
		print("</div>");

		// The body is skipped because all the tabs are built in code here.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException
	{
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
