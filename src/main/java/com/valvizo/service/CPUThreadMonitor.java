package com.valvizo.service;

import com.valvizo.system.SystemProperties;
import com.valvizo.util.DateUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors the CPU time of the threads in the VM and logs it.
 */
public class CPUThreadMonitor
    extends Thread
{
    /**
     * Thread dumps are written only at debug level, so with debug off each cycle collects nothing.
     */
    private static Logger log = LoggerFactory.getLogger(CPUThreadMonitor.class);

    /**
     * Singleton accessor.
     * 
     * @return CPU Monitor instance
     */
    public static CPUThreadMonitor getInstance()
    {
        return instance;
    }

    // lookup method to instruct the system on how to retrieve CPU info
    enum CpuLookupMethod
    {
        USE_CURRENT_THREAD_CPU_TIME,
        USE_CURRENT_THREAD_ID,
        USE_THREAD_INFO,
        ALL_INFO
    }

    /**
     * Internal (Java) representation of our singleton.
     */
    private static CPUThreadMonitor instance = new CPUThreadMonitor();
    private final CpuLookupMethod cpuLookupMethod;

    private BlockedMetricCollector blockedMetricCollector; // collection class that houses metrics for the most recent sample

    /**
     * At most three fractional digits, e.g. 1.23456 s prints as "1.235".
     */
    DecimalFormat df = new DecimalFormat("#.###");

    /**
     * The interval that we will nap in minutes between metric collections. Defaults to 12 hours.
     */
    private int napTimeMinutes = 720;

    /**
     * Set to stop the run loop.
     */
    private boolean abortThread = false;

    /**
     * Whether the thread is currently sleeping between metric collections.
     */
    private boolean isSleeping = true;

    /**
     * Default constructor that creates a valid CPUThreadMonitor for singleton use.
     */
    public CPUThreadMonitor()
    {
        super("CPU Thread Monitor");

        // check system properties to see if the default number of minutes is overridden
        int sleepTime = SystemProperties.getInstance().getThreadMonitoringInterval();

        // The property can only shorten the default 720-minute interval; zero, negative or larger
        // values are ignored.
        if (sleepTime > 0 && sleepTime < napTimeMinutes)
        {
            napTimeMinutes = sleepTime;
        }
        // Fixed to ALL_INFO, so the other lookup methods are never chosen by this constructor.
        cpuLookupMethod = CpuLookupMethod.ALL_INFO;
    }

    /**
     * Run loop for gathering CPU metrics.
     * 
     */
    @Override
    public void run()
    {
        // pause at the start so the application can get on its feet before it is monitored
        try
        {
            // An interrupt during this start-up pause is ignored, so an abort here is seen only
            // when the loop checks abortThread.
            Thread.sleep(30 * 1000);
        }
        catch (InterruptedException e)
        {
            // absorb
        }

        while (!abortThread)
        {
            try
            {
                //collect metrics & build report
                blockedMetricCollector = new BlockedMetricCollector();

                // get all thead information from the Thread Manager Bean.
                ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();

                accessThreadCpuInformation(threadMXBean);

                // compute the final values.
                blockedMetricCollector.computeFinalValues();
            }
            catch (Exception ex)
            {
                log.debug("Exception while running CPU Thread Monitoring: " + ex.getMessage());
            }

            //sleep until next execution
            try
            {
                isSleeping = true;
                // Minutes to milliseconds in int arithmetic, e.g. 720 * 60000 = 43200000 ms.
                sleep(napTimeMinutes * DateUtil.MILLIS_IN_MINUTE);
                isSleeping = false;
            }
            catch (InterruptedException ex)
            {
                if (abortThread)
                {
                    break;
                }
            }
        }
    }

    private void accessThreadCpuInformation(ThreadMXBean threadMXBean)
    {
        StringBuffer threadMonitorBuffer;
        switch (cpuLookupMethod)
        {
            case USE_CURRENT_THREAD_CPU_TIME:
                // The results of these lookups are discarded; they only exercise the call.
                threadMXBean.getCurrentThreadCpuTime();
                break;

            case USE_CURRENT_THREAD_ID:
                threadMXBean.getThreadCpuTime(Thread.currentThread().getId());
                break;

            case USE_THREAD_INFO:
                ThreadInfo threadInfo = threadMXBean.getThreadInfo(Thread.currentThread().getId());
                threadMXBean.getThreadCpuTime(threadInfo.getThreadId());
                System.out.println("Thread Info: " + threadMXBean.getCurrentThreadCpuTime());
                break;
            case ALL_INFO:
                if (log.isDebugEnabled())
                {
                    long[] allThreadIds = threadMXBean.getAllThreadIds();
                    if (allThreadIds != null && allThreadIds.length > 0)
                    {
                        threadMonitorBuffer = new StringBuffer("Thread Info:...\n");
                        log.debug(threadMonitorBuffer.toString());
                        threadMonitorBuffer = new StringBuffer("Thread ID, Name, State, CPU Time, Blocked Time, Blocked " +
                                "Count, Waited Time, Waited Count, Lock Name, Lock OwnerID\n");
                        log.debug(threadMonitorBuffer.toString());
                        for (long id : allThreadIds)
                        {
                            // getThreadInfo returns null for a thread that ended after the IDs
                            // were read, which makes the next line throw and ends this scan
                            // through the run loop's catch.
                            ThreadInfo idThreadInfo = threadMXBean.getThreadInfo(id);

                            threadMonitorBuffer = new StringBuffer("" + idThreadInfo.getThreadId() + "," + idThreadInfo.getThreadName());
                            threadMonitorBuffer.append("," + idThreadInfo.getThreadState() + ",");

                            // getThreadCpuTime returns -1 when CPU time is unsupported, disabled
                            // or the thread is gone; such values stay 0.0 below.
                            long cpuTimeNanoSec = threadMXBean.getThreadCpuTime(idThreadInfo.getThreadId());
                            double cpuTimeSec = 0.0D;
                            if (cpuTimeNanoSec > 0)
                            {
                                // Nanoseconds to seconds, e.g. 2500000000 ns gives 2.5.
                                cpuTimeSec = cpuTimeNanoSec / 1000000000.0D;
                            }

                            threadMonitorBuffer.append(df.format(cpuTimeSec));
                            threadMonitorBuffer.append("," + idThreadInfo.getBlockedTime() + "," + idThreadInfo.getBlockedCount());
                            threadMonitorBuffer.append("," + idThreadInfo.getWaitedTime() + "," + idThreadInfo.getWaitedCount());
                            threadMonitorBuffer.append("," + idThreadInfo.getLockName() + "," + idThreadInfo.getLockOwnerId() + "\n");
                            log.debug(threadMonitorBuffer.toString());

                        }
                    }
                }
                break;
            default:
                throw new IllegalStateException("Non-valid CpuLookupMethod: " + cpuLookupMethod);
        }
    }

    /**
     * Return the BlockedMetricCollector from the last thread scan.
     * 
     * @return the last BlockedMetricCollector
     */
    public BlockedMetricCollector getBlockedMetricCollector()
    {
        return blockedMetricCollector;
    }

    /**
     * Stop this instance
     * 
     */
    public void abort()
    {
        abortThread = true;

        if (isSleeping)
        {
            interrupt();
        }
    }

    /**
     * Wake the monitor from its sleep.
     */
    public void wakeMeUp()
    {
        if (isSleeping)
        {
            interrupt();
        }
    }
}
