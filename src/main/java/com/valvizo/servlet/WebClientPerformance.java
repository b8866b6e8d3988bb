/*
 * Holds request statistics for the web client servlet: a running count for the current minute, a
 * list of per-minute totals, that minute's start time and the highest count reached. The servlet
 * counts each request and rolls the minute over.
 */
package com.valvizo.servlet;

import java.util.ArrayList;
import java.util.List;

/*
 * 
 * For statistics, to check on web client requs per minute, peak etc.
 * 
 */

public class WebClientPerformance {
	
	private int count = 0;
	private List<Integer> countPerMin = new ArrayList<Integer>();
	private long startTime = System.currentTimeMillis();
	private int peakCount = 0;
	

	public synchronized void count() {
		count++;
	}

	public void setStartTime() {
		startTime = System.currentTimeMillis();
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
	
	public synchronized void resetCount() {
		// Updates the peak before zeroing, so a minute's count is compared once.
		if (count > peakCount){
			peakCount = count;
		}
		count = 0;
	}
	
	public int getPeakCount() {
		return peakCount;
	}
	
	public void resetPeakCount() {
		peakCount = 0;
	}

}
