/*
 * Runs a singleton background thread that writes a status report for this node to the log, once
 * right after it starts and then around each midnight. run() loops: it sleeps for sleepTime, calls
 * performTask(), then sets sleepTime for the next wait, either until the coming midnight or a
 * 30-minute retry. abort(), runNow() and reconfigureRemoteNodeStatsProcess() change sleepTime or
 * abortThread and then interrupt the sleep, which wakes the loop early. performTask() collects
 * host names, addresses, versions, OS details, services, uptime and memory into one text block and
 * logs it at info level.
 */
package com.valvizo.node.remote;

import com.valvizo.node.NodeDescriptorManager;
import com.valvizo.system.SystemProperties;
import com.valvizo.system.Version;
import com.valvizo.util.DateUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteNodeStatsThread extends Thread {

    private static Logger log = LoggerFactory.getLogger(RemoteNodeStatsThread.class);
    /**
     * Replaced by abort() with a new, unstarted thread, so callers of getInstance() after an abort
     * get a fresh object rather than the stopped one.
     */
    private static RemoteNodeStatsThread instance = new RemoteNodeStatsThread();
    /**
     * Because attempts is incremented before each run, the give-up branch fires on the fifth
     * failure in a row: failures one to four each schedule a retry.
     */
    private static final int MAX_ATTEMPTS = 4;
    /**
     * Number of minutes to wait between retry attempts.
     */
    private static final int RETRY_DELAY = 30;
    /**
     * Counts runs since the last reset; reset to zero by resetRemoteNodeStatsProcess() after a
     * success, after giving up, or on reconfiguration.
     */
    private int attempts;
    /**
     * Starts at zero, so the first pass through run() sleeps for no time and reports right after
     * the thread starts.
     */
    private long sleepTime;
    /**
     * Tells the public control methods whether the thread is blocked in sleep; they only interrupt
     * it when this is true, so a report in progress is not cut short.
     */
    private boolean isSleeping = false;
    private boolean abortThread = false;
    private static final String LINE_OF_DASHES = "\n====================================================";

    private RemoteNodeStatsThread() {
        super("RemoteNodeStatsThread");
    }

    public static RemoteNodeStatsThread getInstance(){
        return instance;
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

    /**
     * Wraps the static Thread.sleep(long) and marks the sleep window. If the sleep is interrupted,
     * the exception skips the reset, so isSleeping stays true until the next sleep ends.
     */
    private void sleep()
        throws InterruptedException
    {
        isSleeping = true;
        sleep(sleepTime);
        isSleeping = false;
    }

    public void run() {
        while (!abortThread) {
            try {
                // When interrupted, control jumps to the InterruptedException handler, and the
                // next pass sleeps again using whatever sleepTime was just set.
                sleep();

                attempts++;
                try {
                    /* do real work here */
                    performTask();
                    resetRemoteNodeStatsProcess();
                }
                catch (Exception e) {
                    // Example: after five straight failures, attempts is 5, which is greater than
                    // 4, so the thread waits for the next midnight instead of 30 minutes.
                    if (attempts > MAX_ATTEMPTS) {
                        log.error("RemoteNodeStats Process failed " + MAX_ATTEMPTS + " times, will try again tomorrow.", e);
                        resetRemoteNodeStatsProcess();
                    }
                    else {
                        log.warn("Error in RemoteNodeStats Process, will try again in " + RETRY_DELAY + " minutes.", e);
                        delayRemoteNodeStatsRetry();
                    }
                }

            }
            catch (InterruptedException ex) {
                // A plain interrupt from runNow() or a reconfiguration falls through here and
                // loops back into sleep() with the updated sleepTime.
                if (abortThread)
                    break;
            }
            catch (Exception e) {
                // Catches anything thrown outside the task's own try block. sleepTime is left
                // unchanged, so the same wait repeats.
                log.info("Error in RemoteNodeStats Process Thread", e);
            }
        }
    }

    /**
     * Sets sleepTime to the time left until the next midnight. It is measured from one minute
     * after now, so the wake-up lands about a minute early.
     */
    private void resetRemoteNodeStatsProcess() {
        attempts = 0;

        /*
         * Get next time to perform remoteNodeStats
         */
        Calendar configuredTime = new GregorianCalendar();
        // HOUR 0 with AM_PM set to AM means 00:00:00.000. Adding a day makes it tomorrow's
        // midnight, but only its time-of-day fields are used below.
        configuredTime.set(Calendar.HOUR, 0);
        configuredTime.set(Calendar.MINUTE, 0);
        configuredTime.set(Calendar.SECOND, 0);
        configuredTime.set(Calendar.MILLISECOND, 0);
        configuredTime.set(Calendar.AM_PM, Calendar.AM);
        configuredTime.add(Calendar.DAY_OF_MONTH, 1);

        Calendar remoteNodeStatsProcessExecutionTime = new GregorianCalendar();
        // Copies those zeroed time fields onto today's date, giving today's midnight, which has
        // already passed.
        remoteNodeStatsProcessExecutionTime.set(Calendar.HOUR_OF_DAY, configuredTime.get(Calendar.HOUR_OF_DAY));
        remoteNodeStatsProcessExecutionTime.set(Calendar.MINUTE, configuredTime.get(Calendar.MINUTE));
        remoteNodeStatsProcessExecutionTime.set(Calendar.SECOND, configuredTime.get(Calendar.SECOND));
        remoteNodeStatsProcessExecutionTime.set(Calendar.MILLISECOND, configuredTime.get(Calendar.MILLISECOND));

        Calendar currentTime = new GregorianCalendar();
        currentTime.add(Calendar.MINUTE, 1);
        // Now plus one minute is nearly always after today's midnight, so the target moves to
        // tomorrow's midnight. Example: at 22:30 the sleep is 1h29m.
        if (currentTime.after(remoteNodeStatsProcessExecutionTime))
            remoteNodeStatsProcessExecutionTime.add(Calendar.DAY_OF_MONTH, 1);

        long difference = remoteNodeStatsProcessExecutionTime.getTimeInMillis() - currentTime.getTimeInMillis();
        // Example: at 23:59:30, now plus one minute is 00:00:30 tomorrow, which is past tomorrow's
        // midnight, so the sleep is one minute instead of a negative value.
        if (difference < 0)
            difference = DateUtil.MILLIS_IN_MINUTE; // 1 minute

        setSleepTime(difference);
    }

    private void delayRemoteNodeStatsRetry() {
        // 30 minutes times milliseconds per minute; the retry wait does not depend on the time of
        // day.
        setSleepTime(RETRY_DELAY * DateUtil.MILLIS_IN_MINUTE);
    }

    /**
     * Stops the loop at its next check. If a report is running, it finishes first, because the
     * interrupt is only sent during sleep.
     */
    public void abort() {
        log.info("Stopping RemoteNodeStats Process Task");
        setAbortThread(true);
        if (isSleeping)
            interrupt();
        instance = new RemoteNodeStatsThread();
    }

    /**
     * Zero sleep plus an interrupt makes the loop wake up, sleep for no time, and run the report
     * at once. The call has no effect while a report is already running.
     */
    public void runNow() {
        log.info("Running RemoteNodeStats Process Manually");
        if (isSleeping) {
            setSleepTime(0);
            interrupt();
        }
    }

    /**
     * Recomputes the midnight wait and resets the failure count, then interrupts so the new wait
     * starts from now.
     */
    public void reconfigureRemoteNodeStatsProcess() {
        if (isSleeping) {
        	resetRemoteNodeStatsProcess();
            interrupt();
        }
    }

    public void performTask() {
    	
       	StringBuilder remoteStatLog = new StringBuilder();
    	
       	// Converts milliseconds to whole minutes with float math, truncated toward zero. Example:
       	// 7,260,000 ms gives 121 minutes.
       	int minutesUptime = (int) ((float) SystemProperties.getInstance().getUptime() / 1000.0f / 60.0f);

        /*
         * Get machine host name and IP.
         * Compare to what SystemProperties thinks it is. If they are different,
         * then report what we're masquerading as.
         */
        String localNodeHostname = SystemProperties.getInstance().getLocalHostname();
        String realHostname = null, realIPAddress = null;
        // If the local host lookup fails, both values stay null. The report then shows "null @
        // null" and the masquerade check is skipped.
        try {
            realHostname = InetAddress.getLocalHost().getHostName();
            realIPAddress = InetAddress.getLocalHost().getHostAddress();

        } catch (UnknownHostException uhe) {
        }

        remoteStatLog.append("\n    This Node is: ")
                    .append(realHostname)
                    .append(" @ ")
                    .append(realIPAddress);
        // Flags a configured local hostname that differs from the machine's real name, ignoring
        // case.
        if (realHostname != null && localNodeHostname.compareToIgnoreCase(realHostname) != 0) {
            remoteStatLog.append(" [masquerading as ")
                        .append(localNodeHostname)
                        .append(']');
        }

        remoteStatLog.append("\n    Host Node is: ")
                    .append(SystemProperties.getInstance().getGTXHostname());
        try {
            /*
             * Have to resolve GTX host name in case it is an IP and the node host is reporting name.
             */
            String hostIP = InetAddress.getByName(SystemProperties.getInstance().getGTXHostname()).getHostAddress();
            if (hostIP != null && hostIP.length() > 0)
                remoteStatLog.append(" @ ")
                            .append(hostIP);
        } catch (UnknownHostException ueh) {
            remoteStatLog.append(" [cannot resolve IP]");
        }

        remoteStatLog.append("\nSoftware Version: ")
                    .append(Version.getFullVersion());
        remoteStatLog.append("\n    Java version: ")
                    .append(System.getProperty("java.vendor"))
                    .append(' ')
                    .append(System.getProperty("java.version"));

        Runtime runtime = Runtime.getRuntime();
        remoteStatLog.append("\nOperating System: ")
                    .append(System.getProperty("os.name"))
                    .append(' ')
                    .append(System.getProperty("os.version"))
                    .append(", ")
                    .append(runtime.availableProcessors())
                    .append(" processors")
                    .append(", ")
                    .append(System.getProperty("os.arch"));

        remoteStatLog.append("\n        Services: ")
                    .append(NodeDescriptorManager.getInstance().getLocalNodeDescriptor().getServiceNames());
        remoteStatLog.append("\n      Online for: ")
                    .append(DateUtil.encodeMinutes(minutesUptime, false));

        // Shows exactly two decimals; grouping and decimal marks follow the default locale.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        // Used memory is allocated heap minus free heap, as a share of the maximum heap. Example:
        // 512 MB total, 128 MB free, 1024 MB max gives 384.00MB of 1,024.00MB (37.50%).
        double percent = ((double)(runtime.totalMemory() - runtime.freeMemory()) / (double)runtime.maxMemory()) * 100;
        remoteStatLog.append("\n     Memory Used: ")
                    .append(nf.format((runtime.totalMemory() - runtime.freeMemory()) / 1048576.0d))
                    .append("MB").append(" of ")
                    .append(nf.format(runtime.maxMemory() / 1048576.0d))
                    .append("MB").append(" (")
                    .append(nf.format(percent))
                    .append("%)");
        remoteStatLog.append(LINE_OF_DASHES);
        // The separator is added both before and after the block, so the report is framed in the
        // log.
        log.info(LINE_OF_DASHES+remoteStatLog.toString());
    }
}
