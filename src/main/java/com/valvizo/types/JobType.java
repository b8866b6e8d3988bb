package com.valvizo.types;

import java.util.HashMap;
import java.util.Map;

/**
 * This class describes the job types in the system. It will be used for criteria queries to restrict the types of jobs returned.
 */
public class JobType {
    private char key;
    private String desc;
    /**
     * The handle to all of the instances of inner types.
     */
    // Warning: This must be defined prior to the static instance definitions below.
    public static final Map<Character,JobType> keyToTypeMap = new HashMap<Character,JobType>();

    /**
     * Create a JobType instance using the passed in key and desc.
     * @param key
     * @param desc
     */
    public JobType(char key, String desc) {
        this.key = key;
        this.desc = desc;
        keyToTypeMap.put(key, this);
    }
    
    // Jobs are characterized by this class.
    public static final JobType Print   = new JobType('P',"Print");
    /**
     * Keys are single characters and case-sensitive: 'p' is not Print.
     */
    public static final JobType Scan    = new JobType('S',"Scan");
    public static final JobType Fax     = new JobType('F',"Fax");
    public static final JobType Copy    = new JobType('C',"Copy");
    public static final JobType Other   = new JobType('O',"Other");
    public static final JobType Unknown = new JobType('U',"Unknown");

    public static JobType find(char key) {
        JobType jobType = null;
        jobType = keyToTypeMap.get(key);
        if (jobType == null) {
            // Unmatched keys fall back to Unknown, so find never returns null.
            jobType = Unknown;
        }
        return jobType;
    }

    public static JobType find(String key) {
        // Only the first character counts: "Print" and "P" both give Print; null or "" gives
        // Unknown.
        return find((key == null || key.length() == 0 ? Unknown.key : key.charAt(0)));
    }

    public boolean isPrint() {
        return this.equals(Print);
    }

    public boolean isScan() {
        return this.equals(Scan);
    }

    public boolean isFax() {
        return this.equals(Fax);
    }

    public boolean isCopy() {
        return this.equals(Copy);
    }

    public boolean isUnknown() {
        // Other counts as unknown here too.
        return this.equals(Unknown) || this.equals(Other);
    }

    public char getKey() {
        return this.key;
    }

    public String getDesc() {
        return this.desc;
    }

    @Override
    public String toString() {
        // Returns the key character, so find(toString()) gives back the registered instance for
        // that key.
        return String.valueOf(this.key);
    }

    @Override
    public int hashCode() {
        return new Character(this.key).hashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        else if (that instanceof JobType) {
            // Character hash codes are the char values, so this is exact key equality.
            return that.hashCode() == this.hashCode();
        }
        else return false;
    }
}
