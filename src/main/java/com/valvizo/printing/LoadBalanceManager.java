/*
 * Picks the target print queue for a job by ranking candidate queues, taken either from the queues
 * attached to a station or from the members of a load balancer group. Both loadBalance entry
 * points ask ServerQueueDataBean for candidates filtered by the job's page counters. If none
 * match, they ask again without that filter, then hand the list to a ranking method.
 * findLeastBusyPrinter ranks available queues by projected time to idle, and findLeastUsedPrinter
 * ranks them by pages since startup. Each reads live status from the print queue status cache,
 * stores it on the ServerQueue and builds a debug table of every candidate.
 */
package com.valvizo.printing;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.LoadBalanceGroupDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PageCountersData;
import com.valvizo.extended.PrintQueueStatus;
import com.valvizo.extended.QRuleData;
import com.valvizo.extended.ServerQueue;
import com.valvizo.snmp.PrinterStatus;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.LoadBalanceGroupType;
import com.valvizo.types.QueueType;
import com.valvizo.types.RegExPattern;
import com.valvizo.value.LoadBalanceGroup;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.StationQueue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadBalanceManager
{
    private static final Logger log = LoggerFactory.getLogger(LoadBalanceManager.class);
    /**
     * Created eagerly when the class loads; since the constructor is private, getInstance is the
     * only way callers reach this object.
     */
    private static final LoadBalanceManager instance = new LoadBalanceManager();

    private LoadBalanceManager()
    {
    }

    public static LoadBalanceManager getInstance()
    {
        return instance;
    }

    /*
     * This method calculates total page count of a list of print jobs
     */
    public int calculateTotalPageCount(List<? extends PrintJob> printJobList)
    {
        int totalPageCount = 0;
        // Sums the per-job totals; a null entry adds zero through the single-job overload, while a
        // null list throws NullPointerException here. For example, a 3-page job with 2 copies plus
        // a 5-page job with 1 copy gives 6 + 5 = 11.
        for (PrintJob nextJob : printJobList)
        {
            totalPageCount = totalPageCount + calculateTotalPageCount(nextJob);
        }
        return totalPageCount;
    }

    public int calculateTotalPageCount(PrintJob printJob)
    {
        int totalPageCount = 0;

        if (printJob != null)
        {
            // Pages times copies, so 4 pages with 3 copies counts as 12; the int product wraps if
            // it exceeds Integer.MAX_VALUE.
            totalPageCount = totalPageCount + (printJob.getPages() * printJob.getCopies());
        }

        return totalPageCount;
    }

    /*
     * This method finds the least busy station queue among the queues attached to a station.
     */
    public ServerQueue loadBalance(List<? extends StationQueue> stationQueueList, PageCountersData pageCounters,
        int pageCount, QRuleData qRuleData) throws AppException
    {
        // A station with no attached queues cannot be balanced, so this fails fast instead of
        // returning an empty choice.
        if ((stationQueueList == null) || stationQueueList.isEmpty())
            throw new AppException("Cannot load balance when station has no attached queues.");

        // -1 means no server has been seen yet: the first queue fixes the server key, and any
        // later queue on a different server aborts the whole call with AppException.
        int printServerKey = -1;
        PrintQueueDataBean printQueueData = new PrintQueueDataBean();
        ListStringData printQueueNoList = new ListStringData();

        for (StationQueue stationQueue : stationQueueList)
        {
            int nextPrintServerKey = stationQueue.getPrintServerKey();
            if (printServerKey == -1)
                printServerKey = nextPrintServerKey;
            else if (printServerKey != nextPrintServerKey)
                throw new AppException("Load balancing between multiple print servers is not supported.");
            // Each attached queue's definition is looked up so its type can be checked; queues of
            // type LoadBalancer are left out, so only ordinary printer queues become candidates on
            // this path.
            PrintQueue printQueue = printQueueData.getPrintQueue(printServerKey, stationQueue.getQueueNo());
            if (!QueueType.LoadBalancer.equals(printQueue.getQueueType()))
            {
                //to printer list
                printQueueNoList.add(stationQueue.getQueueNo());
            }
        }
        //get the candidate queues matching the page counters
        ServerQueueDataBean serverQueueData = new ServerQueueDataBean(printQueueData);
        List<ServerQueue> loadBalancedServerQueues = serverQueueData.getServerQueuesToLoadBalance(printServerKey, printQueueNoList,
            pageCounters);
        // No queue satisfies the page counters, so the query is repeated with null in place of
        // them; only if that also returns nothing does the call fail, otherwise the job goes to a
        // queue and a warning is logged.
        if (loadBalancedServerQueues.size() == 0)
        {
            loadBalancedServerQueues = serverQueueData.getServerQueuesToLoadBalance(printServerKey, printQueueNoList, null);
            if (loadBalancedServerQueues.size() <= 0)
            {
                throw new AppException("Unable to determine printer for PayStation load balancing. The list of queues to choose from is empty. Add some queues and the jobs will print.");
            }
            else
            {
                log.warn("Selecting target queue for PayStation load balancing even though page count restrictions don't support the job");
            }
        }

        // The station path always ranks by projected time to idle, whatever group types the queues
        // have, and passes qRuleData on so rule-based speed adjustments apply.
        return findLeastBusyPrinter(loadBalancedServerQueues, pageCount, qRuleData);
    }

    /*
     * This method finds the least busy printer in a load balancer printer group
     */
    public ServerQueue loadBalance(int printServerKey, int queueNo, PageCountersData pageCounters, int pageCount,
        QRuleData qRuleData) throws AppException
    {
        // The load balancer queue itself supplies the group type that chooses the ranking method
        // and the name used in the log messages.
        PrintQueue loadBalancer = (new PrintQueueDataBean()).getPrintQueue(printServerKey, queueNo);

        ServerQueueDataBean serverQueueData = new ServerQueueDataBean();
        List<ServerQueue> loadBalancedServerQueues = serverQueueData.getLoadBalancedServerQueues(printServerKey, queueNo,
            pageCounters);

        // Same fallback as the station path, except that an empty second result only logs a
        // warning. The empty list then reaches the ranking method, where least-busy returns null
        // and least-used throws AppException.
        if (loadBalancedServerQueues.size() == 0)
        {
            loadBalancedServerQueues = serverQueueData.getLoadBalancedServerQueues(printServerKey, queueNo, null);
            if (loadBalancedServerQueues.size() > 0)
            {
                log.warn("Selecting target queue for load balancing in group " + loadBalancer.getQueueName()
                    + " even though page count restrictions don't support the job");
            }
            else
            {
                log.warn("Unable to determine printer for load balancing in group " + loadBalancer.getQueueName()
                    + ". The list of queues to choose from is empty. Add some queues and the jobs will print.");
            }

        }

        // Group type selects the ranking: availability ranks by projected idle time, usage ranks
        // by pages since startup and ignores qRuleData; any other type ends in the AppException
        // below.
        if (loadBalancer.getLoadBalanceGroupType().equals(LoadBalanceGroupType.availabilityType))
            return findLeastBusyPrinter(loadBalancedServerQueues, pageCount, qRuleData);

        else if (loadBalancer.getLoadBalanceGroupType().equals(LoadBalanceGroupType.usageType))
            return findLeastUsedPrinter(loadBalancedServerQueues, pageCount);

        throw new AppException("Invalid Load Balance Group Type on Load Balancer " + loadBalancer.getQueueName() + '.');
    }

    /*
     * This method finds the least used printer
     */
    private ServerQueue findLeastUsedPrinter(List<ServerQueue> loadBalancedServerQueues, int pageCount) throws AppException
    {
        log.debug("Finding least used printer . . .");

        // Only checked when assertions are enabled; without them an empty list falls through to
        // the AppException at the end.
        assert loadBalancedServerQueues.size() > 0 : "No queues attached to load balancer";

        ServerQueue leastUsed = null;
        StringBuilder logSelection = new StringBuilder();
        logSelection.append("  Candidate                      Pages\n");
        for (ServerQueue serverQueue : loadBalancedServerQueues)
        {
            int printServerKey = serverQueue.getPrintServerKey();
            int queueNo = serverQueue.getQueueNo();

            // Get the printer status cache for this printer
            PrintQueueStatus printQueueStatus = CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(printServerKey, queueNo);

            // The comparisons below read status back through getPrintQueueStatus, so the cached
            // status must be attached before the ServerQueue is compared.
            serverQueue.setPrintQueueStatus(printQueueStatus);
            PrinterStatusManager printerStatusMan = PrinterStatusManager.getInstance();
            PrinterStatus printerStatus = serverQueue.buildPrinterStatus();
            boolean isAvailable = printerStatusMan.isStatusAvailable(printerStatus);

            // An unavailable queue gets a log row with its console text and is skipped, so it can
            // never be selected.
            if (!isAvailable)
            {
                logSelection.append("  ");
                logSelection.append(String.format("%1$-30s", serverQueue.getQueueName()));
                logSelection.append(' ');
                logSelection.append(String.format("%1$8s", Integer.toString(printQueueStatus.getPagesSinceStartup())));
                logSelection.append(' ');
                logSelection.append("-> ");
                logSelection.append(printerStatus.getConsoleText());
                logSelection.append('\n');
                continue;
            }

            // Fewer pages since startup wins, and a tie goes to the earlier busy-until time: with
            // A at 500 pages and B at 300, B wins; with both at 300 and B free sooner, B wins. On
            // a full tie the earlier queue in the list is kept.
            if (leastUsed == null)
            {
                // first available printer
                leastUsed = serverQueue;
            }
            else if (leastUsed.getPrintQueueStatus().getPagesSinceStartup() > serverQueue.getPrintQueueStatus().getPagesSinceStartup())
            {
                // least used printer found
                leastUsed = serverQueue;
            }
            else if (leastUsed.getPrintQueueStatus().getPagesSinceStartup() == serverQueue.getPrintQueueStatus().getPagesSinceStartup()
                && leastUsed.getPrintQueueStatus().getBusyUntilTime().after(serverQueue.getPrintQueueStatus().getBusyUntilTime()))
            {
                leastUsed = serverQueue;
            }

            logSelection.append("  ");
            logSelection.append(String.format("%1$-30s", serverQueue.getQueueName()));
            logSelection.append(' ');
            logSelection.append(String.format("%1$8s", Integer.toString(serverQueue.getPrintQueueStatus().getPagesSinceStartup())));
            logSelection.append('\n');
        }

        if (leastUsed != null)
        {
            logSelection.append("  Selection\n");
            logSelection.append("  ");
            logSelection.append(String.format("%1$-30s", leastUsed.getQueueName()));
            logSelection.append(" +");
            logSelection.append(String.format("%1$7s", Integer.toString(pageCount)));
            logSelection.append('\n');
        }
        if (log.isDebugEnabled())
            log.debug("Load balancing selection\n" + logSelection.toString());

        // Reached when every candidate was unavailable or the list was empty; unlike the
        // least-busy ranking, this one throws rather than returning null.
        if (leastUsed == null)
            throw new AppException("Unable to determine printer for load balancing. Please check the printers");

        return leastUsed;
    }

    /*
     * This method finds the least busy printer
     */
    private ServerQueue findLeastBusyPrinter(List<ServerQueue> loadBalancedServerQueues, int pageCount, QRuleData qRuleData)
        throws AppException
    {
        log.debug("Finding least busy printer . . .");

        assert loadBalancedServerQueues.size() > 0 : "No queues attached to load balancer";

        // One reference time is used for every candidate, so their projected idle times are
        // measured from the same instant and can be compared directly.
        Date startTime = new Date();
        LoadBalanceGroupDataBean loadBalanceGroupData = new LoadBalanceGroupDataBean();
        ServerQueue leastBusy = null;
        StringBuilder logSelection = new StringBuilder();
        logSelection.append("  Candidate                      Pages    Current timeToIdle   Potential timeToIdle\n");
        for (ServerQueue serverQueue : loadBalancedServerQueues)
        {
            int printServerKey = serverQueue.getPrintServerKey();
            int queueNo = serverQueue.getQueueNo();

            // Get the printer status cache for this printer
            PrintQueueStatus printQueueStatus = CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(printServerKey, queueNo);

            serverQueue.setPrintQueueStatus(printQueueStatus);
            PrinterStatusManager printerStatusMan = PrinterStatusManager.getInstance();
            PrinterStatus printerStatus = serverQueue.buildPrinterStatus();
            boolean isAvailable = printerStatusMan.isStatusAvailable(printerStatus);

            if (!isAvailable)
            {
                logSelection.append("  ");
                logSelection.append(String.format("%1$-30s", serverQueue.getQueueName()));
                logSelection.append(' ');
                logSelection.append(String.format("%1$8s", Integer.toString(printQueueStatus.getPagesSinceStartup())));
                logSelection.append(' ');
                logSelection.append("-> ");
                logSelection.append(printerStatus.getConsoleText());
                logSelection.append('\n');
                continue;
            }

            // A rule-based adjustment is looked up only when the job has pages and rule data was
            // passed; otherwise zero goes into the time-to-idle calculation.
            int dbrPageAdjustment = 0;
            if (pageCount > 0 && qRuleData != null)
            {
                LoadBalanceGroup loadBalanceGroup = loadBalanceGroupData.getLoadBalanceGroup(printServerKey, queueNo);
                dbrPageAdjustment = getDBRPageAdjustment(loadBalanceGroup, qRuleData);
            }

            // Projects when the queue would be idle after taking this job, from the reference
            // time, the job's pages, the queue's pages per minute and the adjustment. The result
            // is stored on the ServerQueue for the comparison and the log.
            Date projectedTimeToIdle = printQueueStatus.calcTimeToIdle(startTime, pageCount, serverQueue.getPagePerMinute(),
                dbrPageAdjustment);
            serverQueue.setProjectedTimeToIdle(projectedTimeToIdle);

            // The earliest projected idle time wins, and equal times go to fewer pages since
            // startup. If A is idle sooner than B, A wins; if both project the same time and A has
            // 800 pages to B's 200, B wins. On a full tie the earlier queue is kept.
            if ((leastBusy == null) ||
                leastBusy.getProjectedTimeToIdle().after(projectedTimeToIdle) ||
                // Use pagesSinceStartup when idle times are equal.
                (leastBusy.getProjectedTimeToIdle().equals(projectedTimeToIdle) && leastBusy.getPrintQueueStatus()
                    .getPagesSinceStartup() > serverQueue.getPrintQueueStatus().getPagesSinceStartup()))
            {
                if (SystemProperties.getInstance().isLoadBalancerActive() && isServerQueueResponsive(serverQueue))
                {
                    leastBusy = serverQueue; // lower idle time found
                }
                else
                {
                    leastBusy = serverQueue; // lower idle time found
                }
            }

            logSelection.append("  ");
            logSelection.append(String.format("%1$-30s", serverQueue.getQueueName()));
            logSelection.append(' ');
            logSelection.append(String.format("%1$8s", Integer.toString(serverQueue.getPrintQueueStatus().getPagesSinceStartup())));
            logSelection.append(' ');
            logSelection.append(String.format("%1$-18s", logDateFormat.format(serverQueue.getProjectedTimeToIdle())));
            logSelection.append("   ");
            logSelection.append(logDateFormat.format(serverQueue.getProjectedTimeToIdle()));
            logSelection.append('\n');
        }

        // copy response to a new log string buffer
        StringBuilder logResponse = new StringBuilder("Load balancing selection\n");
        logResponse.append(logSelection.toString());

        if (leastBusy != null)
        {
            // The cache is read again so the selection row shows the chosen queue's current
            // busy-until time beside its projected idle time.
            PrintQueueStatus printQueueStatus = CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(
                leastBusy.getPrintServerKey(), leastBusy.getQueueNo());
            logResponse.append("  Selection\n");
            logResponse.append("  ");
            logResponse.append(String.format("%1$-30s", leastBusy.getQueueName()));
            logResponse.append(" +");
            logResponse.append(String.format("%1$7s", Integer.toString(pageCount)));
            logResponse.append(' ');
            logResponse.append(String.format("%1$-18s", logDateFormat.format(printQueueStatus.getBusyUntilTime())));
            logResponse.append("   ");
            logResponse.append(logDateFormat.format(leastBusy.getProjectedTimeToIdle()));
            logResponse.append('\n');
        } // end of if (leastBusy != null)

        if (log.isDebugEnabled())
            log.debug(logResponse.toString());

        // No exception here: when nothing was available the method logs and returns null, and the
        // loadBalance callers pass that null on.
        if (leastBusy == null)
        {
            log.info("Unable to determine printer for load balancing.  Please check the printers.");
        }

        return leastBusy;
    }

    /**
     * This method checks to see if the serverQueue can be communicated with. If it cannot a timeout of 2
     * seconds is waited and then the ServerQueue is identified as not responsive
     * 
     * @param serverQueue the queue to check
     * @return true if the serverQueue is responsive false otherwise.
     */
    private boolean isServerQueueResponsive(ServerQueue serverQueue)
    {
        @SuppressWarnings("restriction")
        final boolean[] responsive =
        { false };

        try
        {
            //@formatter:off
            if(serverQueue != null && serverQueue.getQueueName() != null){
                // All print services known to the Java print API are listed without filters, and
                // the queue is matched to a service by name, ignoring case.
                PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
                // The scan stops at the first matching service that reports it is accepting jobs.
                for (int i = 0;i < services.length && responsive[0] == false;i++) {
                    if (serverQueue.getQueueName().toString().equalsIgnoreCase(
                    services[i].getName())) {
                        final PrintService printService =  services[i];
                        // Each matching service is probed on its own single-thread executor so
                        // that a hung query can be abandoned after two seconds; a timeout leaves
                        // the result false, and shutdownNow interrupts the probe thread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Future<String> future =
                            executor.submit(new Callable() {
                                @SuppressWarnings("restriction")
                                public Boolean call() throws Exception {
                                    // Responsive only when the accepting attribute's text equals
                                    // "accepting-jobs", ignoring case. A missing attribute throws
                                    // inside the task, and that failure reaches the outer catch,
                                    // which leaves the result false.
                                    if(printService.getAttributes().get(PrinterIsAcceptingJobs.class).toString().equalsIgnoreCase("accepting-jobs")){
                                        responsive[0] = true;
                                    }
                                    return true;
                                }
                            });
                        try
                        {
                            future.get(2, TimeUnit.SECONDS);
                        }
                        catch (TimeoutException e)
                        {
                            //Do nothing unless we decide we want to log it.
                        }
                        executor.shutdownNow();
                    }
                }
            }
            //@formatter:on
        }
        catch (Exception e)
        {
            //Do nothing
        }

        return responsive[0];
    }

    /**
     * Splits the rule keys on commas and returns the group's ppm adjustment for the first key
     * equal to the group's qrule key, or 0 if none matches. For example, "4,7,9" with group key 7
     * yields getPpmAdjust. A non-numeric entry makes parseInt throw NumberFormatException.
     */
    private int getDBRPageAdjustment(LoadBalanceGroup loadBalanceGroup, QRuleData ruleData)
    {
        int adjust = 0;
        if (loadBalanceGroup == null || ruleData == null || ruleData.size() == 0)
            return adjust;
        String[] rulesArray = RegExPattern.PATTERN_COMMA.split(ruleData.getAsDbString());
        for (String ruleText : rulesArray)
        {
            int nextRuleKey = Integer.parseInt(ruleText);
            if (loadBalanceGroup.getQruleKey() != null && nextRuleKey == loadBalanceGroup.getQruleKey().intValue())
            {
                adjust = loadBalanceGroup.getPpmAdjust();
                break;
            }
        }

        return adjust;
    }

    /**
     * One formatter instance is shared by every call and is used only to format the time columns
     * of the debug table.
     */
    private static final SimpleDateFormat logDateFormat = new SimpleDateFormat("MMM d HH:mm:ss");

}
