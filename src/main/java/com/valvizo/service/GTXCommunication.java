package com.valvizo.service;

import com.valvizo.agent.AgentPrintJobManager;
import com.valvizo.archive.JobArchiveManager;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.ServerQueue;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.DequeueActionType;
import com.valvizo.util.DateUtil;
import com.valvizo.value.JobArchive;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every 2 seconds, handles redirects, requeues and purges exchanged with GTX for this print
 * server.
 */
public class GTXCommunication extends Thread{

    private static final Logger log = LoggerFactory.getLogger(GTXCommunication.class);
	private static final int NAPTIME_SECONDS = 2;
	private AgentService service;
	private boolean abortThread = false;
	private boolean isSleeping = true;
	
	public GTXCommunication(AgentService service){
		super("GTXCommunication");
		this.service = service;
	}
	
	public void abort()
	{
		abortThread = true;
		if(isSleeping){
			interrupt();
		}
	}

	public void wakeMeUp()
	{
		if(isSleeping){
			interrupt();
		}
	}
	
	public void run(){
		
		// Computed once when the thread starts. A hostname change afterwards is not picked up.
		// Names are compared case-insensitively.
		boolean agentGTXOntheSameServer = service.getPrintServer().getPrintServerName().equalsIgnoreCase(SystemProperties.getInstance().getLocalHostname()); 
		
		while(!abortThread){
			try{
				isSleeping = true;
				try{
					sleep(NAPTIME_SECONDS*DateUtil.MILLIS_IN_SECOND);
				}catch(InterruptedException ex) {
					// An interrupt without abort comes from wakeMeUp and only ends the nap early.
					if(abortThread){
						return ;
					}
				}
				
				isSleeping = false;

				try{
					// if agent-gtx not on same server check for redirects
					if(!agentGTXOntheSameServer){
						processRedirectJobs(service);
					}
					processRedirectJobs(service);
					// Each step catches its own exceptions, so one failing step does not block the
					// others.
					processRequeueJobs(service);
					processPurgedJobs(service);
   
				}catch(Exception exception){
					// catch any unexpected exception so the loop keeps running
					log.error("Exception occurred during Delivery Agent processing Cloud Connectors: {}", exception.getMessage());
				}
				
				/**
				 * loop for any comunication between agent and GTX:
				 * redirects, requeues and purges
				 */
			}catch(Exception e){
				// catch any unexpected exception so the loop keeps running
				log.error("Exception occurred during Delivery Agent monitoring: {}", e.getMessage());
			}
		}
	}

	/**
	 * Asks GTX for newly archived entries and checks each file through its own JobArchiveManager.
	 */
	private void checkArchivedJobs(AgentService service) {

		try{
		
			List<JobArchive> jobArchiveList = service.agentToGTXChannel.getNewArchivedList(service.getPrintServer().getKey());
			
			if((jobArchiveList!=null) && (jobArchiveList.size()>0)){
				
				for(JobArchive jobArchive: jobArchiveList){
					// JobArchiveManager check and copy if needed
					
					new JobArchiveManager().checkArchivedFile(jobArchive.getPrintServerKey(), 
						jobArchive.getPrintQueueNum(), jobArchive.getFileName(), service.agentToGTXChannel);
				}
			}
		
		}catch(Exception ex){
			
			if (log.isDebugEnabled())
				log.debug("Exception when trying to process purged jobs: " + ex.toString());
		}
	}

	private void processPurgedJobs(AgentService service) {

		try{
			
				List<JobArchive> jobArchiveList = service.agentToGTXChannel.getPurgeArchivedList(service.getPrintServer().getKey());
				
				if((jobArchiveList!=null) && (jobArchiveList.size()>0)){
					
					for(JobArchive jobArchive: jobArchiveList){
						// JobArchiveManager purge the local file
						
						// need to pass in a ListStringData
						ListStringData jobKeys = new ListStringData();
						// purgeArchiveFiles takes a list, so each archive entry is wrapped as a
						// single key.
						jobKeys.add(jobArchive.getPrintjobkey());
						
						new JobArchiveManager().purgeArchiveFiles(jobArchive.getPrintServerKey(), 
							jobArchive.getPrintQueueNum(), jobKeys, service.agentToGTXChannel);
					}
				}
			
			}catch(Exception ex){
				
				if (log.isDebugEnabled())
					log.debug("Exception when trying to process purged jobs: " + ex.toString());
			}
		}

