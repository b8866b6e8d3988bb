/*
 * Defines display types for control-center items as a registry of instances keyed by an integer.
 * Each constructor call adds the instance to a shared static map, and find and getAll then read
 * that map.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class ControlCenterItemDisplayType implements Serializable {

    private static final long serialVersionUID = 4341890907701359903L;
    /**
     * Declared before the constants so it exists when their constructors register into it, because
     * static initializers run in textual order.
     */
    private static final Map<Integer, ControlCenterItemDisplayType> keyToTypeMap = new HashMap<Integer, ControlCenterItemDisplayType>();

    private int key;
    private String name;

    // Type objects.
    public static ControlCenterItemDisplayType None = new ControlCenterItemDisplayType(0, "No Decoration");
    public static ControlCenterItemDisplayType Icon = new ControlCenterItemDisplayType(1, "Bordered Icon");

    public ControlCenterItemDisplayType(int key, String name) {
        this.key = key;
        this.name = name;

        // A later instance with the same key replaces the earlier one in the map.
        keyToTypeMap.put(key, this);
    }

    /**
     * Unknown keys fall back to None, so this never returns null; find(1) gives Icon, while
     * find(7) gives None.
     */
    public static final ControlCenterItemDisplayType find(int key) {
        ControlCenterItemDisplayType type = keyToTypeMap.get(key);

        if (type == null)
            type = None;

        return type;
    }

    public static List<ControlCenterItemDisplayType> getAll() {
        return Collections.unmodifiableList(new ArrayList<ControlCenterItemDisplayType>(keyToTypeMap.values()));
    }

    public int getKey() {
        return key;
    }

    public String getKeyAsString() {
        return Integer.toString(key);
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return new Integer(key).hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;

        if (that instanceof ControlCenterItemDisplayType) {
            // hashCode is the key's Integer hash, which equals the key itself, so this compares
            // keys.
            return (that.hashCode() == this.hashCode());
        }
        else {
            return false;
        }
    }
}
