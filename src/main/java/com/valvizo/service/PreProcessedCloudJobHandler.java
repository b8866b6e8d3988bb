/*
 * Polls the cloud print job store about once a second for jobs in PRE_PROCESSED status and moves
 * each one to a final status or a hand-off status. run() picks a print server once at startup,
 * then alternates processJobs() with a nap until abort() sets the stop flag. processJobs() checks
 * expiry, site code, the site's ZPay device and its mobile queue, and the server and queue pair,
 * and the first check that fails sets a matching rejection status. Jobs with more than one copy or
 * a real page range are printed through PrintFile, matched to the resulting print job, moved into
 * the web jobs folder and marked READY, or parked in PRINT_OPTION_PRINTNAME for
 * PrintOptionNameHandler when no print name is set; all other jobs go straight to READY.
 */
package com.valvizo.service;

import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.extended.Price;
import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.ZPayDevice;
import com.zalberia.netzcoreprint.PrintFile;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreProcessedCloudJobHandler extends Thread
{

	private static Logger log = LoggerFactory.getLogger(PreProcessedCloudJobHandler.class);

	/**
	 * Created when the class loads, and getInstance() always returns this same thread object, so
	 * start() can succeed on it only once; a second start() throws IllegalThreadStateException.
	 */
	private static PreProcessedCloudJobHandler instance =  new PreProcessedCloudJobHandler();
	
	/**
	 * The data beans are created once per handler and reused in every poll cycle.
	 */
	CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
	PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
	PrintServerDataBean printServerDataBean = new PrintServerDataBean();
	PrintJobDataBean printJobDataBean = new PrintJobDataBean();
	
	/**
	 * run() first sets printQueue to a default queue, then processJobs() overwrites it with the
	 * queue looked up for each job, and that queue is the one the print call uses.
	 */
	PrintQueue printQueue = null;
	PrintService[] pservices = null;
	/**
	 * Chosen once in run() and never refreshed; if the startup lookup fails it stays null, and
	 * every job that passes the earlier checks is then marked PRINT_SERVER_NOT_FOUND.
	 */
	PrintServer printServer = null;
	

	public static PreProcessedCloudJobHandler getInstance()
	{
		return instance;
	}
	
	/**
	 * Set by abort(); read before each cycle and after an interrupted nap to decide whether the
	 * loop ends.
	 */
	private boolean abortThread = false;
	
	// Is currently in sleeping mode
	private boolean isSleeping = true;
	
	/**
	 * Poll interval in milliseconds, used both for the initial wait and for the pause after each
	 * pass, so a new job is picked up roughly one second plus processing time after it appears.
	 */
	private int napTime = 1000;


    public PreProcessedCloudJobHandler(){
    	
        
    }
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run()
	{
		
		// Takes the first print server returned and the name of the first local print service; an
		// empty server list or no print services throws here, and because the exception is only
		// logged, printServer or printQueue can stay null.
		try{
			printServer = printServerDataBean.getAllPrintServers().get(0);
			
			//List the available Print Services.
			pservices = PrintServiceLookup.lookupPrintServices(null, null); 
			
			//Default Print Queue for the first Print Service
			printQueue = printQueueDataBean.getPrintQueue(printServer.getKey(), pservices[0].getName());
			
		}
		catch(Exception ex){
			if (log.isDebugEnabled()) {
				log.debug("Exception: " + ex.toString());
			}
		}
		
		// Initially wait for the default job poll interval
		try {
			Thread.sleep(napTime);
		} catch (InterruptedException ex) {
			// Don't care if interrupted here
		}
		
		// Is abort condition set?
		while (abortThread == false){
			
			// Even if processJobs throws, the loop keeps running; in that case it also starts the
			// CloudNewJobMonitor singleton thread when that thread is not alive.
			try {
				processJobs();
			} catch (Exception e) {
				log.debug("Exception while running CPU Thread Monitoring: " + e.getMessage());
				
	            CloudNewJobMonitor cloudNewJobMonitor = CloudNewJobMonitor.getInstance();
	            if (!cloudNewJobMonitor.isAlive())
	            	cloudNewJobMonitor.start();
	            
			}
			
			// isSleeping is true only around the nap, which is the window in which abort()
			// interrupts; an abort during processJobs therefore takes effect after the next nap
			// ends.
			try {
				// Active and going to sleep
				isSleeping = true;
				
				sleep(napTime);
				
				// Active again
				isSleeping = false;
			} catch (InterruptedException ex) {
				// If not set to be aborted
				if (abortThread == false){
					// An interrupt without an abort skips the rest of the nap and starts the next
					// pass at once.
					continue;
				}
				break;
			}
		}
		
		
	}  
	
	
	
	/**
	 * Makes one pass over every PRE_PROCESSED job. Each status change reloads the job by key, then
	 * sets the status and lastUpdate and persists it, so the write goes to the freshly loaded
	 * record rather than to the object from the list.
	 */
	private void processJobs() {
		
		try{
			
			// Cloud print jobs waiting in PRE_PROCESSED status
			List cloudPrintJobList = cloudPrintJobDataBean.getAllCloudPrintJobsForStatus(CloudPrintJobStatus.PRE_PROCESSED.getId());
			
			new ZPaySiteDataBean();
			
			ZPayDeviceDataBean zPayDeviceDataBean = new ZPayDeviceDataBean();
			ZPayDevice zPayDevice = null;
			
			// The checks run in a fixed order, and the first one that fails sets its status and
			// moves on to the next job.
			for (Object item : cloudPrintJobList) {
	            CloudPrintJob cloudPrintJob = (CloudPrintJob) item;
	            try {
	            	// Expiry is checked first, so a job created more than nine minutes ago is
	            	// marked TIME_EXPIRED even when everything else about it is valid.
	            	if (timeExpired(cloudPrintJob.getCreatedDate())){
						// Time Expired
						if (log.isDebugEnabled()) {
							log.debug("Time Expried for cloud print job id " + cloudPrintJob.getKey());
						}
						cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
						cloudPrintJob.setStatus(CloudPrintJobStatus.TIME_EXPIRED);
						cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
						cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
						continue;
	            	}
	            	else if(StrUtil.isEmpty(cloudPrintJob.getSiteCode())){
	            		// SiteCode does not exist
	            		if (log.isDebugEnabled()) {
	            			log.debug("There is no SiteCode provided in the request for " + cloudPrintJob.getKey());
	            		}
	            		cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
	            		cloudPrintJob.setStatus(CloudPrintJobStatus.MISSING_SITECODE);
						cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
	            		cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
	            		continue;
	            	}
	            	else{
	
	            		// Find the ZPay device for the SiteCode.
	            		zPayDevice = zPayDeviceDataBean.getZPayDeviceByName(cloudPrintJob.getSiteCode());
		            	// A missing device and a mobile queue number below 10 are treated alike:
		            	// for example, queue number 7 gives MISSING_MOBILE_QUEUE, while 12 goes on
		            	// to the server and queue lookup.
		            	if (zPayDevice == null || zPayDevice.getMobileServiceQueueNo() < 10) {
		            		//Mobile Print Queue is not set for this Site Code.
		            		if (log.isDebugEnabled()) {
		            			log.debug("Mobile Print Queue is not set for SiteCode: " + cloudPrintJob.getSiteCode());
		            		}
		            		cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
		            		cloudPrintJob.setStatus(CloudPrintJobStatus.MISSING_MOBILE_QUEUE);
							cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
		            		cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
		            		continue;
		            	}
		            	else{
	
				            // printServer is null here only when the startup lookup in run()
				            // failed.
				            if (printServer == null || printServer.getKey() < 0){
				            	//Print Server Not Found
				            	cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
			            		cloudPrintJob.setStatus(CloudPrintJobStatus.PRINT_SERVER_NOT_FOUND);
								cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
			            		cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
			            		continue;
				            }
				            else{
				            	// The queue is found by the startup server key and the device's
				            	// mobile queue number, and the result replaces the shared
				            	// printQueue field.
				            	printQueue = printQueueDataBean.getPrintQueue(printServer.getKey(), zPayDevice.getMobileServiceQueueNo());
				            	
					            if (printQueue == null && (printServer != null && printServer.getKey() >= 0)){
					            	//Print Queue Not Found
					            	cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				            		cloudPrintJob.setStatus(CloudPrintJobStatus.PRINT_QUEUE_NOT_FOUND);
									cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				            		cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				            		continue;
					            }
				            }
			            }
		            }
					
	            } catch (Exception pqEx) {
	            	if (log.isDebugEnabled()) {
	        			log.debug("Exception while trying to get PrintQUeue: " + pqEx.toString());
	        		}
	            	cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
	            	cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
					cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
	            	continue;
	            	
				}
	            
	            
	            // The job is printed with options when it has more than one copy, or when it has a
	            // page range that is neither empty nor "none" (any case). For example, copies 1
	            // with range "1-3" is printed with options, and copies 1 with range "NONE" is not.
	            boolean printWithOption = false;
	            int result = -1;
	            
	            
	            // The print job is loaded for every job, but it is changed only in the branch
	            // without options.
	            PrintJob printJob = printJobDataBean.getPrintJob(cloudPrintJob.getPrintjobKey());
	            
	            
	            //Print File with Multiple Options
	            if (!printWithOption && cloudPrintJob.getCopies() > 1){
	            	//Multiple copies
	            	printWithOption = true;
	            }
	            
	            if (!printWithOption && !StrUtil.isEmpty(cloudPrintJob.getPageRange()) && 
	            		!"none".equalsIgnoreCase(cloudPrintJob.getPageRange())){
        			//Print with Pages Range
        			printWithOption = true;
	            }
	            
				if (printWithOption){
					// The uploaded file is stored under the cloud job key plus the original name;
					// for example, key 42 and "report.pdf" give "42_report.pdf".
					String fileName = Integer.toString(cloudPrintJob.getKey()) + "_" + cloudPrintJob.getFileName();
					String fullFileName = "C://CloudPrinting//UploadedFiles//" + fileName ;
					// The name is rejected when it resolves outside the upload folder or onto the
					// folder itself; resolveInside serves only as this check, and the concatenated
					// fullFileName is what gets printed and moved.
					if (resolveInside("C://CloudPrinting//UploadedFiles//", fileName) == null) {
						// File name does not stay inside the upload directory
						cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
						cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
						cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
						cloudPrintJobDataBean.persist(cloudPrintJob);
						continue;
					}
					// A result of 0 is taken as success, and any other value goes to the failure
					// branch below.
					result = PrintFile.getInstance().printWithOption(printQueue.getQueueName(), 
								cloudPrintJob.getCopies(), cloudPrintJob.isColor(), cloudPrintJob.getPageRange(),
								cloudPrintJob.isDuplex(), fullFileName);
	            	
	            	//If it is success then update the PrintJob User Information 
	            	if (result == 0 )
	            	{
	            		
	            		// Looks up the print job that this print created, using the file name, the
	            		// full path, the startup print server and the current job's queue.
	            		PrintJob printedPJ = PrintFile.getInstance().getPrintedPrintJob(cloudPrintJob.getFileName(), 
	            				                                    fullFileName, printServer.getKey(), printQueue.getQueueNo(), 0);
	            			
	            			if (printedPJ == null) {
	            				// if the printed job could not be found, then Set the Cloud Job Status to REJECTED_EXCEPTION
		            			cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
			            		cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
								cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
			            		cloudPrintJobDataBean.persist(cloudPrintJob);
			            		continue;
			            	}
	            			
	            			
	            			

                            // Any exception from here on is caught below, so a job whose file has
                            // already been printed cannot stay in PRE_PROCESSED.
                            try {
                            	
                            	// Updating Print Job User Info
                            	cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
                            	
                            	// Print Name is empty: wait until it is provided
                            	if (StrUtil.isEmpty(cloudPrintJob.getPrintName())){
    		            			// Hands the job off to PrintOptionNameHandler, which polls
    		            			// this status and finishes the steps below once a print name
    		            			// is set; the printed job key is not saved at this point.
    		            			cloudPrintJob.setStatus(CloudPrintJobStatus.PRINT_OPTION_PRINTNAME);
    		            			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
    				            	cloudPrintJobDataBean.persist(cloudPrintJob);
    				            	continue;
    		            		}

                            	//Update PrintJob User Information 
                            	printedPJ = PrintFile.getInstance().updatePrintJobUserInfo(printedPJ, cloudPrintJob.getSiteCode(), cloudPrintJob.getPrintName(), cloudPrintJob.getPassCode(),
                            			cloudPrintJob.getFileName(), cloudPrintJob.getPageRange());
                            	
                            	// Move the file to the inetpub directory as "PTJ<PrintJobKey>_<FileName>"

                                Path fromPath = Paths.get(fullFileName);
                                // The target name joins the printed job key with the file name,
                                // for example "PTJ1051_report.pdf"; a name that escapes the jobs
                                // folder gives null.
                                Path toPath = resolveInside("C://inetpub//wwwroot//Upload//Jobs//", "PTJ"+ printedPJ.getKey() + "_" + cloudPrintJob.getFileName());
                                if (toPath == null) {
                                	// The job reloaded at the start of this try is updated
                                	// directly, with no second reload.
                                	cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
                                	cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
                                	cloudPrintJobDataBean.persist(cloudPrintJob);
                                	continue;
                                }
                                
                                PrintFile.getInstance().moveFileWithRetry(fromPath, toPath);
                                
                                
                                
                                // Insert to Secure User table.
                                PrintFile.getInstance().updateSecureUser(printedPJ, cloudPrintJob, 1);
                                
                                
                                
                                //Set the Cloud Job Status to READY TO BE PUBLISHED AND SAVE PRINTJOB Key 
                    			cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
                    			// Replaces the print job key the cloud job arrived with by the key
                    			// of the job that was actually printed.
                    			cloudPrintJob.setPrintjobKey(printedPJ.getKey());
    		            		cloudPrintJob.setStatus(CloudPrintJobStatus.READY);
    							cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
    		            		cloudPrintJobDataBean.persist(cloudPrintJob);
    		            		
    		            		
                            } catch (Exception exPJ) {
                                if (log.isDebugEnabled()) {
                                    log.debug("Exception while handling Printed Job: " + exPJ.getMessage());
                                }
                                // The file was already printed, so the job must leave PRE_PROCESSED
                                cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
                                cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
                                cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
                                cloudPrintJobDataBean.persist(cloudPrintJob);
                            }
	            		

	            		
	            	} else{
	            		// Printing failed, then Set the Cloud Job Status to REJECTED_EXCEPTION
	            		log.debug("Fail");
	            		// Reached when printWithOption returns any value other than 0.
	            		cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
	            		cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
						cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
	            		cloudPrintJobDataBean.persist(cloudPrintJob);
	            	}
					
				}else {
					// change printjob cost.
					
					//If only Number of copies over than 1 has been choosen then recalculate the cost
					if (cloudPrintJob.getCopies() > 1){
						printJob.setCopies(cloudPrintJob.getCopies());
						Price totalCost = printJob.getTotalCost().multiply(cloudPrintJob.getCopies());
		            	printJob.setTotalCost(totalCost);
		            	printJob = printJobDataBean.persist(printJob);
					}
		            	
		            	
		            	//Set the Cloud Job Status to READY TO BE PUBLISHED
		            	cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
	            		// Jobs without copies or a page range are marked READY here without being
	            		// printed by this handler.
	            		cloudPrintJob.setStatus(CloudPrintJobStatus.READY);
						cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
	            		cloudPrintJobDataBean.persist(cloudPrintJob);
	            		
					
				}
	        }
			}catch (Exception ex) {
				if (log.isDebugEnabled()) {
	    			log.debug("Exceptoin: " + ex.toString());
	    		}
			}
	}  
	
	/**
	 * Normalizes the base folder to an absolute path, resolves the name against it and normalizes
	 * again, and returns the result only if it lies strictly inside the base, otherwise null. For
	 * example, "42_a/../../x.pdf" normalizes to the parent of the base and is rejected.
	 */
	private static Path resolveInside(String baseDir, String name) {
		Path base = Paths.get(baseDir).toAbsolutePath().normalize();
		Path target = base.resolve(name).normalize();
		return (target.startsWith(base) && !target.equals(base)) ? target : null;
	}
	
	/**
	 * A job counts as expired once the current time is strictly later than createdDate plus nine
	 * times DateUtil.MILLIS_IN_MINUTE; exactly nine minutes after creation it is not yet expired.
	 * A null createdDate throws inside the try, so the method returns false and the job goes on to
	 * the other checks.
	 */
	private boolean timeExpired(Timestamp createdDate) {
		
		boolean expired = false;
		try{
			Timestamp actualTimeStampDate = null;
			
			Date actual = new Date();
			actualTimeStampDate = new Timestamp(actual.getTime());
				
			expired = (createdDate.getTime() + (9 * DateUtil.MILLIS_IN_MINUTE) < actualTimeStampDate.getTime());
			
		}
		catch (Exception e){
			
		}
		
		return expired;
	}


	/**
	* Abort the thread
	*/
	public void abort()
	{
		// The interrupt is sent only during a nap, so an abort never interrupts processJobs
		// itself; the loop ends at its next check of abortThread.
		abortThread = true;
		if(isSleeping)
		interrupt();
	}

	
	
	
}
