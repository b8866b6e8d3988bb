/*
 * Turns one line from CUPS into agent job-state changes. It reads a single line, closes the socket
 * and matches the line against the monitor's pattern: job number, queue name, event, job-state
 * reason and quoted text. Job-stopped and job-config-changed events whose text describes a move
 * update the source and destination queues. Other events on registered queues can pause new jobs.
 * Job-completed events on the configured dummy printer discard canceled or aborted jobs. Any
 * exception, including a job number that is not numeric, is logged and the line is dropped.
 */
package com.valvizo.printer.cups;

import com.valvizo.queue.JobState;
import com.valvizo.service.AgentService;
import com.valvizo.system.SystemProperties;
import com.valvizo.value.PrintQueue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get a notification from CUPS regarding the status of a particular job/queue
 * 
 * 
 */
class CUPSNotificationProcessor extends Thread {
	private static final Logger log = LoggerFactory.getLogger(CUPSNotificationProcessor.class);

	private static final String JOB_NUMBER_MARKER = "<jobNumber>";
	
	/**
	 * The marker is replaced with the job number before compiling, so only text about this job
	 * matches. For job 42 the text "Job #42 moved from a to b." gives source a and destination b.
	 */
	private static final String REDIRECTION_NOTIFY_TEXT_PATTERN = "Job #"+JOB_NUMBER_MARKER+" moved from (.*) to (.*)\\.";

	private static final String SUBSCRIBED_EVENT_PRINTER_STOPPED = "printer-stopped";
	private static final String SUBSCRIBED_EVENT_JOB_STOPPED = "job-stopped";
	private static final String SUBSCRIBED_EVENT_JOB_CREATED= "job-created";
	private static final String SUBSCRIBED_EVENT_JOB_STATE_CHANGED= "job-state-changed";
	private static final String SUBSCRIBED_EVENT_JOB_COMPLETED= "job-completed";
	private static final String SUBSCRIBED_EVENT_JOB_CONFIG_CHANGED = "job-config-changed";
	private static final String JOB_STATE_REASON_CANCELED_BY_USER= "job-canceled-by-user";
	private static final String JOB_STATE_REASON_ABORTED_BY_SYSTEM = "aborted-by-system";
	
	
	private final CUPSMonitor cupsMonitor;
	private final Socket socket;

	public CUPSNotificationProcessor(CUPSMonitor cupsMonitor, Socket socket) {
		super("CUPSNotificationProcessor");	
		this.cupsMonitor = cupsMonitor;
		this.socket = socket;
	}

	public void run() {
		try {
			InetAddress callerAddr = socket.getInetAddress();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket
					.getInputStream()));
			String cupsNotificationInfo;
			log.debug("[ CUPS notification connection opened from IP " + callerAddr + " ]");
			if ((cupsNotificationInfo = in.readLine()) != null) {			
				log.debug("From CUPS Notification: " + cupsNotificationInfo);
			}
			// No reply is written; the socket is closed as soon as one line is read, and the rest
			// works only on that string.
			socket.close();
			
			//Nothing to process
			if(cupsNotificationInfo == null) {
				log.debug("No notification received?");
				return;
			}

			Matcher match = cupsMonitor.getNotificationPattern()
					.matcher(cupsNotificationInfo);

