/*
 * Picks a print job processor for a spool file and runs it to produce page count results. The
 * static list sets the order in which processors are tried. processFileData creates a fresh
 * instance of each in turn, asks it to identify() the file, and uses the first that accepts it, so
 * identify() and process() run on the same instance. The result is then tagged with that
 * processor's printer language ID and has its user name trimmed. Unsupported formats and every
 * thrown failure are reported through the exception message on the returned PageCountData, not
 * thrown to the caller.
 */
package com.valvizo.pagecount;

import com.valvizo.pagecount.canon.CanonIRProcessor;
import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.common.PrintJobProcessor;
import com.valvizo.pagecount.escp2.ESCP2Processor;
import com.valvizo.pagecount.pdf.PDFProcessor;
import com.valvizo.pagecount.pjl.PJLProcessor;
import com.valvizo.pagecount.postscript.PostScriptProcessor;
import com.valvizo.pagecount.text.TextProcessor;
import com.valvizo.pagecount.unsupported.WindowsEMF;
import com.valvizo.pagecount.xps.XpsProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageCount {
	private static final Logger log = LoggerFactory.getLogger(PageCount.class);
	/**
	 * Holds processor classes, not instances; naming a class literal here does not run that
	 * class's static initializer, which happens at its first newInstance call.
	 */
	private static List<Class<? extends PrintJobProcessor>> printJobProcessors = new ArrayList<Class<? extends PrintJobProcessor>>();

	static {
		// order is important here
		printJobProcessors.add(PJLProcessor.class);
		printJobProcessors.add(CanonIRProcessor.class);
		printJobProcessors.add(ESCP2Processor.class);
		printJobProcessors.add(PDFProcessor.class);
		printJobProcessors.add(PostScriptProcessor.class);
		printJobProcessors.add(WindowsEMF.class);
		printJobProcessors.add(TextProcessor.class);
		printJobProcessors.add(XpsProcessor.class);
	}

	/**
	 * process the specified file
	 * 
	 * @param file			  the file to be processed
	 * @param textLPP		  lines-per-page for plain text files
	 * @param docTitle		  the document title, passed to each processor when identifying the file
	 * @return				  PageCountData holding the results of processing the file
	 */
	public static PageCountData processFileData(File file, int textLPP, String docTitle) {
		PageCountData data = null;
		PrintJobProcessor printJobProcessor = null;
		PrintJobProcessor tempProcessor;
		try {
			if (!file.exists())
				throw new FileNotFoundException("File " + file.getAbsolutePath() + " not found!");
			// The first processor whose identify() returns true wins, so a file that several
			// processors would accept goes to the one listed earliest.
			for (Class<? extends PrintJobProcessor> cls : printJobProcessors) {
				tempProcessor = cls.newInstance();
				if (tempProcessor.identify(file, docTitle)) {
					printJobProcessor = tempProcessor;
					break;
				}
			}
			// No processor recognised the file, so an empty result carrying only the message is
			// returned.
			if (printJobProcessor == null) {
				data = new PageCountData();
				data.setExceptionMessage("Unsupported print job format!");
				return data;
			}
			// Only the plain text processor needs the lines-per-page value, and it has to be set
			// before process() runs.
			if (printJobProcessor instanceof TextProcessor) {
				((TextProcessor) printJobProcessor).setTextLPP(textLPP);
			}
			data = printJobProcessor.process();
			data.setProtocol(printJobProcessor.getPrinterLanguageID());
			// Cut the user name off at the first semicolon
			String userName = data.getUserName();
			// For example "user;extra" becomes "user"; a name without a semicolon is left
			// unchanged.
			int pos = userName.indexOf(';');
			if (pos != -1) {
				userName = userName.substring(0, pos);
				data.setUserName(userName);
			}
		} catch (Throwable t) {
			// If process() already returned data, its partial results are kept and the message is
			// added; otherwise an empty result is created.
			data = data == null ? new PageCountData() : data;
			data.setExceptionMessage(t.toString());
			log.error("Exception during page counting process", t);
		}
		return data;
	}
}
