package com.valvizo.pagecount.escp2;

import com.valvizo.pagecount.CountedInputStream;
import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.common.PrintJobProcessor;
import com.valvizo.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page count ESC/P2 files.
 *
 */
public class ESCP2Processor implements PrintJobProcessor {
  private static final Logger log = LoggerFactory.getLogger(ESCP2Processor.class);

  /**
   * The standard ESC/P2 header:
   * "\0\0\0\x1b\x01@EJL 1284.4\n@EJL     \n"
   */
  private static final byte ESCP2Signature[] = {
      0x00, 0x00, 0x00, 0x1b, 0x01, 0x40, 0x45, 0x4a, 0x4c, 0x20, 0x31, 0x32, 0x38, 0x34, 0x2e, 0x34,
      0x0a, 0x40, 0x45, 0x4a, 0x4c, 0x20, 0x20, 0x20, 0x20, 0x20, 0x0a };

  /**
   * ESC '@' (initialize printer), accepted as a signature only when it starts the data.
   */
  private static final byte ESCP2AlternateSignature[] = { 0x1b, 0x40 };

  /**
   * Controls the firing of excessive debug when we're trying to track down one specific page counting issue.
   */
  private static final boolean dumpCommands = Boolean.getBoolean("escp2.debug");

  private ESCP2Model model = new ESCP2Model();

  private PageCountData pageCountData = new PageCountData();

  /**<code>null</code> unless the header signature was detected */
  private CountedInputStream inputStream = null;

  @Override
  public String getPrinterLanguageID() {
    return "ESC/P2";
  }

  /**
   * Evaluates the (optionally gzipped) file for an ESC/P2 header. On success the stream stays open for
   * {@link #process()}.
   *
   * @param file the print job file
   * @param docTitle the document title
   * @return true if the file is ESC/P2
   * @throws IOException
   */
  @Override
  public boolean identify(File file, String docTitle) throws IOException {
    boolean result = false;

    InputStream fileStream = new FileInputStream(file);
    try {

      // The gzip check reads the file through a separate call, so this stream is still at offset 0
      // when it is wrapped.
      if (FileUtil.isGZip(file)) {
        fileStream = new GZIPInputStream(fileStream);
      }

      inputStream = new CountedInputStream(new BufferedInputStream(fileStream));
      result = checkSignature(inputStream);

    } finally {
      // On success the streams stay open, and process() takes ownership of closing them. On
      // failure both are closed here.
      if (!result) {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
        if (fileStream != null) {
          fileStream.close();
        }
      }
    }
    return result;
  }

  @Override
  public PageCountData process() throws IOException {
    // process() is valid only after a successful identify(), and only once per identification,
    // because the stream is closed and cleared in the finally block.
    if (inputStream == null) {
      throw new IllegalArgumentException("wrong process method, identify has not been called");
    }
    pageCountData.setDuplex(Boolean.FALSE);
    try {
      processStream();
    } catch (Exception ex) {
      log.warn("Unexpected exception during page counting at file offset " + inputStream.getBytesRead() + " [0x"
          + Long.toString(inputStream.getBytesRead(), 16) + "]: " + ex.getMessage(), ex);
      pageCountData.setExceptionMessage("Error: " + ex.getMessage());
    } finally {
      inputStream.close();
      inputStream = null;
    }
    return pageCountData;
  }

  /**
   *
   * Test for ESC/P2 signature bytes. Leading filler bytes (0x11) are skipped. Up to 20000 bytes are read when the
   * data starts with filler, otherwise only 2000.
   *
   * @param is
   * @return true if a signature was found
   * @throws IOException
   */
  private static boolean checkSignature(InputStream is) throws IOException {
    int readCount = 0;
    int matchEscP2 = 0;
    int matchEscP2Alternate = 0;

    byte filler16kByte = 0x11; // filler byte that may precede the signature
    int maxReadCount = 20000; // by default we read the first 20K looking for the signature
    // The read count also grows at end of stream, where read() returns -1, so the loop always ends
    // within the limit.
    while (readCount < maxReadCount) {
      int b = is.read();
      readCount++;
      // Filler is skipped only while no signature bytes have matched yet; once the signature has
      // started, filler bytes break the match.
      if (matchEscP2 == 0) {
        // Skip filler while making no progress with the ESC/P2 signature
        if (b == filler16kByte) {
          continue;
        }
        // Data not starting with filler may only have 2000 bytes before the signature
        if (readCount == 1) {
          maxReadCount = 2000;
        }
      }

      // Test next character looking for ESC/P2 signature
      if (b == ESCP2Signature[matchEscP2]) {
        matchEscP2++;
        if (matchEscP2 == ESCP2Signature.length) {
          return true;
        }
      } else {
        // After a mismatch the match restarts at zero without testing the current byte again, so a
        // signature that starts within a partial match is missed.
        matchEscP2 = 0;
      }


      // Check for the alternate signature, allowed only as the first two bytes
      if (readCount <= 2) {
        if (b == ESCP2AlternateSignature[matchEscP2Alternate]) {
          matchEscP2Alternate++;
          if (matchEscP2Alternate == ESCP2AlternateSignature.length) {
            return true;
          }

        } else {
          matchEscP2Alternate = 0;
        }
      }

    }

    return false;
  }

