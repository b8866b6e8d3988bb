/*
 * Maps each print queue, identified by a key built from server key and queue number, to the set of
 * user class keys allowed on it. The cache can be rebuilt from a full list or changed one entry at
 * a time. A set is created on first use for any queue key, including lookups.
 */
package com.valvizo.cache;

import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.PrintQueueACLEntry;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PrintQueueACLCache {

    /**
     * Changes and reads go through synchronized methods, so each set is never touched by two
     * threads at once.
     */
    private ConcurrentMap<String, Set<Integer>> queueKeyToACLSetMap = new ConcurrentHashMap<String, Set<Integer>>();

    /**
     * Creates and stores an empty set on a miss, so even reads and removals leave an entry behind
     * for that queue.
     */
    private synchronized Set<Integer> getOrCreateACLSet(String queueKey) {
        Set<Integer> aclSet = queueKeyToACLSetMap.get(queueKey);

        if (aclSet == null) {
            aclSet = new HashSet<Integer>();
            queueKeyToACLSetMap.put(queueKey, aclSet);
        }

        return aclSet;
    }

    public synchronized void addPrintQueueACLEntry(PrintQueueACLEntry printQueueACLEntry) {
        Set<Integer> aclSet = getOrCreateACLSet(QueueKeyUtil.getQueueKey(printQueueACLEntry.getPrintServerKey(),
                printQueueACLEntry.getPrintQueueKey()));

        aclSet.add(printQueueACLEntry.getUserClassKey());
    }

    public synchronized void removePrintQueueACLEntry(PrintQueueACLEntry printQueueACLEntry) {
        Set<Integer> aclSet = getOrCreateACLSet(QueueKeyUtil.getQueueKey(printQueueACLEntry.getPrintServerKey(),
                printQueueACLEntry.getPrintQueueKey()));

        // Removing from a queue with no entries leaves it with an empty set rather than failing.
        aclSet.remove(printQueueACLEntry.getUserClassKey());
    }

    public synchronized Set<Integer> getPrintQueueACLSet(String queueKey) {
        // A read-only view of the live set, not a copy, so later adds and removals show through
        // it.
        return Collections.unmodifiableSet(getOrCreateACLSet(queueKey));
    }

    public synchronized void buildCache(List<PrintQueueACLEntry> printQueueACLList) {
        // Clears first, so queues absent from the new list end up with no entries at all.
        queueKeyToACLSetMap.clear();
        for (PrintQueueACLEntry printQueueACLEntry : printQueueACLList) {
            addPrintQueueACLEntry(printQueueACLEntry);
        }
    }

}
