/*
 * Keeps one PrintJobStateTracker per queue number behind synchronized methods, and get creates
 * trackers on demand.
 */
package com.valvizo.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintJobStateTrackers {
	private Map<Integer, PrintJobStateTracker> queueKeyToStateTrackerMap = new HashMap<Integer, PrintJobStateTracker>();

	/**
	 * Ignores null and replaces any tracker already stored under the same queue number.
	 */
	private synchronized void add(PrintJobStateTracker printJobStateTracker)
	{
		if (printJobStateTracker != null)
		{
			queueKeyToStateTrackerMap.put(printJobStateTracker.getQueueNo(), printJobStateTracker);
		}
	}

	/**
	 * Always installs a fresh tracker, discarding any job states held for that queue.
	 */
	public synchronized void add(int queueNo)
	{
		add(new PrintJobStateTracker(queueNo));
    }

	/**
	 * get already creates a missing tracker, so after this call one exists for queueNo.
	 */
	public synchronized void addIfAbsent(int queueNo) {
		PrintJobStateTracker soughtTracker = get(queueNo);
		if (soughtTracker == null)
		{
			add(new PrintJobStateTracker(queueNo));
		}
	}

	public synchronized PrintJobStateTracker get(int queueNo)
	{
		PrintJobStateTracker value = null;
		value = queueKeyToStateTrackerMap.get(queueNo);

		if (value == null)
		{
			value = new PrintJobStateTracker(queueNo);
			add(value);
		}

        return value;
    }

	/**
	 * Returns a copy of the trackers that the caller can iterate outside the lock.
	 */
	public synchronized List<PrintJobStateTracker> getQueueStates()
	{
		return new ArrayList<PrintJobStateTracker>(queueKeyToStateTrackerMap.values());
    }

	public synchronized void clear()
	{
		queueKeyToStateTrackerMap.clear();
	}
}
