/*
 * Scans a PCL print stream byte by byte to count pages and to collect copies, color use, paper
 * size, duplex and resolution into a PageCountData. processStream stores the stream and runs
 * internalProcess, which feeds each byte to an inner DataProcessor until end of stream or a
 * universal exit command. The DataProcessor tracks escape-sequence parsing state, skips binary
 * payloads and multi-byte characters through a ByteCopyHandler, and buffers HP-GL/2 data for an
 * HPGL2Processor. When the PJL context selected HPGL2, the result is one plot page sized from the
 * PlotData; otherwise it is the form-feed count. Any exception during the scan is logged and
 * recorded as a message on the returned data.
 */
package com.valvizo.pagecount.pcl;

import com.valvizo.pagecount.CountedInputStream;
import com.valvizo.pagecount.common.ByteCopyHandler;
import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.pjl.PJLContext;
import com.valvizo.value.MetricPaperSize;

import java.awt.Dimension;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PCLProcessor {
    private static final Logger log = LoggerFactory.getLogger(PCLProcessor.class);

    /**
     * Read only when a DataProcessor is built, to look up the ENTER LANGUAGE directive.
     */
    private final PJLContext pjlctx;
    /**
     * Created once per processor and not reset by processStream, so a second call on the same
     * instance starts from whatever color, paper or duplex values the first call left.
     */
    private PageCountData pageCountData = new PageCountData();
    /**
     * Set by processStream before the scan; internalProcess reads bytes from it, and DataProcessor
     * reports its byte offset in debug output, so it must be set before internalProcess runs.
     */
    private CountedInputStream inputStream = null;

    // Property "pcl.debug" dumps PCL commands to the debug log
    private static final boolean dumpPCLCommands = Boolean.getBoolean("pcl.debug");

    /**
     * The context is kept for the DataProcessor built on each processStream call; a context whose
     * ENTER LANGUAGE directive is HPGL2 makes every stream scanned by this instance a plot.
     */
    public PCLProcessor(PJLContext pjlctx) {
        this.pjlctx = pjlctx;
    }

    /**
     * Returns the same PageCountData object however the scan ends. Page count and copies are
     * stored only at the end of internalProcess, so after an exception they are not filled in from
     * this scan, while fields set during the scan, such as color or paper size, remain.
     */
    public PageCountData processStream(CountedInputStream inputStream) throws IOException {
        try {
            this.inputStream = inputStream;
            internalProcess();
        } catch (Exception ex) {
            // getBytesRead is the count of bytes consumed at the failure point, printed in decimal
            // and hex, e.g. 4096 [0x1000].
            log.warn("Unexpected exception during page counting at file offset " + inputStream.getBytesRead() + " [0x" + Long.toString(inputStream.getBytesRead(), 16) + "]: " + ex.getMessage(), ex);
            // Only the message text goes into the result; the stack trace goes to the log.
            pageCountData.setExceptionMessage("Error: " + ex.getMessage());
        }
        return pageCountData;
    }

    /**
     * Runs the byte loop, then stores page count, copies and, for plots, size and color; these
     * stores happen only when the loop finishes without an exception.
     */
    private void internalProcess() throws IOException {
        // A fresh DataProcessor per call keeps parsing state from carrying over between streams,
        // while results go into the shared pageCountData.
        DataProcessor dp = new DataProcessor();
        int b;
        // The loop stops on end of stream (-1) or when processByte returns false after the
        // universal exit command; bytes after that exit are left unread.
        while ((b = inputStream.read()) != -1 && dp.processByte(b)) {
            // processByte returns false once the job ends
        }
        // isPlot is true only when the PJL context selected HPGL2; HP-GL/2 entered through the PCL
        // %B command still reports the form-feed count in the else branch.
        if (dp.isPlot()) {
            Dimension plotSize = dp.getPlotData().getPlotSize();
            // Integer division truncates each side to whole thousands: a height of 11500 and a
            // width of 8600 give length 11 and width 8, and after the swap for rotation 0 and the
            // scaling by 100 below, the stored values are length 800 and width 1100.
            int length = (int) (plotSize.getHeight() / 1000);
            int width = (int) (plotSize.getWidth() / 1000);

            // The swap happens when (rotation / 90) is even, so rotations 0 and 180 exchange the
            // two values while 90 and 270 keep them.
            if ((dp.getPlotData().getRotation() / 90) % 2 == 0) {
                int tmp = length;
                length = width;
                width = tmp;
            }

            // Scaling happens after truncation, so only the thousands survive: sides of 8999 and
            // 8000 both end up as 800.
            length = length * 100;
            width = width * 100;

            log.info("Plot Size = " + width + 'x' + length + "  Copies = " + dp.getPlotData().getPlotCopies());
            // A plot always counts as one page, with copies taken from the plot data rather than
            // from any PCL &lX command.
            pageCountData.setCopies(dp.getPlotData().getPlotCopies());
            // Color stays on if PCL color commands were seen earlier; the plot's own color flag
            // can only turn it on, never off.
            log.info("Color Used = " + ((pageCountData.isColor() || dp.getPlotData().isColorPlot()) ? "Yes" : "No"));
            pageCountData.setPageCount(1);
            pageCountData.setColor(pageCountData.isColor() || dp.getPlotData().isColorPlot());
            // These plot sizes overwrite any paper size an &lA command set during the scan.
            pageCountData.setPaperLength(length);
            pageCountData.setPaperWidth(width);
        } else {
            // pageCount is the number of form feeds seen and numCopies the last &lX value, 0 when
            // none appeared.
            pageCountData.setPageCount(dp.pageCount);
            pageCountData.setCopies(dp.numCopies);
        }
    }

    /**
     * Holds all parser state for one stream and decides, byte by byte, whether a byte is HP-GL/2
     * data, skipped payload, part of a multi-byte character, a page break or part of an escape
     * sequence. It writes results straight into the outer pageCountData and reads the outer
     * inputStream only for logging.
     */
    private class DataProcessor {
        /**
         * True from an ESC until a command's final uppercase letter or '@'; while false, bytes are
         * text, and only form feeds and ESC affect the state.
         */
        private boolean inPCLCommand = false;
        // these are related to the processing of the HPGL/2 data
        private boolean inHPGL = false;
        /**
         * Collects raw HP-GL/2 bytes; it is handed to hpgl2Proc only on %A or the universal exit,
         * so bytes still buffered when the stream ends are never passed on.
         */
        private StringBuilder hpgl2Buffer = new StringBuilder();
        /**
         * Receives plotData only in the constructor, when PJL selected HPGL2.
         */
        private HPGL2Processor hpgl2Proc = new HPGL2Processor();
        // buffers for the PCL command operator and parameter collection
        private StringBuilder commandBuffer = new StringBuilder();
        /**
         * Set after a lowercase letter at the third position or later of the command buffer,
         * meaning the next byte continues a combined command with the same prefix.
         */
        private boolean foundEndOperator = false;
        /**
         * Holds the sign, digit and dot characters of the current command's value; it is emptied
         * on ESC and when a combined command continues.
         */
        private StringBuilder parameterBuffer = new StringBuilder();
        // counters and other state variables
        private int textParsingMethod = 0;
        /**
         * While it reports copying, each byte is consumed without interpretation; it is started
         * with the parameter as count for binary payloads and with a count of one for the trail
         * byte of a multi-byte character.
         */
        private ByteCopyHandler byteCopyHandler = new ByteCopyHandler();
        /**
         * Starts as 0 by 0 and can change only through hpgl2Proc.
         */
        private PlotData plotData = new PlotData(new Dimension(0, 0));
        /**
         * Fixed at construction; processByte never changes it.
         */
        private boolean isPlot = false;
        /**
         * Counts form feeds; reported as the page count unless the job is a plot.
         */
        private int pageCount = 0;
        /**
         * Last &lX parameter, 0 if the stream never set copies.
         */
        private int numCopies = 0;

        /**
         * Commands whose parameter is the length of binary data that follows; that data is skipped
         * so ESC or form-feed bytes inside it are not parsed. Four color commands with payloads
         * are handled in the color branch instead, which is matched first.
         */
        private final String[] binaryDataCommands = {
                "(fW",      // define symbol set
                "(sW",      // character descriptor/data
                "*bW",      // transfer raster data
                "*cW",      // user defined pattern
                ")sW",      // font descriptor/data
                "&pX",      // transparent print data
                "*bV"
        };

        /**
         * A stream is a plot from its first byte only when the PJL ENTER LANGUAGE directive equals
         * HPGL2 exactly (compareTo is case-sensitive); only then is plotData attached to
         * hpgl2Proc.
         */
        public DataProcessor() {
            // setup the plot match
            if (pjlctx.getDirective("ENTER LANGUAGE").compareTo("HPGL2") == 0) {
                inHPGL = true;
                isPlot = true;
                hpgl2Proc.setPlotData(plotData);
            }
        }

        public boolean isPlot() {
            return isPlot;
        }

        public PlotData getPlotData() {
            return plotData;
        }

        /**
         * Returns false only for the universal exit command with parameter -12345; every other
         * byte returns true. The order of checks matters: HP-GL/2 buffering, then payload
         * skipping, then multi-byte text, then form feed, ESC and command bytes, so a form feed
         * inside HP-GL/2 data or a payload is never counted as a page.
         */
        public boolean processByte(int b) {
            // An ESC ends HP-GL/2 buffering without flushing the buffer, then falls through to
            // start a new PCL command below.
            if (inHPGL && b == 0x1b) {
                // HP-GL/2 data can be either in PCL with the positional commands or simple like this
                inHPGL = false;
            }

            if (inHPGL && b != 0x1b) {
                // HP-GL/2 plot processing

                // accumulate the hpgl2 data
                hpgl2Buffer.append((char) (b & 0xff));
                // Returning here keeps HP-GL/2 text, which has no escape prefix, out of the PCL
                // command and form-feed logic; each byte is kept as one char of its low eight
                // bits.
                return true;
            } else if (byteCopyHandler.isCopying()) {
                // Payload bytes and multi-byte trail bytes are swallowed here, including any ESC
                // or form feed among them.
                byteCopyHandler.copyByte(b);
                return true;
            } else if (textParsingMethod > 1 && !inPCLCommand) {
                // within PCL text blocks with multi-byte characters (these do not use the ESC),
                // skip the byte following a lead byte
                boolean skip = false;
                // Only parsing methods 21, 31 and 38 have lead-byte ranges; any other value above
                // 1 treats every byte as single. Each range starts at 0x21 or higher, so ESC and
                // form feed always reach the command logic. Under method 31, bytes 0x82 0x0C form
                // one character: 0x82 is consumed here and 0x0C is skipped by the copy handler, so
                // it is not counted as a page break.
                switch (textParsingMethod) {
                    case 21:
                        // Method 21 treats every byte from 0x21 up, printable ASCII included, as a
                        // lead byte, so text is read strictly in pairs.
                        if (b >= 0x21 && b <= 0xff) {
                            byteCopyHandler.start(1);
                            skip = true;
                        }
                        break;

                    case 31:
                        if ((b >= 0x21 && b <= 0x9f) || (b >= 0xe0 && b <= 0xfc)) {
                            byteCopyHandler.start(1);
                            skip = true;
                        }
                        break;

                    case 38:
                        // Under method 38, bytes below 0x80 stay single-byte text.
                        if (b >= 0x80 && b <= 0xff) {
                            byteCopyHandler.start(1);
                            skip = true;
                        }
                        break;
                }

                // A byte outside the lead range falls through and is handled as ordinary text or
                // control.
                if (skip) {
                    return true;
                }
            }

            // form feed marks a page break
            if (b == 12) {
                // Form feeds are counted wherever they reach this point, even between the bytes of
                // an escape sequence, and they leave the command state unchanged.
                pageCount++;
                if (dumpPCLCommands) {
                    log.debug("Page break #" + pageCount + " at position " + inputStream.getBytesRead());
                }
            } else if (b == 0x1b) {
                // reset for this new subcommand
                inPCLCommand = true;
                // An ESC always restarts parsing, discarding any partly collected command that
                // never reached its terminator.
                commandBuffer.setLength(0);
                foundEndOperator = false;
                parameterBuffer.setLength(0);
            } else if (inPCLCommand) {
                // The byte is taken as a single char in the range 0 to 255.
                char c = (char) b;

                // For ESC &l1o2A: '&', 'l' and '1' collect prefix &l and parameter 1; 'o'
                // completes &lo with 1; '2' then cuts the buffer back to &l and starts a new
                // parameter, and 'A' completes &lA with 2, which selects Letter paper.
                if (foundEndOperator) {
                    // combined command: drop the previous terminator and keep the prefix
                    commandBuffer.setLength(commandBuffer.length() - 1);
                    parameterBuffer.setLength(0);
                    foundEndOperator = false;
                }

                // Parameter characters return at once, so a command is parsed only when a
                // non-parameter byte arrives.
                if ("0123456789+-.".indexOf(c) != -1) {
                    // parameters are ascii digits (could be integer, could be float)
                    parameterBuffer.append(c);
                    return true;
                } else {
                    commandBuffer.append(c);
                    // The length test keeps the second byte of a prefix, such as 'l' in &l, from
                    // ending the command; a lowercase letter ends one only at the third position
                    // or later. Non-letters such as '&', '(' or '%' neither end the command nor
                    // count as parameter.
                    if (Character.isLowerCase(c) && commandBuffer.length() > 2) {
                        // end of a two-character command
                        foundEndOperator = true;
                    } else if (Character.isUpperCase(c) || c == '@') {
                        // either an enter language (uppercase is always the end of a three-letter command
                        // or the '@' which is a jobreset
                        inPCLCommand = false;
                    }
                }

                // ESC E arrives here with an empty parameter, becomes E with 0, and is then
                // matched as a job reset.
                if ((foundEndOperator || !inPCLCommand) && parameterBuffer.length() == 0) {
                    // there was no parameter, add a zero
                    parameterBuffer.append('0');
                }

                // An empty parameter here means the command is still being collected, as after '&'
                // or '&l', so nothing is parsed or matched.
                if (parameterBuffer.length() == 0) {
                    // this is a no-parameter command... ignore it
                    return true;
                } else {
                    // parse up the parameter
                    String cmd = commandBuffer.toString();
                    // intParm is set on every successful path and used by the integer branches;
                    // parm keeps the parsed type for the debug log.
                    Integer intParm = null;
                    Float floatParm = null;
                    Object parm;

                    // A value such as a lone '-' or 1.2.3 is not a number even as a float; the
                    // NumberFormatException leaves processByte and ends the scan through the
                    // handler in processStream.
                    String sparm = parameterBuffer.toString();
                    // Without a dot an integer is tried first; 5000000000 overflows int, is
                    // reparsed as a float, and intValue clamps it to Integer.MAX_VALUE for intParm
                    // while the float is logged.
                    if (sparm.indexOf('.') == -1) {
                        // integer parameter
                        try {
                            intParm = Integer.valueOf(sparm);
                            parm = intParm;
                        } catch (NumberFormatException ex) {
                            // integer overflow, force a floating point
                            floatParm = Float.valueOf(sparm);
                            intParm = floatParm.intValue();
                            parm = floatParm;
                        }
                    } else {
                        // float parameter
                        floatParm = Float.valueOf(sparm);
                        // A fraction is truncated toward zero for intParm, so 2.9 selects the same
                        // case as 2 in every integer branch below.
                        intParm = floatParm.intValue();
                        parm = floatParm;
                    }

                    // Logging happens for every parsed command before dispatch, whether or not it
                    // is acted on.
                    dumpCommand(cmd, parm);


                    // can we finally interpret the command?
                    if (commandMatch(cmd, "E") || commandMatch(cmd, "Y")) {
                        // job reset (do nothing)
                    } else if (commandMatch(cmd, "%B")) {
                        // enter hpgl2 mode
                        inHPGL = true;
                        // Entering HP-GL/2 discards any unflushed buffered data instead of
                        // processing it.
                        if (hpgl2Buffer.length() > 0) hpgl2Buffer.delete(0, hpgl2Buffer.length());
                    } else if (commandMatch(cmd, "%A")) {
                        // leave hpgl2 mode
                        inHPGL = false;
                        // Make sure that there is no data left in the buffer
                        if (hpgl2Buffer.length() > 0) {
                            // The whole buffered text goes to hpgl2Proc at once, and the buffer is
                            // emptied so the same data is not passed again at the universal exit.
                            hpgl2Proc.processBuffer(hpgl2Buffer);
                            hpgl2Buffer.delete(0, hpgl2Buffer.length());
                        }
                    } else if (commandMatch(cmd, "&lX")) {
                        // number of copies
                        numCopies = intParm;
                    } else if (commandMatch(cmd, "&tP")) {
                        // The value selects the multi-byte rules above; 0 or 1 turns them off,
                        // since only values above 1 are checked.
                        textParsingMethod = intParm;
                    } else if (commandMatch(cmd, "&aP")) {
                        // Nothing to do here
                    } else if (commandMatch(cmd, new String[]{
                            // set of color commands
                            "*rU",
                            "*vW",
                            "*vA",
                            "*vB",
                            "*vC",
                            "*vI",
                            "*pP",
                            "&pS",
                            "&pI",
                            "&pC",
                            "*vS",
                            "*tJ",
                            "*mW",
                            "*lW",
                            "*tI",
                            "*iW",
                            "&bM"
                    })) {
                        // Any one of these commands marks the whole job as color, whatever its
                        // parameter, e.g. &b0M.
                        pageCountData.setColor(true);
                        // These four carry payloads but are caught by the color branch, so their
                        // bytes must be skipped here; the binaryDataCommands branch is never
                        // reached for them.
                        if (commandMatch(cmd, new String[]{"*vW", "*mW", "*lW", "*iW"})) {
                            // these carry a binary payload of the given byte count; skip it
                            byteCopyHandler.start(intParm);
                        }
                    } else if (commandMatch(cmd, binaryDataCommands)) {
                        // this command contains data which might confuse the byte stream.
                        // easiest to just skip the number of bytes specified.
                        byteCopyHandler.start(intParm);
                    } else if (commandMatch(cmd, "&lA")) {
                        // paper size
                        switch (intParm) {
                            // Codes not listed leave the paper size as it was; 101 gives the same
                            // Letter size as 2. Length and width come from the matching
                            // MetricPaperSize's height and width in inches.
                            case 1:
                                pageCountData.setPaperLength(MetricPaperSize.Executive.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.Executive.getWidthInInches());
                                break;

                            case 2:
                                pageCountData.setPaperLength(MetricPaperSize.Letter.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.Letter.getWidthInInches());
                                break;

                            case 3:
                                pageCountData.setPaperLength(MetricPaperSize.Legal.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.Legal.getWidthInInches());
                                break;

                            case 6:
                                pageCountData.setPaperLength(MetricPaperSize.Ledger.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.Ledger.getWidthInInches());
                                break;

                            case 24:
                                pageCountData.setPaperLength(MetricPaperSize.MPS_A6.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.MPS_A6.getWidthInInches());
                                break;

                            case 25:
                                pageCountData.setPaperLength(MetricPaperSize.MPS_A5.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.MPS_A5.getWidthInInches());
                                break;

                            case 26:
                                pageCountData.setPaperLength(MetricPaperSize.MPS_A4.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.MPS_A4.getWidthInInches());
                                break;

                            case 27:
                                pageCountData.setPaperLength(MetricPaperSize.MPS_A3.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.MPS_A3.getWidthInInches());
                                break;

                            case 44:
                                pageCountData.setPaperLength(MetricPaperSize.JIS_B6.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.JIS_B6.getWidthInInches());
                                break;

                            case 45:
                                pageCountData.setPaperLength(MetricPaperSize.JIS_B5.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.JIS_B5.getWidthInInches());
                                break;

                            case 46:
                                pageCountData.setPaperLength(MetricPaperSize.JIS_B4.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.JIS_B4.getWidthInInches());
                                break;

                            case 71:
                                pageCountData.setPaperLength(MetricPaperSize.JPN_HAGAKI.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.JPN_HAGAKI.getWidthInInches());
                                break;

                            case 72:
                                pageCountData.setPaperLength(MetricPaperSize.JPN_OUFUKU.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.JPN_OUFUKU.getWidthInInches());
                                break;

                            case 80:
                                pageCountData.setPaperLength(MetricPaperSize.Monarch.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.Monarch.getWidthInInches());
                                break;

                            case 81:
                                pageCountData.setPaperLength(MetricPaperSize.Com10.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.Com10.getWidthInInches());
                                break;

                            case 90:
                                pageCountData.setPaperLength(MetricPaperSize.MPS_DL.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.MPS_DL.getWidthInInches());
                                break;

                            case 91:
                                pageCountData.setPaperLength(MetricPaperSize.MPS_C5.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.MPS_C5.getWidthInInches());
                                break;

                            case 100:
                                pageCountData.setPaperLength(MetricPaperSize.MPS_B5.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.MPS_B5.getWidthInInches());
                                break;

                            case 101:
                                pageCountData.setPaperLength(MetricPaperSize.Letter.getHeightInInches());
                                pageCountData.setPaperWidth(MetricPaperSize.Letter.getWidthInInches());
                                break;
                        }
                    } else if (commandMatch(cmd, "&lS")) {
                        // Duplex Printing (0, 1, 2)
                        // 0 - simplex printing
                        // 1 - duplex printing, long-edge binding
                        // 2 - duplex printing, short-edge binding
                        if (intParm == 0) {
                            // 0 alone means simplex and both binding edges mean duplex; any other
                            // value leaves the duplex setting unchanged.
                            pageCountData.setDuplex(Boolean.FALSE);
                        } else if (intParm == 1) {
                            pageCountData.setDuplex(Boolean.TRUE);
                        } else if (intParm == 2) {
                            pageCountData.setDuplex(Boolean.TRUE);
                        }
                    } else if (commandMatch(cmd, "&uD")) {
                        // The &uD parameter goes to setDpi unchanged.
                        pageCountData.setDpi(intParm);
                    } else if (commandMatch(cmd, "*oM")) {
                        // quality
                    } else if (commandMatch(cmd, "%X") && intParm == -12345) {
                        // universal exit language: flush remaining HP-GL/2 data and stop processing
                        if (hpgl2Buffer.length() > 0) {
                            // Only %X with -12345 reaches this flush; %X with any other value
                            // matches no branch and has no effect.
                            hpgl2Proc.processBuffer(hpgl2Buffer);
                            hpgl2Buffer.delete(0, hpgl2Buffer.length());
                        }
                        // Returning false stops the loop in internalProcess; the form feeds and
                        // the last &lX seen up to here are what gets reported.
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Matching ignores case, so a combined command's lowercase terminator, as in &l2a, matches
         * like the uppercase &l2A form.
         */
        boolean commandMatch(String cmd, String match) {
            return cmd.compareToIgnoreCase(match) == 0;
        }

        /**
         * Linear scan returning true on the first case-insensitive match; an empty array never
         * matches.
         */
        boolean commandMatch(String cmd, String[] matches) {
            for (String match : matches) {
                if (cmd.compareToIgnoreCase(match) == 0) return true;
            }
            return false;
        }

        // ---------------------------------------------------------------------
        // supplemental routines
        // ---------------------------------------------------------------------
        void dumpCommand(String cmd, Object parm) {
            // Returns at once unless the pcl.debug system property was true when the class loaded,
            // so the description chain below costs nothing in normal runs.
            if (!dumpPCLCommands) return;

            // Descriptions are for logging only and do not affect counting.
            String desc = cmd;
            if (cmd.compareToIgnoreCase("%X") == 0) {
                desc = "UEL";
            } else if (cmd.compareToIgnoreCase("E") == 0) {
                desc = "Job Printer Reset";
            } else if (cmd.compareToIgnoreCase("&bW") == 0) {
                desc = "Configuration";
            } else if (cmd.compareToIgnoreCase("&lX") == 0) {
                desc = "Number of Copies";
            } else if (cmd.compareToIgnoreCase("&lS") == 0) {
                desc = "Simplex/Duplex";
            } else if (cmd.compareToIgnoreCase("&lU") == 0) {
                desc = "Long-edge Offset Registration";
            } else if (cmd.compareToIgnoreCase("&lZ") == 0) {
                desc = "Short-edge Offset Registration";
            } else if (cmd.compareToIgnoreCase("&aG") == 0) {
                desc = "Duplex Page Side Selection";
            } else if (cmd.compareToIgnoreCase("&lT") == 0) {
                desc = "Job Separation";
            } else if (cmd.compareToIgnoreCase("&lG") == 0) {
                desc = "Output Bin";
            } else if (cmd.compareToIgnoreCase("&uD") == 0) {
                desc = "Unit of Measure";
            } else if (cmd.compareToIgnoreCase("&lA") == 0) {
                desc = "Page Size";
            } else if (cmd.compareToIgnoreCase("&lH") == 0) {
                desc = "Paper Source";
            } else if (cmd.compareToIgnoreCase("&lP") == 0) {
                desc = "Paper Length (Obsolete)";
            } else if (cmd.compareToIgnoreCase("&lO") == 0) {
                desc = "Print Orientation";
            } else if (cmd.compareToIgnoreCase("&aP") == 0) {
                desc = "Print Direction";
            } else if (cmd.compareToIgnoreCase("&cT") == 0) {
                desc = "Character Text Path Direction";
            } else if (cmd.compareToIgnoreCase("&tP") == 0) {
                desc = "Text Parsing Method";
            } else if (cmd.compareToIgnoreCase("&lM") == 0) {
                desc = "Media type (plain paper=0)";
            } else if (cmd.compareToIgnoreCase("&aL") == 0) {
                desc = "Left Margin";
            } else if (cmd.compareToIgnoreCase("&aM") == 0) {
                desc = "Right Margin";
            } else if (cmd.compareToIgnoreCase("&lE") == 0) {
                desc = "Top Margin";
            } else if (cmd.compareToIgnoreCase("&lF") == 0) {
                desc = "Text Length";
            } else if (cmd.compareToIgnoreCase("&lL") == 0) {
                desc = "Perforation Skip";
            } else if (cmd.compareToIgnoreCase("&kH") == 0) {
                desc = "Horizontal Motion Index";
            } else if (cmd.compareToIgnoreCase("&lC") == 0) {
                desc = "Vertical Motion Index";
            } else if (cmd.compareToIgnoreCase("&lD") == 0) {
                desc = "Line Spacing";
            } else if (cmd.compareToIgnoreCase("&aC") == 0) {
                desc = "Horizontal Cursor Positioning - Columns";
            } else if (cmd.compareToIgnoreCase("&aH") == 0) {
                desc = "Horizontal Cursor Positioning - Decipoints";
            } else if (cmd.compareToIgnoreCase("*pX") == 0) {
                desc = "Horizontal Cursor Positioning - Units of Measure";
            } else if (cmd.compareToIgnoreCase("&aR") == 0) {
                desc = "Vertical Cursor Positioning - Rows";
            } else if (cmd.compareToIgnoreCase("&aV") == 0) {
                desc = "Vertical Cursor Positioning - Decipoints";
            } else if (cmd.compareToIgnoreCase("*pY") == 0) {
                desc = "Vertical Cursor Positioning - Units of Measure";
            } else if (cmd.compareToIgnoreCase("=") == 0) {
                desc = "Half Line-Feed";
            } else if (cmd.compareToIgnoreCase("&kG") == 0) {
                desc = "Line Termination";
            } else if (cmd.compareToIgnoreCase("&fS") == 0) {
                desc = "Push/Pop Cursor Position";
            } else if (cmd.compareToIgnoreCase("(ID") == 0) {
                desc = "Symbol Set";
            } else if (cmd.compareToIgnoreCase("(sP") == 0) {
                desc = "Spacing";
            } else if (cmd.compareToIgnoreCase("(sH") == 0) {
                desc = "Pitch";
            } else if (cmd.compareToIgnoreCase("(sV") == 0) {
                desc = "Height";
            } else if (cmd.compareToIgnoreCase("(sS") == 0) {
                desc = "Style";
            } else if (cmd.compareToIgnoreCase("(sB") == 0) {
                desc = "Stroke Weight";
            } else if (cmd.compareToIgnoreCase("(sT") == 0) {
                desc = "Typeface";
            } else if (cmd.compareToIgnoreCase("(X") == 0) {
                desc = "Font Selection by ID";
            } else if (cmd.compareToIgnoreCase("(@") == 0) {
                desc = "Select Default Font";
            } else if (cmd.compareToIgnoreCase("&pX") == 0) {
                desc = "Transparent Print Data";
            } else if (cmd.compareToIgnoreCase("&dD") == 0) {
                desc = "Underline Enable";
            } else if (cmd.compareToIgnoreCase("&d@") == 0) {
                desc = "Underline Disable";
            } else if (cmd.compareToIgnoreCase("*cD") == 0) {
                desc = "Font ID #";
            } else if (cmd.compareToIgnoreCase("*cF") == 0) {
                desc = "Font Control";
            } else if (cmd.compareToIgnoreCase("&nW") == 0) {
                desc = "Alphanumeric ID";
            } else if (cmd.compareToIgnoreCase("*cR") == 0) {
                desc = "Symbol Set ID Code";
            } else if (cmd.compareToIgnoreCase("(fW") == 0) {
                desc = "Define Symbol Set";
            } else if (cmd.compareToIgnoreCase("*cS") == 0) {
                desc = "Symbol Set Management";
            } else if (cmd.compareToIgnoreCase(")sW") == 0) {
                desc = "Font Descriptor/Data";
            } else if (cmd.compareToIgnoreCase("*cE") == 0) {
                desc = "Character Code";
            } else if (cmd.compareToIgnoreCase("(sW") == 0) {
                desc = "Character Descriptor/Data";
            } else if (cmd.compareToIgnoreCase("&fY") == 0) {
                desc = "Macro ID #";
            } else if (cmd.compareToIgnoreCase("&fX") == 0) {
                desc = "Macro Control";
            } else if (cmd.compareToIgnoreCase("*vN") == 0) {
                desc = "Source Transparency Mode";
            } else if (cmd.compareToIgnoreCase("*vO") == 0) {
                desc = "Pattern Transparency Mode";
            } else if (cmd.compareToIgnoreCase("*cG") == 0) {
                desc = "Pattern (Area Fill) ID";
            } else if (cmd.compareToIgnoreCase("*vT") == 0) {
                desc = "Select Current Pattern";
            } else if (cmd.compareToIgnoreCase("*cW") == 0) {
                desc = "User-Defined Pattern";
            } else if (cmd.compareToIgnoreCase("*pR") == 0) {
                desc = "Set Pattern Reference Point";
            } else if (cmd.compareToIgnoreCase("*cQ") == 0) {
                desc = "Pattern Control";
            } else if (cmd.compareToIgnoreCase("*lO") == 0) {
                desc = "Logical Operation";
            } else if (cmd.compareToIgnoreCase("*lR") == 0) {
                desc = "Pixel Placement";
            } else if (cmd.compareToIgnoreCase("*cH") == 0) {
                desc = "Horizontal Rectangle Size - Decipoints";
            } else if (cmd.compareToIgnoreCase("*cA") == 0) {
                desc = "Horizontal Rectangle Size - Units of Measure";
            } else if (cmd.compareToIgnoreCase("*cV") == 0) {
                desc = "Vertical Rectangle Size - Decipoints";
            } else if (cmd.compareToIgnoreCase("*cB") == 0) {
                desc = "Vertical Rectangle Size - Units of Measure";
            } else if (cmd.compareToIgnoreCase("*cG") == 0) {
                desc = "Pattern ID (Area Fill ID)";
            } else if (cmd.compareToIgnoreCase("*cP") == 0) {
                desc = "Fill Rectangular Area";
            } else if (cmd.compareToIgnoreCase("*tR") == 0) {
                desc = "Raster Resolution";
            } else if (cmd.compareToIgnoreCase("*rF") == 0) {
                desc = "Presentation";
            } else if (cmd.compareToIgnoreCase("*rT") == 0) {
                desc = "Source Raster Height";
            } else if (cmd.compareToIgnoreCase("*rS") == 0) {
                desc = "Source Raster Width";
            } else if (cmd.compareToIgnoreCase("*tV") == 0) {
                desc = "Destination Raster Height";
            } else if (cmd.compareToIgnoreCase("*tH") == 0) {
                desc = "Destination Raster Width";
            } else if (cmd.compareToIgnoreCase("*tK") == 0) {
                desc = "Scale Algorithm";
            } else if (cmd.compareToIgnoreCase("*rA") == 0) {
                desc = "Start Raster Graphics";
            } else if (cmd.compareToIgnoreCase("*bY") == 0) {
                desc = "Y Offset";
            } else if (cmd.compareToIgnoreCase("*bM") == 0) {
                desc = "Set Compression Mode";
            } else if (cmd.compareToIgnoreCase("*bW") == 0) {
                desc = "Transfer Raster Data";
            } else if (cmd.compareToIgnoreCase("*rB") == 0 || cmd.compareToIgnoreCase("*rC") == 0) {
                desc = "End Raster Graphics";
            } else if (cmd.compareToIgnoreCase("*rU") == 0) {
                desc = "Simple Color";
            } else if (cmd.compareToIgnoreCase("*vW") == 0) {
                desc = "Configure Image Data";
            } else if (cmd.compareToIgnoreCase("*vA") == 0) {
                desc = "Color Component One";
            } else if (cmd.compareToIgnoreCase("*vB") == 0) {
                desc = "Color Component Two";
            } else if (cmd.compareToIgnoreCase("*vC") == 0) {
                desc = "Color Component Three";
            } else if (cmd.compareToIgnoreCase("*vI") == 0) {
                desc = "Assign Color Index";
            } else if (cmd.compareToIgnoreCase("*pP") == 0) {
                desc = "Push/Pop Palette";
            } else if (cmd.compareToIgnoreCase("&pS") == 0) {
                desc = "Select Palette";
            } else if (cmd.compareToIgnoreCase("&pI") == 0) {
                desc = "Palette Control ID";
            } else if (cmd.compareToIgnoreCase("&pC") == 0) {
                desc = "Palette Control";
            } else if (cmd.compareToIgnoreCase("*vS") == 0) {
                desc = "Foreground Color";
            } else if (cmd.compareToIgnoreCase("*tJ") == 0) {
                desc = "Render Algorithm";
            } else if (cmd.compareToIgnoreCase("*mW") == 0) {
                desc = "Download Dither Matrix";
            } else if (cmd.compareToIgnoreCase("*lW") == 0) {
                desc = "Color Lookup Tables";
            } else if (cmd.compareToIgnoreCase("*tI") == 0) {
                desc = "Gamma Correction";
            } else if (cmd.compareToIgnoreCase("*iW") == 0) {
                desc = "Viewing Illuminant";
            } else if (cmd.compareToIgnoreCase("&bM") == 0) {
                desc = "Monochrome Print Mode";
            } else if (cmd.compareToIgnoreCase("*sT") == 0) {
                desc = "Set Location Type";
            } else if (cmd.compareToIgnoreCase("*sU") == 0) {
                desc = "Set Location Unit";
            } else if (cmd.compareToIgnoreCase("*sI") == 0) {
                desc = "Inquire Entity";
            } else if (cmd.compareToIgnoreCase("*sM") == 0) {
                desc = "Free Space";
            } else if (cmd.compareToIgnoreCase("&rF") == 0) {
                desc = "Flush All Pages";
            } else if (cmd.compareToIgnoreCase("*sX") == 0) {
                desc = "Echo";
            } else if (cmd.compareToIgnoreCase("*cX") == 0) {
                desc = "Picture Frame Horizontal Size";
            } else if (cmd.compareToIgnoreCase("*cY") == 0) {
                desc = "Picture Frame Vertical Size";
            } else if (cmd.compareToIgnoreCase("*cT") == 0) {
                desc = "Set Picture Frame Anchor Point";
            } else if (cmd.compareToIgnoreCase("*cK") == 0) {
                desc = "HP-GL/2 Plot Horizontal Size";
            } else if (cmd.compareToIgnoreCase("*cL") == 0) {
                desc = "HP-GL/2 Plot Vertical Size";
            } else if (cmd.compareToIgnoreCase("%B") == 0) {
                desc = "Enter HP-GL/2 Mode";
            } else if (cmd.compareToIgnoreCase("%A") == 0) {
                desc = "Enter PCL Mode";
            } else if (cmd.compareToIgnoreCase("&sC") == 0) {
                desc = "End-of-line Wrap";
            } else if (cmd.compareToIgnoreCase("*oM") == 0) {
                desc = "Print Quality (Economy/Draft)";
            } else {
                // Any command text missing from the table above, including partial or combined
                // forms, is labeled unknown but still logged with its raw text.
                desc = "Unknown PCL command";
            }

            // A line reads, for example, "&lA Page Size [26]" for an A4 selection: command text,
            // description, then the parsed parameter in brackets.
            log.debug(cmd + ' ' + desc + " [" + parm + ']');
        }
    }
}