			if (match.matches()) {
				
				int jobNo            		   = Integer.parseInt(match.group(1));
				String queueName               = match.group(2);
				String subscribedEvent       = match.group(3);
				String jobStateReason        = match.group(4);
				String notifyText            = match.group(5);

				if(log.isDebugEnabled()){
					log.debug("Processing CUPS notification for queue "+queueName+", job "+jobNo+", event="+subscribedEvent+", job-state="+jobStateReason+", data="+notifyText);
				}
				
				// This only logs a warning; the event still reaches the branches below, and on a
				// registered queue it ends in the default case.
				if(subscribedEvent.equals(SUBSCRIBED_EVENT_PRINTER_STOPPED)){
					log.warn("CUPS print queue "+queueName+" is stopped - use CUPS Admin to start it or jobs will not get to the printer");
				}
				
				//handle redirection scenarios
					if(subscribedEvent.equals(SUBSCRIBED_EVENT_JOB_STOPPED) || 
						subscribedEvent.equals(SUBSCRIBED_EVENT_JOB_CONFIG_CHANGED)) {
					
					// These two events are handled here whatever queueName holds, because the move
					// text names both queues. Text that does not match is ignored.
					Pattern redirectionPattern  = Pattern.compile(REDIRECTION_NOTIFY_TEXT_PATTERN.replaceAll(JOB_NUMBER_MARKER, Integer.toString(jobNo)));
					Matcher redirectMatch = redirectionPattern.matcher(notifyText);
					if(redirectMatch.matches()) {
						String sourceQueueName = redirectMatch.group(1);
						String destQueueName = redirectMatch.group(2);

						
						// With both queues registered, the source queue's flags decide the
						// outcome. Redirect-and-release releases the job on the destination.
						// Redirect alone holds it there. Otherwise the source queue gets
						// ManualDiscard and the destination gets Process.
						if(cupsMonitor.containsQueue(sourceQueueName) && cupsMonitor.containsQueue(destQueueName)) {
							int sourceQueueNo = cupsMonitor.getQueueNo(sourceQueueName);
							int destQueueNo = cupsMonitor.getQueueNo(destQueueName);
							
							if(cupsMonitor.getAgentService().isJobRedirectAndRelease(sourceQueueNo, jobNo)){
								cupsMonitor.getAgentService().releasePrintJob(destQueueNo, jobNo);
							} else if(cupsMonitor.getAgentService().isJobRedirect(sourceQueueNo, jobNo)) {
								//set the job state to held - indicating this queue is not 'ready to print'
								cupsMonitor.getAgentService().setJobState(destQueueNo, jobNo, JobState.Hold);
							} else {
								//put the job into "discard" for the source queue and "process" for the destination queue.
								cupsMonitor.getAgentService().setJobState(sourceQueueNo, jobNo, JobState.ManualDiscard);
								cupsMonitor.getAgentService().setJobState(destQueueNo, jobNo, JobState.Process);
					
							}
						} else if(cupsMonitor.containsQueue(sourceQueueName)){
							// When only one side is registered, only that side's state changes.
							cupsMonitor.getAgentService().setJobState(cupsMonitor.getQueueNo(sourceQueueName), jobNo, JobState.ManualDiscard);
						} else if(cupsMonitor.containsQueue(destQueueName)){
							cupsMonitor.getAgentService().setJobState(cupsMonitor.getQueueNo(destQueueName), jobNo, JobState.Process);
						} else {
							log.debug("Ignoring redirect notification involving unknown queues ["
									+sourceQueueName+", "+destQueueName+']');
						}
					} //else ignore the notification

				} else if (cupsMonitor.containsQueue(queueName)) {
					
					int queueNo = cupsMonitor.getQueueNo(queueName);
					PrintQueue printQueue = cupsMonitor.getAgentService().getPrintQueue(queueNo);

					switch(subscribedEvent) {
					case SUBSCRIBED_EVENT_JOB_CREATED:
						//Pause new jobs on monitored queues
						if (AgentService.isMonitorable(printQueue)) {
							// Pausing the job stops it from printing. The Process state set next
							// is what CUPSBackendRequestProcessor later reads, and it answers hold
							// for that state.
							Printer printer = new Printer();
							printer.open(queueName);
							printer.pauseJob(jobNo);
							cupsMonitor.getAgentService().setJobState(printQueue.getQueueNo(), jobNo, JobState.Process);
						}
						break;
					// This event is accepted with no action, so it does not reach the
					// unrecognized-event log.
					case SUBSCRIBED_EVENT_JOB_STATE_CHANGED:
						break;
					default:
						//We can't do anything with this right now..
						log.debug("Unrecognized CUPS event type for queue "+queueName+": "+subscribedEvent);
						break;
					}
				} else if(queueName.equals(SystemProperties.getInstance().getAgentCUPSListenerDummyPrinterName())){
					// On the dummy printer, only job-completed events with a user-cancel or
					// system-abort reason are handled. The owning queue is found by job number,
					// and -1 means no queue has the job.
					if(subscribedEvent.equals(SUBSCRIBED_EVENT_JOB_COMPLETED) && 
							(jobStateReason.equals(JOB_STATE_REASON_CANCELED_BY_USER) 
							|| jobStateReason.equals(JOB_STATE_REASON_ABORTED_BY_SYSTEM))) {
						//Find the queue of the jobNo
						int queueNo = cupsMonitor.getAgentService().findQueueNoForJobNo(jobNo);
						if(queueNo != -1){
							//We want to discard this job..
							JobState jobState = cupsMonitor.getAgentService().getPrintJobState(queueNo, jobNo);
							// A job already in Release or Delete has its state cleared to null.
							// Any other state, including none, becomes ManualDiscard.
							if(jobState == JobState.Release || jobState == JobState.Delete) {
								cupsMonitor.getAgentService().setJobState(queueNo, jobNo, null);
							} else {
								cupsMonitor.getAgentService().setJobState(queueNo, jobNo, JobState.ManualDiscard);
							}

						} else {
							log.debug("Discard notification received for a job on an unknown queue ["+queueName+']');
						}

					}
				} else {
					log.debug("Ignoring notification for unknown queue ["+queueName+"]: "+cupsNotificationInfo);
				}
				
			}else {
				// A line that does not fit the pattern, such as one whose last field lacks double
				// quotes, is only logged.
				log.debug("Unrecognized CUPS Notification: " + cupsNotificationInfo);
			}
		} catch (Exception ex) {
			log.error("An error occurred on processing CUPS socket request.", ex);
		}
	}	
}
