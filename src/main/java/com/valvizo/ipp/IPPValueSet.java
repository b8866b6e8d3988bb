/*
 * Holds one attribute and its ordered list of typed values; more than one entry makes it a
 * multi-valued attribute, which is encoded with the name only on the first value.
 */
package com.valvizo.ipp;

import com.valvizo.ipp.type.IPPAttributeType;
import com.valvizo.ipp.type.IPPValueTagType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IPPValueSet {

   private IPPAttributeType attribute;
   private final List<IPPValueSetEntry> entries = new ArrayList<IPPValueSetEntry>();

   public IPPValueSet(IPPAttributeType attribute) {
      this.attribute = attribute;
   }

   @Override
   public String toString() {
      return attribute.toString() + " = " + entries.toString();
   }

   public IPPAttributeType getAttributeName() {
      return attribute;
   }

   /**
    * Returns a read-only copy, so later additions do not appear in it.
    */
   public List<IPPValueSetEntry> getEntries() {
      return Collections.unmodifiableList(new ArrayList<IPPValueSetEntry>(entries));
   }

   public int getEntryCount() {
      return entries.size();
   }

   /**
    * Returns the entry only when there is exactly one, and null both for none and for several.
    */
   public IPPValueSetEntry getEntry() {
      if (entries.size() == 1)
         return entries.get(0);
      return null;
   }

   public void addEntry(IPPValueTagType type, Object value) {
      IPPValueSetEntry entry = new IPPValueSetEntry(type, value);
      entries.add(entry);
   }

   public void addEntry(IPPValueSetEntry entry) {
      entries.add(entry);
   }

}
