/*
 * Takes uploaded documents to printers and turns what the Windows spooler captured back into
 * stored print jobs. Requests enter through getPrintResponse or sendJobToPrint. These choose a
 * route by file extension (an external PDF tool, a Java print service or a helper jar), then poll
 * the database in getPrintedPrintJob until the spooled job appears, and fill in user, color and
 * cost. Cloud jobs are first converted to PDF (images, text, office files); their spool files are
 * later converted to PDF or rewritten with per-vendor PJL user, hold and copy settings, then saved
 * with a new cloud status. State is shared through fixed folders under C:, the spool folder and
 * the database, and the synchronized methods all lock on the one shared instance.
 */
package com.zalberia.netzcoreprint;

import com.valvizo.connector.client.eprintit.data.PrintJobWatcher;
import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.Price;
import com.valvizo.pricing.PriceSheetManager;
import com.valvizo.printing.PrintJobManager;
import com.valvizo.security.crypto.RC4;
import com.valvizo.service.ReplacingInputStream;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.types.DequeueActionType;
import com.valvizo.util.FileUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.ZPayDevice;
import com.branevia.cloudprinting.NetPrintRequest;
import com.branevia.cloudprinting.NetPrintResponse;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Class that does actual printing
 *
 */
public class PrintFile {
	private static final Logger						log			= LoggerFactory.getLogger(PrintFile.class);
	/**
	 * Upload folder prefix as it can appear inside spool data; the secure-print rewrites search
	 * for these bytes and replace them with nothing, so the document name in the spool loses the
	 * folder path.
	 */
	private static final String BASE_FILE_DIR = "C:\\CloudPrinting\\UploadedFiles\\"; 
	
	/**
	 * Filled by getInstance; the constructor is private, so every synchronized instance method
	 * locks on this one object and they run one at a time across callers.
	 */
	private static PrintFile instance		= null;

	/**
	 * retreive singleton instance of this class
	 * @return instnace of this class
	 */
	public static final PrintFile getInstance() {
		if (instance == null) {
			instance = new PrintFile();
		}
		return instance;
	}

	/**
	 * private constructor
	 */
	private PrintFile() {

	}

