package com.valvizo.dispatch.action;

import com.valvizo.databean.LDAPDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.ldap.LDAPEntry;
import com.valvizo.ldap.LDAPManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.LDAP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LDAPAttributeBrowserAction extends WebAction {

	public static final String LDAP_KEY = "ldapKey";

	public static final String LDAP_CONTEXT_KEY = "context";

	public static final String LDAP_FILTER_KEY = "filter";

	public static final String LDAP_BROWSE_KEY = "browse";

	public LDAPAttributeBrowserAction() {
	}

	@Override
	public boolean authorize() {
		// Browsing needs the rights of the LDAP edit page: a logged-in admin with read access to the system policy ACL.
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		return token != null && token.getMembership().isAdmin() && token.getMembership().hasReadAccess(ACLCode.SYSTEM_POLICY);
	}

	@Override
	public boolean validate() {
		Validator v = new Validator();
		v.check(InputCheck.isNumeric(getWebRequestData().getParameter(LDAP_KEY)), "A valid LDAP Key was not provided.");
		return checkValidator(v);
	}

	@Override
	public Dispatchable execute() {
		int ldapKey = Integer.parseInt(getWebRequestData().getParameter(LDAP_KEY));
		LDAP ldap=null;
		try {
			ldap=(new LDAPDataBean()).getLDAP(ldapKey);
		}
		catch(DataAccessException dae) {
		}
		String baseDN = ldap.getBaseDN();

		// result from search directory
		List<LDAPEntry> ldapDirectorySearchResults = null;
		Map<String, List<Object>> ldapAttributeIdToValueMap = null;
		/**
		 * parent containers of the current context
		 */
		List<String> parentContainers = new ArrayList<String>();
		/**
		 * current value of text box used to enter search context
		 */
		String context = "";
		String filter = "";

		try {
			LDAPManager ldapManager = new LDAPManager();
			ldapManager.loadLdapSettings(ldapKey);

			// find out the context we should be browsing
			if (getWebRequestData().hasAttribute(LDAP_CONTEXT_KEY)) {
				context = (String) getWebRequestData().getAttribute(LDAP_CONTEXT_KEY);
			}
			else if (getWebRequestData().hasParameter(LDAP_CONTEXT_KEY)) {
				context = getWebRequestData().getParameter(LDAP_CONTEXT_KEY);
			}
			else if (getWebRequestData().getParameter(LDAP_CONTEXT_KEY) == null) {
				// populate initial context with baseDN
				context = baseDN;
			}

			if (getWebRequestData().hasAttribute(LDAP_FILTER_KEY)) {
				filter = (String) getWebRequestData().getAttribute(LDAP_FILTER_KEY);
			}
			else if (getWebRequestData().hasParameter(LDAP_FILTER_KEY)) {
				filter = getWebRequestData().getParameter(LDAP_FILTER_KEY);
			}

			try {
				// filter string was not passed in so we do a "browse"
				if(StrUtil.isEmpty(filter))
				{
					ldapDirectorySearchResults = ldapManager.browseDirectory(context);
					ldapAttributeIdToValueMap = ldapManager.getAttributes(context);
				}
				// else do a search
				else
				{
					String resolvedFilter=filter;
					if(!resolvedFilter.startsWith("("))
					{
						if(ldap.getSearchAuthFilter().contains("${User}"))
							resolvedFilter=ldap.getSearchAuthFilter().replaceAll(StrUtil.makeRegExSafe("${User}"), filter);
						else if(ldap.getSearchAuthFilter().contains("${CardID}"))
							resolvedFilter=ldap.getSearchAuthFilter().replaceAll(StrUtil.makeRegExSafe("${CardID}"), filter);
					}
					ldapDirectorySearchResults = ldapManager.searchDirectory(context, resolvedFilter, true);
					ldapAttributeIdToValueMap = ldapManager.getAttributes(context);
				}
			}
			catch (Exception ex) {
				this.getActionMessage().addToNegativeContent("Error performing LDAP (BaseDN) Search ", ex);
			}

			if (ldapDirectorySearchResults == null) {
				// browse did not return a list
				ldapDirectorySearchResults = ldapManager.getBaseDNs();
				context = "";
				ldapAttributeIdToValueMap = ldapManager.getAttributes(context);
			}

			// build the parent containers
			if (context.length() > 0) {
				parentContainers.add("");
				if(!StrUtil.isEmpty(baseDN) && context.contains(baseDN))
					parentContainers.add(baseDN);

				// Peel back context to just Nodes below baseDN
				// example: context=CN=Users,DC=TESTCO,DC=com
				// baseDN = DC=TESTCO,DC=com
				// we want contextWithoutBaseDN = CN=Users

				if (!StrUtil.isEmpty(baseDN) && !context.equals(baseDN)) {
					String contextWithoutBaseDN = context;
					if (!StrUtil.isEmpty(baseDN) && context.contains(baseDN))
						contextWithoutBaseDN = context.substring(0, context.indexOf(baseDN));

					// turn context into a list:
					String[] tokens = RegExPattern.PATTERN_COMMA .split(contextWithoutBaseDN);
					// add the tokens to the list in reverse order
					for (int i = tokens.length - 1; i >= 0; i--) {
						parentContainers.add(tokens[i]);
					}
				}
			}

		}
		catch (Exception ex) {
			this.getActionMessage().addToNegativeContent("Error performing LDAP Search: " + ex.getMessage(), ex);
		}

		getWebRequestData().setAttribute("ldapSettings", ldap);
		getWebRequestData().setAttribute("ldapKey", new Integer(ldapKey));
		getWebRequestData().setAttribute("ldapDirectorySearchResults", ldapDirectorySearchResults);
		getWebRequestData().setAttribute("ldapAttributeIdToValueMap", ldapAttributeIdToValueMap);
		getWebRequestData().setAttribute("parentContainers", parentContainers);
		getWebRequestData().setAttribute(LDAP_CONTEXT_KEY, context);
		getWebRequestData().setAttribute(LDAP_FILTER_KEY, filter);
		return WebView.ldapAttributeBrowser;
	}

}
