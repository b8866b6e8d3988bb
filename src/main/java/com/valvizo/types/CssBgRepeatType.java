/*
 * Lists the CSS background-repeat choices offered for a background image, each with its CSS value
 * and a short and a long description. Constructing an instance appends it to a static list in
 * declaration order, which find searches and getAll copies. getCssNameValue turns an instance into
 * a CSS declaration string, treating stretch as a background-size setting.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the css background-repeat options.
 */
@SuppressWarnings("serial")
public class CssBgRepeatType implements Serializable {

    private static final long serialVersionUID = 1115338756017882642L;
    /**
     * Declared before the constants, so it exists when their constructors append to it.
     */
    private static final List<CssBgRepeatType> orderedList = new ArrayList<CssBgRepeatType>();

    public static final String CSS_NAME = "background-repeat";
    public static final String CSS_NAME_SIZE = "background-size";

    // Fields.
    private String cssValue;
    private String shortDesc;
    private String longDesc;

    // Pre-defined types.
    public static final CssBgRepeatType stretch = new CssBgRepeatType("cover", "Stretch", "The background-image will be stretched");
    public static final CssBgRepeatType repeatXY = new CssBgRepeatType("repeat", "Tile",
            "The background image will be repeated vertically and horizontally");
    public static final CssBgRepeatType repeatX = new CssBgRepeatType("repeat-x", "Horizontal",
            "The background image will be repeated horizontally");
    public static final CssBgRepeatType repeatY = new CssBgRepeatType("repeat-y", "Vertical",
            "The background image will be repeated vertically");
    public static final CssBgRepeatType repeatNo = new CssBgRepeatType("no-repeat", "None", "The background-image will be displayed only once");

    /**
     * Creates a new CssBgRepeatType object.
     * 
     * @param cssValue
     *            The css value corresponding to this constant.
     * @param shortDesc
     *            The short description for this instance.
     * @param longDesc
     *            The long description for this instance.
     */
    private CssBgRepeatType(String cssValue, String shortDesc, String longDesc) {

        this.cssValue = cssValue;
        this.shortDesc = shortDesc;
        this.longDesc = longDesc;

        orderedList.add(this);
    }

    public static CssBgRepeatType find(String key) {

        // Stretch is the default.
        CssBgRepeatType foundType = stretch;

        // Search for the matching type.
        for (CssBgRepeatType nextType : orderedList) {

            // Calls equals on the stored value, so a null key never matches and the loop leaves
            // stretch in place; find("repeat-x") gives repeatX, and find("round") gives stretch.
            if (nextType.getCssValue().equals(key)) {

                foundType = nextType;
                break;
            }
        }

        return foundType;
    }

    public static List<CssBgRepeatType> getAll() {

        // Returns a read-only copy in declaration order: stretch, repeatXY, repeatX, repeatY,
        // repeatNo.
        return Collections.unmodifiableList(new ArrayList<CssBgRepeatType>(orderedList));
    }

    /**
     * Retrieves the key associated with this enumeration constant.
     * 
     * @return The key.
     */
    public String getKey() {

        // Returns the same value as getCssValue.
        return cssValue;
    }

    public String getCssValue() {

        return cssValue;
    }

    public String getCssNameValue() {

        // Stretch is written as a size rule plus a fixed attachment, giving "background-size:
        // cover; background-attachment: fixed;". Every other value gives a repeat rule, for
        // example "background-repeat: no-repeat;".
        if (cssValue.equals(stretch.getCssValue())) {

            return "background-size: " + cssValue + "; background-attachment: fixed;";

        }
        else {

            return CSS_NAME + ": " + cssValue + ';';
        }
    }

    public String getLongDesc() {

        return longDesc;
    }

    public String getShortDesc() {

        return shortDesc;
    }

    @Override
    public String toString() {

        return cssValue;
    }

    @Override
    public int hashCode() {

        // Based on the CSS value; equals also relies on it, because it compares hash codes.
        return cssValue.hashCode();
    }

    @Override
    public boolean equals(Object that) {

        if (this == that) {

            return true;
        }
        else if (that instanceof CssBgRepeatType) {

            return (this.hashCode() == that.hashCode());

        }
        else {

            return false;
        }
    }
}
