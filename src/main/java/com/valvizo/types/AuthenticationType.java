package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys for authentication types.
 */
public class AuthenticationType implements Serializable {

    private static final long serialVersionUID = -8049248608394658695L;
    /**
     * Declared before the constants so that their constructors can register into it.
     */
    private static final Map<Integer, AuthenticationType> keyToTypeMap = new HashMap<Integer, AuthenticationType>();

    /**
     * Keys must be unique; a repeated key would replace the earlier type in findByKey.
     */
    public static final int AUTH_VALVIZO_KEY = 0;
    public static final int AUTH_LDAP_KEY = 1;
    public static final int AUTH_NDS_KEY = 2;
    public static final int AUTH_EXT_COMMAND_KEY = 3;
    public static final int AUTH_EXT_DBQUERY_KEY = 4;
    public static final int AUTH_EXT_DBCONNECT_KEY = 5;
    public static final int AUTH_EXT_SSH_KEY = 6;
    public static final int AUTH_NETZCORE_KEY = 7;

    private String description;
    private int key;
    private boolean usernameLookupSupported;

    /**
     * The third argument says whether a user can be looked up by name; it is false for NDS,
     * DatabaseConnect, SSH and NCA.
     */
    public static AuthenticationType ValviZo = new AuthenticationType(AUTH_VALVIZO_KEY, "ValviZo", true);
    public static AuthenticationType LDAP = new AuthenticationType(AUTH_LDAP_KEY, "LDAP", true);
    public static AuthenticationType NDS = new AuthenticationType(AUTH_NDS_KEY, "NDS", false);
    public static AuthenticationType ExternalCommand = new AuthenticationType(AUTH_EXT_COMMAND_KEY, "External Command", true);
    public static AuthenticationType DatabaseQuery = new AuthenticationType(AUTH_EXT_DBQUERY_KEY, "Database Query", true);
    public static AuthenticationType DatabaseConnect = new AuthenticationType(AUTH_EXT_DBCONNECT_KEY, "Database Connect", false);
    /**
     * These constants are not final, so reassigning one leaves the old instance registered in the
     * map.
     */
    public static AuthenticationType SSH = new AuthenticationType(AUTH_EXT_SSH_KEY, "SSH Auth", false);
    public static AuthenticationType NCA = new AuthenticationType(AUTH_NETZCORE_KEY, "AVRO Auth", false);

    /**
     * Private constructor.
     * 
     * @param key
     * @param description
     * @param usernameLookupSupported
     */
    private AuthenticationType(int key, String description, boolean usernameLookupSupported) {
	this.description = description;
	this.key = key;
	this.usernameLookupSupported = usernameLookupSupported;
	AuthenticationType.keyToTypeMap.put(key, this);
    }

    /**
     * Is our object the same?
     */
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj instanceof AuthenticationType) {
	    return (obj.hashCode() == this.hashCode());
	}
	return false;
    }

    /**
     * Get the Hash Code
     */
    public int hashCode() {
	return this.key;
    }

    /**
     * @return Returns the set of auth types to a generic list.
     */
    public static List<AuthenticationType> getAll() {
	// Unmodifiable snapshot in HashMap order, not declaration order.
	return Collections.unmodifiableList(new ArrayList<AuthenticationType>(AuthenticationType.keyToTypeMap.values()));
    }

    /**
     * Find the given auth type by the integer key.
     * 
     * @param key
     *            Integer authentication type key
     */
    public static AuthenticationType findByKey(int key) {
	return AuthenticationType.findByKey(new Integer(key));
    }

    /**
     * Find the given auth type by the integer key.
     * 
     * @param key
     *            Integer authenticaation type key
     */
    public static AuthenticationType findByKey(Integer key) {
	// Returns null for a key that is not registered.
	return AuthenticationType.keyToTypeMap.get(key);
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
	return description;
    }

    /**
     * @return Returns the integer key for the type.
     */
    public int getKey() {
	return key;
    }

    /**
     * Does this authentication type support lookup by user name?
     * 
     * @return boolean
     */
    public boolean isUsernameLookupSupported() {
	return this.usernameLookupSupported;
    }
}
