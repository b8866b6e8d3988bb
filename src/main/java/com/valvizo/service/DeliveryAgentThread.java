/*
 * Polls every NAPTIME_SECONDS and, while the service is the cloud service type, starts a
 * CloudConnectorThread for each active mobile service account that needs one. An account gets a
 * new connector only when no live thread is named by its account ID and fewer than three threads
 * are named with the account ID plus " Job", the names CloudJobDAThread gives its workers. abort
 * and wakeMeUp interrupt the sleep: abort to end the loop, wakeMeUp to start a pass at once.
 * Errors in a pass are logged and the loop goes on.
 */
package com.valvizo.service;

import com.valvizo.system.SystemProperties;
import com.valvizo.types.MobileServiceType;
import com.valvizo.util.DateUtil;
import com.valvizo.value.MobileServiceAccount;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class DeliveryAgentThread extends Thread{

	private static final Logger log = LoggerFactory.getLogger(DeliveryAgentThread.class);
	private static final int NAPTIME_SECONDS = 5;
	private AgentService service;
	/**
	 * Checked at the top of each pass and after an interrupted sleep. If it is set while a pass
	 * runs, the loop ends after that pass.
	 */
	private boolean abortThread = false;
	/**
	 * True only around the sleep, so abort and wakeMeUp send an interrupt only then.
	 */
	private boolean isSleeping = true;
	
	public DeliveryAgentThread(AgentService service){
		super("DeliveryAgentThread");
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
		
		while(!abortThread){
			try{
				isSleeping = true;
				try{
					sleep(NAPTIME_SECONDS*DateUtil.MILLIS_IN_SECOND);
				}catch(InterruptedException ex) {
					// An interrupt without abort cuts the sleep short and runs a pass immediately.
					if(abortThread){
						return ;
					}
				}
				
				isSleeping = false;

				try{
					if(service.getMobileServiceType()!=null 
					   && MobileServiceType.netZcoreCloudService.equals(service.getMobileServiceType())){
						
						List<MobileServiceAccount> allActiveCloudConnectors = 
						service.agentToGTXChannel.getActiveMobileServiceAccounts(service.getPrintServer().getKey());
						
						if(allActiveCloudConnectors!=null && allActiveCloudConnectors.size() > 0){
							for(MobileServiceAccount mAccount: allActiveCloudConnectors){
								// check if the active cloud connector is processing
								Thread connectorThread = this.getThreadByName(mAccount.getAccountID());
								// A live thread named exactly with the account ID counts as that
								// account's connector still running.
								if(connectorThread == null){
								  // check if 3 cloud connectorJob Threads are currently running
									int currentActiveJobThreads = countThreadByName(mAccount.getAccountID() + " Job");
								  if(currentActiveJobThreads < 3){
								    // now create the cloud connector-handler
								    new CloudConnectorThread(service.getPrintServer(), service.agentToGTXChannel, 
								    		service.getAllQueues(), mAccount);
								    
								  }else{
									  if (log.isDebugEnabled())
							                log.debug("Waiting for an active CloudJob-handler to complete: " + currentActiveJobThreads);
								  }
								}else{
                                    if (SystemProperties.getInstance().isExtremeLoggingEnabled())
	                                    log.debug("Cloud Connector is still active: " + mAccount.getAccountID());
								
								}
							}
						}
					}
				}catch(Exception exception){
					// catch any unexpected exception so the loop keeps running
					log.error("Exception occurred during Delivery Agent processing Cloud Connectors: {}", exception.getMessage());
				}
   
			}catch(Exception e){
				// catch any unexpected exception so the loop keeps running
				log.error("Exception occurred during Delivery Agent monitoring: {}", e.getMessage());
			}
		}
	}

	private Thread getThreadByName(String threadName) {
	    for (Thread t : Thread.getAllStackTraces().keySet()) {
	        if (t.getName().equals(threadName)) return t;
	    }
	    return null;
	}

	/**
	 * Counts live threads whose name matches exactly; for example, two running jobs for account A
	 * give 2 for "A Job".
	 */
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