	/**
	 * Prints a local file on the default print service with one copy, waits for that job, then
	 * sends a second job holding a single form-feed character. Every exception, including a
	 * missing default service or file, is swallowed without logging, so callers get no signal of
	 * failure.
	 */
	public void sendJobToPrinter(String fileName) {
		
		try {
			// lookupDefaultPrintService returns null when no default printer is set; getName then
			// throws and the empty catch ends the method before anything is printed.
			String defaultPrinter = PrintServiceLookup.lookupDefaultPrintService().getName();

			System.out.println("Default printer: " + defaultPrinter);
			PrintService service = PrintServiceLookup.lookupDefaultPrintService();
			FileInputStream in = new FileInputStream(new File(fileName));
			PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
			pras.add(new Copies(1));
			// AUTOSENSE leaves it to the print service to work out the data format from the bytes
			// themselves.
			DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			Doc doc = new SimpleDoc(in, flavor, null);
			DocPrintJob job = service.createPrintJob();
			PrintJobWatcher pjw = new PrintJobWatcher(job);
			
			job.print(doc, pras);
			// The input stream is closed only after waitForDone returns, so it stays open while
			// the service may still be reading it.
			pjw.waitForDone(); //the doc is now being sent to the printer
			in.close();
			
			//job manipulation
			InputStream ff = new ByteArrayInputStream("\f".getBytes());
			// The form-feed job reuses the AUTOSENSE flavor and is printed with a null attribute
			// set, so the service's defaults apply to it.
			Doc docff = new SimpleDoc(ff,flavor, null);
			//creates the job to be sent to the printer 
			DocPrintJob jobff = service.createPrintJob();         
			pjw = new PrintJobWatcher(jobff);
			//print the form feed page
			jobff.print(docff, null);

			pjw.waitForDone(); //form feed page is waited to be printed
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Process the actual printing of the requested file
	 * @param netPrintRequest
	 * @return
	 */
	public NetPrintResponse sendJobToPrint(NetPrintRequest netPrintRequest) {
		// The response gets status 0 and the processed-upload message whenever the file exists and
		// its type is supported, even if printing or the job lookup failed; status 1 is set only
		// for unsupported types.
		String fileName = netPrintRequest.getFileName();
		String fullFileName = netPrintRequest.getFullFileName();
		
		boolean printWithOption = false;
		// Stays -1 unless one of the printWithOption routes runs; it then carries that route's
		// result, such as a process exit code or 1990 when the external tool is absent.
		int printWithOptionResult = -1;
		
		NetPrintResponse	netPrintResponse 	= new NetPrintResponse();
		File fileToProcess = new File(fullFileName);
		
		// A missing upload returns a response built by the default constructor, with none of the
		// status, message or job fields set here.
		if (!fileToProcess.exists()) {
			if (log.isDebugEnabled()) { log.debug("sendJobToPrint: File " + fileName + " is not found");}
			return	netPrintResponse;
		}

		if (log.isDebugEnabled()) {log.debug("Starts: Sending " + fileName + " to the printer for " + netPrintRequest.getPrintName());}
		PrintJob processedPrintJob 	= null;
		try {			
			// printWithOption is still false at this point, so this sets it true exactly when the
			// request is not color; monochrome jobs then go through the external tool that accepts
			// copies and page options.
			if (!printWithOption && !netPrintRequest.isColor()) {printWithOption = true;} 
			
			//Get Print Server
			PrintServerDataBean printServerDataBean = new PrintServerDataBean();
			PrintServer printServer = null;
			// Uses the first print server the data bean returns; an empty list throws, and the
			// catch below then skips the job lookup while the response still reports status 0.
			printServer = printServerDataBean.getAllPrintServers().get(0);
			PrintQueue printQueue = null;
			PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
			// The queue searched later for the spooled job is chosen by the name of the first
			// print service the Java runtime reports; with no services installed, element 0 throws
			// and the catch below takes over.
			PrintService[] pservices = PrintServiceLookup.lookupPrintServices(null, null);
			printQueue = printQueueDataBean.getPrintQueue(printServer.getKey(), pservices[0].getName());
			
			//Send the file to the printer queue
			if (fileName.toLowerCase().endsWith(".pdf") || fileName.toLowerCase().endsWith(".txt")) {
				// For this special site code, monochrome goes to the external tool; color goes to
				// the helper jar when page-level color detection is on, and otherwise straight to
				// the Java print service with the request's printer and copies.
				if (netPrintRequest.getSiteCode() != null && "chromebook".equalsIgnoreCase(netPrintRequest.getSiteCode())) {
					if (log.isDebugEnabled()) {log.debug("sendJobToPrint: Processing jobs from ChromeBook");}
					if (printWithOption) {
						printWithOptionResult = printWithOption(netPrintRequest);
					} else {
						if (SystemProperties.getInstance().isPageLevelColorDetectionActive()) {
							directPrint(netPrintRequest.getFullFileName());
						} else {
							javaPrint(netPrintRequest);
						}
					}
				} else {
					if (log.isDebugEnabled()) {log.debug("sendJobToPrint: about to send jobs for printing");}
					if (printWithOption) {
						if (log.isDebugEnabled()) {log.debug("sendJobToPrint: Sending to print with PrintOption");}
						printWithOptionResult = printWithOption(netPrintRequest);
					} else {
						// For other sites, color with page-level detection also goes through the
						// external tool, so only color without detection takes the plain path
						// below.
						if (SystemProperties.getInstance().isPageLevelColorDetectionActive()) {
							if (log.isDebugEnabled()) {log.debug("sendJobToPrint: Sending to print with PrintOption");}
							printWithOptionResult = printWithOption(netPrintRequest);
						} else {
							if (log.isDebugEnabled()) {log.debug("sendJobToPrint: Sending to job for BW simple PDF printing");}
							// pdfToPrinter gets a null site code, so it adds no queue name to the
							// command and passes only the page range.
							getInstance().pdfToPrinter(netPrintRequest.getFullFileName(), null, netPrintRequest.getPages());
						}
					}
				}
			} else if (fileName.endsWith(".docx") || fileName.endsWith(".xlsx") || fileName.endsWith(".pptx") || fileName.endsWith(".doc") || fileName.endsWith(".xls") || fileName.endsWith(".ppt")) {
				// Office files go to the helper jar, which receives only the path; copies, color
				// and page range are not passed on this route.
				if (log.isDebugEnabled()) {log.debug("sendJobToPrint: Sending " + fileName + " to job for Direct Printing");}
				directPrint(fullFileName);
			} else {
				// Unsupported uploads are deleted before status 1 is returned, so the same file
				// can't be printed again without a new upload.
				Path path = Paths.get(fullFileName);
				deleteFileWithRetry(path.toFile());
				netPrintResponse.setMessage("Unsupported file type.");
				netPrintResponse.setStatus(1);
				if (log.isDebugEnabled()) {log.debug("Ends: Sending " + fileName + " to the printer for " + netPrintRequest.getPrintName() + ": Unsupported file type");}
				return	netPrintResponse;
			}
			
			// Find the Print Job and update it with the correct info.
			if (log.isDebugEnabled()) {log.debug("sendJobToPrint: about to get the Print Job");}
			
			// Blocks until the spooled job shows up or getPrintedPrintJob's poll gives up; a cloud
			// job id of 0 turns off the id-in-title match.
			processedPrintJob = getPrintedJob(netPrintRequest, printServer.getKey(), printQueue.getQueueNo(), 0);
			if (processedPrintJob != null) {
				if (log.isDebugEnabled()) {log.debug("sendJobToPrint: Received Print Job info. Print Job key is: " + processedPrintJob.getKey());}
			} else {
				if (log.isDebugEnabled()) {log.debug("sendJobToPrint: did not receive Print Job info after sending the job");}
			}
		} catch (Exception ex) {
			// Failures here are only logged at debug level; the response below still says the
			// upload was processed, with a null job if none was found.
			if (log.isDebugEnabled()) {log.debug("Exception while sending print job to a printer: " + ex.getMessage());}
		}
		
		netPrintResponse.setMessage("Processed the upload");
		netPrintResponse.setStatus(0);
		// A null job here tells getPrintResponse that no spooled job was found, and it then skips
		// its follow-up steps.
		netPrintResponse.setPrintJob(processedPrintJob);
		netPrintResponse.setPrintedWithOption(printWithOption);
		netPrintResponse.setPrintedWithOptionResult(printWithOptionResult);
		netPrintResponse.setColor(netPrintRequest.isColor());
		
		return	netPrintResponse;
		
	}
	
	/**
	 * 
	 * @param netPrintRequest
	 */
	private int printWithOption(NetPrintRequest netPrintRequest) {
		// Resolves the target queue name from the site code's device on the first print server,
		// then delegates to the synchronized overload; -1 is returned only if the delegate call
		// itself throws.
		int result = -1;
		try {
			String printQueueName = null;
			try {
				// With an empty site code the queue name stays null and the command is built
				// without a queue argument.
				if (!StrUtil.isEmpty(netPrintRequest.getSiteCode())) {
					ZPayDeviceDataBean zPayDeviceDataBean = new ZPayDeviceDataBean();

					PrintQueue		printQueue		= null;

					ZPayDevice		zPayDevice 	= zPayDeviceDataBean.getZPayDeviceByName(netPrintRequest.getSiteCode());
					// A device whose mobile-service queue number is below 10 is only logged and
					// the lookup below still runs with that number; a null device makes the lookup
					// throw, and the inner catch leaves the queue name null.
					if (zPayDevice == null || zPayDevice.getMobileServiceQueueNo() < 10) {
						if (log.isDebugEnabled()) {log.debug("Mobile Print Queue is not set for SiteCode: " +netPrintRequest.getSiteCode());}						
					} 

					PrintServer printServer = null;
					PrintServerDataBean printServerDataBean = new PrintServerDataBean();

					printServer = printServerDataBean.getAllPrintServers().get(0);
					PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
					// A server key below 0 counts as no usable server and leaves printQueue null.
					if (printServer != null && printServer.getKey() > -1) {
						printQueue = printQueueDataBean.getPrintQueue(printServer.getKey(), zPayDevice.getMobileServiceQueueNo());
					}

					if (printQueue != null && !StrUtil.isEmpty(printQueue.getQueueName())) {
						printQueueName = printQueue.getQueueName();
					} 
				}	
			} catch (Exception ex) {
				// Lookup errors are not fatal: printing still goes ahead below, only without a
				// queue name.
				if (log.isDebugEnabled()) {log.debug("Exception while trying to get the Print Queue Name: " + ex.toString());}
			}

			result = printWithOption(printQueueName, netPrintRequest.getCopies(), netPrintRequest.isColor(), netPrintRequest.getPages(), netPrintRequest.isDuplex(), netPrintRequest.getFullFileName());

		} catch (Exception exPrintWithOption) {
			if (log.isDebugEnabled()) {log.debug("Exception while printing with options: " + exPrintWithOption.getMessage());}
		}
		return result;
	}
	

	/**
	 * 
	 * @param printQueueName
	 * @param copies
	 * @param color
	 * @param pages
	 * @param duplex
	 * @param fullFileName
	 * @return
	 */
	public synchronized int printWithOption(String printQueueName, int copies, boolean color, String pages, boolean duplex, String fullFileName){
		// Builds the external tool's argument list and returns its exit code; 1990 means the tool
		// is not installed, and -1 means an exception or an interrupted wait.
		int result = -1;
		try {
			String pdfToPrinterFileName = "C:\\GS4\\bin\\PDFtoPrinter.exe";

			//check to see if PDFToPrinter.exe exists before it runs
			File pdfToPrinterFile = new File(pdfToPrinterFileName);
			// Checking first gives callers the distinct 1990 code instead of an IOException from
			// exec.
			if (!pdfToPrinterFile.exists()) {
				return 1990;
			}

			List<String> cmd = new ArrayList<String>();
			cmd.add(pdfToPrinterFileName);
			cmd.add(fullFileName);
			if (printQueueName != null) {
				cmd.add(printQueueName);
			}

			// A copy count of 1 or less adds no argument. Example: copies 3 and pages 2-4 give the
			// tool path, file, optional queue, copies=3, pages=2-4.
			if (copies > 1) {
				cmd.add("copies=" + copies);
			}
			
			// The text none, in any case, is treated the same as an empty range and adds nothing.
			if (!StrUtil.isEmpty(pages) && !"none".equalsIgnoreCase(pages)) {
				cmd.add("pages=" + pages);
			}
			
			// Passing an array keeps paths and queue names that contain spaces as single
			// arguments.
			result = runCommand(cmd.toArray(new String[0]));

			if (result != 0) {
				if (log.isDebugEnabled()) {log.debug("Unable to send a pdf to print with option: " + result);}
			} 
			
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception: " + ex.toString());}		
		}		
		
		return result;
	}
	
	/**
	 * 
	 */
	private void javaPrint(NetPrintRequest netPrintRequest) {
		// Passes the short file name as job name, plus the request's printer name and copy count,
		// to the synchronized overload.
		try {
			javaPrint(netPrintRequest.getFileName(), netPrintRequest.getFullFileName(), netPrintRequest.getPrinterName(), netPrintRequest.getCopies());
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when trying to set number of copies");}
		}
	}
	
	/**
	 * 
	 * @param fileName
	 * @param fullFileName
	 * @param printerName
	 * @param copies
	 */
	public synchronized void javaPrint(String fileName, String fullFileName, String printerName, int copies) {
		// Sends the file to a Java print service chosen by name, with the short file name as job
		// name and the requested copies. Any failure closes the stream, is logged at debug level
		// and ends the method without a result.
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(fullFileName);
			DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();

			// Only services that accept AUTOSENSE input with an empty attribute set are listed, so
			// index 0 is the first such service.
			PrintService pservices[] = PrintServiceLookup.lookupPrintServices(flavor, aset);
			int printnbr = 0;
			if (!StrUtil.isEmpty(printerName)) {
				// getPrinterNumber falls back to index 0 when the name is not found, so an unknown
				// printer name prints on the first listed service.
				printnbr = getPrinterNumber(printerName, pservices);
			}
			// With no matching service the array is empty and this index throws; the catch closes
			// the stream and logs.
			DocPrintJob pj = pservices[printnbr].createPrintJob();

			if (pj != null && pj.getPrintService() != null) {
				if (log.isDebugEnabled()) {log.debug("Print Service name is " + pj.getPrintService().getName());}
			} else {
				if (log.isDebugEnabled()) {log.debug("Unable to find a Print Service.");}
			}
			
			Doc doc = new SimpleDoc(fileInputStream, flavor, null);

			// Job name and copies are added only after the service lookup, so they do not narrow
			// which services were listed.
			aset.add(new JobName(fileName, null));
			aset.add(new Copies(copies));
			
			pj.print(doc, aset);
			fileInputStream.close();
		} catch (Exception ex) {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (log.isDebugEnabled()) {log.debug("Exception: " + ex.toString());}
		}		
		
	}
	
	/**
	 * Launches a shell that runs wmic to make the named printer the default. exec does not wait
	 * for the command, so true only means the process was started, not that the default changed.
	 */
	public static boolean setDefaultPrinter(String printerName) {
	    String defaultPrinterSetter = "wmic printer where name='" + printerName + "' call setdefaultprinter";
	    try {
	        Runtime.getRuntime().exec("cmd /c start cmd.exe /C " + defaultPrinterSetter);
	        return true;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	}
	
	/**
	 * 
	 * @param fullFileName
	 */
	public synchronized int desktopPrinting(String fullFileName){
		// 1000 stays as the result when the default-printer command could not be started; 0 means
		// a print call returned, and 1 means the retry in the catch also failed.
		int result = 1000;
		try {
			// The printer name is fixed; the method does not wait for the default switch to take
			// effect before printing.
			if (setDefaultPrinter("KM_002")) {
				Desktop desktop = null;
				if (Desktop.isDesktopSupported()) {
					if (log.isDebugEnabled()) {log.debug("Desktop printing is supported");}
				   desktop = Desktop.getDesktop();
				   desktop.print(new File(fullFileName));
				   result = 0;
				}  else {
					desktop = Desktop.getDesktop();
					desktop.print(new File(fullFileName));
					if (log.isDebugEnabled()) {log.debug("Desktop printing is not supported");}
					result = 0;
				}
			}
			
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when Desktop.Printing: " + ex.toString());}
			// A failure in either branch above, including an unsupported desktop, gets one more
			// print attempt here.
			try {
				Desktop desktop = Desktop.getDesktop();
				desktop.print(new File(fullFileName));
				result = 0;
				
			} catch (Exception ex2) {
				if (log.isDebugEnabled()) {log.debug("Exception-Two when Desktop.Printing: " + ex.toString());}
				result = 1;
			}
		}
		return result;
	}
	
	
	/**
	 * 
	 * @param fullFileName
	 */
	public synchronized void directPrint(String fullFileName){
		// Runs a helper jar under the bundled Java runtime with the file path as its only
		// argument; the exit code is only logged, and exceptions end here.
		try {
			String[] cmd = {"C://GS4//jre//bin//java", "-jar", "C://GS4//lib//direct_print-1.0.jar", fullFileName};

			int result = runCommand(cmd);
			if (log.isDebugEnabled()) {log.debug("Direct Print Result for file is " + result);}
			
		} catch (Exception printExc) {
			if (log.isDebugEnabled()) {log.debug("Exception while trying send job directly to a default printer: " + printExc.getMessage());}		
		}
	}
	
	/**
	 * 
	 * @param netPrintRequest
	 * @param printServerKey
	 * @param queueNo
	 * @param cloudJobID
	 * @return
	 */
	public synchronized PrintJob getPrintedJob(NetPrintRequest netPrintRequest, int printServerKey, int queueNo, int cloudJobID) {
		
		// Returns null when the job never appears or any step throws; on success the job has
		// title, user, duplex, color, color pages and cost set and has been persisted.
		PrintJob	printedJob = null;
		try {
			// This call polls the queue for the spooled job and can block for many minutes; see
			// getPrintedPrintJob.
			printedJob = getPrintedPrintJob(netPrintRequest.getFileName(), netPrintRequest.getFullFileName(), printServerKey, queueNo, cloudJobID);
			
			if (printedJob != null) {
				printedJob = updatePrintJobUserInfo(printedJob, netPrintRequest.getSiteCode(), netPrintRequest.getPrintName(), netPrintRequest.getPassCode(), netPrintRequest.getFileName(), netPrintRequest.getPages());
				if (printedJob != null) {
					printedJob.setDuplex(netPrintRequest.isDuplex());
					printedJob.setColor(netPrintRequest.isColor());
					// Color jobs count every page as color. Example: a 5-page color job gets 5
					// color pages, and a monochrome one gets 0.
					if (netPrintRequest.isColor()) {
						printedJob.setColorPages(printedJob.getTotalPages());
					} else {
						printedJob.setColorPages(0);
					}

					// The price sheet is read from the queue named by the job's own server key and
					// queue number.
					PrintQueue printQueue = (new PrintQueueDataBean()).getPrintQueue(printedJob.getPrintServerKey(), printedJob.getQueueNo());
					PriceSheetManager priceSheetManager = new PriceSheetManager();
					// Cost is computed only after duplex, color and color pages are set, so those
					// values are already on the job the price sheet manager receives.
					Price totalCost = priceSheetManager.computeTotalCost(printQueue.getPriceSheetID(), printedJob);
					printedJob.setTotalCost(totalCost);
					
					// A second persist is needed because the fields above changed after
					// updatePrintJobUserInfo saved the job.
					printedJob = (new PrintJobDataBean()).persist(printedJob);
				}	
			}
		} catch (Exception exPrintedJob) {
			if (log.isDebugEnabled()) {log.debug("Exception while getting the printed job: " + exPrintedJob.getMessage());}
		}
		return	printedJob;
	}
	
	/**
	 * 
	 * @param printedJob
	 * @param siteCode
	 * @param printName
	 * @param passCode
	 * @param fileName
	 * @param pageRange
	 * @return
	 */
	public synchronized PrintJob updatePrintJobUserInfo(PrintJob printedJob, String siteCode, String printName, String passCode, String fileName, String pageRange) {
		// Sets title, site code and page range, links the job to the print name, marks it claimed
		// by the system and persists it. It returns the persisted job, or the argument as it stood
		// if an exception was thrown.
		try {
			PrintJobDataBean printJobDataBean = new PrintJobDataBean();
			ValviZoUserDataBean	valviZoUserDataBean = new ValviZoUserDataBean();
			ValviZoUser	valviZoUser = null;
			
			// Titles take one of three forms: for the special site code every .pdf is removed
			// (report.pdf becomes report); with cloud printing on, -CD is appended
			// (report.pdf-CD); otherwise the name is kept.
			if (siteCode != null && "chromebook".equalsIgnoreCase(siteCode)) {
				printedJob.setDocumentTitle(fileName.replace(".pdf", ""));
			} else {
				if (SystemProperties.getInstance().isCloudPrinting()) {
					printedJob.setDocumentTitle(fileName + "-CD");
				} else {
					printedJob.setDocumentTitle(fileName); //this is name of the job
				}
			}
			
			printedJob.setSiteCode(siteCode);
			printedJob.setPageRange(pageRange);
			
			if (!StrUtil.isEmpty(passCode)) {
				// The pass code is RC4-encoded with the configured key before the lookup, so the
				// account is matched with the encoded value.
				valviZoUser = valviZoUserDataBean.getUserByAccountIDAndPassword(printName, RC4.encode(passCode, SystemProperties.getInstance().getSm7EncryptionKey()));
			} else {
				valviZoUser = valviZoUserDataBean.getUserByAccountID(printName);
			}
			
			// A known user gets all three name fields set to the print name; an unknown one still
			// gets user and notify names, so either way the job carries the print name and is
			// claimed by the system.
			if (valviZoUser != null) {
				printedJob.setNotifyName(printName);
				printedJob.setUserName(printName);
				printedJob.setValviZoUsername(printName);
				if (!StrUtil.isEmpty(passCode)) { 
					// Only a non-empty pass code is stored, in the same encoded form used for the
					// lookup.
					printedJob.setPasswd(RC4.encode(passCode, SystemProperties.getInstance().getSm7EncryptionKey()));
				}
				printedJob.setClaimedByUser(ClaimedByUserType.ClaimedBySystem);

				printedJob = printJobDataBean.persist(printedJob);
			} else {
				if (!StrUtil.isEmpty(passCode)) { 
					printedJob.setPasswd(RC4.encode(passCode, SystemProperties.getInstance().getSm7EncryptionKey()));
				}
				printedJob.setUserName(printName);
				printedJob.setNotifyName(printName);
				printedJob.setClaimedByUser(ClaimedByUserType.ClaimedBySystem);
				printedJob = printJobDataBean.persist(printedJob);
			}

			
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception: " + ex.toString());}		
		}	
		return	printedJob;
	}
	
	
	/**
	 * Returns the index of the first service whose name equals printerName ignoring case, or 0
	 * when none does. Example: services A, b, C and name B give 1; name D gives 0.
	 */
	private int getPrinterNumber(String printerName, PrintService pservices[]) {
		int printerNum = -1;
		boolean found = false;
		int counter = 0;
		while (!found && counter < pservices.length) {
			PrintService ps = pservices[counter];
			if (ps.getName().equalsIgnoreCase(printerName)) {
				printerNum = counter;
				found = true;
			} else {
				counter++;
			}
		}
		if (printerNum  > -1) {
			return printerNum;
		} else {
			return 0;
		}
	}

	/**
	 * Always returns false, whatever titles are passed.
	 */
	private boolean matchingFile(String titleOne, String titleTwo) {
		return false;
	}

	
	/**
	 * Looks up the unclaimed cloud job key for the login, machine and job name, then either claims
	 * it under the matching account or writes the user name onto the job directly. Returns the job
	 * key, or 0 when nothing was updated.
	 */
	private int updateUser(String jobName, String  userName, String loginName, String machineIP, String machineName) {
		
		PrintJobDataBean printJobDataBean = new PrintJobDataBean();
		ListStringData listStringData = null;
		if (log.isDebugEnabled()) {log.debug("Start updating the PrintJob with the UserName " + userName + " provided.");}
		int	jobID	= 0;
		PrintJob		printJob				= null;
		try {
			listStringData = printJobDataBean.getUnclaimedCloudPrintJobKeyList(loginName, machineIP, machineName, jobName);
			if (log.isDebugEnabled()) {log.debug("The JobListing Data: " + listStringData.toString());}
			if (listStringData != null && !StrUtil.isEmpty(listStringData.toString())) {

				try {
					// The key list text is parsed as one integer, so this path needs the list to
					// hold exactly one key; anything else fails to parse and is only logged.
					printJob = printJobDataBean.getPrintJob(Integer.parseInt(listStringData.toString()));
					if (printJob != null && printJob.getNotifyName() != null) { 

						if (log.isDebugEnabled()) {
							log.debug("Found a PrintJob with JobID of " + printJob.getKey());
						}

						ValviZoUserDataBean	valviZoUserDataBean = new ValviZoUserDataBean();
						ValviZoUser	valviZoUser = null;
						
						try {
							valviZoUser = valviZoUserDataBean.getUserByAccountID(userName);

							if (valviZoUser != null) {
								// For a known user the whole key list is claimed under the account
								// ID, rather than the one job being edited.
								printJobDataBean.claimJobs(valviZoUser.getAccountID(), listStringData, ClaimedByUserType.ClaimedBySystem);
							} else {
								printJob.setUserName(userName);
								printJob.setNotifyName(userName);
								printJob.setClaimedByUser(ClaimedByUserType.ClaimedBySystem);
								printJob = printJobDataBean.persist(printJob);
							}

						} catch (Exception exGPUser) {
							if (log.isDebugEnabled()) {log.debug("Exception while trying to get ValviZo User: " + exGPUser.getMessage());}
						}

						// The key is reported even if the user lookup or claim above failed and
						// was only logged.
						jobID = printJob.getKey();
					} else {
						if (log.isDebugEnabled()) {log.debug("Unable to find a PrintJob for JobName " + jobName + " provided for " + userName);}
					}
					if (log.isDebugEnabled()) {
						if (jobID > 0 ) {
							log.debug("Completed updating the PrintJob with the UserName " + userName + " provided for JobID: " + jobID );
						} else {
							log.debug("Unable to update the PrintJob with the UserName " + userName + " provided.");
						}
					}			
				} catch (Exception exe) {
					if (log.isDebugEnabled()) {
						log.debug("Exception: " +exe.getMessage());
					}
				}
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception: " +ex.getMessage());
			}
		}
		return jobID;
	}
	
	/**
	 * Run a command and wait for it to finish
	 * 
	 * @param command
	 * @return the exit value of the process, or -1 if interrupted
	 * @throws IOException
	 */
	public int runCommand(String command) throws IOException {
		// The single-string form lets Runtime split the command on whitespace, so an argument that
		// contains spaces is broken apart; the array overload below passes each element as one
		// argument.
		return waitForProcess(Runtime.getRuntime().exec(command));
	}

	private int runCommand(String[] command) throws IOException {
		return waitForProcess(Runtime.getRuntime().exec(command));
	}

	/**
	 * Consumes both output pipes while the child runs, stdout on a helper thread and stderr here
	 * with each line logged as an error, because a child blocked on a full pipe would never exit
	 * and waitFor would hang. Returns the exit code, or -1 if the wait is interrupted.
	 */
	private int waitForProcess(Process process) throws IOException {
		int returnValue = -1;

		try {
			Thread outDrain = new Thread(() -> {
				try (InputStream stdout = process.getInputStream()) {
					byte[] buf = new byte[4096];
					while (stdout.read(buf) != -1) {}
				} catch (IOException e) {}
			});
			outDrain.start();

			InputStream stderr = process.getErrorStream();
			InputStreamReader isr = new InputStreamReader(stderr);
			// Reading stderr to its end only returns once the child closes that stream, normally
			// when it exits.
			try (BufferedReader br = new BufferedReader(isr)) {
			String line = null;
			while ((line = br.readLine()) != null) {
				log.error("<ERROR> " + line);
			}
			}
			process.waitFor(); // Yes, we have to wait for the process to die.
			// Joining the drain thread makes sure stdout has been read to the end before the exit
			// code is taken.
			outDrain.join();
			// Nothing is ever written to the child's stdin; it is only closed here, after the
			// child has exited.
			process.getOutputStream().close();
			returnValue = process.exitValue();
		} catch (InterruptedException e) {
			if (log.isDebugEnabled()) {log.debug("Exceptoin when executing cmd: " + e.getMessage());}
		}

		return returnValue;
	}
	
	/**
	 * Returns the first file in the directory whose name starts with the given name
     */

	public String getFileWithNameStartsWith(String name, String dirName) {
		// Matching is by case-sensitive prefix; with several matches the first name in File.list
		// order is returned, and that order is not defined. Returns only the bare name, or null
		// when the directory is missing or nothing matches.
		String pdfFileName = null;
		File dir = new File(dirName);
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String fileName) {
				return fileName.startsWith(name);
			}
		};

		String[] children = dir.list(filter);
		if (children == null || children.length == 0) {
			// Either dir does not exist, is not a directory or has no matching file
		} else {
			pdfFileName = children[0];
		}
		return pdfFileName;

	}
	
