/*
 * Defines a fixed set of named placeholders of the form ${name} that are substituted into strings
 * such as backup paths. Each constant registers itself in a static name map as the class
 * initializes, and getAllProperties reads that map. toString yields the marker, so concatenating
 * constants builds templates, and equality rests on the name.
 */
package com.valvizo.sql;

import com.valvizo.util.StrUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes various parameters important to some data store maintenance tasks
 */
public class PropertyMarker {
    /**
     * Must be declared before the constants, because static initializers run in textual order and
     * each constructor puts into this map.
     */
    private static final Map<String, PropertyMarker> nameToPropertyMarkerMap = new HashMap<String, PropertyMarker>();

    private String name;
    private String desc;

    public static final String DEFAULT_BACKUP_PREFIX = "gs4-";

    public static final PropertyMarker TimeAll = new PropertyMarker("time", "Current time (YMD)");
    public static final PropertyMarker TimeYear = new PropertyMarker("year", "Current year");
    public static final PropertyMarker TimeMonth = new PropertyMarker("month", "Current month (Jan=1)");
    public static final PropertyMarker TimeDay = new PropertyMarker("day", "Current day of month");
    public static final PropertyMarker BackupPath = new PropertyMarker("backup_path", "Provided backup path");
    public static final PropertyMarker BackupPrefix = new PropertyMarker("backup_prefix", "Static backup filename prefix (" + DEFAULT_BACKUP_PREFIX + ")");
    public static final PropertyMarker DbHost = new PropertyMarker("db_host", "Database host");
    public static final PropertyMarker DbPort = new PropertyMarker("db_port", "Database port");
    public static final PropertyMarker DbName = new PropertyMarker("db_name", "Current database name");
    public static final PropertyMarker DbUsername = new PropertyMarker("db_username", "Current database user name");
    public static final PropertyMarker DbPassword = new PropertyMarker("db_password", "Current database user password");

    /**
     * Concatenation calls toString, giving ${backup_path}, the platform separator,
     * ${backup_prefix}${time} and .dmp; it must follow those constants, which would otherwise
     * still be null.
     */
    public static final String DEFAULT_BACKUP_PATH = BackupPath + File.separator + BackupPrefix + TimeAll + ".dmp";

    private PropertyMarker(String name, String desc) {
        this.name = name;
        this.desc = desc;
        // A later constant with the same name would replace the earlier entry.
        nameToPropertyMarkerMap.put(name, this);
    }

    public static List<PropertyMarker> getAllProperties() {
        // The list order follows HashMap iteration, not declaration order.
        return Collections.unmodifiableList(new ArrayList<PropertyMarker>(nameToPropertyMarkerMap.values()));
    }

    /**
     * Substitutes the value for any occurance of the marker in an input string
     *
     * @param inputString string [maybe] containing the marker used
     * @param markerValue value to substitute
     * @return substituted value
     */
    public String substitute(String inputString, String markerValue) {
        String substituted = inputString;
        if (!StrUtil.isEmpty(inputString)) {
            // replaceAll reads its first argument as a regular expression, where $ and { carry
            // meaning, so the marker is passed through makeRegExSafe first.
            String safeMarker = StrUtil.makeRegExSafe(getMarker());
            substituted = inputString.replaceAll(safeMarker, StrUtil.makeRegExSafe(markerValue));
        }
        return substituted;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the marker for the property
     *
     * @return ${name}
     */
    public String getMarker() {
        return "${" + name + '}';
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int hashCode() {
        // Hashes by name only, consistent with equals, which compares these hash codes.
        return name.hashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;
        else if (that instanceof PropertyMarker) {
            return this.hashCode() == that.hashCode();
        } else
            return false;
    }

    @Override
    public String toString() {
        return getMarker();
    }
}
