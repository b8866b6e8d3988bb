/*
 * Coordinates CUPS monitoring for the agent. run starts a CUPSBackendMonitor and a
 * CUPSNotificationListener, compiles the five-field notification pattern from the configured
 * delimiter, and then returns. Both helpers call back into this object to map queue names
 * registered through addQueue to queue numbers, to reach the AgentService, and to look up
 * redirection trackers by job number. getNotificationPattern returns null until run has compiled
 * the pattern. shutdown needs run to have created both helpers first.
 */
package com.valvizo.printer.cups;

import com.valvizo.service.AgentService;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUPSMonitor extends Thread
{

	private static final Logger log = LoggerFactory.getLogger(CUPSMonitor.class);

	private final AgentService service;

	private CUPSBackendMonitor backendMonitor = null; // used to get instructions
														// from CUPS backend

	private CUPSNotificationListener notificationListener = null; // used to get
																	// notifications
																	// from CUPS

	private Pattern notifyPattern;

	/**
	 * Maps a CUPS queue name to the agent's queue number; calling addQueue again with the same
	 * name replaces the number.
	 */
	private final Map<String, Integer> queueNamesToNumbers = new HashMap<String, Integer>();

	// track the destination queue held job numbers to the source redirecting queue..
	private ConcurrentMap<Integer, CUPSRedirectionTracker> jobNoToRedirectTracker = new ConcurrentHashMap<Integer, CUPSRedirectionTracker>();		

	public CUPSMonitor(AgentService service)
	{
		super("CUPSMonitor");
		this.service = service;
	}

	public void run() {
		this.backendMonitor = new CUPSBackendMonitor(this);
		backendMonitor.start();

		this.notificationListener = new CUPSNotificationListener(this);

		notificationListener.start();

		String notifyInfoDelimiter = StrUtil
				.makeRegExSafe(SystemProperties.getInstance()
						.getAgentCUPSListenerInfoDelmiter());

		// The first four groups are separated by the delimiter, and the last field must be in
		// double quotes. For example, with ':' as the delimiter, 12:office:job-created:none:"text"
		// gives job 12, queue office, event job-created, reason none and text text.
		String notifyPatternString = "(.*)"
				+ notifyInfoDelimiter
				+ "(.*)"
				+ notifyInfoDelimiter
				+ "(.*)"
				+ notifyInfoDelimiter
				+ "(.*)"
				+ notifyInfoDelimiter + "\"(.*)\"";

		notifyPattern = Pattern.compile(notifyPatternString);

	}
	
	protected boolean containsQueue(String queueName) {
		return queueNamesToNumbers.containsKey(queueName);
	}

	protected int getQueueNo(String queueName) {
		Integer queueNo = queueNamesToNumbers.get(queueName);
		if (queueNo != null) {
			return queueNo.intValue();
		}
		// Returns -1 for a name that was never registered; callers check containsQueue before
		// calling this.
		return -1;
	}

	synchronized void addRedirectionTracker(CUPSRedirectionTracker redirectionTracker) {
			jobNoToRedirectTracker.put(redirectionTracker.getJobNo(), redirectionTracker);
	}

	synchronized CUPSRedirectionTracker getRedirectionTracker(int jobNo){
		return jobNoToRedirectTracker.get(jobNo);	
	}

	protected AgentService getAgentService() {
		return service;
	}

	public void shutdown() {
		backendMonitor.shutdown();
		notificationListener.shutdown();
		interrupt();
	}

	/**
	 * Used to register a queue into the monitor
	 * 
	 * @param queueName
	 * @param queueNo
	 */
	public void addQueue(String queueName, int queueNo) {
		// Checking before the put means a repeated registration updates the number without logging
		// again.
		boolean alreadyExisted = queueNamesToNumbers.containsKey(queueName);
		queueNamesToNumbers.put(queueName,  Integer.valueOf(queueNo));
		if(!alreadyExisted) 
			log.info("Added q"+queueNo+" "+queueName+" to CUPS Monitor");
	}

	public Pattern getNotificationPattern() {
		return notifyPattern;
	}

}
