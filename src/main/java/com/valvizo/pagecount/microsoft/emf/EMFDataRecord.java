/*
 * Adds EMF-typed accessors to a generic record, translating its numeric type through
 * EMFRecordType; getRecordType returns null for an unlisted id.
 */
package com.valvizo.pagecount.microsoft.emf;

import com.valvizo.pagecount.microsoft.DataRecord;

public class EMFDataRecord extends DataRecord {
   public final EMFRecordType getRecordType() {
      return EMFRecordType.find(this.getType());
   }

   public final void setRecordType(EMFRecordType recordType) {
      this.setType(recordType.getId());
   }
}
