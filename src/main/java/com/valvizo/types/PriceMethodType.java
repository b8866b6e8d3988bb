package com.valvizo.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The method of a price sheet entry: "Price" is the base entry of a set, "Adjust" adjusts the
 * base entry and "Free" makes the whole job free. The name is what the PriceMethod column holds.
 */
public class PriceMethodType implements Serializable
{
    private static final long serialVersionUID = -4120851437761298254L;

    /**
     * Declared before the constants, since each constructor call registers itself here.
     */
    private static final Map<String, PriceMethodType> keyToTypeMap = new HashMap<String, PriceMethodType>();

    public static final PriceMethodType Price = new PriceMethodType("Price");
    public static final PriceMethodType Adjust = new PriceMethodType("Adjust");
    public static final PriceMethodType Free = new PriceMethodType("Free");

    private String name;

    /**
     * Private, so Price, Adjust and Free are the only instances, and find() can only return one of
     * them.
     */
    private PriceMethodType(String name)
    {
        this.name = name;
        keyToTypeMap.put(name, this);
    }

    /**
     * Returns null for a null or unknown name; callers test for that to reject bad input.
     */
    public static final PriceMethodType find(String name)
    {
        return keyToTypeMap.get(name);
    }

    /**
     * The name, which is written to and compared in SQL.
     */
    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    /**
     * Equality and hash both use the name, so a deserialized copy, which is a new object, still
     * equals its constant. Compare with equals, not ==.
     */
    @Override
    public boolean equals(Object that)
    {
        if (this == that)
            return true;
        else if (that instanceof PriceMethodType)
            return this.name.equals(((PriceMethodType) that).name);
        else
            return false;
    }
}
