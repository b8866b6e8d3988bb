/*
 * Downloads the PDF for one cloud print job on its own thread, prints it to local print services
 * and then reports the job back through the channel. run hands the constructor's values to
 * handleCloudPDFFile. That method checks the link with a HEAD request, then saves the body to a
 * file under the home directory. It advances the account's last job key and sends the file to each
 * attached queue, or to the secure queue itself, through masterPdfToPrinter. It then deletes the
 * file and, unless the queue is log-only, updates the job's user name. masterPdfToPrinter changes
 * the shared ZprintJobInfo for large files, so the copy count read afterwards by the name update
 * can differ from the one received.
 */
package com.valvizo.service;

import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.connector.client.eprintit.data.PrintJobWatcher;
import com.valvizo.connector.client.zcoreprint.data.ZprintJobInfo;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.PrintQueueState;
import com.valvizo.util.FileUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;

import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Sides;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandleCloudPDFFileThread extends Thread {

	private static final Logger log = LoggerFactory.getLogger(HandleCloudPDFFileThread.class);

	/**
	 * These fields are set once by the constructor and read by run. mService is changed in place
	 * when the last job key advances, and jobInfo is changed in place by masterPdfToPrinter.
	 */
	String downloadLink;
	String siteID;
	Integer jobId;
	PrintQueue printQueue;
	PrintServer printServer;
	AgentToGTXChannel agentToGTXChannel;
	ZprintJobInfo jobInfo;
	MobileServiceAccount mService;

	public HandleCloudPDFFileThread(String downloadLink, String siteID, Integer jobId, PrintQueue printQueue,
			PrintServer printServer, AgentToGTXChannel agentToGTXChannel, ZprintJobInfo jobInfo,
			MobileServiceAccount mService) {
		this.downloadLink = downloadLink;
		this.siteID = siteID;
		this.jobId = jobId;
		this.printQueue = printQueue;
		this.printServer = printServer;
		this.agentToGTXChannel = agentToGTXChannel;
		this.jobInfo = jobInfo;
		this.mService = mService;
	}

	/**
	 * The job ID passed on comes from jobInfo.getJobID(), not from the jobId field, so that field
	 * does not affect the file name, logs or updates.
	 */
	public void run() {
		handleCloudPDFFile(downloadLink, siteID, jobInfo.getJobID(), printQueue, printServer,
				agentToGTXChannel, jobInfo, mService);
	}

	private void handleCloudPDFFile(String downloadLink, String siteID, Integer jobId, PrintQueue securePrintQueue,
			PrintServer printServer, AgentToGTXChannel agentToGTXChannel, ZprintJobInfo jobInfo,
			MobileServiceAccount mService) {

		String currentHomeDir = SystemProperties.getHomeDirectory().getAbsolutePath();

		try {
			// createDirectories does nothing if the folder already exists, and any failure is only
			// logged, so saving the file later is the real test of whether the folder is usable.
			Files.createDirectories(Paths.get(currentHomeDir + "//" + "CloudJobs"));
		} catch (Exception exNewDir) {
			if (log.isDebugEnabled()) {
				log.debug("Ex when trying to create dir: " + exNewDir.toString());
			}
		}

		try {
			Files.createDirectories(Paths.get(currentHomeDir + "//" + "CloudJobs"));
		} catch (Exception exNewDir) {
			if (log.isDebugEnabled()) {
				log.debug("Ex when trying to create dir: " + exNewDir.toString());
			}
		}

		// For job ID 42 this gives the home path followed by \CloudJobs\42_.pdf, so two threads
		// with the same job ID write to the same file.
		String fullFileName = currentHomeDir + "\\CloudJobs\\" + jobId + "_.pdf";

		try {
			boolean savedFile;

			// Thread.sleep can throw InterruptedException, which the outermost catch logs before
			// it ends the job without printing.
			Thread.sleep(500);

			try {
				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
					log.warn("Just before Saving the file: " + fullFileName + " for download link of: " + downloadLink);
				}

				URL url = new URL(downloadLink);
				// Any status other than 200 returns false. A connection failure throws IOException
				// instead, and that goes to the retry path in the catch below rather than to the
				// early return.
				boolean goodURL = doesURLExist(url);

				if (!goodURL) {
					if (log.isDebugEnabled()) {
						log.warn("Download File is not ready for the current JobKey: " + jobInfo.getJobID());
					}

					try {
						if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
							log.debug("Service Last Job Key: " + mService.getLastJobKey()
									+ " Current JobKey: " + jobInfo.getJobID());
						}

						// The key only moves forward: with a stored key of 40, job 42 stores 42
						// but job 38 leaves 40. If the comparison or update throws, the catch
						// stores the current key without comparing and pushes the update again.
						if (jobInfo.getJobID() > mService.getLastJobKey()) {
							mService.setLastJobKey(jobInfo.getJobID());
							agentToGTXChannel.updateMobileServiceAccount(mService);
						}

					} catch (Exception exJK) {
						log.debug("Exception: " + exJK.toString());
						mService.setLastJobKey(jobInfo.getJobID());
						agentToGTXChannel.updateMobileServiceAccount(mService);
						log.debug("Just saved the last jobKey");
					}
					// The job is dropped without a download, but its key may already be recorded,
					// so it counts as handled.
					return;
				}

				saveUrltoFile(downloadLink, fullFileName);
				// saveUrltoFile swallows its own errors, so this check is the only signal that the
				// download worked. A false result gets one more check below without a new
				// download.
				savedFile = FileUtil.checkFileCopy(fullFileName);

				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
					if (savedFile) {
						log.warn("File was saved. " + fullFileName);
					} else {
						log.warn("File was NOT saved. " + fullFileName);
					}
				}

				if (!savedFile) {
					if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
						log.warn("Checking again if the file was saved: " + fullFileName);
					}

					savedFile = FileUtil.checkFileCopy(fullFileName);
					if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
						if (savedFile) {
							log.warn("File was saved second time. " + fullFileName);
						} else {
							log.warn("File was NOT saved second time either. " + fullFileName);
						}
					}
				}

			} catch (Exception ex) {
				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
					log.warn("In the Exception area of File Save : " + ex.toString());
				}

				// A partial file from the failed attempt is removed so that the second download
				// starts from an empty file.
				File fileToDelete = new File(fullFileName);
				if (fileToDelete.exists()) {
					deleteFileWithRetry(new File(fullFileName));
				}

				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
					log.warn("In the Exception area sleeping for 2 sec");
				}
				Thread.sleep(2000);

				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
					log.warn("In the Exception area Trying to save the file again");
				}

				// This second attempt is the last one. Whatever checkFileCopy reports next decides
				// whether the job prints.
				saveUrltoFile(downloadLink, fullFileName);

				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
					log.warn("In the Exception area. Checking if the file was saved");
				}
				savedFile = FileUtil.checkFileCopy(fullFileName);

				if (savedFile) {
					log.warn("In the Exception area. File was saved second time. " + fullFileName);
				} else {
					log.warn("In the Exception area. File was NOT saved second time either. " + fullFileName);
				}
			}

			try {
				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
					log.debug("Service Last Job Key: " + mService.getLastJobKey() + " Current JobKey: "
							+ jobInfo.getJobID());
				}

				// The key is recorded here whether or not the file was saved, so a failed download
				// is not retried under the same key.
				if (jobInfo.getJobID() > mService.getLastJobKey()) {
					mService.setLastJobKey(jobInfo.getJobID());
					agentToGTXChannel.updateMobileServiceAccount(mService);
				}

			} catch (Exception exJK) {
				log.debug("Exception: " + exJK.toString());
				mService.setLastJobKey(jobInfo.getJobID());
				agentToGTXChannel.updateMobileServiceAccount(mService);
				log.debug("Just saved the last jobKey");
			}

			if (!savedFile) {
				if (log.isDebugEnabled()) {
					log.debug("File for Cloud Job ID: " + jobInfo.getJobID() + " is not saved or processed.");
				}
				return;
			}

			List<String> queueKeyArray;

			queueKeyArray = securePrintQueue.getAttachedPrinters();

			// With a list such as "Q-3" and "Q-7", the job prints once to queue 3 and once to
			// queue 7 on the same server. With a null or empty list, it prints to the secure
			// queue.
			if (queueKeyArray != null && queueKeyArray.size() > 0) {
				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
					log.debug("Secure PRINT Queue has " + queueKeyArray.size());
				}

				for (String printQueueStr : queueKeyArray) {
					// Only the part after the first hyphen and before any second hyphen is used:
					// "Q-12" gives 12 and "A-5-b" gives 5. A name without a hyphen throws, and the
					// outer catch ends the job before the file is deleted.
					String queueNoStr = printQueueStr.split("-")[1];
					int queueNo = Integer.parseInt(queueNoStr);

					PrintQueue printQueue = agentToGTXChannel.getPrintQueue(printServer.getKey(), queueNo);

					if (log.isDebugEnabled()) {
						log.debug("Sending file to MasterPrinter for the attached queue: " + jobId);
					}
					// The result code is only logged inside masterPdfToPrinter, and the loop moves
					// on to the next queue either way.
					masterPdfToPrinter(fullFileName, jobInfo, printServer, printQueue);
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Sending file to Printer: " + jobId);
				}
				masterPdfToPrinter(fullFileName, jobInfo, printServer, securePrintQueue);
			}

			// The file is deleted only after every queue has been sent the job, because each print
			// call reads it from disk.
			File fileToDelete = new File(fullFileName);
			if (fileToDelete.exists()) {
				deleteFileWithRetry(fileToDelete);
			}

			// The LOG_ONLY check reads the printQueue field, which run passed in as
			// securePrintQueue, so it tests the same queue the updates use.
			try {

				// Log-only queues skip the user name update.
				if (this.printQueue.getPrintQueueState().equals(PrintQueueState.LOG_ONLY)) {
					return;
				}

				if (!StrUtil.isEmpty(jobInfo.getPrinterVendor())) {
					if ("Xerox".equalsIgnoreCase(jobInfo.getPrinterVendor())) {
						// For the one vendor literal compared here, ignoring case, the update is
						// sent once per copy, so 3 copies gives three calls. If masterPdfToPrinter
						// reset copies to 1 for a large file, only one call is made.
						if (jobInfo.getCopies() > 1) {
							for (int i = 0; i < jobInfo.getCopies(); i++) {
								agentToGTXChannel.updatePrintJobUserName(jobInfo, printServer,
										securePrintQueue.getQueueNo(), siteID, true, jobId);
							}
						} else {
							agentToGTXChannel.updatePrintJobUserName(jobInfo, printServer,
									securePrintQueue.getQueueNo(), siteID, true, jobId);
						}
					} else {
						agentToGTXChannel.updatePrintJobUserName(jobInfo, printServer, securePrintQueue.getQueueNo(),
								siteID, true, jobId);
					}
				} else {
					agentToGTXChannel.updatePrintJobUserName(jobInfo, printServer, securePrintQueue.getQueueNo(),
							siteID, true, jobId);
				}
			} catch (Exception exUserUpdate) {
				if (log.isDebugEnabled()) {
					log.warn("Exception when trying to update the Cloud Print Print Name for PDF "
							+ exUserUpdate.toString());
				}
			}

			if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
				log.debug("Sent request to update the user to : " + jobInfo.getUserName());
			}

		} catch (Exception saveEx) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when saving the pdf file: " + saveEx.getMessage());
			}
		}
	}

	private static boolean doesURLExist(URL url) throws IOException {
		// Redirects are followed for this connection only, so a redirecting link is checked at
		// its final location.
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setInstanceFollowRedirects(true);
		httpURLConnection.setRequestMethod("HEAD");

		httpURLConnection.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
		// A HEAD request returns the status without the body. Only 200 counts, so 204, 404 or a
		// redirect that was not followed all return false.
		int responseCode = httpURLConnection.getResponseCode();
		return (responseCode == HttpURLConnection.HTTP_OK);
	}

	private void saveUrltoFile(String urlPrint, String fullFileName) {
		try {
			URL url = new URL(urlPrint);
			// Try-with-resources closes the download stream even when saving fails. Every
			// exception is logged and swallowed, so the caller cannot tell a failure from success
			// here.
			try (InputStream in = url.openStream()) {
				saveToFile(in, fullFileName);
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.warn("Exception saving ValviZo Cloud File: " + ex.toString());
			}
		}
	}

	// save uploaded file to new location
	private void saveToFile(InputStream uploadedInputStream, String uploadedFileLocation) {

		try {
			OutputStream out = null;
			int read = 0;
			byte[] bytes = new byte[1024];

			// FileOutputStream truncates any existing file at this path, then the loop copies the
			// stream in chunks of up to 1024 bytes until read returns -1.
			out = new FileOutputStream(new File(uploadedFileLocation));
			while ((read = uploadedInputStream.read(bytes)) != -1) {
				out.write(bytes, 0, read);
			}

			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the file with one attempt, then up to 10 more while it still exists, pausing 1
	 * second after each. Files.delete throws when it cannot delete, so the first failure jumps to
	 * the catch and ends the retries. The loop repeats only when a delete returns normally but the
	 * file is still present.
	 */
	private void deleteFileWithRetry(File toDelete) {
		try {
			if (toDelete.exists()) {
				int count = 0;

				Files.delete(toDelete.toPath());
				while (toDelete.exists() && (count < 10)) {
					count++;

					Files.delete(toDelete.toPath());
					Thread.sleep(1000);

				}

				if (toDelete.exists()) {
					if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
						log.debug("deleteFileWithRetry: did not delete file " + toDelete.getName());
					}
				} else {
					if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
						log.debug("deleteFileWithRetry: deleted file " + toDelete.getName());
					}
				}
			} else {
				if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
					log.debug("deleteFileWithRetry: No file to be deleted" + toDelete.getName());
				}
			}

		} catch (Exception Ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception: while trying to delete file " + toDelete.getName());
			}
		}
	}

	/**
	 * Chooses a print path for one queue and returns its code: 1 after a successful simple print,
	 * 18 when the simple print fails, -1 when printPDFDoc completes or an exception escapes here,
	 * and 10 when printPDFDoc catches an error.
	 */
	int masterPdfToPrinter(String fullFileName, ZprintJobInfo jobInfo, PrintServer printServer,
			PrintQueue printQueue) {

		int result = -1;

		try {
			String targetPDF = fullFileName;

			// 0 = simple Java print, 1 = print with options, 99 = document with form fields
			int printingWithOption = 1;
			// The PDF is loaded only to check for an AcroForm and is closed again at once.
			// printPDFDoc loads it a second time for printing.
			PDDocument document = Loader.loadPDF(new File(targetPDF));
			if (document.getDocumentCatalog().getAcroForm() != null) {
				printingWithOption = 99;
			}
			document.close();

			File currentFile = new File(targetPDF);
			// 10485760 bytes is 10 × 1024 × 1024. A 12 MB file forces option 0 even if it has a
			// form, and sets copies to 1, colour on and duplex off in the shared jobInfo.
			if (currentFile.length() > 10485760) {
				printingWithOption = 0;
				jobInfo.setCopies(1);
				jobInfo.setColor(true);
				jobInfo.setDuplex(false);
			} else if ((jobInfo.getCopies() == 1) && jobInfo.isDuplex()) {
				try {
					if (jobInfo.isDuplex()) {
						printingWithOption = 0;
					}
				} catch (Exception exFileSize) {
					log.debug("Exception checking file size: " + exFileSize.toString());
				}
			}

			// Java Print
			if (printingWithOption == 0) {
				// Option 0 is reached only with copies equal to 1, either through the size reset
				// or the single-copy duplex test. So the per-copy loop below runs once, and every
				// branch makes a single javaPrintSimple call.
				if (!StrUtil.isEmpty(jobInfo.getPrinterVendor())) {
					if ("Xerox".equalsIgnoreCase(jobInfo.getPrinterVendor())) {
						for (int i = 0; i < jobInfo.getCopies(); i++) {
							result = javaPrintSimple(jobInfo.getFileName(), fullFileName, printQueue.getQueueName(),
									jobInfo);
							if (SystemProperties.getInstance().isExtremeLoggingEnabled() && result != 1) {
								log.debug(
										"Result from Print with Option 0-1 is " + result + "for " + jobInfo.getJobID());
							}
						}
					} else {
						result = javaPrintSimple(jobInfo.getFileName(), fullFileName, printQueue.getQueueName(),
								jobInfo);
						if (SystemProperties.getInstance().isExtremeLoggingEnabled() && result != 1) {
							log.debug("Result from Print with Option 0-2 is " + result + "for " + jobInfo.getJobID());
						}
					}
				} else {
					result = javaPrintSimple(jobInfo.getFileName(), fullFileName, printQueue.getQueueName(), jobInfo);
					if (SystemProperties.getInstance().isExtremeLoggingEnabled() && result != 1) {
						log.debug("Result from Print with Option 0-3 is " + result + "for " + jobInfo.getJobID());
					}
				}
			} else if (printingWithOption == 1) {
				// With options:
				if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
					log.debug("Sending jobs to Printer with Print Options: " + jobInfo.getJobID());
				}
				// Copies, duplex and colour go to the printer as request attributes here. The
				// simple path passes only the copy count.
				result = printPDFDoc(jobInfo.getFileName(), fullFileName, printQueue.getQueueName(), jobInfo.getCopies(),
						jobInfo.isDuplex(), jobInfo.isColor());
				if (SystemProperties.getInstance().isExtremeLoggingEnabled() && result != 1) {
					log.debug("Result from Print with Option 1 is " + result + "for " + jobInfo.getJobID());
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Sending jobs to Printer without Print Options: " + jobInfo.getJobID());
				}
				// This call matches the option 1 call exactly. Forms are printed the same way, and
				// only the logging level differs.
				result = printPDFDoc(jobInfo.getFileName(), fullFileName, printQueue.getQueueName(), jobInfo.getCopies(),
						jobInfo.isDuplex(), jobInfo.isColor());
				if (SystemProperties.getInstance().isExtremeLoggingEnabled() && result != 1) {
					log.debug("Result from Print with Option Else is " + result + "for " + jobInfo.getJobID());
				}
			}

			// The failure codes 10 and 18 are both above 1, while the success codes 1 and -1 are
			// not. The colour and duplex in this message reflect any reset made for large files.
			if (result > 1) {
				if (log.isDebugEnabled()) {
					String infoStr = "Unable to process CloudJob with option: ";

					if (jobInfo.isColor()) {
						infoStr = infoStr + " Color";
					} else {
						infoStr = infoStr + " BW";
					}

					if (jobInfo.isDuplex()) {
						infoStr = infoStr + ", Duplex";
					} else {
						infoStr = infoStr + ", Simplex";

					}

					infoStr = infoStr + ", copies: " + jobInfo.getCopies();

					// replace removes every occurrence of ".pdf" in the name, not just a trailing
					// one.
					infoStr = infoStr + " and the result is " + result + " for " + jobInfo.getUserName()
							+ " and for " + jobInfo.getFileName().replace(".pdf", "");

					log.debug(infoStr);
				}
			}

			if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
				log.debug("After sending the job to P_Printer: " + result);
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when P_Printer: " + ex.getMessage());
			}
		}

		return result;
	}

	/**
	 * Streams the raw file to the print service whose name matches the queue, letting the service
	 * detect the format. Returns 1 when the print call returns and 18 on any exception.
	 */
	private int javaPrintSimple(String fileName, String fullFileName, String printQueueName, ZprintJobInfo jobInfo) {
		int result = 1;
		try {
			FileInputStream fileInputStream = new FileInputStream(fullFileName);

			// set the document type
			DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			// set the print request attribute
			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
			// locate a print service that can handle the request
			PrintService[] pservices = PrintServiceLookup.lookupPrintServices(flavor, aset);
			// An empty queue name keeps index 0.
			int printnbr = 0;

			if (!StrUtil.isEmpty(printQueueName)) {
				printnbr = getPrinterNumber(printQueueName, pservices);
			}

			// When the queue name is empty, index 0 is used, so the job goes to the first service
			// the lookup returned. If the queue is not found or the lookup returns no services at
			// all, this throws and the method returns 18.
			DocPrintJob pj = pservices[printnbr].createPrintJob();

			if (pj != null && pj.getPrintService() != null) {
				if (log.isDebugEnabled()) {
					log.debug("Print Service name is " + pj.getPrintService().getName());
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Unable to find a Print Service.");
				}
			}

			HashDocAttributeSet daset = new HashDocAttributeSet();
			// create a Doc
			Doc doc = new SimpleDoc(fileInputStream, flavor, null);

			PrintJobWatcher job = new PrintJobWatcher(pj);

			// These attributes are added after the lookup, so they did not filter the services,
			// but they are sent with the job.
			aset.add(new JobName(fileName, null));
			aset.add(new Copies(jobInfo.getCopies()));

			// print the doc
			pj.print(doc, aset);
			fileInputStream.close();
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception: " + ex.toString());
			}
			result = 18;
		}
		return result;
	}

	/**
	 * Returns the index of the first service whose name equals printQueueName, ignoring case, or -1
	 * when none matches.
	 */
	private int getPrinterNumber(String printQueueName, PrintService[] pservices) {
		int printerNum = -1;
		boolean found = false;
		int counter = 0;

		// The scan stops at the first match, so duplicate names resolve to the lowest index. For
		// the services "A", "b", "B" and the name "B", the result is 1.
		while (!found && counter < pservices.length) {

			PrintService ps = pservices[counter];
			if (ps.getName().equalsIgnoreCase(printQueueName)) {
				printerNum = counter;
				found = true;
			} else {
				counter++;
			}
		}

		if (printerNum > -1) {
			return printerNum;
		} else {
			return -1;
		}
	}

	/**
	 * Prints the PDF through a PrinterJob that renders it with PDFBox, using copies, duplex and
	 * colour as request attributes. Returns -1 when printing returns and 10 when an exception is
	 * caught here. Load errors are thrown to the caller.
	 */
	private int printPDFDoc(String fileName, String fullFileName, String printQueueName, int copies, boolean duplex,
			boolean colour) throws Exception {
		int result = -1;

		File fileToPrint = new File(fullFileName);

		PDDocument document = Loader.loadPDF(fileToPrint);

		try {

			// Null arguments return every service, while javaPrintSimple filters by flavor. The
			// two arrays can therefore differ, so each method finds the index in its own array.
			PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
			PrinterJob printerJob = PrinterJob.getPrinterJob();
			// When no service name matches, the index is -1 and this throws, so the method returns
			// 10 without printing.
			printerJob.setPrintService(services[getPrinterNumber(printQueueName, services)]);
			printerJob.setPageable(new PDFPageable(document));
			printerJob.setJobName(fileName);

			PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
			attributes.add(new Copies(copies));
			attributes.add(new JobName(fileName, null));
			attributes.add(colour ? Chromaticity.COLOR : Chromaticity.MONOCHROME);

			if (duplex) {
				attributes.add(Sides.DUPLEX);
			} else {
				attributes.add(Sides.ONE_SIDED);
			}

			printerJob.print(attributes);

		} catch (Exception ex) {
			log.debug("Exception: " + ex.getMessage());
			result = 10;
		} finally {

			if (document != null) {
				// PDFPageable reads pages from the open document while print runs, so the document
				// is closed only after print has returned or failed.
				document.close();
			}

		}
		return result;
	}

	/**
	 * Runs the command, waits for it to exit and then logs each line of its error output at error
	 * level. Returns the exit value, or -1 if the wait is interrupted; IOException from starting
	 * the process is thrown to the caller.
	 */
	private int runCommand(String command) throws IOException {
		int returnValue = -1;

		try {
			Process p = Runtime.getRuntime().exec(command);
			p.waitFor();
			InputStream errorStream = p.getErrorStream();

			InputStreamReader isr = new InputStreamReader(errorStream);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				log.error("<ERROR> " + line);
			}

			returnValue = p.exitValue();

		} catch (InterruptedException ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when executing cmd: " + ex.getMessage());
			}
		}

		return returnValue;
	}

}
