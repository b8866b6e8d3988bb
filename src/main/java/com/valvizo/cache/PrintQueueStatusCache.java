package com.valvizo.cache;

import com.valvizo.extended.PrintQueueStatus;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.PrintJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This is a memory cache that keeps the status of each print queue,
 * keyed by print server and queue number.
 *
 */
public class PrintQueueStatusCache {

    // - This cache always gets initalized to be empty
    // - After that, PrintQueueStatus objects are implicitly added on first lookup
    private final ConcurrentMap<String,PrintQueueStatus> queueKeyToStatusMap = new ConcurrentHashMap<>();


    protected PrintQueueStatusCache() {
        // left blank
    }


    /**
     * @return the 'PrintQueueStatus' object for this queue
     */
    public synchronized PrintQueueStatus getPrintQueueStatus(int printServerKey, int queueNo) {
        // The key is built by QueueKeyUtil so it can later be split back into server key and queue
        // number when the status is created.
        String queueKey = QueueKeyUtil.getQueueKey(printServerKey, queueNo);
        return getPrintQueueStatus(queueKey);
    }


    /**
     * @return the 'PrintQueueStatus' object for this queue
     */
    public synchronized PrintQueueStatus getPrintQueueStatus(PrintJob printJob) {
        // Delegates to the int overload, so a job and a direct lookup for the same server and
        // queue share one status object.
        return getPrintQueueStatus(printJob.getPrintServerKey(), printJob.getQueueNo());
    }


    /**
     * @return the 'PrintQueueStatus' object for this queue
     */
    public synchronized PrintQueueStatus getPrintQueueStatus(String queueKey) {
        // The status objects are implicitly created here (on demand)
        if (queueKeyToStatusMap.containsKey(queueKey) == false) {
            // A new status is made from the parts read back out of the key, so the key must be one
            // QueueKeyUtil can parse.
            int printServerKey = QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey);
            int queueNo = QueueKeyUtil.getQueueNoFromQueueKey(queueKey);
            queueKeyToStatusMap.put(queueKey, new PrintQueueStatus(printServerKey, queueNo));
        }
        // Never returns null: a missing entry was just put above, and the whole method is
        // synchronized so no other lookup can race the check and the put.
        return queueKeyToStatusMap.get(queueKey);
    }


    /**
     * Resets the page counts of all queues of the given print server.
     */
    public synchronized void resetPageCounts(int printServerKey) {
        // Iterates a snapshot, so only queues that have already been looked up get reset; a queue
        // never seen stays absent until its first lookup.
        for (PrintQueueStatus queueStatus : this.getQueuesStatii()) {
            if (queueStatus.getPrintServerKey() == printServerKey) {
                queueStatus.resetPages();
            }
        }
    }


    /**
     * Resets the page counts of the given queues of the given print server.
     * Any other queue of the same print server keeps its page count.
     */
    public synchronized void resetPageCounts(int printServerKey, int[] queueNos) {
        // Duplicate queue numbers collapse in the set; an empty array resets nothing.
        Set<Integer> queueNoToQueueNoSet = new HashSet<>(queueNos.length);
        for (int queueNo : queueNos) {
            queueNoToQueueNoSet.add(queueNo);
        }
        for (PrintQueueStatus queueStatus : this.getQueuesStatii()) {
            // Now check if this queue is one of the given 'queueNos'
            if ((queueStatus.getPrintServerKey() == printServerKey) &&
                queueNoToQueueNoSet.contains(queueStatus.getQueueNo())) {
                // Only queues on this print server whose number was given are reset, e.g. server 3
                // with [1, 4] leaves queue 2 on server 3 alone.
                queueStatus.resetPages();
            }
        }
    }


    /**
     * Get the status of all the queues that are currently in memory
     * They are put into memory the first time their status is looked up
     */
    public synchronized List<PrintQueueStatus> getQueuesStatii() {
        // This is an unmodifiable copy of the current values
        return Collections.unmodifiableList(new ArrayList<>(this.queueKeyToStatusMap.values()));
    }

}
