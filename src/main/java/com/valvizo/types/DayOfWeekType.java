package com.valvizo.types;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines a singleton class for the days of week. For use with Calendar to determine the day of week for a given date.
 * Uses a HashMap to represent the day of week using the integer value from Calendar.DAY_OF_WEEK as the key.
 */
public class DayOfWeekType {

    /**
     * Each constructor call below registers itself here, so these collections must be declared
     * before the static instances; static initializers run in text order and would otherwise hit a
     * null map.
     */
    private static final Map<Integer, DayOfWeekType> keyToTypeMap = new HashMap<Integer, DayOfWeekType>();
    private static final List<DayOfWeekType> orderedList = new ArrayList<DayOfWeekType>();

    private static final Integer KEY_SUN = Calendar.SUNDAY;
    private static final Integer KEY_MON = Calendar.MONDAY;
    private static final Integer KEY_TUE = Calendar.TUESDAY;
    private static final Integer KEY_WED = Calendar.WEDNESDAY;
    private static final Integer KEY_THR = Calendar.THURSDAY;
    private static final Integer KEY_FRI = Calendar.FRIDAY;
    private static final Integer KEY_SAT = Calendar.SATURDAY;

    /**
     * Construction order fills orderedList, so list position i holds the day whose Calendar key is
     * i + 1 (Sunday at 0, Saturday at 6).
     */
    public static final DayOfWeekType Sun = new DayOfWeekType(KEY_SUN, "Su", "Sun", "Sunday");
    public static final DayOfWeekType Mon = new DayOfWeekType(KEY_MON, "M", "Mon", "Monday");
    public static final DayOfWeekType Tue = new DayOfWeekType(KEY_TUE, "Tu", "Tue", "Tuesday");
    public static final DayOfWeekType Wed = new DayOfWeekType(KEY_WED, "W", "Wed", "Wednesday");
    public static final DayOfWeekType Thr = new DayOfWeekType(KEY_THR, "Th", "Thr", "Thursday");
    public static final DayOfWeekType Fri = new DayOfWeekType(KEY_FRI, "F", "Fri", "Friday");
    public static final DayOfWeekType Sat = new DayOfWeekType(KEY_SAT, "Sa", "Sat", "Saturday");

    private Integer key;
    private String shortName;
    private String mediumName;
    private String longName;

    /**
     * Returns the DayOfWeekType instance for the given day of week key.
     * @param key
     * @return DayOfWeekType representation of the given day of week key; null otherwise.
     */
    public static final DayOfWeekType find(Integer key) {
        return keyToTypeMap.get(key);
    }

    /**
     * Returns the DayOfWeekType instance for the day of the week indicated by day of week field specified by the
     * given Calendar.
     * @param thisDay
     * @return DayOfWeekType instance for the day of the week indicated by the given Calendar.
     */
    public static final DayOfWeekType find(Calendar thisDay) {
        // use this date to find the day of week
        if (thisDay == null) {
            return null;
        }
        // Calendar.DAY_OF_WEEK is always 1 to 7, so a non-null Calendar always finds one of the
        // seven instances.
        return keyToTypeMap.get(thisDay.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Returns an ordered List of DayOfWeekType objects, such that the list is in the same order as the Calendar day of week keys.
     * @return List of DayOfWeekType instances.
     */
    public static final List<DayOfWeekType> asList() {
        // This returns the live list, not a copy, so a caller that adds or removes entries changes
        // it for every later caller.
        return orderedList;
    }

    /**
     * Returns a Map of DayOfWeekType instances indexed by their keys.
     * @return Map of DayOfWeekType instances indexed by their keys.
     */
    public static final Map<Integer,DayOfWeekType> getAllTypesAsKeyToObjectMap() {
        return Collections.unmodifiableMap(keyToTypeMap);
    }

    private DayOfWeekType(Integer key, String shortName, String mediumName, String longName) {
        this.key = key;
        this.shortName = shortName;
        this.mediumName = mediumName;
        this.longName = longName;
        // Keys must stay unique; a repeated key would replace the earlier map entry while both
        // stay in orderedList.
        keyToTypeMap.put(key, this);
        orderedList.add(this);
    }

    public Integer getKey() {
        return key;
    }

    public String getShortName() {
        return shortName;
    }

    public String getMediumName() {
        return mediumName;
    }

    public String getLongName() {
        return longName;
    }

    @Override
    public String toString() {
        return longName;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        else if (that instanceof DayOfWeekType) {
            DayOfWeekType otherType = (DayOfWeekType) that;
            // Equality compares key hash codes; two distinct Integer keys have distinct hash
            // codes, so this matches key equality.
            return otherType.hashCode() == hashCode();
        }
        else {
            return false;
        }
    }
}
