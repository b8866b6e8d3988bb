/*
 * Counts pages and copies in a PostScript print job by reading it line by line and matching DSC
 * comments, driver-specific copy markers and showpage operators. It also collects the title, paper
 * size, duplex setting and colour into one PageCountData. A caller first runs identify, which
 * opens the file (gunzipping it when FileUtil reports gzip) and keeps the reader in a field, then
 * process, which runs internalProcess on that reader and closes it; processStream does the same on
 * a stream the caller supplies. While reading, candidate page counts go into arPages and copy
 * counts into arCopies, and accumulatePageCopyCounts folds them into pageCountData at each %%EOF
 * and at end of input, then clears them. When page-level colour detection is switched on in
 * SystemProperties, each page is also rebuilt as a one-page PostScript document and rendered with
 * ghost4j to measure its share of non-gray pixels.
 */
package com.valvizo.pagecount.postscript;

import com.valvizo.pagecount.PageInfoForCount;
import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.common.PrintJobProcessor;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.FileUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.MetricPaperSize;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.ghost4j.document.Document;
import org.ghost4j.document.PSDocument;
import org.ghost4j.renderer.SimpleRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostScriptProcessor implements PrintJobProcessor {

    private static final Logger log = LoggerFactory.getLogger(PostScriptProcessor.class);

    /**
     * Matches two space-separated integers right before ' definenup ', e.g. '2 1 definenup '; each
     * line that matches adds one to arPages[PG_NUP].
     */
    private static final Pattern PATTERN_DEFINENUP = Pattern.compile("\\d+ \\d+ definenup ");
    /**
     * Splits feature lines at every space or dot, so '%%BeginFeature: *PageSize A4' yields the
     * size name as the third token.
     */
    private static final Pattern PATTERN_SPACE_DOT = Pattern.compile("[ .]");

    /**
     * PostScript user-space units (points) per inch; sizes are converted as points * 100 / 72,
     * which gives hundredths of an inch, e.g. 612 becomes 850.
     */
    private static final int UNITS_PER_INCH = 72;

    /**
     * Set by identify or processStream and read by internalProcess; null means no input is open,
     * which process rejects.
     */
    private BufferedReader reader = null;
    /**
     * Single result object for the life of the instance: it is never reassigned, so totals from
     * earlier accumulations stay in it and process returns this same object each time.
     */
    private PageCountData pageCountData = new PageCountData();
    /**
     * Set once a PageSize or PageRegion feature, or a featurebegin /PageSize line, is seen; from
     * then on %%PageBoundingBox lines no longer change the paper size. Nothing in this class
     * clears it again.
     */
    private boolean foundPageSizeCommand = false;

    /**
     * True when the JVM system property postscript.debug is 'true'; the verbose per-line logging
     * needs both this flag and debug level enabled on the logger.
     */
    private static final boolean debug = Boolean.getBoolean("postscript.debug");

    // used in arPages
    private static final int PG_NUP = 0;
    /**
     * PG_ indexes into arPages, one slot per way of counting pages. accumulatePageCopyCounts takes
     * the positive slot with the highest index, so an explicit page marker number beats %%Pages:,
     * which beats the showpage count, which beats the n-up count.
     */
    private static final int PG_SHOWPAGE = 1;
    private static final int PG_PAGES = 2;
    private static final int PG_PAGE = 3;

    // used in arCopies
    private static final int CP_SETCOPIES = 0;
    /**
     * CP_ indexes into arCopies, one slot per source of a copy count. accumulatePageCopyCounts
     * uses the first positive slot in index order, so a setcopies value outranks every slot after
     * it.
     */
    private static final int CP_NONPPD_NUMCOPIES = 1;
    private static final int CP_RBINUMCOPIES = 2;
    private static final int CP_RBINONPPD_NUMCOPIES = 3;
    private static final int CP_REQS_NUMCOPIES = 4;
    private static final int CP_LEXMARK_PAGETRAILER = 5;
    private static final int CP_NUMCOPIES = 6;

    @Override
    public String getPrinterLanguageID() {
        return "POSTSCRIPT";
    }

    /**
     * Reads at most 50 lines looking for '%!PS' anywhere in a line. On success the reader stays
     * open in the field for process, positioned after the matching line, so the lines read here
     * are not seen by internalProcess. On no match or an exception, both reader and stream are
     * closed and the reader field is reset to null.
     */
    @Override
    public boolean identify(File file, String docTitle) throws IOException {
        boolean identified = false;
        InputStream inputStream = new FileInputStream(file);
        if (FileUtil.isGZip(file)) {
            inputStream = new GZIPInputStream(inputStream);
        }
        reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            for (int i = 0; i < 50; i++) {
                String nextLine = reader.readLine();
                if (nextLine == null) {
                    break;
                }
                if (nextLine.contains("%!PS")) {
                    identified = true;
                    break;
                }
            }
        } finally {
            if (!identified) {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return identified;
    }

    /**
     * Requires a preceding identify that returned true; otherwise reader is null and an
     * IllegalArgumentException is thrown. Any exception during parsing is logged and its message
     * stored on pageCountData, which is returned with whatever was counted before the failure. The
     * reader is closed and cleared in every case, so calling process again without a new identify
     * also throws.
     */
    @Override
    public PageCountData process() throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException("wrong process method, identify has not been called");
        }
        try {
            return internalProcess();
        } catch (Exception ex) {
            log.warn("Unexpected exception during page counting: " + ex.getMessage(), ex);
            pageCountData.setExceptionMessage("Error: " + ex.getMessage());
            return pageCountData;
        } finally {
            reader.close();
            reader = null;
        }
    }

    /**
     * Parses a stream the caller already opened, with no identify step. Exceptions from parsing
     * propagate to the caller, and the stream is not closed here; only the reader field is cleared
     * afterwards.
     */
    public PageCountData processStream(InputStream inputStream) throws IOException {
        reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            return internalProcess();
        } finally {
            reader = null;
        }
    }

    /**
     * Candidate page counts indexed by the PG_ constants; cleared by resetPageCopyCounts after
     * each accumulation.
     */
    int[] arPages = new int[4];
    /**
     * Copy counts indexed by the CP_ constants; each slot is filled from a different kind of
     * marker line and the slots are compared in accumulatePageCopyCounts.
     */
    int[] arCopies = new int[8];
    /**
     * Pages-per-sheet factors from the first valid %RBINupNess line; -1 means unset. Page totals
     * are divided by their product only when both are positive.
     */
    int RBINupNess1 = -1;
    int RBINupNess2 = -1;
    /**
     * Per-page entries added when a page-end marker closes a page, used to count colour pages.
     * resetPageCopyCounts does not clear it, so it keeps growing across jobs read by one instance.
     */
    final List<PageInfoForCount> pageCounts = new ArrayList<>();
    /**
     * Prolog text from the %!PS-Adobe-3.0 line up to the first opened page; it is copied to the
     * front of every single-page buffer so each page can be rendered on its own. readHeader marks
     * that capture is running.
     */
    StringBuffer psHeader = null;
    Boolean readHeader = false;

    /**
     * Main read loop. Each line is tested in a fixed order, and many branches end with continue,
     * so a line that sets a creator or device flag, a page marker or most copy-count lines is not
     * tested further; the order of the tests decides which meaning a line gets. Page and copy
     * candidates only reach pageCountData through accumulatePageCopyCounts, at %%EOF and once
     * after the loop.
     */
    private PageCountData internalProcess() throws IOException {
        StringBuffer psOnePage = null;
        Boolean readPage = false;
        pageCountData.setColor(true);
        PageInfoForCount currentPageCount = null;
        // Copies start at zero only before anything has been counted, so the first accumulation
        // adds its copy count to zero rather than to an earlier value.
        if (pageCountData.getPageCount() == 0) {
            pageCountData.setCopies(0);
        }
        boolean isBinary = false;
        boolean checkLineForBinary = false;
        boolean isLexmarkPS = false;
        boolean isLaserWriterPS = false;
        boolean isKyoceraPS = false;
        boolean foundPages = false;
        boolean foundTitle = false;
        boolean duplexFound = false;
        boolean colorFound = false;
        boolean isXanteTargetDevice = false;
        boolean isHPUPDTargetDevice = false;
        boolean isScitexStationTargetDevice = false;
        // Starts this pass with empty page and copy candidates and the default paper size, which
        // feature or bounding-box lines may replace later.
        resetPageCopyCounts();
        pageCountData.setPaperWidth(MetricPaperSize.getDefaultPaperSize().getWidthInInches());
        pageCountData.setPaperLength(MetricPaperSize.getDefaultPaperSize().getHeightInInches());
        // lastLine[0] is the previous line, lastLine[1] the one before it and lastLine[2] the one
        // before that; copy markers that carry their number on an earlier line read it from here.
        String[] lastLine = { "", "", "" };
        String nextLine = "";
        while (true) {
            // fill in the last few lines, useful when returning a few lines later
            // (like with %BeginNonPPDFeature: *NumCopies)
            lastLine[2] = lastLine[1];
            lastLine[1] = lastLine[0];
            lastLine[0] = nextLine;
            nextLine = reader.readLine();
            if (nextLine == null) {
                break;
            }
            // Empty lines are skipped entirely. Creator and TargetDevice lines only set flags for
            // later tests (showpage and %%EOF handling, which copy markers are read, and one
            // duplex marker) and are not tested further.
            if (nextLine.length() > 0) {

                // finds 'Creator: LEXPS'
                if (nextLine.startsWith("%%Creator: LEXPS")) {
                    isLexmarkPS = true;
                    continue;

                    // finds 'Creator: LaserWriter'
                } else if (nextLine.startsWith("%%Creator: ") && nextLine.contains("LaserWriter")) {
                    isLaserWriterPS = true;
                    continue;

                    // Kyocera
                } else if (nextLine.startsWith("%%Creator: Kyocera")) {
                    isKyoceraPS = true;
                    continue;

                    // true for XaNTE
                } else if (nextLine.startsWith("%%TargetDevice:")) {
                    // A TargetDevice line matching neither of these two names falls through to the
                    // next check, which looks for a third device name.
                    if (nextLine.contains("Xante")) {
                        isXanteTargetDevice = true;
                        continue;
                        // true for HP UPD printers
                    } else if (nextLine.contains("HP Universal Printing PS")) {
                        isHPUPDTargetDevice = true;
                        continue;
                    }
                }
                // true for Scitex Station
                if (nextLine.startsWith("%%TargetDevice:") && nextLine.contains("Scitex Station")) {
                    isScitexStationTargetDevice = true;
                    continue;
                }

                // adobe binary data, not handled
                if (!isBinary) {
                    // Binary image data is looked for only on a line ending with 'beginimage' and
                    // on the one line after it; once found, isBinary stays true for the rest of
                    // the pass and is reported through setAdobeBinaryDetected.
                    if (checkLineForBinary) {
                        isBinary = hasBinaryChar(nextLine);
                    }
                    if (!isBinary) {
                        if (nextLine.endsWith("beginimage")) {
                            checkLineForBinary = true;
                        } else {
                            checkLineForBinary = false;
                        }
                        if (checkLineForBinary) {
                            isBinary = hasBinaryChar(nextLine);
                        }
                    }
                }

                // there can be multiple %RBINupNess lines, only the first one is used
                int pagePos = nextLine.indexOf("%RBINupNess: ");
                // Example: '%RBINupNess: 2 2' gives RBINupNess1 = 2 and, from the text after the
                // first space, RBINupNess2 = 2. A first value below 1 leaves both unset, so a
                // later line may still be used; a second value below 1 clears both; a line with
                // only one value leaves RBINupNess2 at -1, which blocks later lines and skips the
                // n-up division.
                if (pagePos >= 0 && RBINupNess1 == -1) {
                    if (debug && log.isDebugEnabled()) {
                        log.debug("RBINupNess line = " + nextLine);
                    }
                    String nupValues = nextLine.substring(pagePos + 13).trim();
                    RBINupNess1 = getNextInteger(nupValues);
                    if (debug && log.isDebugEnabled()) {
                        log.debug("RBINupNess1 = " + RBINupNess1);
                    }
                    if (RBINupNess1 < 1) {
                        RBINupNess1 = -1;
                    } else {
                        pagePos = nupValues.indexOf(' ');
                        if (pagePos >= 0) {
                            RBINupNess2 = getNextInteger(nupValues.substring(pagePos));
                            if (debug && log.isDebugEnabled()) {
                                log.debug("RBINupNess2 = " + RBINupNess2);
                            }
                            if (RBINupNess2 < 1) {
                                RBINupNess1 = -1;
                                RBINupNess2 = -1;
                            }
                        }
                    }
                }

                // is 'n up' PS
                if (nextLine.indexOf(" definenup ") > 0) {
                    // The indexOf test runs first and needs the keyword after position 0; the
                    // regex then requires the two integers in front of it.
                    if (PATTERN_DEFINENUP.matcher(nextLine).find()) {
                        arPages[PG_NUP]++;
                    }
                }

                // is one page of PS
                if (!isKyoceraPS) { // Kyocera's showpage does not count pages
                    // A showpage is counted when it starts the line, follows a space, ends the
                    // line or is followed by a space, e.g. 'gsave showpage' counts while
                    // 'xshowpagex' does not; only the first occurrence in a line is examined, so
                    // at most one is counted per line.
                    int showpagePos = nextLine.indexOf("showpage");
                    if (showpagePos != -1) {
                        if (showpagePos > 0) {
                            // only count a separate showpage word
                            if (nextLine.charAt(showpagePos - 1) == ' ' || showpagePos + "showpage".length() >= nextLine.length()
                                    || nextLine.charAt(showpagePos + "showpage".length()) == ' ') {
                                arPages[PG_SHOWPAGE]++;
                            }
                        } else {
                            arPages[PG_SHOWPAGE]++;
                        }
                    }
                }

                // Header capture: from the %!PS-Adobe-3.0 line, every following line except
                // %%Page: lines is appended until a page marker with a positive second number ends
                // it. readHeader and psHeader are fields, so the header survives between calls on
                // one instance.
                if (!readHeader && nextLine.contains("%!PS-Adobe-3.0")) {
                    readHeader = true;
                    psHeader = new StringBuffer("%!PS-Adobe-3.0\n");
                } else if (readHeader && !nextLine.contains("%%Page:")) {
                    psHeader.append(nextLine + "\n");
                }

                // While a page is open and page-level colour detection is on, its lines are copied
                // into psOnePage; lines starting '(%%[Page: ' are left out because a fixed marker
                // is added when the page closes.
                if (readPage && !nextLine.startsWith("(%%[Page: ")&& SystemProperties.getInstance().isPageLevelColorDetectionActive()) {
                    psOnePage.append(nextLine + "\n");
                } 

                // Each %%BeginPageSetup line adds a fixed setpagedevice line to the page buffer,
                // right after the setup line itself.
                if (nextLine.startsWith("%%BeginPageSetup")&& SystemProperties.getInstance().isPageLevelColorDetectionActive()) {
                    psOnePage.append("<</Duplex true /Tumble false >> setpagedevice" + "\n");
                }
				// On a line starting '30000 VM?', a fixed resource block defining a small
				// dictionary of helper procedures is appended to the page buffer; the trailer
				// added when the page closes runs the matching terminate call, so the buffer
				// handed to the renderer carries these definitions itself.
				if (nextLine.startsWith("30000 VM?")&& SystemProperties.getInstance().isPageLevelColorDetectionActive() && psOnePage != null) {
					psOnePage.append("Pscript_WinNT_Incr begin"+"\n"); 		
					psOnePage.append("%%BeginResource: file Pscript_WinNT_Compat 5.0 0" +"\n");  					
					psOnePage.append("userdict/Pscript_WinNT_Compat 19 dict dup begin/bd{bind def}bind def/ld{load"+"\n");
					psOnePage.append("def}bd/$x matrix def/ANSIVec[16#0/grave 16#1/acute 16#2/circumflex 16#3/tilde"+"\n");		
					psOnePage.append("16#4/macron 16#5/breve 16#6/dotaccent 16#7/dieresis 16#8/ring 16#9/cedilla 16#A"+"\n");	
					psOnePage.append("/hungarumlaut 16#B/ogonek 16#C/caron 16#D/dotlessi 16#27/quotesingle 16#60"+"\n");
					psOnePage.append("/grave 16#7C/bar 16#82/quotesinglbase 16#83/florin 16#84/quotedblbase 16#85"+"\n");
					psOnePage.append("/ellipsis 16#86/dagger 16#87/daggerdbl 16#88/circumflex 16#89/perthousand 16#8A"+"\n");
					psOnePage.append("/Scaron 16#8B/guilsinglleft 16#8C/OE 16#91/quoteleft 16#92/quoteright 16#93"+"\n");
					psOnePage.append("/quotedblleft 16#94/quotedblright 16#95/bullet 16#96/endash 16#97/emdash 16#98"+"\n");
					psOnePage.append("/tilde 16#99/trademark 16#9A/scaron 16#9B/guilsinglright 16#9C/oe 16#9F"+"\n");	
					psOnePage.append("/Ydieresis 16#A0/space 16#A1/exclamdown 16#A4/currency 16#A5/yen 16#A6"+"\n");
					psOnePage.append("/brokenbar 16#A7/section 16#A8/dieresis 16#A9/copyright 16#AA/ordfeminine 16#AB"+"\n");
					psOnePage.append("/guillemotleft 16#AC/logicalnot 16#AD/hyphen 16#AE/registered 16#AF/macron"+"\n");
					psOnePage.append("16#B0/degree 16#B1/plusminus 16#B2/twosuperior 16#B3/threesuperior 16#B4/acute"+"\n");
					psOnePage.append("16#B5/mu 16#B6/paragraph 16#B7/periodcentered 16#B8/cedilla 16#B9/onesuperior"+"\n");
					psOnePage.append("16#BA/ordmasculine 16#BB/guillemotright 16#BC/onequarter 16#BD/onehalf 16#BE"+"\n");
					psOnePage.append("/threequarters 16#BF/questiondown 16#C0/Agrave 16#C1/Aacute 16#C2/Acircumflex"+"\n");
					psOnePage.append("16#C3/Atilde 16#C4/Adieresis 16#C5/Aring 16#C6/AE 16#C7/Ccedilla 16#C8/Egrave"+"\n");
					psOnePage.append("16#C9/Eacute 16#CA/Ecircumflex 16#CB/Edieresis 16#CC/Igrave 16#CD/Iacute 16#CE"+"\n");
					psOnePage.append("/Icircumflex 16#CF/Idieresis 16#D0/Eth 16#D1/Ntilde 16#D2/Ograve 16#D3/Oacute"+"\n");
					psOnePage.append("16#D4/Ocircumflex 16#D5/Otilde 16#D6/Odieresis 16#D7/multiply 16#D8/Oslash"+"\n");
					psOnePage.append("16#D9/Ugrave 16#DA/Uacute 16#DB/Ucircumflex 16#DC/Udieresis 16#DD/Yacute 16#DE"+"\n");	
					psOnePage.append("/Thorn 16#DF/germandbls 16#E0/agrave 16#E1/aacute 16#E2/acircumflex 16#E3"+"\n");
					psOnePage.append("/atilde 16#E4/adieresis 16#E5/aring 16#E6/ae 16#E7/ccedilla 16#E8/egrave 16#E9"+"\n");	
					psOnePage.append("/eacute 16#EA/ecircumflex 16#EB/edieresis 16#EC/igrave 16#ED/iacute 16#EE"+"\n");
					psOnePage.append("/icircumflex 16#EF/idieresis 16#F0/eth 16#F1/ntilde 16#F2/ograve 16#F3/oacute"+"\n");	
					psOnePage.append("16#F4/ocircumflex 16#F5/otilde 16#F6/odieresis 16#F7/divide 16#F8/oslash 16#F9"+"\n");
					psOnePage.append("/ugrave 16#FA/uacute 16#FB/ucircumflex 16#FC/udieresis 16#FD/yacute 16#FE/thorn"+"\n");
					psOnePage.append("16#FF/ydieresis]def currentdict{dup type/operatortype eq{[exch]cvx def}{pop"+"\n");					
					psOnePage.append("pop}ifelse}forall/initialize{currentdict exch begin begin}bind def/terminate{"+"\n");
					psOnePage.append("/@FL where not{pop end end}{pop}ifelse}bind def/suspend/terminate load def"+"\n");				
					psOnePage.append("/resume/initialize load def/RS{/pagesave where{pop pagesave restore}{$x matrix"+"\n");
					psOnePage.append("invertmatrix concat}ifelse}def/SS{/pagesave save def}def/CB{pop pop pop pop}def"+"\n");
					psOnePage.append("/B{pop pop pop pop}def/:/gsave load def/;/grestore load def/N/newpath load def"+"\n");
					psOnePage.append("end put"+"\n");
					psOnePage.append("%%EndResource"+"\n");
					psOnePage.append("end reinitialize"+"\n");
				}      

                // pages line
                if (nextLine.startsWith("%%Pages:") && !nextLine.contains("(atend)")) {
                    arPages[PG_PAGES] = getNextInteger(nextLine.substring(8));
                    foundPages = true;

                    // end of a job, except for Kyocera and HP UPD
                } else if (nextLine.startsWith("%%EOF") && !isKyoceraPS && !isHPUPDTargetDevice) {
                    if (debug && log.isDebugEnabled()) {
                        log.debug("EOF Found");
                    }
                    accumulatePageCopyCounts();
                }

                // page count line
                if (nextLine.startsWith("%%Page:") || nextLine.startsWith("{%%[Page:") || nextLine.startsWith("(%%[Page:")) {
                    if (foundPages) {
                        arPages[PG_PAGES] = 0;
                        foundPages = false;
                    }
                    int indexColon = nextLine.indexOf(':');
                    int[] pageNumbers = getNextIntegers(nextLine.substring(indexColon + 1));
                    if (pageNumbers.length > 0) {
						// Opening a page records its number as the current page count and starts a
						// fresh buffer: a copy of the prolog followed by '%%Page: 1 1', so each
						// page renders as page one of its own document.
						if (pageNumbers.length > 1 && pageNumbers[1] > 0) {
                    		arPages[PG_PAGE] = pageNumbers[1];
                            currentPageCount = new PageInfoForCount();
                            readHeader = false;
                            readPage = true;
                            if (SystemProperties.getInstance().isPageLevelColorDetectionActive()) {
	                            if (psHeader != null) {
	                            	psOnePage = new StringBuffer(psHeader.toString());
	                            	psOnePage.append("%%Page: 1 1\n");
	                            } else {
	                            	psOnePage = new StringBuffer("");
	                            	psOnePage.append("%%Page: 1 1\n");
	                            }
                            }
                            if (debug && log.isDebugEnabled()) {
                                log.debug("Counted Page "
                                    + arPages[PG_PAGE]);
                            }
                        } else if (pageNumbers[0] > 0) {
                            if (currentPageCount != null) {
                                readPage = false;
                                if (SystemProperties.getInstance().isPageLevelColorDetectionActive()) {
	                                psOnePage.append("(%%[Page: 1]%%) =\n");
	                                psOnePage.append("%%PageTrailer\n");
	                                psOnePage.append("%%Trailer\n");
	                                psOnePage.append("%%BoundingBox: 12 13 598 780\n");
	                                psOnePage.append("%%DocumentNeededResources:\n");
	                                psOnePage.append("%%DocumentSuppliedResources:\n");
	                                psOnePage.append("%%+ procset Pscript_WinNT_ErrorHandler 5.0 0\n");
	                                psOnePage.append("%%+ procset Pscript_FatalError 5.0 0\n");
	                                psOnePage.append("%%+ procset Pscript_Win_Basic 5.0 0\n");
	                                psOnePage.append("%%+ procset Pscript_Win_Utils_L2 5.0 0\n");
	                                psOnePage.append("%%+ procset Pscript_WinNT_Compat 5.0 0\n");
	                                psOnePage.append("Pscript_WinNT_Incr dup /terminate get exec\n");
	                                psOnePage.append("ehsave restore\n");
	                                psOnePage.append("%%Pages: 1\n");
	                                psOnePage.append("(%%[LastPage]%%) = \n");
	                                psOnePage.append("%%EOF\n");
                                }
								if (!currentPageCount.isColor() && SystemProperties.getInstance().isPageLevelColorDetectionActive()) {
									currentPageCount.setColor(checkColorImage(psOnePage));
					            }
								pageCounts.add(currentPageCount);
                            } else {
                                currentPageCount = null;
                            }
                            arPages[PG_PAGE] = pageNumbers[0];
                            if (debug && log.isDebugEnabled()) {
                                log.debug("Counted Page first "
                                    + arPages[PG_PAGE]);
                            }
                        }
                    }
                    // Every page-marker line stops here, so it is never tested for copies, title,
                    // size or duplex.
                    continue;
                }

                // LaserWriter
                if (isLaserWriterPS && nextLine.contains(" setcopies") && isDigit(nextLine.charAt(0))) {
                    arCopies[CP_SETCOPIES] = getNextInteger(nextLine);
                    if (arCopies[CP_SETCOPIES] < 1) {
                        arCopies[CP_SETCOPIES] = 0;
                    }
                    continue;
                }

                // matching ^%%?BeginNonPPDFeature: \*?NumCopies
                if (arCopies[CP_NONPPD_NUMCOPIES] <= 1) {
                    if (nextLine.startsWith("%%BeginNonPPDFeature: NumCopies")) {
                        arCopies[CP_NONPPD_NUMCOPIES] = getNextInteger(nextLine.substring(31));
                        if (arCopies[CP_NONPPD_NUMCOPIES] < 1) {
                            arCopies[CP_NONPPD_NUMCOPIES] = 1;
                        }
                        continue;
                    }
                    if (nextLine.startsWith("%BeginNonPPDFeature: NumCopies")) {
                        arCopies[CP_NONPPD_NUMCOPIES] = getNextInteger(nextLine.substring(30));
                        if (arCopies[CP_NONPPD_NUMCOPIES] < 1) {
                            arCopies[CP_NONPPD_NUMCOPIES] = 1;
                        }
                        continue;
                    }
                    if (nextLine.startsWith("%%BeginNonPPDFeature: *NumCopies")) {
                        arCopies[CP_NONPPD_NUMCOPIES] = getNextInteger(nextLine.substring(32));
                        if (arCopies[CP_NONPPD_NUMCOPIES] < 1) {
                            arCopies[CP_NONPPD_NUMCOPIES] = 1;
                        }
                        continue;
                    }
                }

                // RedBack installation
                if (arCopies[CP_RBINUMCOPIES] <= 1 && nextLine.startsWith("%RBINumCopies")) {
                    arCopies[CP_RBINUMCOPIES] = getNextInteger(nextLine.substring(15));
                    if (arCopies[CP_RBINUMCOPIES] < 1) {
                        arCopies[CP_RBINUMCOPIES] = 1;
                    }
                    continue;
                }

                // more RedBack
                if (arCopies[CP_RBINONPPD_NUMCOPIES] <= 1 && nextLine.startsWith("%RBIIncludeNonPPDFeature: NumCopies")) {
                    arCopies[CP_RBINONPPD_NUMCOPIES] = getNextInteger(nextLine.substring(35));
                    if (arCopies[CP_RBINONPPD_NUMCOPIES] < 1) {
                        arCopies[CP_RBINONPPD_NUMCOPIES] = 1;
                    }
                    continue;
                }

                // search for, contains copy count
                if (nextLine.startsWith("%%Requirements:")) {
                    int pos = nextLine.indexOf("numcopies");
                    if (pos >= 0 && arCopies[CP_REQS_NUMCOPIES] <= 1) {
                        arCopies[CP_REQS_NUMCOPIES] = getNextInteger(nextLine.substring(pos + 10));
                        if (arCopies[CP_REQS_NUMCOPIES] < 1) {
                            arCopies[CP_REQS_NUMCOPIES] = 1;
                        }
                    }
                    continue;
                }

                // #copy lines
                if (isLexmarkPS && arCopies[CP_LEXMARK_PAGETRAILER] <= 1 && nextLine.startsWith("%%PageTrailer")) {
                    if (lastLine[0].startsWith("EJ") && lastLine[1].length() > 0) {
                        char firstChar = lastLine[1].charAt(0);
                        if (isDigit(firstChar) && lastLine[1].contains("#C")) {
                            arCopies[CP_LEXMARK_PAGETRAILER] = getNextInteger(lastLine[1]);
                            if (arCopies[CP_LEXMARK_PAGETRAILER] < 1) {
                                arCopies[CP_LEXMARK_PAGETRAILER] = 1;
                            }
                        }
                    }
                    continue;
                }

                // Kyocera copy count
                if (isKyoceraPS && nextLine.startsWith("%%KcCopies")) {
                    arCopies[CP_NUMCOPIES] = getNextInteger(lastLine[1]);
                    if (arCopies[CP_NUMCOPIES] < 1) {
                        arCopies[CP_NUMCOPIES] = 1;
                    }
                }

                if (!isXanteTargetDevice) // not used for Xante target devices
                {
                    // '/NumCopies n' sets the slot unless it already holds more than 1; if the
                    // previous line starts '/#copies ', the number after its 8-character keyword
                    // is used instead, e.g. '/#copies 5' then '<< /NumCopies 1 >>' gives 5. Values
                    // below 1 become 0.
                    int copyPos = nextLine.indexOf("/NumCopies ");
                    if (copyPos >= 0 && arCopies[CP_NUMCOPIES] <= 1) {
                        if (lastLine[0].startsWith("/#copies ")) {
                            arCopies[CP_NUMCOPIES] = getNextInteger(lastLine[0].substring(8));
                        } else {
                            arCopies[CP_NUMCOPIES] = getNextInteger(nextLine.substring(copyPos + 11));
                        }
                        if (arCopies[CP_NUMCOPIES] < 1) {
                            arCopies[CP_NUMCOPIES] = 0;
                        }
                        continue;
                    }
                }

                // title
                if (!foundTitle && nextLine.startsWith("%%Title:")) {
                    // '%%Title: (Report)' becomes 'Report'. An empty title is stored but
                    // foundTitle stays false, so a later %%Title line can still replace it.
                    String title = nextLine.substring(8).trim();
                    if (title.length() > 0 && title.charAt(0) == '(' && title.charAt(title.length() - 1) == ')') {
                        title = title.substring(1, title.length() - 1);
                    }
                    pageCountData.setTitle(title);
                    if (title.length() > 0) {
                        foundTitle = true;
                    }

                    // orientation
                } else if (nextLine.startsWith("%%Orientation:")) {
                    if (nextLine.length() > 15) {
                        nextLine.substring(15, 16);
                    }
                } else {

                    // ppd paper dimensions
                    boolean foundPageSize = false;
                    // Named sizes first: the third token is looked up in MetricPaperSize. The
                    // following lines up to %%EndFeature are then consumed by the inner loop; when
                    // no named size matched, the first /PageSize [w h] is converted from points
                    // and the loop stops at that line, returning the rest of the block to the main
                    // loop. Lines consumed here skip every other check, including page and
                    // showpage counting.
                    if (nextLine.startsWith("%%BeginFeature: *PageSize") || nextLine.startsWith("%%BeginFeature: *PageRegion")) {
                        foundPageSizeCommand = true;
                        String[] tokens = PATTERN_SPACE_DOT.split(nextLine); // ' ' or '.'
                        if (tokens.length > 2) {
                            MetricPaperSize mps = MetricPaperSize.find(tokens[2].trim());
                            if (mps != null) {
                                pageCountData.setPaperWidth(mps.getWidthInInches());
                                pageCountData.setPaperLength(mps.getHeightInInches());
                                foundPageSize = true;
                            }
                        }
                        for (nextLine = reader.readLine(); nextLine != null && !nextLine.startsWith("%%EndFeature"); nextLine = reader.readLine()) {
                            int i = nextLine.indexOf("/PageSize");
                            if (i >= 0 && !foundPageSize) {
                                String pageSizeText = nextLine.substring(i);
                                i = pageSizeText.indexOf('[');
                                if (i >= 0) {
                                    i++;
                                    int j = pageSizeText.indexOf(']', i);
                                    if (j >= 0) {
                                        pageSizeText = pageSizeText.substring(i, j);
                                        String[] dimensions = RegExPattern.PATTERN_SPACE.split(pageSizeText);
                                        if (dimensions.length == 2) {
                                            // Example: '/PageSize [612 792]' gives 612 * 100 / 72
                                            // = 850 and 792 * 100 / 72 = 1100. Anything other than
                                            // exactly two space-separated values leaves the size
                                            // unchanged; a non-integer value throws
                                            // NumberFormatException, which process turns into an
                                            // error message.
                                            pageCountData.setPaperWidth(Integer.parseInt(dimensions[0].trim()) * 100 / UNITS_PER_INCH);
                                            pageCountData.setPaperLength(Integer.parseInt(dimensions[1].trim()) * 100 / UNITS_PER_INCH);
                                        }
                                    }
                                }
                                break;
                            }
                        }

                        // page size set inside a featurebegin block
                    } else if ((nextLine.startsWith("featurebegin") || lastLine[0].startsWith("featurebegin"))
                            && nextLine.contains("/PageSize")) {
                        // A /PageSize [w h] on a featurebegin line, or on the line right after
                        // one, is converted from points the same way, e.g. [595 842] gives 826 by
                        // 1169.
                        foundPageSizeCommand = true;
                        int i = nextLine.indexOf("/PageSize");
                        if (i >= 0 && !foundPageSize) {
                            String pageSizeText = nextLine.substring(i);
                            i = pageSizeText.indexOf('[');
                            if (i >= 0) {
                                i++;
                                int j = pageSizeText.indexOf(']', i);
                                if (j >= 0) {
                                    pageSizeText = pageSizeText.substring(i, j);
                                    String[] dimensions = RegExPattern.PATTERN_SPACE.split(pageSizeText);
                                    if (dimensions.length == 2) {
                                        pageCountData.setPaperWidth(Integer.parseInt(dimensions[0].trim()) * 100 / UNITS_PER_INCH);
                                        pageCountData.setPaperLength(Integer.parseInt(dimensions[1].trim()) * 100 / UNITS_PER_INCH);
                                    }
                                }
                            }
                        }

                        // Non-standard ppd paper dimensions
                    } else if (nextLine.startsWith("%%BeginFeature: *CustomPageSize")) {
                        // Only the first non-blank line after the feature header is read; its
                        // first two space-separated tokens are taken as width and height in
                        // points, e.g. '595 842 ...' gives (595 / 72.0) * 100 = 826 and 1169.
                        // Non-numeric tokens leave the size as it was, and lines read here bypass
                        // the other checks.
                        nextLine = reader.readLine();
                        while (nextLine != null) {
                            if (nextLine.trim().length() == 0) {
                                nextLine = reader.readLine();
                                continue;
                            }
                            // get paper dimensions
                            String[] tokens = RegExPattern.PATTERN_SPACE.split(nextLine);
                            if (tokens != null && tokens.length >= 2) {
                                String possibleWidth = tokens[0];
                                String possibleHeight = tokens[1];
                                int width = -1;
                                int height = -1;
                                try {
                                    width = (int) ((Integer.parseInt(possibleWidth) / 72.0) * 100);
                                    height = (int) ((Integer.parseInt(possibleHeight) / 72.0) * 100);
                                } catch (NumberFormatException nfe) {
                                    // not numeric, keep the current paper size
                                }
                                if (width > 0) {
                                    pageCountData.setPaperWidth(width);
                                    pageCountData.setPaperLength(height);
                                }
                            }
                            break;
                        }

                        // dimensions
                    } else if (nextLine.startsWith("%%PageBoundingBox:") && !foundPageSizeCommand) {
                        // Used only while no PageSize command has been seen: the box width and
                        // height in points become hundredths of an inch, e.g. '0 0 612 792' gives
                        // 850 by 1100. Fractional coordinates are truncated through
                        // Float.intValue.
                        String boxText = nextLine.substring(18);
                        boxText = boxText.trim();
                        String[] params = RegExPattern.PATTERN_SPACE.split(boxText);
                        int lowerLeftX = java.lang.Float.valueOf(params[0]).intValue();
                        int lowerLeftY = java.lang.Float.valueOf(params[1]).intValue();
                        int upperRightX = java.lang.Float.valueOf(params[2]).intValue();
                        int upperRightY = java.lang.Float.valueOf(params[3]).intValue();
                        int pageWidth = (upperRightX - lowerLeftX) * 100 / UNITS_PER_INCH;
                        int pageHeight = (upperRightY - lowerLeftY) * 100 / UNITS_PER_INCH;
                        pageCountData.setPaperWidth(pageWidth);
                        pageCountData.setPaperLength(pageHeight);

                        // Resolution
                    } else if (nextLine.startsWith("%%BeginFeature: *Resolution")) {
                        String dpiText = nextLine.substring(28);
                        int i = dpiText.indexOf("dpi");
                        if (i >= 0) {
                            dpiText = dpiText.substring(0, i);
                            getNextInteger(dpiText);
                        }

                    } else {
                        // The CMYK colour-space resource marks the whole job as colour; after the
                        // loop this makes every counted page a colour page.
                        if (!colorFound && nextLine.contains("[/DeviceCMYK] /CSA add_res")) {
                            colorFound = true;
                        }
                        // Only the first duplex setting found is used. For '%%BeginFeature:
                        // *Duplex ', text starting with DUPLEX in any case, or containing
                        // Two-Sided, sets duplex; any other value such as None still ends the
                        // search without setting it.
                        if (!duplexFound) {
                            if (nextLine.startsWith("%%BeginFeature: *Duplex ")) {
                                try {
                                    String duplexText = nextLine.substring(24);
                                    duplexText = duplexText.trim();
                                    if (duplexText.toUpperCase().startsWith("DUPLEX") || duplexText.contains("Two-Sided")) {
                                        pageCountData.setDuplex(Boolean.TRUE);
                                    }
                                    duplexFound = true;
                                } catch (Exception e) {
                                    log.info("problem getting duplex on line = " + nextLine);
                                }

                            } else {
                                // '/Duplex true' or '/Duplex false' anywhere in a line sets duplex
                                // either way, e.g. '<< /Duplex true >> setpagedevice'; any other
                                // word after /Duplex only ends the search.
                                int duplexPos = nextLine.indexOf("/Duplex ");
                                if (duplexPos >= 0) {
                                    String duplexText = nextLine.substring(duplexPos + 8);
                                    duplexText = duplexText.trim();
                                    if (duplexText.toUpperCase().startsWith("TRUE")) {
                                        pageCountData.setDuplex(Boolean.TRUE);
                                    } else if (duplexText.toUpperCase().startsWith("FALSE")) {
                                        pageCountData.setDuplex(Boolean.FALSE);
                                    }
                                    duplexFound = true;
                                } else if (isScitexStationTargetDevice && nextLine.startsWith("%SCIPPD: DFE OM_Duplex_Mode")) {
                                    if (nextLine.contains("PB_DupHeadToToe")) {
                                        pageCountData.setDuplex(Boolean.TRUE);
                                        duplexFound = true;
                                    } else if (nextLine.contains("PB_DupHeadToHead")) {
                                        pageCountData.setDuplex(Boolean.TRUE);
                                        duplexFound = true;
                                    } else if (nextLine.contains("PB_ManualDup")) {
                                        pageCountData.setDuplex(Boolean.TRUE);
                                        duplexFound = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } // end of while loop
        // Titles can hold octal escapes. Backslashes are visited from last to first, which keeps
        // earlier positions valid after each replacement; a backslash followed by three octal
        // digits is replaced by that character, e.g. '\124\145' becomes 'Te'. Visiting more than
        // 10 backslashes throws, and the catch then removes all matches of PATTERN_SLASHES from
        // the title instead.
        if (pageCountData.getTitle().indexOf('\\') >= 0) {
            int counter = 0;
            try {
                // convert octal to characters where possible
                // a backslash followed by three digits is converted to unicode
                // eg \124\145\162\155\040\040\050\117\162\151\147\151\156\141\154\051
                StringBuilder sbTitle = new StringBuilder(pageCountData.getTitle());

                for (int slashPos = sbTitle.lastIndexOf("\\"); slashPos >= 0; slashPos--, slashPos = sbTitle.lastIndexOf("\\", slashPos)) {
                    // prevent infinite loop
                    counter++;
                    if (counter > 10) {
                        throw new Exception("Replaced more than 10 unicode in Title, will just take out all slashes.");
                    }

                    // enough characters left for a three digit octal number
                    if (sbTitle.length() >= slashPos + 4) {
                        try {
                            int unicode = Integer.parseInt(sbTitle.substring(slashPos + 1, slashPos + 4), 8);
                            char unichar = (char)unicode;
                            sbTitle.replace(slashPos, slashPos + 4, String.valueOf(unichar));
                        } catch (Exception e1) {
                            // not a three digit number, keep the backslash and go on
                            sbTitle.insert(slashPos, '\\');
                        }
                    } else {
                        // last found backslash, no following three digit number
                        // keep the backslash and go on
                        sbTitle.insert(slashPos , '\\');
                    }
                }

                pageCountData.setTitle(sbTitle.toString());

            } catch (Exception justInCase) {
                log.info("Problem converting backslash in title: " + justInCase.toString());
                pageCountData.setTitle(RegExPattern.PATTERN_SLASHES.matcher(pageCountData.getTitle()).replaceAll(""));
            }
        }
        // Final fold-in covers input without %%EOF and any pages after the last %%EOF.
        accumulatePageCopyCounts();
        pageCountData.setAdobeBinaryDetected(isBinary);
        // A CMYK resource line overrides the per-page results: the colour page count becomes the
        // total page count.
        if (colorFound) {
            pageCountData.setColor(true);
            pageCountData.setColorPages(pageCountData.getPageCount());
        }
        return pageCountData;
    }
    
    private boolean checkColorRg(String nextLineForRgCheck) {
        boolean color = false;
        int indexFirstColor = nextLineForRgCheck.indexOf(" rg");
        String colorFirstString = nextLineForRgCheck.substring(0, indexFirstColor);
        if (colorFirstString.equals("1 1 1") || colorFirstString.equals("0 0 0")) {
        } else {
            color = true;
        }
        return color;
    }
    private boolean checkColorScol(String nextLineForColorCheck) { 
        boolean color = false;
        int indexFirstColor = nextLineForColorCheck.indexOf(" 1 scol ");
        String colorFirstString = nextLineForColorCheck.substring(0, indexFirstColor);
        
        if (colorFirstString.equals("1 1 1") || colorFirstString.equals("0 0 0")) {
        
        } else {
            color = true;
        }
        if (!color) {
            String subNextLine = nextLineForColorCheck.substring(indexFirstColor + 8, nextLineForColorCheck.length());
            if (!StrUtil.isEmpty(subNextLine) && subNextLine.contains(" 1 scol ")) {
                int indexSecondColor = subNextLine.indexOf(" 1 scol ");
                String colorSecondString = subNextLine.substring(3, indexSecondColor);

                if (colorSecondString.equals("1 1 1") || colorSecondString.equals("0 0 0")) {
                } else {
                    color = true;
                }
            }
        }
        
        return color;
    }

    /**
     * Renders the single-page buffer with ghost4j at 300 dpi and counts, for each rendered image,
     * the pixels whose red, green and blue differ. If the colour share in percent is above the
     * page colour percentage from SystemProperties for any image, the page counts as colour; e.g.
     * 50,000 colour pixels in a 2550 x 3300 image (8,415,000 pixels) give about 0.594. Any
     * exception yields false.
     */
    private boolean checkColorImage(StringBuffer pageOne) { 
        boolean color = false;
        try {
	        PSDocument document = new PSDocument();
			SimpleRenderer renderer = new SimpleRenderer();
			renderer.setResolution(300);

			document.load(new ByteArrayInputStream(pageOne.toString().getBytes()));
			
			for(int i = 0; i < document.getPageCount(); i++)   
			{
				Document page = document.explode().get(i);
				List<Image> images = renderer.render(document);
				for (int j=0;j<images.size();j++)
				{                    
					BufferedImage bufferedImage = (BufferedImage)images.get(j);
					int numberOfPixel = 0, numberOfColorPixel = 0;
					for(int h=0; h < bufferedImage.getHeight(); h++){
						for(int w=0; w < bufferedImage.getWidth(); w++){
							int pixel = bufferedImage.getRGB(w,h);
							boolean pixelColor = isColorPixel(pixel);
							numberOfPixel++;
							if (pixelColor) {
							    numberOfColorPixel++;
						    }
						}
					}    
					DecimalFormat df = new DecimalFormat("#.###");
					double percentageDouble = (double) (numberOfColorPixel * 100) / numberOfPixel;
					String percentage = df.format(percentageDouble);
					if (log.isDebugEnabled()) {
                        log.debug("Number of Pixels: " + numberOfPixel + " and Colour: " + numberOfColorPixel +" and the %"+percentage);
                    }
					if (percentageDouble > SystemProperties.getInstance().getPageColorPercentage()) {
						color = true;
					}
				}
			}  
		} catch (Exception ex) {
		    // When the exception text mentions a ghost4j directory under a local temp folder, a
		    // fixed ghost4j temporary directory is removed through deleteDir, and the exception is
		    // logged only if that removal fails.
		    if (ex.toString().contains("AppData\\Local\\Temp\\ghost4j\\")) {
		        if (!deleteDir("C:\\Users\\USER01\\AppData\\Local\\Temp\\ghost4j")) {
		            log.debug("Exception: "+ex);
		        }
		    } else {
		        log.debug("Exception: "+ex);
		    }
		}
        return color;
    }
    
    /**
     * A pixel is colour when its red, green and blue bytes are not all equal, e.g. 0xFF808080 is
     * gray and 0xFF8080FF is colour; alpha does not affect the result.
     */
    private boolean isColorPixel(int pixel){
        int alpha = (pixel >> 24) & 0xff;
        int red = (pixel >> 16) & 0xff;
        int green = (pixel >> 8) & 0xff;
        int blue = (pixel) & 0xff;
        return (red != green || green != blue);
    }    

    /**
     * Clears the per-job candidates before a pass and after every accumulation; pageCounts, the
     * captured header and the totals in pageCountData are left as they are.
     */
    private void resetPageCopyCounts() {
        RBINupNess1 = -1;
        RBINupNess2 = -1;
        for (int i = 0; i < arCopies.length; i++) {
            arCopies[i] = 0;
        }
        for (int i = 0; i < arPages.length; i++) {
            arPages[i] = 0;
        }
    }

    /**
     * Chooses one copy count (the first positive arCopies slot) and one page count (the last
     * positive arPages slot), applies the n-up division, then merges into pageCountData. The first
     * job sets pages and adds its copies; a job with the same page total and a different positive
     * copy count adds its copies; any other job flattens the totals to pages * copies with copies
     * = 1 and adds pages * max(copies, 1). Example: 4 pages x 2 copies so far, then a 3-page job
     * with no copy count, gives 8 + 3 = 11 pages and 1 copy.
     */
    private void accumulatePageCopyCounts() {
        int totalCopies = 0;
        int totalPages = 0;
        int totalColorPages = 0;
        boolean copiesSet = false;
        for (int i = 0; i < arCopies.length; i++) {
            if (debug && log.isDebugEnabled()) {
                log.debug("copy type " + i + " copies " + arCopies[i]);
            }
            if (arCopies[i] > 0 && !copiesSet) {
                totalCopies = arCopies[i];
                copiesSet = true;
            }
        }

        boolean pagesSet = false;
        for (int i = 0; i < arPages.length; i++) {
            if (debug && log.isDebugEnabled()) {
                log.debug("page type " + i + " pages " + arPages[i]);
            }
            if (arPages[i] > 0) {
                totalPages = arPages[i];
                pagesSet = true;
            }
        }

        // N-up rounds up: 5 pages at 2 x 2 per sheet leave remainder 1, so 5 / 4 = 1 becomes 2
        // sheets; the result is at least 1.
        if (RBINupNess1 > 0 && RBINupNess2 > 0) {
            if (debug) {
                log.debug("RBINupNess: pagecount = (" + totalPages + ") / (" + RBINupNess1 + " * " + RBINupNess2 + ')');
            }
            int remainder = totalPages % (RBINupNess1 * RBINupNess2);
            totalPages = totalPages / (RBINupNess1 * RBINupNess2);
            if (remainder > 0) {
                totalPages++;
            }
            if (totalPages < 1) {
                totalPages = 1;
            }
        }

        if (totalPages > 0) {
            if (pageCountData.getPageCount() == 0) {
                pageCountData.setCopies(pageCountData.getCopies() + totalCopies);
                pageCountData.setPageCount(pageCountData.getPageCount() + totalPages);

            } else if (totalPages == pageCountData.getPageCount() && totalCopies > 0) {
                // Example: 4 pages and 1 copy so far, then another 4-page job with 3 copies, makes
                // copies 1 + 3 = 4, while one with 1 copy changes nothing.
                if (totalCopies != pageCountData.getCopies()) {
                    pageCountData.setCopies(pageCountData.getCopies() + totalCopies);
                }

            } else {
                if (debug && log.isDebugEnabled()) {
                    log.debug("Multi-job spool file detected, combining pages*copies out of necessity");
                }
                pageCountData.setPageCount(pageCountData.getPageCount() * pageCountData.getCopies());
                pageCountData.setCopies(1);
                pageCountData.setPageCount(pageCountData.getPageCount() + (totalPages * Math.max(totalCopies, 1)));
            }
        }

        // Both totals are floored at 1, so input with no recognised pages still reports one page
        // and one copy.
        if (pageCountData.getCopies() < 1) {
            pageCountData.setCopies(1);
        }
        if (pageCountData.getPageCount() < 1) {
            pageCountData.setPageCount(1);
        }
        // Colour pages are counted over every entry in pageCounts, so the colour flag is
        // recomputed from scratch on each call; internalProcess may still override it afterwards.
        for (PageInfoForCount infoForCount : pageCounts) {
            if (infoForCount.isColor()) {
                totalColorPages++;
            }
        }
        if (totalColorPages > 0) {
            pageCountData.setColorPages(totalColorPages);
            pageCountData.setColor(true);
        } else {
            pageCountData.setColorPages(0);
            pageCountData.setColor(false);
        }

        if (debug && log.isDebugEnabled() && totalPages > 0) {
            log.debug("Page count so far is " + pageCountData.getPageCount() + ", copy count is " + pageCountData.getCopies());
        }
        resetPageCopyCounts();
    }

    /**
     * Splits at whitespace and reads a leading integer from each token, e.g. ' 3 3' gives {3, 3}
     * and ' 2]%%)' gives {2}; a token without a leading integer yields 0. A blank string gives an
     * empty array, and the {0} fallback is returned only if an exception is thrown.
     */
    private int[] getNextIntegers(String line) {
        try {
            line = line.trim();
            String[] tokens = tokenize(line);
            int[] values = new int[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                values[i] = getNextInteger(tokens[i]);
            }
            return values;
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Error getting Integers from: " + line);
            }
        }
        int[] nothing = new int[1];
    	nothing[0] = 0;
        return nothing;
    }
    
    /**
     * Whitespace tokens from StringTokenizer copied into an array in order; empty or all-blank
     * input gives a zero-length array.
     */
    private String[] tokenize(String input) {
		Vector<String> tokenList = new Vector<>();
		StringTokenizer tokenizer = new StringTokenizer(input);
		while (tokenizer.hasMoreTokens())
			tokenList.addElement(tokenizer.nextToken());
		String[] tokens = new String[tokenList.size()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = tokenList.elementAt(i);
		return tokens;
	}

    /**
     * Reads the integer at the start of the trimmed text: scanning begins at the second character,
     * so a leading '-' or '+' is allowed, and stops at the first non-digit, e.g. '12 copies' gives
     * 12 and '-3x' gives -3. Text that does not start with a number, an empty string and values
     * beyond int range all give 0.
     */
    private int getNextInteger(String line) {
        line = line.trim();
        try {
            for (int i = 1; i < line.length(); i++) // to exclude the case where the '-' is the first character
            {
                char digit = line.charAt(i);
                if (!isDigit(digit)) {
                    return Integer.parseInt(line.substring(0, i));
                }
            }
            return Integer.parseInt(line);
        } catch (Exception e) {
            if (debug && log.isDebugEnabled()) {
                log.debug("Error getting Integer from: " + line);
            }
        }
        return 0;
    }

    /**
     * Any character outside printable ASCII 0x20 to 0x7E, other than CR or LF, counts as binary,
     * so a tab or any non-ASCII character returns true; null or empty input returns false.
     */
    private boolean hasBinaryChar(String line) {
        if (line != null) {
            char[] chars = line.toCharArray();
            for (char aChar : chars) {
                // the chars immediately after a colorimage tag have Ascii85 encoding, so the printable ASCII characters are allowed
                if ((aChar >= 0x20 && aChar <= 0x7E) || aChar == '\n' || aChar == '\r') {
                    continue;
                } else {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * ASCII '0' to '9' only; other Unicode digits are not accepted.
     */
    private boolean isDigit(char digit) {
        if ((digit >= 0x30) && (digit <= 0x39)) {
            return true;
        }
        return false;
    }
    /**
     * Deletes the entries directly inside the directory, returning false at the first one that
     * cannot be deleted, then deletes the directory itself. Subdirectories are not descended into,
     * so a non-empty subdirectory makes it return false; a path that is not a directory is simply
     * passed to delete.
     */
    private boolean deleteDir(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            String[] filesList = dir.list();
            for (String s : filesList) {            	
                boolean success = (new File(dir,s)).delete();
                if (!success) {
                    return false;
                }                         
            }
        }
        return dir.delete();
    }
}
