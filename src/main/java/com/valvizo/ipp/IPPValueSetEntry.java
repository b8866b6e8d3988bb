/*
 * Holds one typed IPP value. The constructor checks that the Java type suits the tag: null for
 * out-of-band, Long for integer, String for string and Boolean for boolean tags, and any mismatch
 * throws IllegalArgumentException.
 */
package com.valvizo.ipp;

import com.valvizo.ipp.type.IPPValueTagType;

public class IPPValueSetEntry {

   private IPPValueTagType type;
   private Object value;

   public IPPValueSetEntry(IPPValueTagType type, Object value) {
      this.type = type;
      this.value = value;
      if (this.type.isOutOfBound()) {
         if (value != null) throw new IllegalArgumentException("No value can be given for Out of Bound types!");
      }
      if (this.type.isInteger()) {
         if (!(value instanceof Long)) throw new IllegalArgumentException("Integer Entries can only have Long values!");
      }
      if (this.type.isString()) {
         if (!(value instanceof String)) throw new IllegalArgumentException("Only String values are supported!");
      }
      if (this.type.isBoolean()) {
         if (!(value instanceof Boolean)) throw new IllegalArgumentException("Only Boolean values are supported!");
      }
   }

   @Override
   public String toString() {
      return type.toString() + ": " + (value == null ? "null" : value.toString());
   }

   public IPPValueTagType getType() {
      return type;
   }

   public Object getValue() {
      return value;
   }

   /**
    * The typed getters only cast, so calling one that does not match the tag throws
    * ClassCastException, while out-of-band entries return null.
    */
   public String getString() {
      return (String) value;
   }

   public Long getInteger() {
      return (Long) value;
   }

   public Boolean getBoolean() {
      return (Boolean) value;
   }

}
