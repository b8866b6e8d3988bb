/*
 * Reads a local file in 1024-byte chunks and splits it on newline characters to return either the
 * last N lines or every line, each ended with a newline. Both public methods go through
 * readTailLines, which feeds each complete line to a TailLineBuffer that trims the oldest line
 * once it holds more than the limit. Text after the final newline is kept as one last line. If
 * reading fails, the error is logged and the lines gathered before the failure are still returned.
 */
package com.valvizo.log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalLogFileSourceData implements ILogFileSourceData {
  private static final Logger log = LoggerFactory.getLogger(LocalLogFileSourceData.class);
  private File logFile;
  private static final int ALL_LINES = -1;
  private static final int BUFFER_SIZE = 1024;


  public LocalLogFileSourceData(String filename) {
    this.logFile = new File(filename);
  }

  /**
   * Keeps only the last maxLines lines added; a maxLines of -1 keeps all of them.
   */
  private static class TailLineBuffer {
    private int maxLines;
    private List<String> readLines = new ArrayList<>();

    public TailLineBuffer(int maxLines) {
      this.maxLines = maxLines;
    }

    public void addLine(String newLine) {
      readLines.add(newLine);
      // Only one line can be over the limit per call, so one removal keeps the size at maxLines;
      // with maxLines 3, the fourth line pushes out the first, and a maxLines of 0 leaves the list
      // empty.
      if (readLines.size() > maxLines && maxLines != -1) {
        readLines.remove(0);
      }
    }

    public StringBuilder getReadLines() {
      StringBuilder lineBuffer = new StringBuilder();
      for (String readLine : readLines) {
        lineBuffer.append(readLine).append('\n');
      }

      return lineBuffer;
    }
  }
  private StringBuilder readTailLines(int lineCount) {
    TailLineBuffer tailBuffer = new TailLineBuffer(lineCount);
    try (FileInputStream fileInput = new FileInputStream(logFile)) {
      byte[] readBytes = new byte[BUFFER_SIZE];
      int bytesRead;
      // Holds text read but not yet ended by a newline, carried over so a line split across two
      // chunks is joined before it is added.
      String currentData = "";
      do {
        bytesRead = fileInput.read(readBytes);
        if (bytesRead != -1) {
          currentData += new String(readBytes, 0, bytesRead);
        }
        int lastNewLineIndex;
        do {
          // Drains every complete line in the current text before the next chunk is read, leaving
          // only the unfinished remainder.
          lastNewLineIndex = currentData.indexOf('\n');
          if (lastNewLineIndex != -1) {
            String line = currentData.substring(0, lastNewLineIndex);
            tailBuffer.addLine(line);
            currentData = currentData.substring(lastNewLineIndex + 1);
          }
        } while (lastNewLineIndex != -1);
      } while (bytesRead != -1);
      if (currentData.length() != 0) {
        tailBuffer.addLine(currentData);
      }
    } catch (Exception ex) {
      log.error("Error reading log file: " + ex.getMessage(), ex);
    }
    return tailBuffer.getReadLines();
  }

  @Override
  public StringBuilder getTailLines(int lines) {
    return readTailLines(lines);
  }

  @Override
  public StringBuilder getAllLines() {
    return readTailLines(ALL_LINES);
  }
}
