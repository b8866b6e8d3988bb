/*
 * Defines the yes, no and not-applicable answers for a queue rule option, each with a one-letter
 * key and a display text. The constructor records each constant both in a key map for lookup and
 * in a list that keeps declaration order. Equality compares the hash codes of the keys.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QRuleOptionType implements Serializable
{
      private static final long serialVersionUID = -495571250781443887L;
      private static final Map<String, QRuleOptionType> keyToTypeMap = new HashMap<String, QRuleOptionType>();
      /**
       * Keeps the Y, N, D declaration order, which the map cannot keep.
       */
      private static final List<QRuleOptionType> orderedList = new ArrayList<QRuleOptionType>();
      public static final QRuleOptionType YesOption = new QRuleOptionType("Y", "Yes");
      public static final QRuleOptionType NoOption = new QRuleOptionType("N", "No");
      public static final QRuleOptionType NAOption = new QRuleOptionType("D", "N/A");

      private String key;
      private String desc;

      private QRuleOptionType(String key, String desc)
      {
    	  this.key = key;
    	  this.desc = desc;
    	  keyToTypeMap.put(key, this);
          orderedList.add(this);
      }

      public static QRuleOptionType findByKey(String key)
      {
    	  // Returns null for keys other than Y, N and D, and matching is case-sensitive, so "y"
    	  // gives null.
    	  return keyToTypeMap.get(key);
      }

      public static List<QRuleOptionType> getOrderedOptions()
      {
    	  // Returns a read-only copy, so callers cannot change the shared list; the order is Yes,
    	  // No, N/A.
    	  return Collections.unmodifiableList(new ArrayList<QRuleOptionType>(orderedList));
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
             else if (obj instanceof QRuleOptionType)
             {
                  return (obj.hashCode() == this.hashCode());
             }

             return false;
      }

      public int hashCode()
      {
            return key.hashCode();
      }

      public String toString()
      {
          // Returns the display text, for example "N/A", not the key.
          return desc;
      }
}
