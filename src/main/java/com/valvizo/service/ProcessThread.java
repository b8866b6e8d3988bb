/*
 * Runs a background loop that wakes every five seconds, or sooner when interrupted, to watch the
 * Windows spooler, send queued release notices to GTX and pass jobs in the Process state to a
 * JobProcessorThreadPool. Other threads queue releases through addNotifyPrintJobRelease, which
 * shares releasedPrintJobs with the loop under that list's own lock. abort and wakeMeUp interrupt
 * only while isSleeping is set, so they cut short the nap but not a pass in progress. When the
 * loop ends, the worker pool is shut down.
 */
package com.valvizo.service;

import com.valvizo.printer.win32.Win32Spooler;
import com.valvizo.queue.JobState;
import com.valvizo.queue.PrintJobStateTracker;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.util.DateUtil;
import com.valvizo.value.PrintJob;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessThread extends Thread {
    private final static Logger log = LoggerFactory.getLogger(ProcessThread.class);

    /**
     * Multiplied by DateUtil.MILLIS_IN_SECOND to get the sleep length in milliseconds.
     */
    private final static int NAPTIME_SECONDS = 5;
    private AgentService service;
    private boolean abortThread = false;
    private boolean isSleeping = true;
    /**
     * Last known spooler state, so that a recovery reloads the queues once, on the change from
     * down to running.
     */
    private boolean spoolerRunning = true;
    private final List<PrintJob> releasedPrintJobs = new ArrayList<PrintJob>();
    private final JobProcessorThreadPool jobProcessThreadPool;

    public ProcessThread(AgentService service) {
        super("ProcessThread");
        this.service = service;
        jobProcessThreadPool = new JobProcessorThreadPool(service);
    }

    public void run() {
        while (true && !abortThread) {
            try {
                isSleeping = true;
                try {
                    sleep(NAPTIME_SECONDS * DateUtil.MILLIS_IN_SECOND);
                } catch (InterruptedException ex) {
                    // A wakeMeUp interrupt lands here with abortThread unset, so the pass runs at
                    // once instead of finishing the nap.
                    if (abortThread) break;
                }
                isSleeping = false;

                if (PrintSpoolerType.Windows.equals(service.getPrintSpooler())) {
                    // spooler status: 0 = running, 1 = not running, 2 = unknown
                    int spoolerStatus = 2;
                    try {
                        spoolerStatus = Win32Spooler.IsLocalSpoolerRunning();
                    } catch (Throwable t) {
                        log.info("Failed check for spooler service online: " + t.getMessage());
                    }
                    // Reloads only on a down-to-running change; because status 1 clears the flag
                    // below, a run of down checks logs the error only on the first one.
                    if (!spoolerRunning && spoolerStatus == 0) {
                        log.info("Print Spooler was down, now back online.  Restarting Queue Monitors");
                        service.loadQueues(true, true);
                        spoolerRunning = true;
                    } else if (spoolerRunning && spoolerStatus == 1) {
                        log.error("Print Spooler is down.");
                    }
                    if (spoolerStatus == 1) {
                        spoolerRunning = false;
                    }
                }
                // Notify GTX of all print job releases
                synchronized (releasedPrintJobs) {
                    if (releasedPrintJobs.size() > 0) {
                        // Sent and cleared while holding the lock, so a release added meanwhile
                        // waits and lands in the next batch; if the call throws, the list is kept
                        // and sent again on the next pass.
                        AgentToGTXClientBean.getInstance().notifyPrintJobsRelease(releasedPrintJobs);
                        releasedPrintJobs.clear();
                    }
                }
                processQueues();
            } catch (InterruptedException ex) {
                if (abortThread) break;
            } catch (Exception e) {
                log.error("Exception occurred during queue processing", e);
            }
        }
        jobProcessThreadPool.shutdown();
    }

    /**
     * processJobs can block until a worker is free, which delays the remaining trackers and the
     * next nap.
     */
    private void processQueues() {
        for (PrintJobStateTracker stateTracker : service.getPrintJobStateTrackers()) {
            List<Integer> processJobNos = stateTracker.getJobNumbersInState(JobState.Process);
            if (processJobNos.size() > 0) {
                jobProcessThreadPool.processJobs(stateTracker.getQueueNo(), processJobNos);
            }
        }

    }

    public void addNotifyPrintJobRelease(PrintJob printJob) {
        synchronized (releasedPrintJobs) {
            releasedPrintJobs.add(printJob);
        }
    }

    /**
     * A thread busy in a pass is not interrupted; it sees the flag and leaves the loop after that
     * pass ends.
     */
    public void abort() {
        abortThread = true;
        if (isSleeping) interrupt();
    }

    public void wakeMeUp() {
        if (isSleeping) interrupt();
    }
}
