/*
 * Finishes cloud print jobs that were printed with options and then parked in
 * PRINT_OPTION_PRINTNAME status because no print name was set. run() picks a print server and a
 * default queue once, then calls handlePrintName() about once a second until abort(). Jobs still
 * without a print name are left in place for a later pass. For the others, the method finds the
 * printed print job, updates its user information, moves the uploaded file into the web jobs
 * folder, records the secure user, and marks the job READY with the printed job key; a failure on
 * any step marks that job REJECTED_EXCEPTION.
 */
package com.valvizo.service;

import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.zalberia.netzcoreprint.PrintFile;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintOptionNameHandler extends Thread
{

	private static Logger log = LoggerFactory.getLogger(PrintOptionNameHandler.class);

	/**
	 * Created when the class loads; getInstance() always returns this same thread object, so it
	 * can be started only once.
	 */
	private static PrintOptionNameHandler instance =  new PrintOptionNameHandler();
	
	CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
	PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
	PrintServerDataBean printServerDataBean = new PrintServerDataBean();
	PrintJobDataBean printJobDataBean = new PrintJobDataBean();
	
	/**
	 * Set only in run(), from the name of the first local print service; it is the queue used to
	 * search for printed jobs that do not already carry a print job key.
	 */
	PrintQueue printQueue = null;
	PrintService[] pservices = null;
	/**
	 * Stays null if the startup lookup fails; any job that then needs a print job search throws,
	 * and the per-job catch rejects it.
	 */
	PrintServer printServer = null;
	

	public static PrintOptionNameHandler getInstance()
	{
		return instance;
	}
	
	private boolean abortThread = false;
	
	// Is currently in sleeping mode
	private boolean isSleeping = true;
	
	/**
	 * Poll interval in milliseconds, used both for the initial wait and for the pause between
	 * passes.
	 */
	private int napTime = 1000;


    public PrintOptionNameHandler(){
    	
        
    }
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run()
	{
		
		// The same startup lookup as in the pre-processing handler: the first print server and the
		// first local print service; an exception here is only logged.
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
			
			try {
				handlePrintName();
			} catch (Exception e) {
				log.debug("Exception while handling Print Name for Option: " + e.getMessage());
			}
			
			// An interrupt without an abort starts the next pass early, and an interrupt after
			// abort() ends the loop.
			try {
				// Active and going to sleep
				isSleeping = true;
				
				sleep(napTime);
				
				// Active again
				isSleeping = false;
			} catch (InterruptedException ex) {
				// If not set to be aborted
				if (abortThread == false){
					continue;
				}
				break;
			}
		}
		
		
	}  
	
	
	
	/**
	 * Makes one pass over the jobs in PRINT_OPTION_PRINTNAME status. Each job has its own catch,
	 * so a failure rejects only that job and the loop goes on with the next one.
	 */
	private void handlePrintName() {
		
		try{
			
			// Cloud print jobs waiting for a Print Name
			List cloudPrintJobList = cloudPrintJobDataBean.getAllCloudPrintJobsForStatus(CloudPrintJobStatus.PRINT_OPTION_PRINTNAME.getId());
			
			
			for (Object item : cloudPrintJobList) {
	            CloudPrintJob cloudPrintJob = (CloudPrintJob) item;
	            try {
	            
	            // A job with an empty print name is skipped without any change and is checked
	            // again on the next pass, about a second later.
	            if (!StrUtil.isEmpty(cloudPrintJob.getPrintName())){
	            	PrintJob printedPJ = null;
		            // Builds the same upload file name the pre-processing handler printed from,
		            // for example "42_report.pdf" for key 42.
		            String fileName = Integer.toString(cloudPrintJob.getKey()) + "_" + cloudPrintJob.getFileName();
		            String fullFileName = "C://CloudPrinting//UploadedFiles//" + fileName ;
		            
		            if (resolveInside("C://CloudPrinting//UploadedFiles//", fileName) == null) {
		            	// File name does not stay inside the upload directory
		            	cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
		            	cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
		            	cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
		            	cloudPrintJobDataBean.persist(cloudPrintJob);
		            	continue;
		            }
		            
		            // A positive print job key on the cloud job is loaded directly; otherwise the
		            // printed job is searched for on the startup server and default queue.
		            if(cloudPrintJob.getPrintjobKey() > 0) {
		            	printedPJ = new PrintJobDataBean().getPrintJob(cloudPrintJob.getPrintjobKey());
		            } else{
		            	printedPJ = PrintFile.getInstance().getPrintedPrintJob(cloudPrintJob.getFileName(), fullFileName,
		                            printServer.getKey(), printQueue.getQueueNo(), 0);
		            	
		            	if (printedPJ == null) {
	            			// if the printed job could not be found, then Set the Cloud Job Status to REJECTED_EXCEPTION
		            		cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
			            	cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
							cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
			            	cloudPrintJobDataBean.persist(cloudPrintJob);
			            	continue;
			            }
		            	
		            }
		            
		            //Update PrintJob User Information 
                    printedPJ = PrintFile.getInstance().updatePrintJobUserInfo(printedPJ, cloudPrintJob.getSiteCode(), cloudPrintJob.getPrintName(), cloudPrintJob.getPassCode(),
                    		cloudPrintJob.getFileName(), cloudPrintJob.getPageRange());
                    
                    // Move the file to the inetpub directory as "PTJ<PrintJobKey>_<FileName>"

                    Path fromPath = Paths.get(fullFileName);
                    // The file moves to the web jobs folder under the printed job key, for example
                    // "PTJ1051_report.pdf"; a name that escapes that folder rejects the job.
                    Path toPath = resolveInside("C://inetpub//wwwroot//Upload//Jobs//", "PTJ"+ printedPJ.getKey() + "_" + cloudPrintJob.getFileName());
                    if (toPath == null) {
                    	cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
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
            		// Saves the key of the printed job on the cloud job together with the READY
            		// status.
            		cloudPrintJob.setPrintjobKey(printedPJ.getKey());
		            cloudPrintJob.setStatus(CloudPrintJobStatus.READY);
					cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
		            cloudPrintJobDataBean.persist(cloudPrintJob);
	            }
	            } catch (Exception ex) {
	            	log.error("Exception while handling cloud print job " + cloudPrintJob.getKey() + ": " + ex.getMessage());
	            	// The rejection update has its own try, so if reloading or persisting fails,
	            	// the error is only logged and the loop still moves on to the next job.
	            	try {
	            		CloudPrintJob failedJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
	            		failedJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
	            		failedJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
	            		cloudPrintJobDataBean.persist(failedJob);
	            	} catch (Exception e) {
	            		log.error("Exception while setting status of cloud print job " + cloudPrintJob.getKey() + ": " + e.getMessage());
	            	}
	            }
	        }
		}catch (Exception ex) {
				// Reached only when loading the job list fails or a list item is not a
				// CloudPrintJob; either one ends this pass, and the next pass tries again.
				if (log.isDebugEnabled()) {
	    			log.debug("Exception: " + ex.getMessage());
	    		}
			}
	}  
	


	/**
	 * Returns the normalized path of the name under the base folder only when it lies strictly
	 * inside that folder; a name that climbs out through ".." or resolves onto the folder itself
	 * gives null.
	 */
	private static Path resolveInside(String baseDir, String name) {
		Path base = Paths.get(baseDir).toAbsolutePath().normalize();
		Path target = base.resolve(name).normalize();
		return (target.startsWith(base) && !target.equals(base)) ? target : null;
	}

	/**
	* Abort the thread
	*/
	public void abort()
	{
		// The interrupt is sent only during a nap; during handlePrintName() the flag alone stops
		// the loop after the current pass and nap.
		abortThread = true;
		if(isSleeping)
		interrupt();
	}

	
	
}
