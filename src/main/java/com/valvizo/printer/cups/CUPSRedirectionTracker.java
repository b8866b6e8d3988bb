/*
 * Records one job moved between CUPS queues, with its job number, source and destination queue
 * keys and release flag; the redirect path registers one with the CUPS monitor before issuing the
 * move.
 */
package com.valvizo.printer.cups;

public class CUPSRedirectionTracker 
{
    private int jobNo;
    private int sourceQueueKey;
    private int destQueueKey;
    /**
     * True when the redirect set the destination job to Release instead of Hold.
     */
    private boolean release;

    public CUPSRedirectionTracker(int jobNo, int sourceQueueKey, int destQueueKey, boolean release) {
        this.jobNo = jobNo;
        this.sourceQueueKey = sourceQueueKey;
        this.destQueueKey = destQueueKey;
        this.release = release;
    }

    public int getJobNo() {
        return jobNo;
    }

    public int getSourceQueueKey() {
        return sourceQueueKey;
    }

    public int getDestQueueKey() {
        return destQueueKey;
    }

    public boolean isRelease() {
        return release;
    }
}