	/**
	 * Convert only image file into PDF format.
	 * @param netPrintRequest
	 * @return
	 */
	public NetPrintRequest getPDFFileNameForImage(NetPrintRequest netPrintRequest){
		// Replaces an uploaded image with a one-page PDF and points the request at it; non-image
		// requests and failed conversions come back unchanged.
		try {
			String fullFileName = netPrintRequest.getFullFileName();
			Path path = Paths.get(fullFileName);
			String fileName = netPrintRequest.getFileName();
			// The extension test is case-insensitive and looks at the full path.
			if(	fullFileName.toLowerCase().endsWith(".png") || fullFileName.toLowerCase().endsWith(".gif")|| fullFileName.toLowerCase().endsWith(".jpg") || fullFileName.toLowerCase().endsWith(".jpeg") || fullFileName.toLowerCase().endsWith(".bmp") ){	
				// Only the last extension is replaced, so photo.JPG becomes photo.pdf in the same
				// folder.
				String newFullFileName = fullFileName.substring(0, fullFileName.lastIndexOf(".")) + ".pdf";
				// A failed conversion throws before the delete, so the original image is kept and
				// the request still names it.
				if (convertImageToPDF(fullFileName, newFullFileName) != 0)
					throw new IOException("Unable to convert " + fullFileName + " into PDF");
				Files.delete(path);

				path = Paths.get(fullFileName);

				fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".pdf";
				netPrintRequest.setFileName(fileName);
				netPrintRequest.setFullFileName(newFullFileName);
			}

		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when trying to convert image file into PDF: " + ex.getMessage());}
		}
		
		return netPrintRequest;
	}
	
	/**
	 * Convert only image file into PDF format.
	 * @param cloudPrintJob
	 * @return
	 */
	public synchronized CloudPrintJob getPDFFileNameForImage(CloudPrintJob cloudPrintJob){
		try {
			String fullFileName = "C://CloudPrinting//UploadedFiles//" + Integer.toString(cloudPrintJob.getKey()) +"_" + cloudPrintJob.getFileName();
			Path path = Paths.get(fullFileName);

			String fileName = cloudPrintJob.getFileName();
			if(	fullFileName.toLowerCase().endsWith(".png") || fullFileName.toLowerCase().endsWith(".gif")|| fullFileName.toLowerCase().endsWith(".jpg") || fullFileName.toLowerCase().endsWith(".jpeg") || fullFileName.toLowerCase().endsWith(".bmp") ){	
				String newFullFileName = fullFileName.substring(0, fullFileName.lastIndexOf(".")) + ".pdf";
				if (convertImageToPDF(fullFileName, newFullFileName) != 0)
					throw new IOException("Unable to convert " + fullFileName + " into PDF");
				Files.delete(path);

				path = Paths.get(fullFileName);

				fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".pdf";
				CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
				// The job is reloaded before editing, so the stored row's other fields are kept;
				// it is then reset to NEW with the PDF name and saved.
				cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				cloudPrintJob.setFileName(fileName);
				cloudPrintJob.setStatus(CloudPrintJobStatus.NEW);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
			}
			
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when trying to convert image file into PDF: " + ex.getMessage());}
			// The rejected status is set on the in-memory job only; this method does not persist
			// it.
			cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
		}
		
		return cloudPrintJob;
	}
	
	/**
	 * Writes the image onto a single Letter page with iText; returns 0 on success and -1 on any
	 * exception.
	 */
	private synchronized int convertImageToPDF(String fullFileName, String newFullFileName){
		int result = -1;
		try {
			Image image = Image.getInstance(fullFileName);
			Document document = new Document(PageSize.LETTER);
			PdfWriter.getInstance(document, new FileOutputStream(newFullFileName));
			document.newPage();
			document.open();

			// Images wider than 297 or taller than 420 points are scaled down to fit that box with
			// their proportions kept. Example: 600x400 becomes 297x198; smaller images keep their
			// size.
			if(image.getPlainWidth() > 297
					|| image.getPlainHeight() > 420) {
				image.scaleToFit (297, 420);
			}

			document.add(image);
			document.close();
			result = 0;
		} catch (Exception ex) {
			result = -1;
		}
		
		return result;
		
	}
	
	/**
	 * This method handles processing 
	 * 
	 * @param netPrintRequest
	 * @return
	 */	
	public NetPrintResponse getPrintResponse(NetPrintRequest netPrintRequest){
		// Stays null only if an exception escapes before the first send returns; callers must
		// allow for a null result.
		NetPrintResponse netPrintResponse = null;
		try {
			
			String fileName = netPrintRequest.getFileName();
			if(log.isDebugEnabled()) {log.debug("File name " + fileName + " is about to be processed.");}

			// Office uploads can take two passes: the first prints the office file so its spool
			// can be turned into a PDF, and unless the job is single-copy color that PDF is
			// printed again with options.
			if(	fileName.endsWith(".docx") || fileName.endsWith(".xlsx") || fileName.endsWith(".pptx") || fileName.endsWith(".doc") || fileName.endsWith(".xls") || fileName.endsWith(".ppt")) {
				
				// A .docx name is shortened to .doc before sending; handleFileNameJob later tries
				// the name plus x when deleting, which finds the .docx still on disk.
				if (fileName.endsWith("docx")){
					fileName = fileName.replace(".docx", ".doc");
					netPrintRequest.setFileName(fileName);
				}
				
				netPrintResponse = sendJobToPrint(netPrintRequest);
				if (netPrintResponse != null & netPrintResponse.getPrintJob() != null) {
					PrintJob newlySavedJob = handleFileNameJob(netPrintResponse, netPrintRequest);

					String docTitle = null;
					// A null job from handleFileNameJob means the spool file never became
					// readable; the response is returned carrying that null job.
					if (newlySavedJob != null) {
						docTitle = newlySavedJob.getDocumentTitle();
					} else {
						netPrintResponse.setPrintJob(newlySavedJob);
						return netPrintResponse;
					}
					
					// Single-copy color keeps the first print, and only the title changes.
					// Example: report.doc-CD becomes report.doc.pdf-CD.
					if (netPrintRequest.getCopies() == 1 && netPrintRequest.isColor())  {
						docTitle = docTitle.replace("-CD", ".pdf-CD");
						newlySavedJob.setDocumentTitle(docTitle);
						PrintJobDataBean printJobDataBean = new PrintJobDataBean();
						newlySavedJob = printJobDataBean.persist(newlySavedJob);
						netPrintResponse.setPrintJob(newlySavedJob);
					} else {
						// Otherwise the PDF made from the spool is printed again. Example: title
						// report.doc-CD gives report.doc.pdf, and the file PTJ<key>_report.doc.pdf
						// written by convertSpooltoPDF is moved into the upload folder.
						docTitle = docTitle.replace("-CD", ".pdf");
						String strFullFileName = "C://inetpub//wwwroot//Upload//Jobs\\PTJ" + newlySavedJob.getKey() + "_" + docTitle;
						
						Path processedFilePath = Paths.get(strFullFileName);
						String uploadedFileName = "C://CloudPrinting//UploadedFiles//" + docTitle;
						Path uploadedFilePath = Paths.get(uploadedFileName);	
						boolean fileMoved = moveFileWithRetry(processedFilePath,uploadedFilePath);
						
						if (fileMoved) {
							netPrintRequest.setFileName(docTitle);
							netPrintRequest.setFullFileName(uploadedFilePath.toString());
							
							//PREVENT THE JOB FROM BEING PROCESSED TWICE
							//dequeue the job
							DequeueJobsContext jobsContainer = new DequeueJobsContext();
							jobsContainer.addSettingForDequeuing(DequeueActionType.Discard);
							
							jobsContainer.add(DequeueActionType.Discard, netPrintResponse.getPrintJob().getKey());
							PrintJobManager.getInstance().dequeueAndArchiveJobs(jobsContainer, Account.NO_ACCOUNT_KEY, 1);
							
							// The second send sees a .pdf name, so it takes the PDF route with the
							// request's copies and pages, and it looks up a new spooled job.
							netPrintResponse = sendJobToPrint(netPrintRequest);
							
							newlySavedJob = handleFileNameJob(netPrintResponse, netPrintRequest);
						}
						// If the move failed, the response keeps the first pass's job as returned
						// by handleFileNameJob.
						netPrintResponse.setPrintJob(newlySavedJob);	
					}
				} else {
					log.debug("getPrintResponse: No proper response received");
				}
			} else {
				netPrintResponse = sendJobToPrint(netPrintRequest);
				
				// Non-office files need one pass; handleFileNameJob moves or converts the job's
				// file into the jobs folder.
				if (netPrintResponse != null && netPrintResponse.getPrintJob() != null) {
					PrintJob newlySavedJob = handleFileNameJob(netPrintResponse, netPrintRequest);
					netPrintResponse.setPrintJob(newlySavedJob);
				} else {
					if (log.isDebugEnabled()) {log.debug("getPrintResponse: no response is found");} 
				}
			} 
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when trying to get Print Response: " + ex.getMessage());}
		}
		
		return netPrintResponse;
	}

	
	/**
	 * Use for Cloud Printing and Normal File Name Printing
	 * 
	 * @param printResponse
	 * @param netPrintRequest
	 * @return
	 */
	private PrintJob handleFileNameJob(NetPrintResponse printResponse, NetPrintRequest netPrintRequest) {
		// Makes sure a PDF of the job ends up in the jobs folder as PTJ<key>_<name>. For
		// single-copy color with no page range, an uploaded PDF that still exists is moved there;
		// otherwise the uploaded original is deleted and the spool file is converted. The response
		// must carry a non-null job.
		PrintJob newlySavedJob = printResponse.getPrintJob();
		if (log.isDebugEnabled()) {log.debug("handleCloudPrintJob: starts handling newly saved job: " + newlySavedJob.getKey());}
		
		try {
			// The title is reduced to a file name by removing -CD and the upload folder path.
			// Example: report.pdf-CD becomes report.pdf.
			String fileName = newlySavedJob.getDocumentTitle();
			fileName = fileName.replace("-CD", "");
			fileName = fileName.replace("C:\\CloudPrinting\\UploadedFiles\\", "");
			
			// Titles starting with this fixed application prefix are turned back into a .doc file
			// name.
			if (fileName.startsWith("Microsoft Word")) {
				fileName = fileName.replace("Microsoft Word - ", "") + ".doc";
			}
			// Names of three characters or fewer return the job as is; a longer name without a dot
			// makes substring throw, and the catch returns the job unchanged.
			if (fileName.length() > 3) {
				String fileExtension = fileName.substring(fileName.lastIndexOf("."), fileName.length());
				log.debug("File Extention is "  + fileExtension);

				Path cloudPath = Paths.get("C://inetpub//wwwroot//Upload//Jobs\\PTJ" + newlySavedJob.getKey() + "_" + fileName);
				String fullFileName = "C://CloudPrinting//UploadedFiles//" + fileName;
				Path path = Paths.get(fullFileName);
				
				boolean printOption = true;
				// Only single-copy color with no page range skips the option route; more than 1
				// copy or any range keeps printOption true.
				if ((netPrintRequest.isColor() && netPrintRequest.getCopies() == 1) && StrUtil.isEmpty(netPrintRequest.getPages())) {
					printOption = false;
				}

				// A single-copy color PDF is moved as uploaded while it still exists; if it is
				// already gone, the spool is converted instead.
				if (fileExtension.equalsIgnoreCase(".pdf") && !printOption) {
					File pdfFile = new File(fullFileName);

					if (pdfFile.exists()) {
						if (log.isDebugEnabled()) {log.debug("handleCloudPrintJob PDF: moving " + fileName + " to the Uploaded dir");}
						moveFileWithRetry(path, cloudPath);
					} else {
						if (log.isDebugEnabled()) {log.debug("handleCloudPrintJob PDF: about to convert spool file for file " + fileName + " into PDF");}
						newlySavedJob = convertSpooltoPDF(newlySavedJob, fileName, 0);
					}
				} else {
					//Delete the original file
					File toDelete = new File(fullFileName.replace("-CD",""));
					if (toDelete.exists()) {
						deleteFileWithRetry(toDelete);
					} else { //otherwise try the name with an appended "x"
						// When the plain name is missing, the name plus x is tried, which matches
						// a .docx upload renamed to .doc by getPrintResponse.
						fullFileName = fullFileName + "x";
						toDelete = new File(fullFileName);
						if (toDelete.exists()) {
							path = Paths.get(fullFileName);
							deleteFileWithRetry(toDelete);
						}
					}

					if (log.isDebugEnabled()) {log.debug("handleCloudPrintJob: about to convert spool file for file " + fileName + " into PDF");}
					newlySavedJob = convertSpooltoPDF(newlySavedJob, fileName, 0);
				}
			}
		} catch (Exception exCP) {
			if (log.isDebugEnabled()) {log.debug("Exception while copying Cloud Printing Jobs");}
		}
		return newlySavedJob;
	}
	
