/*
 * Counts the pages of a print job that starts with a PJL header, possibly gzip-compressed. It
 * reads the PJL lines, takes the printer language they declare and passes the rest of the stream
 * to that language's processor. identify() must run first: it opens the stream, parses the first
 * PJL block, records color and copy hints from it, and leaves the stream open only on success.
 * process() then handles one PJL block and one language section per pass and stores each context
 * with its result, after which doPostProcessing() folds them into one total. checkSignature() sets
 * the foundUELAtTop and rawPCLonly flags that readPJL() reads, so they must be called in that
 * order.
 */
package com.valvizo.pagecount.pjl;

import com.valvizo.pagecount.CountedInputStream;
import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.common.PrintJobProcessor;
import com.valvizo.pagecount.pcl.PCLProcessor;
import com.valvizo.pagecount.pclxl.PCLXLProcessor;
import com.valvizo.pagecount.pdf.PDFProcessor;
import com.valvizo.pagecount.postscript.PostScriptProcessor;
import com.valvizo.pagecount.xerox.HBPLPJLProcessor;
import com.valvizo.security.crypto.RC4;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.FileUtil;
import com.valvizo.util.StrUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PJLProcessor implements PrintJobProcessor {

	private static final Logger log = LoggerFactory.getLogger(PJLProcessor.class); 
	private static final boolean pjlDebug = Boolean.getBoolean("pjl.debug");
	private CountedInputStream inputStream = null;
	private boolean foundUELAtTop = false;
	private boolean rawPCLonly = false;
	private PJLContext currentPjlContext = null;
	private List<PJLContext> pjlContextList = new ArrayList<PJLContext>();
	private List<PageCountData> pageCountDataList = new ArrayList<PageCountData>();
	private String languageId = "PJL";
	/**
	 * Copy count from an XML-style copies element in an XCPT header; a value above 1 overrides the
	 * copies of a PCLXL result.
	 */
	private int copiesPJL_XCPT = 1;
	/**
	 * Cleared when the first PJL block carries a grayscale or monochrome setting; drives the color
	 * overrides in processPrinterLanguage.
	 */
	private boolean isPJL_Color = true;
	/**
	 * Set when any line of the first PJL block contains a particular driver marker; it changes how
	 * the monochrome override applies to PCLXL results.
	 */
	private boolean isHPUniv = false;
	
	public String getPrinterLanguageID() {
		return languageId;
	}

	/**
	 * Returns true only when a UEL or PJL signature is found, at least one PJL line follows and
	 * the block declares one of the seven accepted languages. On false both streams are closed; on
	 * true the stream stays open at the start of the language data for process().
	 */
	public boolean identify(File file, String docTitle) throws IOException {
		boolean result = false;
		currentPjlContext = new PJLContext();
		InputStream fileStream = new FileInputStream(file);
		// Check if GZIP'd
		if (FileUtil.isGZip(file)) {
			fileStream = new GZIPInputStream(fileStream);
		}
		inputStream = new CountedInputStream(new BufferedInputStream(fileStream));
		try {
			if (!checkSignature(inputStream)) return result;
			PJLContext pjlContext = new PJLContext();
			int pjlLinesFound = readPJL(inputStream, pjlContext);
			if (pjlLinesFound == 0) return result; 
			// A vendor comment naming a PDF print path gets a synthetic ENTER LANGUAGE=PDF line,
			// so the language check below accepts the job as PDF.
			String lexmarkSignature = pjlContext.getCommentStartingWith("Lexmark");
			if (lexmarkSignature != null && lexmarkSignature.startsWith("Lexmark PDF PrintPath")) {
				pjlContext.addLine("PJL ENTER LANGUAGE=PDF");
			}
			for(String pjlLine: pjlContext.getLines()) {
				if (!isHPUniv && pjlLine.toLowerCase().contains("hp univ")) {
					isHPUniv = true;
				}
			}
			// The header kind is judged from the second line (index 1), so the hints are read only
			// when at least two lines exist.
			if(pjlContext.getLines().size()>1){
				
				if(!StrUtil.isEmpty(pjlContext.getLine(1))){
					if(pjlContext.getLine(1).contains("XCPT")){
						for(String line: pjlContext.getLines()) {
							if (line.contains("syntax=\"integer\">")) {
								String copyStr = "1";
								try {
									// The offset 17 is the length of the searched marker, so
									// <copies syntax="integer">3</copies> yields "3". Without the
									// closing tag, substring throws and copyStr stays "1"; a
									// non-numeric value also falls back to 1.
									copyStr = line.substring(line.indexOf("syntax=\"integer\">") + 17, line.indexOf("</copies"));
								} catch (Exception exXerox) {
									if (log.isDebugEnabled())
										log.debug("Number of Xerox Copies: for " + line);
								}
								try {
									copiesPJL_XCPT = Integer.parseInt(copyStr);
								} catch (Exception exCopy) {
									copiesPJL_XCPT = 1;
								}
								break;
							}
						}
					}
				}
				
				// In an XCPT header a monochrome-grayscale value marks the job black and white; in
				// a plain PJL header any of three driver settings does so, and the first match
				// ends the scan.
				if(!StrUtil.isEmpty(pjlContext.getLine(1))){
					if(pjlContext.getLine(1).contains("XCPT")){
						for(String line: pjlContext.getLines()) {
							if(line.contains("monochrome-grayscale")){
								isPJL_Color = false;
								break;
							}
						}
					} else if(pjlContext.getLine(1).contains("PJL ")){
						for(String line: pjlContext.getLines()) {
							if(line.contains("GRAYSCALE=BLACKONLY")){
								isPJL_Color = false;
								break;
							}
							if(line.contains("KCOLORMODE=MONO")){
								isPJL_Color = false;
								break;
							}
							if(line.contains("DRIVERCOLORSELECT = GRAYSCALE")){
								isPJL_Color = false;
								break;
							}
						}
					}
				}
			}
			// languageId set here selects the processor for this block and for every later block
			// read in process().
			languageId = pjlContext.getDirective("ENTER LANGUAGE").trim();
			if (languageId.compareTo("PCL") != 0 
					&& languageId.compareTo("PCLXL") != 0 
					&& languageId.compareTo("POSTSCRIPT") != 0
					&& languageId.compareTo("PCL3GUI") != 0
					&& languageId.compareTo("HPGL2") != 0 
					&& languageId.compareTo("HBPL") != 0
					&& languageId.compareTo("PDF") != 0) return result;
			currentPjlContext = pjlContext;
			result = true;
		} finally {
			if (!result) {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (fileStream != null)
					fileStream.close();
			}
		}
		return result;
	}

	/**
	 * The first pass reuses the context left by identify(); later passes read a new signature and
	 * PJL block from where the previous language processor stopped. The loop returns the aggregate
	 * from doPostProcessing() when there is no signature, no PJL line, or only a PJL EOJ line. The
	 * stream is closed in every case, including exceptions.
	 */
	public PageCountData process() throws IOException {
		try {
			while(true) {
				// if PJLContext hasn't been initialized by identify(), do so here
				if (currentPjlContext == null) {
					currentPjlContext = new PJLContext();
					if (!checkSignature(inputStream)) return doPostProcessing();
					int pjlLinesFound = readPJL(inputStream, currentPjlContext);
					if (pjlLinesFound == 0 || pjlLinesFound == 1 && currentPjlContext.getLine(0).equals("PJL EOJ")) return doPostProcessing();
				}
				if ( pjlDebug ) dumpPJL();
		
				// now process the current PJL block
				PageCountData result = processPrinterLanguage();
				result.setProtocol(currentPjlContext.getDirective("ENTER LANGUAGE"));
				pjlContextList.add(currentPjlContext);
				pageCountDataList.add(result);
				currentPjlContext = null;
			}
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * True only for exactly 20 characters that are all digits or lowercase a-f, such as
	 * 0123456789abcdef0123; such titles are not used as the job title.
	 */
	private boolean isHPTitle(String title) {
		if (title.length() == 20 ) {
			for (int i = 0; i < title.length(); i++) {
				char c = title.charAt(i);
				if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'))
					continue;
				else
					return false;
			}
			return true;
		} else
			return false;
	}

	/**
	 * PCL, PCL3GUI and HPGL2 all go to the PCL processor; identify() accepts only the ids handled
	 * here, so the final throw covers other values.
	 */
	private PageCountData processPrinterLanguage() throws IOException {
		if ( languageId.compareTo("PCL") == 0 || languageId.compareTo("PCL3GUI") == 0) {
			PCLProcessor pclProc = new PCLProcessor(currentPjlContext);
			return pclProc.processStream(inputStream);
		} else if ( languageId.compareTo("PCLXL") == 0 ) {
			PCLXLProcessor pclxlProc = new PCLXLProcessor(currentPjlContext);
			PageCountData specialCountData = pclxlProc.processStream(inputStream);
			if(copiesPJL_XCPT>1)
				specialCountData.setCopies(copiesPJL_XCPT);
			// A monochrome hint always clears color on a PCLXL result: in the driver-marker case
			// only when the result reports color, otherwise unconditionally, with color pages set
			// to 0.
			if(isHPUniv && specialCountData.isColor() && !isPJL_Color){
				specialCountData.setColor(false);
				specialCountData.setColorPages(0);
			}
			if(!isPJL_Color && !isHPUniv){// PJL black-and-white command forces monochrome
				specialCountData.setColor(false);
				specialCountData.setColorPages(0);
			}
			return specialCountData;
		} else if ( languageId.compareTo("POSTSCRIPT") == 0 ) {
			PostScriptProcessor postScriptProc = new PostScriptProcessor();
			PageCountData initialCountData = postScriptProc.processStream(inputStream);
			// Unless the header marked the job monochrome, a PostScript result without color
			// becomes all-color, so 5 pages give 5 color pages.
			if(isPJL_Color && !initialCountData.isColor()){
				initialCountData.setColor(true);
				initialCountData.setColorPages(initialCountData.getPageCount());
			}
			return initialCountData;
		} else if ( languageId.compareTo("HPGL2") == 0 ) {
			PCLProcessor pclProc = new PCLProcessor(currentPjlContext);
			return pclProc.processStream(inputStream);
		} else if ( languageId.compareTo("PDF") == 0 ) {
			PDFProcessor pdfProc = new PDFProcessor();
			return pdfProc.processStream(inputStream);
		} else if ( languageId.compareTo("HBPL") == 0 ) {
			HBPLPJLProcessor hbplpjlProcessor = new HBPLPJLProcessor(inputStream);
			return hbplpjlProcessor.processStream(inputStream);
		} else
			throw new IllegalArgumentException("Unrecognized language '" + languageId + "' in PJL stream");
	}
	
	private void dumpPJL() {
		if (log.isDebugEnabled()) 
			for(String s: currentPjlContext.getLines()) log.debug(s);
	}
	
	/**
	 * Merges pjlContextList and pageCountDataList, which share indexes. The first block supplies
	 * defaults, title, user, machine and PON data. Every block adds its pages and copies, and may
	 * enlarge the paper size or change duplex.
	 */
	private PageCountData doPostProcessing() {
		PageCountData result = new PageCountData();
		boolean foundVaryingCopies = false;
		if (pageCountDataList.size() > 1) {
			// Collect the distinct page and copy counts over all PJL blocks
			Set<Integer> uniquePageCounts = new HashSet<Integer>();
			Set<Integer> uniqueCopyCounts = new HashSet<Integer>();
			for (int i = 0; i < pjlContextList.size(); i++) {
				PageCountData pageCountData = pageCountDataList.get(i);
				uniquePageCounts.add(pageCountData.getPageCount());
				uniqueCopyCounts.add(pageCountData.getCopies());
			}
			if (uniquePageCounts.size() == 1 && uniqueCopyCounts.size() == 1 && uniqueCopyCounts.contains(new Integer(1))) {
				for (int i = 0; i < pjlContextList.size(); i++) {
					PageCountData pageCountData = pageCountDataList.get(i);
					pageCountData.setCopies(pageCountData.getCopies());
					pageCountData.setPageCount(pageCountData.getPageCount());
					pageCountData.setColorPages(pageCountData.getColorPages());
				}
			}
		}
		for (int i = 0; i < pjlContextList.size(); i++) {
			PJLContext pjlContext = pjlContextList.get(i);
			PageCountData pageCountData = pageCountDataList.get(i);
			boolean firstJob = (i == 0);
			// Copy data from first result in loop to the accumulator 
			// copy paper size, color, and etc directive data on first iteration for defaults
			if (firstJob) {
				// The accumulator copies the first result, but pages are reset to 0 and copies to
				// 1 so the loop can add each block's pages.
				result.copyFrom(pageCountData);
				result.setPageCount(0);
				result.setCopies(1);
				String title = pjlContext.getDirective("JOB NAME");
				if (title == null || title.length() == 0) 
					title = pjlContext.getDirective("SET JOBNAME");
				// Surrounding double quotes are removed, so "Report" becomes Report; a title
				// rejected by isHPTitle leaves the title unset.
				if (title != null && title.length() > 0) {
					if (title.charAt(0) == '"') 
						title = title.substring(1);
					if (title.charAt(title.length() - 1 ) == '"')
						title = title.substring(0, title.length() -1);
					if (!isHPTitle(title)) result.setTitle(title);
				}

				// Set the user name from the best available source
				// Priority is 1. Jobattr line     2. username comment    3. set username    4. set hostloginname
				String usernameJobAttr = "";
				String usernameLogin = "";
				String usernameDomain = "";
				String usernameComment = "";
				String appFilename = "";
				String machineName = "";
				for (String j: pjlContext.getJobAttrs()) 
					if (j.contains("JobAcct1")) usernameJobAttr = j.substring("JobAcct1=".length(), j.length());
				usernameLogin = pjlContext.getDirective("SET HOSTLOGINNAME");
				usernameDomain = pjlContext.getDirective("SET USERNAME");
				if (usernameDomain.length() > 0 && usernameDomain.startsWith("\"") ) 
					usernameDomain = usernameDomain.substring(1, usernameDomain.length() - 1);
				// A comment such as Username: user1; App Filename: report.pdf; x gives the user
				// name user1 and the app filename report.pdf; an app filename replaces the title
				// set above.
				for (String s: pjlContext.getComments()) { 
					if (s.startsWith("Username: ")) {
						usernameComment = s.substring("Username: ".length(), s.length());
						if (usernameComment.indexOf(';') != -1) {
							String commentRemainder = usernameComment.substring(usernameComment.indexOf(';') + 1).trim();
							usernameComment = usernameComment.substring(0, usernameComment.indexOf(';'));
							if (commentRemainder.startsWith("App Filename: ")) {
								appFilename = commentRemainder.substring("App Filename: ".length()).trim();
								if (appFilename.indexOf(';') != -1) appFilename = appFilename.substring(0, appFilename.indexOf(';'));
							}
						}
					}
				}
				machineName = pjlContext.getDirective("SET HOST");
				if (usernameJobAttr.length() > 0) 
					result.setUserName(usernameJobAttr);
				else if (usernameComment.length() > 0)
					result.setUserName(usernameComment);
				else if (usernameDomain.length() > 0)
					result.setUserName(usernameDomain);
				else if (usernameLogin.length() > 0) 
					result.setUserName(usernameLogin);
				if (appFilename.length() > 0)
					result.setTitle(appFilename);
				if (machineName.length() > 0) 
					result.setMachineName(machineName);
				
				// Process PrinterOn job name and email if present
				if ( pjlContext.getDirective("SET PON_JOB").equals("1") ) {
					// Found a PJL file with printer on directives
					PrinterOnDirectives ponDirectives = new PrinterOnDirectives();
					StringBuilder messageBuilder = new StringBuilder("PrinterOn job data");
					String jobName = pjlContext.getDirective("SET PON_JOBNAME");
					if (jobName != null && jobName.length() > 0) {
						ponDirectives.setJobName(jobName);
						messageBuilder.append(", Name: ").append(jobName);
					}
					String jobOwner = pjlContext.getDirective("SET PON_JOBOWNER");
					if (jobOwner != null && jobOwner.length() > 0) {
						ponDirectives.setJobOwner(jobOwner);
						messageBuilder.append(", Owner: ").append(jobOwner);
					} else {
						ponDirectives.setJobOwner("PrinterOn");
						messageBuilder.append(", Owner: PrinterOn");
					}
					String releaseCode = pjlContext.getDirective("SET PON_PIN");
					if (releaseCode != null && releaseCode.length() > 0) {
						// Encrypt before storing into directives
						ponDirectives.setReleaseCode(RC4.encode(releaseCode, SystemProperties.getInstance().getSm7EncryptionKey()));
						messageBuilder.append(", Release Code: ****");
					}
					String hostName = pjlContext.getDirective("SET PON_HOSTNAME");
					if (hostName != null && hostName.length() > 0) {
						ponDirectives.setHostName(hostName);
						messageBuilder.append(", Host: ").append(hostName);
					}
					String userEmail = pjlContext.getDirective("SET PON_USER_EMAIL");
					// A missing address, one without @, or a mobile guest address is replaced by
					// one fixed placeholder address.
					if ((userEmail != null && userEmail.length() > 0 && userEmail.contains("@"))){
						// mobile app guest addresses are replaced by a dummy email
						if ("android@guest.user".equalsIgnoreCase(userEmail)
								|| "ios@guest.user".equalsIgnoreCase(userEmail)){
							ponDirectives.setUserEmail("mobile-guest@printservice.example");
							messageBuilder.append(", User Email: mobile-guest@printservice.example");
						} else{
							ponDirectives.setUserEmail(userEmail);
							messageBuilder.append(", User Email: ").append(userEmail);
						}
					} else {
						ponDirectives.setUserEmail("mobile-guest@printservice.example");
						messageBuilder.append(", User Email: mobile-guest@printservice.example");
					}
					// attach printer on directives to page count data object
					result.setPonDirectives(ponDirectives);
					if (log.isDebugEnabled()) log.debug(messageBuilder.toString());
				}
			}	// if (firstJob)
			
			// When both SET PAPERWIDTH and SET PAPERLENGTH parse as integers, they are divided by
			// this block's dpi and used. Otherwise parseInt throws NumberFormatException, also for
			// a null directive, and the accumulated size is kept.
			int paperLength = result.getPaperLength();
			int paperWidth = result.getPaperWidth();
			// the pjl paper-width and paper-length directives, if present, overrides what we found in the data stream
			try {
				String pwidth = pjlContext.getDirective("SET PAPERWIDTH");
				int iwid = Integer.parseInt(pwidth);
				String plength = pjlContext.getDirective("SET PAPERLENGTH");
				int ilen = Integer.parseInt(plength);
				paperLength = ilen / pageCountData.getDpi();
				log.debug("PJL Set length to " + pageCountData.getPaperLength());
				paperWidth = iwid / pageCountData.getDpi();
				log.debug("PJL Set width to " + pageCountData.getPaperWidth());
			} catch (NumberFormatException nfe) { 
			}
			
			// Set result data to the max paper size found to paper size variables
			if ( result.getPaperLength() * result.getPaperWidth() < paperLength * paperWidth ) {	// set to max paper size
				result.setPaperLength(paperLength);	
				result.setPaperWidth(paperWidth);
			}
			
			// Each block stating ON or OFF overwrites duplex, so the last such block decides.
			String duplex = pjlContext.getDirective("SET DUPLEX");
			if (duplex != null && duplex.equals("ON")) result.setDuplex(true);
			else if (duplex != null && duplex.equals("OFF")) result.setDuplex(false);
			
			int jobCopies = 1;
			String copiesDirective = pjlContext.getDirective("SET COPIES");
			if (copiesDirective != null && copiesDirective.length() > 0 ) {
				  jobCopies = Integer.parseInt(copiesDirective);
			}
			// QTY normally replaces SET COPIES. With a particular driver-name comment on a duplex
			// block, a page count that is a multiple of QTY is split instead: 12 pages with QTY 3
			// become 4 pages and 3 copies, while jobCopies stays 1.
			String qty = pjlContext.getDirective("QTY");
			if (qty != null && qty.length() > 0 ) {
				if (pjlContext.getCommentStartingWith("DriverName: Xerox Global Print Driver PCL6") != null && pageCountData.getDuplex() != null && pageCountData.getDuplex()) {
					// Xerox Global Print Driver with duplex: when the page count is a multiple of QTY,
					// split it back into pages and copies.
					int xeroxQty = Integer.parseInt(qty);
					if (xeroxQty > 1 && jobCopies == 1 && pageCountData.getPageCount() % xeroxQty == 0) {
						pageCountData.setPageCount(pageCountData.getPageCount() / xeroxQty);
						pageCountData.setCopies(xeroxQty);
					}
				} else 
					jobCopies = Integer.parseInt(qty);
			}
			if (jobCopies < 1) jobCopies = 1;
			
			// Check color vs grayscale
			String renderMode = pjlContext.getDirective("SET RENDERMODE");
			if (renderMode != null && renderMode.equals("GRAYSCALE"))
				result.setColor(false);
			
			// Accumulator for totalling page counts; final page count is p = A1 * c1 + A2 * c2 + etc.
			int pages = pageCountData.getPageCount();
			int copies = pageCountData.getCopies();
			if (copies < 1) copies = 1;
 
			// A PJL copy count above 1 replaces the block's own copy count.
			if (copies >= 1 && jobCopies > 1) {
				copies = jobCopies;
			}
			else if (jobCopies > 1) {
				if (jobCopies == pages && copies == 1) {
					// swap pages and copies
					int x = copies;
					copies = pages;
					pages = x;
				} else
					copies = jobCopies;
			}
			
			// Processing
			// If we identified mismatched copies, tabulate pages and copies with the assumption that copies = 1
			if (foundVaryingCopies ) {
				result.setPageCount(result.getPageCount() + pages * copies);
			} else if ( firstJob || pages != 0 ) {		// sections after the first without pages are skipped
				if ( result.getCopies() == 1 || result.getCopies() == copies ) {
					result.setPageCount(result.getPageCount() + pages);		// this is the typical situation
					result.setCopies(copies);
				} else {	// does not equal copies set previously
					assert( result.getCopies() != copies );
					result.setPageCount(result.getPageCount() * result.getCopies());
					result.setCopies(1);		// change copies to 1 so processing with varying copies works
					result.setPageCount(result.getPageCount() + pages * copies );
					foundVaryingCopies = true;
					if (log.isDebugEnabled()) log.debug("Print job has varying # copies directives, final result will be tabulated to pages only with copies set to 1.");
				}
			}
		}

		// A zero total sets the exception message; for PCL3GUI the count is then raised to 1, and
		// the message stays set.
		if (result.getPageCount() == 0) {
			result.setExceptionMessage(result.getProtocol() + " detected but unable to determine page count. Job cannot be printed.");
		}
		
		// a file with no info whatsoever but still having a PJL declaration
		if (result.getPageCount() == 0 && languageId.compareTo("PCL3GUI") == 0) {
			result.setPageCount(1); // set at least 1, that way something will print
			log.debug("Set page count to 1 on job named " + result.getTitle() + " Suspected special PCL3GUI file."); 
		}
		
		return result;
	}

	/**
	 * Parses one PJL block into pjlctx and returns its line count. Every line after the first must
	 * start with '@'. The first other byte ends the block, and the stream is reset to the mark
	 * after the last newline so the language processor sees that byte. Reading also stops right
	 * after the ENTER LANGUAGE line.
	 */
	public int readPJL(InputStream is, PJLContext pjlctx) throws IOException {
		pjlctx.clear();
		boolean bNeedAt = true;
		StringBuilder sb = new StringBuilder();
		boolean inEscape = false;

		// Without a preceding UEL the '@' of the signature was already consumed; restore the rest of it
		if (!foundUELAtTop) {
			bNeedAt = false;
			for (int i = 1; i < PJLConstants.PJL_SIGNATURE.length; i++) { 
				sb.append((char)PJLConstants.PJL_SIGNATURE[i] );
			}
		}
		// In raw PCL mode checkSignature has already rewound the stream, so a single synthetic PCL
		// line is returned without reading.
		if (rawPCLonly) {
			pjlctx.addLine("PJL ENTER LANGUAGE=PCL");
			return 1;
		}
		
		// Process the PJL block
		if ( is.markSupported()) is.mark(256);
		int b;
		while( (b = is.read()) != -1) {
			char c = (char)b;
			// Escape sequences are skipped up to and including their first uppercase letter and
			// add nothing to a line.
			if (inEscape) {
				if (c >= 'A' && c <= 'Z') inEscape = false;
				continue;
			} else	if (c == (char)27) {	// escape
				inEscape = true;
				continue;
			} else if (bNeedAt && c != '@') {
				if ( is.markSupported()) is.reset();
				break;
			} else if (c == '@' && bNeedAt) {
				bNeedAt = false;
				continue;
			} else if (c == '\n') {
				if (sb.charAt(sb.length() - 1) == '\r') sb.deleteCharAt(sb.length() - 1);	// deal with CRLF line endings
				String currentLine = sb.toString();
				pjlctx.addLine(currentLine);
				sb.setLength(0);
				bNeedAt = true;
				// The new mark lets the check on the next line's first byte rewind to this point.
				if ( is.markSupported()) is.mark(256);
				if (currentLine.contains("PJL ENTER LANGUAGE")) break;
			} else sb.append(c);	// This has be the last in the chain
		}
		return pjlctx.getLines().size();
	}

	/**
	 * Returns the raw text up to and including the ENTER LANGUAGE line, with newlines kept and no
	 * '@' or escape handling. It returns null in raw PCL mode and whatever was read if the stream
	 * ends first.
	 */
	public String readPJLAsStr(InputStream is) throws IOException {
		StringBuilder stringBuilder = new StringBuilder();
		boolean bNeedAt = true;
		StringBuilder sb = new StringBuilder();
		boolean inEscape = false;

		if (!foundUELAtTop) {
			bNeedAt = false;
		}
		if (rawPCLonly) {
			return null;
		}
		
		// Process the PJL block
		if ( is.markSupported()) is.mark(256);
		int b;
		while( (b = is.read()) != -1) {
			char c = (char)b;
			if (c == '\n') {
				sb.append(c);
				String currentLine = sb.toString();
				stringBuilder.append(currentLine);
				sb.setLength(0);
				bNeedAt = true;
				if ( is.markSupported()) is.mark(256);
				if (currentLine.contains("PJL ENTER LANGUAGE")) break;
			} else sb.append(c);	// This has be the last in the chain
		}
		return stringBuilder.toString();
	}

	
	/**
	 * Scans from the current position for up to 131136 bytes and returns true with the stream just
	 * past a UEL or PJL signature. End of stream or the limit gives false. Both flags are reset
	 * first, then foundUELAtTop is set on a UEL match or rawPCLonly on a raw PCL start.
	 */
	public boolean checkSignature(InputStream is) throws IOException {
		int uelMatchCount = 0, pjlMatchCount = 0, readCount = 0, b;
		byte[] rawPclOnlySignature = new byte[4];
		foundUELAtTop = false;
		rawPCLonly = false;
		if (is.markSupported())
			is.mark(4);
		while( readCount < 131136  ) {
			b = is.read();
			if (b == -1) return false;		// end of stream
			// Only the first four bytes feed the raw PCL test; on a match the stream is reset to
			// the mark, so nothing is consumed.
			if (readCount < rawPclOnlySignature.length) {
				// Analyse the initial 4 byte stream looking for escape-E-escape-Non-% (example:^[E^[*p9350x0y1B)
				rawPclOnlySignature[readCount] = (byte)(b & 0xFF);
				if (readCount == 3 && 
						rawPclOnlySignature[0] == 0x1B &&
						rawPclOnlySignature[1] == 0x45 &&
						rawPclOnlySignature[2] == 0x1B &&
						rawPclOnlySignature[3] != 37) {
					rawPCLonly = true;
					if (is.markSupported()) 
						is.reset();
					return true;
				}
			}
			readCount++;
			// Zero bytes count toward the limit but neither advance nor break a partial match.
			if (b == 0) continue;
			// Test for UEL signature. Zero bytes before it are skipped.
			if (b == PJLConstants.UEL_SIGNATURE[uelMatchCount]) {
				uelMatchCount++;
				if (uelMatchCount == PJLConstants.UEL_SIGNATURE.length) {
					foundUELAtTop = true;
					return true;
				}
			} else	// signature doesn't match incrementally - start over
				uelMatchCount = 0;	
			
			// Test for PJL signature @PJL. Zero bytes before it are skipped.
			if (b == PJLConstants.PJL_SIGNATURE[pjlMatchCount]) {
				pjlMatchCount++;
				if (pjlMatchCount == PJLConstants.PJL_SIGNATURE.length) {
					return true;
				}
			} else	// signature doesn't match incrementally - start over
				pjlMatchCount = 0;	
		}
		return false;
	}

}
