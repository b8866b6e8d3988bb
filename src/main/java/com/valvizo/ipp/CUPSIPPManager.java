package com.valvizo.ipp;

import com.valvizo.ipp.type.IPPAttributeTagType;
import com.valvizo.ipp.type.IPPAttributeType;
import com.valvizo.ipp.type.IPPOperationType;
import com.valvizo.ipp.type.IPPValueTagType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PrintServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends IPP requests to a CUPS server and retries with "Local" certificate authentication when a
 * request needs it or is refused with 401.
 */
public class CUPSIPPManager extends BaseIPPManager {

   private static final Logger log = LoggerFactory.getLogger(BaseIPPManager.class);
   /**
    * Caps the authenticated attempts in the loop below. Once they are used up, the last response
    * is returned even if it is still 401.
    */
   private static int MAX_UNAUTHENTICATED_RETRIES = 3;

   public CUPSIPPManager(PrintServer printServer) {
      super(printServer);
   }

   /**
    * Hold, release and cancel skip the plain attempt and go straight to authentication, so
    * response is still null when the loop starts. The result can be null when the plain send
    * returns null, or when every certificate read fails while response is still null.
    */
   @Override
   protected BaseIPPManager.IPPResponse sendMessage(IPPMessage message) {
      // First attempt to execute the request without authenticating.  Most
      // all CUPS operations do not require authentication.
      IPPResponse response = null;

      if (!message.getOperationType().equals(IPPOperationType.HoldJob)
            && !message.getOperationType().equals(IPPOperationType.ReleaseJob)
            && !message.getOperationType().equals(IPPOperationType.CancelJob)) {
         // Just send the message and return the response as-is
         response = super.sendMessage(message);

         // If the request returned no response, or the response isn't
         // indicating an authorization requirement, return it as-is
         if (response == null) return response;
         // Only 401 leads to authentication; every other code, errors included, is returned
         // unchanged.
         if (response.getResponseCode() != 401) return response;
      }

      if (log.isDebugEnabled()) {
         log.debug("Performing authenticated IPP operation '" + message.getOperationType().getDesc() + '\'');
      }

      // Retrieve the CUPS authentication from the CUPS root certficate.
      // Some operations require you to authenticate with the CUPS root
      // id, which does not have a password.  We have to read the root
      // certificate and pass that in the request with our custom
      // "Local x" authentication scheme.
      String certificateDirectory = printServer.getCertificateDirectory();
      // Uses the default CUPS certificate directory when the server has none configured.
      if (StrUtil.isEmpty(certificateDirectory)) certificateDirectory = "/etc/cups/certs";

      for (int tries = 0; tries < MAX_UNAUTHENTICATED_RETRIES; ++tries) {
         // Checked before each attempt, so the loop stops as soon as an authenticated send gets
         // past 401.
         if (response != null && response.getResponseCode() != 401) {
            break;
         }

         // Check for and get the CUPS "root" certificate if it exists
         String auth = "";
         // A missing certificate file is not an error: auth stays empty and the request is still
         // resent with it.
         try {
            // The file named "0" in the directory is read again on every try.
            File cupsCertFile = new File(certificateDirectory, "0");
            try {
               FileInputStream fileInput = new FileInputStream(cupsCertFile);
               // Only the first 128 bytes are used; bytesRead says how many actually arrived.
               byte[] certBytes = new byte[128];
               // Stops after 128 bytes because thats all we want!
               int bytesRead = fileInput.read(certBytes);
               // For example, 32 bytes read gives "Local " followed by those 32 characters.
               auth = "Local " + new String(certBytes, 0, bytesRead);
               fileInput.close();
            } catch (FileNotFoundException fex) {
               // Leave the auth String blank so we know there is no
               // root certificate found.
            }
         } catch (Exception ex) {
            log.error("Error retrieving CUPS root authentication certificate.", ex);
            // Skips the send but still uses up a try, so three read failures in a row return the
            // previous response.
            continue;
         }

         // Re-run the request and store the response, which can
         // contain a 401 if we need to retry (unauthorized)
         response = sendMessage(message, auth);
      }

      return response;
   }

   /**
    * Lists CUPS printers and asks only for the URI-supported, name and device-URI attributes. A
    * null response from sendMessage gives a null result here.
    */
   public IPPMessage getPrinters() {
      IPPMessage message = new IPPMessage();
      message.setOperationType(IPPOperationType.CupsGetPrinters);

      // Single attribute set - Operation Tag
      IPPAttributeSet oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
      // IPP requires attributes-charset and then attributes-natural-language as the first
      // operation attributes. Value sets keep insertion order, so these two calls must stay first.
      oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET, "us-ascii");
      oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE, IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, "en-us");
      // One value set with three keywords. Only the first entry carries the attribute name on the
      // wire, and the others are sent as further values of it.
      IPPValueSet valueSet = oppAttrSet.addValueSet(IPPAttributeType.REQUESTED_ATTRIBUTES);
      valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.PRINTER_URI_SUPPORTED.getName());
      valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.PRINTER_NAME.getName());
      valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.DEVICE_URI.getName());

      message.addAttributeSet(oppAttrSet);

      IPPResponse response = sendMessage(message);
      if (response == null) return null;
      return response.getIppMessage();
   }

   public IPPMessage modifyPrinterURI(String queueName, String newDeviceUri) {
      log.debug("Setting CUPS printer " + queueName + " to use Device-URI " + newDeviceUri);
      IPPMessage message = new IPPMessage();
      message.setOperationType(IPPOperationType.CupsAddModifyPrinter);

      // Operation Tag
      IPPAttributeSet opsAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
      opsAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET, "us-ascii");
      opsAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE, IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, "en-us");
      opsAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.PRINTER_URI, "ipp://" + printServer.getPrintServerName() + ':' + printServer.getPort() + "/printers/" + queueName);

      // Printer Tag
      IPPAttributeSet printerAttrSet = new IPPAttributeSet(IPPAttributeTagType.PrinterTag);
      // The new device URI belongs in the printer group, not the operation group.
      printerAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.DEVICE_URI, newDeviceUri);

      message.addAttributeSet(opsAttrSet);
      message.addAttributeSet(printerAttrSet);

      return sendMessage(message).getIppMessage();
   }

   /**
    * Moves a job to another queue. Job 7 is addressed as ".../jobs/7", and the target goes in the
    * job group as job-printer-uri.
    */
   public IPPMessage moveJob(int jobNo, String targetQueue) {
      IPPMessage message = new IPPMessage();
      message.setOperationType(IPPOperationType.CupsMoveJob);

      // Operation Tag
      IPPAttributeSet oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
      oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET, "us-ascii");
      oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE, IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, "en-us");
      oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.JOB_URI, "ipp://" + printServer.getPrintServerName() + ':' + printServer.getPort() + "/jobs/" + jobNo);
      message.addAttributeSet(oppAttrSet);

      // Job Tag
      IPPAttributeSet jobAttrSet = new IPPAttributeSet(IPPAttributeTagType.JobTag);
      jobAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.JOB_PRINTER_URI, "ipp://" + printServer.getPrintServerName() + ':' + printServer.getPort() + "/printers/" + targetQueue);
      message.addAttributeSet(jobAttrSet);

      return sendMessage(message).getIppMessage();
   }

}
