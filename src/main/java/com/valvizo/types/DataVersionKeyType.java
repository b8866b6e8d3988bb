/*
 * Registers data version keys, each a string key with a name, in a static map; MainData, with key
 * "main", is the one instance defined here.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines known data version keys.
 */
public class DataVersionKeyType {

    private static Map<String, DataVersionKeyType> keyToTypeMap = new HashMap<String, DataVersionKeyType>();

    /**
     * Key for the main data version.
     */
    public static DataVersionKeyType MainData = new DataVersionKeyType("main", "Main Data Version Key");

    /**
     * The key.
     */
    private String key;

    /**
     * The name.
     */
    private String name;

    /**
     * Protected, so subclasses can also create and register keys; a repeated key replaces the
     * earlier entry.
     */
    protected DataVersionKeyType(String key, String name) {
        this.key = key;
        this.name = name;

        keyToTypeMap.put(key, this);
    }

    public static List<DataVersionKeyType> getAll() {
        // Returns a read-only snapshot in HashMap order.
        return Collections.unmodifiableList(new ArrayList<DataVersionKeyType>(keyToTypeMap.values()));
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
