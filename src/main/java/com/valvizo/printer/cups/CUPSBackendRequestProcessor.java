package com.valvizo.printer.cups;

import com.valvizo.queue.JobState;
import com.valvizo.service.AgentService;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PrintQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get a CUPS Backend request.
 *
 */
class CUPSBackendRequestProcessor extends Thread
{
	private static final Logger log = LoggerFactory.getLogger(CUPSBackendRequestProcessor.class);

	/**
	 * Exit codes sent back to the CUPS backend as a decimal string; HOLD is the default answer.
	 */
	private static final int CUPS_BACKEND_OK = 0;
	private static final int CUPS_BACKEND_FAILED = 1;
	private static final int CUPS_BACKEND_AUTH_REQUIRED = 2;
	private static final int CUPS_BACKEND_HOLD = 3;
	private static final int CUPS_BACKEND_STOP = 4;
	private static final int CUPS_BACKEND_CANCEL = 5;

	private final Socket socket;
	private final CUPSMonitor cupsMonitor;
	
	public CUPSBackendRequestProcessor(
			CUPSMonitor cupsMonitor,
			Socket socket)
	{
		super("CUPSBackendRequestProcessor");
		this.cupsMonitor = cupsMonitor;
		this.socket = socket;
	}

	public void run()
	{
		try
		{			
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			
			// One line per request, in the form "<jobNo><delimiter><queueName>".
			String cupsBackendInfo = in.readLine();
			
			if(cupsBackendInfo == null) {
				log.debug("Ignoring empty request from CUPS backend");
				return;
			}
			else {
				log.debug("From CUPS Backend: " + cupsBackendInfo);
			}
			
			
			// split the request into job no. and queue name
			String[] splitInfo = cupsBackendInfo.split(StrUtil.makeRegExSafe(SystemProperties.getInstance().getAgentCUPSBackendInfoDelimiter()));
			
			int responseCode = CUPS_BACKEND_HOLD;
			// A malformed line throws here or at splitInfo[1], which is logged below, and the
			// socket is closed without a reply.
			int jobNo = Integer.parseInt(splitInfo[0]);

			PrintQueue printQueue = null;
			JobState jobState = null;
			String queueName = splitInfo[1];
			if(cupsMonitor.containsQueue(queueName)) {
				int queueNo = cupsMonitor.getQueueNo(queueName);
				printQueue = cupsMonitor.getAgentService().getPrintQueue(queueNo);
				jobState = cupsMonitor.getAgentService().getPrintJobState(queueNo, jobNo);
			}
			
			// Jobs are released straight away only when the queue is unmonitored and no state has
			// been recorded; an existing state keeps the job under control.
			if(!AgentService.isMonitorable(printQueue) && jobState == null) {
				responseCode = CUPS_BACKEND_OK; //Not a monitored queue so let it through
			} else { //We can monitor this queue and job.
				
				//check to see if this job is in the process of redirection at the moment
				CUPSRedirectionTracker redirectionTracker = cupsMonitor.getRedirectionTracker(jobNo);
				
				// Pending redirects win over any tracker or state, so the job stays held until the
				// move completes.
				if(cupsMonitor.getAgentService().isJobRedirect(printQueue.getQueueNo(), jobNo) || 
						cupsMonitor.getAgentService().isJobRedirectAndRelease(printQueue.getQueueNo(), jobNo)) {
					//This job is destined for a redirect somewhere.
					// Return the hold response to prevent it from printing anywhere.
					responseCode = CUPS_BACKEND_HOLD;
					
					
				// A held redirect that the operator has since released or deleted is answered by its
				// state below.
				} else if(redirectionTracker != null && (redirectionTracker.isRelease() || (!JobState.Release.equals(jobState) && !JobState.Delete.equals(jobState)))) {
					//clear the redirect state on the source queue
					cupsMonitor.getAgentService().setJobRedirect(redirectionTracker.getSourceQueueKey(), jobNo, false);
					// Clears the source queue's bookkeeping, so the job is tracked only on the
					// queue it reached.
					cupsMonitor.getAgentService().setJobState(redirectionTracker.getSourceQueueKey(), jobNo, null);
					
					if(redirectionTracker.isRelease()) {
						//The redirect was a release, so let the job through
						cupsMonitor.getAgentService().setJobState(printQueue.getQueueNo(), jobNo, null);
						// Release-style redirects print on arrival and leave no state behind on
						// the destination.
						responseCode = CUPS_BACKEND_OK;
					} else {
						//We need to hold the job here to allow the operator to release it.
						cupsMonitor.getAgentService().setJobState(printQueue.getQueueNo(), jobNo, JobState.Hold);
						responseCode = CUPS_BACKEND_HOLD;
					}
						
				} else if(jobState == null) {
					//No job state yet, so hold the job
					responseCode = CUPS_BACKEND_HOLD; 
					//Let's set a state so that when it comes under our control - there is a history
					cupsMonitor.getAgentService().setJobState(printQueue.getQueueNo(), jobNo, JobState.Process);
				} else {
					// Any other existing state (Process, Hold and so on) keeps the default HOLD
					// reply.
					if(jobState.equals(JobState.Delete)){
						responseCode = CUPS_BACKEND_CANCEL;
					}
					else if (jobState.equals(JobState.Release)){
						responseCode = CUPS_BACKEND_OK;
					}
				} 
			}
			
			if (log.isDebugEnabled()) {
				log.debug("CUPS backend response for job " + jobNo + " = " + responseCode);
			}
			// The reply has no line terminator; the connection is closed right after, which marks
			// its end.
			socket.getOutputStream().write(Integer.toString(responseCode).getBytes());
			socket.getOutputStream().flush();
		}
		catch (Exception ex)
		{
			log.error("An error occurred while processing a CUPS backend request.",ex);
		}
		finally
		{
			try {
				// Closed on every path, including the early return for an empty request.
				socket.close();
			} catch (IOException e) {
				log.error("An error occurred while closing a CUPS backend socket.",e);
			}
		}
	}
}
