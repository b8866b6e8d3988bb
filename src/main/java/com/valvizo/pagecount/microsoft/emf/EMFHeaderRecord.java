/*
 * Copies the first 80 bytes of the record data into an EMFHeader; shorter data makes arraycopy
 * throw IndexOutOfBoundsException.
 */
package com.valvizo.pagecount.microsoft.emf;

public class EMFHeaderRecord extends EMFDataRecord {
   public EMFHeader getEmfHeader() {
      byte[] headerData = new byte[80];
      System.arraycopy(this.getData(), 0, headerData, 0, headerData.length);
      return new EMFHeader(headerData);
   }
}
