/*
 * Defines three fixed export types identified by string keys, each registering itself in a shared
 * map at construction so findByKey can resolve a key string to its constant.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the export types.
 */
public class ExportType implements Serializable {

    private static final long serialVersionUID = 8272850650989390661L;

    /**
     * Must precede the constants so it exists when their constructors insert into it.
     */
    private static final Map<String, ExportType> keyToTypeMap = new HashMap<String, ExportType>();

    public static final ExportType ClientBrandingExport = new ExportType("clientBranding");
    public static final ExportType ControlCenterBrandingExport = new ExportType("controlCenterBranding");
    public static final ExportType PayStationBrandingExport = new ExportType("paystationBranding");
    
    private String key;

    private ExportType(String key) {
        this.key = key;
        keyToTypeMap.put(key, this);
    }

    public String getKey() {
        return this.key;
    }

    public static ExportType findByKey(String key) {
        // Returns null for a null key; a key matching no constant, such as "ClientBranding" with a
        // capital C, also gives null because HashMap string keys compare case-sensitively.
        if (key == null) {
            return null;
        }
        return keyToTypeMap.get(key);
    }

    public static List<ExportType> getAll() {
        return Collections.unmodifiableList(new ArrayList<ExportType>(keyToTypeMap.values()));
    }
    
    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ExportType) {
            return obj.hashCode() == this.hashCode();
        }
        return false;
    }

}
