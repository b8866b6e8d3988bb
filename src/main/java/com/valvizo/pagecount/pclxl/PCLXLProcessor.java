/*
 * Counts the pages, copies and color pages of a PCL XL print stream and reports them, with duplex
 * and paper size, in one PageCountData. Driver flags come first from the PJL lines in pjlctx and
 * then from the stream's first text line. After that, each byte is looked up as a PCLXLTag. Some
 * tags trigger handlers that read the shared nugget stack before the tag's own execute method
 * runs. Pages are gathered as XLPageCount entries and totalled once the loop ends. The stack,
 * inputStream and pageCountData are instance state shared by every method here.
 */
package com.valvizo.pagecount.pclxl;

import com.valvizo.pagecount.CountedInputStream;
import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.pclxl.tags.AttributeTag;
import com.valvizo.pagecount.pclxl.tags.DataTag;
import com.valvizo.pagecount.pclxl.tags.Nugget;
import com.valvizo.pagecount.pclxl.tags.PCLXLTag;
import com.valvizo.pagecount.pjl.PJLConstants;
import com.valvizo.pagecount.pjl.PJLContext;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;
import com.valvizo.value.MetricPaperSize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one input stream at a time, plus the nugget stack that PCLXLTag.execute works on. No
 * method here resets pageCountData, stack or streamHeader, so reusing one instance carries them
 * into the next run.
 */
public class PCLXLProcessor {
    private static final Logger log = LoggerFactory.getLogger(PCLXLProcessor.class);
    /**
     * The single result object. internalProcess overwrites its totals, and processStream returns
     * it even when parsing failed part way.
     */
    private PageCountData pageCountData = new PageCountData();
    /**
     * Set by processStream and read by every parsing method. process refuses to run while it is
     * null and clears it again after closing it.
     */
    private CountedInputStream inputStream = null;
    /**
     * Supplies the PJL lines scanned once at the start of internalProcess to set the driver flags
     * that steer color detection.
     */
    private final PJLContext pjlctx;
    /**
     * Boolean.getBoolean is true only when the system property "pcl6.debug" holds "true", ignoring
     * case. It turns on logging of the header line and of each operator tag with its stack.
     */
    private static final boolean debug = Boolean.getBoolean("pcl6.debug");

    public PCLXLProcessor(PJLContext pjlctx) {
        this.pjlctx = pjlctx;
    }

    /**
     * Processes the stream already held in inputStream and always closes it in the finally block.
     * Because the field is then cleared, a second call without a new stream throws
     * IllegalArgumentException.
     */
    public PageCountData process() throws IOException {
        if (inputStream == null)
            throw new IllegalArgumentException("wrong process method, identify has not been called");
        try {
            return processStream(inputStream);
        } finally {
            // Closing in finally releases the stream even when processStream throws an
            // IOException.
            inputStream.close();
            // Clearing the field makes the null check above fail on any later call until a stream
            // is supplied again.
            inputStream = null;
        }
    }

    /**
     * Stores the given stream so that every private method reads from it, then runs
     * internalProcess. Failures inside parsing do not propagate: they are logged and recorded, and
     * the partly filled pageCountData is still returned.
     */
    public PageCountData processStream(CountedInputStream inputStream) throws IOException {
        try {
            this.inputStream = inputStream;
            internalProcess();
        } catch (Exception ex) {
            // The offset is the byte count read so far, printed in decimal and hex. For example,
            // 300 bytes gives "300 [0x12c]".
            log.warn("Unexpected exception during page counting at file offset " + inputStream.getBytesRead()
                    + " [0x" + Long.toString(inputStream.getBytesRead(), 16)
                    + "]: " + ex.getMessage(), ex);
            // Callers can detect a failed run by the "Error: " prefix on the exception message.
            pageCountData.setExceptionMessage("Error: " + ex.getMessage());
        }

        // Extreme logging adds a one-line summary of the color and total page counts. It is
        // written whether or not parsing failed.
        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
            String pageCountLog = "PageCountData:";
            pageCountLog += " Color " + pageCountData.getColorPages() + " total pages: " + pageCountData.getPageCount();
            log.debug(pageCountLog);
        }

