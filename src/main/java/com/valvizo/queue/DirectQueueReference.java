/*
 * Holds, for one queue number, a map from job number to PrintJob data; get, set and remove each
 * lock on the map itself.
 */
package com.valvizo.queue;

import com.valvizo.value.PrintJob;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DirectQueueReference
{
	private int queueNo;
	private final Map<Integer, PrintJob> jobNumberToPrintJobMap = new HashMap<Integer, PrintJob>();

    public DirectQueueReference(int queueNo)
    {
        this.queueNo = queueNo;
    }

	/**
	 * Returns the map's live key view without taking the lock, so it reflects later puts and
	 * removes.
	 */
	public Set<Integer> getJobNumbers() {
		return jobNumberToPrintJobMap.keySet();
	}

	public int getQueueNo() {
		return queueNo;
	}

    public PrintJob getPrintJobData(int jobNumber)
	{
        synchronized (jobNumberToPrintJobMap)
		{
            return jobNumberToPrintJobMap.get(jobNumber);
        }
	}

	/**
	 * Replaces any data already stored for the job number.
	 */
	public void setPrintJobData(int jobNumber, PrintJob data)
	{
        synchronized (jobNumberToPrintJobMap) {
			jobNumberToPrintJobMap.put(jobNumber, data);
    	}
    }

	public void removePrintJobData(int jobNumber) {
        synchronized (jobNumberToPrintJobMap) {
			jobNumberToPrintJobMap.remove(jobNumber);
    	}
    }

}
