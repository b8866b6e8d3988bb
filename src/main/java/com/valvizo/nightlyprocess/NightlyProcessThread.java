/*
 * Runs a fixed sequence of maintenance tasks once a day, at the time of day held in the system
 * policy, on one background thread reached through getInstance. run() first closes orphaned user
 * sessions and then loops. Each pass sleeps until the computed time, runs each class in
 * processTasks in order, and records successes in the shared processToStatusMap. When enabled, it
 * then anonymizes print jobs and transactions, and finally recomputes the next day's time. A
 * failed pass resumes 30 minutes later from the first unfinished task, for up to five attempts.
 * abort, runNow and reconfigureNightlyProcess steer the sleeping thread from other threads by
 * changing sleepTime or abortThread and then interrupting it.
 */
package com.valvizo.nightlyprocess;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.DequeuedJobDataBean;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.databean.TransactionDataBean;
import com.valvizo.databean.UserSessionDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.nightlyprocess.processtasks.AccountingDataExportNightlyTask;
import com.valvizo.nightlyprocess.processtasks.AccountingNightlyTask;
import com.valvizo.nightlyprocess.processtasks.CreditCardTranHistoryNightlyTask;
import com.valvizo.nightlyprocess.processtasks.DatabaseBackupNightlyTask;
import com.valvizo.nightlyprocess.processtasks.INightlyProcessTask;
import com.valvizo.nightlyprocess.processtasks.NotifyUsersNightlyTask;
import com.valvizo.nightlyprocess.processtasks.PurgeLogMsgsNightlyTask;
import com.valvizo.nightlyprocess.processtasks.PurgeLoginHistoryNightlyTask;
import com.valvizo.nightlyprocess.processtasks.PurgeLogsNightlyTask;
import com.valvizo.nightlyprocess.processtasks.RecycleDataSourceConnectionsNightlyTask;
import com.valvizo.nightlyprocess.processtasks.ScheduledQuotaNightlyTask;
import com.valvizo.system.ClusteringDescriptor;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.DateUtil;
import com.valvizo.value.Account;
import com.valvizo.value.PrintJob;
import com.valvizo.value.SystemPolicy;
import com.valvizo.value.Transaction;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NightlyProcessThread extends Thread {

    private static Logger log = LoggerFactory.getLogger(NightlyProcessThread.class);
    /**
     * Eagerly created and not started; abort swaps in a fresh instance, so after an abort callers
     * must call getInstance again rather than keep the old reference.
     */
    private static NightlyProcessThread instance = new NightlyProcessThread();

    /**
     * Read once when the class loads; when false, run() still closes orphaned sessions and
     * computes a schedule, but leaves its loop before the first sleep, so no task runs on this
     * node.
     */
    private static boolean isClusterMaster = ClusteringDescriptor.getInstance().isMaster();

    /**
     * Task classes in execution order, filled once by the static block below; each needs an
     * accessible no-argument constructor because run() creates it with newInstance.
     */
    private static final List<Class<? extends INightlyProcessTask>> processTasks = new ArrayList<>();
    /**
     * Static, so it outlives an abort and is shared with the replacement instance; it holds TRUE
     * for each task finished in the current cycle and is cleared by resetNightlyProcess, which is
     * what lets a retry skip finished tasks.
     */
    private static final Map<Class<? extends INightlyProcessTask>, Boolean> processToStatusMap = new HashMap<>();

    /**
     * run() increments attempts before each pass and gives up only when attempts exceeds this, so
     * failures on attempts 1 to 4 each schedule a retry and the fifth failure waits for the next
     * scheduled day.
     */
    private static final int MAX_ATTEMPTS = 4; // retry 5 times if necessary / 1 2 3 4 5
    private static final int RETRY_DELAY = 30; // 30 minutes = 1800000 miliseconds

    private int attempts; // number of attempts

    /**
     * Milliseconds the next sleep() waits; set by resetNightlyProcess, by
     * delayNightlyProcessRetry, or to 0 by runNow so the sleep returns at once.
     */
    private long sleepTime;
    /**
     * Lets the public control methods, called from other threads, interrupt only while the thread
     * is inside sleep(); an interrupt skips the reset in sleep(), so the flag stays true until a
     * later sleep returns normally.
     */
    private boolean isSleeping = false;
    private boolean abortThread = false;

    static {
        // Nodes whose cluster role is "slave" get only the two tasks added outside the if block
        // below: log purging first and connection-pool recycling last.
        boolean localOnly = SystemProperties.getInstance().getGTXClusterRole().equals("slave");

        // Purge Logs for both local and non-local only
        processTasks.add(PurgeLogsNightlyTask.class);

        if (!localOnly) {
            // add the Task Class in sequential order that they will be executed.
            processTasks.add(PurgeLogMsgsNightlyTask.class);
            processTasks.add(PurgeLoginHistoryNightlyTask.class);
            processTasks.add(AccountingNightlyTask.class);
            processTasks.add(ScheduledQuotaNightlyTask.class);
            processTasks.add(CreditCardTranHistoryNightlyTask.class);
            processTasks.add(AccountingDataExportNightlyTask.class);
            processTasks.add(DatabaseBackupNightlyTask.class);
            processTasks.add(NotifyUsersNightlyTask.class);
        }
        // Recycle the database connection pool.
        processTasks.add(RecycleDataSourceConnectionsNightlyTask.class);
    }

    public static NightlyProcessThread getInstance() {
        return instance;
    }

    private NightlyProcessThread() {
        super("NightlyProcessThread");
    }

    private void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    private long getSleepTime() {
        return sleepTime;
    }

    private void setSleeping(boolean isSleeping) {
        this.isSleeping = isSleeping;
    }

    private boolean isSleeping() {
        return isSleeping;
    }

    private boolean isAbortThread() {
        return abortThread;
    }

    private void setAbortThread(boolean abortThread) {
        this.abortThread = abortThread;
    }

    private void sleep() throws InterruptedException {
        isSleeping = true;
        // Calls the static Thread.sleep, which pauses the calling thread; that is the nightly
        // thread because sleep() is only called from run().
        this.sleep(sleepTime);
        isSleeping = false;
    }

    @Override
    public void run() {
        try {
            // Close orphaned user sessions
            UserSessionDataBean userSessionDataBean = new UserSessionDataBean();
            userSessionDataBean.closeOrphanedUserSessions();
        } catch (DataAccessException ex) {
            log.error("Database error occuured attempting to close Orphaned user sessions)", ex);
        }

        // Computes the first sleepTime from the configured time of day before entering the loop.
        resetNightlyProcess();

        while (true) {
            // Checked only between passes, so an abort during a pass lets the current tasks finish
            // before the thread ends.
            if (abortThread || !isClusterMaster) {
                break;
            }

            try {
                sleep();

                attempts++;
                log.info("====================================================");
                log.info("Nightly Process Task Starting");
                try {
                    for (Class<? extends INightlyProcessTask> taskClass: processTasks) {

                        String processDescription = "";

                        // A task already marked TRUE this cycle is skipped, so a retry starts at
                        // the task that failed; if AccountingNightlyTask throws, the two purge
                        // tasks before it are not run again 30 minutes later.
                        Boolean statusValue = processToStatusMap.get(taskClass);

                        // Skip task if already completed successfully
                        if (statusValue != null && statusValue) {
                            continue;
                        }
                        try {
                            // A new task object is built on every attempt, so tasks carry no state
                            // from one pass to the next.
                            INightlyProcessTask nightlyProcessTask = taskClass.newInstance();
                            processDescription = nightlyProcessTask.getDescription();
                            log.info("Nightly Process Performing task: " + processDescription);
                            nightlyProcessTask.performTask();
                            // Marked done only after performTask returns; any exception is
                            // rethrown below, which stops the pass so later tasks wait for the
                            // retry.
                            processToStatusMap.put(taskClass, Boolean.TRUE);
                            log.info("Nightly Process Completed task: " + processDescription);
                        } catch (InstantiationException | IllegalAccessException ex) {
                            log.error("Unable to create instance of: " + taskClass, ex);
                            // raise error for parent catch
                            throw ex;
                        } catch (Exception ex) {
                            log.error("Error performing task: " + processDescription, ex);
                            // raise error for parent catch
                            throw ex;
                        }
                    }
                    // sanitize the data if needed
                    if (SystemProperties.getInstance().isSanitizeFilename()) {
                        // Runs only after every task has succeeded; both sanitize methods rethrow
                        // failures as RuntimeException into the retry handling below, and since
                        // all tasks are already marked done, the retry repeats only this step.
                        log.info("Anonymization of filenames and usernames on the print jobs");
                        sanitizeFileName();
                        log.info("Anonymization of transaction record");
                        sanitizeTransaction();
                    }

                    // If we've completed all the configured tasks, reset the processes
                    resetNightlyProcess();
                    log.info("Nightly Process Task Completed Successfully");
                    log.info("====================================================");

                    if(SystemProperties.getInstance().isNightlyReset()){
                        log.info("Restarting...");
                        // With the nightly reset setting on, a fully successful pass ends the
                        // whole JVM with status 3 right after rescheduling.
                        System.exit(3);
                    }
                } catch (Exception e) {
                    // The retry branch keeps processToStatusMap, while the give-up branch clears
                    // it so the next day starts from the first task.
                    if (attempts > MAX_ATTEMPTS) {
                        log.error("Nightly Process failed " + MAX_ATTEMPTS + " times, will try again tomorrow.");
                        resetNightlyProcess();
                    } else {
                        log.warn("Error in Nightly Process, will try again in " + RETRY_DELAY + " minutes.");
                        delayNightlyProcessRetry();
                    }
                }
            } catch (InterruptedException ex) {
                // Other interrupts come from runNow and reconfigureNightlyProcess; the loop then
                // simply sleeps again with the sleepTime they stored.
                if (abortThread) {
                    break;
                }
            } catch(Exception e) {
                // Catches failures inside the retry handling itself, such as resetNightlyProcess
                // failing to read the system policy; the loop then sleeps again with whatever
                // sleepTime was last stored.
                log.info("Error in Nightly Process Thread", e);
            }
        }
    }

    // replace the Information inside the Transaction object
    private void sanitizeTransaction() {
        // Loads transaction history and overwrites account key, updater and note on each record
        // with fixed values, saving each one back with persistToHistory; a null list is skipped,
        // and any failure is rethrown unchecked so run() treats the pass as failed.
        try {
            TransactionDataBean transactionDataBean = new TransactionDataBean();
            List<Transaction> transactions = transactionDataBean.getTranHistory();
            if (transactions != null) {
                log.debug("Transaction List Size: " + transactions.size());
                for (Transaction transaction: transactions) {
                    transaction.setAccountKey(5);
                    transaction.setUpdateByAccountID("admin");
                    transaction.setNote("anonymized the notes");
                    transactionDataBean.persistToHistory(transaction);
                }
            }
        } catch (Exception ex) {
            log.error("Exception when sanitizing Transactions: " + ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    // replace the username and filename inside the PrintJob object
    private void sanitizeFileName() {
        try {
            // Loads dequeued print jobs and replaces user name, notify name, owner and document
            // title with fixed values before persisting each; a null list is skipped and failures
            // are rethrown unchecked for run()'s retry handling.
            DequeuedJobDataBean dequeuedJobDataBean = new DequeuedJobDataBean();
            List<PrintJob> jobList = dequeuedJobDataBean.getDequeuedJobs();
            if (jobList != null) {
                log.debug("Job List Size: " + jobList.size());
                for (PrintJob printJob: jobList) {
                    printJob.setUserName("anonymous");
                    printJob.setNotifyName("anonymous");
                    printJob.setValviZoUsername(Account.GUEST_ACCOUNT_ID);
                    printJob.setDocumentTitle("FileName");
                    printJob = dequeuedJobDataBean.persist(printJob);
                }
            }
        } catch (Exception ex) {
            log.error("Exception when sanitizing filename: " + ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    /*
     * Resets the attempts counter, and reinaliszes the nightlyProcessExectionTime for the next day.
     */
    private void resetNightlyProcess() {
        // reset attempts
        attempts = 0;

        // reset the completed process map
        processToStatusMap.clear();

        // calculate and set new execution time
        Calendar configuredTime = DateUtil.timestamp2Cal(CacheManager.getSystemPolicyCache().getSystemPolicy().getNightlyProcessExecutionTime());

        // Only the time-of-day fields of the policy value are used; the date is today's and is
        // moved forward below if needed.
        Calendar nightlyProcessExecutionTime = new GregorianCalendar();
        nightlyProcessExecutionTime.set(Calendar.HOUR_OF_DAY, configuredTime.get(Calendar.HOUR_OF_DAY));
        nightlyProcessExecutionTime.set(Calendar.MINUTE, configuredTime.get(Calendar.MINUTE));
        nightlyProcessExecutionTime.set(Calendar.SECOND, configuredTime.get(Calendar.SECOND));
        nightlyProcessExecutionTime.set(Calendar.MILLISECOND, configuredTime.get(Calendar.MILLISECOND));

        Calendar currentTime = new GregorianCalendar();
        // The one-minute margin treats a target less than a minute away as passed: called at
        // 01:59:30 with a target of 02:00:00, now plus a minute is 02:00:30, so the run moves to
        // tomorrow; it also keeps a pass ending seconds after the target from rescheduling itself
        // for the same day.
        currentTime.add(Calendar.MINUTE, 1);

        // if the current time is "after" the configured execution time, set execution time to tomorrow
        if (currentTime.after(nightlyProcessExecutionTime)) {
            // Example: a target of 02:30 computed at 23:00 becomes tomorrow 02:30, giving a
            // sleepTime of 3.5 hours, 12,600,000 ms.
            nightlyProcessExecutionTime.add(Calendar.DATE, 1);
        }
        // set thread waiting time to 'nightlyProcessExecutionTime' - 'now' in milliseconds
        sleepTime = nightlyProcessExecutionTime.getTimeInMillis() - new GregorianCalendar().getTimeInMillis();

        // Set the nightly process execution time on the system policy to now
        try {
            // Failures here are only logged at debug level and leave the sleepTime computed above
            // unchanged.
            SystemPolicyDataBean systemPolicyDataBean = new SystemPolicyDataBean();

            SystemPolicy systemPolicy = systemPolicyDataBean.getSystemPolicy();
            systemPolicy.setNightlyProcessExecutionTime( new Timestamp(System.currentTimeMillis()));

        } catch (Exception ex) {
            log.debug("Exception updating last Nightly Process: " + ex.getMessage());
        }
    }

    private void delayNightlyProcessRetry() {
        sleepTime = RETRY_DELAY * DateUtil.MILLIS_IN_MINUTE; // 30 minutes = 1800000 miliseconds
    }

    public void abort() {
        log.info("Stopping Nightly Process Task");
        // If the thread is mid-pass only this flag is set, and run() sees it at the top of the
        // next loop iteration.
        this.abortThread = true;
        if (isSleeping) {
            this.interrupt();
        }
        // The replacement is not started here; from now on getInstance returns it.
        instance = new NightlyProcessThread(); // reinstantiate thread
    }

    public void runNow() {
        log.info("Running Nightly Process Manually");
        if (isSleeping) {
            // Has no effect while a pass is running, because isSleeping is false then.
            sleepTime = 0; // quickly interrupt current quiet state and run again
            this.interrupt();
        }
    }

    // Used when the Nightly Schedule is changed so that it can take effect immediately
    public void reconfigureNightlyProcess() {
        // resetNightlyProcess also clears attempts and the completed-task map, so a cycle waiting
        // on a retry starts over from the first task at the new time.
        if (isSleeping) {
            // recalculate with new execution time
            resetNightlyProcess();

            // The interrupt makes run() catch InterruptedException and sleep again with the
            // recomputed sleepTime.
            this.interrupt();
        }
    }
}
