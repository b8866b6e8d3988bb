package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintHammerPrintJobDurationType implements Serializable
{
	  private static final long serialVersionUID = 8719461473667461457L;
      // Known print-job duration types
      private static final Map<String, PrintHammerPrintJobDurationType> keyToTypeMap = new HashMap<String, PrintHammerPrintJobDurationType>();
      public static final PrintHammerPrintJobDurationType TotalJobs = new PrintHammerPrintJobDurationType("total", "Total");
      public static final PrintHammerPrintJobDurationType JobsPerQueue = new PrintHammerPrintJobDurationType("perQueue", "Per Queue");

      private String key;
      private String desc;

      /**
      * A simple constructor for a print-job duration type
      *
      * @param key - Duration-type key
      * @param desc - Duration-type description
      */
       private PrintHammerPrintJobDurationType(String key, String desc)
       {
             this.key = key;
             this.desc = desc;
             keyToTypeMap.put(key, this);
      }

      /**
      * Return an unmodifiable list of type-safe PrintHammer print-job duration enumerations
      */
       public static List<PrintHammerPrintJobDurationType> getAll()
       {
             // Entries come out in hash-map order, so Total and Per Queue may appear in either
             // order.
             return Collections.unmodifiableList(new ArrayList<PrintHammerPrintJobDurationType>(keyToTypeMap.values()));
       }

      /**
      * Return the PrintHammerPrintJobDurationType type-safe enumeration with the associated key
      * @param key - Duration-type key to find
      * @return The duration type which has the associated key (or null if not found)
      */
       public static PrintHammerPrintJobDurationType find(String key)
       {
             // The match is exact and case-sensitive: "perqueue" and null both return null.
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
             else if (obj instanceof PrintHammerPrintJobDurationType)
             {
                  // Equality is based only on the key's hash code, so two different keys that
                  // happen to share a hash would compare equal.
                  return (obj.hashCode() == this.hashCode());
             }
             return false;
      }

}
