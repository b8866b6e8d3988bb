/*
 * Defines the two web client modes, each an integer key with a name, registered in a static list
 * in declaration order (PayMode first). findByKey scans that list and falls back to PayMode, so it
 * never returns null. Equality and hashing use the key.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebClientModeType implements Serializable {

    private static final long serialVersionUID = -3777399688614132330L;

    /**
     * Must stay above the constants because their constructors append to it.
     */
    private static final List<WebClientModeType> orderedList = new ArrayList<WebClientModeType>();

    private static final int RELEASE_MODE_KEY = 1;
    private static final int PAY_MODE_KEY = 2;

    public static final WebClientModeType PayMode = new WebClientModeType(PAY_MODE_KEY, "Pay-for-print");
    public static final WebClientModeType ReleaseMode = new WebClientModeType(RELEASE_MODE_KEY, "Release only");
    /**
     * Declared after PayMode so it refers to that instance rather than null.
     */
    public static final WebClientModeType DEFAULT_WEB_CLIENT_MODE = PayMode;

    private int key;
    private String name;

    private WebClientModeType(int key, String name) {
        this.key = key;
        this.name = name;
        orderedList.add(this);
    }

    public static List<WebClientModeType> getAll() {
        return Collections.unmodifiableList(new ArrayList<WebClientModeType>(orderedList));
    }

    public static WebClientModeType findByKey(int key) {
        // Boxes the int and delegates to the Integer overload.
        return findByKey(new Integer(key));
    }

    /**
     * Key 1 yields ReleaseMode and key 2 yields PayMode. A null key or an unmatched one such as 3
     * also yields PayMode.
     */
    public static WebClientModeType findByKey(Integer key) {
        if (key != null) {
            for (WebClientModeType webClientModeType : orderedList) {
                if (webClientModeType.key == key.intValue()) {
                    return webClientModeType;
                }
            }
        }
        return DEFAULT_WEB_CLIENT_MODE;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Keys are distinct, so equality by hash is equality by key.
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof WebClientModeType) {
            return hashCode() == obj.hashCode();
        }
        return false;
    }
}
