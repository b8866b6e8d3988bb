/*
 * Defines the ways a queue rule can match a job's attributes: all, not all, any and not any. Each
 * instance appends itself to a static list kept in creation order, which find scans and asList
 * exposes. Equality compares the hash codes of the value strings.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QRuleMatch implements Serializable
{
    private static final long serialVersionUID = 1089701328895194703L;
    /**
     * This must be created before the constants, which add to it in their constructors.
     */
    private static final List<QRuleMatch> orderedList = new ArrayList<QRuleMatch>();
    private String value;
    private String description;

    public final static QRuleMatch MatchAll = new QRuleMatch("ALL", "Job Matches All Attributes");
    public final static QRuleMatch MatchNotAll = new QRuleMatch("!ALL", "Job Does Not Match All Attributes");
    public final static QRuleMatch MatchAny = new QRuleMatch("ANY", "Job Matches Any Attributes");
    public final static QRuleMatch MatchNotAny = new QRuleMatch("!ANY", "Job Does Not Match Any Attributes");

    public static QRuleMatch find(String value)
    {
        for (QRuleMatch option : orderedList)
        {
            if (option.value.equals(value))
                return option;
        }
        // Values that match nothing, including null, fall back to MatchAll; for example,
        // find("NONE") gives MatchAll.
        return QRuleMatch.MatchAll;
    }

    /**
     * The constructor is public, so every further instance is appended to the list too and then
     * shows up in asList and find.
     */
    public QRuleMatch(String value, String description)
    {
        this.value = value;
        this.description = description;
        orderedList.add(this);
    }

    public String getValue()
    {
        return value;
    }

    public String getDescription()
    {
        return description;
    }

    public static final List<QRuleMatch> asList()
    {
        // Hands out the live list itself, not a copy, so any change made through it changes what
        // find sees.
        return orderedList;
    }

    public int hashCode()
    {
        return value.hashCode();
    }

    public boolean equals(Object that)
    {
        if (this == that)
            return true;
        else if (that instanceof QRuleMatch)
        {
            QRuleMatch thatMatch = (QRuleMatch) that;
            return (this.hashCode() == thatMatch.hashCode());
        }
        else
            return false;
    }

    public String toString()
    {
        return value;
    }
}
