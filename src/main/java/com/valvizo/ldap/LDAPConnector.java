package com.valvizo.ldap;

import com.valvizo.exception.AppException;
import com.valvizo.tls.TLSCertificateUtil;
import com.valvizo.types.LDAPAuthMethodType;
import com.valvizo.types.LDAPAuthType;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.StrUtil;
import com.valvizo.value.LDAP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for LDAP connection and search functions. Attribute values are
 * collected as String or String[] entries.
 */
public class LDAPConnector {

	private static final Logger log = LoggerFactory.getLogger(LDAPConnector.class);

	/**
	 * Set only by a successful bind and cleared by close; search and getAttributes throw while it
	 * is null.
	 */
	private DirContext ctx = null;
	private LDAP ldapSettings = null;

	//the default connection timeout, in milliseconds.
	private static final int CONNECT_TIMEOUT = Integer.getInteger("ldap.connect.timeout", 5000);
	//the default read timeout
	private static final int READ_TIMEOUT = Integer.getInteger("ldap.read.timeout", 5000);


	public LDAPConnector() {
	}

	public void setLDAPSettings(LDAP ldapSettings) {
		this.ldapSettings = ldapSettings;
	}

	/**
	 * Open the connection as specified user. The user mask setting will be used
	 * if configured.
	 * @param username the username (can be in UPN [user@domain.local] or in DN form)
	 * @param password the password
	 * @throws AppException
	 */
	public void openAsUser(String username, String password) throws AppException {
		if (ldapSettings == null) throw new AppException("No LDAP Settings provided.");

		// The mask is resolved without a trailing comma, and the comma comes from appendBaseDN
		// below. E.g. mask "cn=${User}" and user "bob" give "cn=bob", then "cn=bob," plus the base
		// DN.
		String principal = StrUtil.isEmpty(ldapSettings.getUserMask()) ? username : resolveUserMask(ldapSettings.getUserMask(), username, false);
		if (ldapSettings.isAppendBaseDN()) {
			//append the base DN to the principal
			principal += ',' + ldapSettings.getBaseDN();
		}

		open(principal, password);
	}

	/**
	 * Open connection either anonymously, or as the Administrator, depending on whether
	 * the search user DN is set and the auth method type of the <code>ldapSettings</code>.
	 * @throws AppException
	 */
	public void open() throws AppException {
		if (ldapSettings == null) {
			throw new AppException("No LDAP Settings provided.");
		}
		//no search user configured
		if (StrUtil.isEmpty(ldapSettings.getSearchUserDN())) {
			openAnonymously();
		} else if (ldapSettings.getAuthMethodType().equals(LDAPAuthMethodType.SEARCH_AND_AUTH) ||
					ldapSettings.getAuthMethodType().equals(LDAPAuthMethodType.SEARCH_ONLY)) {
			//only open as Administrator if the auth and search method is set to SEARCH_*
			openAsAdmin();
		} else {
			// Any other auth method type binds anonymously, even when a search user DN is
			// configured.
			openAnonymously();
		}
	}

	/**
	 * Return the principal of the search user, with the base DN appended if configured.
	 */
	public String getAdminPrincipal() throws AppException {
		if (ldapSettings == null) {
			throw new AppException("No LDAP Settings provided.");
		}
		String adminPrincipal = ldapSettings.getSearchUserDN();
		if (ldapSettings.isAppendBaseDN()) {
			//append the base DN to the principal
			adminPrincipal += ',' + ldapSettings.getBaseDN();
		}
		return adminPrincipal;
	}

	/**
	 * Open the connection as the configured search user.
	 * @throws AppException
	 */
	public void openAsAdmin() throws AppException {
		if (ldapSettings == null) {
			throw new AppException("No LDAP Settings provided.");
		}
		String adminPrincipal = getAdminPrincipal();
		open(adminPrincipal, ldapSettings.getSearchUserPassword());
	}

	/**
	 * Open the connection as proxied admin user
	 * @param principal the proxied principal
	 * @throws AppException
	 */
	public void openAsAdminProxy(String principal) throws AppException {
		if (ldapSettings == null) {
			throw new AppException("No LDAP Settings provided.");
		}
		String adminPrincipal = getAdminPrincipal();
		open(adminPrincipal, ldapSettings.getSearchUserPassword(), principal);
	}

	/**
	 * Open the connection with the specified credential.
	 * @param principal
	 * @param password
	 * @throws AppException
	 */
	public void open(String principal, String password) throws AppException {
		open(principal, password, null);
	}

