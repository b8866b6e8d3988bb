/*
 * Tracks one run's progress: the end time for time-bound runs, the total job count and a per-queue
 * job count. The thread creates and initializes it before starting, then updates the counts after
 * each job.
 */
package com.valvizo.printhammer;

import com.valvizo.types.PrintHammerDurationType;
import com.valvizo.value.PrintQueue;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PrintHammerStatus {
	private Timestamp endTime = null;
	private int jobsPrinted = 0;
	private Map<PrintQueue, Integer>queueToJobsPrintedMap;
	
	public void initalize(PrintHammerConfiguration printHammerConfig) {
		// The end time is now plus duration seconds, so 60 gives a time one minute ahead; for
		// other duration types it stays null, which the thread reads as a job-count run.
		if (printHammerConfig.getDurationType().equals(PrintHammerDurationType.TimeDuration))
			endTime = new Timestamp(System.currentTimeMillis() + (printHammerConfig.getDuration() * 1000));
		
		jobsPrinted = 0;
		
		queueToJobsPrintedMap = new HashMap<PrintQueue, Integer>();
		for (PrintQueue printQueue : printHammerConfig.getPrintQueues())
			queueToJobsPrintedMap.put(printQueue, 0);
	}
	
	
	public Timestamp getEndTime() {
		return endTime;
	}
	public int getJobsPrinted() {
		return jobsPrinted;
	}
	public void setJobsPrinted(int jobsPrinted) {
		this.jobsPrinted = jobsPrinted;
	}
	public Map<PrintQueue, Integer> getQueueToJobsPrintedMap() {
		return queueToJobsPrintedMap;
	}
	
	public Map<PrintQueue, Integer> getUnmodifiableQueueToJobsPrintedMap() {
		if (queueToJobsPrintedMap != null)
			return Collections.unmodifiableMap(queueToJobsPrintedMap);
		return null;
	}
}
