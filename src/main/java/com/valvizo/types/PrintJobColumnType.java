/*
 * Enumerates the columns a print job listing can show, each with a key and a display description.
 * Each constant registers itself by key in the private constructor, and findByKey and getAll read
 * that map. Equality compares the hash codes of the keys.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintJobColumnType implements Serializable
{
      private static final long serialVersionUID = -6676754299040859525L;
      /**
       * This is declared ahead of the column constants because each constructor puts into it
       * during static initialization.
       */
      private static final Map<String, PrintJobColumnType> keyToTypeMap = new HashMap<String, PrintJobColumnType>();
      /**
       * The map holds the instances built here when the class loads, and findByKey returns those
       * instances.
       */
      public static PrintJobColumnType DateTimeColumn = new PrintJobColumnType("DateTime", "Date and Time");
      public static PrintJobColumnType PrinterColumn = new PrintJobColumnType("Printer", "Printer Name");
      public static PrintJobColumnType TitleColumn = new PrintJobColumnType("Title", "Print Job Title"); 
      public static PrintJobColumnType PagesColumn = new PrintJobColumnType("Pages", "Print Job Pages");
      public static PrintJobColumnType CopiesColumn = new PrintJobColumnType("Copies", "Print Job Copies");
      public static PrintJobColumnType TotalPagesColumn = new PrintJobColumnType("TotalPages", "Total Print Job Pages");
      public static PrintJobColumnType PriceColumn = new PrintJobColumnType("Price", "Print Job Price");
      public static PrintJobColumnType DuplexColumn = new PrintJobColumnType("Duplex", "Print Job Duplex");
      public static PrintJobColumnType ColorColumn = new PrintJobColumnType("Color", "Print Job Color");
      public static PrintJobColumnType PaperSizeColumn = new PrintJobColumnType("PaperSize", "Print Job Paper Size");
      public static PrintJobColumnType PaperColumn = new PrintJobColumnType("Paper", "Print Job Paper (Size/Duplex/Color)");

      
      private String key;
      private String desc;
      
      
      /**
       * Keys must be unique, because a repeated key would replace the earlier entry and getAll
       * would then miss that column.
       */
      private PrintJobColumnType(String key, String desc)
      {
    	  this.key = key;
    	  this.desc = desc;
    	  keyToTypeMap.put(key, this);
      }
      
      public static PrintJobColumnType findByKey(String key)
      {
    	  // Matches the key exactly and case-sensitively: "Pages" finds PagesColumn, but "pages"
    	  // gives null.
    	  return keyToTypeMap.get(key);
      }
      
      public static List<PrintJobColumnType> getAll()
      {
    	  // Returns a read-only snapshot in HashMap order, not the column order declared above.
    	  return Collections.unmodifiableList(new ArrayList<PrintJobColumnType>(keyToTypeMap.values()));
      }
     
     
      
      public String getKey()
      {
    	  return this.key;
      }
      
      public String getDesc()
      {
    	  return this.desc;
      }
     
      public boolean equals(Object obj)
      {
             if (this == obj)
             {
                   return true;
             }
             else if (obj instanceof PrintJobColumnType)
             {
                  // The hashCode below comes from the key string, so two instances with the key
                  // "Title" compare equal.
                  return (obj.hashCode() == this.hashCode());
             }
             return false;
      }
      
      public int hashCode()
      {
            return key.hashCode();
      }
      
}
