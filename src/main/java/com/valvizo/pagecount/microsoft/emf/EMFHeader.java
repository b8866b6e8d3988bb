/*
 * Wraps the raw bytes of an EMF header. Each call to getBounds or getFrame parses a fresh
 * rectangle, starting at offset 0 or offset 16.
 */
package com.valvizo.pagecount.microsoft.emf;

import com.valvizo.pagecount.microsoft.wmf.WMFRectL;

public class EMFHeader {
   private final byte[] data;

   public EMFHeader(byte[] data) {
      this.data = data;
   }

   public WMFRectL getBounds() {
      return WMFRectL.constructFromBytes(this.data, 0);
   }

   public WMFRectL getFrame() {
      return WMFRectL.constructFromBytes(this.data, 16);
   }
}
