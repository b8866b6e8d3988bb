/*
 * Authenticates logins against a directory server through JNDI and turns the matched entry into a
 * ValviZoUser wrapped in a ValviZoUserToken. setAuthSettingID must run first, because every login
 * path reads the ldapSettings it loads. Each login path opens an LDAPConnector and finds the
 * user's DN, either with a search filter or from a configured mask. It then collects the entry's
 * attributes, fills the user from them, and can look up a card number in a secondary database.
 * Finally it calls buildClassMembership on the still-open connector, which adds class keys to the
 * list that getExternalClassMembership returns.
 */
package com.valvizo.connector.authentication.ldap;

import com.valvizo.connector.authentication.AuthenticationPluginBase;
import com.valvizo.datasource.ConnectorDataSourceManager;
import com.valvizo.db.DataSource;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.ldap.LDAPConnector;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.types.LDAPAuthMethodType;
import com.valvizo.util.LDAPUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.LDAP;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.naming.AuthenticationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticates users against LDAP sources.
 */
public class LDAPAuthenticationPlugin extends AuthenticationPluginBase {

	private static final Logger log = LoggerFactory.getLogger(LDAPAuthenticationPlugin.class);

	/**
	 * Settings of the one LDAP source this instance authenticates against. The field is null until
	 * setAuthSettingID runs, and every login path dereferences it.
	 */
	private LDAP ldapSettings = null;
	
	private final LDAPUtil ldapUtil = new LDAPUtil();
	
	/**
	 * ValviZoClass keys collected by buildClassMembership. Nothing in this class removes entries
	 * from the list, and getExternalClassMembership returns this same object rather than a copy.
	 */
	private List<Integer> classMembership = new ArrayList<Integer>();

	/**
	 * Time limit for each search in milliseconds. It is read from the ldap.search.timeout system
	 * property when that parses as an integer, and is otherwise 5000.
	 */
	private static final int SEARCH_TIMEOUT = Integer.getInteger("ldap.search.timeout", 5000);
	
	/**
	 * Checks every active LDAP source for an entry whose account ID attribute
	 * matches the provided account ID.
	 *
	 * @param accountID The account ID to check for conflicts
	 * @return True if there is a conflict, false otherwise
	 * @throws Exception Declared by the plugin contract
	 */
	@Override
	public boolean isAccountIDInUse(String accountID) throws Exception {
		List<LDAP> ldapValues = null;
		try {
			// The list is fetched fresh on every call, so the check covers all sources that are
			// active now, not only the one in ldapSettings.
			ldapValues = ConnectorToGTXClientBean.getInstance().getAllActiveLDAPs();
			// With no active sources there is nothing to conflict with, so the answer is false; a
			// failure to fetch the list is also logged and reported as false.
			if (ldapValues.size() == 0) {
				log.error("LDAP Auth called but no LDAP Records found");
				return false;
			}
		} catch (Exception e) {
			log.error("Error retrieving LDAP settings", e);
			return false;
		}
		for (LDAP ldapValue : ldapValues) {
			// The account ID is escaped so that wildcard and parenthesis characters match
			// literally. For example, with attribute uid and input a*b the filter is (uid=a\2ab).
			String filter = '(' + ldapValue.getAttrAccountID() + '=' + escapeFilterValue(accountID) + ')';
			LDAPConnector ldapConnector = new LDAPConnector();
			ldapConnector.setLDAPSettings(ldapValue);
			try {
				ldapConnector.open();
				SearchControls sc = new SearchControls();
				sc.setTimeLimit(SEARCH_TIMEOUT);
				sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
				NamingEnumeration<SearchResult> ne = ldapConnector.search(ldapValue.getBaseDN(), filter, sc);
				// A single hit in any source is enough. Returning here still runs the finally
				// block, so the connector is closed.
				if (null != ne && ne.hasMoreElements()) {
					return true;
				}
			} catch (PartialResultException pe) {
			} catch (AuthenticationException ae) {
				// A PartialResultException is ignored silently, and bind and other errors are only
				// logged. In each case the loop moves on to the next source.
				log.debug("Invalid login for LDAP " + ldapValue.getLdapName());
			} catch (Exception e) {
				log.error("Unexpected error while authenticating LDAP", e);
			} finally {
				ldapConnector.close();
			}
		}

		// Reached only when no source returned a match.
		return false;
	}

