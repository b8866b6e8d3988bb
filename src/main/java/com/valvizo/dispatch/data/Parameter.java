package com.valvizo.dispatch.data;

import java.io.Serializable;

/**
 * One request parameter as a key and value pair; the value is a String or a String array.
 */
public class Parameter implements Serializable
{
   private static final long serialVersionUID = 6158227303624906655L;

   private final String key;
   private final Object value;

   /**
    * The value is not checked. Readers such as WebRequestData.getParameter expect a String or a
    * String array.
    */
   public Parameter( String key, Object value )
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

   /**
    * The value, or "" when there is none, for writing into a form field.
    */
   public Object getValueNonNull()
   {
      // Only null is replaced. Arrays and other values are returned as stored.
      return ( value == null ) ? "" : value;
   }
}
