/*
 * Defines a fixed set of payment receipt statuses, each an int key with a text description, and
 * looks them up by key. Every instance registers itself in a static map as it is built, and find
 * and getAll read from that map. Equality and hashing use only the int key, so a deserialized copy
 * equals its constant even though it is a different object.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentReceiptStatusType implements Serializable
{
        private static final long serialVersionUID = 2749559484083575L;

        // Known statuses
        private static final Map<Integer, PaymentReceiptStatusType> keyToTypeMap = new HashMap<Integer, PaymentReceiptStatusType>();
        public static final PaymentReceiptStatusType Incomplete = new PaymentReceiptStatusType(0, "Incomplete Payment");
        public static final PaymentReceiptStatusType Success = new PaymentReceiptStatusType(1, "Successful Payment");
        public static final PaymentReceiptStatusType Error = new PaymentReceiptStatusType(2, "Error in Payment");
        public static final PaymentReceiptStatusType Insufficient = new PaymentReceiptStatusType(3, "Insufficient Funds");

        private int key;
        private String desc;

       /**
        * Because the constructor is public, any new instance also registers itself and replaces
        * whatever status already held the same key.
        */
       public PaymentReceiptStatusType(int id, String description)
       {
             key = id;
             desc = description;
             keyToTypeMap.put(id, this);
       }

       public static List<PaymentReceiptStatusType> getAll()
       {
             // The list is a read-only copy, and its order follows HashMap iteration rather than
             // the declaration order.
             return Collections.unmodifiableList(new ArrayList<PaymentReceiptStatusType>(keyToTypeMap.values()));
       }

       public static PaymentReceiptStatusType find(int type)
       {
             // Boxes the key and delegates to the Integer version; an unknown key such as 7 gives
             // null.
             return find(new Integer(type));
       }

       public static PaymentReceiptStatusType find(Integer type)
       {
              return keyToTypeMap.get(type);
       }

       public int getKey()
       {
           return key;
       }

       public String getDesc()
       {
           return desc;
       }

       public int hashCode()
       {
             return key;
       }

       public boolean equals(Object value)
       {
             if (this == value)
             {
                   return true;
             }
             else if (value instanceof PaymentReceiptStatusType)
             {
                  // Since hashCode returns the key, this is true exactly when the keys match, for
                  // example Success and another instance built with key 1.
                  return (this.hashCode() == value.hashCode());
             }
            return false;
      }
}
