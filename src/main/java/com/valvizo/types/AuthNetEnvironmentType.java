/*
 * Maps integer keys to three Authorize.Net gateway environments, each with a description and the
 * URL that requests are posted to. Each constant registers itself in a static map when created.
 * findByKey looks a key up in that map, and getAll copies its values into a read-only list.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthNetEnvironmentType implements Serializable {

    private static final long serialVersionUID = 8057838232896078952L;
    
    /**
     * Declared before the constants, so the map already exists when their constructors add to it.
     * A repeated key would replace the earlier entry.
     */
    private static final Map<Integer, AuthNetEnvironmentType> keyToTypeMap = new HashMap<Integer, AuthNetEnvironmentType>();

    private int key;
    private String desc;
    private String postUrl;

    private static final int DEVELOPER_KEY = 0;
    private static final int LIVE_KEY = 1;
    private static final int LIVE_TEST_KEY = 2;

    public static final AuthNetEnvironmentType Developer = new AuthNetEnvironmentType(DEVELOPER_KEY, "Developer",
	    "https://test.authorize.net/gateway/transact.dll");
    public static final AuthNetEnvironmentType Live = new AuthNetEnvironmentType(LIVE_KEY, "Live",
	    "https://secure.authorize.net/gateway/transact.dll");
    /**
     * Shares the Live post URL and differs from Live only in key and description.
     */
    public static final AuthNetEnvironmentType LiveTest = new AuthNetEnvironmentType(LIVE_TEST_KEY, "LiveTest",
	    "https://secure.authorize.net/gateway/transact.dll");
    
    /**
     * Private constructor
     * @param key
     * @param desc
     * @param postUrl
     */
    private AuthNetEnvironmentType(int key, String desc, String postUrl) {
	this.key = key;
	this.desc = desc;
	this.postUrl = postUrl;
	AuthNetEnvironmentType.keyToTypeMap.put(key, this);
	    
    }

    /**
     * Copies the map's values, so the order follows HashMap iteration rather than key order, and
     * the returned list cannot be modified.
     */
    public static List<AuthNetEnvironmentType> getAll() {
	return Collections.unmodifiableList(new ArrayList<AuthNetEnvironmentType>
		(AuthNetEnvironmentType.keyToTypeMap.values()));
    }

    public static AuthNetEnvironmentType findByKey(int key) {
	// Boxes the key and delegates to the Integer overload.
	return AuthNetEnvironmentType.findByKey(new Integer(key));
    }

    public static AuthNetEnvironmentType findByKey(Integer key) {
	// Returns null for a key no constant registered, for example 3.
	return AuthNetEnvironmentType.keyToTypeMap.get(key);
    }

    /**
     * @return Returns the key.
     */
    public int getKey() {
	return key;
    }

    /**
     * @return Returns the desc.
     */
    public String getDesc() {
	return desc;
    }

    /**
     * @return Returns the postUrl.
     */
    public String getPostUrl() {
	return postUrl;
    }
}