	private void processRequeueJobs(AgentService service) {

		try{
		
			List<JobArchive> jobArchiveList = service.agentToGTXChannel.getRequeueArchivedList(service.getPrintServer().getKey());
			
			if((jobArchiveList!=null) && (jobArchiveList.size()>0)){
				// this is a list of Job Archives that need to be requeued
				for(JobArchive jobArchive: jobArchiveList){
					
					// first get the printJob using the printjobKey
					
					PrintJob printJob = service.agentToGTXChannel.getDequedPrintJobByKey(jobArchive.getPrintjobkey());
					// Falls back to the current queue when the job is not among the dequeued jobs.
					if(printJob == null){
					  // check if in the queue
						printJob = service.agentToGTXChannel.getCurrentPrintJobByKey(jobArchive.getPrintjobkey());
					}
					
					// Whether or not a print job is found, the archived file is purged afterwards.
					if(printJob!=null){
						// call the jobArchiveManager to requeue the file with the printJob
						List<PrintJob>  printJobsToReque = new ArrayList<PrintJob>();
						printJobsToReque.add(printJob);
						
						new JobArchiveManager().reQueueArchivedJobs(printJobsToReque, jobArchive.getTargetQueueNum(), jobArchive.isRecharge());
					}
					// Now purge the file with the filename included
					JobArchiveManager.purgeArchivedAgentJob(jobArchive.getPrintServerKey(), jobArchive.getPrintQueueNum(), jobArchive.getFileName());
				}
			}
		}catch(Exception ex){
			
			if (log.isDebugEnabled())
				log.debug("Exception when trying to process requeue jobs: " + ex.toString());
		}
	}


	private void processRedirectJobs(AgentService service) {
		
		try{
			
			List<PrintJob> currentPrintJobs = service.agentToGTXChannel.getPrintJobs(service.getPrintServer().getKey());
			Map<Integer, List<PrintJob>> printJobsToReleaseByQueue = new LinkedHashMap<Integer, List<PrintJob>>();
			int redirectQueueNumber = 0;
			
			for(PrintJob printJob: currentPrintJobs){

				// A job with a null dequeue action throws here, which ends the whole pass through
				// the catch.
				if(printJob.getDequeAction().equals(DequeueActionType.REDIRECT)){
					// put the jobs in the local queue for printing

					redirectQueueNumber = printJob.getQueueNo();
					List<PrintJob> printJobsToReleaseList = printJobsToReleaseByQueue.get(redirectQueueNumber);
					if(printJobsToReleaseList == null){
						printJobsToReleaseList = new ArrayList<PrintJob>();
						printJobsToReleaseByQueue.put(redirectQueueNumber, printJobsToReleaseList);
					}
					// The job goes back to its original queue and is marked Print, so the agent
					// releases it as a normal job.
					printJob.setQueueNo(printJob.getOriginalQueueNo());
					// revert back to print job and release through the Agent
					printJob.setDequeAction(DequeueActionType.Print);
                    printJobsToReleaseList.add(printJob);
				}
			}
			
			for(Map.Entry<Integer, List<PrintJob>> entry : printJobsToReleaseByQueue.entrySet()){

				// Each group of redirect jobs is released through its own redirect queue.
				PrintQueue redirectQueue = service.agentToGTXChannel.getPrintQueue(service.getPrintServer().getKey(), entry.getKey());
				ServerQueue serverQueue = ServerQueue.createFromPrintQueue(service.getPrintServer(),redirectQueue);
				// release ot redirect these jobs so they get processed by the queue manager
				AgentPrintJobManager.getInstance().releaseOrRedirectJobs(entry.getValue(), serverQueue, true);
			}
			
		}catch(Exception ex){
			
			if (log.isDebugEnabled())
				log.debug("Exception when trying to process redirect jobs: " + ex.toString());
		}
	}


	private Thread getThreadByName(String threadName) {
	    for (Thread t : Thread.getAllStackTraces().keySet()) {
	        if (t.getName().equals(threadName)) return t;
	    }
	    return null;
	}

	private int countThreadByName(String threadName) {
		int counter = 0;
	    for (Thread t : Thread.getAllStackTraces().keySet()) {
	        if (t.getName().equals(threadName)){
	        	counter++;
	        }
	    }
	    return counter;
	}





}
