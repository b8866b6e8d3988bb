/*
 * Catalogs numbered system statistics, from web client sessions to payments collected, each a
 * numeric measure id and display name registered in a map keyed by that id as the class loads.
 * Callers resolve a stored id with getById or read every kind with getAll, and equality and
 * hashing use only the id. Unlike most of the other types here, this one is not Serializable.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemStatType {
    /**
     * Declared first so the constructors below can write into it; ids 1 through 10 are each used
     * once.
     */
    private static final Map<Integer, SystemStatType> keyToTypeMap = new HashMap<Integer, SystemStatType>();

    private int measureId;
    private String name;

    public static SystemStatType WebClientSessions = new SystemStatType(1, "WebClient Active Sessions");
    public static SystemStatType PrintJobsQueued = new SystemStatType(2, "Print Jobs Queued");
    public static SystemStatType PagesQueued = new SystemStatType(3, "Pages Queued");
    public static SystemStatType PrintJobsPrinted = new SystemStatType(4, "Print Jobs Printed");
    public static SystemStatType PagesPrinted = new SystemStatType(5, "Pages Printed");
    public static SystemStatType PrintJobsDeleted = new SystemStatType(6, "Print Jobs Deleted");
    public static SystemStatType PagesDeleted = new SystemStatType(7, "Pages Deleted");
    public static SystemStatType UserSuccessAuthCount = new SystemStatType(8, "User Successful Authentication Count");
    public static SystemStatType UserFailedAuthCount = new SystemStatType(9, "User Failed Authentication Count");
    public static SystemStatType PaymentsCollected = new SystemStatType(10, "Payments Collected");

    private SystemStatType(int measureId, String name) {
        this.measureId = measureId;
        this.name = name;

        keyToTypeMap.put(measureId, this);
    }

    public int getMeasureId() {
        return measureId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }

        if (that instanceof SystemStatType) {
            return measureId == ((SystemStatType)that).measureId;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, so distinct ids never share a hash code.
        return measureId;
    }

    /**
     * Scans every registered value for a matching id instead of a keyed get; 4 gives
     * PrintJobsPrinted, while 0 or 11 give null.
     */
    public static SystemStatType getById(int id) {
        for (SystemStatType systemStatType : keyToTypeMap.values()) {
            if (systemStatType.measureId == id) {
                return systemStatType;
            }
        }

        return null;
    }

    /**
     * Order follows HashMap iteration over the id keys, and the copy is wrapped read-only.
     */
    public static List<SystemStatType> getAll() {
        List<SystemStatType> systemStats = new ArrayList<SystemStatType>(keyToTypeMap.values());

        return Collections.unmodifiableList(systemStats);
    }
}
