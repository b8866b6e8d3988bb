package com.valvizo.service;

import com.valvizo.archive.JobArchiveManager;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.Price;
import com.valvizo.ipp.CUPSIPPManager;
import com.valvizo.ipp.IPPAttributeSet;
import com.valvizo.ipp.IPPMessage;
import com.valvizo.ipp.IPPValueSet;
import com.valvizo.ipp.type.IPPAttributeTagType;
import com.valvizo.ipp.type.IPPAttributeType;
import com.valvizo.printer.IPrinter;
import com.valvizo.printer.PrinterFactory;
import com.valvizo.printer.win32.JobInfo2;
import com.valvizo.printer.win32.JobStatus;
import com.valvizo.queue.JobState;
import com.valvizo.queue.PrintJobStateTracker;
import com.valvizo.system.SystemProperties;
import com.valvizo.threading.Event;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.QueueType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.FileUtil;
import com.valvizo.value.Account;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles keeping all file cleanup and system consistency out of the listener threads.
 * <br>
 */
public final class CleanupThread extends Thread {
    private static final Logger log = LoggerFactory.getLogger(CleanupThread.class);

    private static final int NAPTIME_SECONDS = 120;
    private static final Calendar lastClean = new GregorianCalendar();
    private static final int logRetentionInDays = 30; //logs older than this will be deleted
    private static final int millisInHour = 1000 * 60 * 60;
    private static final int millisInMinute = 1000 * 60;
    private static final int maxJobs = 1000;
    private static final int autoDeletePurgeTime = 30; //try to purge in 30 minutes

    private final AgentService service;
    private boolean abortThread = false;
    private boolean isSleeping = true;
    private int cycleCount = 0;
    private Calendar lastServiceRefresh = null;
    private static final String CUPS_NOTIFY_RECIPIENT = "valvizo-notify";

    private final Event runnableEvent = new Event(false);

    /**
     * Constructor takes a valid service reference so that we can perform some housekeeping
     * activities such as refreshing rules cache and keeping the agent registration up to date.
     */
    public CleanupThread(AgentService service) {
        super("Consistency");
        this.service = service;
    }

    /**
     * Pause all consistency checking until resumeCleanup is called.  Blocks
     * the cleanup loop until it is resumed.
     */
    public void pauseCleanup() {
        runnableEvent.reset();
    }

    /**
     * Allow checking (polling thread to run) after a asynchronous call was made to pauseCleanup.
     */
    public void resumeCleanup() {
        runnableEvent.signal();
    }

    @Override
    public void run() {
        // Continue until abortThread is set to true.

        // cleanup thread runnable status is always true unless abort is called on managed thread.  Use a separate
        // controlling variable to pause cleanup activities on the thread.
        runnableEvent.signal();
        while (!abortThread) {

            int sleepFor;

            try {
                // waits here while cleanup is paused
                runnableEvent.waitForSingleObject();

                // We always communicate with the GTXClient to ensure we can properly catalog our monitored queues.
                checkRegistration();

                // regardless of registration status, agent may have background needs of it's own,
                // such as refreshing its rules
                refreshServiceState();

                // consistency checking can be disabled by configuration
                if (!SystemProperties.getInstance().isDisableCleanupConsistencyCheck()) {
                    runConsistencyCheck();
                }

                // make sure the CUPS notifier subscription exists
                checkIPPSubscriptions();

                // old logs don't automatically cleanup on their own
                cleanLogs();

                cleanupTemp();

            } catch (Exception ex) {
                log.warn("Exception occurred in cleanup thread: " + ex.getMessage(), ex);
            }

            try {
                isSleeping = true;
                // The configured timer is in seconds.
                sleepFor = SystemProperties.getInstance().getCleanupThreadSleepTimer() * DateUtil.MILLIS_IN_SECOND;
                // An interrupt from abort or wakeMeUp ends the sleep early; isSleeping stays true
                // in that case until the next completed sleep.
                sleep(sleepFor); // service can wake up this thread for instant processing

                isSleeping = false;
            } catch (InterruptedException ex) {
                // either aborted (loop terminates) or woken up for an immediate cycle
            }

        }
    }

