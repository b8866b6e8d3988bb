package com.valvizo.dispatch.action;

import com.valvizo.databean.LDAPDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.auth.LDAPEditAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.ldap.LDAPEntry;
import com.valvizo.ldap.LDAPManager;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.LDAP;
import com.valvizo.webtags.ButtonTag;

import java.util.List;

/**
 * Performs two operations based upon the value of {@link LDAPDirectoryBrowserAction#LDAP_SEARCH_KEY} key specified that does a BaseDN Search
 * against the LDAP Server associated with the LDAP Settings with key equal to {@link LDAPDirectoryBrowserAction#LDAP_KEY} key specified. The
 * BaseDN Search is results are returned in order to allow the administrator to select their BaseDN.
 * <ol>
 * {@link LDAPDirectoryBrowserAction#LDAP_KEY}
 * <li>REQUIRED. Integer key representing the LDAP Settings record to retrieve and base the search upon.</li>
 * {@link LDAPDirectoryBrowserAction#LDAP_SEARCH_KEY}
 * <li>The DN (Distinguished Name) of the node we are going to search upon.</li>
 * {@link LDAPDirectoryBrowserAction#LDAP_CANCEL_KEY}
 * <li>When present the directory browser screen that is normally displayed will not be displayed and the user will
 * be forwarded back to {@link LDAPEditAction} with the LDAP key set.</li>
 * </ol>
 */
public class LDAPDirectoryBrowserAction extends WebAction {

	public static final String LDAP_KEY = "ldapKey";

	public static final String LDAP_SEARCH_KEY = "searchKey";

	public static final String LDAP_BROWSE_KEY = "browse";

	public static final String LDAP_CANCEL_KEY = "cancel";

	public static final String LDAP_USE_KEY = "use";

	public LDAPDirectoryBrowserAction() {
	}

	@Override
	public boolean authorize() {
		// Browsing needs the rights of the LDAP edit page, and using a node as the BaseDN those of the LDAP save: a
		// logged-in admin with read, or for use write, access to the system policy ACL.
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		if (token == null || !token.getMembership().isAdmin())
			return false;
		if (ButtonTag.isPressed(getWebRequestData(), LDAP_USE_KEY))
			return token.getMembership().hasWriteAccess(ACLCode.SYSTEM_POLICY);
		return token.getMembership().hasReadAccess(ACLCode.SYSTEM_POLICY);
	}

	@Override
	public boolean validate() {
		Validator v = new Validator();
		v.check(InputCheck.isNumeric(getWebRequestData().getParameter(LDAP_KEY)), "A valid LDAP Key was not provided.");
		return checkValidator(v);
	}

	@Override
	public Dispatchable execute() {
		LDAPManager ldapManager = new LDAPManager();
		int ldapKey = Integer.parseInt(getWebRequestData().getParameter(LDAP_KEY));
		List<LDAPEntry> ldapSearchResult = null;
		String searchLocation;
		
		if (getWebRequestData().hasAttribute(LDAP_SEARCH_KEY)) {
			searchLocation = (String) getWebRequestData().getAttribute(LDAP_SEARCH_KEY);
		}
		else {
			searchLocation = getWebRequestData().getParameter(LDAP_SEARCH_KEY);
		}

		if (ButtonTag.isPressed(getWebRequestData(), LDAP_CANCEL_KEY) || ButtonTag.isPressed(getWebRequestData(), LDAP_USE_KEY)) {
			// persist our context just in case we just set the baseDN
			if (ButtonTag.isPressed(getWebRequestData(), LDAP_USE_KEY)) {
				try {
					// store just the node BaseDN which is based on the baseDN
					LDAPDataBean ldapDataBean=new LDAPDataBean();
					LDAP ldap=ldapDataBean.getLDAP(ldapKey);
					ldap.setBaseDN(searchLocation);
					ldapDataBean.persist(ldap);
				}
				catch (Exception ex) {
					this.getActionMessage().addToNegativeContent("Error setting BaseDN: " + ex.getMessage(), ex);
				}
			}
			// do not view the search results but go back to the EditView
			getWebRequestData().setAttribute(LDAP_KEY, new Integer(ldapKey));
			return this.getDispatchable(LDAPEditAction.class);
		}
		else {
			try {
				ldapManager.loadLdapSettings(ldapKey);

				// initially access root of baseDN for searching
				try {
					ldapSearchResult = ldapManager.browseDirectory(searchLocation);
				}
				catch (Exception ex) {
					this.getActionMessage().addToNegativeContent("Error performing LDAP (BaseDN) Search", ex);
				}

				if (ldapSearchResult == null) {
					ldapSearchResult = ldapManager.getBaseDNs();
					searchLocation = "";
				}

			}
			catch (Exception ex) {
				this.getActionMessage().addToNegativeContent("Error perform LDAP Search: " + ex.getMessage(), ex);
			}

			getWebRequestData().setAttribute(LDAP_KEY, new Integer(ldapKey));
			getWebRequestData().setAttribute("ldapSearchResults", ldapSearchResult);
			getWebRequestData().setAttribute(LDAP_SEARCH_KEY, searchLocation);
	
			return WebView.ldapDirectoryBrowser;
			
		}
	}

}
