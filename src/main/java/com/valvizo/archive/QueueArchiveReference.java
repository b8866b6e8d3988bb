/*
 * Holds, for one queue, a map from job number to its ArchivedJobReferenceData. Each access locks
 * the map object itself, so threads can read and change the entries of the same queue safely.
 */
package com.valvizo.archive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QueueArchiveReference {
	
	/**
	 * Set only by the constructor and never changed afterwards.
	 */
	private int QueueNo;
	private Map<Integer, ArchivedJobReferenceData> jobNumArchivedJobRefMap = new HashMap<Integer, ArchivedJobReferenceData>();
	
	public QueueArchiveReference(int queueno) {
		QueueNo = queueno;
	}
	
	/**
	 * This is a copy of the key set taken under the map lock; later additions or removals of jobs
	 * are not reflected in it.
	 */
	public Set<Integer> getJobNumbers() {
		synchronized (jobNumArchivedJobRefMap) {
			return new HashSet<Integer>(jobNumArchivedJobRefMap.keySet());
		}
	}
	
	public int getQueueNo() {
		return QueueNo;
	}
	
    /**
     * Returns null when no data is stored for the job number.
     */
    public ArchivedJobReferenceData getArchivedJobReferenceData(int jobno) {
    	ArchivedJobReferenceData data;
        synchronized (jobNumArchivedJobRefMap) {
        	data = jobNumArchivedJobRefMap.get(jobno);
        }
        return data;
    }
	
    /**
     * A second put for the same job number replaces the earlier data.
     */
    public void setArchivedJobReferenceData(int jobno, ArchivedJobReferenceData data) {
        synchronized (jobNumArchivedJobRefMap) {
        	jobNumArchivedJobRefMap.put(jobno, data);;
        }
    }

    public void removeArchivedJobReferenceData(int jobno) {
        synchronized (jobNumArchivedJobRefMap) {
        	jobNumArchivedJobRefMap.remove(jobno);;
        }
    }
}