        return pageCountData;
    }

    /**
     * The text of the stream's first line, built one byte per char with the newline left out. The
     * vendor checks in internalProcess lower-case it and search it for driver markers.
     */
    private String streamHeader = "";
    /**
     * Operand nuggets pushed by PCLXLTag.execute. The handlers here only read it, and they run
     * before the current operator executes, so they see the attributes that precede that operator
     * byte.
     */
    private Stack<Nugget> stack = new Stack<>();
    private static final int MODE_TAG = 0;
    private static final int MODE_DATA = 1;

    // state
    private int mode = MODE_TAG;

    /**
     * One page as counted. pages stays 1 in all the code shown, copies is replaced at EndPage, and
     * color is set by the detection heuristics.
     */
    private static final class XLPageCount {
        public int pages = 1;
        public int copies = 1;
        public boolean color = false;
    }

    /**
     * Scans PJL lines and the stream header for driver flags, then parses tags byte by byte. Pages
     * are collected between BeginPage and EndPage, color is judged from the nugget stack at each
     * attr_ubyte tag, and everything is totalled into pageCountData. Reading stops at end of
     * input, at an ESC byte, at an unknown tag, or when an operator's execute returns false.
     */
    private void internalProcess() throws IOException {
        // Finished pages in stream order. Only the aggregation after the loop reads it, so the
        // per-page color flags matter only once the loop ends.
        List<XLPageCount> pageCounts = new ArrayList<>();
        XLPageCount currentPageCount = null;
        // kyocera_XL switches to the separate detection path that reads a color count from a text
        // attribute into kyoceraColor. A positive kyoceraColor overrides the counted color pages
        // at the end.
        boolean kyocera_XL = false;
        int kyoceraColor = 0;
        // Set to 1 or 2 according to the length of a ubyte_array seen while km_XL is set. Together
        // with km_color_image it is never reset between pages, so once both are set, every later
        // EndPage marks its page color when the value is 1.
        int km_XL_image_only_color = 0;
        boolean km_color_image = false;

        boolean km_XL = false;
        boolean xerox_XL = false;
        boolean ricoh_XL = false;
        boolean isHPUniv = false;
        boolean ms_doc = false;
        boolean isHP_BW = false;

        String logMessage = "something";

        // Each PJL line sets at most one flag because of the else-if chain. The order decides
        // which flag wins when a line matches several markers. isHPUniv is set only while km_XL is
        // still false, so a driver marker seen earlier suppresses it.
        for (String pjlLine : this.pjlctx.getLines()) {
            if (km_XL == false && pjlLine.contains("KMDRIVER=ON")) {
                km_XL = true;
            } else if (km_XL == false && pjlLine.contains("KMCOETYPE")) {
                km_XL = true;
            } else if (isHPUniv == false && km_XL == false && pjlLine.toLowerCase().contains("hp univ")) {
                isHPUniv = true;
                if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                    log.debug("Print Driver is using HP UNIV: " + pjlLine);
                else
                    logMessage = "Print Driver is using HP UNIV: " + pjlLine;
            } else if (pjlLine.contains("WINWORD.EXE")) {
                ms_doc = true;
            } else if (pjlLine.contains("Microsoft Word")) {
                ms_doc = true;
            } else if (pjlLine.contains("BLACKONLY")) {
                isHP_BW = true;
            }
        }

        int b;
        boolean consumedStreamHeader = false;

        // read returns one unsigned byte from 0 to 255, or -1 at end of input. That range is what
        // makes PCLXLTag.all[b] a valid index further down.
        while ((b = inputStream.read()) != -1) {
            // stream header
            if (consumedStreamHeader == false) {
                if (b == '\n') {
                    consumedStreamHeader = true;
                    if (debug)
                        log.debug("PCL-XL data stream header: " + streamHeader);
                } else {
                    streamHeader += ((char) b);
                }
                continue;
            }

            // trying to determine which vendor the printer driver is for
            if (kyocera_XL != true && streamHeader.toLowerCase().contains("kyocera")) {
                kyocera_XL = true;
                if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                    log.debug("Print Driver is Kyocera");
                else
                    logMessage = "Print Driver is Kyocera";

            } else if (kyocera_XL != true && streamHeader.toLowerCase().contains("xerox")) {
                xerox_XL = true;
            } else if (ricoh_XL != true && streamHeader.toLowerCase().contains("ricoh")) {
                ricoh_XL = true;
                if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                    log.debug("Print Driver is Ricoh");
                else
                    logMessage = "Print Driver is Ricoh";
            } else if (isHPUniv == false && km_XL == false && streamHeader.toLowerCase().contains("hp-pcl xl") && !ricoh_XL) {
                km_XL = true;
                if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                    log.debug("Print Driver is KM");
                else
                    logMessage = "Print Driver is KM";
            }

            if (mode != MODE_TAG) {
                continue;
            }

            // handle UEL
            if (b == 27) {
                int matchedUel = 1;
                do {
                    b = inputStream.read();
                    if (b == -1 || b != PJLConstants.UEL_SIGNATURE[matchedUel]) break;
                } while (++matchedUel != PJLConstants.UEL_SIGNATURE.length);
                break;
            }

            // The byte indexes a 256-entry table of tags. A null entry means the byte is not a
            // known tag or data type.
            PCLXLTag oTag = PCLXLTag.all[b];
            if (oTag == null) {
                // zero bytes in a stream from the Microsoft driver are skipped
                if (b == 0 && streamHeader.contains("Microsoft")) continue;
                // The hex offset points just past the unknown byte, since the read position has
                // already moved on. Parsing stops after this, and pages collected so far are still
                // totalled.
                pageCountData.setExceptionMessage("Could not resolve tag 0x" + java.lang.Integer.toHexString(b)
                        + " at file offset 0x" + Long.toString(inputStream.getBytesRead(), 16));
                if (streamHeader.contains("Microsoft")) {
                    pageCountData.setExceptionMessage(pageCountData.getExceptionMessage()
                            + " -- Microsoft PCLXL driver is likely culprit!");
                }
                break;
            } else {
                // Color detection runs on an attr_ubyte tag, before that tag executes. It runs
                // only inside a page, only while the page is not yet color, and only when
                // page-level detection is enabled. Nuggets are scanned in stack order, and a later
                // nugget can overwrite a flag set by an earlier one unless a break ends the scan.
                if (oTag == PCLXLTag.attr_ubyte) {
                    if (kyocera_XL != true && currentPageCount != null && currentPageCount.color != true
                            && SystemProperties.getInstance().isPageLevelColorDetectionActive()) {

                        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                        }

                        Iterator<Nugget> iterator = stack.iterator();
                        while (iterator.hasNext()) {
                            Nugget nugget = iterator.next();
                            // Each nugget is checked in its own try, so a nugget whose value has
                            // an unexpected type is skipped and the scan goes on to the next one.
                            try {
                                if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                                    log.debug("Nugget Attr: " + nugget.attr + " Nugget Tag: " + nugget.tag.name + " Nugget value: " + nugget.value);

                                // Nuggets with attr 0 are judged by their data type and value.
                                // Nuggets with any other attr are judged by the attribute number
                                // in the else branch below.
                                if (nugget.attr == 0) {

                                    try {
                                        if (nugget.tag.equals(DataTag.ubyte_array)) {
                                            if (nugget.value != null) {

                                                // The cast is unchecked. If the elements are not
                                                // Short, the later get calls throw, and the inner
                                                // catch swallows the exception.
                                                ArrayList<Short> colorValues = (ArrayList<Short>) nugget.value;

                                                // Three values are read as one red, green, blue
                                                // triple. Longer arrays are checked only for the
                                                // sizes that set km_XL_image_only_color.
                                                if (colorValues.size() == 3) {
                                                    // for color
                                                    int red, green, blue;

                                                    if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                                                        log.debug(" Nugget Color value: " + nugget.value);


                                                    red = colorValues.get(0).shortValue();
                                                    green = colorValues.get(1).shortValue();
                                                    blue = colorValues.get(2).shortValue();

                                                    if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                                                        log.debug("Red:" + red + ", Green: " + green + ", and Blue:" + blue);

                                                    // The three fixed triples and any other gray, where
                                                    // all three channels are equal, keep the page
                                                    // non-color. For example, (0,0,0) and (100,100,100)
                                                    // both leave color false here.
                                                    if ((red == 0 && green == 0 && blue == 0) || (red == 255 && green == 255 && blue == 255) || (red == 142 && green == 142 && blue == 142)) {
                                                        if (currentPageCount != null) {
                                                            // current page  is not color yet
                                                            currentPageCount.color = false;

                                                            if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                                                                log.debug("Red:" + red + ", Green: " + green + ", and Blue:" + blue);
                                                            else
                                                                logMessage = "Red:" + red + ", Green: " + green + ", and Blue:" + blue;
                                                        }
                                                    } else if ((red == green) && (blue == red)) {
                                                        if (currentPageCount != null) {
                                                            // current page  is not color yet
                                                            currentPageCount.color = false;

                                                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                            } else {
                                                            }
                                                        }
                                                    } else if (blue == 0) {
                                                        // With blue at 0 the result depends on the driver
                                                        // flags. Example: with xerox_XL, (200,150,0) is
                                                        // color because red exceeds 70; with km_XL, (5,0,0)
                                                        // is color because any red or green above 0 counts;
                                                        // otherwise only HP UNIV and xerox need red != green
                                                        // with a channel above 70.
                                                        if (currentPageCount != null) {
                                                            // With ricoh_XL, a channel above 70 marks the page
                                                            // color, and the break ends the nugget scan at once.
                                                            if (ricoh_XL) {
                                                                if (red == green && green == blue) {
                                                                } else {
                                                                    if ((red > 70) || (green > 70) || (blue > 70)) {
                                                                        currentPageCount.color = true;

                                                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                                            log.debug("This document is color because Blue {}, Red {} and Green {}.", blue, red, green);
                                                                        } else
                                                                            logMessage = "This document is color because Blue: " + blue + ", Red:" + red + " and Green: " + green;

                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (blue == 0) {
                                                                    if (xerox_XL && ((red > 70) || (green > 70))) {
                                                                        currentPageCount.color = true;

                                                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                                                                            log.debug("Color = true, Blue=0 and it is for Xerox");
                                                                        else
                                                                            logMessage = "Color = true, Blue=0 and it is for Xerox";
                                                                    } else if (km_XL && (red > 0 || green > 0)) {
                                                                        currentPageCount.color = true;

                                                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                                                                            log.debug("Color = true, Blue=0 and it is for Xerox");
                                                                        else
                                                                            logMessage = "Color = true, Blue=0 and it is for Xerox";
                                                                    } else {
                                                                        // With isHPUniv set, the page's color flag is left
                                                                        // as it is; otherwise it is reset to false before
                                                                        // the red and green thresholds below can set it
                                                                        // again.
                                                                        if ((currentPageCount.color == true && isHPUniv == true) || isHPUniv == true) {
                                                                        } else {
                                                                            currentPageCount.color = false;
                                                                        }
                                                                        if (isHPUniv) {
                                                                            if (red != green) {
                                                                                if (red > 70 || green > 70) {
                                                                                    currentPageCount.color = true;
                                                                                }
                                                                            }
                                                                        } else {
                                                                            if (xerox_XL) {
                                                                                if ((red != green) && (red > 70 || green > 70)) {
                                                                                    currentPageCount.color = true;
                                                                                }
                                                                            }
                                                                        }

                                                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                                                                            log.debug("Blue=0 and it is not for Xerox, Red: " + red + ", Green:" + green);
                                                                        else
                                                                            logMessage = "Blue=0 and it is not for Xerox, Red: " + red + ", Green:" + green;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // Reached only when blue is not 0 and the triple is
                                                        // not gray. Any positive channel marks the page
                                                        // color; for example, (10,20,30) does.
                                                        if (currentPageCount != null) {
                                                            if (blue > 0 || green > 0 || red > 0) {
                                                                currentPageCount.color = true;
                                                                if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                                    log.debug("This document is color because Blue {}, Red {} and Green {}.", blue, red, green);
                                                                } else
                                                                    logMessage = "This document is color because Blue: " + blue + ", Red:" + red + " and Green: " + green;
                                                            } else {
                                                                if (ricoh_XL) {
                                                                } else {
                                                                    currentPageCount.color = true;

                                                                    if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                                        log.debug("This document is color for anything other than Ricoh because Blue {}, Red {} and Green {}.", blue, red, green);
                                                                    } else
                                                                        logMessage = "This document is color for anything other than Ricoh because Blue: " + blue + ", Red:" + red + " and Green: " + green;
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else if (colorValues.size() > 3) {

                                                    // Only these lengths matter, and only when km_XL is
                                                    // set: 21 values store 1 and 768 values store 2.
                                                    // EndPage acts only on the value 1.
                                                    if (km_XL && colorValues.size() == 21) {
                                                        km_XL_image_only_color = 1;
                                                    } else if (km_XL && colorValues.size() == 768) {
                                                        km_XL_image_only_color = 2;
                                                    } else if (isHPUniv && colorValues.size() == 16) {
                                                    }
                                                }
                                            } else {
                                                if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                }
                                            }
                                        } else if (nugget.tag.equals(DataTag.real32_xy)) {
                                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                            }
                                        } else if (nugget.tag.equals(DataTag.sint16_xy)) {
                                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                            }
                                        } else if (nugget.tag.equals(DataTag.sint16_box)) {
                                            // A sint16_box nugget marks the page color outright
                                            // unless km_XL is set. With km_XL it only sets
                                            // km_color_image, which EndPage combines with
                                            // km_XL_image_only_color.
                                            if (currentPageCount != null) {
                                                if (km_XL != true) {
                                                    currentPageCount.color = true;
                                                } else if (km_XL == true) {
                                                    km_color_image = true;
                                                } else {
                                                }
                                            }
                                        } else if (nugget.tag.equals(DataTag.ubyte)) {
                                            if (nugget.value != null) {
                                                // convertNuggetValue returns 9999 when the value is
                                                // not a Short, so no special value below matches in
                                                // that case.
                                                Short nuggetValue = convertNuggetValue(nugget);
                                                if (!SystemProperties.getInstance().isExtremeLoggingEnabled())
                                                    logMessage = "Nugget Attr: " + nugget.attr + " Nugget Tag: " + nugget.tag.name + " Nugget value: " + nuggetValue;

                                                // 130 marks the page color, except on HP UNIV when a
                                                // PJL line set isHP_BW.
                                                if (nuggetValue == 130) {
                                                    // color is identified for tag ubyte
                                                    if (currentPageCount != null) {
                                                        if (isHPUniv != true) {
                                                            currentPageCount.color = true;
                                                        } else if (isHP_BW == false && isHPUniv) {
                                                            currentPageCount.color = true;
                                                        }
                                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                                                            log.debug("Color is found and the value is: " + nuggetValue);
                                                    }
                                                } else if (nuggetValue > 10 && nuggetValue < 100) {
                                                    // Values from 11 to 99 never change the color flag;
                                                    // they only produce a log entry.
                                                    if (currentPageCount != null && isHPUniv == true) {
                                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                                                            log.debug("For HP UNIV, the nugget value is " + nuggetValue + ". Therefore, it is color");
                                                        else
                                                            logMessage = "For HP UNIV, the nugget value is " + nuggetValue + ". Therefore, it is color";
                                                    } else {
                                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                            log.debug("Color is not found and the value is: " + nuggetValue);
                                                        } else
                                                            logMessage = "Color is not found and the value is: " + nuggetValue;
                                                    }
                                                } else if (nuggetValue == 187) {
                                                    // 187 marks the page color only when the HP UNIV
                                                    // flag is set.
                                                    if (isHPUniv) {
                                                        currentPageCount.color = true;
                                                    }
                                                } else if (nuggetValue == 10000) {
                                                } else if (!SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                    logMessage = "The value is: " + nuggetValue;

                                                    if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                                                        log.debug(logMessage);
                                                }
                                            }
                                        } else if (nugget.tag.equals(DataTag.uint16)) {
                                            if (nugget.value != null) {
                                                if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                }
                                                // A value that is not an Integer throws here and is
                                                // swallowed by the catch below. 15 marks the page
                                                // color unless km_XL, isHPUniv or xerox_XL is set,
                                                // and 744 marks it color unless km_XL is set.
                                                Integer nuggetValue = (Integer) nugget.value;
                                                if (15 == nuggetValue) {
                                                    if (currentPageCount != null) {
                                                        if (km_XL != true && isHPUniv != true && xerox_XL != true) {
                                                            currentPageCount.color = true;
                                                        }
                                                    }
                                                } else if (744 == nuggetValue) {
                                                    if (currentPageCount != null) {
                                                        if (km_XL != true) {
                                                            currentPageCount.color = true;
                                                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                                log.debug("Color=True for anything other than KM for : " + nugget.value);
                                                            } else
                                                                logMessage = "Color=True for anything other than KM for : " + nugget.value;
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (nugget.tag.equals(DataTag.uint16_box)) {
                                            if (nugget.value != null) {
                                                if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                }
                                            }
                                        } else {
                                            if (nugget.value != null && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                log.debug("SV Nugget Attr: " + nugget.attr + " Nugget Tag: " + nugget.tag.name + " Nugget value: " + nugget.value);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        if (log.isDebugEnabled()) {
                                        }
                                    }
                                } else {
                                    // convertNuggetValue never returns null; a missing or non-Short
                                    // value gives 9999, which counts as "not 2" wherever it is
                                    // compared.
                                    if (nugget.attr == AttributeTag.CompressMode) {
                                        // A CompressMode value of 2 marks the page color and ends
                                        // the nugget scan.
                                        Short colorSpace = convertNuggetValue(nugget);

                                        if (colorSpace == null) {
                                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                            }
                                        } else {
                                            if (colorSpace.shortValue() == 2) {
                                                currentPageCount.color = true;
                                                break;
                                            }
                                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                            }
                                        }
                                    } else if (nugget.attr == AttributeTag.ColorSpace) {
                                        Short colorSpace = convertNuggetValue(nugget);

                                        if (colorSpace != null) {
                                            // A ColorSpace other than
                                            // AttributeTag.ColorSpace_EnumVal_RGB marks the page
                                            // color and stops the scan, but only when neither
                                            // km_XL nor isHPUniv is set. A non-Short value
                                            // compares as 9999 and so counts as not RGB.
                                            if (colorSpace.shortValue() != AttributeTag.ColorSpace_EnumVal_RGB && km_XL == false && isHPUniv == false) {
                                                currentPageCount.color = true;
                                                break;
                                            }

                                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                            }
                                        }


                                    } else if (nugget.attr == 1) {
                                        Short colorSpace = convertNuggetValue(nugget);
                                        // An attr of 1 always clears the page's color flag and
                                        // ends the scan, so any color found by earlier nuggets in
                                        // this scan is discarded.
                                        currentPageCount.color = false;

                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                            log.debug("Color=false, because AttributeTag.ColorSpace_EnumVal_GreyScale: " + colorSpace);
                                        } else

                                            logMessage = "Color=false, because AttributeTag.ColorSpace_EnumVal_GreyScale: " + colorSpace;

                                        break;
                                    } else if (nugget.attr == 2) {

                                        Short colorSpace = convertNuggetValue(nugget);

                                        if (colorSpace != null) {
                                            // An attr of 2 with a value other than 2 marks the
                                            // page color and ends the scan.
                                            if (colorSpace.shortValue() != 2) {
                                                currentPageCount.color = true;
                                                break;
                                            }

                                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                            }
                                        }
                                    } else if (nugget.attr == AttributeTag.RGBColor) {
                                        Short colorSpace = convertNuggetValue(nugget);

                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                        }
                                        // An RGBColor attribute marks the page color whatever its
                                        // value, and the scan stops.
                                        currentPageCount.color = true;
                                        break;
                                    } else if (nugget.attr == AttributeTag.PrimaryArray) {
                                        Short colorSpace = convertNuggetValue(nugget);

                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                        }

                                        // A PrimaryArray attribute likewise marks the page color
                                        // unconditionally and ends the scan.
                                        currentPageCount.color = true;
                                        break;
                                    } else if (nugget.attr == AttributeTag.NumberOfPoints) {
                                        Short colorSpace = convertNuggetValue(nugget);
                                    } else if (nugget.attr == AttributeTag.PrimaryDepth) {
                                        Short value = (Short) nugget.value;
                                    } else if (nugget.attr == AttributeTag.ColorDepth) {
                                        Short colorSpace = convertNuggetValue(nugget);

                                        // A ColorDepth attribute marks the page color regardless
                                        // of its depth value, then ends the scan.
                                        currentPageCount.color = true;
                                        break;

                                    } else if (nugget.attr == AttributeTag.ColorMapping) {
                                        // ColorMapping always ends the scan, whether or not it
                                        // changed anything. A value of 0 marks the page color when
                                        // km_XL, ricoh_XL or xerox_XL is set; with any other
                                        // driver flags it has no effect.
                                        if (nugget.value != null) {
                                            Short colorSpace = convertNuggetValue(nugget);
                                            try {
                                                if (!km_XL) {
                                                } else {
                                                    if (colorSpace.shortValue() == 0) {
                                                        currentPageCount.color = true;

                                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                            log.debug("Color=true now, because colorSpace = 0 for KM: " + colorSpace);
                                                        } else
                                                            logMessage = "Color=true now, because colorSpace = 0 for KM: " + colorSpace;
                                                    }
                                                }

                                                // For ricoh_XL and xerox_XL, both the Short value
                                                // and its text form must be 0 before the page is
                                                // marked color.
                                                if (ricoh_XL) {
                                                    if (colorSpace.shortValue() == 0) {
                                                        if (nugget.value.toString().equals("0")) {
                                                            currentPageCount.color = true;

                                                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                                log.debug("Color=true, because colorSpace == 0 and nugget.value.toString().equals(0) for Rioch: " + colorSpace);
                                                            } else
                                                                logMessage = "Color=true, because colorSpace == 0 and nugget.value.toString().equals(0) for Rioch: " + colorSpace;
                                                        }
                                                    }
                                                } else {
                                                    if (xerox_XL) {
                                                        if (colorSpace.shortValue() == 0) {
                                                            if (nugget.value.toString().equals("0")) {
                                                                currentPageCount.color = true;
                                                                if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                                    log.debug("Color=true, because colorSpace == 0 and nugget.value.toString().equals(0) for Xerox: " + colorSpace);
                                                                } else
                                                                    logMessage = "Color=true, because colorSpace == 0 and nugget.value.toString().equals(0) for Xerox: " + colorSpace;
                                                            }
                                                        }
                                                    }
                                                }

                                            } catch (Exception exColor) {
                                                if (log.isDebugEnabled()) {
                                                    log.debug("Exception when checking for color");
                                                }
                                            }
                                        }
                                        break;
                                    } else {
                                        Short colorSpace = convertNuggetValue(nugget);
                                    }


                                }
                            } catch (Exception eColor) {
                                if (log.isDebugEnabled()) {
                                    log.debug("Exception when color detection: " + eColor.toString());
                                }
                            }

                        }
                    } else if (kyocera_XL == true) {
                        // With kyocera_XL set, per-page color heuristics are skipped entirely. A
                        // color page count is read from text carried in a ubyte_array instead.
                        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                            log.debug("Color Page detection for Kyocera starts here");
                        } else
                            logMessage = "Color Page detection for Kyocera starts here";

                        for (Nugget nugget : stack) {
                            try {
                                if (nugget.attr == 0) {
                                    try {
                                        if (nugget.tag.equals(DataTag.ubyte_array)) {

                                            // The values are turned into text one char per value,
                                            // so an array holding the codes of "color=3," becomes
                                            // that string.
                                            List<Short> values = (List<Short>) nugget.value;

                                            StringBuilder code = new StringBuilder();
                                            for (short value : values) {
                                                code.append((char) value);
                                            }

                                            String attCode = "";
                                            if (code != null) {
                                                attCode = code.toString();
                                            }
                                            if (!StrUtil.isEmpty(attCode)) {
                                                if (attCode.toLowerCase().contains("color=")) {
                                                    int indexOfKColorStr = attCode.toLowerCase().indexOf("color=");
                                                    // The text runs from just after "color=" to one
                                                    // character before the end, and the count is
                                                    // whatever comes before the first comma. For
                                                    // example, "x color=3,5;" gives "3,5" and then "3".
                                                    // With no comma, substring throws, and the catch
                                                    // below leaves kyoceraColor unchanged.
                                                    String kColorStr = attCode.toLowerCase().substring(indexOfKColorStr + 6, attCode.length() - 1);
                                                    String colorPagesStr = kColorStr.substring(0, kColorStr.indexOf(","));

                                                    try {
                                                        // A later match overwrites an earlier one, so the
                                                        // last parsable count in the stream is the one used
                                                        // at the end.
                                                        kyoceraColor = Integer.parseInt(colorPagesStr);

                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            } catch (Exception ex) {
                                log.debug("Exceptioin: " + ex.toString());
                            }
                        }
                    }
                } // proceed with page counting
                else if (oTag == PCLXLTag.BeginPage) {
                    // A page still open, meaning BeginPage with no EndPage, is stored before the
                    // new one starts, so it is not lost.
                    if (currentPageCount != null) {
                        pageCounts.add(currentPageCount);
                        currentPageCount = null;
                    }
                    // Reads duplex and paper size from the BeginPage attributes on the stack
                    // before the operator executes.
                    processBeginPageTag();
                    currentPageCount = new XLPageCount();
                } else if (oTag == PCLXLTag.EndPage) {
                    // The copy count comes from the first PageCopies nugget on the stack. The cast
                    // expects an Integer, and any other type throws and ends counting through
                    // processStream's catch.
                    Integer endPageCopies = null;
                    for (Nugget nugget : stack) {
                        if (nugget.attr == AttributeTag.PageCopies) {
                            endPageCopies = (Integer) nugget.value;
                            break;
                        }
                    }

                    // Marks the page color when km_XL earlier saw a 21-value array and an image
                    // box. Both flags persist from earlier pages.
                    if (currentPageCount.color != true && km_color_image == true && km_XL_image_only_color == 1) {
                        currentPageCount.color = true;
                    }
                    // Without a PageCopies attribute the page counts once. Zero or negative copies
                    // are raised to 1 so the totals never subtract pages.
                    currentPageCount.copies = endPageCopies == null ? 1 : endPageCopies;
                    // copies below one are counted as one
                    if (currentPageCount.copies < 1)
                        currentPageCount.copies = 1;
                    pageCounts.add(currentPageCount);
                    currentPageCount = null;
                } else if (oTag == PCLXLTag.VendorUnique) {
                    // Skips the vendor-specific payload that follows this operator, so its bytes
                    // are not read as tags.
                    processVendorUniqueTag();
                } else if ((oTag.name != null) && oTag.name.equals("ReadImage")) {
                    // A ReadImage operator marks the page color under the driver rules below, when
                    // color detection is active and the page is not yet color. It is color when no
                    // vendor flag is set, when HP UNIV prints a document from the word-processor
                    // markers, or when km_XL does. Pages with kyocera_XL never take this path.
                    if (kyocera_XL != true) {

                        if (currentPageCount != null && currentPageCount.color != true && SystemProperties.getInstance().isPageLevelColorDetectionActive()) {
                            if (isHPUniv && ms_doc) {
                                currentPageCount.color = true;
                            } else if (km_XL != true && ricoh_XL != true && xerox_XL != true && isHPUniv != true) {
                                currentPageCount.color = true;
                            } else if (km_XL == true && ms_doc) {
                                currentPageCount.color = true;

                            } else if (km_XL == true) {
                            }
                        }

                    }
                } else {
                    if ((oTag.name != null) && oTag.name.equals("EndImage")) {

                    }
                }

                // Only tags whose tagType is 1 are logged, together with the stack they will
                // execute with.
                if (debug && (oTag.tagType == 1)) {
                    log.debug(oTag.name + " [0x" + java.lang.Integer.toHexString(oTag.tag) + "] at file offset 0x" + Long.toString(inputStream.getBytesRead(), 16) + " with parameters " + stack.toString());
                }

                // execute the current operator
                if (!oTag.execute(stack, inputStream)) {
                    // execute returning false stops parsing. Its reason replaces any earlier
                    // exception message, and pages counted so far are still totalled.
                    pageCountData.setExceptionMessage("Operator " + oTag.name + " [0x" + java.lang.Integer.toHexString(oTag.tag) + "] requested end of processing");
                    break; // breaks the parsing loop
                }
            }
        }
        // A page with BeginPage but no EndPage before the stream ends is still counted, with its
        // default single copy.
        if (currentPageCount != null) {
            pageCounts.add(currentPageCount);

            String countLog = "Adding current page";

            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                if (currentPageCount.color)
                    countLog = countLog + " is Color";
                else
                    countLog = countLog + " is BW";

                log.debug(countLog);
            } else
                logMessage = countLog;


            currentPageCount = null;
        }
        // allPagesCopyCount holds the common copy count while every page agrees. It becomes -1 at
        // the first mismatch and stays -1, because copies are always at least 1.
        int allPagesCopyCount = 0;
        int totalPageCount = 0;
        int totalColorPageCount = 0;
        for (XLPageCount count : pageCounts) {
            if (allPagesCopyCount == 0)
                allPagesCopyCount = count.copies;
            else if (allPagesCopyCount != count.copies)
                allPagesCopyCount = -1;
            if (count.color)
                totalColorPageCount++;
            // Copies multiply the page total, but color pages are counted once per page whatever
            // its copies.
            totalPageCount += (count.pages * count.copies);
        }
        // When all pages share a copy count, the page count is reported per copy. For example,
        // three pages of 2 copies total 6 and are reported as 3 pages and 2 copies. Copies of 1
        // and 3 give -1 and are reported as 4 pages and 1 copy. No pages gives 0 pages and 1 copy.
        if (allPagesCopyCount > 0) {
            pageCountData.setPageCount(totalPageCount / allPagesCopyCount);
            pageCountData.setCopies(allPagesCopyCount);
        } else {
            pageCountData.setPageCount(totalPageCount);
            pageCountData.setCopies(1);
        }
        // The color flag on the result follows the color page count, so it is true whenever at
        // least one page was judged color.
        pageCountData.setColorPages(totalColorPageCount);
        if (totalColorPageCount > 0) {
            pageCountData.setColor(true);
        } else
            pageCountData.setColor(false);

        // A positive count parsed in the kyocera_XL path replaces the per-page color count and
        // forces the color flag on.
        if (kyoceraColor > 0) {
            pageCountData.setColor(true);
            pageCountData.setColorPages(kyoceraColor);
        }
    }

    /**
     * Returns the nugget's value as a Short. 9999 is the fallback for a null nugget, a null value,
     * or a value that is not a Short; for example, an Integer value gives 9999, because the failed
     * cast is caught before the assignment happens.
     */
    private Short convertNuggetValue(Nugget nugget) {
        Short colorSpace = 9999;
        if (nugget != null) {
            if (nugget.value != null) {
                try {
                    colorSpace = (Short) nugget.value;
                } catch (Exception ex) {
                    if (log.isDebugEnabled()) {
                    }
                }
            }
        }

        return colorSpace;
    }

    /**
     * Copies duplex mode and paper size from the BeginPage attributes into pageCountData. The loop
     * never breaks, so when an attribute appears more than once the last one wins. Values persist
     * across pages, so the result reflects the last page that set them.
     */
    private void processBeginPageTag() {
        for (Nugget nugget : stack) {
            if (nugget.attr == AttributeTag.SimplexPageMode) {
                pageCountData.setDuplex(Boolean.FALSE);
            } else if (nugget.attr == AttributeTag.DuplexPageMode) {
                pageCountData.setDuplex(Boolean.TRUE);
            } else if (nugget.attr == AttributeTag.MediaSize) {
                // A ubyte MediaSize is a numeric code. Codes not listed in the switch, such as 13
                // to 15, leave the paper size unchanged.
                if (nugget.tag.equals(DataTag.ubyte)) {
                    // MediaSize
                    switch ((short) nugget.value) {
                        case 0:
                            pageCountData.setPaperSize(MetricPaperSize.Letter);
                            break;
                        case 1:
                            pageCountData.setPaperSize(MetricPaperSize.Legal);
                            break;
                        case 2:
                            pageCountData.setPaperSize(MetricPaperSize.MPS_A4);
                            break;
                        case 3:
                            pageCountData.setPaperSize(MetricPaperSize.Executive);
                            break;
                        case 4:
                            pageCountData.setPaperSize(MetricPaperSize.Ledger);
                            break;
                        case 5:
                            pageCountData.setPaperSize(MetricPaperSize.MPS_A3);
                            break;
                        case 6:
                            pageCountData.setPaperSize(MetricPaperSize.Com10);
                            break;
                        case 7:
                            pageCountData.setPaperSize(MetricPaperSize.Monarch);
                            break;
                        case 8:
                            pageCountData.setPaperSize(MetricPaperSize.MPS_C5);
                            break;
                        case 9:
                            pageCountData.setPaperSize(MetricPaperSize.MPS_DL);
                            break;
                        case 10:
                            pageCountData.setPaperSize(MetricPaperSize.JIS_B4);
                            break;
                        case 11:
                            pageCountData.setPaperSize(MetricPaperSize.JIS_B5);
                            break;
                        case 12:
                            pageCountData.setPaperSize(MetricPaperSize.MPS_B5);
                            break;
                        case 16:
                            pageCountData.setPaperSize(MetricPaperSize.MPS_A5);
                            break;
                        case 17:
                            pageCountData.setPaperSize(MetricPaperSize.MPS_A6);
                            break;
                        case 18:
                            pageCountData.setPaperSize(MetricPaperSize.JIS_B6);
                            break;
                    }
                } else if (nugget.tag.equals(DataTag.ubyte_array)) {
                    // A ubyte_array MediaSize is a name. It is rebuilt one char per value and
                    // compared case-insensitively with every MetricPaperSize name.
                    List<Short> values = (List<Short>) nugget.value;

                    StringBuilder code = new StringBuilder();
                    for (short value : values) {
                        code.append((char) value);
                    }

                    MetricPaperSize paperSize = null;
                    for (MetricPaperSize compare : MetricPaperSize.asList()) {
                        if (compare.getName().equalsIgnoreCase(code.toString())) {
                            paperSize = compare;
                            break;
                        }
                    }
                    // An unknown name keeps the previous paper size instead of clearing it.
                    if (paperSize != null) {
                        pageCountData.setPaperSize(paperSize);
                    }

                }
            } else if (nugget.attr == AttributeTag.CustomMediaSize) {
            }
        }
    }

    private void processSetColorSpaceTag() {
        for (Nugget nugget : stack) {
            if (nugget.attr == AttributeTag.ColorSpace) {
                Short colorSpace = (Short) nugget.value;
                if (colorSpace == AttributeTag.ColorSpace_EnumVal_GreyScale) {
                    pageCountData.setColor(false);
                } else if (colorSpace == AttributeTag.ColorSpace_EnumVal_RGB) {
                    pageCountData.setColor(true);
                } else {
                    pageCountData.setColor(true); // any other color space counts as color
                }
                break; // only the first nugget with attribute 3 is relevant
            }
        }
    }

    /**
     * Consumes the number of bytes given by the Reserved146 attribute so that the payload after
     * the VendorUnique operator is not parsed as tags. A size of 0, a negative size, or a missing
     * attribute skips nothing.
     */
    private void processVendorUniqueTag() throws IOException {
        int sequenceSize = 0;
        for (Nugget nugget : stack) {
            if (nugget.attr == AttributeTag.Reserved146) {
                // Going through Number accepts any numeric value type. A non-numeric value throws,
                // and processStream's catch handles it.
                sequenceSize = ((Number) nugget.value).intValue();
                break;
            }
        }
        if (sequenceSize > 0) {
            // Reads go through a buffer of at most 8192 bytes, so a large payload is never held in
            // memory at once.
            byte[] vendorSequence = new byte[Math.min(sequenceSize, 8192)];
            int remaining = sequenceSize;
            while (remaining > 0) {
                // The last chunk gets an exact-size buffer. For example, a size of 20000 is read
                // as 8192, 8192 and then 3616 bytes, so no byte past the payload is consumed.
                if (remaining < vendorSequence.length) {
                    vendorSequence = new byte[remaining];
                }
                // read may return fewer bytes than the buffer holds, so only the count actually
                // read is subtracted from remaining.
                int n = inputStream.read(vendorSequence);
                // End of input ends the skip early, and the main loop then sees -1 and finishes.
                if (n == -1) {
                    break;
                }
                remaining -= n;
            }
        }
    }
}
