package com.valvizo.service;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blocked-thread metrics of one CPUThreadMonitor sample: how many live threads are blocked, and
 * the total number of times and milliseconds (-1 when contention monitoring is off) they were.
 */
public class BlockedMetricCollector {
    private static final Logger log = LoggerFactory.getLogger(BlockedMetricCollector.class);

    private int blockedThreads;
    private long blockedCount;
    private long blockedTime;

    /**
     * Adds onto the current fields, so each sample needs a fresh instance, as the monitor's run
     * loop creates.
     */
    public void computeFinalValues() {
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        for (ThreadInfo info : threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds())) {
            // Threads that ended after the IDs were read give null entries.
            if (info == null) {
                continue;
            }
            if (info.getThreadState() == Thread.State.BLOCKED) {
                blockedThreads++;
            }
            blockedCount += info.getBlockedCount();
            // With contention monitoring off every thread reports -1, so the total ends at -1.
            blockedTime = info.getBlockedTime() < 0 ? -1 : blockedTime + info.getBlockedTime();
        }
        if (log.isDebugEnabled()) {
            log.debug("Blocked threads: " + blockedThreads + ", blocked count: " + blockedCount + ", blocked time: " + blockedTime);
        }
    }
}