	@Override
	public void setAuthSettingID(int id) throws Exception {
		// Loads the source settings that all later login calls on this instance read, so it must
		// be called before them.
		ldapSettings = ConnectorToGTXClientBean.getInstance().getLDAP(id);
	}

	/**
	 * This Class Membership list is populated during authentication.
	 * Any ValviZoClass keys that the user should be considered a member of
	 * will be placed in this list.
	 */
	@Override
	public List<Integer> getExternalClassMembership() {
		// Because the live list is returned, keys added by later logins on this instance also
		// appear in it.
		return classMembership;
	}

	@Override
	public ValviZoUserToken createUser(LoginRequestToken loginRequestToken) throws Exception {
		ValviZoUser user = null;
		
		// Users are created from the directory only in search-and-authenticate mode with a search
		// filter configured. Otherwise null is returned without contacting the server.
		if (ldapSettings.getAuthMethodType().equals(LDAPAuthMethodType.SEARCH_AND_AUTH) &&
				!StrUtil.isEmpty(ldapSettings.getSearchAuthFilter())) {
			
			// The connector is opened with the source's own credentials; no user password takes
			// part in this path.
			LDAPConnector ldapConnector = new LDAPConnector();
			ldapConnector.setLDAPSettings(ldapSettings);

			//open connection as search user
			ldapConnector.open();
			try {
				// search for user principal based on filters
				SearchControls sc = new SearchControls();
				sc.setTimeLimit(SEARCH_TIMEOUT);
				sc.setSearchScope(SearchControls.OBJECT_SCOPE);
				// The second scope call replaces the first, so the search covers the whole subtree
				// under the base DN.
				sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

				String realFilter = LDAPConnector.resolveUserMask(ldapSettings.getSearchAuthFilter(),
						loginRequestToken.getUsername(), false);

				NamingEnumeration<SearchResult> namingEnum = ldapConnector.search(ldapSettings.getBaseDN(),
						realFilter, sc);

				// A missing match, including a null enumeration, becomes an
				// AuthenticationException so the caller sees a failed lookup.
				if (namingEnum == null || !namingEnum.hasMoreElements()) {
					throw new AuthenticationException("Failed to find user: " +
							loginRequestToken.getUsername());
				}
				SearchResult searchResult = namingEnum.next();

				// This DN is used only for logging and for the group checks. The DN stored on the
				// user comes from the account-ID search below.
				String userPrincipal = searchResult.getNameInNamespace();
				
				sc = new SearchControls();
				sc.setTimeLimit(SEARCH_TIMEOUT);
				sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
				// A second search, by the account ID attribute with the escaped username, supplies
				// the entry whose attributes fill the user.
				namingEnum = ldapConnector.search(ldapSettings.getBaseDN(), '(' + ldapSettings.getAttrAccountID() + '=' +
						escapeFilterValue(loginRequestToken.getUsername()) +')', sc);

				SearchResult accountIdSearchResult = namingEnum.next();

				Map<String, Object> attributeMapAsSeenBySearchUser =
					ldapConnector.collectLDAPAttributes(accountIdSearchResult, null);

				user = new ValviZoUser();
				user.setActive(true);
				user.setLdapDN(accountIdSearchResult.getNameInNamespace());

				String classNameToMakeMember = null;
				// The key is matched ignoring case, while the value is then read using the
				// configured attribute name exactly as given.
				for (String attrId: attributeMapAsSeenBySearchUser.keySet()) {
					if (attrId.equalsIgnoreCase(ldapSettings.getAttrClass())) {
						classNameToMakeMember = (String)attributeMapAsSeenBySearchUser.get(ldapSettings.getAttrClass());
						break;
					}
				}

				ldapUtil.fillQuotaUserFromLDAPAttributes(user, attributeMapAsSeenBySearchUser, ldapSettings);

				// Runs after the attribute mapping, so the card number found in the database is
				// the one left on the user.
				if (ldapSettings.isUseAdditionalDBQuery()) {
					checkAdditionalDBQueryForCardNo(loginRequestToken, user);
				}

				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder().append("Creating user ").append(userPrincipal).
							append(" from LDAP source '").append(ldapSettings.getLdapName()).append('\'').
							append(" with accountId=").append(user.getAccountID()).
							append(" and refNo=").append(user.getRefNo()).toString());
				}
				
				// Must run before the finally block closes the connector, because the group and
				// filter checks search through it.
				buildClassMembership(userPrincipal, loginRequestToken.getUsername(), ldapConnector, classNameToMakeMember);
			} finally {
				ldapConnector.close();
			}
			return new ValviZoUserToken(user);
		}
		return null;
	}

	@Override
	protected ValviZoUserToken standardLogin(LoginRequestToken loginRequestToken) throws Exception {
		String principal = null;
		ValviZoUser user = null;
		
		Map<String, Object> attributeMapAsSeenBySearchUser = null;
		Map<String, Object> attributeMapAsSeenByRealUser = null;

		// In search-and-authenticate mode, the DN is found by a search as the search user.
		// Otherwise it is built directly from the user mask.
		if (ldapSettings.getAuthMethodType().equals(LDAPAuthMethodType.SEARCH_AND_AUTH) &&
		!StrUtil.isEmpty(ldapSettings.getSearchAuthFilter())) {
			
			LDAPConnector ldapConnector = new LDAPConnector();
			ldapConnector.setLDAPSettings(ldapSettings);

			//open connection as search user
			ldapConnector.open();
			try {
				// search for user principal based on filters
				SearchControls sc = new SearchControls();
				sc.setTimeLimit(SEARCH_TIMEOUT);
				sc.setSearchScope(SearchControls.OBJECT_SCOPE);
				sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

				String realFilter = LDAPConnector.resolveUserMask(ldapSettings.getSearchAuthFilter(),
						loginRequestToken.getUsername(), false);

				NamingEnumeration<SearchResult> namingEnum = ldapConnector.search(ldapSettings.getBaseDN(),
						realFilter, sc);
				if (namingEnum != null && namingEnum.hasMoreElements()) {
					SearchResult searchResult = namingEnum.next();

					principal = searchResult.getNameInNamespace();

					try {
						// Attributes read here are kept so the later bind does not have to read
						// them again. If reading fails, the map stays null and the user's own bind
						// reads them below.
						attributeMapAsSeenBySearchUser = ldapConnector.collectLDAPAttributes(searchResult, null);
					} catch (NamingException ex) {
						// We will try again as the real user below
						log.debug("Failed to read user's attributes as search user, will try as real user: " + ex.getMessage());
					}
				}

				// Covers both no match and a null enumeration.
				if (principal == null) {
					throw new AuthenticationException("Failed to find user: " +
							loginRequestToken.getUsername());
				}
				log.debug("Passed Auth for " + loginRequestToken.getUsername());
			} finally {
				ldapConnector.close();
			}
		} else {
			// Without a search, the principal comes from the configured user mask, with the base
			// DN appended when isAppendBaseDN is set.
			principal = LDAPConnector.resolveUserMask(ldapSettings.getUserMask(),
					loginRequestToken.getUsername(), ldapSettings.isAppendBaseDN());
			if (ldapSettings.isAppendBaseDN()) {
				principal = principal + ldapSettings.getBaseDN();
			}
		}

		// A second connector binds as the user: with the supplied password, or through
		// openAsAdminProxy with only the principal for SSO requests.
		LDAPConnector ldapConnector = new LDAPConnector();
		ldapConnector.setLDAPSettings(ldapSettings);
		try {
			if (loginRequestToken.isSsoLogonRequest()) {
				ldapConnector.openAsAdminProxy(principal);
			} else {
				ldapConnector.open(principal, loginRequestToken.getPassword());
			}

			// The entry is read as the user only when the search user yielded no attributes. The
			// principal is then replaced by the DN the server reports for the entry.
			if (attributeMapAsSeenBySearchUser == null || attributeMapAsSeenBySearchUser.size() == 0) {

				SearchResult searchResult = null;
				try {
					SearchControls scontrols = new SearchControls();
					scontrols.setTimeLimit(SEARCH_TIMEOUT);
					scontrols.setSearchScope(SearchControls.SUBTREE_SCOPE);
					NamingEnumeration<SearchResult> namingEnum = ldapConnector.search(principal,
							"(objectclass=*)", scontrols);
					searchResult = namingEnum.next();
					principal = searchResult.getNameInNamespace();
					attributeMapAsSeenByRealUser = ldapConnector.collectLDAPAttributes(searchResult, null);
				} catch (NameNotFoundException ex) {
				    // Only NameNotFoundException is wrapped in an AppException here; other naming
				    // errors propagate unchanged.
				    throw new AppException("Failed to retrieve LDAP attributes for " + principal +
				    		", and must be able to retrieve Account ID at a minimum: " + ex.getMessage(), ex);
				}
			}

			// When building target user we don't distinguish whether we got
			// the attributes using the search credentials or the real user
			// creds, so just set it to whichever we actually collected data as
			Map<String, Object> attributeMap = attributeMapAsSeenByRealUser != null ?
					attributeMapAsSeenByRealUser : attributeMapAsSeenBySearchUser;

			// The user always gets a DN, whether the attributes came from the search user or from
			// the user's own bind.
			user = new ValviZoUser();
			user.setActive(true);
			user.setLdapDN(principal);
			
			String classNameToMakeMember = null;
			for (String attrId: attributeMap.keySet()) {
				if (attrId.equalsIgnoreCase(ldapSettings.getAttrClass())) {
					classNameToMakeMember = (String)attributeMap.get(ldapSettings.getAttrClass());
					break;
				}
			}

			ldapUtil.fillQuotaUserFromLDAPAttributes(user, attributeMap, ldapSettings);

			// The typed password is put on the user only in its MD5Base64-encoded form.
			user.setPassword(MD5Base64.encode(loginRequestToken.getPassword()));

			if (ldapSettings.isUseAdditionalDBQuery()) {
				checkAdditionalDBQueryForCardNo(loginRequestToken, user);
			}

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder().append("Creating/Updating user ").append(principal).
						append(" from LDAP source '").append(ldapSettings.getLdapName()).append('\'').
						append(" with accountId=").append(user.getAccountID()).
						append(" and refNo=").append(user.getRefNo()).toString());
			}
			
			// The group checks run on the connector bound as the user, so they see only what that
			// binding may read.
			buildClassMembership(principal, loginRequestToken.getUsername(), ldapConnector, classNameToMakeMember);
		} finally {
			ldapConnector.close();
		}
		if (null != user) {
			return new ValviZoUserToken(user);
		} else {
			return null;
		}
	}

	@Override
	protected ValviZoUserToken authorizeSSOLogin(LoginRequestToken loginRequestToken) throws Exception {
		String principal = null;
		ValviZoUser user = null;
		
		Map<String, Object> attributeMapAsSeenBySearchUser = null;
		
		// This path uses only the search-user connection and never binds with a password.
		LDAPConnector ldapConnector = new LDAPConnector();
		ldapConnector.setLDAPSettings(ldapSettings);

		//open connection as search user
		ldapConnector.open();

		try {
			// search for user principal based on filters
			SearchControls sc = new SearchControls();
			sc.setTimeLimit(SEARCH_TIMEOUT);
			sc.setSearchScope(SearchControls.OBJECT_SCOPE);
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// When a domain filter is configured, the login's domain must match at least one entry
			// under the base DN before the user is looked up. A null or empty filter skips that
			// check.
			final String filterString = ldapSettings.getSearchDomainFilter();
			boolean verifyDomain = true;
			boolean userDomainFound = false;
			if (null != filterString && filterString.length() > 0) {
				final String domainFilter =
						LDAPConnector.resolveDomainMask(filterString, loginRequestToken.getDomainName());
				userDomainFound = ldapConnector.search(ldapSettings.getBaseDN(), domainFilter, sc).hasMore();
			} else {
				verifyDomain = false;
			}

			if (!verifyDomain || userDomainFound) { // no domain filter configured, or the domain was found
				final String realFilter = LDAPConnector.resolveUserMask(ldapSettings.getSearchAuthFilter(),
						loginRequestToken.getUsername(), false);

				ldapConnector.search(ldapSettings.getBaseDN(), realFilter, sc);

				NamingEnumeration<SearchResult> namingEnum = ldapConnector.search(ldapSettings.getBaseDN(),
						realFilter, sc);

				if (namingEnum != null && namingEnum.hasMoreElements()) {
					SearchResult searchResult = namingEnum.next();

					principal = searchResult.getNameInNamespace();

					try {
						attributeMapAsSeenBySearchUser = ldapConnector.collectLDAPAttributes(searchResult, null);
					} catch (NamingException ex) {
						log.debug("Failed to read user's attributes as search user, will try as real user: " + ex.getMessage());
					}
				}

				if (principal == null) {
					throw new AuthenticationException("Failed to find user: " +
							loginRequestToken.getUsername());
				}

				// The user is built only from attributes read as the search user; there is no
				// second bind in this path.
				user = new ValviZoUser();
				user.setActive(true);
				user.setLdapDN(principal);

				String classNameToMakeMember = null;
				for (String attrId: attributeMapAsSeenBySearchUser.keySet()) {
					if (attrId.equalsIgnoreCase(ldapSettings.getAttrClass())) {
						classNameToMakeMember = (String)attributeMapAsSeenBySearchUser.get(ldapSettings.getAttrClass());
						break;
					}
				}

				ldapUtil.fillQuotaUserFromLDAPAttributes(user, attributeMapAsSeenBySearchUser, ldapSettings);

				if (ldapSettings.isUseAdditionalDBQuery()) {
					checkAdditionalDBQueryForCardNo(loginRequestToken, user);
				}

				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder().append("Creating user ").append(principal).
							append(" from LDAP source '").append(ldapSettings.getLdapName()).append('\'').
							append(" with accountId=").append(user.getAccountID()).
							append(" and refNo=").append(user.getRefNo()).toString());
				}
				
				buildClassMembership(principal, loginRequestToken.getUsername(), ldapConnector, classNameToMakeMember);
			} else {
				// An unmatched domain is not treated as an error: user stays null and the method
				// returns null.
				log.debug("This LDAP connector does not contain the specified domain " + loginRequestToken.getDomainName());
			}
		} finally {
			ldapConnector.close();
		}
		if (null != user) {
			return new ValviZoUserToken(user);
		} else {
			return null;
		}
	}

	@Override
	protected ValviZoUserToken cardSwipeLogin(LoginRequestToken loginRequestToken) throws Exception {
		String principal = null;
		ValviZoUser user = null;
		
		String cardSwipe;
		try {
			// Any exception from parsing the swipe data is logged at debug level and yields null
			// instead of propagating.
			cardSwipe = parseCardSwipe(loginRequestToken.getCardSwipeData(), ldapSettings.getCardSwipeRegEx());
		} catch (Exception ex) {
			log.debug("Error parsing Card Swipe.", ex);
			return null;
		}

		LDAPConnector ldapConnector = new LDAPConnector();
		ldapConnector.setLDAPSettings(ldapSettings);

		//open connection as search user
		ldapConnector.open();
		try {
			// search for user principal based on filters
			SearchControls sc = new SearchControls();
			sc.setTimeLimit(SEARCH_TIMEOUT);
			sc.setSearchScope(SearchControls.OBJECT_SCOPE);
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// The same search filter as the username login is resolved here, with the parsed card
			// value in place of the username.
			String realFilter = LDAPConnector.resolveCardSwipeMask(ldapSettings.getSearchAuthFilter(),
					cardSwipe, false);

			NamingEnumeration<SearchResult> namingEnum = ldapConnector.search(ldapSettings.getBaseDN(),
					realFilter, sc);
			if (namingEnum != null && namingEnum.hasMoreElements()) {
				SearchResult searchResult = namingEnum.next();
				principal = searchResult.getNameInNamespace();
			}

			if (principal == null) {
				// The message names the username from the request, even though the search used the
				// card value.
				throw new AuthenticationException("Failed to find user: " +
						loginRequestToken.getUsername());
			}
			
			SearchControls scontrols = new SearchControls();
			scontrols.setTimeLimit(SEARCH_TIMEOUT);
			scontrols.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// The attributes are read again with an objectclass=* search rooted at the found DN.
			// The first result supplies both the attributes and the stored DN.
			namingEnum = ldapConnector.search(principal, "(objectclass=*)", scontrols);
			SearchResult searchResult = namingEnum.next();
			Map<String, Object> attributeMapAsSeenBySearchUser =
				ldapConnector.collectLDAPAttributes(searchResult, null);

			user = new ValviZoUser();
			user.setActive(true);
			user.setLdapDN(searchResult.getNameInNamespace());
			
			String classNameToMakeMember = null;
			for (String attrId: attributeMapAsSeenBySearchUser.keySet()) {
				if (attrId.equalsIgnoreCase(ldapSettings.getAttrClass())) {
					classNameToMakeMember = (String)attributeMapAsSeenBySearchUser.get(ldapSettings.getAttrClass());
					break;
				}
			}

			ldapUtil.fillQuotaUserFromLDAPAttributes(user, attributeMapAsSeenBySearchUser, ldapSettings);

			user.setPassword(MD5Base64.encode(loginRequestToken.getPassword()));

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder().append("Creating user ").append(principal).
						append(" from LDAP source '").append(ldapSettings.getLdapName()).append('\'').
						append(" with accountId=").append(user.getAccountID()).
						append(" and refNo=").append(user.getRefNo()).toString());
			}
			
			buildClassMembership(principal, loginRequestToken.getUsername(), ldapConnector, classNameToMakeMember);
		} finally {
			ldapConnector.close();
		}
		if (null != user) {
			return new ValviZoUserToken(user);
		} else {
			return null;
		}
	}

	/**
	 * Populates this plugin instance's list of ValviZoClass keys that the user
	 * should be considered a member of.  Falls back to the LDAP source's default
	 * class when no class name was found in the user's attributes.
	 */
	private void buildClassMembership(String principal, String username,
			LDAPConnector ldapConnector, String classNameToMakeMember) {
		
		ValviZoClass gpClass = null;
		
		// A class named in the user's attributes takes priority. The default class key is used
		// only when that name is empty, and -1 means there is no default.
		if (!StrUtil.isEmpty(classNameToMakeMember)) {
			try {
				gpClass = ConnectorToGTXClientBean.getInstance()
						.getValviZoClassByName(classNameToMakeMember);
				// An unknown class name adds nothing and does not fall back to the default key.
				if (gpClass != null) {
					classMembership.add(gpClass.getKey());
				}
			} catch (Exception e) {
				log.info("LDAP Post Auth Filter could not determine a ValviZo class for user's LDAP " +
						"class data of '" + classNameToMakeMember + '\'', e);
			}
		} else if (ldapSettings.getDefaultClassKey() != -1) {
			classMembership.add(ldapSettings.getDefaultClassKey());
		}

		Map<Integer, String[]> classLDAPGroupDNs = null;
		Map<Integer, String> classLDAPFilters = null;
		try {
			classLDAPGroupDNs = ConnectorToGTXClientBean.getInstance().getValviZoClassLDAPUserGroupDNs();
			classLDAPFilters = ConnectorToGTXClientBean.getInstance().getValviZoClassLDAPFilters();
		} catch (Exception ex) {
			log.error("Error in getting LDAP user group DNs and filters: " + ex.getMessage(), ex);
			// If the group and filter maps cannot be fetched, only the attribute or default class
			// added above is kept.
			return;
		}

		SearchControls sc = new SearchControls();
		// Object scope reads just the named entry: the group entry in the DN loop, and the user's
		// own entry in the filter loop. No time limit is set on these controls.
		sc.setSearchScope(SearchControls.OBJECT_SCOPE);

		for (Map.Entry<Integer, String[]> integerEntry:
			classLDAPGroupDNs.entrySet()) {
			String[] groupDNs = integerEntry.getValue();
			for (String groupDN : groupDNs) {
				try {
					NamingEnumeration<SearchResult> ne = ldapConnector.search(groupDN, "(objectclass=*)", sc);
					if (ne.hasMoreElements()) {
						SearchResult searchResult = ne.next();
						Map<String, Object> attrMap = ldapConnector.collectLDAPAttributes(searchResult,
								new String[]{"member", "uniqueMember"});
						Object memberValue = null;
						// member is preferred over uniqueMember when a group carries both.
						if (attrMap.containsKey("member")) {
							memberValue = attrMap.get("member");
						} else if (attrMap.containsKey("uniqueMember")) {
							memberValue = attrMap.get("uniqueMember");
						} else {
							log.info("LDAP Post Auth Group DN " + groupDN + " has no member or uniqueMember " +
									"attribute readable by " + principal);
						}

						if (memberValue != null) {
							boolean matched = false;
							// A multi-valued attribute arrives as a String[] and a single value as
							// a String. Either way the match is an exact, case-sensitive
							// comparison with the principal DN, so cn=user1,dc=ex does not match
							// cn=User1,dc=ex.
							if (!(memberValue instanceof String)) {
								String[] members = (String[]) memberValue;
								for (String member : members) {
									if (member.equals(principal)) {
										matched = true;
										break;
									}
								}
							} else {
								if (memberValue.equals(principal)) {
									matched = true;
								}
							}
							if (matched) {
								gpClass = ConnectorToGTXClientBean.getInstance()
										.getValviZoClassByClassKey(integerEntry.getKey());
								String className = gpClass.getClassName();

								// The contains check stops this loop from adding a key that is
								// already present, for example when two group DNs grant the same
								// class.
								if (!classMembership.contains(gpClass.getKey())) {
									if (log.isDebugEnabled()) {
										log.debug("LDAP Class Group DN for class " + className +
												" matched user " + username);
									}
									classMembership.add(gpClass.getKey());
								}
							}
						}
					} else {
						log.info("LDAP Post Auth Group DN " + groupDN + " appears to be missing or " +
								"unreadable by " + principal);
					}
				} catch (NamingException nex) {
					// Failures are logged for each group DN and the loop continues, so one
					// unreadable group does not stop the remaining checks.
					log.info("LDAP Post Auth Group DN check for " + groupDN +
							" caused a NamingException", nex);
				} catch (Exception e) {
					log.info("LDAP Post Auth Group DN check for " + groupDN +
							" caused a non-NamingException", e);
				}
			}
		}

		for (Map.Entry<Integer, String> integerStringEntry: classLDAPFilters.entrySet()) {
			String ldapFilter = integerStringEntry.getValue();
			try {
				// The filter is tested against the user's entry alone, so a class matches only
				// when the user's own entry satisfies it. For example, (department=Sales) matches
				// users whose entry holds that value.
				NamingEnumeration<SearchResult> ne = ldapConnector.search(principal, ldapFilter, sc);

				if (ne.hasMoreElements()) {
					gpClass = ConnectorToGTXClientBean.getInstance()
							.getValviZoClassByClassKey(integerStringEntry.getKey());
					String className = gpClass.getClassName();
					
					if (!classMembership.contains(gpClass.getKey())) {
						if (log.isDebugEnabled()) {
							log.debug("LDAP Class Filter for class " + className +
									" matched user " + username);
						}
						classMembership.add(gpClass.getKey());
					}
				}
			} catch (NamingException nex) {
				log.info("LDAP Post Auth Filter '" + ldapFilter + "' caused a NamingException", nex);
			} catch (Exception e) {
				log.info("LDAP Post Auth Filter '" + ldapFilter + "' caused a non-NamingException", e);
			}
		}
	}

	private void checkAdditionalDBQueryForCardNo(LoginRequestToken loginRequestToken, ValviZoUser user) throws Exception {
		DataSource dataSource = ConnectorDataSourceManager.getLiveDataSource(ldapSettings);
		DatabaseDriver dbDriver = dataSource.getDatabaseDriver();

		String sql = ldapSettings.getSqlQuery();
		// ${User} in the configured SQL is replaced by the username as returned by the driver's
		// getSqlString. replaceAll takes a regex, so the placeholder goes through makeRegExSafe,
		// and quoteReplacement stops $ or backslash in the value from being read as group
		// references.
		sql = sql.replaceAll(StrUtil.makeRegExSafe("${User}"),
				Matcher.quoteReplacement(dbDriver.getSqlString(loginRequestToken.getUsername())));

		log.debug("SQL to execute: " + sql);

		Connection connection = null;
		Statement statement = null;
		try {
			connection = dataSource.acquireConnection();
			statement = connection.createStatement();
			ResultSet rs = statement.executeQuery(sql);
			// Only the first row counts. The named column is used when dbAttrCardNo is set, and
			// column 1 otherwise.
			if (rs.next()) {
				if (StrUtil.isEmpty(ldapSettings.getDbAttrCardNo())) {
					user.setCardNo(rs.getString(1));
				} else {
					user.setCardNo(rs.getString(ldapSettings.getDbAttrCardNo()));
				}
			} else {
				log.info("Username " + loginRequestToken.getUsername() + " was not found in LDAP " +
						"secondary database lookup for a card number.");
			}
		} catch (Exception ex) {
			// After any failure the connection is passed to recover. A closed data source is then
			// reported as a DataAccessException, and any other failure is rethrown unchanged.
			dataSource.recover(connection);
			if (dataSource.isClosed()) {
				throw new DataAccessException("The database is not available");
			} else throw ex;
		} finally {
			try {
				// Closing the statement also closes its ResultSet. The inner finally releases the
				// connection even when that close fails.
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException ex) {
				log.debug("Error closing statement", ex);
			} finally {
				dataSource.releaseConnection(connection);
			}
		}
	}

	/**
	 * Escapes the characters that have a special meaning in an LDAP search
	 * filter value.
	 */
	private static String escapeFilterValue(String value) {
		// null is returned unchanged.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each special filter character becomes a backslash followed by its two-digit hex
			// code, so j*(a) becomes j\2a\28a\29. Every other character is copied through
			// unchanged.
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