	/**
	 * Check if the file exists before moving it to a different location
	 * 
	 * @param fromPath
	 * @param toPath
	 * @return
	 */
	public synchronized boolean moveFileWithRetry(Path fromPath, Path toPath) {
		// Returns true only when the target exists after the move. Files.move without options
		// throws if the target already exists, and that is caught and reported as false.
		boolean fileMoved = false;
		try {
			if (fromPath.toFile().exists()) {
				// move the file
				Files.move(fromPath,toPath);
				// check to see if file was move properly
				int count = 0;
				File toMove = toPath.toFile();
				// Checks up to 10 times, one second apart, for the target to show up before
				// reporting the result.
				while(!toMove.exists() && count< 10){
					count++;
					Thread.sleep(1000); // retry after one second
				}
				if (toMove.exists()) {
					if (log.isDebugEnabled()) {log.debug("moveFileWithRetry: moved file " + toMove.getName());}
					fileMoved = true;
				} else {
					if (log.isDebugEnabled()) {log.debug("moveFileWithRetry: did not move file " + toMove.getName());}	
				}
			} else {
				if (log.isDebugEnabled()) {log.debug("moveFileWithRetry: There is no file to move" + fromPath.toString());}	
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when moving files " + ex.getMessage());}
		}
		
		return fileMoved;
	}
	
	/**
	 * delete file if it exist
	 * @param toDelete
	 */
	public synchronized void deleteFileWithRetry(File toDelete){
		// Deletes once, then, while the file still shows as present, retries the delete up to 10
		// more times with a one-second pause after each; a delete that throws ends the method in
		// the catch.
		try {
			if (toDelete.exists()) {
				int count = 0;
				Files.delete(toDelete.toPath());
				while(toDelete.exists() && count< 10){
					count++;
					Files.delete(toDelete.toPath());
					Thread.sleep(1000);
				}
				if (toDelete.exists()) {
					if (log.isDebugEnabled()) {log.debug("deleteFileWithRetry: did not delete file " + toDelete.getName());}
				} else {
					if (log.isDebugEnabled()) {log.debug("deleteFileWithRetry: deleted file " + toDelete.getName());}
				}
			} else {
				if (log.isDebugEnabled()) {log.debug("deleteFileWithRetry: No file to be deleted" + toDelete.getName());}
			}
		} catch (Exception Ex) {
			if (log.isDebugEnabled()) {log.debug("Exception: while trying to delete file " + toDelete.getName());}
		}
	}
	
	/**
	 * This method run commands for GS to convert the SPl file to a PDF file.
	 * 
	 * @param newlySavedJob
	 * @param fileName
	 * @param cloudPrintJobID
	 * @return
	 */
	public synchronized PrintJob convertSpooltoPDF(PrintJob newlySavedJob, String fileName, int cloudPrintJobID){
		
		// Returns null only when the spool file never became writable. When the converter exits
		// non-zero it returns the job unchanged; otherwise it returns the job with its -CD title,
		// persisted.
		try {
			if (log.isDebugEnabled()) {log.debug("About to convert SPL file into PDF for the PrintJob: " + newlySavedJob.getKey() + " with the file name: " + fileName);}

			String pdfFileName = null;
			// The spool file is found by the job number padded to five digits. Example: job number
			// 42 reads 00042.SPL.
			String splFileName = "C:\\Windows\\System32\\spool\\PRINTERS\\" + intToString(newlySavedJob.getJobNo(), 5) + ".SPL";
			
			// A positive cloud id sends the PDF to the upload folder as <id>_<name>, otherwise to
			// the jobs folder as PTJ<key>_<name>. Example: key 7 and report.doc give
			// PTJ7_report.doc.pdf.
			if (cloudPrintJobID > 0) {
				pdfFileName = "C:\\CloudPrinting\\UploadedFiles\\" + cloudPrintJobID + "_" + fileName;	
			} else {
				pdfFileName = "C:\\inetpub\\wwwroot\\Upload\\Jobs\\PTJ" + newlySavedJob.getKey() + "_" + fileName;
			}

			if (!fileName.toLowerCase().endsWith(".pdf")) {
				pdfFileName = pdfFileName + ".pdf"; 
			} 
			// The converter must not read the spool while it is still being written; this waits up
			// to about ten seconds.
			if (! isCompletelyWrittenWithRetry(splFileName)) {
				if (log.isDebugEnabled()) {log.debug("convertSpooltoPDF: SPL file wasn't completely written!!");}
				return null;
			}
			
			String[] cmd = {"C:\\GS4\\PCL6_2_PDF\\Win32_PCLtoPDF\\ghostpcl-9.27-win32\\gpcl6win32.exe", "-dNOPAUSE", "-sDEVICE=pdfwrite", "-sOutputFile=" + pdfFileName, splFileName};
			if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
				log.debug("The command for converting SPL into PDF is: " + String.join(" ", cmd));
			}
			try {
				int result = PrintFile.getInstance().runCommand(cmd);
				if (log.isDebugEnabled()) {log.debug("Send command to convert SPL file into PDF for the PrintJob: " + newlySavedJob.getKey() + " with the file name: " + fileName + " and the result is " + result);}
				// A non-zero exit returns before the title update, so the job keeps its current
				// title and is not persisted here.
				if (result != 0) {
					return newlySavedJob;
				}
				int counter = 0;
				File pdfFullFile = new File(pdfFileName);
				// The output is polled up to 10 times with 2-second pauses, about 20 seconds; a
				// missing PDF is only logged, and the job still gets its -CD title.
				while (!pdfFullFile.exists() && counter < 10) {
					counter++;
					if (log.isDebugEnabled()) {log.debug("The SPL wasn't converted into " + pdfFileName + " and sleeping for 2 sec with counter: " + counter);}
					Thread.sleep(2000); // let the convertion finishes
				}				

				if (pdfFullFile.exists()) {
					if (log.isDebugEnabled()) {log.debug("SPL file was converted properly for PrintJob Key: " + newlySavedJob.getKey());}
				} else {
					if (log.isDebugEnabled()) {log.debug("SPL file was NOT converted properly for PrintJob Key: " + newlySavedJob.getKey() + "!!!");}
				}
			} catch (Exception exSPLtoPDF) {
				if (log.isDebugEnabled()) {log.debug("Exception when trying to convert into PDF: " + exSPLtoPDF.getMessage());}
			}
			
			// The new title is built from fileName, not the old title. Example: fileName
			// report.doc gives report.doc-CD, which handleFileNameJob and getPrintResponse later
			// strip back.
			if (!newlySavedJob.getShortDocumentTitle().endsWith("-CD")){
				newlySavedJob.setDocumentTitle(fileName + "-CD");
				newlySavedJob = (new PrintJobDataBean()).persist(newlySavedJob);
			}	
			
		} catch (Exception exCP) {
			if (log.isDebugEnabled()) {log.debug("Exception while copying Cloud File");}
		}
		
		return newlySavedJob;
	}
	
	
	/**
	 * Left-pads the number with zeros to the given number of digits
	 * 
	 * @param num
	 * @param digits
	 * @return
	 */
	public String intToString(int num, int digits) {
		// Pads with zeros up to the width, using the base-10 digit count. Example: num 42 and
		// digits 5 give log10 1, zeroes 3, result 00042. Numbers already at or above the width get
		// no padding.
		StringBuffer s = new StringBuffer(digits);
		int zeroes = digits - (int) Math.log10(num) - 1;
		for (int i = 0; i < zeroes; i++) {
			s.append(0);
		}
		return s.append(num).toString();
	}

	/**
	 * Treats the file as finished when it exists and can be opened for read-write; a failure to
	 * open, such as a file still held by its writer, returns false. No data is read, and the
	 * stream is closed right away.
	 */
	private boolean isCompletelyWritten(File file) {
	    RandomAccessFile stream = null;
	    if (!file.exists())
	        return false;
	    try {
	        stream = new RandomAccessFile(file, "rw");
	        return true;
	    } catch (Exception e) {
	        if (log.isDebugEnabled()) {log.info("Skipping file " + file.getName() + " for this iteration due it's not completely written");} 
	    } finally {
	        if (stream != null) {
	            try {
	                stream.close();
	            } catch (IOException e) {
	                if (log.isDebugEnabled()) {log.error("Exception during closing file " + file.getName());}
	            }
	        }
	    }
	    return false;
	}
		
	/**
	 * Check if the SLP file was completely written to retry checking it until it was completely written without error thrown.
	 * @return
	 */
	public boolean isCompletelyWrittenWithRetry(String fileName) {
		// Allows up to ten one-second waits for the file to become openable, then returns the
		// result of one last check; false means it stayed missing or unwritable for about ten
		// seconds.
		File fileToCheck = new File(fileName); 
		try {
			int counter = 0;
			while(!isCompletelyWritten(fileToCheck) && counter < 10){
				counter ++;
				Thread.sleep(1000);
			}
		} catch (Exception Ex) {
			if (log.isDebugEnabled()) {log.debug("Exception: while trying to check if the file is completely written: " + fileName);}
		}
		
		return isCompletelyWritten(fileToCheck);	
	}
	


	private int generateSubmitID () {
		// Math.random is in [0,1), so the result is a six-digit number from 100000 to 999999.
		return (int)(Math.random() * 900000 +100000); 
	}
	
	/**
	 * Go to the Data Base to check if that number is used already.
	 * 
	 * @return
	 */
	public int generateUniqueSubmitID () {
		// Checks a drawn id against stored cloud jobs once; if it is taken, a new id is drawn and
		// returned without another check, and a failed lookup keeps the first id.
		int uID = generateSubmitID();
		CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
		
		try {
			CloudPrintJob cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJobWithSubmitID(uID);
			if(cloudPrintJob != null){
				uID = generateSubmitID();
			} 
		} catch (Exception ex) {}
		
		return uID;
	}
	