	/**
	 * Open the connection with the specified credential and proxy user.
	 * @param principal
	 * @param password
	 * @throws AppException
	 */
	private void open(String principal, String password, String proxiedPrincipal) throws AppException {
		if (ldapSettings == null) {
			throw new AppException("No LDAP Settings provided.");
		}

		// An LDAP simple bind with a name and an empty password is an unauthenticated bind that
		// checks no password, so it is refused before binding.
		if (StrUtil.isEmpty(password)) {
			throw new AppException("Password is required.");
		}

		String adminPrincipal = principal;

		Hashtable<String, String> env = new Hashtable<String, String>();
		configureInitialContext(env);

		env.put(Context.SECURITY_PRINCIPAL, principal);
		env.put(Context.SECURITY_CREDENTIALS, password);

		//need to switch it to SSL protocol if the Auth type is TLS
		if (ldapSettings.getAuthType().equals(LDAPAuthType.TLS)) {
		    env.put(Context.SECURITY_PROTOCOL, "ssl");
		    env.put(Context.SECURITY_AUTHENTICATION, "simple");
		    env.put("java.naming.ldap.factory.socket", "javax.net.ssl.SSLSocketFactory");
		    env.put("java.naming.ldap.version", "3");

		    //set the trust store if it has not already set
		    if (System.getProperty("javax.net.ssl.trustStorePassword") == null) {
		    	//by default use the cacerts that came with JRE
	        	String javaCaCerts = TLSCertificateUtil.getCACertsPath();
	        	// These are JVM-wide properties, so they apply to every later SSL connection in
	        	// the process. They are set only when no trust store password was set before, and
	        	// are never reset.
	        	System.setProperty("javax.net.ssl.trustStore", javaCaCerts);
	        	System.setProperty("javax.net.ssl.trustStorePassword", TLSCertificateUtil.getCACertsPassword());
	        }
		} else {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
		}

		if (proxiedPrincipal != null) {
			// Binds as the admin but acts for proxiedPrincipal. Only openAsAdminProxy passes a
			// non-null value.
			env.put("java.naming.security.sasl.authorizationId", proxiedPrincipal);
		}

		log.debug(ldapSettings.getLdapName() + " LDAP Auth for " + adminPrincipal);

		try {
			// ctx changes only when the bind succeeds. A failed bind leaves the previous value in
			// place.
			ctx = new InitialDirContext(env);
		} catch (NamingException ex) {
			String msg = ex.getMessage();
			String dueTo = null;
			// Only result code 49 is inspected. The "data" sub-codes below appear in Active
			// Directory messages. An unlisted sub-code leaves dueTo null, and the message then has
			// no parenthesis.
			if (msg.contains("LDAP: error code 49")) {
				//common error codes:
				if (msg.contains("data 525")) {
					dueTo = "user not found";
				} else if (msg.contains("data 52e")) {
					dueTo = "invalid credentials";
				} else if (msg.contains("data 530")) {
					dueTo = "not permitted to logon at this time";
				} else if (msg.contains("data 531")) {
					dueTo = "not permitted to logon at this workstation";
				} else if (msg.contains("data 532")) {
					dueTo = "password expired";
				} else if (msg.contains("data 533")) {
					dueTo = "account disabled";
				} else if (msg.contains("data 701")) {
					dueTo = "account expired";
				} else if (msg.contains("data 773")) {
					dueTo = "user must reset password";
				} else if (msg.contains("data 775")) {
					dueTo = "user account locked";
				}
			}

			throw new AppException("LDAP authentication for " + adminPrincipal + " failed" + ((dueTo == null) ? "" : " (" + dueTo + ')') + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * Open LDAP connection and bind anonymously.
	 *
	 * @throws AppException
	 */
	public void openAnonymously() throws AppException {
		if (ldapSettings == null) {
			throw new AppException("No LDAP Settings provided.");
		}

		Hashtable<String, String> env = new Hashtable<String, String>();
		configureInitialContext(env);

		try {
			ctx = new InitialDirContext(env);
		} catch (NamingException ex) {
			throw new AppException("LDAP anonymous bind failed: " + ex.getMessage(), ex);
		}
	}

	private void configureInitialContext(Hashtable<String, String> env) {
		// Timeouts are in milliseconds. Connect and read come from the ldap.connect.timeout and
		// ldap.read.timeout system properties and default to 5000 when unset or not a number.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, getServerURL());
	    env.put("com.sun.jndi.ldap.connect.timeout", Integer.toString(CONNECT_TIMEOUT));
	    env.put("com.sun.jndi.ldap.read.timeout", Integer.toString(READ_TIMEOUT));
	    env.put("com.sun.jndi.dns.timeout.initial", "2000");
	    env.put("com.sun.jndi.dns.timeout.retries", "3");
	    // Referrals are followed automatically, so a search can reach other servers named by the
	    // directory.
	    env.put(Context.REFERRAL, "follow");
	}

	/**
	 * Perform search with the specified search filter.
	 *
	 * @param name the name
	 * @param filter the filter
	 * @param searchControls the search controls
	 * @return Enumeration of SearchResult.
	 * @throws AppException
	 */
	public NamingEnumeration<SearchResult> search(String name, String filter, SearchControls searchControls) throws AppException, NamingException {
		if (ctx == null) throw new AppException("Connection to LDAP is not opened.");

		return ctx.search(name, filter, searchControls);
	}

	/**
	 * Wrapper for DirContext.getAttributes
	 * @param name
	 * @param attributes
	 * @return
	 * @throws AppException
	 * @throws NamingException
	 */
	public Attributes getAttributes(String name, String[] attributes) throws AppException, NamingException {
		if (ctx == null) throw new AppException("Connection to LDAP is not opened.");

		return ctx.getAttributes(name, attributes);
	}

	/**
	 * @param sr The SearchResult entry to collect as attributes.
	 * @param attributeIdFilter The list of Attribute ID (OID) to collect. Set to null if collect all attributes.
	 * @return the SearchResult entry as attributes in a Map.
	 * @throws NamingException
	 */
	public Map<String, Object> collectLDAPAttributes(SearchResult sr, String[] attributeIdFilter) throws NamingException {
		// A value is stored as a String when there is one and as a String[] when there are
		// several. Attributes with an empty ID or no values are left out. Ranged attributes are
		// stored under the ID without the range suffix.
		Map<String, Object> attributeMap = new HashMap<String, Object>();

		Attributes attributes = sr.getAttributes();
		NamingEnumeration<? extends Attribute> attrEnumeration = attributes.getAll();
		while (attrEnumeration.hasMoreElements()) {
			Attribute attr = attrEnumeration.next();
			if (attr == null) continue;
			String attrId = attr.getID();
			if (attrId.length() > 0) {

				if (attributeIdFilter != null) {
					//apply the filter
					boolean included = false;
					//the attribute id from LDAP can be different of the one in the filter list. We'll need to cater for range suffix. e.g. member;range=0-1499, member;range=1500-2928
					String compareAttrId = attrId.toLowerCase();
                                	//strip out the range segment for the comparison.
                                	if (compareAttrId.contains(";range=")) {
                                		// E.g. "Member;Range=0-1499" compares as "member" against
                                		// the filter.
                                		compareAttrId = compareAttrId.substring(0, compareAttrId.indexOf(";range="));
                                	}
					for (String includeId : attributeIdFilter) {
						//compare the attribute id case insensitively.
						if (includeId.equalsIgnoreCase(compareAttrId)) {
							included = true;
							break;
						}
					}
					if (!included) {
						//excluded
						continue;
					}
				}
				if (attr.size() == 1) {
					String value = attr.get().toString();
					attributeMap.put(attrId, value);
				} else if (attr.size() > 1) {
					if (!attrId.contains(";range=")) {
						//try to convert all values into String
						String[] values = new String[attr.size()];
						NamingEnumeration<?> valueEnumeration = attr.getAll();
						int index = 0;
						while (valueEnumeration.hasMoreElements()) {
							String value = valueEnumeration.next().toString();
							values[index++] = value;
						}
						attributeMap.put(attrId, values);
					} else {
						//ranged attribute. The remaining ranges need to be fetched separately.
						List<String> values = new ArrayList<String>();
						NamingEnumeration<?> valueEnumeration = attr.getAll();
						String[] idRangeParts = RegExPattern.PATTERN_SEMI.split(attrId);
						attrId = idRangeParts[0];
						//skip to range value after '='
						String range = idRangeParts[1].substring(idRangeParts[1].indexOf('=') + 1);
						// With range "0-1499", start is 0 and end is 1499, so the block size is
						// 1500.
						int startOfRange = Integer.parseInt(range.substring(0, range.indexOf('-')));
						int endOfRange = Integer.parseInt(range.substring(range.indexOf('-') + 1));
						Object value;
						int rangeIndex;
						//add the first set
						for (rangeIndex = startOfRange; rangeIndex <= endOfRange; rangeIndex++) {
							value = valueEnumeration.next();
							values.add(value.toString());
						}
						int rangeSize = endOfRange - startOfRange + 1;
						//Next, we shall determine if there are more attributes in next range.
						boolean rangeExhausted = false;
						// The loop ends only once a returned attribute ID ends in '*'.
						while (!rangeExhausted) {
							// Each request asks for the next block of the same size, e.g.
							// 1500-2999 after 0-1499.
							startOfRange += rangeSize;
							endOfRange += rangeSize;
							SearchControls rangedAttrSC = new SearchControls();
							rangedAttrSC.setTimeLimit(5000);
							rangedAttrSC.setSearchScope(SearchControls.OBJECT_SCOPE);
							// Only the later scope setting takes effect.
							rangedAttrSC.setSearchScope(SearchControls.SUBTREE_SCOPE);
							rangedAttrSC.setReturningAttributes(new String[]{ attrId + ";range=" + startOfRange + '-' + endOfRange });
							// Each further block needs a new search on the same entry through ctx,
							// so the connection must still be open here.
							NamingEnumeration<SearchResult> rangedAttrEnum = ctx.search(sr.getNameInNamespace(), "(objectclass=*)", rangedAttrSC);
							while (rangedAttrEnum != null && rangedAttrEnum.hasMoreElements()) {
								SearchResult rangedAttrSearchResult = rangedAttrEnum.next();
								NamingEnumeration<? extends Attribute> rangedAttribs = rangedAttrSearchResult.getAttributes().getAll();
								while (rangedAttribs != null && rangedAttribs.hasMoreElements()) {
									Attribute rangedAttrib = rangedAttribs.next();
									String rangedAttribId = rangedAttrib.getID();
									//The last range is returned with an end of *.
									//E.g. member;range=0-1499
									//     member;range=1500-*
									if (rangedAttribId.endsWith("*")) {
										rangeExhausted = true;
									}
									NamingEnumeration<?> rangedValues = rangedAttrib.getAll();
									rangeIndex = startOfRange;
									while (rangedValues != null && rangedValues.hasMoreElements()) {
										value = rangedValues.next();
										rangeIndex++;
										values.add(value.toString());
									}
								}
							}
						}
						String[] stringValues = new String[values.size()];
						values.toArray(stringValues);
						attributeMap.put(attrId, stringValues);
					}
				}
			}
		}
		return attributeMap;
	}

	/**
	 * Close the LDAP connection.
	 */
	public void close() {
		// Calling close again after a close does nothing. A failing close is logged at debug only,
		// and ctx then stays set.
		try {
			if (ctx != null) {
				ctx.close();
				ctx = null;
			}
		} catch (Exception ignored) {
			if (log.isDebugEnabled()) log.debug(ignored.getMessage(), ignored);
		}
	}

	private String getServerURL() {
		String formattedServerURL = ldapSettings.getUrl();
		if (ldapSettings.getUrl() == null) throw new IllegalArgumentException("Missing LDAP server parameter on LDAP settings");
		if (!ldapSettings.getUrl().toUpperCase().startsWith("LDAP:") && !ldapSettings.getUrl().toUpperCase().startsWith("LDAPS:")) {
			//if it is TLS... use ldaps
			if (ldapSettings.getAuthType().equals(LDAPAuthType.TLS)) {
				formattedServerURL = "ldaps://" + ldapSettings.getUrl();
			} else {
				formattedServerURL = "ldap://" + ldapSettings.getUrl();
			}
		}
		return formattedServerURL;
	}

	/**
	 * A null or empty mask gives "". Matcher.quoteReplacement keeps '$' and '\' in the user value
	 * literal. With trailingComma, "cn=${User}" and "bob" give "cn=bob,", ready for a base DN.
	 */
	public static String resolveUserMask(String mask, String user, boolean trailingComma) {
		if (mask == null || mask.length() == 0) return "";
		mask = mask.replaceAll(StrUtil.makeRegExSafe("${User}"), Matcher.quoteReplacement(user));
		//end with ',' so the base DN can be appended
		if (mask.charAt(mask.length() - 1) != ',' && trailingComma) {
			mask += ",";
		}
		return mask;
	}

        /**
         * Same substitution for ${Domain}, with no trailing comma option.
         */
        public static String resolveDomainMask(String mask, String domain) {
		if (mask == null || mask.length() == 0) return "";
		mask = mask.replaceAll(StrUtil.makeRegExSafe("${Domain}"), Matcher.quoteReplacement(domain));
		return mask;
	}


	/**
	 * Same as resolveUserMask, with ${CardID} as the placeholder.
	 */
	public static String resolveCardSwipeMask(String mask, String cardSwipe, boolean trailingComma) {
		if (mask == null || mask.length() == 0) return "";
		mask = mask.replaceAll(StrUtil.makeRegExSafe("${CardID}"), Matcher.quoteReplacement(cardSwipe));
		//end with ',' so the base DN can be appended
		if (mask.charAt(mask.length() - 1) != ',' && trailingComma) {
			mask += ",";
		}
		return mask;
	}
}
