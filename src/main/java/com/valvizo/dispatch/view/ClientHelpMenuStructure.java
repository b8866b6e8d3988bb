/*
 * Describes the client help menu as a single shared structure whose items are static HelpMenuItem
 * fields, each tied to UserHelpViewAction and a help view, with an override deciding per request
 * whether the item is offered. Static fields initialize in textual order, so instance is created
 * first and every later item receives it through getInstance(); moving instance below the items
 * would hand them null. Most availability checks look up client settings for the location found on
 * the HTTP request; the rest consult the license cache, the system policy cache or the stored pay
 * point.
 */
package com.valvizo.dispatch.view;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.key.ValviZoKey;
import com.valvizo.paypoint.WebClientCookieAccessor;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.PayPoint;
import com.valvizo.webaction.user.UserHelpViewAction;

/**
 * The ClientHelpMenuStructure is the menu structure that details the contents of the help menu on the Client tool. It is
 * populated with static fields for the main sections that constitute the content of the client help area.
 */
public class ClientHelpMenuStructure extends BaseHelpMenuStructure {

	/** The singleton instance of this class */
	private static final ClientHelpMenuStructure instance = new ClientHelpMenuStructure();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valvizo.dispatch.view.BaseMenuStructure#getActionParameterKey()
	 */
	@Override
	public String getActionParameterKey() {
		// Combined with isUseActionParameterKey returning true, a menu item's key reaches the help
		// action as the topicId parameter.
		return "topicId";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valvizo.dispatch.view.BaseMenuStructure#isUseActionParameterKey()
	 */
	@Override
	public boolean isUseActionParameterKey() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valvizo.dispatch.view.BaseMenuStructure#isRequiresUser()
	 */
	@Override
	public boolean isRequiresUser() {
		// With both requirement methods false, isRequiresAnyone is false, so the help menu needs
		// no logged-in user or administrator.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valvizo.dispatch.view.BaseMenuStructure#isRequiresAdmin()
	 */
	@Override
	public boolean isRequiresAdmin() {
		return false;
	}

	/**
	 * Get the single instance of this class.
	 * 
	 * @return singleton instance
	 */
	public static ClientHelpMenuStructure getInstance() {
		// Returns the instance built by the first static initializer; the menu item fields below
		// call this while the class is still initializing.
		return instance;
	}

	/**
	 * The PrinterDirectory main menu item
	 */
	public static HelpMenuItem PrinterDirectory = new HelpMenuItem(getInstance(), "Printer Directory", "Help with the Printer Directory screen", UserHelpViewAction.class, WebView.userHelpPrinterDirectoryView) {
		// No override in this class reads membership or valvizoKey; availability depends only on
		// the request's location, license data or system policy.
		@Override
		public boolean isAvailableToUser(final ValviZoMembership membership, final ValviZoKey valvizoKey, final WebActionContext context) {
			// The location id comes from the request, so the same item can be shown for one
			// location and hidden for another.
			final String locationId = WebClientCookieAccessor.findLocation(context.getHttpRequest());
			final ClientSettings clientSettings = CacheManager.getClientSettingsCache().getClientSettingsForLocationId(locationId);
			return clientSettings.isShowPrinterDirectory();
		}
	};

	/**
	 * The MyPrintJobs main menu item
	 */
	public static HelpMenuItem MyPrintJobs = new HelpMenuItem(getInstance(), "My Print Jobs", "Help with the My Print Jobs screen", UserHelpViewAction.class, WebView.userHelpMyPrintJobsView) {
		@Override
		public boolean isAvailableToUser(final ValviZoMembership membership, final ValviZoKey valvizoKey, final WebActionContext context) {
			// Uses the license count, not location settings: 0 client licenses hides the item, 1
			// or more shows it.
			final int allowedWebClients = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey().getClientLicenses();
			return allowedWebClients > 0;
		}
	};

	/**
	 * The MyAccount main menu item
	 */
	public static HelpMenuItem MyAccount = new HelpMenuItem(getInstance(), "My Account", "Help with the My Account screen", UserHelpViewAction.class, WebView.userHelpMyAccountView) {
		@Override
		public boolean isAvailableToUser(final ValviZoMembership membership, final ValviZoKey valvizoKey, final WebActionContext context) {
			final String locationId = WebClientCookieAccessor.findLocation(context.getHttpRequest());
			final ClientSettings clientSettings = CacheManager.getClientSettingsCache().getClientSettingsForLocationId(locationId);
			return clientSettings.isShowMyAccountTab();
		}
	};

	/**
	 * The PrinterConnect main menu item
	 */
	public static HelpMenuItem PrinterConnect = new HelpMenuItem(getInstance(), "Connecting To A Printer", "Help with the Connect To Printer screen", UserHelpViewAction.class, WebView.userHelpPrinterConnectView) {
		@Override
		public boolean isAvailableToUser(final ValviZoMembership membership, final ValviZoKey valvizoKey, final WebActionContext context) {
			final String locationId = WebClientCookieAccessor.findLocation(context.getHttpRequest());
			final ClientSettings clientSettings = CacheManager.getClientSettingsCache().getClientSettingsForLocationId(locationId);
			// Printer Directory, Connecting To A Printer and Submitting A Print Job all test
			// isShowPrinterDirectory, so one setting shows or hides all three.
			return clientSettings.isShowPrinterDirectory();
		}
	};

	/**
	 * The ValueAdd main menu item
	 */
	public static HelpMenuItem ValueAdd = new HelpMenuItem(getInstance(), "Adding Value To A Purse", "Help with the Add Amounts screen", UserHelpViewAction.class, WebView.userHelpValueAddView) {
		@Override
		public boolean isAvailableToUser(final ValviZoMembership membership, final ValviZoKey valvizoKey, final WebActionContext context) {
			final String locationId = WebClientCookieAccessor.findLocation(context.getHttpRequest());
			final ClientSettings clientSettings = CacheManager.getClientSettingsCache().getClientSettingsForLocationId(locationId);
			// Hidden prices override everything: with prices hidden the result is false; otherwise
			// either the account summary or the My Account tab is enough, e.g. summary off and tab
			// on gives true.
			return !clientSettings.isHidePricesAndBalances() && (clientSettings.isShowAccountSummary() || clientSettings.isShowMyAccountTab());
		}
	};

	/**
	 * The JobSubmit main menu item
	 */
	public static HelpMenuItem JobSubmit = new HelpMenuItem(getInstance(), "Submitting A Print Job", "Help with the Submit A Print Job screen", UserHelpViewAction.class, WebView.userHelpJobSubmitView) {
		@Override
		public boolean isAvailableToUser(final ValviZoMembership membership, final ValviZoKey valvizoKey, final WebActionContext context) {
			final String locationId = WebClientCookieAccessor.findLocation(context.getHttpRequest());
			final ClientSettings clientSettings = CacheManager.getClientSettingsCache().getClientSettingsForLocationId(locationId);
			return clientSettings.isShowPrinterDirectory();
		}
	};

	/**
	 * The PasswordChange main menu item
	 */
	public static HelpMenuItem PasswordChange = new HelpMenuItem(getInstance(), "Changing A Password", "Help with the Change Password screen", UserHelpViewAction.class, WebView.userHelpPasswordChangeView) {
		@Override
		public boolean isAvailableToUser(final ValviZoMembership membership, final ValviZoKey valvizoKey, final WebActionContext context) {
			final String locationId = WebClientCookieAccessor.findLocation(context.getHttpRequest());
			final ClientSettings clientSettings = CacheManager.getClientSettingsCache().getClientSettingsForLocationId(locationId);
			// The pay point is looked up only when the My Account tab is shown, so a hidden tab
			// skips the data access entirely.
			if (clientSettings.isShowMyAccountTab()) {
				try {
					// A new data bean reads the pay point for the key stored in the location's
					// client settings on every check, not through the cache used for the settings.
					final PayPoint payPoint = new PayPointDataBean().getPayPointByKey(clientSettings.getPayPointKey());
					return payPoint.isAllowPasswordChange();
				}
				catch (final DataAccessException e) {
					// A failed pay point lookup hides the item instead of passing the exception to
					// the caller.
					return false;
				}
			}
			else {
				return false;
			}
		}
	};

	/**
	 * The CopyPINChange main menu item
	 */
	public static HelpMenuItem CopyPINChange = new HelpMenuItem(getInstance(), "Setting A Print/Copy PIN", "Help with the Print/Copy PIN screen", UserHelpViewAction.class, WebView.userHelpCopyPINChangeView) {
		@Override
		public boolean isAvailableToUser(final ValviZoMembership membership, final ValviZoKey valvizoKey, final WebActionContext context) {
			// Depends only on the system-wide policy, so this item is shown or hidden for every
			// location alike.
			return CacheManager.getSystemPolicyCache().getSystemPolicy().isAllowCopyPINs();
		}
	};
}
