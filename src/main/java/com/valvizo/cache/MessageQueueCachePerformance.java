/*
 * Counts messages per minute and tracks the current and peak message-queue size for the message
 * cache. The caller drives the minute cycle: record the count, reset it and restart the start
 * time.
 */
package com.valvizo.cache;

import java.util.ArrayList;
import java.util.List;

public class MessageQueueCachePerformance {
    private int count = 0;
    private List<Integer> countPerMin = new ArrayList<Integer>();
    /**
     * Set when the object is created, so the first minute runs from construction.
     */
    private long startTime = System.currentTimeMillis();
    private int currentListSize = 0;
    /**
     * Highest size passed to setCurrentListSize since creation or the last reset.
     */
    private int peakListSize = 0;

    public synchronized void count(){
        this.count++;
    }

    public void setStartTime(){
           this.startTime = System.currentTimeMillis();
    }

    public long getStartTime(){
        return this.startTime;
    }

    public synchronized int getCount(){
        return this.count;
    }
    
    public synchronized void addCountToArray(){
        // Appends the current count without clearing it; resetCount must follow to start a new
        // minute at zero.
        countPerMin.add(count);
    }

    public List<Integer> getCountPerMinArray(){
        // Returns the live list, not a copy; the caller trims it.
        return countPerMin;
    }

    public synchronized void resetCount(){
        this.count = 0;
    }

    public void setCurrentListSize(int listSize){
        this.currentListSize = listSize;
        if (currentListSize > peakListSize){
            peakListSize = currentListSize;
        }
    }

    public int getCurrentListSize(){
        return this.currentListSize;
    }

    public int getPeakListSize(){
        return this.peakListSize;
    }

    public void resetPeakListSize(){
        this.peakListSize = 0;
    }
}
