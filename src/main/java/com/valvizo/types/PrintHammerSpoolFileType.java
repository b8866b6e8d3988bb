/*
 * Lists the available spool file kinds, each with a short key, a description and a resource path
 * string for its spool file. Each private constructor call adds the constant to a key map that
 * find and getAll read. Equality compares the hash codes of the keys.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintHammerSpoolFileType implements Serializable
{
	   private static final long serialVersionUID = -2784175788537641863L;
       // Known spool file types
       private static final Map<String, PrintHammerSpoolFileType> keyToTypeMap = new HashMap<String, PrintHammerSpoolFileType>();
       /**
        * The third argument is stored exactly as given and handed out by getSpoolResourceLocation;
        * nothing here opens the resource.
        */
       public static final PrintHammerSpoolFileType PostScriptSpoolFile = new PrintHammerSpoolFileType("ps", "PostScript Spool File", "com/valvizo/spool/1pg-4cp-ps1.spl");
       public static final PrintHammerSpoolFileType RawTextSpoolFile = new PrintHammerSpoolFileType("rawtext", "Raw Text Spool File", "com/valvizo/spool/raw_text");
       public static final PrintHammerSpoolFileType LargePostScriptSpoolFile = new PrintHammerSpoolFileType("lrg-ps", "Large PostScript Spool File", "com/valvizo/spool/large_ps_printfile.spl");
       
       private String key;
       private String desc;
       private String spoolResourceLocation;
       
       private PrintHammerSpoolFileType(String key, String desc, String spoolResourceLocation)
       {
              this.key = key;
              this.desc = desc;
              this.spoolResourceLocation = spoolResourceLocation;
              keyToTypeMap.put(key, this);
       }

       public static List<PrintHammerSpoolFileType> getAll()
       {
              // Returns a read-only copy in HashMap order, so callers should not rely on the
              // declared order.
              return Collections.unmodifiableList(new ArrayList<PrintHammerSpoolFileType>(keyToTypeMap.values()));
       }

       public static PrintHammerSpoolFileType find(String key)
       {
              // Returns null when no constant has the key, for example find("pdf").
              return keyToTypeMap.get(key);
       }

        /**
       * Return the hash code of the key
       */
       public int hashCode()
       {
             return key.hashCode();
       }

       public String getKey()
       {
           return key;
       }

      public String getDesc()
      {
    	  return desc;
      }
      
      public String getSpoolResourceLocation()
      {
    	  // Returns the path exactly as it was passed to the constructor, with no lookup or
    	  // checking.
    	  return spoolResourceLocation;
      }

      public boolean equals(Object obj)
      {
             if (this == obj)
             {
                   return true;
             }
             else if (obj instanceof PrintHammerSpoolFileType)
             {
                  // Both sides hash their key strings, so "ps" compared with another "ps" instance
                  // is true.
                  return (obj.hashCode() == this.hashCode());
             }
             return false;
      }
}
