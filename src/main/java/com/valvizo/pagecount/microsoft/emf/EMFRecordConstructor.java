/*
 * Reads EMF records from a stream, one per call to readDataRecord, which returns null once the
 * stream is exhausted. readNextRecord reads a 4-byte type id, a 4-byte size and then the record
 * body. readDataRecord looks the id up in EMFRecordType, creates that type's record class by
 * reflection, and fills in the type, size and body. Callers repeat the call until it returns null.
 */
package com.valvizo.pagecount.microsoft.emf;

import com.valvizo.pagecount.microsoft.DataRecord;
import com.valvizo.pagecount.microsoft.EncodingUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMFRecordConstructor {
   private static final Logger log = LoggerFactory.getLogger(EMFRecordConstructor.class);

   /**
    * An unknown type id ends the read with an IOException. Reflection failures from newInstance
    * pass up to the caller, and the size set on the record is the body length without the 8-byte
    * header.
    */
   public DataRecord readDataRecord(InputStream inputStream) throws IOException, InstantiationException, IllegalAccessException {
      EMFRecordConstructor.ReadResult readResult = this.readNextRecord(inputStream);
      if (readResult == null) {
         return null;
      } else {
         EMFRecordType recordType = EMFRecordType.find(readResult.uid);
         if (recordType == null && recordType == null) {
            throw new IOException("Unexpected EMF record type identifier of 0x" + Long.toHexString(readResult.uid));
         } else {
            if (log.isDebugEnabled()) {
               log.debug("Found EMF " + recordType.getName() + " Record [size=" + readResult.size + ']');
            }

            // The record class needs an accessible no-argument constructor, or newInstance throws.
            DataRecord theRecord = (DataRecord)recordType.getRecordClass().newInstance();
            theRecord.setType(readResult.uid);
            theRecord.setSize(readResult.size);
            theRecord.setData(readResult.data);
            return theRecord;
         }
      }
   }

   private EMFRecordConstructor.ReadResult readNextRecord(InputStream inputStream) throws IOException {
      byte[] uidBytes = new byte[4];
      // Only a read of zero or fewer bytes counts as end of stream; a short read of 1–3 bytes
      // still goes on to parse the array.
      int bytesRead = inputStream.read(uidBytes);
      if (bytesRead <= 0) {
         return null;
      }

      long uid = EncodingUtil.get32bitUnsignedInteger(uidBytes, 0);
      byte[] sizeBytes = new byte[4];
      bytesRead = inputStream.read(sizeBytes);

      // These asserts run only with assertions enabled; otherwise short reads pass unchecked.
      assert bytesRead == sizeBytes.length : "Premature end of EMF input stream";

      long size = EncodingUtil.get32bitUnsignedInteger(sizeBytes, 0);

      assert size % 4L == 0L : "EMF record is not a multiple of 4 bytes";

      // The stored size includes the 8-byte type and size header.
      if (size < 8L || size - 8L > (long)(Integer.MAX_VALUE - 8)) {
         throw new IOException("Invalid EMF record size of " + size);
      }

      // Example: a stored size of 108 leaves a 100-byte body; a size of 8 leaves an empty body.
      // The upper bound keeps the cast to int from going negative.
      size -= 8L;
      byte[] dataBytes = readBytes(inputStream, (int)size);

      assert dataBytes.length == size : "Premature end of EMF input stream";

      return new EMFRecordConstructor.ReadResult(uid, size, dataBytes);
   }

   private static byte[] readBytes(InputStream inputStream, int count) throws IOException {
      // Loops because read may return fewer bytes than asked for. It stops at end of stream, so
      // the result can be shorter than count. A count of 0 skips the loop and returns an empty
      // array.
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(count, 8192));
      byte[] chunk = new byte[Math.min(Math.max(count, 1), 8192)];
      int remaining = count;
      while (remaining > 0) {
         int n = inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
         if (n < 0) {
            break;
         }
         out.write(chunk, 0, n);
         remaining -= n;
      }
      return out.toByteArray();
   }

   /**
    * Carries the raw type id, the body length with the header already subtracted, and the body
    * bytes from readNextRecord to readDataRecord.
    */
   private static class ReadResult {
      long uid;
      long size;
      byte[] data;

      private ReadResult(long uid, long size, byte[] data) {
         this.uid = uid;
         this.size = size;
         this.data = data;
      }
   }
}
