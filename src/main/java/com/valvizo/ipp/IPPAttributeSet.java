/*
 * Holds one IPP attribute group: the delimiter tag given at construction plus the attributes under
 * it, each as its own value set. Sets are kept in insertion order for encoding and in a map keyed
 * by attribute for lookup.
 */
package com.valvizo.ipp;

import com.valvizo.ipp.type.IPPAttributeTagType;
import com.valvizo.ipp.type.IPPAttributeType;
import com.valvizo.ipp.type.IPPValueTagType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPPAttributeSet {

   private IPPAttributeTagType attributeType;
   /**
    * Adding the same attribute twice keeps both sets in the list, but the map then points only at
    * the later one.
    */
   private final Map<IPPAttributeType, IPPValueSet> attributeToValueSetMap = new HashMap<IPPAttributeType, IPPValueSet>();
   private final List<IPPValueSet> valueSets = new ArrayList<IPPValueSet>();

   public IPPAttributeSet(IPPAttributeTagType attributeType) {
      this.attributeType = attributeType;
   }

   @Override
   public String toString() {
      return attributeType.toString();
   }

   public IPPAttributeTagType getAttributeType() {
      return attributeType;
   }

   public IPPValueSet addValueSet(IPPAttributeType attribute) {
      IPPValueSet valueSet = new IPPValueSet(attribute);
      attributeToValueSetMap.put(attribute, valueSet);
      valueSets.add(valueSet);
      return valueSet;
   }

   /**
    * Shorthand for a new value set with exactly one entry; the set is added before the entry, so
    * if the entry's type check throws, an empty set is left in the group.
    */
   public IPPValueSet addValue(IPPValueTagType type, IPPAttributeType attribute, Object value) {
      IPPValueSet valueSet = addValueSet(attribute);
      valueSet.addEntry(type, value);
      return valueSet;
   }

   public IPPValueSet getValueSet(IPPAttributeType attribute) {
      return attributeToValueSetMap.get(attribute);
   }

   public List<IPPValueSet> getValueSets() {
      return Collections.unmodifiableList(new ArrayList<IPPValueSet>(valueSets));
   }

}
