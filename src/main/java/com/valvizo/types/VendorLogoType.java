/*
 * Defines the logo variants, each keyed by a short string code with a description, registered in a
 * static map by their constructors. findByKey resolves a code and falls back to
 * SmallForLightBackground, so it never returns null. getAll returns a read-only copy of the map's
 * values. Equality compares the hash values of the keys.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorLogoType implements Serializable {

    private static final long serialVersionUID = -1333244226895487614L;

    /**
     * Declared before the constants because their constructors put into it.
     */
    private static final Map<String, VendorLogoType> keyToTypeMap = new HashMap<String, VendorLogoType>();

    public static final String LOGO_TYPE_PARAMETER = "logoType";

    public static final VendorLogoType SmallForLightBackground = new VendorLogoType("SL", "Small Logo on Light Background");
    public static final VendorLogoType SmallForDarkBackground = new VendorLogoType("SD", "Small Logo on Dark Background");
    public static final VendorLogoType LargeForLightBackground = new VendorLogoType("LL", "Large Logo on Light Background");
    public static final VendorLogoType LargeForDarkBackground = new VendorLogoType("LD", "Large Logo on Dark Background");
    //Pay station logos
    public static final VendorLogoType SmallForLightBackgroundPayStation = new VendorLogoType("SLPS", "Small Logo on Light Background");
    public static final VendorLogoType SmallForDarkBackgroundPayStation = new VendorLogoType("SDPS", "Small Logo on Dark Background");
    public static final VendorLogoType LargeForLightBackgroundPayStation = new VendorLogoType("LLPS", "Large Logo on Light Background");
    public static final VendorLogoType LargeForDarkBackgroundPayStation = new VendorLogoType("LDPS", "Large Logo on Dark Background");

    /**
     * Must follow the constants. If it were declared earlier, it would capture a still-null field,
     * and findByKey would then return null for unknown keys.
     */
    private static final VendorLogoType DEFAULT_TYPE = SmallForLightBackground;

    private String key;
    private String desc;

    private VendorLogoType(String key, String desc) {
        this.key = key;
        this.desc = desc;
        keyToTypeMap.put(key, this);
    }

    public static List<VendorLogoType> getAll() {
        // The order follows HashMap iteration, not declaration, so callers must not rely on it.
        return Collections.unmodifiableList(new ArrayList<VendorLogoType>(keyToTypeMap.values()));
    }

    /**
     * A missing or null key, such as "XX", yields SmallForLightBackground.
     */
    public static VendorLogoType findByKey(String key) {
        VendorLogoType vendorLogoType = keyToTypeMap.get(key);
        if (vendorLogoType == null) {
            vendorLogoType = DEFAULT_TYPE;
        }
        return vendorLogoType;
    }

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal when the String hashes of the keys match.
        if (obj instanceof VendorLogoType) {
            return hashCode() == obj.hashCode();
        }
        return false;
    }
}
