package com.valvizo.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Names the menu structure a page's NavMenu or HelpTOC tag shows; the key is the tag's
 * menuStructureKey attribute.
 */
public class MenuStructureType implements Serializable
{
    private static final long serialVersionUID = -6392542117205336021L;

    /**
     * Declared before the constants, since each constructor call registers itself here.
     */
    private static final Map<String, MenuStructureType> keyToTypeMap = new HashMap<String, MenuStructureType>();

    public static final MenuStructureType adminMenu = new MenuStructureType("adminMenu");
    public static final MenuStructureType adminHelpMenu = new MenuStructureType("adminHelpMenu");
    public static final MenuStructureType clientHelpMenu = new MenuStructureType("clientHelpMenu");
    public static final MenuStructureType fakeMenu = new MenuStructureType("fakeMenu");

    private String key;

    private MenuStructureType(String key)
    {
        this.key = key;
        // Unlike the cashier types, the constants here are final, so this map always holds the
        // same instances the fields refer to.
        keyToTypeMap.put(key, this);
    }

    /**
     * Returns null for a key that names no menu structure.
     */
    public static MenuStructureType findByKey(String key)
    {
        // A null key also returns null, since HashMap accepts null lookups and no constant has a
        // null key.
        return keyToTypeMap.get(key);
    }

    @Override
    public String toString()
    {
        return key;
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object that)
    {
        // Equality compares the key strings themselves, consistent with hashCode being the key's
        // hash.
        if (this == that)
            return true;
        else if (that instanceof MenuStructureType)
            return key.equals(((MenuStructureType) that).key);
        else
            return false;
    }
}
