/*
 * Checks the IPP message code against RFC 8010's byte layout and sends a real two-document job to
 * a local CUPS. The first test builds a Send-Document request with a two-value boolean attribute
 * and compares its attribute bytes with booleanAttribute. It then parses a hand-built reply that
 * carries the same attribute and reads both values back. The second test starts ippeveprinter on a
 * free port, puts a CUPS queue in front of it, prints two files through CUPSIPPManager, and
 * removes the queue and stops the printer even if the test fails.
 */
package com.valvizo.ipp;

import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static com.valvizo.launcher.ControlCenterSignInTest.reachable;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.valvizo.ipp.type.IPPAttributeTagType;
import com.valvizo.ipp.type.IPPAttributeType;
import com.valvizo.ipp.type.IPPOperationType;
import com.valvizo.ipp.type.IPPValueTagType;
import com.valvizo.value.PrintServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * IPP messages as RFC 8010 lays them out: every attribute value, a boolean's too, has a two-byte
 * name length (zero for a further value of the same attribute) and a two-byte value length; and
 * the requests CUPSIPPManager sends with them to CUPS on localhost:631, which .ci/run starts.
 */
class IPPTest {

   // a boolean attribute with the values true and false, as a CUPS reply or request carries it
   private static byte[] booleanAttribute(String name) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(0x22);
      out.write(0);
      // write(int) keeps only the low eight bits and the byte before it is always zero, so this
      // works only for names shorter than 256 characters.
      out.write(name.length());
      out.writeBytes(name.getBytes(StandardCharsets.US_ASCII));
      // These bytes do not depend on the name, so the written request and the parsed reply are
      // both checked against one value layout.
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
      // Skips RFC 8010's eight-byte header and the group byte after it, and drops the final end
      // byte, so only the attribute itself is compared.
      assertArrayEquals(booleanAttribute("last-document"), Arrays.copyOfRange(written, 9, written.length - 1));

      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      // The ninth byte opens the group that getAttributeSets(PrinterTag) finds below.
      reply.writeBytes(new byte[] {1, 1, 0, 0, 0, 0, 0, 1, 0x04});
      reply.writeBytes(booleanAttribute("printer-is-accepting-jobs"));
      // Closes the message after the attribute.
      reply.write(0x03);
      IPPValueSet read = new IPPMessage(reply.toByteArray()).getAttributeSets(IPPAttributeTagType.PrinterTag).get(0)
            .getValueSet(IPPAttributeType.findByName("printer-is-accepting-jobs"));
      // Both values must come back, in the order they were written.
      assertEquals(Arrays.asList(true, false), Arrays.asList(read.getEntries().get(0).getBoolean(), read.getEntries().get(1).getBoolean()));
   }

   @Test
   void twoFilesGoToCupsAsOneJobOfTwoDocuments(@TempDir Path dir) throws Exception {
      // Without CUPS the test is skipped, not failed.
      assumeTrue(reachable(631), "CUPS is not running on localhost:631");
      String queue = "vzipp" + ProcessHandle.current().pid();
      int port = freePort();
      Process printer = new ProcessBuilder("ippeveprinter", "-p", Integer.toString(port), "-d", dir.toString(), "-k", "-f",
            "application/postscript", "ValviZo " + queue).redirectErrorStream(true).redirectOutput(dir.resolve("log").toFile()).start();
      try {
         // Polls every 100 ms for up to 30 seconds, then continues either way.
         for (int wait = 0; wait < 300 && !reachable(port); wait++)
            Thread.sleep(100);
         new ProcessBuilder("lpadmin", "-p", queue, "-E", "-v", "ipp://localhost:" + port + "/ipp/print").inheritIO().start().waitFor();
         PrintServer cups = new PrintServer();
         cups.setPrintServerName("localhost");
         cups.setPort(631);
         File first = Files.writeString(dir.resolve("first.ps"), "%!PS\nshowpage\n").toFile();
         File second = Files.writeString(dir.resolve("second.ps"), "%!PS\nshowpage\n").toFile();

         // Create-Job, then a Send-Document for each file, the last one with last-document true
         IPPMessage reply = new CUPSIPPManager(cups).printJob(queue, "Two files", "JSMITH", new File[] {first, second});
         // String.valueOf prints "null" when no reply came back.
         assertTrue(reply != null && reply.getStatusCode().isSuccessful(), String.valueOf(reply));
      } finally {
         // Runs even after a failure, so neither the queue nor the printer process is left behind.
         new ProcessBuilder("lpadmin", "-x", queue).inheritIO().start().waitFor();
         printer.destroy();
      }
   }
}
