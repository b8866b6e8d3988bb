/*
 * Names the units a price can be charged per (page, job, linear inch or square inch) and looks
 * them up by name. Each constant registers itself in a name-keyed map in the private constructor.
 * Equality and hashing use the name string.
 */
package com.valvizo.types;

import java.util.HashMap;
import java.util.Map;

public class PriceBasisType {
    /**
     * This is initialized before the constants below so that their constructors can put into it.
     */
    private static final Map<String, PriceBasisType> keyToTypeMap = new HashMap<String, PriceBasisType>();
    private String name;
    private String units;

    public static final PriceBasisType Page = new PriceBasisType("Page", "page");
    public static final PriceBasisType Job = new PriceBasisType("Job", "job");
    public static final PriceBasisType Length = new PriceBasisType("Length", "linear inch");
    public static final PriceBasisType Area = new PriceBasisType("Area", "square inch");

    public static final PriceBasisType find(String name) {
        PriceBasisType basis = keyToTypeMap.get(name);
        if (basis != null) {
            return basis;
        }
        // Unknown or null names fall back to Page, so find never returns null; for example,
        // find("Sheet") gives Page.
        return PriceBasisType.Page;
    }

    private PriceBasisType(String name, String note) {
        this.name = name;
        this.units = note;
        keyToTypeMap.put(name, this);
    }

    public String getName()
    {
        return name;
    }

    public String getUnits()
    {
        return units;
    }

    public String toString()
    {
        // Returns the name, which is also the key that find expects, so find(basis.toString())
        // gives back the same constant.
        return name;
    }

    public boolean equals(Object that)
    {
        if (this == that)
            return true;
        else if (that instanceof PriceBasisType)
        {
            return this.name.equals(((PriceBasisType) that).name);
        }
        else
            return false;
    }

    public int hashCode()
    {
        return name.hashCode();
    }
}
