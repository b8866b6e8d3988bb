/*
 * Writes a once-a-day summary of server state to the log, on its own background thread obtained
 * through getInstance. run() sleeps until the next computed time, calls performTask and
 * reschedules. After a failure it retries every 30 minutes until the fifth failed attempt, then
 * returns to the normal schedule. performTask gathers version, host, JVM, memory, database pool,
 * connected agents, stations and traffic figures into one log entry. It also resets the peak
 * counters it reports, so each peak covers the period since the previous summary. abort, runNow
 * and reconfigureSystemStatsProcess steer the sleeping thread from other threads by setting
 * sleepTime or abortThread and interrupting it.
 */
package com.valvizo.nightlyprocess;

import com.valvizo.cache.CacheManager;
import com.valvizo.cache.MessageQueueCache;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.launcher.GTXLauncher;
import com.valvizo.node.NodeDescriptorManager;
import com.valvizo.servlet.ActiveSessionTracker;
import com.valvizo.servlet.WebClientMessageServlet;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.system.ClusteringDescriptor;
import com.valvizo.system.Version;
import com.valvizo.util.CalendarUtil;
import com.valvizo.util.DateUtil;
import com.valvizo.xmlrpc.BaseXmlRpcServlet;
import com.valvizo.xmlrpc.GTXXmlRpcServlet;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemStatsThread extends Thread {

    private static Logger log = LoggerFactory.getLogger(SystemStatsThread.class);
    /**
     * Eagerly created and not started; abort replaces it, so getInstance after an abort returns a
     * new thread.
     */
    private static SystemStatsThread instance = new SystemStatsThread();

    private static boolean isClusterMaster = ClusteringDescriptor.getInstance().isMaster();

    /**
     * attempts is incremented before each pass, so failures on attempts 1 to 4 each schedule a
     * 30-minute retry, and the fifth failure resets to the normal schedule.
     */
    private static final int MAX_ATTEMPTS = 4; // retry 5 times if necessary / 1 2 3 4 5
    private static final int RETRY_DELAY = 30; // 30 minutes = 1800000 miliseconds

    private int attempts; // number of attempts

    private long sleepTime;
    /**
     * Lets the public control methods interrupt only during sleep(); an interrupted sleep does not
     * clear the flag, so it stays true until a later sleep returns normally.
     */
    private boolean isSleeping = false;
    private boolean abortThread = false;

    public static SystemStatsThread getInstance() {
        return instance;
    }

    private SystemStatsThread() {
        super("SystemStatsThread");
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
        // Static Thread.sleep, which pauses whichever thread calls it; sleep() is only called from
        // run().
        this.sleep(sleepTime);
        isSleeping = false;
    }

    @Override
    public void run() {
        // Sets the first sleepTime before the loop starts.
        resetSystemStatsProcess();

        while (true) {
            // Checked only between passes, so an abort during performTask ends the thread after
            // that pass.
            if (abortThread) {
                break;
            }

            try {
                sleep();

                attempts++;
                try {
                    // On success the schedule is recomputed for the next day, which also clears
                    // attempts.
                    performTask();
                    // If we've completed all the configured tasks, reset the processes
                    resetSystemStatsProcess();
                } catch (Exception e) {
                    if (attempts > MAX_ATTEMPTS) {
                        log.error("SystemStats Process failed " + MAX_ATTEMPTS + " times, will try again tomorrow.", e);
                        resetSystemStatsProcess();
                    } else {
                        log.warn("Error in SystemStats Process, will try again in " + RETRY_DELAY + " minutes.", e);
                        delaySystemStatsRetry();
                    }
                }
            } catch (InterruptedException ex) {
                // Interrupts other than abort come from runNow or reconfigureSystemStatsProcess;
                // the loop then sleeps again with the sleepTime they stored, which is 0 for
                // runNow.
                if (abortThread) {
                    break;
                }
            } catch(Exception e) {
                // Catches failures from the retry handling itself; the loop then sleeps with the
                // last stored sleepTime.
                log.info("Error in SystemStats Process Thread", e);
            }
        }
    }

    /*
     * Resets the attempts counter, and reinaliszes the systemStatsProcessExectionTime for the next day.
     */
    private void resetSystemStatsProcess() {
        // reset attempts
        attempts = 0;

        // set new execution time as tomorrow
        Calendar configuredTime = new GregorianCalendar();
        // Only the time-of-day fields of configuredTime are copied below, so the added day does
        // not change the result; the date is today's, moved a day forward by the check further
        // down when that time is past or less than a minute away.
        CalendarUtil.clearTime(configuredTime);
        configuredTime.add(Calendar.DATE, 1);

        Calendar systemStatsProcessExecutionTime = new GregorianCalendar();
        systemStatsProcessExecutionTime.set(Calendar.HOUR_OF_DAY, configuredTime.get(Calendar.HOUR_OF_DAY));
        systemStatsProcessExecutionTime.set(Calendar.MINUTE, configuredTime.get(Calendar.MINUTE));
        systemStatsProcessExecutionTime.set(Calendar.SECOND, configuredTime.get(Calendar.SECOND));
        systemStatsProcessExecutionTime.set(Calendar.MILLISECOND, configuredTime.get(Calendar.MILLISECOND));

        Calendar currentTime = new GregorianCalendar();
        // Example: if the copied time of day is 00:00:00.000 and now is 14:00, today's midnight is
        // before now plus a minute, so the target moves to tomorrow 00:00 and sleepTime becomes 10
        // hours, 36,000,000 ms.
        currentTime.add(Calendar.MINUTE, 1);

        // if the current time is "after" the configured execution time, set execution time to tomorrow
        if (currentTime.after(systemStatsProcessExecutionTime)) {
            systemStatsProcessExecutionTime.add(Calendar.DATE, 1);
        }
        // set thread waiting time to 'systemStatsProcessExecutionTime' - 'now' in milliseconds
        sleepTime = systemStatsProcessExecutionTime.getTimeInMillis() - new GregorianCalendar().getTimeInMillis();
    }

    private void delaySystemStatsRetry() {
        sleepTime = RETRY_DELAY * DateUtil.MILLIS_IN_MINUTE; // 30 minutes = 1800000 miliseconds
    }

    public void abort() {
        log.info("Stopping SystemStats Process Task");
        this.abortThread = true;
        // If a pass is running only the flag is set, and run() stops at its next loop check; the
        // replacement instance below is not started.
        if (isSleeping) {
            this.interrupt();
        }
        instance = new SystemStatsThread(); // reinstantiate thread
    }

    public void runNow() {
        log.info("Running SystemStats Process Manually");
        if (isSleeping) {
            // Ignored while a pass is running, since isSleeping is false then; sleep(0) returns at
            // once, so the summary is written right after the interrupt.
            sleepTime = 0; // quickly interrupt current quiet state and run again
            this.interrupt();
        }
    }

    // Used when the SystemStats Schedule is changed so that it can take effect immediately
    public void reconfigureSystemStatsProcess() {
        // Recomputes sleepTime and clears attempts before interrupting, so a pending 30-minute
        // retry is replaced by the regular schedule.
        if (isSleeping) {
            // recalculate with new execution time
            resetSystemStatsProcess();

            this.interrupt();
        }
    }

    private static final String NEWLINE = System.getProperty("line.separator");
    private static final String LINE_OF_DASHES = NEWLINE + "====================================================";

    /**
     * Public, so calling it directly also resets the peak counters; each peak is read before its
     * reset, so the logged figure covers the time since the previous call.
     */
    public void performTask() {

        // log a brief summary of system status
        final StringBuilder sysStatLog = new StringBuilder();
        // Divides the uptime by 60,000 and truncates; for example, 5,430,000 becomes 90, which
        // DateUtil.encodeMinutes formats.
        final int minutesUptime = (int) (GTXLauncher.getUptime() / 1000F / 60F);

        sysStatLog.append(NEWLINE).append(CacheManager.getVendor().getProductName()).append(" version: ").append(Version.getFullVersion());
        sysStatLog.append(NEWLINE).append("   Registered to: ").append(CacheManager.getSystemPolicyCache().getSystemPolicy().getSiteName());

        // discover the real hostname/IP of this server
        String realHostname = null;
        String realIPAddress = null;
        try {
            // If the local host cannot be resolved, both values stay null and the line reads "null
            // @ null".
            realHostname = InetAddress.getLocalHost().getHostName();
            realIPAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            // unable to determine IP address
        }
        sysStatLog.append(NEWLINE).append("  This Server is: ").append(realHostname).append(" @ ").append(realIPAddress);

        sysStatLog.append(NEWLINE).append("    Java version: ").append(System.getProperty("java.vendor")).append(' ').append(System.getProperty("java.version"));
        final Runtime r = Runtime.getRuntime();
        sysStatLog.append(NEWLINE).append("Operating System: ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version")).append(", ").append(r.availableProcessors()).append(" processors").append(", ").append(System.getProperty("os.arch"));
        sysStatLog.append(NEWLINE).append("        Services: ").append(NodeDescriptorManager.getInstance().getLocalNodeDescriptor().getServiceNames());
        sysStatLog.append(NEWLINE).append("      Online for: ").append(DateUtil.encodeMinutes(minutesUptime, false));

        // Fixed at two fraction digits; grouping and decimal separators follow the default locale.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        // Used memory is heap allocated minus free, taken as a share of the maximum heap: 512 MB
        // used of 2,048 MB max gives 25.00%.
        double percent = ((double) (r.totalMemory() - r.freeMemory()) / (double) r.maxMemory()) * 100.0D;
        sysStatLog.append(NEWLINE).append("     Memory Used: ").append(nf.format((r.totalMemory() - r.freeMemory()) / (1024.0 * 1024))).append("MB").append(" of ").append(nf.format(r.maxMemory() / (1024.0 * 1024))).append("MB")
                .append(" (").append(nf.format(percent)).append("%)");

        sysStatLog.append(NEWLINE);

        DatabaseDriver dbDriver = ValviZoDataSource.getInstance().getDatabaseDriver();
        int acquiredDbConns = ValviZoDataSource.getInstance().getCurrentAcquiredPoolCount();
        int peakAcquiredDbConns = ValviZoDataSource.getInstance().getPeakAcquiredCount();
        // The peak is read first, so "Peak today" reports the highest count since the previous
        // reset.
        ValviZoDataSource.getInstance().resetPeakAcquiredCount();
        // Pool size is the connections in use plus those idle in the pool.
        int totalDbConns = acquiredDbConns + ValviZoDataSource.getInstance().getCurrentAvailablePoolCount();
        sysStatLog.append(NEWLINE).append("   Database Type: ").append(dbDriver.getDisplayName());
        sysStatLog.append(NEWLINE).append("        JDBC URL: ").append(ValviZoDataSource.getInstance().getJdbcUrl());
        sysStatLog.append(NEWLINE).append("     Connections: ").append(totalDbConns);
        sysStatLog.append(NEWLINE).append("      Active now: ").append(acquiredDbConns);
        sysStatLog.append(NEWLINE).append("      Peak today: ").append(peakAcquiredDbConns);

        sysStatLog.append(NEWLINE);

        Map<String, String> registeredAgentMap = GTXXmlRpcServlet.getRegisteredAgents();

        // A null map is reported as zero agents; a non-null map prints its size, then one "value @
        // key" line per entry.
        if (registeredAgentMap != null) {
            sysStatLog.append(NEWLINE).append(registeredAgentMap.size()).append(" Print Server Agents Online: ");
            if (registeredAgentMap.size() > 0) {

                for(Map.Entry<String, String> stringStringEntry : registeredAgentMap.entrySet()) {
                    String name = stringStringEntry.getValue();
                    sysStatLog.append(NEWLINE).append("     ").append(name).append(" @ ").append(stringStringEntry.getKey());
                }
            }

            sysStatLog.append(NEWLINE);

        } else {
            sysStatLog.append(NEWLINE).append("0 Print Server Agents Online");
        }

        Map<String, String> registeredStationMap = GTXXmlRpcServlet.getRegisteredStations();

        // Same layout as the agent list, with a null map reported as zero stations.
        if (registeredStationMap != null) {
            sysStatLog.append(NEWLINE).append(registeredStationMap.size()).append(" ReleaseStations Online: ");
            if (registeredStationMap.size() > 0) {

                for(Map.Entry<String, String> stringStringEntry : registeredStationMap.entrySet()) {
                    String name = stringStringEntry.getValue();
                    sysStatLog.append(NEWLINE).append("     ").append(name).append(" @ ").append(stringStringEntry.getKey());
                }
            }

            sysStatLog.append(NEWLINE);

        } else {
            sysStatLog.append(NEWLINE).append("0 ReleaseStations Online");
        }

        int netlinksConnected = CacheManager.getNetLinkCache().getConnectedStations().size();
        // The NetLink line appears only when at least one device is connected.
        if (netlinksConnected > 0) sysStatLog.append(NEWLINE).append("NetLink Devices Online: ").append(netlinksConnected);

        sysStatLog.append(NEWLINE).append("Web Client => ").append("Total sessions: ").append(ActiveSessionTracker.getActiveSessionCount()).append("  Users online now: ").append(ActiveSessionTracker.getWebClientSessionCount()).append("  Peak per Minute rate today: ").append(WebClientMessageServlet.performance.getPeakCount());
        // Reset right after reading, so the next summary's peak-per-minute figure starts fresh.
        WebClientMessageServlet.performance.resetPeakCount();

        sysStatLog.append(NEWLINE).append("Print Job Notifications => ").append("Peak Queued today: ").append(MessageQueueCache.performance.getPeakListSize()).append("  Undelivered now: ").append(MessageQueueCache.performance.getCurrentListSize());
        // The queue peak is also reset after reading, while the undelivered count is a live size
        // and needs no reset.
        MessageQueueCache.performance.resetPeakListSize();
        sysStatLog.append(NEWLINE).append("XML-RPC Requests Peak per Minute rate today: ").append(BaseXmlRpcServlet.performance.getPeakCount());

        // Reset the peak-minute count after reporting in the stats
        sysStatLog.append(LINE_OF_DASHES);
        // Reset after the text is built; the XML-RPC peak was already copied into the builder
        // above.
        BaseXmlRpcServlet.performance.resetPeakCount();

        // A single log.info call, so the whole summary appears as one multi-line entry framed by
        // dashed lines at top and bottom.
        log.info(LINE_OF_DASHES + sysStatLog.toString());
    }
}
