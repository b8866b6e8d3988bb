/*
 * Defines vendor identities, each an integer key with a display name, registered by its
 * constructor in a static map keyed by the boxed key. findByKey resolves a key to its instance and
 * returns null when none is registered. getAll returns the map's values in HashMap order. Equality
 * needs the same class, key and name.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorType implements Serializable {

    private static final long serialVersionUID = 3771614156270424628L;

    /**
     * Declared before the constants so the map exists when their constructors put into it.
     */
    private static final Map<Integer, VendorType> keyToTypeMap = new HashMap<Integer, VendorType>();

    /**
     * Only keys 0, 2, 4 and 5 get an instance, so findByKey(1) and findByKey(3) return null.
     */
    public static final int VALVIZO_VENDOR_KEY = 0;
    public static final int CBORD_VENDOR_KEY = 1;
    public static final int ITC_VENDOR_KEY = 2;
    public static final int ITC_JAMEX_KEY = 3;
    public static final int NETZCORE_PRINT_VENDOR_KEY = 4;
    public static final int NETZCORE_PRINT_CLOUD_VENDOR_KEY = 5;


    public static final VendorType NetZcorePrint = new VendorType( NETZCORE_PRINT_VENDOR_KEY, "netZcore PRINT" );
    public static final VendorType ValviZo = new VendorType( VALVIZO_VENDOR_KEY, "ValviZo" );
    public static final VendorType ZalbeRiaPrint = new VendorType( ITC_VENDOR_KEY , "ITC Systems" );
    public static final VendorType NetZcorePrintCloud = new VendorType( NETZCORE_PRINT_CLOUD_VENDOR_KEY, "ValviZo PRINT Cloud");

    private int key;

    private String name;

    private VendorType(int key, String name) {

        this.key = key;

        this.name = name;

        keyToTypeMap.put(key, this);
    }

    public static List<VendorType> getAll()
    {
        // The order comes from HashMap iteration, not declaration order.
        return Collections.unmodifiableList(new ArrayList<VendorType>(keyToTypeMap.values()));
    }

    public static VendorType findByKey(int key)
    {
        // Boxes the int and delegates, so both overloads give the same result.
        return findByKey(new Integer(key));
    }

    public static VendorType findByKey(Integer key)
    {
        // Returns null for an unregistered key or a null key.
        return keyToTypeMap.get(key);
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VendorType that = (VendorType) o;

        if (key != that.key) return false;
        // The name comparison is null-safe: two null names match, and a null name never matches a
        // non-null one.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = key;
        // Combines the key and the name hash with multiplier 29. For example, key 4 gives 116 plus
        // the name's hash, with 0 used when the name is null.
        result = 29 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
