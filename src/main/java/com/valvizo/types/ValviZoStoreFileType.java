/*
 * Defines a fixed set of store folder categories, each with an int key and a description. Each
 * constant adds itself to a static map when it is built, and findByKey looks types up in that map.
 * Equality and hashing rest on the key alone.
 */
package com.valvizo.types;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ValviZoStoreFileType implements Serializable {
    private static final long serialVersionUID = 8395901896610894601L;
    
    /**
     * The map is declared before the constants so that it exists when their constructors call put.
     */
    private static final Map<Integer, ValviZoStoreFileType> keyToTypeMap = new HashMap<Integer, ValviZoStoreFileType>();

    private int key;
    private String desc;
    
    private static final int CACHE_KEY = 1;
    private static final int BIN_KEY = 2;
    private static final int LIB_KEY = 3;
    private static final int UPDATE_KEY = 4;
    private static final int BIN_GNOME_KEY = 5;

    private ValviZoStoreFileType(int key, String desc) {
        this.key = key;
        this.desc = desc;
        keyToTypeMap.put(key, this);
    }
    
    public static ValviZoStoreFileType findByKey(int key) {
        // Boxes the int and delegates to the other overload. A key outside 1–5 returns null.
        return findByKey(new Integer(key));
    }
    
    public static ValviZoStoreFileType findByKey(Integer key) {
        return keyToTypeMap.get(key);
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof ValviZoStoreFileType) {
            // hashCode is the key, so two instances are equal exactly when their keys match.
            return this.hashCode() == obj.hashCode();
        }

        return false;
    }

    @Override
    public int hashCode() {
        return key;
    }

    public static final ValviZoStoreFileType Cache = new ValviZoStoreFileType(CACHE_KEY, "Cache");
    public static final ValviZoStoreFileType Bin = new ValviZoStoreFileType(BIN_KEY, "Bin");
    public static final ValviZoStoreFileType Lib = new ValviZoStoreFileType(LIB_KEY, "Lib");
    public static final ValviZoStoreFileType Update = new ValviZoStoreFileType(UPDATE_KEY, "Updates");
    /**
     * The separator depends on the platform, so the description is "Bin/gnome" on Unix-like
     * systems and "Bin\gnome" on Windows.
     */
    public static final ValviZoStoreFileType Bin_Gnome = new ValviZoStoreFileType(BIN_GNOME_KEY, "Bin" 
            + File.separator + "gnome");
}