  /**
   * Process ESC/P2 commands looking for formfeeds and build a model of the commanded state of the printer
   * ({@link ESCP2Model}).
   *
   * @throws IOException
   */
  private void processStream() throws IOException {
    int b;

    while ((b = inputStream.read()) != -1) {
      // Each byte is either a control character outside a command or part of the ESC command being
      // collected. The flag carries this state across loop passes.
      if (!inEscCommand) {
        // Outside an ESC command: handle control characters
        if (b == 0x1b) {
          // Start of an ESC command
          inEscCommand = true;
          // The buffer is cleared before the ESC byte is stored, so each command is matched from
          // its own start.
          commandBuffer.reset();
          commandBuffer.append(b);
          continue;
        }

        if (b == 0x0C) {
          // Form Feed
          model.pageCount++;


          // The paper size is overwritten at every form feed, so the reported size is that of the
          // last page.
          double widthInInches = model.getPageWidth()
              * model.getUnitsToInchesConversionFactor();
          double heightInInches = model.getPageLength()
              * model.getUnitsToInchesConversionFactor();

          // The size is stored in hundredths of an inch and truncated. For example, 8.27 inches
          // becomes 827.
          pageCountData.setPaperWidth((int) (widthInInches * 100));
          pageCountData.setPaperLength((int) (heightInInches * 100));
          continue;
        } else if (b == 0x0D) {
          // Carriage Return
          continue;
        } else if (b == 0x0A) {
          // Line Feed
          continue;
        } else if (b == 0x09) {
          // Horizontal Tab
          continue;
        } else if (b == 0x0B) {
          // Vertical Tab
          continue;
        } else if (b == 0x08) {
          // Backspace
          continue;
        } else if (b == 0x0F) {
          // Shift In (Select Condensed Printing)
          if (dumpCommands) {
            log.debug(Integer.toHexString(b) + " Select Condensed Printing");
          }
          continue;
        } else if (b == 0x12) {
          // Device Control 2 (Cancel Condensed Printing)
          if (dumpCommands) {
            log.debug(Integer.toHexString(b) + " Cancel Condensed Printing");
          }
          continue;
        } else if (b == 0x0e) {
          // Shift Out (Select Double-width Printing)
          if (dumpCommands) {
            log.debug(Integer.toHexString(b) + " Select Double-width Printing");
          }
          continue;
        } else if (b == 0x14) {
          // Device Control 4 (Cancel Double-width Printing)
          if (dumpCommands) {
            log.debug(Integer.toHexString(b) + " Cancel Double-width Printing");
          }
          continue;
        } else if (b == 0x18) {
          // Cancel (and Print Buffer)
          continue;
        } else if (b == 0x7f) {
          // Delete
          continue;
        } else if (b == 0x11) {
          // Device Control 1 (Select Printer)
          continue;
        } else if (b == 0x13) {
          // Device Control 3 (Deselect Printer)
          continue;
        }

        if (dumpCommands) {
          log.debug("Unprocessed raw byte: " + (char) (b & 0xff) + " [" + Integer.toHexString(b) + ']');
        }
        // other bytes are ignored
        continue;
      }


      // Here we process bytes that are embodied in an ESC command sequence.
      commandBuffer.append(b);
      if (commandBuffer.isCommand("(R")) {
        // Remote Mode Command.
        if (dumpCommands) {
          log.debug("(R Remote Mode");
        }
        getBytes(2); // parameter length
        // The length prefix is little-endian: low byte first, then high byte times 256. For
        // example, bytes 0x08 0x00 give 8.
        getBytes((bytes[0] & 0xFF) + ((bytes[1] & 0xFF) * 256));

        // Process remote commands "xy" + 2 length bytes + parameters, terminated by ESC NUL
        while (true) {
          // Each remote command header is two letters followed by a little-endian parameter
          // length. The header ESC NUL ends the block, and its two length bytes are consumed with
          // it.
          int first = inputStream.read();
          if (first == -1) {
            break;
          }
          bytes[0] = (byte) first;
          getBytes(1, 3);
          if (bytes[0] == 0x1b && bytes[1] == 0x00) {
            break;
          }

          String remoteCommand = Character.toString((char) (bytes[0] & 0xFF)) + Character.toString((char) (bytes[1] & 0xFF));

          if (dumpCommands) {
            log.debug("Remote Command: " + remoteCommand);
          }
          // Read the command's parameters
          getBytes((bytes[2] & 0xFF) + ((bytes[3] & 0xFF) * 256));
          switch (remoteCommand) {
            case "SN":
              // Duplex is on when m1 is 7 and m2 is non-zero
              int _m1 = bytes[1] & 0xFF;
              int _m2 = bytes[2] & 0xFF;

              if (_m1 == 0) {
                break;
              }
              switch (_m1) {
                case 7: {
                  if (_m2 == 0) {
                    break;
                  }
                  pageCountData.setDuplex(Boolean.TRUE);
                  break;
                }
              }
            // The SN case falls through to here; since this case only breaks, the fall-through has
            // no further effect.
            case "LD":
              break;
          }

        }

      } else if (commandBuffer.isCommand("(C")) {
        // Set Page Length in Defined Units
        if (dumpCommands) {
          log.debug("(C Set page length in defined units");
        }

        getBytes(4);

        // Setup the 'nml|nmh' and 'm1|m2'
        int _nl = bytes[0] & 0xff;
        int _nh = bytes[1] & 0xff;
        int _ml = bytes[2] & 0xff;
        int _mh = bytes[3] & 0xff;

        if (_nl == 2 && _nh == 0) {
          // short form
          model.setPageLength(_mh * 256 + _ml);
          if (dumpCommands) {
            log.debug("pageLength = " + model.getPageLength());
          }
        } else if (_nl == 4 && _nh == 0) {
          // long form
          getBytes(4, 2);

          int _m1 = _ml;
          int _m2 = _mh;
          int _m3 = bytes[4] & 0xff;
          int _m4 = bytes[5] & 0xff;

          // The long form holds a 32-bit little-endian value. A top byte of 0x80 or more overflows
          // int and makes the value negative.
          model.setPageLength(_m4 * 256 * 256 * 256 + _m3 * 256 * 256 + _m2 * 256 + _m1);
          if (dumpCommands) {
            log.debug("pageLength(ext) = " + model.getPageLength());
          }
        }

      } else if (commandBuffer.isCommand("(c")) {
        // Set Page Format
        getBytes(6);
        // Setup the 'nml|nmh' and top/bottom values
        int _nl = bytes[0] & 0xff;
        int _nh = bytes[1] & 0xff;
        int _tl = bytes[2] & 0xff;
        int _th = bytes[3] & 0xff;
        int _bl = bytes[4] & 0xff;
        int _bh = bytes[5] & 0xff;

        if (_nl == 4 && _nh == 0) {
          // SHORT FORM
          if (dumpCommands) {
            log.debug("(c Set page format");
          }
          int formatValue = _bh * 256 + _bl;
        } else if (_nl == 8 && _nh == 0) {
          // LONG FORM
          if (dumpCommands) {
            log.debug("(c Set page format(ext)");
          }
          getBytes(6, 4);

          int _t1 = _tl;
          int _t2 = _th;
          int _t3 = _bl;
          int _t4 = _bh;
          int _b1 = bytes[6] & 0xff;
          int _b2 = bytes[7] & 0xff;
          int _b3 = bytes[8] & 0xff;
          int formatValueExt = bytes[9] & 0xff;
        }
      } else if (commandBuffer.isCommand("C")) {
        // Set Page Length in inches
        getBytes(1);
        // A leading zero byte selects the inch form, whose second byte is the length in inches.
        // Any other first byte is the line count and ends the command.
        if (bytes[0] == 0) {
          getBytes(1);
          if (dumpCommands) {
            log.debug("C Set page length to " + bytes[0] + " inches");
          }
          // The inch count is read as a signed byte, so values above 127 become negative.
          model.setPageLength((int) (bytes[0] * model.getInchesToUnitsConversionFactor()));
          if (dumpCommands) {
            log.debug("pageLength(inches) = " + model.getPageLength() / model.getPageUnits());
          }
        } else {
          // Set Page Length in lines
          if (dumpCommands) {
            log.debug("C Set page length in lines");
          }
        }
      } else if (commandBuffer.isCommand("N")) {
        // Set Bottom Margin
        if (dumpCommands) {
          log.debug("N Set bottom margin");
        }
        getBytes(1);
      } else if (commandBuffer.isCommand("O")) {
        // Cancel Bottom Margin + Page Length Definition
        if (dumpCommands) {
          log.debug("O Cancel bottom margin");
        }
      } else if (commandBuffer.isCommand("Q")) {
        // Set Right Margin
        getBytes(1);
        if (dumpCommands) {
          log.debug("Q Set right margin to " + bytes[0]);
        }
      } else if (commandBuffer.isCommand("l")) {
        // Set Left Margin
        getBytes(1);
        if (dumpCommands) {
          log.debug("l Set left margin to " + bytes[0]);
        }
      } else if (commandBuffer.isCommand("(S")) {
        // Set Paper Dimension
        if (dumpCommands) {
          log.debug("(S Set paper dimension");
        }
        if (model.mode != ESCP2Model.MODE_GRAPHICS) {
          log.debug("  Not supposed to be used out of graphics mode!");
        }

        getBytes(10);
        int _nl = bytes[0] & 0xff;
        int _nh = bytes[1] & 0xff;

        int _w1 = bytes[2] & 0xff;
        int _w2 = bytes[3] & 0xff;
        int _w3 = bytes[4] & 0xff;
        int _w4 = bytes[5] & 0xff;

        int _l1 = bytes[6] & 0xff;
        int _l2 = bytes[7] & 0xff;
        int _l3 = bytes[8] & 0xff;
        int _l4 = bytes[9] & 0xff;

        // Both the width and the length are 32-bit little-endian values in the model's current
        // units. They take effect on the next form feed.
        model.setPageWidth(_w4 * 256 * 256 * 256 + _w3 * 256 * 256 + _w2 * 256 + _w1);
        model.setPageLength(_l4 * 256 * 256 * 256 + _l3 * 256 * 256 + _l2 * 256 + _l1);

      } else if (commandBuffer.isCommand("$")) {
        // Set Absolute Horizontal Print Position
        if (dumpCommands) {
          log.debug("$ Set abs horiz print position");
        }
        getBytes(2);

      } else if (commandBuffer.isCommand("($")) {
        // Set Absolute Horizontal Print Position (Extended)
        if (dumpCommands) {
          log.debug("($ Set abs horiz print position");
        }
        getBytes(6);

      } else if (commandBuffer.isCommand("\\")) {
        // Set Relative Horizontal Print Position
        if (dumpCommands) {
          log.debug("\\ Set relative horiz print position");
        }
        getBytes(2);

      } else if (commandBuffer.isCommand("(/")) {
        // Set Relative Horizontal Print Position (Extended)
        if (dumpCommands) {
          log.debug("(/ Set relative horiz print position");
        }
        getBytes(6);

      } else if (commandBuffer.isCommand("(V")) {
        // Set Absolute Vertical Print Position
        if (dumpCommands) {
          log.debug("(V Set abs vertical print position");
        }
        getBytes(4); // prefetch the '2|0|n|n'

        // Short form
        if (bytes[0] == 0x02 && bytes[1] == 0x00) { // short form
        } else if (bytes[0] == 0x04 && bytes[1] == 0x00) { // long form
          getBytes(4, 2);
        }

      } else if (commandBuffer.isCommand("(v")) {
        // Set Relative Vertical Print Position
        if (dumpCommands) {
          log.debug("(v Set relative vertical print position");
        }
        getBytes(4); // prefetch the '2|0|n|n'

        // Short form
        if (bytes[0] == 0x02 && bytes[1] == 0x00) { // short form
        } else if (bytes[0] == 0x04 && bytes[1] == 0x00) { // long form
          getBytes(4, 2);
        }

      } else if (commandBuffer.isCommand("J")) {
        // Advance Vertical Print Position n/216"
        getBytes(1);
        if (dumpCommands) {
          log.debug("J Advance vertical print position by " + (double) bytes[0] / (double) 216 + " inch");
        }
      } else if (commandBuffer.isCommand("f")) {
        // Set Horizontal / Vertical Skip (Obsolete)
        if (dumpCommands) {
          log.debug("f Set horiz/vert skip (obsolete)");
        }
        getBytes(2);

      } else if (commandBuffer.isCommand("(U")) {
        // Set Units
        if (dumpCommands) {
          log.debug("(U Set units");
        }
        getBytes(3);

        // Setup nml|nmh and m1
        int _nl = bytes[0] & 0xff;
        int _nh = bytes[1] & 0xff;
        int _m = bytes[2] & 0xff;

        if (_nl == 1 && _nh == 0) {
          // Short Form
          model.setPageUnits(3600 / _m);
          if (dumpCommands) {
            log.debug("pageUnits = " + model.getPageUnits());
          }
        } else if (_nl == 5 && _nh == 0) {
          // Long Form
          getBytes(3, 4);

          int _p = bytes[2] & 0xff;
          int _v = bytes[3] & 0xff;
          int _h = bytes[4] & 0xff;

          int _ml = bytes[5] & 0xff;
          int _mh = bytes[6] & 0xff;

          // The long form divides a 16-bit base by the page unit p, so p=0 also throws here.
          model.setPageUnits((_mh * 256 + _ml) / _p);
          if (dumpCommands) {
            log.debug("pageUnits(ext) = " + model.getPageUnits());
          }
        }

      } else if (commandBuffer.isCommand("0")) {
        // Set 1/8" Line Spacing
        if (dumpCommands) {
          log.debug("0 Select 1/8 inch line spacing");
        }

      } else if (commandBuffer.isCommand("2")) {
        // Set 1/6" Line Spacing
        if (dumpCommands) {
          log.debug("2 Select 1/6 inch line spacing");
        }

      } else if (commandBuffer.isCommand("3")) {
        // Set n/180" Line Spacing
        if (dumpCommands) {
          log.debug("3 Select n/180 inch line spacing");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("+")) {
        // Set n/360" Line Spacing
        if (dumpCommands) {
          log.debug("+ Select n/360 inch line spacing");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("A")) {
        // Set n/60" Line Spacing (Obsolete)
        if (dumpCommands) {
          log.debug("A Select n/60 inch line spacing (obsolete)");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("1")) {
        // Set 7/72" Line Spacing (Obsolete)
        if (dumpCommands) {
          log.debug("1 Select 7/72 inch line spacing (obsolete)");
        }

      } else if (commandBuffer.isCommand("D")) {
        // Set Horizontal Tabs
        if (dumpCommands) {
          log.debug("D Set horizontal tabs");
        }
        do {
          b = inputStream.read();
        } while (b > 0);

      } else if (commandBuffer.isCommand("B")) {
        // Set Vertical Tabs
        if (dumpCommands) {
          log.debug("B Set vertical tabs");
        }
        do {
          b = inputStream.read();
        } while (b > 0);

      } else if (commandBuffer.isCommand("b")) {
        // Set Vertical Tabs In VFU Channels (Obsolete)
        if (dumpCommands) {
          log.debug("b Set vertical tabs in VFU channels (obsolete)");
        }
        do {
          b = inputStream.read();
        } while (b > 0);

      } else if (commandBuffer.isCommand("/")) {
        // Select Vertical Tab Channel (Obsolete)
        if (dumpCommands) {
          log.debug("/ Select vertical tab channel (obsolete)");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("e")) {
        // Set Fixed Tab Increment Size (Obsolete)
        if (dumpCommands) {
          log.debug("e Set fixed tab increment (obsolete)");
        }
        getBytes(2);

      } else if (commandBuffer.isCommand("a")) {
        // Select Justification (Obsolete)
        if (dumpCommands) {
          log.debug("a Select justification (obsolete)");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("(t")) {
        // Assign Character Table
        if (dumpCommands) {
          log.debug("(t Assign character table");
        }
        getBytes(5);

      } else if (commandBuffer.isCommand("t")) {
        // Select Character Table
        if (dumpCommands) {
          log.debug("t Select character table");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("R")) {
        // Select Int'l Character Set
        if (dumpCommands) {
          log.debug("R Select int'l character set");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("&")) {
        // Define User-Defined Characters
        if (dumpCommands) {
          log.debug("& Define user-def chars");
        }
        getBytes(2);

        // Get the inclusive range of defined characters
        int firstCode = bytes[0] & 0x7f;
        int lastCode = bytes[1] & 0x7f;

        // Skip the data of each defined character
        for (int code = firstCode; code <= lastCode; code++) {
          getBytes(3);
          int dataBytes;
          if (model.printQuality == ESCP2Model.PQ_DRAFT) {
            // Draft
            dataBytes = bytes[1] & 0x0f;
          } else {
            // LQ
            dataBytes = bytes[1] & 0x25;
          }

          // The per-character data length depends on the print quality and superscript state that
          // earlier commands left in the model, so those commands must be seen in stream order.
          if (model.printCharacters == ESCP2Model.PC_SUBSCRIPT) {
            getBytes(dataBytes * 2);
          } else {
            getBytes(dataBytes * 3);
          }
        }

      } else if (commandBuffer.isCommand(":")) {
        // Copy ROM To RAM
        if (dumpCommands) {
          log.debug(": Copy ROM to RAM");
        }
        getBytes(3);

      } else if (commandBuffer.isCommand("%")) {
        // Select User-Defined Charset
        if (dumpCommands) {
          log.debug("% Select user-def charset");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("x")) {
        // Select LQ
        if (dumpCommands) {
          log.debug("x Select LQ");
        }
        getBytes(1);
        if (bytes[0] == 0 || bytes[0] == '0') { // DRAFT
          model.printQuality = ESCP2Model.PQ_DRAFT; // DRAFT
        } else if (bytes[0] == 1 || bytes[0] == '1') { // LQ
          model.printQuality = ESCP2Model.PQ_LQ; // LQ
        }

      } else if (commandBuffer.isCommand("k")) {
        // Select Typeface
        if (dumpCommands) {
          log.debug("k Select typeface");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("X")) {
        // Select Font By Pitch/Point
        if (dumpCommands) {
          log.debug("X Select font by pitch and point");
        }
        getBytes(3);

      } else if (commandBuffer.isCommand("c")) {
        // Set Horizontal Motion Index
        if (dumpCommands) {
          log.debug("c Set horiz motion index");
        }
        getBytes(2);

      } else if (commandBuffer.isCommand("P")) {
        // Select 10.5 Point, 10 CPI
        if (dumpCommands) {
          log.debug("P Select 10.5 point, 10 cpi");
        }

      } else if (commandBuffer.isCommand("M")) {
        // Select 10.5 Point, 12 CPI
        if (dumpCommands) {
          log.debug("M Select 10.5 point, 12 cpi");
        }

      } else if (commandBuffer.isCommand("g")) {
        // Select 10.5 Point, 15 CPI
        if (dumpCommands) {
          log.debug("g Select 10.5 point, 15 cpi");
        }

      } else if (commandBuffer.isCommand("p")) {
        // Turn Proportional Mode On/Off
        if (dumpCommands) {
          log.debug("p Turn proportional mode on/off");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand(" ")) {
        // Select Intercharacter Space
        if (dumpCommands) {
          log.debug("' ' Select intercharacter space");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("E")) {
        // Select Bold Font
        if (dumpCommands) {
          log.debug("E Select bold font");
        }

      } else if (commandBuffer.isCommand("F")) {
        // Cancel Bold Font
        if (dumpCommands) {
          log.debug("F Cancel bold font");
        }

      } else if (commandBuffer.isCommand("4")) {
        // Select Italic Font
        if (dumpCommands) {
          log.debug("4 Select italic font");
        }

      } else if (commandBuffer.isCommand("5")) {
        // Cancel Italic Font
        if (dumpCommands) {
          log.debug("S Cancel italic font");
        }

      } else if (commandBuffer.isCommand("!")) {
        // Master Select
        if (dumpCommands) {
          log.debug("! Master select");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("G")) {
        // Select Double-Strike Printing
        if (dumpCommands) {
          log.debug("G Select double-strike printing");
        }

      } else if (commandBuffer.isCommand("H")) {
        // Cancel Double-Strike Printing
        if (dumpCommands) {
          log.debug("H Cancel double-strike printing");
        }

      } else if (commandBuffer.isCommand("-")) {
        // Turn Underline On/Off
        if (dumpCommands) {
          log.debug("- Turn underline on/off");
        }
      } else if (commandBuffer.isCommand("(-")) {
        // Select Line/Score
        if (dumpCommands) {
          log.debug("(- Select line/score");
        }
        getBytes(5);

      } else if (commandBuffer.isCommand("S")) {
        // Select Superscript/Subscript
        if (dumpCommands) {
          log.debug("S Select superscript or subscript");
        }
        getBytes(1);
        model.printCharacters = ESCP2Model.PC_SUBSCRIPT;

      } else if (commandBuffer.isCommand("T")) {
        // Cancel Superscript/Subscript
        if (dumpCommands) {
          log.debug("T Cancel superscript or subscript");
        }
        model.printCharacters = ESCP2Model.PC_NORMAL;

      } else if (commandBuffer.isCommand("q")) {
        // Select Character Style
        if (dumpCommands) {
          log.debug("q Select character style");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand(String.valueOf((char) 0x0f))) {
        // Select Condensed Printing (Obsolete)
        if (dumpCommands) {
          log.debug("\\xF Select condensed printing (obsolete)");
        }

      } else if (commandBuffer.isCommand(String.valueOf((char) 0x0e))) {
        // Select Double-Width Printing (Obsolete)
        if (dumpCommands) {
          log.debug("\\xE Select double-width printing (obsolete)");
        }

      } else if (commandBuffer.isCommand("W")) {
        // Turn Double-Width Printing On/Off
        if (dumpCommands) {
          log.debug("W Turn double-width printing on/off");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("w")) {
        // Turn Double-Height Printing On/Off
        if (dumpCommands) {
          log.debug("w Turn double-height printing on/off");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("(^")) {
        // Print Data As Characters
        if (dumpCommands) {
          log.debug("(^ Print data as characters");
        }
        getBytes(2);
        getBytes((bytes[0] & 0xFF) + ((bytes[1] & 0xFF) * 256));

      } else if (commandBuffer.isCommand("6")) {
        // Enable Printing of Upper Control Codes
        if (dumpCommands) {
          log.debug("6 Enable printing of upper control codes");
        }

      } else if (commandBuffer.isCommand("7")) {
        // Enable Upper Control Codes
        if (dumpCommands) {
          log.debug("7 Enable upper control codes");
        }

      } else if (commandBuffer.isCommand("I")) {
        // Enable Printing of Control Codes
        if (dumpCommands) {
          log.debug("I Enable printing of control codes");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("m")) {
        // Select Printing of Upper Control Codes (Obsolete)
        if (dumpCommands) {
          log.debug("m Select printing of upper control codes (obsolete)");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand(String.valueOf((char) 0x19))) {
        // Control Paper Loading/Ejecting
        if (dumpCommands) {
          log.debug("\\x19 Control paper loading/ejecting");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("U")) {
        // Turn Bidirectional Mode On/Off
        if (dumpCommands) {
          log.debug("U Turn bidirectional mode on/off");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("<")) {
        // Unidirectional Mode (One-Shot)
        if (dumpCommands) {
          log.debug("< Unidirectional mode (obsolete)");
        }

      } else if (commandBuffer.isCommand("8")) {
        // Disable Paper Out Detector (Obsolete)
        if (dumpCommands) {
          log.debug("8 Disable paper out detector (obsolete)");
        }

      } else if (commandBuffer.isCommand("9")) {
        // Enable Paper Out Detector (Obsolete)
        if (dumpCommands) {
          log.debug("9 Enable paper out detector (obsolete)");
        }

      } else if (commandBuffer.isCommand("s")) {
        // Select Low/Normal Speed (Obsolete)
        if (dumpCommands) {
          log.debug("s Select low/normal speed (obsolete)");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("(G")) {
        // Select Graphics Mode
        if (dumpCommands) {
          log.debug("(G Select graphics mode");
        }
        getBytes(3);
        model.mode = ESCP2Model.MODE_GRAPHICS;
        model.rasterVertRes = 0;
        model.rasterHorizRes = 0;

      } else if (commandBuffer.isCommand("(e")) {
        // Dot Control
        if (dumpCommands) {
          log.debug("(e Dot control");
        }
        getBytes(4);

      } else if (commandBuffer.isCommand("(i")) {
        // Select MicroWeave Print Mode
        if (dumpCommands) {
          log.debug("(i Select MicroWeave print mode");
        }
        getBytes(3);

      } else if (commandBuffer.isCommand("(D")) {
        // Set Resolution Of Raster Image
        if (dumpCommands) {
          log.debug("(D Set resolution of raster image");
        }
        getBytes(6);
        model.rasterResolution = (bytes[2] & 0xFF) + ((bytes[3] & 0xFF) * 256);
        model.rasterVertRes = bytes[4];
        model.rasterHorizRes = bytes[5];

      } else if (commandBuffer.isCommand("i")) {
        // Transfer Raster Image
        if (dumpCommands) {
          log.debug("i Transfer raster image");
        }
        getBytes(7);

        int _r = bytes[0] & 0xff;
        int _c = bytes[1] & 0xff;
        int _b = bytes[2] & 0xff;

        int _nl = bytes[3] & 0xff;
        int _nh = bytes[4] & 0xff;

        int _ml = bytes[5] & 0xff;
        int _mh = bytes[6] & 0xff;

        // The number of bytes to skip is the product of two 16-bit fields. For example, nl=0x10
        // and ml=0x20 with both high bytes 0 give 16 * 32 = 512 bytes.
        int rasterByteCount = ((_nh * 256 + _nl) * (_mh * 256 + _ml));

        // Compression modes other than 0 and 1 consume no data, so the raster payload that follows
        // is then parsed as text and commands.
        switch (_c) {
          case 0:
            // No compression
            getBytes(rasterByteCount);
            break;
          case 1:
            // RLE compression
            readRLECompressedData(rasterByteCount);
            break;
        }

      } else if (commandBuffer.isCommand(".")) {
        // Print Raster Graphics
        if (dumpCommands) {
          log.debug(". Print raster graphics");
        }
        getBytes(6);

        // This field is not masked with 0xff, so a value above 127 becomes negative and falls to
        // the default branch, which skips no data.
        int _c = bytes[0];
        int _v = bytes[1] & 0xff;
        int _h = bytes[2] & 0xff;
        int _m = bytes[3] & 0xff;
        int _nl = bytes[4] & 0xff;
        int _nh = bytes[5] & 0xff;

        // raster data byte count: rows times dot columns rounded up to whole bytes
        int _k = _m * ((_nh * 256 + _nl + 7) / 8);
        switch (_c) {
          case 0:
            // No compression
            model.mode = ESCP2Model.MODE_GRAPHICS;
            getBytes(_k);
            break;
          case 1:
            // RLE compression
            model.mode = ESCP2Model.MODE_GRAPHICS_RLE;
            readRLECompressedData(_k);
            break;
          case 50:
            model.mode = ESCP2Model.MODE_TIFF;
            getBytes(_k);
            break;
          case 51:
            getBytes(_k);
            break;
          default:
            // Unknown mode
            log.debug(" - Unknown raster graphics mode");
            break;
        }

      } else if (commandBuffer.isCommand("*")) {
        // Select Bit Image
        if (dumpCommands) {
          log.debug("* Select bit image");
        }
        getBytes(3);

        int _m = bytes[0] & 0xff;
        int _nl = bytes[1] & 0xff;
        int _nh = bytes[2] & 0xff;
        int dotColumns = 0;

        // The two lower ranges test the masked value, while the highest range tests the signed
        // byte. All three ranges lie below 128, so the two tests agree.
        if (_m >= 0 && _m <= 7) {
          // one byte per column
          dotColumns = (_nl) + ((_nh) * 256);
        } else if (_m >= 32 && _m <= 40) {
          // three bytes per column
          dotColumns = ((_nl) + ((_nh) * 256)) * 3;
        } else if (bytes[0] >= 64 && bytes[0] <= 73) {
          // six bytes per column
          dotColumns = ((_nl) + ((_nh) * 256)) * 6;
        }

        // Modes outside the three ranges leave dotColumns at 0, so no image data is skipped for
        // them.
        if (dotColumns > 0) {
          getBytes(dotColumns);
        }

      } else if (commandBuffer.isCommand("?")) {
        // Reassign Bit-Image Mode (Obsolete)
        if (dumpCommands) {
          log.debug("? Reassign bit-image mode (obsolete)");
        }
        getBytes(2);

      } else if (commandBuffer.isCommand("K")) {
        // Select 60-dpi Graphics (Obsolete)
        if (dumpCommands) {
          log.debug("K Select 60 dpi graphics (obsolete)");
        }
        getBytes(2);

      } else if (commandBuffer.isCommand("L")) {
        // Select 120-dpi Graphics (Obsolete)
        if (dumpCommands) {
          log.debug("L Select 120 dpi graphics (obsolete)");
        }
        getBytes(2);

      } else if (commandBuffer.isCommand("Y")) {
        // Select 120 dpi double-speed Graphics (Obsolete)
        if (dumpCommands) {
          log.debug("Y Select 120 dpi double speed graphics (obsolete)");
        }
        getBytes(2);

      } else if (commandBuffer.isCommand("Z")) {
        // Select 240-dpi Graphics (Obsolete)
        if (dumpCommands) {
          log.debug("Z Select 240 dpi graphics (obsolete)");
        }
        getBytes(2);

      } else if (commandBuffer.isCommand("^")) {
        // Select 60/120-dpi Graphics
        if (dumpCommands) {
          log.debug("^ Select 60/120 dpi graphics");
        }
        getBytes(3);

      } else if (commandBuffer.isCommand("r")) {
        // Select Printing Color
        if (dumpCommands) {
          log.debug("r Select printing color");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("(r")) {
        // Select Print Color
        if (dumpCommands) {
          log.debug("(r Select print color");
        }
        getBytes(4);

      } else if (commandBuffer.isCommand("(B")) {
        // Bar Code Setup and Print
        if (dumpCommands) {
          log.debug("(B Bar code setup and print");
        }
        getBytes(2);
        getBytes((bytes[0] & 0xFF) + ((bytes[1] & 0xFF) * 256));

      } else if (commandBuffer.isCommand("@")) {
        // Initialize Printer
        if (dumpCommands) {
          log.debug("@ Initialize printer");
        }
        model.mode = ESCP2Model.MODE_TEXT;
        model.rasterVertRes = 0;
        model.rasterHorizRes = 0;
        // Initialization resets the unit to the value 10, so a later (U command must follow the
        // reset for its unit to hold.
        model.setPageUnits(10);

      } else if (commandBuffer.isCommand("#")) {
        // Cancel MSB Control (Obsolete)
        if (dumpCommands) {
          log.debug("# Cancel MSB control (obsolete)");
        }

      } else if (commandBuffer.isCommand("=")) {
        // Set MSB to 0 (Obsolete)
        if (dumpCommands) {
          log.debug("= Set MSB to zero (obsolete)");
        }

      } else if (commandBuffer.isCommand(">")) {
        // Set MSB to 1 (Obsolete)
        if (dumpCommands) {
          log.debug("> Set MSB to one (obsolete)");
        }

      } else if (commandBuffer.isCommand("V")) {
        // Repeat Data (Obsolete)
        if (dumpCommands) {
          log.debug("V Repeat data (obsolete)");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("e")) {
        // Set Fixed Tab Increments (Obsolete)
        if (dumpCommands) {
          log.debug("e Set fixed tab increment (obsolete)");
        }
        getBytes(2);

      } else if (commandBuffer.isCommand("j")) {
        // Reverse Paper Feed in n/216 Inches (Obsolete)
        if (dumpCommands) {
          log.debug("j Reverse paper feed in n/216 inches (obsolete)");
        }
        getBytes(1);

      } else if (commandBuffer.isCommand("(K")) {

        // Monochome/Color Mode Selection
        if (dumpCommands) {
          log.debug("(K Monochome/Color Mode Selection");
        }
        getBytes(4);

      } else if (commandBuffer.isCommand(String.valueOf((char) 1))) {
        // ESC 0x01 is not an ESC/P2 command; it is skipped and ends the command
      } else {
        // Not recognized yet: keep collecting bytes until a command matches or a new ESC arrives
        if (b == 0x1b) {
          log.debug("UNRECOGNIZED COMMAND: [" + commandBuffer.toString() + "] at offset 0x"
              + Long.toHexString(inputStream.getBytesRead()));
          // Start of a new command
          commandBuffer.reset();
          commandBuffer.append(b);
          inEscCommand = true;
          continue;
        } else {
          // While no command matches, bytes keep being collected. A buffer longer than ESC plus
          // one byte is logged on every further byte.
          if (commandBuffer.length() > 2) {
            log.debug("UNRECOGNIZED COMMAND: [" + commandBuffer.toString() + "] at offset 0x"
                + Long.toHexString(inputStream.getBytesRead()));
          }
          continue;
        }
      }

      // Completed reading a command, escape no longer in command
      inEscCommand = false;
    }

    pageCountData.setPageCount(model.pageCount);
  }

  /**
   * Consumes an RLE-compressed block without decoding it, so that the stream is left at the next
   * command. The counts come from the command header, not from the data.
   */
  private void readRLECompressedData(int expectedUncompressedByteCount) throws IOException {

    // Skips RLE compressed data, counting the uncompressed bytes it represents
    int uncompressedBytesRead = 0;
    int compressedBytesRead = 0;

    // The loop stops once the expected uncompressed size is reached or passed, so a run that
    // overshoots the size is still consumed whole, and the mismatch is only logged.
    while (uncompressedBytesRead < expectedUncompressedByteCount) {
      getBytes(1);
      compressedBytesRead++;
      // This test can never be true, because the loop condition has already checked that fewer
      // uncompressed bytes were read than expected.
      if (bytes[0] == 13 && uncompressedBytesRead >= expectedUncompressedByteCount) {
        break;
      }
      // The sign of the control byte selects the run type. For example, a control byte of -3
      // repeats the next byte 4 times and consumes one data byte, while a control byte of 3 is
      // followed by 4 literal bytes.
      if (bytes[0] < 0) {
        // repeated byte
        int repeatCount = Math.abs(bytes[0]) + 1;
        uncompressedBytesRead += repeatCount;
        getBytes(1);
        compressedBytesRead++;
      } else {
        // literal bytes
        int len = bytes[0] + 1;
        uncompressedBytesRead += len;
        compressedBytesRead += len;
        getBytes(len);
      }
    }


    if (expectedUncompressedByteCount != uncompressedBytesRead) {
      log.debug("  Uncompressed byte count does not match computed count: " + uncompressedBytesRead + " <> "
          + expectedUncompressedByteCount);
    }
  }

  /**
   * Indicates that the current read position is within an ESC command execution.
   */
  private boolean inEscCommand = false;


  private final ESCP2CommandBuffer commandBuffer = new ESCP2CommandBuffer();
  private byte[] bytes = new byte[8 * 1024];

  /**
   * Reads the number of bytes specified as an argument for the current command.
   *
   * @param len
   * @throws IOException
   */
  private final void getBytes(int len) throws IOException {
    getBytes(0, len);
  }

  /**
   * Utility routine for reading additional bytes.
   *
   * @param offset
   * @param len
   * @throws IOException
   */
  private final void getBytes(int offset, int len) throws IOException {
    // A single read call may return fewer bytes than asked, so later fields can be read from stale
    // buffer contents near the end of the stream or on a short read; only the leading bytes of an
    // argument that does not fit the 8 KB buffer land in bytes[], and the rest are read into a
    // scratch chunk.
    if (len < 0 || bytes.length >= offset + len) {
      inputStream.read(bytes, offset, len);
      return;
    }
    // Only the leading bytes of a long argument are examined; the remainder is consumed in chunks
    int buffered = bytes.length - offset;
    inputStream.read(bytes, offset, buffered);
    // Held as a long so the arithmetic on a large argument length cannot overflow; the loop stops
    // early at end of stream, so a truncated job ends quietly here instead of throwing.
    long remaining = (long) len - buffered;
    byte[] chunk = new byte[bytes.length];
    while (remaining > 0) {
      int read = inputStream.read(chunk, 0, (int) Math.min(chunk.length, remaining));
      if (read < 0) {
        break;
      }
      remaining -= read;
    }
  }
}
