/*
 * Remembers whether a user name matches an LDAP price sheet rule, asking the GTX client once for
 * each user and rule key and keeping the answer until reset clears the map. Both methods lock the
 * instance, so a lookup and a reset never interleave.
 */
package com.valvizo.service;

import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdapRuleCache {
    private final static Logger log = LoggerFactory.getLogger(LdapRuleCache.class);

    private final Map<String, Boolean> cachedLdapRules;

    public LdapRuleCache() {
        this.cachedLdapRules = new HashMap<String, Boolean>();
    }

    /**
     * Reset cached rules.
     */
    public synchronized void reset() {
        this.cachedLdapRules.clear();
    }

    /**
     * Is user matches Ldap Price sheet rule ?
     *
     * @param ruleKey ldapPriceSheet rule
     * @param printJobUserName  user name
     * @return  true if user match rule
     */
    public synchronized boolean isUserMatchInLdap(int ruleKey, String printJobUserName) {
        boolean returnValue = false;
        // The user name is lowercased so that "Bob" and "bob" share one entry, e.g. "bob||7" for
        // rule 7.
        String mapKey = printJobUserName.toLowerCase() + "||" + ruleKey;

        if (cachedLdapRules.containsKey(mapKey)) {
            returnValue = cachedLdapRules.get(mapKey);
        } else {
            try {
                returnValue = AgentToGTXClientBean.getInstance().isLDAPPriceSheetRuleMatch(ruleKey, printJobUserName);
                cachedLdapRules.put(mapKey, returnValue);
            } catch (Exception ex) {
                log.debug("Unable to confirm LDAP rule matching.");
            }
        }
        return returnValue;
    }
}
