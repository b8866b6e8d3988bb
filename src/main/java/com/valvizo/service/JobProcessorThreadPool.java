/*
 * Keeps a bounded set of JobProcessorThread workers, split into an active list and an idle list,
 * and gives each batch of job numbers for a queue to one worker. processJobs retries
 * acquireJobProcessor every half second until it gets a worker. acquireJobProcessor first moves
 * workers that report idle back to the idle list, then reuses an idle worker or starts a new one
 * while the total stays below POOL_SIZE. The lists change under poolChangeCriticalSection, while
 * processJobs and shutdown lock the pool instance, so only one caller at a time waits for a
 * worker.
 */
package com.valvizo.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobProcessorThreadPool {
    private final static Logger log = LoggerFactory.getLogger(JobProcessorThreadPool.class);

    /**
     * Upper bound on active plus idle workers; the system property Agent.maxJobProcessors
     * overrides the default of three per available processor, e.g. 4 processors give 12.
     */
    private final static int POOL_SIZE = Integer.getInteger("Agent.maxJobProcessors", Runtime.getRuntime().availableProcessors() * 3);
    private final AgentService service;
    private final List<JobProcessorThread> activeThreadPool = new ArrayList<JobProcessorThread>();
    private final List<JobProcessorThread> idleThreadPool = new ArrayList<JobProcessorThread>();
    private final Object poolChangeCriticalSection = new Object();

    public JobProcessorThreadPool(AgentService service) {
        this.service = service;
    }

    /**
     * Works on a copy of both lists and aborts and joins one worker at a time, so each thread has
     * ended before the next is asked; an interrupt while joining is logged and the loop goes on to
     * the next worker.
     */
    public synchronized void shutdown() {
        List<JobProcessorThread> threads = new ArrayList<JobProcessorThread>();
        threads.addAll(activeThreadPool);
        threads.addAll(idleThreadPool);
        Iterator<JobProcessorThread> it = threads.iterator();
        while (it.hasNext()) {
            JobProcessorThread thread = it.next();
            thread.abort();
            try {
                thread.join();
            } catch (InterruptedException e) {
                log.warn("Interrupted while shutting down a job processor thread", e);
            }
            it.remove();
        }

    }

    private int getActiveCount() {
        return activeThreadPool.size();
    }

    private int getIdleCount() {
        return idleThreadPool.size();
    }

    /**
     * Returns null when no worker is idle and the pool is already full; processJobs treats that as
     * a signal to wait and retry.
     */
    private JobProcessorThread acquireJobProcessor() {
        synchronized (poolChangeCriticalSection) {
            reclaimJobProcessors();
            JobProcessorThread theOne = null;
            if (getIdleCount() > 0) {
                theOne = idleThreadPool.remove(0);
                activeThreadPool.add(theOne);
            } else if (getActiveCount() + getIdleCount() < POOL_SIZE) {
                // The new worker goes into the active list before it starts, so the size check
                // above counts it at once.
                theOne = new JobProcessorThread(service);
                activeThreadPool.add(theOne);
                theOne.start();
            }

            return theOne;
        }
    }

    private void reclaimJobProcessors() {
        Iterator<JobProcessorThread> it = activeThreadPool.iterator();
        while (it.hasNext()) {
            JobProcessorThread jobProcessor = it.next();
            if (jobProcessor.isIdle()) {
                it.remove();
                idleThreadPool.add(jobProcessor);
            }
        }
    }

    public synchronized void processJobs(int queueNo, List<Integer> processJobNos) {
        JobProcessorThread jobProcessor = null;
        // Blocks the caller until a worker is free; an interrupt during the sleep ends the wait
        // with no worker, and the jobs are then not seeded.
        while (jobProcessor == null) {
            jobProcessor = acquireJobProcessor();
            if (jobProcessor == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (jobProcessor == null) {
            return; // interrupted
        }
        jobProcessor.seedJobsToProcess(queueNo, processJobNos);
    }
}
