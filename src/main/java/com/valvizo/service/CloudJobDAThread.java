/*
 * Downloads and prints one cloud print job for a mobile service account on its own thread, then
 * moves the account's last processed job key forward and stores it. The constructor starts a
 * worker thread named after the account. Its run builds a download link from the account's base
 * URL and the job. It passes that link either to HandleCloudPDFFileThread, waiting at most 180
 * seconds, or to ClientHelper.handleSecureSpoolFile. Afterwards the job ID is compared with the
 * key read at the start, and the account is sent through AgentToGTXChannel when the key moved
 * forward.
 */
package com.valvizo.service;

import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.connector.client.ClientHelper;
import com.valvizo.connector.client.eprintit.data.PrintJobWatcher;
import com.valvizo.connector.client.zcoreprint.data.ZprintJobInfo;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudJobDAThread extends Thread {
	

    private static final Logger log = LoggerFactory.getLogger(CloudJobDAThread.class);
    private ZprintJobInfo jobInfo;
	private MobileServiceAccount mobileServiceAccount;
	private PrintQueue printQueue = null;
	private PrintServer printServer;
	private AgentToGTXChannel agentToGTXChannel;
	/**
	 * Set when the object is built, before the worker thread starts, so the elapsed time logged at
	 * the end of run covers the whole job.
	 */
	long startTime = System.currentTimeMillis();

	
	/**
	 * This thread executes this object's run. Its name, the account ID plus " Job", is what
	 * DeliveryAgentThread counts to limit concurrent jobs per account.
	 */
	private Thread workerThread;
	/**
	 * Selects the PDF path in run. It starts true, so the spool-file branch runs only when it has
	 * been set false.
	 */
	boolean pdfDocument = true;
	private static final String DOWNLOAD_BASE_LINK = "/patron/cloudjob/PTJ";


	/**
	 * Construction also starts the work: once the fields are set, the worker thread is started, so
	 * callers only create the object. The account and the job's file name are read here and must
	 * not be null.
	 */
	CloudJobDAThread(ZprintJobInfo jobInfo, MobileServiceAccount mobileServiceAccount, PrintQueue printQueue, PrintServer printServer, AgentToGTXChannel agentToGTXChannel) {
		this.jobInfo = jobInfo;
		this.mobileServiceAccount = mobileServiceAccount;
		this.printQueue = printQueue;
		this.printServer = printServer;
		this.agentToGTXChannel = agentToGTXChannel;
		workerThread = new Thread(this, mobileServiceAccount.getAccountID() + " Job");
		if (log.isDebugEnabled())
            log.debug("Starting CloudJob Thread for " + jobInfo.getFileName().replace(".pdf", ""));
		workerThread.start();
	}

	public void run() {	   
		
	    try{
		    String downloadLink;
		    
			// Snapshot of the key before this job. The check after the branches compares against
			// it to decide whether the account must be sent back through the channel.
			Integer lastJobKey = mobileServiceAccount.getLastJobKey();

		    // Jobs without a user name are not downloaded or printed; the else branch only records
		    // their job ID as the last key.
		    if(!StrUtil.isEmpty(jobInfo.getUserName())){
		    	
		    	URI baseUri = URI.create(mobileServiceAccount.getBaseURL());
		    	
		    	if(pdfDocument){
		    		downloadLink = "https://" + baseUri + DOWNLOAD_BASE_LINK + jobInfo.getJobID() + "_" + jobInfo.getFileName(); 
		    		
		    		String printName = jobInfo.getUserName();
		    		// The substituted name is used only in the debug message below.
		    		if (!StrUtil.isEmpty(printName) && printName.equals("NetZcoreMobile"))
		    			printName = "ValviZoMobile";
		    		
			    	if (log.isDebugEnabled())
						log.debug("Cloud Print Job: " + jobInfo.getFileName().replace(".pdf", "") + 
	                            " for User " + printName + " is being processed for ID: " + jobInfo.getJobID());
			    	
			    	// processPDFpages
					ExecutorService es = Executors.newFixedThreadPool(1);
					// The single-thread executor serves only to bound the wait: get blocks this
					// thread for up to 180 seconds, and on timeout cancel(true) interrupts the
					// handler. Other failures from get are not caught here and reach the outer
					// catch, which skips every job key update.
					Future<?> future =  es.submit (new HandleCloudPDFFileThread(downloadLink, mobileServiceAccount.getSiteID(), 
							jobInfo.getJobID(), printQueue, printServer, agentToGTXChannel, jobInfo, mobileServiceAccount));
					try {
						  future.get(180, TimeUnit.SECONDS); 
						} catch (TimeoutException e) {
						  future.cancel(true);
						} finally {
						  // Runs whether the wait ends normally, times out or fails, so the pool's
						  // thread does not outlive this job.
						  es.shutdown();
						}

			    	
		    	} else {
		    		// Spool jobs use the job ID with a fixed .SPL suffix instead of the file name,
		    		// for example PTJ42_.SPL, and are handled on this thread without a timeout.
		    		downloadLink = "https://" + baseUri + DOWNLOAD_BASE_LINK + jobInfo.getJobID() + "_" + ".SPL"; 
		         
                    if (log.isDebugEnabled())
	                   log.debug("Print Job: " + jobInfo.getFileName() + " for User " + jobInfo.getUserName() + 
                                 " is being processed for Cloud PrintJobID: " + jobInfo.getJobID());
	                
		    		ClientHelper.handleSecureSpoolFile(downloadLink, mobileServiceAccount.getSiteID(), 
		    				jobInfo.getJobID(), printQueue, printServer, agentToGTXChannel, jobInfo, mobileServiceAccount);       
		    	}
		    	
				try {
					
					if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled())
						log.debug("Service Last Job Key: " + mobileServiceAccount.getLastJobKey() + " Current JobKey: " + jobInfo.getJobID());
						
						// The key only moves forward: a job older than the stored key leaves it
						// unchanged. If the stored key is null, unboxing throws and the catch
						// below takes over.
						if(jobInfo.getJobID() > mobileServiceAccount.getLastJobKey()){
							mobileServiceAccount.setLastJobKey(jobInfo.getJobID());
						}

				} catch (Exception exJK) {
					
					// if no lastJobKey then store the current one
					
					if (log.isDebugEnabled())
						log.debug("Exception: " + exJK.toString());
					
					// Unlike the normal path, this path sends the account to the channel at once
					// instead of waiting for the check after the branches.
					mobileServiceAccount.setLastJobKey(jobInfo.getJobID());
					
					//Update the mobileServiceAccount
					agentToGTXChannel.updateMobileServiceAccount(mobileServiceAccount);	
					
					if (log.isDebugEnabled())
						log.debug("Just saved the last jobKey");			
				}
			    	
		    } else { 
		    	
		    	if (log.isDebugEnabled())
		    		log.debug("User name is empty");
		    	
		    	// Stores this job's ID and sends the account at once. No comparison is made, so
		    	// this can also lower the stored key.
		    	mobileServiceAccount.setLastJobKey(jobInfo.getJobID());

		    	//Update the mobileServiceAccount
		    	agentToGTXChannel.updateMobileServiceAccount(mobileServiceAccount);	

		    	if (log.isDebugEnabled())
					 log.debug("Just saved the last jobKey");
		    }

		
	    	// Sends the account only when the key moved past the start-of-run value. A failed
	    	// update is swallowed and logged only when extreme logging is on.
	    	if(mobileServiceAccount.getLastJobKey() > lastJobKey){
				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled())
					log.debug("About to update the Last Job Key");
				
				try {
					agentToGTXChannel.updateMobileServiceAccount(mobileServiceAccount);  
				} catch (Exception exUpdate) {
					if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled())
						log.debug("Exception while trying to update the Last Job Key: " + exUpdate.toString());
				}
	    	}

			if (log.isDebugEnabled()) {
				long endTime = System.currentTimeMillis();
				long elapsedTime = endTime - startTime;
				// elapsedTime/1000 is long division, so 2750 ms reaches round as 2 and is logged
				// as 2.0sec.
				log.debug("Ending CloudJob Thread for " + jobInfo.getFileName().replace(".pdf", "") + 
						" after " + round((elapsedTime/1000), 3) + "sec");
			}
			
	    }catch(Exception ex){
	    	// Any failure while handling the job is only logged at debug level, and the thread
	    	// then ends without a retry.
	    	if (log.isDebugEnabled())
				log.debug("Exception while handling Cloud Jobs: " + ex.toString());
	    }
	}

	/**
	 * Deletes a file and tries again while it still exists after a delete call. Every outcome,
	 * including exceptions, is only logged.
	 */
	private void deleteFileWithRetry(File toDelete) 
	{
		try 
		{
			if (toDelete.exists() == true) 
			{
				int count = 0; 
	
				Files.delete(toDelete.toPath());
				
				// Up to ten further attempts one second apart, so at most eleven delete calls. An
				// exception from Files.delete leaves through the catch.
				while ((toDelete.exists() == true) && (count < 10))
				{
					count++;
					
					Files.delete(toDelete.toPath());
					
					Thread.sleep(1000);
				}
				
				if (toDelete.exists() == true) 
				{
					
					if (SystemProperties.getInstance().isExtremeLoggingEnabled())
						log.debug("deleteFileWithRetry: did not delete file " + toDelete.getName());
					
				} 
				else 
				{
					if (SystemProperties.getInstance().isExtremeLoggingEnabled())
						log.debug("deleteFileWithRetry: deleted file " + toDelete.getName());
				}
			}
			else 
			{
				if (SystemProperties.getInstance().isExtremeLoggingEnabled())
					log.debug("deleteFileWithRetry: No file to be deleted" + toDelete.getName());
				
			}
		} 
		catch(Exception Ex)
		{
			if (log.isDebugEnabled())
				log.debug("Exception: while trying to delete file " + toDelete.getName());

		}
	}
		
	/**
	 * Returns true only for a 200 reply to a HEAD request. setFollowRedirects is static, so it
	 * turns off redirects for every HttpURLConnection in the JVM, and a 3xx reply gives false.
	 */
	private static boolean doesURLExist(URL url) throws IOException{
        // We want to check the current URL
        HttpURLConnection.setFollowRedirects(false);
         
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setRequestMethod("HEAD");
        httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
         
        //We want to check the response code
        int responseCode = httpURLConnection.getResponseCode();
         
        if(responseCode == HttpURLConnection.HTTP_OK){
            return true;
        } else {
            return false;
        }
    }
		
    /**
     * Streams the URL's content into the named file. Any failure, including a malformed URL, is
     * logged as a warning only when debug logging is on, and no exception reaches the caller.
     */
    private void saveUrltoFile(String urlPrint, String fullFileName){      
        try{
        	// make the url a URL
        	URL url = new URL(urlPrint);
        	
        	saveToFile(url.openStream(), fullFileName);
        	
        }catch(Exception ex){
			if (log.isDebugEnabled())
    	        log.warn("Exception saving ValviZo Cloud File: " + ex.toString());
        }	
    }
	    
	  // save uploaded file to new location
	  private void saveToFile(InputStream uploadedInputStream,
		  String uploadedFileLocation) {

		try {
	 
			OutputStream out = null;
			int read = 0;
			byte[] bytes = new byte[1024];
	 
			out = new FileOutputStream(new File(uploadedFileLocation));
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream. Only the
			// bytes actually read are written, so a short final chunk is not padded.
			while ((read = uploadedInputStream.read(bytes)) != -1) {
				out.write(bytes, 0, read);
			}
	 
			out.flush();
			out.close();
		} catch (IOException e) {
	 
			// The IOException goes to standard error, not to the logger.
			e.printStackTrace();
		}
	 
	  }

	  
	  /**
	   * Prints a local file through the Java Print Service. Returns 1 when print was called
	   * without error and 18 on any exception, including when no service accepts the flavor and
	   * pservices[0] is out of bounds.
	   */
	  private int javaPrintSimple(String fileName, String fullFileName, String printerName, ZprintJobInfo jobInfo){
		  
		  int result = 1;
		  
	      try {
	    	  
	           FileInputStream fileInputStream = new FileInputStream(fullFileName);
	           
	           DocFlavor flavor = javax.print.DocFlavor.INPUT_STREAM.AUTOSENSE;
	            
	           // Look up the print services that accept the file
	           PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
	           // The lookup runs while the attribute set is still empty; the job name and copy
	           // count are added only after a service is chosen.
	           PrintService[] pservices = javax.print.PrintServiceLookup.lookupPrintServices(flavor, aset);

		       int printnbr = 0;
				
			   // With no printer name, index 0 is used, which is the first service returned.
			   if (!StrUtil.isEmpty(printerName))
				   printnbr = getPrinterNumber(printerName, pservices);		   

	           // Use the named printer if found, otherwise the first print service
	           javax.print.DocPrintJob pj = pservices[printnbr].createPrintJob();
	           
	           if ((pj != null) && (pj.getPrintService() != null)){
	               
	               if (log.isDebugEnabled())
	                   log.debug("Print Service name is " + pj.getPrintService().getName());
	           }else{
	               
	               if (log.isDebugEnabled())
	                   log.debug("Unable to find a Print Service.");
	           }
	            
	           //Create a Doc for the document
	           javax.print.attribute.DocAttributeSet das = new javax.print.attribute.HashDocAttributeSet();
	           //Use a SImpleDoc here, other Doc classes can be obtained by a DocumentFactory.
	           javax.print.SimpleDoc doc = new javax.print.SimpleDoc(fileInputStream, flavor, null);
	            
	           //Attach a watcher, check the status of the printjob later
	           PrintJobWatcher pjw = new PrintJobWatcher(pj);
	            
	           //and print it, 
	           //Some copies :)
	           aset.add(new javax.print.attribute.standard.JobName(fileName, null));
	           // The copy count comes from the job. Copies rejects values below 1 with an
	           // exception, which leads to a result of 18.
	           aset.add(new javax.print.attribute.standard.Copies(jobInfo.getCopies()));

	               pj.print(doc, aset);  // this will print to a printer!!!! 

	       fileInputStream.close();
	               
	      } catch (Exception ex) {
	    	  if (log.isDebugEnabled())
	    		  log.debug("Exception: " + ex.toString());
	    	  result = 18;
	      }
		  return result;
	  } // javaPrintSimple
	  
		/**
		 * Case-insensitive linear search that returns the first matching index, with 0 as the
		 * fallback. For services Main and Lab, the name lab gives 1 and Annex gives 0.
		 */
		private int getPrinterNumber(String printerName, PrintService[] pservices) {

			int printerNum = -1;
			boolean found = false;
			int counter = 0;

			while ((!found) && (counter < pservices.length)) {

				javax.print.PrintService ps = pservices[counter];
				if (ps.getName().equalsIgnoreCase(printerName)) {
					printerNum = counter;
					found = true;
				} else {
					counter++;
				}
			}

			if (printerNum > -1)
				return printerNum;
			else
				return 0;
		}

	  /**
	   * exec(String) splits the command on whitespace. The method waits for the process to exit,
	   * logs each stderr line as an error, and returns the exit code, or -1 if interrupted while
	   * waiting.
	   */
	  private int runPDFCommand(String command) throws IOException {
		  
		  int returnValue = -1;
		  
			try {
				Process process = Runtime.getRuntime().exec(command);
				process.waitFor();
	 
				InputStream stderr = process.getErrorStream();
				InputStreamReader isr = new InputStreamReader(stderr);
				BufferedReader br = new BufferedReader(isr);
	 
				String line = null;
	 
				while ((line = br.readLine()) != null) {
					log.error("<ERROR> " + line);
				}
				returnValue = process.exitValue();
	 
			} catch (InterruptedException e) {
				
				if (log.isDebugEnabled())
					log.debug("Exceptoin when executing cmd: " + e.getMessage());
	 
			}
			return returnValue;
	  }
	  
	  /**
	   * Same steps as runPDFCommand: wait for exit, log stderr lines as errors, and return the
	   * exit code, or -1 when interrupted.
	   */
	  private int runCommand(String command) throws IOException {
		  
		  int returnValue = -1;
		  
			try {
				Process process = Runtime.getRuntime().exec(command);
				process.waitFor();
	 
				InputStream stderr = process.getErrorStream();
				InputStreamReader isr = new InputStreamReader(stderr);
				BufferedReader br = new BufferedReader(isr);
	 
				String line = null;
	 
				while ((line = br.readLine()) != null) {
					log.error("<ERROR> " + line);
				}
				returnValue = process.exitValue();
	 
			} catch (InterruptedException e) {
				
				if (log.isDebugEnabled())
					log.debug("Exceptoin when executing cmd: " + e.getMessage());
	 
			}
			return returnValue;
	  }

	  /**
	   * Rounds half up using the value's decimal text, so round(2.0005, 3) gives 2.001. Negative
	   * places throw IllegalArgumentException.
	   */
	  double round(double value, int places) {
	      if (places < 0) throw new IllegalArgumentException();
	      
	      BigDecimal bd = new BigDecimal(Double.toString(value));
	      bd = bd.setScale(places, RoundingMode.HALF_UP);
	      return bd.doubleValue();
	  } 
}
