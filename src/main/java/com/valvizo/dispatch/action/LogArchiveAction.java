/*
 * Zips every entry of the configured logs directory into memory and hands the bytes to the generic
 * file servlet for download as logs.zip. Each file is streamed into its own zip entry, named after
 * the file, in BUFFER_SIZE chunks. Any failure leaves the about view as the result and adds an
 * error message.
 */
package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.View;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Handles packing all the log files up into one archive which is
 * then sent as a download.
 */
public class LogArchiveAction extends BaseEditSaveAction {

  private static final int BUFFER_SIZE = 1024;
  public static final String LOG_FILE_ARCHIVE_NAME = "logs.zip";

  @Override
  protected ACLCode getACLCode() {
    return ACLCode.JOURNAL_ENTRY;
  }

  @Override
  public boolean authorize() {
    return performStandardEditAuthorization();
  }

  @Override
  public boolean validate() {
    return true;
  }

  @Override
  public Dispatchable execute() {
    // Stays the about view unless the whole archive is built; only the last step switches to the
    // file servlet.
    View resultView = WebView.aboutView;

    File logsDirectory = SystemProperties.getInstance().getLogsDirectory();
    File[] fileList = logsDirectory.listFiles();
    List<File> logList = Arrays.asList(fileList);

    try {
      ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
      ZipOutputStream zipOutput = new ZipOutputStream(byteArrayOutput);

      for (Object logEntry : logList) {
        File logFile = (File) logEntry;
        ZipEntry zipEntry = new ZipEntry(logFile.getName());
        zipOutput.putNextEntry(zipEntry);
        // Get the file
        try (FileInputStream fileInput = new FileInputStream(logFile)) {
          byte[] fileData = new byte[BUFFER_SIZE];

          int readBytes;
          // read returns -1 at end of file, and a short read writes only readBytes bytes; a
          // 2500-byte file is written as 1024, 1024 and 452.
          do {
            readBytes = fileInput.read(fileData);
            if (readBytes != -1) {
              zipOutput.write(fileData, 0, readBytes);
            }
          } while (readBytes != -1);
        }

        zipOutput.closeEntry();
      }
      // Closing finishes the zip data before toByteArray is read; reading the buffer earlier would
      // give an incomplete archive.
      zipOutput.close();

      getWebRequestData().setAttribute("exportFileData", new ByteArrayInputStream(byteArrayOutput.toByteArray()));
      getWebRequestData().setAttribute("exportFileName", LOG_FILE_ARCHIVE_NAME);

      resultView = WebView.genericFileServlet;
    } catch (Exception ex) {
      getActionMessage().addToNegativeContent("Error creating log archive.", ex);
    }
    return resultView;
  }

}
