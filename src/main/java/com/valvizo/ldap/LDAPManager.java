/*
 * Runs directory queries against one configured LDAP server: loadLdapSettings reads the settings
 * for a key and builds the connector, and must be called before any other method. Every query
 * method opens the connector, runs a single search or attribute read, turns the results into
 * entries, maps or users, and closes the connector in a finally block. Browsing lists either the
 * server's naming contexts or the direct children of a DN. Account search builds a prefix-matching
 * filter from request fields and returns only users whose account ID is not yet in use, while the
 * rule check tests whether a given filter matches anything under the base DN.
 */
package com.valvizo.ldap;

import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.LDAPDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.AccountSearchRequest;
import com.valvizo.util.LDAPUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.LDAP;
import com.valvizo.value.QRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDAPManager {
    private static final Logger log = LoggerFactory.getLogger(LDAPManager.class);


    private LDAPConnector ldapConnector = null;
    private LDAP ldapSettings = null;

    public LDAPManager() {
    }

    /**
     * Replaces both the settings and the connector, so a manager can be pointed at another
     * configured directory by calling this again with another key.
     */
    public void loadLdapSettings(int key) throws DataAccessException {
        this.ldapSettings = new LDAPDataBean().getLDAP(key);
        this.ldapConnector = new LDAPConnector();
        this.ldapConnector.setLDAPSettings(this.ldapSettings);
    }

    public LDAP getLdapSettings() {
        return this.ldapSettings;
    }

    public List<LDAPEntry> browseDirectory(String currentDN) throws NamingException, AppException {
        // An empty DN lists the server's top-level naming contexts instead of the children of an
        // entry.
        if ((currentDN == null) || (currentDN.length() == 0))
            return getBaseDNs();

        return searchDirectory(currentDN, "(objectclass=*)", false);
    }

    public List<LDAPEntry> searchDirectory(String currentDN, String searchFilter, boolean subtreeSearch)
            throws NamingException, AppException {
        // An empty DN falls back to the configured base DN; it is checked again below because the
        // base DN itself may be null.
        if ((currentDN == null) || (currentDN.length() == 0)) {
            currentDN = this.ldapSettings.getBaseDN();
        }
        if (this.ldapConnector != null)
            try {
                this.ldapConnector.open();

                SearchControls sc = new SearchControls();
                // The search stops after 10000 ms or 20000 entries.
                sc.setTimeLimit(10000);
                sc.setCountLimit(20000L);
                // Without subtreeSearch the scope is one-level, so a browse shows only direct children.
                sc.setSearchScope(subtreeSearch ? SearchControls.SUBTREE_SCOPE : SearchControls.ONELEVEL_SCOPE);
                if (currentDN == null) {
                    currentDN = "";
                }
                NamingEnumeration<SearchResult> ne = this.ldapConnector.search(currentDN, searchFilter, sc);

                // Result names are relative to currentDN, so each entry also carries the DN it was
                // found under.
                return buildLDAPSearchResults(ne, currentDN);
            } finally {
                this.ldapConnector.close();
            }
        // Returns null only when no connector was built, that is, when loadLdapSettings was not
        // called.
        return null;
    }

    public List<LDAPEntry> getBaseDNs()
            throws NamingException, AppException {
        if (this.ldapConnector != null) {
            try {
                this.ldapConnector.open();

                // Reading the namingContexts attribute of the empty name (the root entry) returns
                // the DNs of the server's top-level trees.
                Attributes attrs = this.ldapConnector.getAttributes("", new String[]{"namingContexts"});
                return buildLDAPSearchResults(attrs);
            } finally {
                this.ldapConnector.close();
            }
        }
        return null;
    }

    public java.util.Map<String, List<Object>> getAttributes(String searchDN) throws NamingException, AppException {
        if (this.ldapConnector != null) {
            try {
                this.ldapConnector.open();
                SearchControls sc = new SearchControls();
                // The read stops after 5000 ms or 1000 entries.
                sc.setTimeLimit(5000);
                sc.setCountLimit(1000L);
                // Object scope reads only the named entry itself, and only the first result is used.
                sc.setSearchScope(SearchControls.OBJECT_SCOPE);
                if (searchDN == null) {
                    searchDN = "";
                }
                NamingEnumeration<SearchResult> ne = this.ldapConnector.search(searchDN, "(objectclass=*)", sc);

                // Returns null when the DN has no entry, so callers must tell a missing entry
                // apart from one with no attributes.
                if (ne.hasMoreElements()) {
                    SearchResult searchResult = ne.next();
                    return buildAttributeMap(searchResult.getAttributes());
                }

                return null;
            } finally {
                this.ldapConnector.close();
            }
        }
        return null;
    }

    // Build LDAP entries for a specified search
    private List<LDAPEntry> buildLDAPSearchResults(NamingEnumeration<SearchResult> enumeration, String targetContext)
            throws NamingException {
        List<LDAPEntry> searchResults = new ArrayList<LDAPEntry>();

        while (enumeration.hasMoreElements()) {
            SearchResult searchResult = enumeration.next();
            // Each entry pairs the result name, relative to the search base, with that base.
            searchResults.add(new LDAPEntry(searchResult.getName(), targetContext));
        }

        return searchResults;
    }

    // Build LDAP entries from a attribute list.
    private List<LDAPEntry> buildLDAPSearchResults(Attributes attrs) throws NamingException {
        List<LDAPEntry> searchResults = new ArrayList<LDAPEntry>();

        NamingEnumeration<String> ne = attrs.getIDs();
        while (ne.hasMoreElements()) {
            String attrId = ne.next();
            Attribute attr = attrs.get(attrId);

            for (int attrIndex = 0; attrIndex < attr.size(); attrIndex++) {
                // Each naming context value is already a full DN, so the entry gets an empty
                // context; the cast treats every value as a string.
                searchResults.add(new LDAPEntry((String) attr.get(attrIndex), ""));
            }
        }

        return searchResults;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private java.util.Map<String, List<Object>> buildAttributeMap(Attributes attributes) throws NamingException {
        java.util.Map<String, List<Object>> attributeIdToValueListMap = new HashMap<String, List<Object>>();

        NamingEnumeration attributeIDNamingEnum = attributes.getIDs();
        while (attributeIDNamingEnum.hasMoreElements()) {
            String attrId = (String) attributeIDNamingEnum.next();
            Attribute attr = attributes.get(attrId);
            List<Object> attributeValues = new ArrayList<Object>();
            NamingEnumeration attributeValueNamingEnum = attr.getAll();

            while (attributeValueNamingEnum.hasMoreElements()) {
                Object attributeValue = attributeValueNamingEnum.next();

                // Binary values become hex text with a prefix, so bytes 0x01 0xAB appear as
                // "hex:01ab"; all other values use toString.
                if ( attributeValue instanceof byte[] ) {
                    attributeValues.add( "hex:" + new String( Hex.encode( (byte[])attributeValue ) ) );
                }
                else {
                    attributeValues.add( attributeValue.toString() );
                }
            }

            // A HashMap keeps no order, so attribute IDs come back in no fixed order.
            attributeIdToValueListMap.put(attrId, attributeValues);
        }

        return attributeIdToValueListMap;
    }

    /**
     * Uses groupNames as the LDAP filter and returns true when at least one entry under the base
     * DN matches it. Empty group names or a rule without an LDAP key give false at once. Missing
     * settings, a partial result, a failed login or any other error fall through to the rule's own
     * setting for failures.
     */
    public boolean isLDAPPriceSheetRuleMatch(QRule qRule, String groupNames) {
        if ((groupNames == null) || (groupNames.trim().length() == 0)) {
            return false;
        }
        if ((qRule == null) || (qRule.getLdapKey() == null)) {
            return false;
        }
        if (this.ldapSettings == null) {
            log.info("matchPriceSheetRule skipping invalid LDAP filter " + qRule.getLdapKey());
        } else try {
            this.ldapConnector.open();

            SearchControls sc = new SearchControls();
            sc.setTimeLimit(5000);
            sc.setSearchScope(SearchControls.OBJECT_SCOPE);
            // The second call replaces the first, so the search covers the whole subtree under the
            // base DN.
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            NamingEnumeration<SearchResult> ne = this.ldapConnector.search(this.ldapSettings.getBaseDN(), groupNames, sc);

            // Only whether some entry matched is checked; the entries themselves are not read.
            if ((ne != null) && (ne.hasMoreElements())) {
                log.debug("matchPriceSheetRule matched LDAP filter " + this.ldapSettings.getLdapName());
                return true;
            }

            return false;
        } catch (PartialResultException localPartialResultException) {
        } catch (AuthenticationException ae) {
            log.debug("Invalid login for LDAP " + this.ldapSettings.getLdapName());
        } catch (Exception e) {
            log.error("Unexpected error while matching LDAP attributes", e);
        } finally {
            this.ldapConnector.close();
        }
        // Reached after missing settings or any caught error; the finally block has already closed
        // the connector.
        return qRule.isAllowLdapRuleOnFailure();
    }

    // Escapes characters that would change the structure of an LDAP filter
    private static String escapeFilterValue(String value) {
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Adds one prefix-match term to a filter. With no previous filter, attribute cn and value Jo
     * give "(cn=Jo*)"; then attribute mail and value x give "(&(cn=Jo*)(mail=x*))". A third term
     * wraps that again in a new (&...). An empty value or attribute returns the previous filter
     * unchanged, or an empty string when there is none.
     */
    private String buildFilter(String value, String attribute, String previousFilter) {
        StringBuilder filter = new StringBuilder();

        if ((StrUtil.isEmpty(value)) || (StrUtil.isEmpty(attribute))) {
            if (!StrUtil.isEmpty(previousFilter))
                filter.append(previousFilter);
        } else {
            if (!StrUtil.isEmpty(previousFilter)) {
                filter.append("(&");
                filter.append(previousFilter);
            }
            filter.append('(');
            filter.append(attribute);
            filter.append('=');
            filter.append(escapeFilterValue(value));
            filter.append("*)");

            if (!StrUtil.isEmpty(previousFilter)) {
                filter.append(')');
            }
        }
        return filter.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<ValviZoUser> findUsersByAccountSearchRequest(AccountSearchRequest searchRequest)
            throws NamingException, AppException {
        String filter = null;
        // Each request field that has a value and a configured attribute adds one prefix term, and
        // all terms are combined with AND in the order shown.
        filter = buildFilter(searchRequest.getAccountId(), this.ldapSettings.getAttrAccountID(), filter);
        filter = buildFilter(searchRequest.getFirstName(), this.ldapSettings.getAttrFirstName(), filter);
        filter = buildFilter(searchRequest.getLastName(), this.ldapSettings.getAttrLastName(), filter);
        filter = buildFilter(searchRequest.getEmail(), this.ldapSettings.getAttrEmail(), filter);
        filter = buildFilter(searchRequest.getCardNo(), this.ldapSettings.getAttrCardNo(), filter);
        filter = buildFilter(searchRequest.getRefNum(), this.ldapSettings.getAttrRefNum(), filter);
        // With no criteria at all, the search matches every object under the base DN.
        if (StrUtil.isEmpty(filter)) {
            filter = "(objectclass=*)";
        }
        List<ValviZoUser> userList = new ArrayList<ValviZoUser>();
        AccountDataBean accountDataBean = new AccountDataBean();

        if (this.ldapConnector != null) {
            try {
                this.ldapConnector.open();
                SearchControls sc = new SearchControls();
                sc.setTimeLimit(10000);
                // The search stops after 10000 ms or 5000 entries.
                sc.setCountLimit(5000L);
                sc.setSearchScope(SearchControls.OBJECT_SCOPE);
                // As in the rule check, the later call wins and the search covers the whole
                // subtree.
                sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
                NamingEnumeration<SearchResult> ne = this.ldapConnector.search(this.ldapSettings.getBaseDN(), filter, sc);

                LDAPUtil ldapUtil = new LDAPUtil();
                while (ne.hasMoreElements()) {
                    SearchResult searchResult = ne.next();
                    java.util.Map<String, Object> attributeMapAsSeenBySearchUser = this.ldapConnector.collectLDAPAttributes(searchResult, null);
                    ValviZoUser user = new ValviZoUser();
                    // The full DN of the entry is stored on the user, in addition to the
                    // attributes copied by LDAPUtil.
                    user.setLdapDN(searchResult.getNameInNamespace());
                    ldapUtil.fillQuotaUserFromLDAPAttributes(user, attributeMapAsSeenBySearchUser, this.ldapSettings);
                    // Entries whose attributes give no account ID, or whose ID is already used by
                    // an account, are left out, so only users that could still be added come back.
                    if ((user.getAccountID() != null) && (!accountDataBean.isAccountIDInUse(user.getAccountID()))) {
                        userList.add(user);
                    }
                }
            } finally {
                this.ldapConnector.close();
            }
        }
        // The list is empty, not null, when nothing matched or no connector was built.
        return userList;
    }
}
