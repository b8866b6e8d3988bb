package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintHammerDurationType implements Serializable
{
      private static final long serialVersionUID = -3656803066980512753L;
      // Known duration types
      private static final Map<String, PrintHammerDurationType> keyToTypeMap = new HashMap<String, PrintHammerDurationType>();
      public static final PrintHammerDurationType JobDuration = new PrintHammerDurationType("job", "Jobs");
      public static final PrintHammerDurationType TimeDuration = new PrintHammerDurationType("time", "Time");

      private String key;
      private String desc;

      /**
      * A simple constructor for a duration type
      *
      * @param key - Duration-type key
      * @param desc - Duration-type description
      */
       private PrintHammerDurationType(String key, String desc)
       {
             this.key = key;
             this.desc = desc;
             keyToTypeMap.put(key, this);
      }

      /**
      * Return an unmodifiable list of type-safe PrintHammer duration enumerations
      */
       public static List<PrintHammerDurationType> getAll()
       {
             // Entries come out in hash-map order, so "job" is not guaranteed to come before
             // "time".
             return Collections.unmodifiableList(new ArrayList<PrintHammerDurationType>(keyToTypeMap.values()));
       }

      /**
      * Return the PrintHammerDurationType type-safe enumeration with the associated key
      * @param key - Duration-type key to find
      * @return The duration type which has the associated key (or null if not found)
      */
       public static PrintHammerDurationType find(String key)
       {
             // The lookup is exact and case-sensitive, so "Job" returns null.
             return keyToTypeMap.get(key);
       }

      /**
      * Getter which returns the key of this duration type
      * @return String - the key
      */
       public String getKey()
       {
           return key;
       }

		/**
      * Getter which returns the description of this duration type
      * @return String - the description
      */
       public String getDesc()
       {
           return desc;
       }

       /**
       * Return the hash code of the key
       */
       public int hashCode()
       {
             return key.hashCode();
       }

        /**
        * Return true if the object is equivalent to this object.
        * (This compares the hashCodes of the keys.)
        */
       public boolean equals(Object obj)
       {
             if (this == obj)
             {
                   return true;
             }
             else if (obj instanceof PrintHammerDurationType)
             {
                  // Compares key hash codes rather than the keys themselves, so two distinct keys
                  // that share a hash would count as equal.
                  return (obj.hashCode() == this.hashCode());
             }
             return false;
      }
}
