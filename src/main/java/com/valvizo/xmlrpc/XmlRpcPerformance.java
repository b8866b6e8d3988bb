package com.valvizo.xmlrpc;

import java.util.ArrayList;
import java.util.List;

/**
 * Performance of an XML RPC Client or Server.
 */
public class XmlRpcPerformance {
	/* Variables are accessed in a multi-thread environment, so they need to
	 * be properly handled - either through synchronization of methods or by
	 * "synchronizing" on variable itself.
	 */
	private int count = 0;
	/**
	 * One entry per addCountToArray call; this list is never trimmed, and the getter hands out the
	 * live list without synchronization.
	 */
	private List<Integer> countPerMin = new ArrayList<>();
	private long startTime = System.currentTimeMillis();
	private int peakCount = 0;



	public synchronized void count() {
		count++;
	}

	public void setStartTime() {
		this.startTime = System.currentTimeMillis();
	}

	public long getStartTime() {
		return startTime;
	}

	public synchronized int getCount() {
		return count;
	}

	public synchronized void addCountToArray() {
		countPerMin.add(count);
	}

	public List<Integer> getCountPerMinArray() {
		return countPerMin;
	}

	/**
	 * Records the count as the peak before zeroing it, so the peak only covers counts that were
	 * reset.
	 */
	public synchronized void resetCount() {
		if (count > peakCount) {
			peakCount = count;
		}
		count = 0;
	}

	public int getPeakCount() {
		return peakCount;
	}

	/**
	 * Not synchronized, unlike resetCount, so it can race with a concurrent peak update.
	 */
	public void resetPeakCount() {
		peakCount = 0;
	}
}