	/**
	 * Sends an MS Office file directly to the printer and converts the resulting spool file into PDF
	 * 
	 * @param cloudPrintJob
	 * @param serverKey
	 * @param queueNo
	 * @param cloudPrintJobDataBean
	 * @return
	 */
	public synchronized CloudPrintJob getPDFFileForMS(CloudPrintJob cloudPrintJob, int serverKey, int queueNo, CloudPrintJobDataBean cloudPrintJobDataBean){
		// Prints the uploaded office file through the helper jar, waits for its spooled job and
		// turns that spool into a PDF. Jobs that are color, duplex and have no page range finish
		// here as READY or WAITING_FOR_PRINTNAME; any other job is reset to NEW with a PDF name,
		// and its queue job is discarded.
		try{
			String fileName = Integer.toString(cloudPrintJob.getKey()) +"_" + cloudPrintJob.getFileName();
			String fullFileName = "C://CloudPrinting//UploadedFiles//" + fileName;
			File file = new File(fullFileName);
			// A missing upload is saved as FILE_NOT_FOUND before returning.
			if (!file.exists()) {
				cloudPrintJob.setStatus(CloudPrintJobStatus.FILE_NOT_FOUND);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				return cloudPrintJob;
			}
			
			directPrint(fullFileName);
			
			// Polls the given server and queue for the spooled job; this can block for many
			// minutes.
			PrintJob printJob = getPrintedPrintJob(fileName, fullFileName, serverKey, queueNo, 0);
			
			// The cloud job is reloaded so later changes start from the stored row.
			cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
			
			// This rejected status is not persisted here; the caller gets it on the returned
			// object.
			if (printJob == null) {
				cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				return cloudPrintJob;
			}
			
			boolean printWithOption = false;

			
			// The three checks set the flag unless the job is color, duplex and without a page
			// range. Example: a color simplex job sets it through the second check.
			if (!printWithOption && !cloudPrintJob.isColor()) {
				printWithOption = true;
			} 
			
			if (!printWithOption && !cloudPrintJob.isDuplex()) {
				printWithOption = true;
			} 
			
			if (!printWithOption && !StrUtil.isEmpty(cloudPrintJob.getPageRange())) {
				printWithOption = true;
			} 
			
			if (!printWithOption) {
				String newFileName = cloudPrintJob.getFileName();
				newFileName = newFileName.substring(0, newFileName.lastIndexOf(".")) + ".pdf";
				
				printJob = updatePrintJobUserInfo(printJob, cloudPrintJob.getSiteCode(), cloudPrintJob.getPrintName(), cloudPrintJob.getPassCode(), newFileName, cloudPrintJob.getPageRange());
				
				// The uploaded office file is removed once user info is on the job; from here on
				// only the spool is used.
				deleteFileWithRetry(new File(fullFileName));
				int copies = cloudPrintJob.getCopies();

				// Cost is multiplied and copies are set only while the spooled job still shows 1
				// copy, so a job scaled once is not scaled again.
				if (copies > 1 && printJob.getCopies() == 1) {
					printJob.setTotalCost(printJob.getTotalCost().multiply(copies));
					printJob.setCopies(copies);
					printJob = (new PrintJobDataBean()).persist(printJob);
				}
				
				cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
						
				// Without a print name the PDF goes to the upload folder under the cloud key to
				// wait for a name; with one it goes to the jobs folder, and the spool is rewritten
				// for the print name.
				if (StrUtil.isEmpty(cloudPrintJob.getPrintName())) {
					cloudPrintJob.setStatus(CloudPrintJobStatus.WAITING_FOR_PRINTNAME);
					cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					cloudPrintJob.setFileName(newFileName);
					printJob = convertSpooltoPDF(printJob, cloudPrintJob.getFileName(), cloudPrintJob.getKey());
				} else {
					printJob = convertSpooltoPDF(printJob, cloudPrintJob.getFileName(), 0);	
					updateSpoolUserInfo(printJob, cloudPrintJob, cloudPrintJob.getCopies());
					cloudPrintJob.setStatus(CloudPrintJobStatus.READY);
					cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				}
				
				cloudPrintJob.setPrintjobKey(printJob.getKey());
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
			} else { // the job is discarded and the cloud job is set back to NEW
				String newFileName = cloudPrintJob.getFileName();
				newFileName = newFileName.substring(0, newFileName.lastIndexOf(".")) + ".pdf";
				cloudPrintJob.setFileName(newFileName);
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				// The PDF is written to the upload folder as <cloud key>_<name>.pdf, the same path
				// pattern the cloud methods use to read uploads.
				printJob = convertSpooltoPDF(printJob, cloudPrintJob.getFileName(), cloudPrintJob.getKey());
				cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				cloudPrintJob.setStatus(CloudPrintJobStatus.NEW);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				
				DequeueJobsContext jobsContainer = new DequeueJobsContext();
				jobsContainer.addSettingForDequeuing(DequeueActionType.Discard);
				
				jobsContainer.add(DequeueActionType.Discard, printJob.getKey());
				PrintJobManager.getInstance().dequeueAndArchiveJobs(jobsContainer, Account.NO_ACCOUNT_KEY, 1);
			}

			 
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception while converting MS file into PDF: " + ex.getMessage());}
		}
		return cloudPrintJob;
	}
		
	
	/**
	 * 
	 * @param fullFileName
	 * @param cloudPJID
	 * @return
	 */
	private int convertOfficeToPDF(String fullFileName, int cloudPJID){
		// 100 is returned if anything throws before the process runs; callers treat any value
		// above 0 as failure.
		int result = 100;
		try {
						
			String newFileName=fullFileName;
			// The output sits beside the input with a .pdf extension. Example: 42_report.docx
			// gives 42_report.pdf.
			newFileName = newFileName.substring(0, newFileName.lastIndexOf(".")) + ".pdf";
			
			List<String> cmd = new ArrayList<String>();
			cmd.add("C:\\GS4\\bin\\OfficeToPDF.exe");
			cmd.add(fullFileName);
			cmd.add(newFileName);

			if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
				// The flags follow the two file paths; /verbose is added only when extreme logging
				// is enabled.
				cmd.add("/verbose");
			}
			cmd.add("/print");
			cmd.add("/pdfa");

			if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {log.debug("About to convert MS Doc to PDF CMD: " + String.join(" ", cmd));}
			
			result = runCommand(cmd.toArray(new String[0]));

			if (log.isDebugEnabled()) {log.debug("Result for converting OfficeToPDF is " + result + " for Cloud Print Job ID: " + cloudPJID);}

		} catch (Exception printExc) {
			if (log.isDebugEnabled()) {log.debug("Exception while trying convert Office Document to PDF: " + printExc.getMessage());}		
		}
		return result;
	}	
	
	/**
	 * 
	 * @param passCode
	 * @return
	 */
	public synchronized String convertPasscodeForXerox(String passCode){
		// Turns each of up to ten decimal digits into two upper-case hex characters by adding it
		// to or subtracting it from that position's base value, with fixed adjustments for some
		// digits. Example: 12 gives 64+1=65 (41) and 91-2=89 (59), so 4159. A non-digit makes
		// Integer.parseInt throw to the caller, and a null pass code throws as well.
		Integer[] baseIntArray = new Integer[10];
		
		baseIntArray[0] =  64;
		baseIntArray[1] =  91;
		baseIntArray[2] =  84;
		baseIntArray[3] =  85;
		baseIntArray[4] =  64;
		baseIntArray[5] =  91;
		baseIntArray[6] =  84;
		baseIntArray[7] =  85;
		baseIntArray[8] =  64;
		baseIntArray[9] =  91;
		
		String password = "";
		
		for (int i=0; i<passCode.length(); i++)
		{
		  String charString = passCode.substring(i,i+1);
		  Integer charInt = Integer.parseInt(charString);
		  
		  Integer charPassInt = 0;
		  
		  // Positions 0, 4 and 8 only add. Positions 1, 5 and 9 subtract and then add 8 for digits
		  // 4-7. Positions 2 and 6 add and then take 8 back for digits 4-7. Positions 3 and 7
		  // subtract, then add 4 for digits 2, 3, 6 and 7 or 16 for 8 and 9.
		  switch (i){
		  	case 0:
		  		charPassInt = baseIntArray[i] + charInt;
		  		password = password + Integer.toHexString(charPassInt);
		  		break;
		  	case 1:
		  		charPassInt = baseIntArray[i] - charInt;
		  		if (charInt > 3 && charInt < 8) {
		  			password = password + Integer.toHexString(charPassInt+8);
		  		} else {
		  			password = password + Integer.toHexString(charPassInt);
		  		}
		  		break;
		  	case 2:
		  		charPassInt = baseIntArray[i]+ charInt;
		  		if (charInt > 3 && charInt < 8) {
		  			password = password + Integer.toHexString(charPassInt-8);
		  		} else {
		  			password = password + Integer.toHexString(charPassInt);
		  		}
		  		break;
		  	case 3:
		  		charPassInt = baseIntArray[i] - charInt;
		  		if (charInt == 2 || charInt == 3 || charInt == 6 || charInt == 7) {
		  			password = password + Integer.toHexString(charPassInt+4);
		  		} else if (charInt == 8  || charInt == 9) {
		  			password = password + Integer.toHexString(charPassInt+16);
		  		} else {
		  			password = password + Integer.toHexString(charPassInt);
		  		}
		  		break;
		  	case 4:
		  		charPassInt = baseIntArray[i] + charInt;
		  		password = password + Integer.toHexString(charPassInt);
		  		break;
		  	case 5:
		  		charPassInt = baseIntArray[i] - charInt;
		  		if (charInt > 3 && charInt < 8) {
		  			password = password + Integer.toHexString(charPassInt+8);
		  		} else {
		  			password = password + Integer.toHexString(charPassInt);
		  		}
		  		break;
		  	case 6:
		  		charPassInt = baseIntArray[i]+ charInt;
		  		if (charInt > 3 && charInt < 8) {
		  			password = password + Integer.toHexString(charPassInt-8);
		  		} else {
		  			password = password + Integer.toHexString(charPassInt);
		  		}
		  		break;
		  	case 7:
		  		charPassInt = baseIntArray[i] - charInt;
		  		if (charInt == 2 || charInt == 3 || charInt == 6 || charInt == 7) {
		  			password = password + Integer.toHexString(charPassInt+4);
		  		} else if (charInt == 8  || charInt == 9) {
		  			password = password + Integer.toHexString(charPassInt+16);
		  		} else {
		  			password = password + Integer.toHexString(charPassInt);
		  		}
		  		break;
		  	case 8:
		  		charPassInt = baseIntArray[i] + charInt;
		  		password = password + Integer.toHexString(charPassInt);
		  		break;
		  	case 9:
		  		charPassInt = baseIntArray[i] - charInt;
		  		if (charInt > 3 && charInt < 8) {
		  			password = password + Integer.toHexString(charPassInt+8);
		  		} else {
		  			password = password + Integer.toHexString(charPassInt);
		  		}
		  		break;
		  		
		  		// Digits from the eleventh on add nothing to the result.
		  		default:
		  			break;
		  	}	
		}
		return password.toUpperCase();
	}
	
	/**
	 * 
	 * @param printJob
	 * @return
	 */
	public synchronized boolean updateSecureUser(PrintJob printJob, CloudPrintJob cloudPrintJob, int copies) {

		// Copies the captured spool file to PTJ<key>_.SPL in the jobs folder, rewritten with the
		// print name, pass code, hold, duplex and copy settings the device's vendor code calls
		// for, and returns whether the output copy checked out. Vendor codes 2, 3, 5, 6, 9 and 10
		// use their own helpers; any other code takes the inline rewrite below. Devices marked for
		// PDF output only succeed without a rewrite.
		String printName = PrintFileNoSync.jobControlText(cloudPrintJob.getPrintName());
		String passCode = PrintFileNoSync.jobControlText(cloudPrintJob.getPassCode());
		boolean duplex = cloudPrintJob.isDuplex();
		String cloudPrinterIDStr = cloudPrintJob.getSiteCode();
		boolean success = false;
		boolean sendingToPrintMgmt = false;
		InputStream 		inputStreamSpool 	= null;
		OutputStream		outputStreamSpool	= null;
		
		// The spool file is only read; the changes go into the new file in the jobs folder.
		String spoolFileName = "C:\\Windows\\System32\\spool\\PRINTERS\\" + intToString(printJob.getJobNo(), 5) + ".SPL";

		File file = new File(spoolFileName);
		String outputFileName = "C://inetpub//wwwroot//Upload//Jobs//PTJ" + printJob.getKey() + "_" + ".SPL";
		
		try {

				// 1 is the default vendor code when the device's queue gives none above 1.
				int securePRINTVendor = 1;
				PrintQueue securePRINTQueue = null;
				
				ZPayDevice cloudPrinter = (new ZPayDeviceDataBean()).getZPayDeviceByName(cloudPrinterIDStr);
				
				try {
					// Devices with a mobile-service queue number of 1 or less keep vendor 1 and
					// never turn on print-management output.
					if (cloudPrinter != null && cloudPrinter.getMobileServiceQueueNo() > 1) {
						securePRINTQueue = new PrintQueueDataBean().getPrintQueueNo(cloudPrinter.getMobileServiceQueueNo());
						if (securePRINTQueue != null && securePRINTQueue.getSecurePrintVendor() > 1) {
							securePRINTVendor = securePRINTQueue.getSecurePrintVendor();
						}
						// sendingToPrintMgmt switches the rewrites from a held private job to
						// print-management job fields.
						sendingToPrintMgmt = cloudPrinter.isPrintVendor();
					}
				} catch (Exception ex) {}
				
				if (cloudPrinter == null) {
					if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
						log.debug("Cloud Printer is null");
					}
				}  else if (securePRINTQueue != null) {
					if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
						log.debug("Clould Printer Name is: " + cloudPrinter.getNotes() + " and the Print Queue is " +securePRINTQueue.getQueueName());
					}
				}
				
				// The stored cloud job is set to 1 copy; the count is written into the spool
				// instead, or made into extra cloud jobs by handleCloudPrintName for READY jobs.
				if (cloudPrintJob.getCopies() > 1) { //change the copies to 1
					cloudPrintJob.setCopies(1);
					cloudPrintJob = (new CloudPrintJobDataBean()).persist(cloudPrintJob);
				}
				
				if (1 == securePRINTVendor) {
					if (cloudPrintJob.getCopies() > 1) { //change the copies to 1
						cloudPrintJob.setCopies(1);
					} 
					cloudPrintJob = (new CloudPrintJobDataBean()).persist(cloudPrintJob);
				}
				
				
				// Devices for PDF output only need no spool changes and count as success.
				if (cloudPrinter != null && cloudPrinter.isPdfOutputOnly()) {
					success = true;
				} else {
				
					if (5 == securePRINTVendor) {
						// The helper returns a wrapped stream; nothing is written until
						// IOUtils.copy reads it into the output file.
						inputStreamSpool = new FileInputStream(file);
						inputStreamSpool = addHPSecurePrintEntries(inputStreamSpool, printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(), cloudPrintJob, sendingToPrintMgmt);
						outputStreamSpool = new FileOutputStream(outputFileName);
						if (log.isDebugEnabled()) {log.debug("Creating temp file for HP Secure Print user: " + printName);}
						IOUtils.copy(inputStreamSpool, outputStreamSpool);
						success = FileUtil.checkFileCopy(outputFileName);
					} else if (6 == securePRINTVendor) {
						inputStreamSpool = new FileInputStream(file);
						inputStreamSpool = addCanonSecurePrintEntries(inputStreamSpool, printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(), cloudPrintJob, sendingToPrintMgmt);
						outputStreamSpool = new FileOutputStream(outputFileName);
						if (log.isDebugEnabled()) {log.debug("Creating temp file for Canon Secure Print user: " + printName);}
						IOUtils.copy(inputStreamSpool, outputStreamSpool);
						success = FileUtil.checkFileCopy(outputFileName);
					} else if (9 == securePRINTVendor) {
						inputStreamSpool = new FileInputStream(file);
						inputStreamSpool = addBrotherSecurePrintEntries(inputStreamSpool, printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(), cloudPrintJob, sendingToPrintMgmt);
						outputStreamSpool = new FileOutputStream(outputFileName);
						if (log.isDebugEnabled()) {log.debug("Creating temp file for Brother Secure Print user: " + printName);}
						IOUtils.copy(inputStreamSpool, outputStreamSpool);
						success = FileUtil.checkFileCopy(outputFileName);
					} else if (2 == securePRINTVendor) {
						inputStreamSpool = new FileInputStream(file);
						inputStreamSpool = addKyoceraSecurePrintEntries(inputStreamSpool, printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(), cloudPrintJob, sendingToPrintMgmt);
						outputStreamSpool = new FileOutputStream(outputFileName);
						if (log.isDebugEnabled()) {log.debug("Creating temp file for Kyocera Secure Print user: " + printName);}
						IOUtils.copy(inputStreamSpool, outputStreamSpool);
						success = FileUtil.checkFileCopy(outputFileName);
					} else if (10 == securePRINTVendor) { // Xerox GPD
						inputStreamSpool = new FileInputStream(file);
						inputStreamSpool = addXeroxGPDSecurePrintEntries(inputStreamSpool, printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(), cloudPrintJob, sendingToPrintMgmt);
						outputStreamSpool = new FileOutputStream(outputFileName);
						if (log.isDebugEnabled()) {log.debug("Creating temp file for Kyocera Secure Print user: " + printName);}
						IOUtils.copy(inputStreamSpool, outputStreamSpool);
						success = FileUtil.checkFileCopy(outputFileName);
					} else if (3 == securePRINTVendor) { // XEROX
						inputStreamSpool = new FileInputStream(file);
						inputStreamSpool = addXeroxSecurePrintEntries(inputStreamSpool, printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(), sendingToPrintMgmt);
						outputStreamSpool = new FileOutputStream(outputFileName);
						if (log.isDebugEnabled()) {log.debug("Creating temp file for Secure Print user: "+printName);}
						IOUtils.copy(inputStreamSpool, outputStreamSpool);
						success = FileUtil.checkFileCopy(outputFileName);
					} else {
						// A spool that already contains the KMUSERKEY2 line is not rewritten
						// again; in that case nothing is written and the method returns false.
						if (isKMUserUpdated(file)) {
							if (log.isDebugEnabled()) {log.debug("Already added KM Secure Print user: " + printName);}
						} else {
							inputStreamSpool = new FileInputStream(file);
											
							// The upload folder path and the <cloud key>_ prefix are removed.
							// Example: <upload folder>42_report.pdf becomes report.pdf.
							String fileDirSearch = BASE_FILE_DIR;
							String fileDirReplace = "";
							byte[] searchDirName = fileDirSearch.getBytes("UTF-8");
							byte[] replaceDirName = fileDirReplace.getBytes("UTF-8");
							inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);

							String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) +"_";
							String fileNameReplace = "";
							byte[] searchFileName = fileNameSearch.getBytes("UTF-8");
							byte[] replaceFileName = fileNameReplace.getBytes("UTF-8");
							inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);
							
							// The KMCOETYPE = 2 line is the anchor; its replacement carries either
							// the private-hold user and optional pass code lines or the
							// print-management job fields, joined with the platform line
							// separator.
							byte[] search = "@PJL SET KMCOETYPE = 2".getBytes("UTF-8");
							String replacementStr = "";
							
							if (!sendingToPrintMgmt) {
								if (log.isDebugEnabled()) {log.debug("Adding Secure Print user: " + printName);}
								replacementStr = "@PJL SET KMCOETYPE = 0" + System.lineSeparator() + "@PJL SET KMJOBID = \"" + printName + "\"" + System.lineSeparator() + "@PJL SET KMUSERKEY2 = \"" + printName + "\"" + System.lineSeparator() + "@PJL SET HOLDTYPE = PRIVATE" + System.lineSeparator() + "@PJL SET KLOGINID = \"" + printName + "\"";
								if (!StrUtil.isEmpty(passCode)) {
									replacementStr = replacementStr + System.lineSeparator() + "@PJL SET HOLDKEY2 = \"" + passCode + "\"" + System.lineSeparator() + "@PJL SET KLOGINPWD = \"" + passCode + "\"";
								}
							} else {
								replacementStr = "@PJL SET KMCOETYPE = 2" + System.lineSeparator() + "@PJL SET PON_JOB = \"" + 1 + "\"" + System.lineSeparator() + "@PJL SET PON_JOBOWNER = \"" + printName + "\"" + System.lineSeparator() + "@PJL SET PON_JOBNAME = \"" + cloudPrintJob.getFileName().replace(".pdf", "") + "\"" + System.lineSeparator() +  "@PJL SET PON_HOSTNAME = \"zPrintCloud\"";
							}
							
							byte[] replacement = replacementStr.getBytes("UTF-8");
							
							inputStreamSpool = new ReplacingInputStream(inputStreamSpool, search, replacement);
							
							// HOLD OFF becomes ON only for held private jobs; print-management
							// output keeps the spool's setting.
							byte[] searchHoldOff = "@PJL SET HOLD = OFF".getBytes("UTF-8");
							byte[] replaceHoldOn = "@PJL SET HOLD = ON".getBytes("UTF-8");
							
							if (!sendingToPrintMgmt) {
								inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchHoldOff, replaceHoldOn);
							}
							
							// Duplex is forced to match the request in both directions.
							if (duplex) {
								byte[] searchSimplex = "@PJL SET DUPLEX = OFF".getBytes("UTF-8");
								byte[] replaceDuplex = "@PJL SET DUPLEX = ON".getBytes("UTF-8");
								inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchSimplex, replaceDuplex);
							} 
							else
							{
								byte[] searchDuplex = "@PJL SET DUPLEX = ON".getBytes("UTF-8");
								byte[] replaceSimplex = "@PJL SET DUPLEX = OFF".getBytes("UTF-8");
								inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDuplex, replaceSimplex);
							}
								
							// The spool's user name line is expected to hold the configured cloud
							// login; it is swapped for the print name.
							String userNameSearch = "@PJL SET USERNAME = " + "\"" + SystemProperties.getInstance().getNetzcorepayCloudLogin() +"\"";
							String userNameReplace = "@PJL SET USERNAME = " + "\"" + printName+"\"";
							
							byte[] searchUserName = userNameSearch.getBytes("UTF-8");
							byte[] replaceUserName = userNameReplace.getBytes("UTF-8");
							inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);
							
							// Copies are set twice: in the PJL QTY line, and in the binary data by
							// patching the byte found before the sequence 0, -8, 49.
							if (copies > 1) {
								String copiesSearch = "@PJL SET QTY = 1";
								String copiesReplace = "@PJL SET QTY = " + copies;
								
								byte[] copySearch = copiesSearch.getBytes("UTF-8");
								byte[] copyReplacement = copiesReplace.getBytes("UTF-8");
								inputStreamSpool = new ReplacingInputStream(inputStreamSpool, copySearch, copyReplacement);
								
								// The whole rewritten stream is buffered in memory so the binary
								// byte can be patched; the QTY change is already in these bytes.
								ByteArrayOutputStream bos = new ByteArrayOutputStream();

								int nextByte;
								while ((nextByte = inputStreamSpool.read()) != -1) {
									bos.write(nextByte);
								}
								bos.flush();
								byte[] currentArray = bos.toByteArray();
								byte[] newArray = new byte[currentArray.length];
								// replace the copies byte that precedes the 0x00 0xF8 0x31 sequence
								for(int i=0; i< currentArray.length; i++){
									// A byte equal to 1 followed by 0, -8 and 49 gets the copy
									// count cast to byte, so counts above 127 wrap negative.
									// Example: bytes 01 00 F8 31 with copies 3 become 03 00 F8 31.
									if (currentArray[i] == 49 && currentArray[i-1] == -8 && currentArray[i-2] == 0 && currentArray[i-3] == 1){
										newArray[i] = 49;
										newArray[i-1] = -8;
										newArray[i-2] = 0;
										newArray[i-3] = (byte)copies;
									} else {
										newArray[i] = currentArray[i];	
									}
								}	
								if (bos != null) { 
									bos.close();
								}
								inputStreamSpool = new ByteArrayInputStream(newArray);
							}
							
							outputStreamSpool = new FileOutputStream(outputFileName);
							if (log.isDebugEnabled()) {log.debug("Creating temp file for Secure Print user: " + printName);}
							IOUtils.copy(inputStreamSpool, outputStreamSpool);
							success = FileUtil.checkFileCopy(outputFileName);
						}
					}
				
				}
		}catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception: " +ex.getMessage());}
		} finally { 
			// Input and output streams are closed here on every path, whether or not the copy
			// succeeded.
			try {
				if(inputStreamSpool != null){
					inputStreamSpool.close();
				}
				if(outputStreamSpool != null){
					outputStreamSpool.close();
				}
				if (log.isDebugEnabled()) {log.debug("About to delete the temp file for Secure Print user: " + printName);}	
			} catch(Exception exf){
				if (log.isDebugEnabled()) {log.debug("update Secure User in finally: Exception: Deleting the temp file" + exf.getMessage());}
			}		
		}
		return success;	
	}
	
	/**
	 * 
	 * @param inputStreamSpool
	 * @param printJob
	 * @param printName
	 * @param passCode
	 * @param duplex
	 * @param copies
	 * @param color
	 * @return
	 */
	private InputStream addXeroxGPDSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color, CloudPrintJob cloudPrintJob, boolean sendingToPrintMgmt) {
		// For vendor 10: removes the upload folder path and the <cloud key>_ prefix, swaps the
		// configured cloud login for the print name, and raises QTY=1 to the requested copies.
		// Pass code, duplex and hold are left as spooled, and QTY is matched without spaces around
		// the equals sign.
		try {
			String fileDirSearch = BASE_FILE_DIR;
			String fileDirReplace = "";
			byte[] searchDirName = fileDirSearch.getBytes("UTF-8");
			byte[] replaceDirName = fileDirReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);
			
			String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) +"_";
			String fileNameReplace = "";
			byte[] searchFileName = fileNameSearch.getBytes("UTF-8");
			byte[] replaceFileName = fileNameReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);
			
			// The search is the bare login text, not a full USERNAME line.
			String userNameSearch = SystemProperties.getInstance().getNetzcorepayCloudLogin();
			String userNameReplace = printName;
			
			byte[] searchUserName = userNameSearch.getBytes("UTF-8");
			byte[] replaceUserName = userNameReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);
			
			if (copies > 1) {
				String copiesSearch = "@PJL SET QTY=1";
				String copiesReplace = "@PJL SET QTY=" + copies;

				byte[] copySearch = copiesSearch.getBytes("UTF-8");
				byte[] copyReplacement = copiesReplace.getBytes("UTF-8");
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, copySearch, copyReplacement);
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when adding Brother Secure Print attributes: " + ex.toString());}		
		}
		return inputStreamSpool;	
	}
	
	/**
	 * 
	 * @param inputStreamSpool
	 * @param printJob
	 * @param printName
	 * @param passCode
	 * @param duplex
	 * @param copies
	 * @param color
	 * @return
	 */
	private InputStream addHPSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color, CloudPrintJob cloudPrintJob, boolean sendingToPrintMgmt) {
		// For vendor 5: the same path and prefix removal and login swap, then the configured cloud
		// server name is replaced by a fixed host string; copies, duplex, hold and pass code are
		// left as spooled.
		try {
			String fileDirSearch = BASE_FILE_DIR;
			String fileDirReplace = "";
			byte[] searchDirName = fileDirSearch.getBytes("UTF-8");
			byte[] replaceDirName = fileDirReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);
			
			String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) +"_";
			String fileNameReplace = "";
			byte[] searchFileName = fileNameSearch.getBytes("UTF-8");
			byte[] replaceFileName = fileNameReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);
			
			String userNameSearch = SystemProperties.getInstance().getNetzcorepayCloudLogin();
			String userNameReplace = printName;
			
			
			byte[] searchUserName = userNameSearch.getBytes("UTF-8");
			byte[] replaceUserName = userNameReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);
		
			String serverSearch = SystemProperties.getInstance().getNetzcorepayCloudServerName();
			String serverReplace = "zPrintCloud";
			
			byte[] searchServer = serverSearch.getBytes("UTF-8"); 
			byte[] replaceServer = serverReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchServer, replaceServer);

		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when adding HP Secure Print attributes: " + ex.toString());}		
		}
		return inputStreamSpool;	
	}
	
	/**
	 * 
	 * @param inputStreamSpool
	 * @param printJob
	 * @param printName
	 * @param passCode
	 * @param duplex
	 * @param copies
	 * @param color
	 * @return
	 */
	private InputStream addCanonSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color, CloudPrintJob cloudPrintJob, boolean sendingToPrintMgmt) {
		// For vendor 6: path and prefix removal, duplex forced to the request with the no-space
		// DUPLEX=ON/OFF form, then the login swap.
		try {
			String fileDirSearch = BASE_FILE_DIR;
			String fileDirReplace = "";
			byte[] searchDirName = fileDirSearch.getBytes("UTF-8");
			byte[] replaceDirName = fileDirReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);
			
			String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) +"_";
			String fileNameReplace = "";
			byte[] searchFileName = fileNameSearch.getBytes("UTF-8");
			byte[] replaceFileName = fileNameReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);
			
			if (duplex) {
				byte[] searchSimplex = "@PJL SET DUPLEX=OFF".getBytes("UTF-8");
				byte[] replaceDuplex = "@PJL SET DUPLEX=ON".getBytes("UTF-8");
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchSimplex, replaceDuplex);
			} 
			else
			{
				byte[] searchDuplex = "@PJL SET DUPLEX=ON".getBytes("UTF-8");
				byte[] replaceSimplex = "@PJL SET DUPLEX=OFF".getBytes("UTF-8");
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDuplex, replaceSimplex);
			}
			
			String userNameSearch = SystemProperties.getInstance().getNetzcorepayCloudLogin();
			String userNameReplace = printName;
			
			byte[] searchUserName = userNameSearch.getBytes("UTF-8"); 
			byte[] replaceUserName = userNameReplace.getBytes("UTF-8");
			
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);

		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when adding Canon Secure Print attributes: " + ex.toString());}		
		}
		return inputStreamSpool;	
	}
	
	/**
	 * 
	 * @param inputStreamSpool
	 * @param printJob
	 * @param printName
	 * @param passCode
	 * @param duplex
	 * @param copies
	 * @param color
	 * @return
	 */
	private InputStream addBrotherSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color, CloudPrintJob cloudPrintJob, boolean sendingToPrintMgmt) {
		// For vendor 9: only path and prefix removal and the login swap; duplex, copies, hold and
		// pass code stay as spooled.
		try {

			String fileDirSearch = BASE_FILE_DIR;
			String fileDirReplace = "";
			byte[] searchDirName = fileDirSearch.getBytes("UTF-8");
			byte[] replaceDirName = fileDirReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);
			
			String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) +"_";
			String fileNameReplace = "";
			byte[] searchFileName = fileNameSearch.getBytes("UTF-8");
			byte[] replaceFileName = fileNameReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);

			String userNameSearch = SystemProperties.getInstance().getNetzcorepayCloudLogin();
			String userNameReplace = printName;

			byte[] searchUserName = userNameSearch.getBytes("UTF-8");
			byte[] replaceUserName = userNameReplace.getBytes("UTF-8");
			

			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);

		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when adding Brother Secure Print attributes: " + ex.toString());}		
		}
		return inputStreamSpool;	
	}
	
	/**
	 * 
	 * @param inputStreamSpool
	 * @param printJob
	 * @param printName
	 * @param passCode
	 * @param duplex
	 * @param copies
	 * @param color
	 * @return
	 */
	private InputStream addKyoceraSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color, CloudPrintJob cloudPrintJob, boolean sendingToPrintMgmt) {
		// For vendor 2: after path and prefix removal, the USERNAME="1" line is expanded into
		// either print-management job fields or a private hold with login id, user name and, when
		// given, pass code lines; HOLD=OFF becomes ON for held jobs.
		try {

			String fileDirSearch = BASE_FILE_DIR;
			String fileDirReplace = "";
			byte[] searchDirName = fileDirSearch.getBytes("UTF-8");
			byte[] replaceDirName = fileDirReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);
			
			String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) +"_";
			String fileNameReplace = "";
			byte[] searchFileName = fileNameSearch.getBytes("UTF-8");
			byte[] replaceFileName = fileNameReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);
			
			byte[] search = "@PJL SET USERNAME=\"1\"".getBytes("UTF-8");
			String replacementStr = "";
			if (sendingToPrintMgmt) {
				replacementStr = "@PJL SET USERNAME=\"" + printName +"\""+ System.lineSeparator() + "@SET PON_JOB = \"" + 1 + "\"" + System.lineSeparator() + "@SET PON_JOBOWNER = \"" + printName + "\"" + System.lineSeparator() + "@SET PON_JOBNAME = \"" + cloudPrintJob.getFileName().replace(".pdf", "") + "\"" + System.lineSeparator()+  "@SET PON_HOSTNAME = \"zPrintCloud\"";
				
			} else {
				replacementStr = "@PJL SET HOLDTYPE=PRIVATE" + System.lineSeparator() + "@PJL SET KLOGINID=\"" + printName+ "\"" + System.lineSeparator() + "@PJL SET USERNAME=\"" + printName +"\"";
					if (!StrUtil.isEmpty(passCode)) {
						replacementStr = replacementStr + System.lineSeparator() + "@PJL SET KLOGINPWD=\"" + passCode + "\"" + System.lineSeparator() + "@PJL SET HOLDKEY=\"" + passCode + "\"";
					}
			}
			byte[] replacement = replacementStr.getBytes("UTF-8");
			
			if (log.isDebugEnabled()) {log.debug("Adding Kyocera Secure Print user: " + printName);}
			
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, search, replacement);
			
			if (!sendingToPrintMgmt) {
				byte[] searchHoldOff = "@PJL SET HOLD=OFF".getBytes("UTF-8");
				byte[] replaceHoldOn = "@PJL SET HOLD=ON".getBytes("UTF-8");
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchHoldOff, replaceHoldOn);
			} 
			
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when adding Kyocera Secure Print attributes: " + ex.toString());}		
		}
		return inputStreamSpool;	
	}
	
	
	/**
	 * 
	 * @param file
	 * @return
	 */
	private boolean isKMUserUpdated(File file){
		// Returns true as soon as a line contains the KMUSERKEY2 setting that the inline rewrite
		// in updateSecureUser inserts, so a spool already rewritten is recognized; read errors
		// give false.
		boolean added = false;
		try {
			Scanner scanner = new Scanner(file);
			while (scanner.hasNextLine() && !added) {
				String line = scanner.nextLine();
				if (line.contains("PJL SET KMUSERKEY2 =")){
					added = true;
				}
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {log.debug("isKMUserUpdated Exception when trying to find if KM user was added already " + e.toString());}
		}	
		return added;
	}
	
	/**
	 * Go to the database and return the PrintJob that was sent to the queue
	 * 
	 * @param fileName
	 * @param fullFileName
	 * @param printServerKey
	 * @param queueNo
	 * @return
	 */
	public synchronized PrintJob getPrintedPrintJob(String fileName, String fullFileName, int printServerKey, int queueNo, int cloudJobID){
		// Polls the unclaimed jobs of one server and queue once a second and returns the first
		// whose title matches the file name. Returns null when nothing matches in time or on any
		// error; a file name without a dot throws in substring and also gives null.
		PrintJob printedJob = null;
		try {

			int	cloudPrintingTimer		= 1000; //every 1 seconds
			int	matchedJobID	= 0;
			boolean gotMatchingJob = false;
			int counter = 0; 				
			PrintJobDataBean printJobDataBean = new PrintJobDataBean();
			ListStringData listStringData = null;

			//check the file info again to see if it matches the things that are on the list
			String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf("."));
	
			// 1080 rounds with a 1000 ms sleep after each give the limit of about 18 minutes.
			int maxCounter = 1080;
			
			while (!gotMatchingJob && counter < maxCounter) { 
				counter++; 
				List<PrintJob> printJobList = printJobDataBean.getCurrentUnClaimedPrintJobs(printServerKey, queueNo);
				if (printJobList != null && printJobList.size() > 0) {
					for (PrintJob printJob: printJobList) {
						if (printJob.getDocumentTitle() != null) {
							String docTitle = printJob.getDocumentTitle();
							
							String docTitleWithoutSpace = docTitle.replace(" ", "_");
							docTitleWithoutSpace = docTitleWithoutSpace.toLowerCase();
							
							docTitle = docTitle.toLowerCase();
							fileNameWithoutExt = fileNameWithoutExt.toLowerCase();
							// A title matches when, in lower case, it equals the name without
							// extension, equals it once spaces become underscores, contains it,
							// contains one of the fixed marker strings, or contains a positive
							// cloud job id. Example: file Report_Q1.pdf and title Report Q1 match
							// through the underscore form.
							if (docTitle.equalsIgnoreCase(fileNameWithoutExt) || docTitleWithoutSpace.equalsIgnoreCase(fileNameWithoutExt) || docTitle.contains(fileNameWithoutExt) || docTitle.contains("c:\\\\gs4\\\\temp\\\\") || docTitle.contains("defaultsvm") || docTitle.contains("cloudj ") || (cloudJobID > 0 && docTitle.contains(Integer.toString(cloudJobID))) )  {
								matchedJobID = printJob.getKey();	
								printedJob = printJob;
								gotMatchingJob = true;
								break;
							} 
						}
					}	
				}
				// wait and try again to see if there are not matches
				Thread.sleep(cloudPrintingTimer); 
			}

			if (log.isDebugEnabled()) {
				if (matchedJobID > 0 ) {
					log.debug("Completed sending " + fileName + " to the printer and the ID is " + matchedJobID);
				} else {
					log.debug("Unable to complete sending " + fileName + " to the printer");
				}
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception: " + ex.toString());}		
		}
		return printedJob;
	}
	
		
	/**
	 * Converts an uploaded text or log file into PDF.
	 * 
	 * @param cloudPrintJob
	 * @return
	 */
	public synchronized CloudPrintJob getPDFFileNameFromTxt(CloudPrintJob cloudPrintJob) {
		// Converts a .txt or .log upload (case-sensitive test) to a PDF beside it, deletes the
		// original and sets the job to NEW with the PDF name; the changes stay on the object,
		// which this method does not persist.
		try {
			String fullFileName = "C://CloudPrinting//UploadedFiles//" + Integer.toString(cloudPrintJob.getKey()) +"_" + cloudPrintJob.getFileName();
			Path path = Paths.get(fullFileName);
			String fileName = cloudPrintJob.getFileName();
			if(fullFileName.endsWith(".txt")|| fullFileName.endsWith(".log")) {	
				String newFullFileName = fullFileName.substring(0, fullFileName.lastIndexOf("."))+ ".pdf";
				// The converter's boolean result is not consulted; the original is deleted right
				// after.
				convertTextfileToPDF(fullFileName, newFullFileName);
				Files.delete(path);
				path = Paths.get(fullFileName);
				fileName = fileName.substring(0, fileName.lastIndexOf("."))+ ".pdf";
				cloudPrintJob.setFileName(fileName);
				cloudPrintJob.setStatus(CloudPrintJobStatus.NEW);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when trying to convert image file into PDF: " + ex.getMessage());}
			cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
		}
		return cloudPrintJob;
	}
	
	/**
	 * 
	 * @param fullFileName
	 * @param newFullFileName
	 * @return
	 */
	private int convertTxtPDF(String fullFileName, String newFullFileName){
		// Builds an A4 PDF with margins of 36, 72, 108 and 180 points (left, right, top, bottom)
		// holding all lines as one paragraph joined with no separator, so line1 and line2 become
		// line1line2. It then asks the shell to open the result and returns 0, or -1 on any
		// exception.
		int result = -1;
		try {
			Document document = new Document(PageSize.A4, 36, 72,108, 180);	
			PdfWriter.getInstance(document, new FileOutputStream(newFullFileName));
			
			        document.open();
			
				FileReader fileReader = new FileReader(fullFileName);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				String record = new String();
				
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    record += line;
                }
                
			document.add(new Paragraph(record));
			document.close();
			bufferedReader.close();
			fileReader.close();

			//Open the new PDF File
			Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", newFullFileName});
			
			result = 0;
		} catch (Exception ex) {
			result = -1;
		}
		
		return result;	
	}
	
		
	/**
	 * This is a java-based service to convert text file to pdf 
	 * @param fullFileName
	 * @param newFullFileName
	 * @return
	 */
	private synchronized boolean convertTextfileToPDF(String fullFileName, String newFullFileName){
		
			// Writes each text line as its own justified paragraph after a leading blank line, on
			// the default page size with mirrored margins of 36, 72, 108 and 180 points; returns
			// false when the source file is missing.
			boolean result = false;

			 Document pdfDoc			= new Document();
		      File file						= new File(fullFileName);
		      FileInputStream iStream		= null;
		      DataInputStream in			= null;
		      InputStreamReader is			= null;
		      BufferedReader br				= null;

		      try
		      {
		        PdfWriter.getInstance(pdfDoc, new FileOutputStream(newFullFileName));
		        pdfDoc.open();
		        pdfDoc.setMarginMirroring(true);
		        pdfDoc.setMargins(36, 72,108, 180);
		        pdfDoc.topMargin();

		        Font normal_font = new Font();
		        Font bold_font = new Font();
		        bold_font.setStyle( Font.BOLD );
		        bold_font.setSize( 10 );
		        normal_font.setStyle( Font.NORMAL);
		        normal_font.setSize( 10 );
		        
		        Paragraph newline = new Paragraph("\n", normal_font);
		        pdfDoc.add(newline);
		        
		        if (!file.exists()) {
		        	return result;
		        }
		        
		        iStream = new FileInputStream(file);
		        in = new DataInputStream (iStream);
		        is = new InputStreamReader(in);
		        br = new BufferedReader (is);
		        String strLine;
		        while ((strLine = br.readLine()) != null)
		        {
		          Paragraph para = new Paragraph(strLine + "\n");
		          para.setAlignment (Paragraph.ALIGN_JUSTIFIED);
		          pdfDoc.add(para);
		        }
		        pdfDoc.close();
		        result = true;
		      }
		      catch (Exception e)
		      {
		    	result = false;
		      }
		      finally {
		    	  // closing the resources
		    	  try {
		    		  if (br != null)
		    			  br.close();
		    		  if(is!=null)
		    				  is.close();
		    			  if(in!=null)
		    				  in.close();
		    			  if(iStream != null)
		    					  iStream.close();
		    	  } 
		    	  catch (IOException ex){
		    	  }
		      }

			result = true;
		
		return result;
	}
	
	/**
	 * 
	 * @param fullFileName
	 * @param siteCode
	 * @return
	 */
	public synchronized int sumatraPDFPrint (String fullFileName, String siteCode) {
		// Prints through an external PDF viewer's -print-to option to the queue tied to the site
		// code's device on the first print server. If the device or queue lookup fails, printQueue
		// stays null, building the command throws, and -1 is returned without logging.
		int result = -1;
		try {
			ZPayDevice device = null;
			PrintQueue printQueue = null;
			
			PrintServer printServer = null;
			PrintServerDataBean printServerDataBean = new PrintServerDataBean();
			printServer = printServerDataBean.getAllPrintServers().get(0);
			
			try {
				device = (new ZPayDeviceDataBean()).getZPayDeviceByName(siteCode);
				printQueue = (new PrintQueueDataBean()).getPrintQueue(printServer.getKey(), device.getMobileServiceQueueNo());
			} catch (Exception ex) {}

			String[] cmd = {"C:\\GS4\\bin\\SumatraPDF.exe", "-print-to", printQueue.getQueueName(), fullFileName};
			
			result = runCommand(cmd);
			
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param fullFileName
	 * @param siteCode
	 * @return
	 */
	public int adobePDFPrint (String fullFileName, String siteCode) {
		// Runs the installed reader with /t and the file path only; the site code is not part of
		// the command. Returns the exit code, or -1 on exception.
		int result = -1;
		try {

			String[] cmd = {"C:\\Program Files (x86)\\Adobe\\Acrobat Reader DC\\Reader\\AcroRd32.exe", "/t", fullFileName};
			result = runCommand(cmd);

		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when processing the PDF with Adobe: " + ex.getMessage());}		
		}
		
		return result;
	}	
	
	/**
	 * 
	 * @param fullFileName
	 * @param siteCode
	 * @param pageRange
	 * @return
	 */
	public int pdfToPrinter (String fullFileName, String siteCode, String pageRange) {	
		// Prints a PDF through the external tool, adding the queue of the site code's device when
		// one resolves and the page range unless it is empty or none. Returns the exit code, 1990
		// without the tool, or -1 on error.
		int result = -1;
		try {
			ZPayDevice device = null;
			PrintQueue printQueue = null;
			
			PrintServer printServer = null;
			PrintServerDataBean printServerDataBean = new PrintServerDataBean();
			printServer = printServerDataBean.getAllPrintServers().get(0);
			
			try {
				// An empty site code skips the lookup, so the tool is run without a queue
				// argument.
				if (!StrUtil.isEmpty(siteCode)) {
					device = (new ZPayDeviceDataBean()).getZPayDeviceByName(siteCode);
					printQueue = (new PrintQueueDataBean()).getPrintQueue(printServer.getKey(), device.getMobileServiceQueueNo());
				}
			} catch (Exception ex) {
				if (log.isDebugEnabled()) {log.debug("Exception when obtaining PrintQueue for SiteCode: " + ex.getMessage());}
			}
			
			if (SystemProperties.getInstance().isExtremeLoggingEnabled() && log.isDebugEnabled()) {log.debug("About to send the job to PDFtoPrinter");}
			
			String pdfToPrinterFileName = "C:\\GS4\\bin\\PDFtoPrinter.exe";
			
			//check to see if PDFToPrinter.exe exists before it runs
			File pdfToPrinterFile = new File(pdfToPrinterFileName);
			if (!pdfToPrinterFile.exists()) {
				return 1990;
			}
			
			List<String> cmdList = new ArrayList<String>();
			cmdList.add(pdfToPrinterFileName);
			cmdList.add(fullFileName);
			if (printQueue != null && printQueue.getQueueName() != null) {
				cmdList.add(printQueue.getQueueName());
			}  

			if (!StrUtil.isEmpty(pageRange) && !"none".equalsIgnoreCase(pageRange)) {
				cmdList.add("pages=" + pageRange);
			}
			String[] cmd = cmdList.toArray(new String[0]);
			
			result = runCommand(cmd);
			
			// -1 comes from an interrupted wait or a real exit code of -1; either way the command
			// gets one retry after two seconds.
			if (result == -1) { //retry once after two seconds
				Thread.sleep(2000);
				result = runCommand(cmd);
			}
			
			if (SystemProperties.getInstance().isExtremeLoggingEnabled() && log.isDebugEnabled()) {log.debug("After sending the job to PDFtoPrinter: " + result);}
			
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception when PdfToPrinter: " + ex.getMessage());}
		}
		
		return result;
	}

	/**
	 * This method is for processing cloud printing files that come in as PDF.
	 * @param printedPJ
	 * @param cloudPrintJob
	 * @param fullFileName
	 * @param cloudPrintJobDataBean
	 * @param printWithOption
	 */
	public synchronized void handleCloudPrintName(PrintJob printedPJ, CloudPrintJob cloudPrintJob, String fullFileName, CloudPrintJobDataBean cloudPrintJobDataBean, boolean printWithOption) {
		// Attaches a printed PDF job to its cloud job. It fills user info and stops at
		// WAITING_FOR_PRINTNAME when there is no print name; otherwise it rewrites the spool,
		// scales the cost, moves the PDF into the jobs folder and saves the cloud job as READY,
		// PRE_PROCESSED or REJECTED_EXCEPTION.
		int copies = 1;
		// Status and key start from the passed-in cloud job; if an exception occurs early, the
		// status becomes REJECTED_EXCEPTION while the key keeps its old value.
		CloudPrintJobStatus cloudPrintJobStatus = cloudPrintJob.getStatus();
		int printJobKey = cloudPrintJob.getPrintjobKey();
		
		try {
			printedPJ = updatePrintJobUserInfo(printedPJ, cloudPrintJob.getSiteCode(), cloudPrintJob.getPrintName(), cloudPrintJob.getPassCode(), cloudPrintJob.getFileName(), cloudPrintJob.getPageRange());

			if (StrUtil.isEmpty(cloudPrintJob.getPrintName())) {
				cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				cloudPrintJob.setStatus(CloudPrintJobStatus.WAITING_FOR_PRINTNAME);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				cloudPrintJobDataBean.persist(cloudPrintJob);
				return;
			} else {
				copies = cloudPrintJob.getCopies();
				boolean success = updateSpoolUserInfo(printedPJ, cloudPrintJob, cloudPrintJob.getCopies());
				
				// Cost and copies are scaled only while the job still shows 1 copy, so a job
				// scaled once is left alone.
				if (copies > 1 && printedPJ.getCopies() == 1) {
					printedPJ.setTotalCost(printedPJ.getTotalCost().multiply(copies));
					printedPJ.setCopies(copies);
					printedPJ = (new PrintJobDataBean()).persist(printedPJ);
				}
				
				Path fromPath = Paths.get(fullFileName);
				// The PDF moves to PTJ<key>_<name>; a failed move is only logged inside
				// moveFileWithRetry and does not change the status.
				Path toPath = Paths.get("C://inetpub//wwwroot//Upload//Jobs\\PTJ" + printedPJ.getKey() + "_" + cloudPrintJob.getFileName());
				moveFileWithRetry(fromPath,toPath);

				printJobKey = printedPJ.getKey();
				
				// A failed spool rewrite rejects the job; otherwise printWithOption decides
				// between PRE_PROCESSED and READY.
				if (!success) {
					cloudPrintJobStatus = CloudPrintJobStatus.REJECTED_EXCEPTION;
				} else {
					if (printWithOption) {
						cloudPrintJobStatus = CloudPrintJobStatus.PRE_PROCESSED;
					} else {
						cloudPrintJobStatus = CloudPrintJobStatus.READY;
					}
				}
			}
		} catch (Exception ex) {
			cloudPrintJobStatus = CloudPrintJobStatus.REJECTED_EXCEPTION;
		}
		
		try {
			// The row is reloaded before saving, so only key, status and time come from this
			// method.
			cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
			cloudPrintJob.setPrintjobKey(printJobKey);
			cloudPrintJob.setStatus(cloudPrintJobStatus);
			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
			cloudPrintJobDataBean.persist(cloudPrintJob);
			
			//handling multiple copies
			if (CloudPrintJobStatus.READY == cloudPrintJobStatus && copies > 1) {				
				// Only READY jobs with more than one copy get extra cloud jobs; PRE_PROCESSED and
				// rejected ones do not.
				handleMultipleCopies(cloudPrintJob, copies);
			}
			
		} catch (Exception exSave) {
			if (log.isDebugEnabled()) {log.debug("Exception when saving CloudPrintJob: " + exSave.getMessage());}
		}		
	}
	
	/**
	 * Creates copies minus 1 new READY cloud jobs that share the original's settings, submit id
	 * and print job key, each with 1 copy and a new key. Example: copies 3 adds 2 jobs, 3 rows in
	 * all. An exception stops the loop, and rows saved before it stay.
	 */
	private void handleMultipleCopies(CloudPrintJob originalCloudPrintJob, int copies) {
		try {

			int	counter	= 1;
			while (counter < copies) {
				counter++;
				
				CloudPrintJob	cloudJob				= new CloudPrintJob();
				CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
				
				cloudJob.setColor(originalCloudPrintJob.isColor());
				cloudJob.setCopies(1); // copies in the DB is always one
				cloudJob.setDuplex(originalCloudPrintJob.isDuplex());
				cloudJob.setFileName(originalCloudPrintJob.getFileName());
				cloudJob.setFileSizeKB(originalCloudPrintJob.getFileSizeKB());
				cloudJob.setOrigFileName(originalCloudPrintJob.getOrigFileName());
				cloudJob.setPageRange(originalCloudPrintJob.getPageRange());
				cloudJob.setPassCode(originalCloudPrintJob.getPassCode());
				cloudJob.setPrintName(originalCloudPrintJob.getPrintName());
				cloudJob.setSiteCode(originalCloudPrintJob.getSiteCode());
				// A new key is fetched for every added job, so the copies never share a key.
				int nextCloudJobID = cloudPrintJobDataBean.getNextCloudPrintJobID();
				cloudJob.setSubmitID(originalCloudPrintJob.getSubmitID());
				cloudJob.setKey(nextCloudJobID);
				cloudJob.setPrintjobKey(originalCloudPrintJob.getPrintjobKey());
				cloudJob.setStatus(CloudPrintJobStatus.READY);
				cloudJob = cloudPrintJobDataBean.persist(cloudJob);
			
			}
		} catch (Exception xeroxCopiesEx) {
			if (log.isDebugEnabled()) {log.debug("Exception when trying to handle Xerox copies: " + xeroxCopiesEx.toString());}	
		}
	}
	
	/**
	 * Returns true for vendor codes 3 and 10, or for vendor 1 with more than one copy. Here the
	 * default code is 8 and any queue vendor above 0 is taken, unlike updateSecureUser's default
	 * of 1 and threshold above 1.
	 */
	private boolean specialMultipleCopies(CloudPrintJob cloudPrintJob, int copies) {
		boolean	xCopies = false;
		try {		
			ZPayDevice cloudPrinter = (new ZPayDeviceDataBean()).getZPayDeviceByName(cloudPrintJob.getSiteCode());
			PrintQueue securePRINTQueue = null;
			int securePRINTVendor = 8;
			try {
				if (cloudPrinter != null && cloudPrinter.getMobileServiceQueueNo() > 1) {
					securePRINTQueue = (new PrintQueueDataBean()).getPrintQueueNo(cloudPrinter.getMobileServiceQueueNo());
					if (securePRINTQueue != null && securePRINTQueue.getSecurePrintVendor() > 0) {
						securePRINTVendor = securePRINTQueue.getSecurePrintVendor();
					}
				}
			} catch (Exception ex) {}

			if (3 == securePRINTVendor || 10 == securePRINTVendor) {
				xCopies = true;
			} else if (1 == securePRINTVendor && copies > 1)  {
				xCopies = true;
			}
		} catch (Exception exXeroxCopies) {
			if (log.isDebugEnabled()) {log.debug("Exception when Trying to find if Cloud Printer is for Xerox and has copies: " + exXeroxCopies.toString());}	
		}
		return xCopies;
	}
	
	
	/**
	 * Update the SPOOL File info with the user info
	 * 
	 * @param printJob
	 * @param cloudPrintJob
	 */
	private boolean updateSpoolUserInfo(PrintJob printJob, CloudPrintJob cloudPrintJob, int copies) {
		// A missing queue or vendor code 0 leaves the spool alone and counts as success; other
		// codes go to updateSecureUser. An exception gives false.
		PrintQueue printQueue = null;
		boolean result = false;
		try {
			printQueue = (new PrintQueueDataBean()).getPrintQueue(printJob.getPrintServerKey(), printJob.getQueueNo());
			if (printQueue == null) {
				result = true;
			} else if (printQueue.getSecurePrintVendor() == 0) {
				result = true;
			} else {
				result = updateSecureUser(printJob, cloudPrintJob, copies);
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception updating Spool User Info: " + ex.getMessage());}	
		}
		
		return result;
	}
	
	private boolean isXeroxSpool(File file){
		boolean	isXerox = false;
		try {
			Scanner scanner = new Scanner(file);
			while (scanner.hasNextLine() && !isXerox) {
				String line = scanner.nextLine();
				if (line.contains("@PJL XCPT ")) {
					isXerox = true;
				}
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {log.debug("isXeroxSpool Exception when trying see if it is Xerox " + e.toString());}
		}	
		return isXerox;
	}
	
	
	/**
	 * 
	 * @param inputStreamSpool
	 * @param printJob
	 * @param printName
	 * @param passCode
	 * @param duplex
	 * @param copies
	 * @param color
	 * @param sendingToPrintMgmt
	 * @return
	 */
	private InputStream addXeroxSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color, boolean sendingToPrintMgmt) {
		// For vendor 3: unless print management is on, the save-disposition block is replaced by
		// an encoded job password and its encryption keyword. Then the login is swapped, the
		// copies element is raised when copies exceed 1, and for monochrome requests color effects
		// switch to grayscale.
		try {
			if (!sendingToPrintMgmt) {
				// The search text includes tabs and the platform line separator, so the spool must
				// contain the three lines in exactly that form.
				String searchStr = "@PJL XCPT \t\t<job-save-disposition syntax=\"collection\">" + System.lineSeparator() +
						"@PJL XCPT \t\t\t<save-disposition syntax=\"keyword\">none</save-disposition>" + System.lineSeparator() +
						"@PJL XCPT \t\t</job-save-disposition>";
				
				// The pass code goes through the digit-to-hex converter above; a null or non-digit
				// pass code throws, and the catch returns the stream with no replacements layered
				// on.
				String replacementStr = "@PJL XCPT \t\t<job-password syntax=\"octetString\">" + convertPasscodeForXerox(passCode) + "</job-password>" + System.lineSeparator() +
						"@PJL XCPT \t\t<job-password-encryption syntax=\"keyword\">xerox-simple-1</job-password-encryption>";
				
				// getBytes without a charset uses the platform default, while the login swap below
				// uses UTF-8.
				byte[] search = searchStr.getBytes();
				byte[] replace = replacementStr.getBytes();
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, search, replace);
			}
			
			String userNameSearch = SystemProperties.getInstance().getNetzcorepayCloudLogin();
			String userNameReplace = printName;
			
			byte[] searchUserName = userNameSearch.getBytes("UTF-8");
			byte[] replaceUserName = userNameReplace.getBytes("UTF-8");
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);
			
			if (copies > 1) {
				String searchCopiesStr = "<copies syntax=\"integer\">1</copies>";
				String replacementCopiesStr = "<copies syntax=\"integer\">" + copies + "</copies>";
				
				byte[] searchCopies = searchCopiesStr.getBytes();
				byte[] replaceCopies = replacementCopiesStr.getBytes();
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchCopies, replaceCopies);
			}
			
			if (!color) {
				String searchColorStr = "<color-effects-type syntax=\"keyword\">color</color-effects-type>";
				String replacementColorStr = "<color-effects-type syntax=\"keyword\">monochrome-grayscale</color-effects-type>";
				
				byte[] searchColor = searchColorStr.getBytes();
				byte[] replaceColor = replacementColorStr.getBytes();
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchColor, replaceColor);
			}
			
		} catch (Exception exXeroxSP) {
			if (log.isDebugEnabled()) {log.debug("Exception while adding Xerox: " + exXeroxSP.getMessage());}		
		}
		return inputStreamSpool;	
	}
	
	/**
	 * Hex File
	 * 
	 * @param str
	 * @return
	 */
	private static byte[] convertToByteArray(String str) {           
        // Parses space-separated hex tokens into bytes; values above 7F wrap when cast. Example:
        // 1B F8 gives 27 and -8. A token that is not hex throws NumberFormatException.
        String[] strArray = str.split(" ");                    
        byte[] byteArray = new byte[strArray.length];                    
        for (int i = 0; i < strArray.length; i++) {                      
            int value = Integer.parseInt(strArray[i], 16);                      
            byteArray[i] = (byte)value;                      
        }                     
        return byteArray;                      
    }   
    
    /**
     * HEX String
     * 
     * @param str
     * @return
     */
    private static byte[] convertToByteArray2(String str) {               
        // Removes spaces and treats every single hex digit as its own byte from 0 to 15. Example:
        // 1B F8 gives 1, 11, 15, 8.
        String strClean = str.replace(" ", "");                  
        String[] strArray = strClean.split("");                      
        byte[] byteArray = new byte[strArray.length];                      
        for (int i = 0; i < strArray.length; i++) {                        
            int value = Integer.parseInt(strArray[i], 16);                        
            byteArray[i] = (byte)value;                        
        }                     
        return byteArray;                      
    }
    
	/**
	 * This method is for waging command to convert Office2PDF
	 * 
	 * @param cloudPrintJob
	 * @param key
	 * @param queueNo
	 * @param cloudPrintJobDataBean
	 * @return
	 */
	public CloudPrintJob getPDFfromOffice2(CloudPrintJob cloudPrintJob, int key, int queueNo, CloudPrintJobDataBean cloudPrintJobDataBean){
		// Converts an uploaded office file to PDF with the external converter, then renames the
		// cloud job to the .pdf name and deletes the original. A missing file is saved as
		// FILE_NOT_FOUND, and a converter result above 0 as REJECTED_EXCEPTION.
		try{
			String fileName = Integer.toString(cloudPrintJob.getKey()) +"_" + cloudPrintJob.getFileName();
			String fullFileName = "C:\\CloudPrinting\\UploadedFiles\\" + fileName;
			File file = new File(fullFileName);
			if (!file.exists()) {
				cloudPrintJob.setStatus(CloudPrintJobStatus.FILE_NOT_FOUND);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				return cloudPrintJob;
			}
			
			FileUtil.checkFileCopy("C://CloudPrinting//UploadedFiles//" + fileName);
			int result = convertOffice2PDF(fullFileName, cloudPrintJob.getKey());
			// Only results above 0 reject; 0 or a negative result is taken as converted.
			if (result > 0) {
				cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				return cloudPrintJob;
			} else {
				String newFileName = cloudPrintJob.getFileName();
				newFileName = newFileName.substring(0, newFileName.lastIndexOf(".")) + ".pdf";
				cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				cloudPrintJob.setFileName(newFileName);
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				//delete the original file 
				deleteFileWithRetry(new File("C://CloudPrinting//UploadedFiles//" + fileName));
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception while converting MS file into PDF: " + ex.getMessage());}
		}
		return cloudPrintJob;
	}
	
	
	/**
	 * 
	 * @param fullFileName
	 * @param cloudPJID
	 * @return
	 */
	private int convertOffice2PDF(String fullFileName, int cloudPJID){
		// Builds the same command as convertOfficeToPDF but starts the process itself; an
		// IOException from exec leaves the result at 100, which callers treat as failure.
		int result = 100;
		try {
						
			String newFileName=fullFileName;
			newFileName = newFileName.substring(0, newFileName.lastIndexOf(".")) + ".pdf";
			
			List<String> cmd = new ArrayList<String>();
			cmd.add("C:\\GS4\\bin\\OfficeToPDF.exe");
			cmd.add(fullFileName);
			cmd.add(newFileName);

			if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
				cmd.add("/verbose");
			}
			cmd.add("/print");
			cmd.add("/pdfa");
			try {
				Process process = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
				result = waitForProcess(process);
			} catch (IOException e) {
				if (log.isDebugEnabled()) {log.debug("Exception when trying to convert " + cloudPJID + " " + e.toString());} 
			}
			if (log.isDebugEnabled()) {log.debug("Result for converting XLS PDF is " + result + " for Cloud Print Job ID: " + cloudPJID);}

		} catch (Exception printExc) {
			if (log.isDebugEnabled()) {log.debug("Exception while trying convert Office Document to PDF: " + printExc.getMessage());}		
		}
		return result;
	}

	/**
	 * This method is for officeToPDF command line utility
	 * 
	 * @param cloudPrintJob
	 * @param key
	 * @param queueNo
	 * @param cloudPrintJobDataBean
	 * @return
	 */
	public CloudPrintJob getPDFFileForMSDoc(CloudPrintJob cloudPrintJob, int key, int queueNo, CloudPrintJobDataBean cloudPrintJobDataBean){
		// Same flow as getPDFfromOffice2, but through convertOfficeToPDF, and it logs when the
		// upload is missing.
		try{
			String fileName = Integer.toString(cloudPrintJob.getKey()) +"_" + cloudPrintJob.getFileName();
			String fullFileName = "C:\\CloudPrinting\\UploadedFiles\\" + fileName;
			File file = new File(fullFileName);
			if (!file.exists()) {
				if (log.isDebugEnabled()) {log.debug("File " + fileName + " is not found!");}
				cloudPrintJob.setStatus(CloudPrintJobStatus.FILE_NOT_FOUND);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				return cloudPrintJob;
			}
			
			FileUtil.checkFileCopy("C://CloudPrinting//UploadedFiles//" + fileName);
			int result = convertOfficeToPDF(fullFileName, cloudPrintJob.getKey());
			if (result > 0) {
				cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				return cloudPrintJob;
			} else {
				String newFileName = cloudPrintJob.getFileName();
				newFileName = newFileName.substring(0, newFileName.lastIndexOf(".")) + ".pdf";
				cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				cloudPrintJob.setFileName(newFileName);
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				//delete the original file 
				deleteFileWithRetry(new File("C://CloudPrinting//UploadedFiles//" + fileName));
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {log.debug("Exception while converting MS file into PDF: " + ex.getMessage());}
		}
		return cloudPrintJob;
	}
	
}
