/*
 * An immutable key and value pair, set only by the constructor. Serializing it serializes the
 * value too, so a value that is not Serializable makes serialization fail.
 */
package com.valvizo.dispatch.data;

import java.io.Serializable;

/**
 * One request attribute as a key and value pair.
 */
public class Attribute implements Serializable
{
   private static final long serialVersionUID = -1432906385283311420L;

   private final String key;
   private final Object value;

   public Attribute( String key, Object value )
   {
      this.key = key;
      this.value = value;
   }

   public String getKey()
   {
      return key;
   }

   public Object getValue()
   {
      return value;
   }
}
