/*
 * Polls for uploaded cloud print jobs in the PDF document status about once a second and moves
 * each one toward a printer. run caches the first print server, waits one nap, then repeats
 * preProcessNewCloudJobs and a sleep until abort sets the stop flag. Each pass checks a job's age,
 * site code, device queue, print server and print queue. It may then rewrite the PDF as grayscale
 * and cut it to the requested page range before printing it through PrintFile. Each failure and
 * the waiting-for-print-name outcome are recorded by reloading the job by key, setting a status
 * and a last update time, and persisting it; jobs that already have a print name go to
 * PrintFile.handleCloudPrintName.
 */
package com.valvizo.service;

import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.util.DateUtil;
import com.valvizo.util.FileUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.UploadStatus;
import com.valvizo.value.ZPayDevice;
import com.zalberia.netzcoreprint.PrintFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudNewJobMonitor extends Thread {

	private static Logger log = LoggerFactory.getLogger(CloudNewJobMonitor.class);
	/**
	 * Created when the class loads; getInstance hands out this same object every time.
	 */
	private static CloudNewJobMonitor instance = new CloudNewJobMonitor();
	private CloudPrintJobDataBean cloudPrintJobDataBean =  new CloudPrintJobDataBean();
	private PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
	private PrintServerDataBean printServerDataBean = new PrintServerDataBean();
	/**
	 * Holds the first entry of getAllPrintServers. It stays null when that lookup throws or the
	 * list is empty, and preProcessNewCloudJobs retries the lookup at the start of each pass while
	 * it is null.
	 */
	private PrintServer printServer = null;
	/**
	 * Set by abort and read by the loop in run; once true, the loop ends at its next condition
	 * check or right after an interrupted sleep.
	 */
	private boolean abortThread = false;
	/**
	 * True while run is inside its sleep, so abort can tell whether an interrupt will cut the wait
	 * short; it starts out true before the first loop.
	 */
	private boolean isSleeping = true;
	private int napTime = 1000;//1*1000 = ~1 second, the lesser this number, the quicker the thread runs its loop

	public static CloudNewJobMonitor getInstance() {
		return instance;
	}

	/**
	 * The first server lookup happens before the one-nap wait. An interrupt that arrives while
	 * abortThread is still false is swallowed, and the loop carries on.
	 */
	public void run() {
		try {
			// get(0) throws on an empty list; the exception is only logged and printServer stays
			// null until a later pass finds a server.
			printServer = printServerDataBean.getAllPrintServers().get(0);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception: " + ex.toString());
			}
		}
		try {
			Thread.sleep(napTime);
		} catch (InterruptedException ex) {
		}
		while (! abortThread) {
			try {
				// Any exception escaping a pass is only logged, so one bad pass does not stop the
				// polling.
				preProcessNewCloudJobs();
			} catch (Exception ex) {
				log.debug("Exception while running CPU Thread Monitoring: " + ex.getMessage());
			}
			try {
				isSleeping = true;
				sleep(napTime);
				isSleeping = false;
			} catch (InterruptedException ex) {
				if (abortThread)
					break;
			}
		}
	}


	/**
	 * Handles every job in the PDF_DOCUMENT status once per call. Check failures and most print
	 * failures set a status and continue to the next job. A missing print queue, an empty queue
	 * name or a missing upload file instead return from the method, which leaves the remaining
	 * jobs for the next pass. A file whose name does not end in .pdf gets no status change, so it
	 * is picked up again on every pass.
	 */
	private void preProcessNewCloudJobs() {

        try {
        	if (printServer == null) {
        		try {
        			printServer = printServerDataBean.getAllPrintServers().get(0);
        		} catch (Exception psEx) {
        			if (log.isDebugEnabled()) log.debug("Exception: " + psEx.toString());
        		}
        	}
        	PreProcessedCloudJobHandler preProcessedCloudJobHandler = PreProcessedCloudJobHandler.getInstance();
    		// The companion handler thread is started here, on a pass that finds it not alive.
    		if (!preProcessedCloudJobHandler.isAlive()) preProcessedCloudJobHandler.start();
    		List<CloudPrintJob> cloudPrintJobList = cloudPrintJobDataBean.getAllCloudPrintJobsForStatus(CloudPrintJobStatus.PDF_DOCUMENT.getId());
    		ZPayDeviceDataBean zPayDeviceDataBean = new ZPayDeviceDataBean();
    		ZPayDevice zPayDevice = null;
    		for (CloudPrintJob cloudPrintJob : cloudPrintJobList) {
    			String fileName = cloudPrintJob.getFileName();
    			PrintQueue printQueue = null;
    			try {
    				if(timeExpired(cloudPrintJob.getCreatedDate())) {//If 10 minutes have passed since upload, don't attempt to print
    					if (log.isDebugEnabled()) log.debug("Time Expried for cloud print job id " + cloudPrintJob.getKey());
    					// Each status change reloads the job by key first and persists the
    					// reloaded copy; the same pattern is used for every status set below.
    					cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
    	        	    cloudPrintJob.setStatus(CloudPrintJobStatus.TIME_EXPIRED);
    	        	    cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
    	        	    cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
    	        	    continue;
    				}
    				if (StrUtil.isEmpty(cloudPrintJob.getSiteCode())) {
    					if (log.isDebugEnabled()) log.debug("There is no SiteCode provided in the request for " + cloudPrintJob.getKey());
    					cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
    	        	    cloudPrintJob.setStatus(CloudPrintJobStatus.MISSING_SITECODE);
    	        	    cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
    	        	    cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
    	        	    continue;
    				}
    				zPayDevice = zPayDeviceDataBean.getZPayDeviceByName(cloudPrintJob.getSiteCode());
    				// A device with no record, or with a mobile service queue number below 10,
    				// counts as having no mobile queue.
    				if (zPayDevice == null || zPayDevice.getMobileServiceQueueNo() < 10) {
    					if (log.isDebugEnabled())
    						log.debug("Mobile Print Queue is not set for SiteCode: " + cloudPrintJob.getSiteCode());
    					cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
        	        	cloudPrintJob.setStatus(CloudPrintJobStatus.MISSING_MOBILE_QUEUE);
        	        	cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
        	        	cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
        	        	continue;
    				}
    				// Reached when no print server could be cached; the job is given a status
    				// other than PDF_DOCUMENT, so later passes do not list it again.
    				if (printServer == null || printServer.getKey() < 0) {
    					cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
        	        	cloudPrintJob.setStatus(CloudPrintJobStatus.PRINT_SERVER_NOT_FOUND);
        	        	cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
        	        	cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
        	        	continue;
    				}
	    			// The queue is looked up by the cached server key and the device's mobile
	    			// service queue number.
	    			printQueue = printQueueDataBean.getPrintQueue(printServer.getKey(), zPayDevice.getMobileServiceQueueNo());
	    			
	    			if (printQueue == null && (printServer == null || printServer.getKey() < 0)) {
	    				cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
		    			cloudPrintJob.setStatus(CloudPrintJobStatus.PRINT_QUEUE_NOT_FOUND);
		    			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
		    			cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
		    			continue;
	    			}

    			} catch (Exception pqEx) {
    				if (log.isDebugEnabled())
    					log.debug("Exception while trying to get PrintQUeue: " + pqEx.toString());
    				// Any exception during the checks above, such as a failed device or queue
    				// lookup, rejects the job. If reloading or persisting here throws, the outer
    				// catch ends the whole pass.
    				cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
	    			cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
	    			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
	    			cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
		    		continue;
    			}
				try {
				// The extension test ignores case, so REPORT.PDF passes too.
				if (fileName != null &&
					fileName.toLowerCase().endsWith(".pdf")) {//Check for known file format of PDF Document
					int result = -1;
					// Both forms point at the upload folder; tempFullFileName is rebuilt further
					// down from the key-prefixed name before it reaches pdfToPrinter.
					String tempFullFileName = "C:\\CloudPrinting\\UploadedFiles\\" + fileName;
					String fullFileName = "C://CloudPrinting//UploadedFiles//" + fileName;
					boolean printWithOption = false;
					if (printQueue == null) {
						cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
			        	cloudPrintJob.setStatus(CloudPrintJobStatus.MISSING_MOBILE_QUEUE);
			        	cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
			        	cloudPrintJobDataBean.persist(cloudPrintJob);
		    			return;
					}
					String printQueueName = null;
					if (printQueue.getQueueName() != null)
							printQueueName = printQueue.getQueueName().toUpperCase();
					if (StrUtil.isEmpty(printQueueName)) {
						cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
			        	cloudPrintJob.setStatus(CloudPrintJobStatus.MISSING_MOBILE_QUEUE);
			        	cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
			        	cloudPrintJobDataBean.persist(cloudPrintJob);
		    			return;
					}
					// Files are stored on disk with the job key as a prefix; for example, key 42
					// and report.pdf give 42_report.pdf, while the job record keeps the unprefixed
					// name.
					fileName = cloudPrintJob.getKey() + "_" + cloudPrintJob.getFileName();
					fullFileName = "C://CloudPrinting//UploadedFiles//" + fileName;
					File file = new File(fullFileName);
					// The canonical path check keeps a name with .. or similar parts from
					// resolving outside the upload folder. Such a name, like a missing file, ends
					// as FILE_NOT_FOUND.
					if (file != null && file.exists() && isInsideFolder("C://CloudPrinting//UploadedFiles//", fullFileName)) {
						boolean convertedToBW = false;
						// For monochrome jobs, a grayscale copy takes the original's place. On
						// success, the local name becomes 42_reportbw.pdf and the job record
						// becomes reportbw.pdf, so the key, an underscore and the stored name
						// still match the file on disk. A failed or thrown conversion keeps the
						// original file and names.
						if (!cloudPrintJob.isColor()) {
							//Need to convert PDF into BW Here!
							try {
								UploadStatus status = convertToBW(fileName);
								if (status.isSuccess()) {
									fileName = toBWFileName(fileName);
									String newFileName = toBWFileName(cloudPrintJob.getFileName());
									cloudPrintJob.setFileName(newFileName);
									cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
									convertedToBW = true;
								}
								// The original is deleted only after the job record names the
								// grayscale copy. fullFileName is then switched to that copy for
								// page cutting and printing.
								if (convertedToBW) {
									//Delete original file if all is good
									PrintFile.getInstance().deleteFileWithRetry(new File(fullFileName));
									fullFileName = "C://CloudPrinting//UploadedFiles//" + fileName;
								}
							} catch(Exception exBW) {
								if (log.isDebugEnabled())
									log.debug("Exception when trying to convert PDF into BW: " + exBW.toString());
							}
						}
						// A page range other than empty or none cuts the file down to the chosen
						// pages, which are written back over the same path.
						if (cloudPrintJob.getPageRange() != null && !cloudPrintJob.getPageRange().isEmpty() && !"none".equals(cloudPrintJob.getPageRange())) {
							File savedFile = new File(fullFileName);
				            PDDocument document = Loader.loadPDF(savedFile);

				            Splitter splitter = new Splitter();
				            // Splitter with default settings yields one single-page document per
				            // page, so documentSplit.size() is the page count and index n-1 holds
				            // page n.
				            List<PDDocument> documentSplit = splitter.split(document);	
				            //Process the page range you have chosen
				            List<Integer> pageList = processPageRange(cloudPrintJob.getPageRange(), documentSplit.size());
		                	//Remove the Job's page range from the cloudprintjob
				            cloudPrintJob.setPageRange("none");
		                	// The range is cleared to none and persisted before the cut file is
		                	// saved, so a later pass will not apply it again to the already cut
		                	// file; a failed persist is only logged.
		                	try {
		                		cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
		                	} catch (Exception e) {
		                		if (log.isDebugEnabled()) {
		                			log.debug("Exception updating the page range to none: " + e.toString());
		                		}
		                	}
				            
			                //create a new document to store the page range you've chosen
			                PDDocument newDocument = new PDDocument();
			                PDFMergerUtility mergerUtility = new PDFMergerUtility();
			                // Pages are appended in list order, so 3,1 puts page 3 before page 1,
			                // and a repeated number repeats its page. Numbers outside 1 to the
			                // page count, such as 0, are skipped.
			                for(Integer pageNumber : pageList) {
			               	 if(pageNumber >= 1 && pageNumber <= documentSplit.size()) {
								mergerUtility.appendDocument(newDocument, documentSplit.get(pageNumber - 1));
			               	 }
			                }
			                newDocument.save(fullFileName);
			                	
			                //close the PDFs
			                newDocument.close();
			                document.close();
						}
						// PDF-output-only devices get one copy through javaPrint to the named
						// queue. result becomes 0 only if that call returns without throwing, and
						// it is not checked again on this path, so the printed-job lookup below
						// runs either way.
						if (zPayDevice != null && zPayDevice.isPdfOutputOnly()) {//PDF output only
							try {
								PrintFile.getInstance().javaPrint(fileName, fullFileName, printQueueName, 1);
								result = 0;
							} catch (Exception exJavaPrint) {
								if (log.isDebugEnabled())
									log.debug("Exception for handling PDF Only output with JavaPRINT: " + exJavaPrint.toString());
							}
						} else {
						    //Check for capabilities of the particular manufacturer
							boolean xerox = false;
							boolean kyocera = false;
							boolean hp = false;

						    if (printQueueName.contains("XEROX")) {
						    	xerox = true;
						    } else if (printQueueName.contains("KYOCERA")) {
						    	kyocera = true;
						    } else if (printQueueName.contains("HP")) {
						    	hp = true;
						    }
	
						    printWithOption = false;
							if (StrUtil.isEmpty(cloudPrintJob.getSiteCode())) {
								PrintFile.getInstance().javaPrint(fileName, fullFileName, null, cloudPrintJob.getCopies());
							} else {
								tempFullFileName = "C:\\CloudPrinting\\UploadedFiles\\" + fileName;
								File tempFile = new File(tempFullFileName);
								if (!tempFile.exists()) {
									cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
					            	cloudPrintJob.setStatus(CloudPrintJobStatus.FILE_NOT_FOUND);
					            	cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					            	cloudPrintJobDataBean.persist(cloudPrintJob);
								}
								if (printWithOption) {
									cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
									cloudPrintJob.setStatus(CloudPrintJobStatus.PRE_PROCESSED);
					            	cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					            	cloudPrintJobDataBean.persist(cloudPrintJob);
									return;
								}
								// pdfToPrinter is given the key-prefixed path, the site code and
								// none as its option value; its return value picks the branch
								// below.
								result = PrintFile.getInstance().pdfToPrinter(tempFullFileName, cloudPrintJob.getSiteCode(), "none");
							}
							
							// 0 counts as sent, 1990 marks the job MISSING_PDF_TO_PRINTER and -1
							// rejects it; any other value goes on to the printed-job lookup as 0
							// does.
							if (result == 0) {
								printWithOption = false;
							} else if (result == 1990) {
								cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				            	cloudPrintJob.setStatus(CloudPrintJobStatus.MISSING_PDF_TO_PRINTER);
				            	cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				            	cloudPrintJobDataBean.persist(cloudPrintJob);
				            	continue;
							}  else if (result == -1) {
								if (log.isDebugEnabled())
									log.debug("Send a PDF to printer. : " + result);
								cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
					  			cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
					  			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					  			cloudPrintJobDataBean.persist(cloudPrintJob);
					  			continue;
							}
						}
						// The print job created for this file is looked up by file names, server
						// key and queue number; no match rejects the cloud job.
						PrintJob printedPJ = PrintFile.getInstance().getPrintedPrintJob(fileName, fullFileName, printServer.getKey(), printQueue.getQueueNo(), 0);
						if (printedPJ == null ) {
							cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				  			cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
				  			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				  			cloudPrintJobDataBean.persist(cloudPrintJob);
				  			continue;
						}
						// Without a print name, the job waits. It is linked to the print job key,
						// set to WAITING_FOR_PRINTNAME, and its file is moved to the Jobs folder
						// as PTJ, the print job key, an underscore and the stored name, for
						// example PTJ7_reportbw.pdf.
						if (StrUtil.isEmpty(cloudPrintJob.getPrintName())) {
							cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				  			cloudPrintJob.setPrintjobKey(printedPJ.getKey());
				  			cloudPrintJob.setStatus(CloudPrintJobStatus.WAITING_FOR_PRINTNAME);
				  			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				  			//move file
							Path fromPath = Paths.get(fullFileName);
							Path toPath = Paths.get("C://inetpub//wwwroot//Upload//Jobs\\PTJ" + printedPJ.getKey() + "_" + cloudPrintJob.getFileName());
				  			cloudPrintJobDataBean.persist(cloudPrintJob);
				  			// The move happens only when the target resolves inside the Jobs
				  			// folder; otherwise the file stays in the upload folder while the
				  			// status still reads waiting.
				  			if (isInsideFolder("C://inetpub//wwwroot//Upload//Jobs", toPath.toString()))
				  				PrintFile.getInstance().moveFileWithRetry(fromPath, toPath);
				  			continue;
						}
						// A job that already carries a print name is passed on, together with the
						// printed job, the file path and this data bean.
						PrintFile.getInstance().handleCloudPrintName(printedPJ, cloudPrintJob, fullFileName, cloudPrintJobDataBean, printWithOption);
					} else {
						cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
			  			cloudPrintJob.setStatus(CloudPrintJobStatus.FILE_NOT_FOUND);
			  			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
			  			cloudPrintJobDataBean.persist(cloudPrintJob);
			  			return;
					}
				}
				} catch (Exception jobEx) {
					if (log.isDebugEnabled())
						log.debug("Exception while processing cloud print job: " + jobEx.toString());
					// Any exception from file handling, page cutting or printing rejects the job,
					// and the loop moves on to the next one.
					cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
					cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
					cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					cloudPrintJobDataBean.persist(cloudPrintJob);
				}
				continue;
    		}
        } catch (Exception ex) {
        	// Reached when listing jobs fails or a status update inside a catch throws; the rest
        	// of this pass is skipped, and the next pass starts again from the job list.
        	if (log.isDebugEnabled()) {
        		log.debug("Exceptoin: " + ex.toString());
        	}
        }
	}

    /**
     * Turns typed text such as 1-3,8 into page numbers for a document of totalDocumentPages pages,
     * in three stages: drop stray separators, join chained dashes, then expand. Numbers past the
     * end collapse to the last page, so on a 5-page document 1-3,8 gives [1, 2, 3, 5] and 4-9
     * gives [4, 5]. A reversed range like 5-3 gives nothing. A range start too long for an int
     * throws NumberFormatException to the caller.
     */
    private List<Integer> processPageRange(String pageRange, int totalDocumentPages) {
        List<Integer> pageList = new ArrayList<>();
    
    String pageRangeNoSpaces = pageRange.replaceAll(" ", "");
        
    //Remove all duplicate , and - in page range
    StringBuilder pageRangeNoDuplicates = new StringBuilder();
    char previousSpecialChar;
    boolean isPreviousNumber = false;
    // The first stage keeps digits and keeps a - or , only right after a digit, so leading and
    // doubled separators vanish and 1,,3--5 becomes 1,3-5. Any other character is dropped and also
    // blocks the separator after it, so 1a,2 becomes 12.
    for (int n = 0; n < pageRangeNoSpaces.length(); n++) {
   	 
   	 if ((pageRangeNoSpaces.charAt(n) == '-' || pageRangeNoSpaces.charAt(n) == ',')) {
   		 if (isPreviousNumber) {
   			 pageRangeNoDuplicates.append(pageRangeNoSpaces.charAt(n));
   		 }
   		 isPreviousNumber = false;
		 continue;
       }
       
       if (Character.isDigit(pageRangeNoSpaces.charAt(n))) {
   		 pageRangeNoDuplicates.append(pageRangeNoSpaces.charAt(n));
   		 isPreviousNumber = true;
       } else {
   		 isPreviousNumber = false;
   	 }
   	 
    }
    
    previousSpecialChar = 0;
    StringBuilder pageRangeCleaned = new StringBuilder();
    for (int p = 0; p < pageRangeNoDuplicates.length(); p++) {
              
              if (pageRangeNoDuplicates.charAt(p) == '-' || pageRangeNoDuplicates.charAt(p) == ',') {
              	int indexOfNextComma = pageRangeNoDuplicates.indexOf(",",p);
                  int indexOfNextDash = pageRangeNoDuplicates.indexOf("-",p);
                  // For a dash that follows an earlier dash, the substring searched always
                  // contains the current dash, so the last character written is deleted: 1-3-5,7
                  // becomes 1-5,7, keeping the outer ends of the chain.
                  if (previousSpecialChar == '-' && pageRangeNoDuplicates.charAt(p) == '-') {
                      if (indexOfNextComma != -1) {
                       int lastIndexOfDash = pageRangeNoDuplicates.substring(0,indexOfNextComma).lastIndexOf('-');
                       if (lastIndexOfDash != -1)
                           pageRangeCleaned.deleteCharAt((pageRangeCleaned.length()-1));
                      else
                           p = indexOfNextComma - 1;
                      } else if (indexOfNextDash != -1) {
                       	indexOfNextComma = pageRangeNoDuplicates.length();
                          int lastIndexOfDash = pageRangeNoDuplicates.substring(0,indexOfNextComma).lastIndexOf('-');
                          if (lastIndexOfDash != -1)
                           pageRangeCleaned.deleteCharAt((pageRangeCleaned.length()-1));
                      else
                           p = pageRangeNoDuplicates.substring(0,indexOfNextComma).lastIndexOf('-');
                      } else {
                       p = pageRangeNoDuplicates.length();
                      }
                  } else if (isPreviousNumber && p < pageRangeNoDuplicates.length()-1) {
                      pageRangeCleaned.append(pageRangeNoDuplicates.charAt(p));
                  }
                      previousSpecialChar = pageRangeNoDuplicates.charAt(p);
                      isPreviousNumber = false;
                      continue;
                  }
              
              if (Character.isDigit(pageRangeNoDuplicates.charAt(p))) {
              	pageRangeCleaned.append(pageRangeNoDuplicates.charAt(p));
              	isPreviousNumber = true;
              } else {
              	isPreviousNumber = false;
              }
    }
        
    // The third stage walks one number at a time. After each number, k is set onto the following
    // separator or the end, so the loop's k++ lands on the start of the next number.
    for (int k = 0; k < pageRangeCleaned.length(); k++) {
   	 int indexOfNextComma = pageRangeCleaned.indexOf(",",k);
        int indexOfNextDash = pageRangeCleaned.indexOf("-",k);
        
        if (indexOfNextComma == -1) {
         indexOfNextComma = pageRangeCleaned.length();
        }
        
        if (indexOfNextDash == -1) {
         indexOfNextDash = pageRangeCleaned.length();
        }
        

       // nextStop is where the current number ends, at whichever separator comes first.
       int nextStop = Math.min(indexOfNextComma, indexOfNextDash);
       String digit = "";
       
       if (nextStop < pageRangeCleaned.length())
          digit = pageRangeCleaned.substring(k, nextStop);
       else
          digit = pageRangeCleaned.substring(k);

       List<Integer> pages = new ArrayList<>();

       int digitAfterDash = -1;
          // A number followed by a dash starts a range, and its end runs to the next comma. An end
          // too long for an int is taken as Integer.MAX_VALUE, so the range runs to the document's
          // end.
          if (nextStop == indexOfNextDash && indexOfNextDash < pageRangeCleaned.length()) {
           int indexOfNextNextComma = pageRangeCleaned.indexOf(",",k+digit.length());
           if (indexOfNextNextComma == -1)
               indexOfNextNextComma = pageRangeCleaned.length();
           String digitAfterDashStr = pageRangeCleaned.substring(k+digit.length()+1, indexOfNextNextComma);
           if (!digitAfterDashStr.isEmpty()) {
               try {
                   digitAfterDash = Integer.parseInt(digitAfterDashStr);
               } catch (NumberFormatException e) {
                   // too long for an int, so past the last page
                   digitAfterDash = Integer.MAX_VALUE;
               }
           }
          
           // The loop adds one value past the last page and then stops, so even a range ending at
           // Integer.MAX_VALUE stays short; that extra value is folded into the last page below.
           for (int m = Integer.parseInt(digit); m <= digitAfterDash; m++) {
               try {
                   pages.add(m);
                   if (m > totalDocumentPages)
                       break;
               } catch (NumberFormatException e) {
                   pages.add(1);
               }
           }
              k = indexOfNextNextComma;
          } else {
           // A lone number is parsed as it is; one too long for an int becomes page 1.
           try {
               pages.add(Integer.parseInt(digit));
           } catch (NumberFormatException e) {
               pages.add(1);
               
           }
              k = k+digit.length();
          }

          // Values within the document are added as they are, duplicates included. A value past
          // the end adds the last page only if that page is not already in the list.
          for (Integer pg : pages) {
              if (pg <= totalDocumentPages)
                 pageList.add(pg);
              else {
                  if (!pageList.contains(totalDocumentPages))
                      pageList.add(totalDocumentPages);
              }
          }      
    }
    
    return pageList;
    }


	/**
	 * Returns true once more than ten DateUtil.MILLIS_IN_MINUTE have passed since createdDate; a
	 * job exactly that old is not yet expired, because the comparison is strict. A null
	 * createdDate throws inside the try and yields false, so such a job never expires.
	 */
	private boolean timeExpired(Timestamp createdDate) {
		boolean expired = false;
		try {
			Timestamp actualTimeStampDate = null;
			Date actual = new Date();
			actualTimeStampDate = new Timestamp(actual.getTime());
			expired = (createdDate.getTime() + (10 * DateUtil.MILLIS_IN_MINUTE) < actualTimeStampDate.getTime());
		} catch (Exception e) {			
		}
		return expired;
	}

	/**
	 * Sets the stop flag and interrupts the thread only while it sleeps. If a pass is running, it
	 * completes, the next sleep runs in full, and the loop then ends.
	 */
	public void abort() {
		abortThread = true;
		if (isSleeping)
			interrupt();
	}
	
	/**
	 * Renders each page to a grayscale image at 2.5 times the default 72 dpi scale, about 180 dpi,
	 * JPEG-encodes it and draws it over a new page, so text becomes an image. The result is saved
	 * under the bw name beside the source. Success is then decided by FileUtil.checkFileCopy and
	 * checkFileSize, both applied to fullFileName. Load and save errors propagate as IOException.
	 */
	private UploadStatus convertToBW(String fileName) throws IOException {
		UploadStatus status = new UploadStatus();
    	//Get full path and file details
		String fullFileName = "C://CloudPrinting//UploadedFiles//" + fileName;
    	File pdfFile = new File(fullFileName);
        try (PDDocument originalPdf = Loader.loadPDF(pdfFile)) {
            try (PDDocument document = new PDDocument();) {
                PDFRenderer pdfRenderer = new PDFRenderer(originalPdf);
                for (int pageNum = 0; pageNum < originalPdf.getNumberOfPages(); pageNum++) {
                    BufferedImage grayImage = pdfRenderer.renderImage(pageNum, 2.5f, ImageType.GRAY);
                    PDImageXObject pdImage = JPEGFactory.createFromImage(document, grayImage);
                    // pageWight and pageHeight come from each source page's media box, so mixed
                    // page sizes are kept page by page.
                    float pageWight = originalPdf.getPage(pageNum).getMediaBox().getWidth();
                    float pageHeight = originalPdf.getPage(pageNum).getMediaBox().getHeight();
                    PDPage page = new PDPage(new PDRectangle(pageWight, pageHeight));
                    document.addPage(page);
                    try (PDPageContentStream contentStream = new PDPageContentStream(document, page))  {
                        contentStream.drawImage(pdImage, 0, 0, pageWight, pageHeight);
                    }
                }
                String newFileName = toBWFileName(fullFileName);
                document.save(newFileName);
                boolean converted = false;
        		if (FileUtil.checkFileCopy(fullFileName))
        			converted = checkFileSize(fullFileName);

                status.setSuccess(converted);
            	if (converted)
            		status.setNote("Converted to BW");
            	else
            		status.setNote("Not converted to BW");
            }
        }
		return status;
	}
	
	/**
	 * Resolves both paths canonically, which removes . and .. parts and follows symbolic links,
	 * then accepts only a target strictly below the folder. The folder itself, and any path that
	 * cannot be resolved, give false.
	 */
	private static boolean isInsideFolder(String folder, String fullFileName) {
		try {
			Path base = new File(folder).getCanonicalFile().toPath();
			Path target = new File(fullFileName).getCanonicalFile().toPath();
			return target.startsWith(base) && !target.equals(base);
		} catch (IOException | InvalidPathException ex) {
			return false;
		}
	}

	/**
	 * Replaces the last four characters with bw.pdf, so report.pdf becomes reportbw.pdf and
	 * REPORT.PDF becomes REPORTbw.pdf.
	 */
	private static String toBWFileName(String fileName) {
		return fileName.substring(0, fileName.length() - 4) + "bw.pdf";
	}

	private boolean checkFileSize(String fullFileName) {
		boolean result = false;
 		File file = new File(fullFileName);
		// A missing file also reports length 0, so it gives false as well.
		if (file.length() != 0L) {
			result = true;
		}
		return result;
	}
}