    /**
     * Registers the agent with the GTXClient, or updates the print server if the agent is already registered.
     */
    private void checkRegistration() throws Exception {
        // if the agent has a confirmed registration to the web tier before
        if (AgentToGTXClientBean.getInstance().isAgentRegistered()) {
            service.updatePrintServer();
        } else {
            service.registerAgent();
        }
    }

    /**
     * Reloads the queue rules at most once an hour and resets the LDAP rule cache.
     */
    private void refreshServiceState() {

        Calendar anHourAgo = new GregorianCalendar();
        anHourAgo.add(Calendar.HOUR, -1);
        // if the latest service refresh happened more than an hour ago
        if ((lastServiceRefresh == null) || lastServiceRefresh.before(anHourAgo)) {
            service.loadQRulesForPrintServer();
            log.debug("Refreshed rules on Agent");
            lastServiceRefresh = new GregorianCalendar();
        }

        service.getLdapRuleCache().reset();

    }

    /**
     * Purge agent old logs.
     */
    private void cleanLogs() {
        try {
            // if it is time to clean logs
            Calendar today = new GregorianCalendar();
            // Runs at most once per calendar day. Only the day of month is compared, so a run
            // exactly one month later on the same day number is skipped. lastClean is static, so
            // the first day after startup is skipped too.
            if (lastClean.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)) {
                Calendar thirtydaysago = new GregorianCalendar();
                thirtydaysago.add(Calendar.DAY_OF_MONTH, -logRetentionInDays);

                File[] dirList = SystemProperties.getInstance().getLogsDirectory().listFiles();
                File file;
                Calendar cal = new GregorianCalendar();
                for (int i = 0; i < dirList.length; i++) {
                    file = dirList[i];
                    // Only files whose names start with "agent." are candidates for deletion.
                    if (file.getName().indexOf("agent.") == 0) {
                        cal.setTimeInMillis(file.lastModified());
                        if (cal.before(thirtydaysago)) {
                            log.debug("Cleaning old log file: " + file.getCanonicalPath());
                            file.delete();
                        }
                    }
                }
                // The date is recorded only when the scan completes; a failure such as a null
                // directory listing is swallowed, and the scan is retried on the next cycle.
                lastClean.setTimeInMillis(today.getTimeInMillis());
            }
        } catch (Exception e) {
        }
    }

    /**
     * This will do maintenance on the temp directories.
     */
    private void cleanupTemp() {
        try {
            String currentHomeDir = SystemProperties.getHomeDirectory().getAbsolutePath();
            // The temp path is built with a backslash separator.
            Path dir = Paths.get(currentHomeDir + "\\temp");

            FileUtil.deleteOldFiles(dir, "tmp", 1000);
        } catch (Exception exOldFile) {
            // if the exception is thrown there is nothing we can do about it
            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                log.debug("Exception when trying to delete old files from temp dir: " + exOldFile.toString());
            }
        }
    }


    /**
     * If we have our db list of jobs that doesn't match the print spooler.
     * Look for job states being compromised given jobs that
     * had an error saving status in the db or the job was removed without saving db status.
     */
    private void runConsistencyCheck() {

        cycleCount++;

        try {
            final int printServerKey = service.getPrintServerKey();

            // Set the workers cached queue records from the db.
            long startTime = System.currentTimeMillis();
            reloadQueues();
            long endTime = System.currentTimeMillis();

            // Get the jobs recorded in the db for this print server
            startTime = System.currentTimeMillis();
            List<PrintJob> agentJobsFromDb = AgentToGTXClientBean.getInstance().getPrintJobs(printServerKey);
            endTime = System.currentTimeMillis();

            // Map of queue numbers to the job numbers known to the agent
            startTime = System.currentTimeMillis();
            Map<Integer, List<Integer>> queueToJobNosMap = service.generateJobsPerQueueMap();
            endTime = System.currentTimeMillis();

            // pass this container object to the GTX client to do all dequeues and archiving of jobs
            DequeueJobsContext jobKeysContainer = new DequeueJobsContext();
            // pass this container to this class so we can do logging, etc. without second db call
            DequeueJobsContext jobNumsContainer = new DequeueJobsContext();

            // Set up which jobs should be dequeued/archived
            setDequeueAndArchiveSettings(jobKeysContainer);
            int inRedirectCount = 0;
            startTime = System.currentTimeMillis();
            for (PrintJob printJob : agentJobsFromDb) {
                // if there are 1000 jobs to be dequed or archived
                if (jobKeysContainer.getTotalCount() == maxJobs) {
                    // 1. Dequeue and Archive print jobs
                    performDequeuesArchivesAndLogging(jobKeysContainer, jobNumsContainer);

                    // 2. remove job for processing in batch
                    jobKeysContainer.clearJobLists();
                    // 3. removed job nos (for messages, etc)
                    jobNumsContainer.clearJobLists();
                }

                /* Check to see if the job exists in the map of jobs for a particular queue
                 * If it exists than remove it so that the remaining list includes only jobs that
                 * have no db record.
                 */
                PrintQueue printQueue = service.getPrintQueue(printJob.getQueueNo());
                List<Integer> jobsForQueue = queueToJobNosMap.get(printJob.getQueueNo());

                if (jobsForQueue != null) {
                    // Removing by Integer object removes the value, not the index. What remains in
                    // the map afterwards is the jobs the agent knows that have no database record.
                    jobsForQueue.remove(new Integer(printJob.getJobNo()));
                }

                // Don't perform the consistency check on jobs that are in redirect state.
                if (service.isJobRedirect(printJob.getQueueNo(), printJob.getJobNo()) || service.isJobRedirectAndRelease(printJob.getQueueNo(), printJob.getJobNo())) {
                    // skip this job, it is in the middle of being redirected out to another queue.
                    inRedirectCount++;
                } else {
                    setJobStateAndAddToContainers(printJob, printQueue, jobKeysContainer, jobNumsContainer);

                }
            }

            // there were some leftover jobs less than the max count that just need to be processed.
            performDequeuesArchivesAndLogging(jobKeysContainer, jobNumsContainer);
            endTime = System.currentTimeMillis();
            // Counts only jobs seen in this cycle, so the warning reflects one pass over the
            // database list.
            if (inRedirectCount > 250) {
                log.info("Caution: Jobs in redirect state is greater than 250 - this should be rare and could be a sign of a problem brewing.");
            }
            // process jobs known to the agent that have no db record.
            for (Map.Entry<Integer, List<Integer>> integerListEntry : queueToJobNosMap.entrySet()) {
                PrintQueue printQueue = service.getPrintQueue(integerListEntry.getKey());
                List<Integer> jobNoList = integerListEntry.getValue();

                // Jobs with no database record on queues that are not monitored are handed back to
                // the spooler unchanged instead of being held.
                if (!AgentService.isMonitorable(printQueue)) {
                    // Release jobs for non-monitored queues to the print spooler
                    for (Integer jobNo : jobNoList) {
                        service.releasePrintJobWithoutModification(integerListEntry.getKey(), jobNo);
                    }
                } else {
                    // set untracked jobs on monitored queues to Process state
                    for (int jobNo : jobNoList) {
                        // Only jobs with no tracked state are moved to Process, so jobs whose
                        // state is already being tracked keep it.
                        if (service.getPrintJobState(integerListEntry.getKey(), jobNo) == null) {
                            service.setJobState(integerListEntry.getKey(), jobNo, JobState.Process);
                        }
                    }
                }
            }
            // Create summary logs of queue states and old job cleanup on every third cleanup cycle.
            if ((cycleCount % 3) == 0) {
                startTime = System.currentTimeMillis();
                logQueueStateSummaries();
                cleanArchives();
                endTime = System.currentTimeMillis();
            }

        } catch (Exception ex) {
            log.error("Error occurred in cleanup thread: " + ex.toString(), ex);
        }
    }

    private void setDequeueAndArchiveSettings(DequeueJobsContext dequeueJobsContext) {
        // set jobs to be logged and maybe also archived if any job file exists
        dequeueJobsContext.addSettingForArchiving(DequeueActionType.Bypass);
        dequeueJobsContext.addSettingForArchiving(DequeueActionType.Expired);
        dequeueJobsContext.addSettingForArchiving(DequeueActionType.Discard);
        dequeueJobsContext.addSettingForArchiving(DequeueActionType.Dequeued);

        // Set jobs to be deleted
        dequeueJobsContext.addSettingForDequeuing(DequeueActionType.Bypass);
        dequeueJobsContext.addSettingForDequeuing(DequeueActionType.Expired);
        dequeueJobsContext.addSettingForDequeuing(DequeueActionType.Discard);
    }

    /**
     * if there are jobs to be dequed do it and update db.
     */
    private void performDequeuesArchivesAndLogging(DequeueJobsContext jobKeysContainer,
            DequeueJobsContext jobNumsContainer) throws Exception {
        // No call is made to the GTXClient when nothing was batched.
        if (jobKeysContainer.getTotalCount() > 0) {
            // The archive is written without tolerance for these batches.
            jobKeysContainer.setArchiveWithTolerance(false);
            AgentToGTXClientBean.getInstance().dequeueAndArchiveJobs(jobKeysContainer, Account.NO_ACCOUNT_KEY, Account.NO_ACCOUNT_KEY);
        }
    }

    /**
     * Reloads the queues, logging any failure.
     */
    public void reloadQueues() {
        try {
            // attempt to sync our queues with the GTXClient and with our print spooler, and do mapping.
            service.loadQueues(false, false);
        } catch (Exception eJustLogIt) { // possibly temporary, retried on the next cycle
            log.debug(" Error attempting to refresh the spooler queues. ", eJustLogIt);
        }
    }

    /**
     * Creates the queue state summary for all queues.
     */
    private void logQueueStateSummaries() {

        // The summary is skipped only when debug logging is off and extreme logging is on.
        if (!log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
            return;
        }

        PrintQueue printQueue = null;
        // go through all of the PrintJobStateTrackers.
        for (PrintJobStateTracker stateTracker : service.getPrintJobStateTrackers()) {
            int queueNo = stateTracker.getQueueNo();
            printQueue = service.getPrintQueue(queueNo);
            stateTracker.getJobsPerStateAsSummaryString();
        }
    }


    /**
     * Sets a job to a particular state.
     */
    private void setJobStateAndAddToContainers(PrintJob printJob, PrintQueue printQueue, DequeueJobsContext jobKeysContainer,
            DequeueJobsContext jobNumsContainer) throws Exception {
        // Ensure the job isn't in redirect state
        if (!service.isJobRedirect(printJob.getQueueNo(), printJob.getJobNo())
                && !service.isJobRedirectAndRelease(printJob.getQueueNo(), printJob.getJobNo())) {
            // Not in redirect state

            // Query the relevant print spooler for whether the job currently exists or not.
            JobInfo2 spoolerJobInfo = null;
            IPrinter printer = PrinterFactory.getPrinter(service.getPrintSpooler());
            try {
                // Open connection to printer
                printer.open(printQueue.getQueueName());
                try {
                    // Try to fetch the job from the printer
                    spoolerJobInfo = printer.getJob(printJob.getJobNo());
                } finally {
                    // Close the connection
                    printer.close();
                }
            } catch (RuntimeException ex) {
                // Recover and treat the job as not found in the spooler.
                log.info("Unexpected error in cleanup thread testing for live job status: "
                        + ex.getMessage(), ex);
            }

            // If the print spooler has the job in it's list, and it's not printed, then the job is still in the queue.  This doesn't
            // distinguish between held for job monitor, or held for some other reason.
            boolean jobIsInQueue = spoolerJobInfo != null && !JobStatus.Printed.isSet(spoolerJobInfo.getStatusBits());

            // Validation for LPRng spooler only -- a newer active job may have the same job number.
            JobState jobState = service.getPrintJobState(printJob.getQueueNo(), printJob.getJobNo());
            if (jobIsInQueue && PrintSpoolerType.LPRng.equals(service.getPrintSpooler())) {
                Date activeJobSubmittedTime = spoolerJobInfo.getSubmittedTime();
                Date recordedJobSubmittedTime = printJob.getSubmitted();
                // Job numbers can repeat on this spooler, so a spooler job submitted later than
                // the database record is treated as a different job.
                if (activeJobSubmittedTime.after(recordedJobSubmittedTime)) {
                    log.info("Skipping checks on job " + printJob.getJobNo()
                            + " submitted at " + DateUtil.formatDateTime(recordedJobSubmittedTime)
                            + " that is still present in our database to keep duplicate, active job safe that was submitted at "
                            + DateUtil.formatDateTime(activeJobSubmittedTime));
                    // The recorded job number now belongs to a newer spooler job, so only the
                    // record's existing dequeue action is batched and the live job is left
                    // untouched; its spooler state must not decide the fate of the old record.
                    jobKeysContainer.add(printJob.getDequeAction(), printJob.getKey());
                    return; // Skip this job until db no longer has it
                }
                // Otherwise continue
            }

            // Check if job is already marked as manual discard.
            if (JobState.ManualDiscard.equals(jobState)) {
                log.debug("q" + printJob.getQueueNo() + " job " + printJob.getJobNo()
                        + " marked as manual discard.");
                // Stop tracking the job.
                service.setJobState(printJob.getQueueNo(), printJob.getJobNo(), null); // jobState
                jobKeysContainer.add(DequeueActionType.Discard, printJob.getKey());
                jobNumsContainer.add(DequeueActionType.Discard, printJob.getJobNo()); // For logging
                return;
            }

            // If the PrintQueue isn't found we allow it to bypass as we don't know the expiry, Also bypassing now lets the job go to an archive.
            if (printQueue == null) {
                log.error("q" + printJob.getQueueNo() + " not found in Agent, job "
                        + printJob.getJobNo() + " marked as bypass.");
                jobKeysContainer.add(DequeueActionType.Bypass, printJob.getKey());
                jobNumsContainer.add(DequeueActionType.Bypass, printJob.getJobNo()); // For logging
                service.setJobState(printJob.getQueueNo(), printJob.getJobNo(), null); // jobState
            } else if (printJob.getDequeAction().equals(DequeueActionType.Expired)) {
                // Remove the expired job from the spooler if it is still there
                if (jobIsInQueue) {
                    service.cancelPrintJob(printJob.getQueueNo(), printJob.getJobNo());
                }

                // Expired jobs are dequeued and archived
                jobKeysContainer.add(DequeueActionType.Expired, printJob.getKey());
                jobNumsContainer.add(DequeueActionType.Expired, printJob.getJobNo()); // For logging
            } else if (printJob.getDequeAction().equals(DequeueActionType.None)) {
                // Job has not been dequeued yet

                if (!jobIsInQueue && (service.getPrintJobState(printJob.getQueueNo(), printJob.getJobNo()) == null)) {
                    log.info("q" + printJob.getQueueNo() + " job "
                            + printJob.getJobNo() + " not found in queue - marked as bypass.");
                    service.setJobState(printJob.getQueueNo(), printJob.getJobNo(), null); // jobState

                    jobKeysContainer.add(DequeueActionType.Bypass, printJob.getKey());
                    jobNumsContainer.add(DequeueActionType.Bypass, printJob.getJobNo()); // For logging
                }

                // Check for auto delete purge
                if (isAutoDeletePurge(printJob, printQueue)) {
                    service.cancelPrintJob(printJob.getQueueNo(), printJob.getJobNo());
                    // Job is auto deleted on queue that has auto delete option configured.
                    // Add to batch to be updated in db and written to archive
                    jobKeysContainer.add(DequeueActionType.Discard, printJob.getKey());
                    jobNumsContainer.add(DequeueActionType.Discard, printJob.getJobNo()); // For logging
                } else {

                    if (hasExpired(printJob, printQueue)) {
                        // Purge the expired job
                        service.cancelPrintJob(printJob.getQueueNo(), printJob.getJobNo());
                        // Add to batch to be updated in db and written to archive
                        jobKeysContainer.add(DequeueActionType.Expired, printJob.getKey());
                        jobNumsContainer.add(DequeueActionType.Expired, printJob.getJobNo()); // For logging
                    }
                }
            } else if (jobIsInQueue && !PrintSpoolerType.CUPS.equals(service.getPrintSpooler())) {
                // There is an active print job in the spooler that has already been dequeued

                boolean releaseJobAgain = false;
                // LPRng is always re-released because every job still in its queue counts as held;
                // other spoolers are re-released only when the job is paused.
                if (PrintSpoolerType.LPRng.equals(service.getPrintSpooler())) {
                    // For LPRng a job still in the queue is always held
                    releaseJobAgain = true;
                } else {
                    // Otherwise only jobs paused in the spooler are released again
                    if (JobStatus.Paused.isSet(spoolerJobInfo.getStatusBits())) {
                        // Job is still held.
                        releaseJobAgain = true;
                    }
                }

                if (releaseJobAgain) {

                    // Discard and Expired jobs are cancelled and recorded as Dequeued, because
                    // their dequeue action is already set.
                    if ((printJob.getDequeAction().equals(DequeueActionType.Discard)) || (printJob.getDequeAction().equals(DequeueActionType.Expired))) {
                        // Discarded or expired job -- remove it from the spooler
                        service.cancelPrintJob(printJob.getQueueNo(), printJob.getJobNo());

                        // Add to batch to be updated in db and written to archive
                        jobKeysContainer.add(DequeueActionType.Dequeued, printJob.getKey());
                        jobNumsContainer.add(DequeueActionType.Dequeued, printJob.getJobNo()); // For logging
                    } else {
                        // The job is still held, release it again.
                        performIntelligentJobRelease(printQueue, printJob);
                    }
                }


            } else if (!jobIsInQueue) {
                // The state of this job we can reset no matter what since it isn't even in the spooler.
                service.setJobState(printJob.getQueueNo(), printJob.getJobNo(), null); // jobState
                jobKeysContainer.add(DequeueActionType.Dequeued, printJob.getKey());
                jobNumsContainer.add(DequeueActionType.Dequeued, printJob.getJobNo()); // For logging
            }
        }
    }

    /**
     * Releases a held job again, directly for real printer queues or through the GTXClient otherwise.
     */
    private void performIntelligentJobRelease(PrintQueue printQueue, PrintJob printJob) throws Exception {
        // Real printer queues release the job in place; other queue types go through the GTXClient
        // so it can route the job again.
        if (printQueue.getQueueType().equals(QueueType.RealPrinter)) {
            log.info("Cleanup thread is DIRECT re-releasing job #" + printJob.getJobNo()
                    + " for queue #" + printJob.getQueueNo());

            service.releasePrintJobWithoutModification(printJob.getQueueNo(), printJob.getJobNo());
        } else {
            // This is a High Level or Load Balanced Queue
            log.info("Cleanup thread is HIGH LEVEL re-releasing job #" + printJob.getJobNo()
                    + " for queue #" + printJob.getQueueNo());

            // Let the GTXClient re-route the job
            AgentToGTXClientBean.getInstance().releaseLoadBalancePrintJob(printJob.getKey());
        }
    }


    /**
     * Purge old archived jobs.
     */
    private void cleanArchives() {
        try {
            JobArchiveManager jobArchiveManager = new JobArchiveManager();

            List<Integer> activeQueueNoList = new ArrayList<Integer>();
            int queueNo;

            // Delete old archived jobs on each monitored queue
            for (PrintQueue printQueue : service.getMonitoredQueues()) {
                queueNo = printQueue.getQueueNo();
                activeQueueNoList.add(queueNo);
                // The cast to long happens before the multiply, so a life span in hours cannot
                // overflow int; 48 hours gives 172,800,000 ms.
                long lifeSpanInMs = (long) printQueue.getJobHistoryLifeSpan() * millisInHour;

                int purgeCount = jobArchiveManager.purgeExpired(service.getPrintServerKey(), queueNo, lifeSpanInMs, service.agentToGTXChannel);
                if (purgeCount > 0) {
                    log.debug("Purged " + purgeCount + " archived jobs from q" + queueNo + ' '
                            + printQueue.getQueueName());
                }
            }

            // Delete out files for queues that aren't monitored
            jobArchiveManager.purgeInactiveArchiveFolders(service.getPrintServerKey(), activeQueueNoList);
        } catch (Exception e) {
            log.error("Error purging archived files.", e);
        }
    }

    /**
     * Check if a job has expired.
     */
    private static boolean hasExpired(PrintJob printJob, PrintQueue printQueueOfJob) {
        if (printJob.getDequeAction().equals(DequeueActionType.Expired)) {
            return true;
        }

        // Check for paid job
        int expireTime = printJob.getAmountPaid().greaterThan(Price.Zero) ? printQueueOfJob.getPartialPaidExpiry() : printQueueOfJob.getJobExpiry();

        // See if there is an expired time
        Timestamp submitted = printJob.getSubmitted();
        // Expiry values are in minutes; an expiry of 90 with a job submitted at 10:00 counts as
        // expired once the current time passes 11:30. Zero or a negative value disables this
        // check.
        if ((expireTime > 0) && (submitted.before(new Date(new Date().getTime() - ((long) expireTime * millisInMinute))))) {
            return true;
        }

        // Job isn't expired due to submitted date, check if it is expired due to the maximum allowable unclaimed time
        int unclaimedExpireTime = printQueueOfJob.getUnclaimedExpiry();
        // The unclaimed expiry only expires jobs that are not claimed, or that are claimed at the
        // client under the username "GUEST" (case ignored); jobs claimed any other way survive
        // this limit.
        if ((unclaimedExpireTime > 0) && (submitted.before(new Date(new Date().getTime() - ((long) unclaimedExpireTime * millisInMinute))))) {
            // The job hasn't been claimed within the maximum unclaimed time.
            if (ClaimedByUserType.NotClaimed.equals(printJob.getClaimedByUser())) {
                return true;
            }
            if (ClaimedByUserType.ClaimedAtClient.equals(printJob.getClaimedByUser())
                    && Account.GUEST_ACCOUNT_ID.equalsIgnoreCase(printJob.getValviZoUsername())) {
                // Claimed at the client by the guest user only
                return true;
            }
        }

        return false;
    }


    /**
     * If a queue has auto delete enabled we should purge open print jobs after N minutes depending on the expiry of the job.
     */
    private static boolean isAutoDeletePurge(PrintJob printJob, PrintQueue printQueueOfJob) {

        // Job is already marked as discarded
        if (printJob.getDequeAction().equals(DequeueActionType.Discard)) {
            return true;
        }

        // Was the job dequeued by the queue's auto delete rule?
        if (printJob.getDequeByRule() != null && printJob.getDequeByRule().equals(printQueueOfJob.getAutoDeleteQRuleKey())) {

            // See if there is an expired time
            int expireTime = printJob.getAmountPaid().greaterThan(Price.Zero) ? printQueueOfJob.getPartialPaidExpiry() : printQueueOfJob.getJobExpiry();
            Timestamp submitted = printJob.getSubmitted();
            // The purge delay is the shorter of the queue expiry and 30 minutes: an expiry of 10
            // purges after 10 minutes, while an expiry of 0 or of 45 purges after 30.
            if (expireTime > 0 && expireTime < autoDeletePurgeTime) {
                // Expiry shorter than the auto delete purge time is used
                return submitted.before(new Date(new Date().getTime() - (expireTime * millisInMinute)));
            } else {
                // Default is the auto delete purge time of 30 minutes
                return submitted.before(new Date(new Date().getTime() - (autoDeletePurgeTime * millisInMinute)));
            }

        }
        return false;
    }

    /**
     * This code checks cups notifier subscription data and creates it if it doesn't exist.
     */
    private void checkIPPSubscriptions() {
        if (PrintSpoolerType.CUPS.equals(service.getPrintSpooler())) {
            CUPSIPPManager ippManager = new CUPSIPPManager(service.getPrintServer());
            IPPMessage response;
            boolean valvizoSubscriptionFound;
            response = ippManager.getServerSubscriptions();
            // A null response means CUPS could not be reached, so no subscription is created on
            // this cycle.
            if (response == null) {
                log.warn("CUPS communications failure -- Make sure CUPS service is running");
                return;
            }
            valvizoSubscriptionFound = false;

            for (IPPAttributeSet serverSubscription : response.getAttributeSets(IPPAttributeTagType.SubscriptionTag)) {
                IPPValueSet notifyRecipientUri = serverSubscription.getValueSet(IPPAttributeType.NOTIFY_RECIPIENT_URI);
                String notifier = null;
                // The recipient URI is used when it holds exactly one value; otherwise the plain
                // recipient attribute is tried.
                if (notifyRecipientUri != null && notifyRecipientUri.getEntryCount() == 1) {
                    notifier = notifyRecipientUri.getEntry().getString();
                } else {
                    // fall back to the notify recipient attribute
                    IPPValueSet notifyRecipient = serverSubscription.getValueSet(IPPAttributeType.NOTIFY_RECIPIENT);
                    if (notifyRecipient != null && notifyRecipient.getEntryCount() == 1) {
                        notifier = notifyRecipient.getEntry().getString();
                    }
                }

                if (notifier != null) {
                    // Check if the notifier is the valvizo notifier on the server
                    if (notifier.startsWith(CUPS_NOTIFY_RECIPIENT)) {
                        valvizoSubscriptionFound = true;
                        break;
                    }
                }
            }

            if (!valvizoSubscriptionFound) {
                response = ippManager.createSubscription(CUPS_NOTIFY_RECIPIENT);
                if (!response.getStatusCode().isSuccessful()) {
                    log.error("Error creating CUPS notification subscription: " + response.getStatusCode());
                    log.warn("Check user and permissions for CUPS and Agent service accounts and spool directory "
                            + service.getPrintServer().getSpoolFileDirectory()
                            + '.' + "  Verify Agent service account is a member of SystemGroup directive in cupsd.conf.  Verify cups/notifier/"
                            + CUPS_NOTIFY_RECIPIENT + " symlink exists.");
                } else {
                    log.info("Successfully created CUPS notification subscription.");
                }
            }
        }
    }

    public void abort() {
        abortThread = true;
        // A thread that is not sleeping finishes its current cycle and then sees the flag at the
        // loop check.
        if (isSleeping) {
            interrupt();
        }
    }

    public void wakeMeUp() {
        // Calls made while a cycle is running are ignored; they do not queue up another cycle.
        if (isSleeping) {
            interrupt();
        }
    }
}
