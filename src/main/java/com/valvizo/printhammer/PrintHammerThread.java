/*
 * Runs one print-hammer session on its own thread: it loads the configured spool file from the
 * class path, looks up print servers, then keeps sending the file to the least-used queue until
 * the end condition or an abort stops it, or a setup failure means it sends nothing. The caller's
 * startPrintHammer stores the configuration, builds the status, starts the thread and blocks on an
 * event until run() has set isRunning, so the flag is true once that call returns.
 */
package com.valvizo.printhammer;

import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.threading.Event;
import com.valvizo.types.PrintHammerPrintJobDurationType;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.xmlrpc.GtxToAgentClientBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintHammerThread extends Thread {
		private static Logger log = LoggerFactory.getLogger(PrintHammerThread.class);
		
	    private boolean isRunning = false;
	    private boolean isAbortThread = false;
	    private boolean hasRun = false;
	    
	    private PrintHammerConfiguration printHammerConfig = null;
	    private PrintHammerStatus printHammerStatus = null;
	    
	    private Event startEvent = new Event(false);
	    
	    public boolean isRunning() {
	    	return isRunning;
	    }
	    
	    private void setRunning(boolean isRunning) {
	    	this.isRunning = isRunning;
	    }
	    
	    private boolean isAbortThread() {
	    	return isAbortThread;
	    }
	    
	    private void setAbortThread(boolean isAbort) {
	    	this.isAbortThread = isAbort;
	    }
	
	    public boolean isHasRun() {
	    	return hasRun;
		}
	    
	    private void setHasRun(boolean hasRun) {
			this.hasRun = hasRun;
		}
		
		public void run() {
			isRunning = true;
			startEvent.signal();
			
			byte[] spoolFileBytes = new byte[0];
			URL spoolFileURL = Thread.currentThread().getContextClassLoader().getResource(printHammerConfig.getSpoolFileType().getSpoolResourceLocation());
			try {
				InputStream spoolFileInputStream = spoolFileURL.openStream();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				
				int bytesRead = 0;
				// Copies the resource in 1024-byte chunks until read returns -1; only the bytes
				// actually read are written, so a short final read adds no padding.
				do {
					byte[] bufferedBytes = new byte[1024];
					
					bytesRead = spoolFileInputStream.read(bufferedBytes);
					if (bytesRead != -1)
						byteArrayOutputStream.write(bufferedBytes, 0, bytesRead);
					
				} while (bytesRead != -1);
				
				spoolFileBytes = byteArrayOutputStream.toByteArray();
				
				spoolFileInputStream.close();
			}
			catch (Exception ex) {
				// A missing resource or a read failure sets the abort flag, so the loop below
				// never runs and the session ends having printed nothing.
				log.info("Unable to open spool file: " + ex.getMessage(), ex);
				isAbortThread = true;
			}
			
			Map<Integer, PrintServer> serverKeyToServerMap;
			try {
				serverKeyToServerMap = new PrintServerDataBean().getPrintKeyToServerMap();
			}
			catch (Exception ex) {
				log.info("Unable to get Server Key to Server Mapping: " + ex.getMessage(), ex);
				isAbortThread = true;
				serverKeyToServerMap = new HashMap<Integer, PrintServer>();
			}
			
			while (!isAbortThread) {
				try {
					// Time-bound runs stop once the end time has passed; otherwise the job
					// duration type picks the count test.
					if (printHammerStatus.getEndTime() != null) {
						if (printHammerStatus.getEndTime().before(new Timestamp(System.currentTimeMillis())))
							break;
					}
					else if (printHammerConfig.getPrintJobDurationType().equals(PrintHammerPrintJobDurationType.JobsPerQueue)) {
						boolean jobsLeftToPrint = false;
						
						for (PrintQueue printQueue : printHammerConfig.getPrintQueues()) {
							Integer jobsPrintedOnQueue = printHammerStatus.getQueueToJobsPrintedMap().get(printQueue);
							// The run goes on while any queue is below the per-queue target; with
							// target 3 and counts {3, 2}, the second queue keeps it going.
							if (jobsPrintedOnQueue < printHammerConfig.getDuration()) {
								jobsLeftToPrint = true;
								break;
							}
						}
						if (!jobsLeftToPrint)
							break;
					}
					else if (printHammerConfig.getPrintJobDurationType().equals(PrintHammerPrintJobDurationType.TotalJobs)) {
						if (printHammerStatus.getJobsPrinted() >= printHammerConfig.getDuration())
							break;
					}
					
					// Pick the first queue with the fewest jobs printed so far
					PrintQueue nextPrintQueue = null;
					Integer jobsPrintedOnNextQueue = null;
					for (PrintQueue currentQueue : printHammerConfig.getPrintQueues()) {
						Integer jobsPrintedOnCurrentQueue = printHammerStatus.getQueueToJobsPrintedMap().get(currentQueue);
						
						// Strict greater-than keeps the earliest queue on ties, so counts {1, 0,
						// 0} choose the second queue.
						if (nextPrintQueue == null || jobsPrintedOnNextQueue > jobsPrintedOnCurrentQueue) {
							nextPrintQueue = currentQueue;
							jobsPrintedOnNextQueue = jobsPrintedOnCurrentQueue;
						}
					}
					
					try {
						// A queue whose server key is not in the map gives a null server, which
						// fails here like any other print.
						PrintServer server = serverKeyToServerMap.get(nextPrintQueue.getPrintServerKey());
						GtxToAgentClientBean gtxToAgentClientBean = new GtxToAgentClientBean(server.getPrintServerName());
						gtxToAgentClientBean.printSpoolFile(nextPrintQueue.getQueueNo(), spoolFileBytes);
					}
					catch (Exception ex) {
						log.info("Unable to print spool file: " + ex.getMessage(), ex);
					}
					
					// The count rises even when the print failed, so the targets count attempts
					// rather than successful jobs.
					jobsPrintedOnNextQueue++;
					printHammerStatus.getQueueToJobsPrintedMap().put(nextPrintQueue, jobsPrintedOnNextQueue);
					
					printHammerStatus.setJobsPrinted(printHammerStatus.getJobsPrinted()+1);
					
					sleep(printHammerConfig.getPauseBetweenJobs());
					
				}
				catch (InterruptedException ex) {
					// An interrupt with the abort flag set ends the loop; one without it is
					// swallowed and the next job is sent.
					if (isAbortThread)
						break;
				}
			}
			
			// hasRun tells the manager this thread is spent and must be replaced before the next
			// start.
			hasRun = true;
			isRunning = false;
		}
		
		public void abortPrintHammer() {
			isAbortThread = true;
			// The interrupt cuts short a pending pause; the flag alone would be seen only after
			// the sleep ends.
			interrupt();
		}
		
		public void startPrintHammer(PrintHammerConfiguration printHammerConfig) {
			if (printHammerConfig == null)
				throw new IllegalArgumentException("A Print Hammer Configuration must be given.");
			
			this.printHammerConfig = printHammerConfig;
			
			printHammerStatus = new PrintHammerStatus();
			printHammerStatus.initalize(printHammerConfig);
			
			// Config and status are set before start() so run() finds them; start() throws if this
			// thread was already started.
			start();
			
			startEvent.waitForSingleObject();
		}
		
		public PrintHammerConfiguration getPrintHammerConfig() {
			return printHammerConfig;
		}
		
		public PrintHammerStatus getPrintHammerStatus() {
			return printHammerStatus;
		}
}
