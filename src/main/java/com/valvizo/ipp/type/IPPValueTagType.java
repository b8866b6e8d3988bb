/*
 * Models IPP attribute value tags as a fixed set of constants, each either one tag number or an
 * inclusive span of reserved numbers. Every constructor call registers the new instance in one of
 * two static lookups: single tags in a map keyed by number, spans in a list kept in creation
 * order. findByValue checks the map first and then scans the spans, so a raw tag number can be
 * turned back into a constant. Category tests such as isInteger and isString look only at the
 * start number.
 */
package com.valvizo.ipp.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IPPValueTagType
{
    /**
     * These two registries must stay above the constants: static initializers run top to bottom,
     * and the constructor registers each constant here, so if they were declared later they would
     * still be null at that point.
     */
    private static final Map<Integer, IPPValueTagType>valueToTagMap = new HashMap<Integer, IPPValueTagType>();
    private static final List<IPPValueTagType>rangeValues = new ArrayList<IPPValueTagType>();

    private int value;
    /**
     * Last number covered, inclusive; it equals value for a single tag, which is what makes
     * isRange false.
     */
    private int endValue;
    private String desc;

    /*
     * IPP VALUE TAGS ARE OF FOUR CATEGORIES
     */

    /*
     * I. OUT-OF-BAND VALUES
     * THESE VALUE TAGS ARE IN THE 0X1X RANGE.
     */
    public static final IPPValueTagType OUT_OF_BOUND_UNSUPPORTED = new IPPValueTagType(
            0x10, "unsupported");
    public static final IPPValueTagType OUT_OF_BOUND_DEFAULT = new IPPValueTagType(
            0x11, "reserved for 'default' for definition in a future IETF standards track document");
    public static final IPPValueTagType OUT_OF_BOUND_UNKNOWN = new IPPValueTagType(
            0x12, "unknown");
    public static final IPPValueTagType OUT_OF_BOUND_NO_VALUE = new IPPValueTagType(
            0x13, "no-value");
    public static final IPPValueTagType OUT_OF_BOUND_RESERVED = new IPPValueTagType(
            0x14, 0x1F, "reserved for \"out-of-band\" values in future IETF standards track documents.");


    /*
     * II. INTEGER TYPES...
     */
    public static final IPPValueTagType INTEGER_GENERIC = new IPPValueTagType(
            0x20, "reserved for definition in a future IETF standards track document"); // RESERVED FOR INTEGER VALUES
    public static final IPPValueTagType INTEGER_INTEGER = new IPPValueTagType(
            0x21, "integer");
    public static final IPPValueTagType INTEGER_BOOLEAN = new IPPValueTagType(
            0x22, "boolean");
    public static final IPPValueTagType INTEGER_ENUM = new IPPValueTagType(
            0x23, "enum");
    public static final IPPValueTagType INTEGER_RESERVED = new IPPValueTagType(
            0x24, 0x2F, "reserved for integer types for definition in future IETF standards track documents");


    /*
     * III. OCTECT-STRINGS TYPES...
     */
    public static final IPPValueTagType OCTECT_UNSPECIFIED = new IPPValueTagType(
            0x30, "octetString with an unspecified format"); // RESERVED FOR OCTETSTRING VALUES WITH UNSPECIFIED FORMAT
    public static final IPPValueTagType OCTECT_DATE_TIME = new IPPValueTagType(
            0x31, "dateTime");
    public static final IPPValueTagType OCTECT_RESOLUTION = new IPPValueTagType(
            0x32, "resolution");
    public static final IPPValueTagType OCTECT_RANGE_OF_INTEGER = new IPPValueTagType(
            0x33, "rangeOfInteger");
    public static final IPPValueTagType OCTECT_RESERVED_FUTURE = new IPPValueTagType(
            0x34, "reserved for definition in a future IETF standards track document");
    public static final IPPValueTagType OCTECT_TEXT_WITH_LANGUAGE = new IPPValueTagType(
            0x35, "textWithLanguage");
    public static final IPPValueTagType OCTECT_NAME_WITH_LANGUAGE = new IPPValueTagType(
            0x36, "nameWithLanguage");
    public static final IPPValueTagType OCTECT_RESERVED = new IPPValueTagType(
            0x37, 0x3F, "reserved for octetString type definitions in future IETF standards track documents");


    /*
     * IV. CHARACTERS-STRING TYPES...
     */
    public static final IPPValueTagType CHARACTER_STRING_GENERIC = new IPPValueTagType(
            0x40, "reserved for definition in a future IETF standards track document"); // RESERVED FOR CHARACTER STRING VALUES
    public static final IPPValueTagType CHARACTER_STRING_TEXT_WITHOUT_LANGUAGE = new IPPValueTagType(
            0x41, "textWithoutLanguage");
    public static final IPPValueTagType CHARACTER_STRING_NAME_WITHOUT_LANGUAGE = new IPPValueTagType(
            0x42, "nameWithoutLanguage");
    public static final IPPValueTagType CHARACTER_STRING_RESERVED_FUTURE = new IPPValueTagType(
            0x43, "reserved for definition in a future IETF standards track document");
    public static final IPPValueTagType CHARACTER_STRING_KEYWORD = new IPPValueTagType(
            0x44, "keyword");
    public static final IPPValueTagType CHARACTER_STRING_URI = new IPPValueTagType(
            0x45, "uri");
    public static final IPPValueTagType CHARACTER_STRING_URI_SCHEME = new IPPValueTagType(
            0x46, "uriScheme");
    public static final IPPValueTagType CHARACTER_STRING_CHARSET = new IPPValueTagType(
            0x47, "charset");
    public static final IPPValueTagType CHARACTER_STRING_NATURAL_LANGUAGE = new IPPValueTagType(
            0x48, "naturalLanguage");
    public static final IPPValueTagType CHARACTER_STRING_MIME_MEIDA_TYPE = new IPPValueTagType(
            0x49, "mimeMediaType");
    public static final IPPValueTagType CHARACTER_STRING_RESERVED = new IPPValueTagType(
            0x4A, 0x5F, "reserved for character string type definitions in future IETF standards track documents");

    public IPPValueTagType(int value, String desc)
    {
        this(value, value, desc);
    }

    public IPPValueTagType(int value, int endValue, String desc)
    {
        this.value = value;
        this.endValue = endValue;
        this.desc = desc;
        // A span goes only to the list and a single tag only to the map; a second single tag with
        // the same number replaces the earlier map entry, while overlapping spans are all kept and
        // the first one added wins in lookups.
        if (this.isRange())
        {
            rangeValues.add(this);
        }
        else
        {
            valueToTagMap.put(value, this);
        }
    }

    public int getValue()
    {
        return value;
    }

    public String getDesc()
    {
        return desc;
    }

    @Override
    public String toString()
    {
        return desc;
    }

    public boolean isRange()
    {
        return value != endValue;
    }

    public boolean isOutOfBound()
    {
        return (value >= 10 && value <= 0x1F);
    }

    public boolean isInteger()
    {
        // Boolean is carved out of the integer block, so 0x21 and 0x23 give true while 0x22 gives
        // false; isBoolean covers that one. Spans are tested by start number, so INTEGER_RESERVED
        // (0x24) counts as integer.
        return (value != INTEGER_BOOLEAN.value && value >= 0x20 && value <= 0x2F);
    }

    public boolean isBoolean()
    {
        return value == INTEGER_BOOLEAN.value;
    }

    public boolean isString()
    {
        return (value >= 0x30 && value <= 0x60);
    }

    public boolean covers(int testValue)
    {
        // Inclusive at both ends: OCTECT_RESERVED (0x37..0x3F) covers both 0x37 and 0x3F, while a
        // single tag covers only its own number.
        return testValue >= value && testValue <= endValue;
    }

    public static IPPValueTagType findByValue(int value)
    {
        // Exact tags take precedence over spans. For example, 0x15 is not in the map, so the scan
        // reaches OUT_OF_BOUND_RESERVED (0x14..0x1F) and returns it; a number covered by no tag or
        // span, such as 0x60, yields null, so callers must check for it.
        IPPValueTagType valueTag = valueToTagMap.get(value);
        if (valueTag == null)
        {
            Iterator<IPPValueTagType> iterator = rangeValues.iterator();
            while (iterator.hasNext())
            {
                IPPValueTagType check = iterator.next();
                if (check.covers(value))
                {
                    valueTag = check;
                    break;
                }
            }
        }
        return valueTag;
    }

    @Override
    public int hashCode()
    {
        // The hash is the start number alone, and equals relies on it, so two instances with the
        // same start number are equal even if their end numbers differ.
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        if (obj instanceof IPPValueTagType)
        {
            return obj.hashCode() == this.hashCode();
        }

        return false;
    }
}
