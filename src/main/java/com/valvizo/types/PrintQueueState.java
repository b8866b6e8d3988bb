package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintQueueState implements Serializable
{
	  //Known print queue states
      private static final long serialVersionUID = -5117357120912562202L;
      /**
       * The map has to be initialised before the state constants, because each one adds itself to
       * it.
       */
      private static final Map<String, PrintQueueState> keyToTypeMap = new HashMap<String, PrintQueueState>();
      
      public static final PrintQueueState ACTIVE = new PrintQueueState("Active");
      /**
       * Keys contain spaces, so a lookup for "Log Only" must keep the inner space; only the outer
       * whitespace is trimmed.
       */
      public static final PrintQueueState LOG_ONLY = new PrintQueueState("Log Only");
      public static final PrintQueueState INACTIVE = new PrintQueueState("Inactive");
      public static final PrintQueueState DISABLED = new PrintQueueState("Disabled");

      private String value;

      /**
      * Returns the matching PrintQueueState or INACTIVE, if the value cannot be resolved
      *
      * @param value - QueueState value to find
      * @return The QueueState which matches the string value; or INACTIVE if the value cannot be resolved
      */
       public static PrintQueueState find(String value)
   	   {
   			PrintQueueState state = null;
   			if ( value != null ) 
   	        {
   	            state = keyToTypeMap.get(value.trim());
   	        }
   			
   			if ( state == null ) state = PrintQueueState.INACTIVE;
   	        	return state;
   	    }
      
      /**
      * Return an unmodifiable list of type-safe PrintQueueState enumerations
      */
       public static List<PrintQueueState> getAll()
       {
             // The list follows hash-map order, not the order of declaration.
             return Collections.unmodifiableList(new ArrayList<PrintQueueState>(keyToTypeMap.values()));
       }


      private PrintQueueState(String key)
       {
             this.value = key;
             keyToTypeMap.put(key, this);
      }

       public String getValue()
       {
           return value;
       }

       public int hashCode()
       {
             return value.hashCode();
       }

       public boolean equals(Object object)
       {
             if (this == object)
             {
                   return true;
             }
             else if (object instanceof PrintQueueState)
             {
                  // Compares the hash codes of the value strings rather than the strings
                  // themselves.
                  return (object.hashCode() == this.hashCode());
             }
             return false;
      }

       public String toString()
       {
           return value;
       }
}
