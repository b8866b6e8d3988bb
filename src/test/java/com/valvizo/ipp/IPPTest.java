package com.valvizo.ipp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valvizo.ipp.type.IPPAttributeTagType;
import com.valvizo.ipp.type.IPPAttributeType;
import com.valvizo.ipp.type.IPPOperationType;
import com.valvizo.ipp.type.IPPValueTagType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * IPP messages as RFC 8010 lays them out: every attribute value, a boolean's too, has a two-byte
 * name length (zero for a further value of the same attribute) and a two-byte value length.
 */
class IPPTest {

   // a boolean attribute with the values true and false, as a CUPS reply or request carries it
   private static byte[] booleanAttribute(String name) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(0x22);
      out.write(0);
      out.write(name.length());
      out.writeBytes(name.getBytes(StandardCharsets.US_ASCII));
      out.writeBytes(new byte[] {0, 1, 1, 0x22, 0, 0, 0, 1, 0});
      return out.toByteArray();
   }

   @Test
   void aBooleanAttributeWithTwoValuesIsWrittenAndReadAsRfc8010HasIt() throws Exception {
      IPPMessage request = new IPPMessage();
      request.setOperationType(IPPOperationType.SendDocument);
      IPPAttributeSet operation = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
      IPPValueSet lastDocument = operation.addValueSet(IPPAttributeType.LAST_DOCUMENT);
      lastDocument.addEntry(IPPValueTagType.INTEGER_BOOLEAN, Boolean.TRUE);
      lastDocument.addEntry(IPPValueTagType.INTEGER_BOOLEAN, Boolean.FALSE);
      request.addAttributeSet(operation);
      byte[] written = request.buildMessage();
      assertArrayEquals(booleanAttribute("last-document"), Arrays.copyOfRange(written, 9, written.length - 1));

      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      reply.writeBytes(new byte[] {1, 1, 0, 0, 0, 0, 0, 1, 0x04});
      reply.writeBytes(booleanAttribute("printer-is-accepting-jobs"));
      reply.write(0x03);
      IPPValueSet read = new IPPMessage(reply.toByteArray()).getAttributeSets(IPPAttributeTagType.PrinterTag).get(0)
            .getValueSet(IPPAttributeType.findByName("printer-is-accepting-jobs"));
      assertEquals(Arrays.asList(true, false), Arrays.asList(read.getEntries().get(0).getBoolean(), read.getEntries().get(1).getBoolean()));
   }
}
