package com.valvizo.printing;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.CPadTouchscreenDataBean;
import com.valvizo.databean.CPadTouchscreenQueueDataBean;
import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.NetZcomQueueDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PayStationQueuesDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PageCountersData;
import com.valvizo.extended.PrintJobReleaseContext;
import com.valvizo.extended.PrintQueueStatus;
import com.valvizo.extended.QRuleData;
import com.valvizo.extended.ReleaseStatus;
import com.valvizo.extended.ServerQueue;
import com.valvizo.types.EntityType;
import com.valvizo.types.PageDetectionType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.types.SystemStatType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.value.Account;
import com.valvizo.value.NetZcomQueue;
import com.valvizo.value.PayStationQueue;
import com.valvizo.value.PrintJob;
import com.valvizo.value.Station;
import com.valvizo.value.StationQueue;
import com.valvizo.xmlrpc.GtxToAgentClientBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a module for sending jobs to release stations and
 * captures the core business logic involved in the printing and accounting of
 * print jobs.
 */
public class PrintManager
{

   private static final Logger log = LoggerFactory.getLogger(PrintManager.class);

   private static PrintManager printManagerInstance;
   // Keys of the print jobs currently being released; guards against releasing the same job concurrently
   private Set<Integer> printJobKeySet = Collections.synchronizedSet(new HashSet<Integer>());

   private PrintManager()
   {
   }

   public static PrintManager getInstance()
   {
      // Lazy creation without locking; two threads calling this at the same time could each create
      // an instance with its own key set, which would defeat the reservation in
      // releaseOrRedirectJobs.
      if (printManagerInstance == null)
      {
         printManagerInstance = new PrintManager();
      }
      return printManagerInstance;
   }

   /**
    * Releases jobs that appeared to have gone to a load-balancer queue rather
    * than a viable print queue...
    *
    * @param printJobKey This key/id of the print job that will be released to a
    * queue that is not a load-balancer queue
    * @param userKey Primary/id key for the user requesting the job iff this
    * method is being called as part of a server-side web request. This value
    * shall be 'null' if this is not the case.
    * @return A context object that describes the release status of the print
    * jobs involved in this particular requested set of print-job
    * release/redirection, or 'null' if the job was not found or releasing failed
    */
   public ReleaseStatus releaseLoadBalancePrintJob(int printJobKey, Integer userKey)
   {
      // Stays null when the job is not found or any step throws, since all exceptions are caught
      // and only logged.
      ReleaseStatus releaseStatus = null;

      try
      {
         PrintJobDataBean printJobDataBean = new PrintJobDataBean();
         PrintJob printJob = printJobDataBean.getCurrentPrintJob(printJobKey);

         if (printJob == null)
         {
            log.warn("No current print job was found with key: " + printJobKey);
         } else
         {
            PageCountersData pageCounters = PageCountersData.generateFromProtocol(printJob.getProtocol());
            int pageCount = LoadBalanceManager.getInstance().calculateTotalPageCount(printJob);
            QRuleData qRuleData = printJob.getQRuleData();
            // The page counters come from the job's protocol while the page count comes from the
            // job itself; both describe this single job.
            ServerQueue loadBalancedQueue = LoadBalanceManager.getInstance().loadBalance(printJob.getPrintServerKey(), printJob.getQueueNo(), pageCounters, pageCount, qRuleData);

            List<PrintJob> releaseJobs = new ArrayList<>(1);
            releaseJobs.add(printJob);
            // Passing the load balanced queue as the redirect target moves the job off the load
            // balancer queue onto the chosen queue.
            releaseStatus = this.releaseOrRedirectJobs(releaseJobs, loadBalancedQueue, true, userKey);
         }
      } catch (Exception ex)
      {
         // The stack trace is logged only when debug logging is on.
         if (log.isDebugEnabled())
         {
            log.warn("Error releasing print job that was expected to go to a load balancer - job key: " + printJobKey, ex);
         } else
         {
            log.warn("Error releasing print job that was expected to go to a load balancer - job key: " + printJobKey);
         }
      }

      return releaseStatus;
   }

   /**
    * Releases the given jobs according to the printer settings of the
    * originating station: jobs are either load balanced over the station's
    * queues (black and white and color separately), sent to the station's
    * primary printers, or released normally.
    *
    * @param stationKey PrimaryKey to the PayStation, cPad Touchscreen or
    * netZtouch terminal
    * @param releaseJobList The <code>List</code> (of <code>PrintJob</code>
    * instances) to be released -- no job rejection logic will be taken into
    * account
    * @param userKey
    * @param redirectServerQueue The queue and print server that is to receive
    * all redirected jobs.
    * @return A context object that describes the release status of the print
    * jobs involved in this particular requested set of print-job
    * release/redirection
    * @throws AppException if the station cannot be found, is of an unsupported
    * type, or lacks the queues or primary printers its settings require
    */
   public ReleaseStatus releaseJobs(int stationKey, List<? extends PrintJob> releaseJobList, Integer userKey, ServerQueue redirectServerQueue) throws AppException
   {
      // Instance used as return container for jobs to be released:
      ReleaseStatus releaseStatus = new ReleaseStatus();

      // First, try to determine the EntityType of station: PayStation, cPad or netZtouch:
      Station station = null;
      AccountDataBean accountDataBean = new AccountDataBean();
      // The account's entity type decides which data bean loads the station; a null account would
      // throw here before any AppException.
      Account stationAccount = accountDataBean.getAccountByAccountKey(stationKey);
      List<? extends StationQueue> stationQueueList = null;
      List<? extends StationQueue> stationColorQueueList = null;

      if (EntityType.PayStationEntity.equals(stationAccount.getEntityType()))
      {
         PayStationDataBean dataBean = new PayStationDataBean();
         station = dataBean.getPayStation(stationKey);

         if (station == null)
         {
            throw new AppException("Could not find originating ReleaseStation with key " + stationKey + " for releasing jobs");
         }
         // If station (paystation) is set to load balance, fetch queues and add to list:
         if (StationPrinterSettingType.LoadBalanceSetting.equals(station.getPrinterSettings()))
         {
            PayStationQueuesDataBean queuesDataBean = new PayStationQueuesDataBean();
            // Queue type 0 loads black and white queues and type 1 loads color queues; only the
            // PayStation branch reads color queues, so for other stations stationColorQueueList
            // stays null.
            stationQueueList = queuesDataBean.getPayStationQueuesByType(stationKey, 0);

            if (stationQueueList == null || stationQueueList.isEmpty())
            {
               throw new AppException("Cannot load balance when ReleaseStation has no attached black and white queues.");
            }
         }

         if (StationPrinterSettingType.LoadBalanceSetting.equals(station.getColourPrinterSetting()))
         {
            PayStationQueuesDataBean queuesDataBean = new PayStationQueuesDataBean();
            stationColorQueueList = queuesDataBean.getPayStationQueuesByType(stationKey, 1);

            if (stationColorQueueList == null || stationColorQueueList.isEmpty())
            {
               throw new AppException("Cannot load balance when ReleaseStation has no attached color queues.");
            }
         }
      } else if (EntityType.CPadTouchscreenEntity.equals(stationAccount.getEntityType()))
      {
         CPadTouchscreenDataBean dataBean = new CPadTouchscreenDataBean();
         station = dataBean.getCPadTouchscreen(stationKey);

         if (station == null)
         {
            throw new AppException("Could not find originating cPad Touchscreen with key " + stationKey + " for releasing jobs");
         }

         // If station is set to load balance, fetch queues and add to list:
         if (StationPrinterSettingType.LoadBalanceSetting.equals(station.getPrinterSettings()))
         {
            CPadTouchscreenQueueDataBean queuesDataBean = new CPadTouchscreenQueueDataBean();
            stationQueueList = queuesDataBean.getCPadTouchscreenQueue(stationKey);

            if (stationQueueList == null || stationQueueList.isEmpty())
            {
               throw new AppException("Cannot load balance when cPad Touchscreen has no attached queues.");
            }
         }
      } else if (EntityType.NetZcomEntity.equals(stationAccount.getEntityType()))
      {
         NetZcomDataBean dataBean = new NetZcomDataBean();
         station = dataBean.getNetZcom(stationKey);

         if (station == null)
         {
            throw new AppException("Could not find originating netZtouch terminal with key " + stationKey + " for releasing jobs");
         }

         // If station is set to load balance, fetch queues and add to list:
         if (StationPrinterSettingType.LoadBalanceSetting.equals(station.getPrinterSettings()))
         {
            NetZcomQueueDataBean queuesDataBean = new NetZcomQueueDataBean();
            stationQueueList = queuesDataBean.getNetZcomQueue(stationKey);

            if (stationQueueList == null || stationQueueList.isEmpty())
            {
               throw new AppException("Cannot load balance when netZtouch terminal has no attached queues.");
            }
         }
      } else
      {
         throw new AppException("Unsupported originating station with key " + stationKey + " for releasing jobs");
      }

      // If black and white or color is set to load balance settings, decide which queue(s) to send job(s) to:
      if (StationPrinterSettingType.LoadBalanceSetting.equals(station.getPrinterSettings())
              || StationPrinterSettingType.LoadBalanceSetting.equals(station.getColourPrinterSetting()))
      {
         QRuleData qRuleData = null;

         // These counters over all jobs are computed but are not used below, where separate
         // counters are built per list.
         PageCountersData pageCounters = PageCountersData.generateFromPrintJobs(releaseJobList);

         // The page count is that of the whole list and is passed unchanged to both the black and
         // white and the color balancing below, while the page counters are split per list.
         int pageCount = LoadBalanceManager.getInstance().calculateTotalPageCount(releaseJobList);

         qRuleData = this.getAllQRuleDataFor(releaseJobList);

         List<PrintJob> bwPrintJobList = new ArrayList<>();
         List<PrintJob> colourPrintJobList = new ArrayList<>();

         PayStationQueuesDataBean payStationQueuesDataBean = new PayStationQueuesDataBean();

         for (PrintJob releasedPrintJob : releaseJobList)
         {
            // Jobs are matched to station queues by the job's current queue and server; a job on
            // no known station queue is treated as black and white.
            PayStationQueue payStationQueue = payStationQueuesDataBean.getPayStationQueue(stationKey, releasedPrintJob.getQueueNo(), releasedPrintJob.getPrintServerKey());

            if (payStationQueue == null)
            {
               // If no queue reference can be found for this device,
               // just send it to the BW print jobs list
               bwPrintJobList.add(releasedPrintJob);
            } else
            {
               if (payStationQueue.getPageDetectionType() == PageDetectionType.BlackAndWhite)
               {
                  bwPrintJobList.add(releasedPrintJob);
               } else
               {
                  colourPrintJobList.add(releasedPrintJob);
               }
            }

         }

         // Jobs of a kind whose setting is not load balance are released through the general path,
         // as in the last branch below.
         if (StationPrinterSettingType.LoadBalanceSetting.equals(station.getPrinterSettings()) && bwPrintJobList.size() > 0)
         {
            PageCountersData bwpageCounters = PageCountersData.generateFromPrintJobs(bwPrintJobList);
            ServerQueue queue = LoadBalanceManager.getInstance().loadBalance(stationQueueList, bwpageCounters, pageCount, qRuleData);

            if (redirectServerQueue != null)
            {
               queue = redirectServerQueue;
            }
            // These jobs are released with the admin account key, not userKey, so the user's queue
            // permissions are not checked here.
            releaseStatus = this.releaseOrRedirectJobs(bwPrintJobList, queue, true, Account.DEFAULT_ADMIN_ACCOUNT_KEY);
         } else if (bwPrintJobList.size() > 0)
         {
            releaseStatus = this.releaseJobs(bwPrintJobList, userKey, redirectServerQueue);
         }

         int bwReleasedCount = releaseStatus.getReleasedCount();

         if (StationPrinterSettingType.LoadBalanceSetting.equals(station.getColourPrinterSetting()) && colourPrintJobList.size() > 0)
         {
            PageCountersData colorpageCounters = PageCountersData.generateFromPrintJobs(colourPrintJobList);
            ServerQueue queue = LoadBalanceManager.getInstance().loadBalance(stationColorQueueList, colorpageCounters, pageCount, qRuleData);

            if (redirectServerQueue != null)
            {
               queue = redirectServerQueue;
            }
            // The color result replaces the black and white result, so the black and white count
            // is added to it.
            releaseStatus = this.releaseOrRedirectJobs(colourPrintJobList, queue, true, Account.DEFAULT_ADMIN_ACCOUNT_KEY);
            releaseStatus.addToReleasedCount(bwReleasedCount);
         } else if (colourPrintJobList.size() > 0)
         {
            releaseStatus = this.releaseJobs(colourPrintJobList, userKey, redirectServerQueue);
            releaseStatus.addToReleasedCount(bwReleasedCount);
         }
      } else if (StationPrinterSettingType.StationPrimarySetting.equals(station.getPrinterSettings())
              || StationPrinterSettingType.StationPrimarySetting.equals(station.getColourPrinterSetting()))
      {
         // At least one primary printer must be set; the fallbacks below then copy whichever queue
         // was found to the missing one.
         if (!station.hasPrimaryPrinterSpecified() && !station.hasPrimaryColourPrinterSpecified())
         {
            throw new AppException("Station (key: " + stationKey + ") cannot send jobs to primary printer when none is specified");
         }

         ServerQueue primaryBWQueue = null;
         ServerQueue primaryColourQueue = null;

         List<PrintJob> bwPrintJobList = new ArrayList<>();
         List<PrintJob> colourPrintJobList = new ArrayList<>();

         if (station.getPrimaryPrintServerKey() != null && station.getPrimaryQueueNo() != null)
         {
            primaryBWQueue = new ServerQueueDataBean().
                    getServerQueueByKeys(station.getPrimaryPrintServerKey(), station.getPrimaryQueueNo());
         }

         if (station.getColorPrimaryPrintServerKey() != null && station.getColorPrimaryQueueNo() != null)
         {

            primaryColourQueue = new ServerQueueDataBean().
                    getServerQueueByKeys(station.getColorPrimaryPrintServerKey(), station.getColorPrimaryQueueNo());
         }

         if (primaryColourQueue == null && primaryBWQueue != null)
         {
            primaryColourQueue = primaryBWQueue;
         }

         if (primaryBWQueue == null && primaryColourQueue != null)
         {
            primaryBWQueue = primaryColourQueue;
         }

         // If PayStation, then need to break down into bw and color jobs, then send to release
         if (station.isPayStation() && releaseJobList.size() > 0)
         {
            List<PayStationQueue> payStationQueues = new PayStationQueuesDataBean().getPayStationQueues(stationKey);
            // NetZcom queues are consulted only when the PayStation has no PayStation queues of
            // its own.
            List<NetZcomQueue> netZcomQueues = new NetZcomQueueDataBean().getNetZcomQueue(stationKey);

            if (payStationQueues.size() > 0)
            {
               for (PrintJob printJob : releaseJobList)
               {
                  boolean found = false;
                  PayStationQueue payStationQueue = null;

                  for (int i = 0; !found && i < payStationQueues.size(); i++)
                  {
                     payStationQueue = payStationQueues.get(i);

                     if (payStationQueue != null && payStationQueue.getQueueNo() == printJob.getOriginalQueueNo())
                     {
                        found = true;

                        if (payStationQueue.getPageDetectionType() == PageDetectionType.BlackAndWhite)
                        {
                           bwPrintJobList.add(printJob);
                        } else
                        {
                           colourPrintJobList.add(printJob);
                        }
                     }
                  }
               }
            } else if (netZcomQueues.size() > 0)
            {
               for (PrintJob printJob : releaseJobList)
               {
                  boolean found = false;
                  NetZcomQueue netZcomQueue = null;

                  for (int i = 0; !found && i < netZcomQueues.size(); i++)
                  {
                     netZcomQueue = netZcomQueues.get(i);

                     if (netZcomQueue != null && netZcomQueue.getQueueNo() == printJob.getOriginalQueueNo())
                     {
                        found = true;

                        if (netZcomQueue.getPageDetectionType() == PageDetectionType.BlackAndWhite)
                        {
                           bwPrintJobList.add(printJob);
                        } else
                        {
                           colourPrintJobList.add(printJob);
                        }
                     }
                  }
               }
            }
         } else
         {
            // Non-PayStation stations send every job to the black and white primary queue, which
            // falls back to the color queue if needed.
            bwPrintJobList.addAll(releaseJobList);
         }

         // Both primary keys may be set and still resolve to no queue, so this is checked after
         // the lookups.
         if (primaryBWQueue == null && primaryColourQueue == null)
         {
            throw new AppException("Failed to determine the primary station printer for job release - server key: " + station.getPrimaryPrintServerKey() + ", queue no: " + station.getPrimaryQueueNo() + ", for station key: " + stationKey);
         }

         if (bwPrintJobList.size() > 0 && primaryBWQueue != null)
         {
            releaseStatus = this.releaseOrRedirectJobs(bwPrintJobList, primaryBWQueue, true, userKey);
         }

         if (colourPrintJobList.size() > 0 && primaryColourQueue != null)
         {
            // As in the load balance branch, a color release replaces the black and white status,
            // so the black and white count is added to it.
            int bwReleasedCount = releaseStatus.getReleasedCount();
            releaseStatus = this.releaseOrRedirectJobs(colourPrintJobList, primaryColourQueue, true, userKey);
            releaseStatus.addToReleasedCount(bwReleasedCount);
         }
      } else
      {
         // Stations without load balance or primary settings release through the general path,
         // which honours redirectServerQueue and the user's permissions.
         releaseStatus = this.releaseJobs(releaseJobList, userKey, redirectServerQueue);
      }

      return releaseStatus;
   }

   /**
    * Releases the given jobs on behalf of the given user by delegating to
    * <code>releaseOrRedirectJobs()</code>.
    *
    * @param printJobReleaseList The <code>List</code> (of <code>PrintJob</code>
    * instances) to be released
    * @param redirectServerQueue The queue and print server that is to receive
    * all redirected jobs.
    * @param userKey Primary/id key for the user requesting the job iff this
    * method is being called as part of a server-side web request. This value
    * shall be 'null' if this is not the case.
    * @return A context object that describes the release status of the print
    * jobs involved in this particular requested set of print-job
    * release/redirection
    * @throws AppException if releasing the jobs fails
    */
   public ReleaseStatus releaseJobs(List<? extends PrintJob> printJobReleaseList, Integer userKey, ServerQueue redirectServerQueue) throws AppException
   {
      return this.releaseOrRedirectJobs(printJobReleaseList, redirectServerQueue, true, userKey);
   }

   /**
    * A convenience method of calling <code>releaseOrRedirectJobs()</code>
    * thereby certain assumptions are made such as the desired operation being
    * release with no user (specified) is supposedly doing the calling.
    *
    * @param printJobReleaseList The <code>List</code> (of <code>PrintJob</code>
    * instances) to be released
    * @param redirectServerQueue The queue and print server that is to receive
    * all redirected jobs.
    * @return A context object that describes the release status of the print
    * jobs involved in this particular requested set of print-job
    * release/redirection
    * @throws AppException if releasing the jobs fails
    */
   public ReleaseStatus releaseJobs(List<? extends PrintJob> printJobReleaseList, ServerQueue redirectServerQueue) throws AppException
   {
      return this.releaseOrRedirectJobs(printJobReleaseList, redirectServerQueue, true, null);
   }

   /**
    * Releases or redirects the given jobs for processing via the Agent of each
    * print server involved.
    *
    * @param printJobReleaseList The <code>List</code> of <code>PrintJob</code>
    * instances to be released (sending to printers) or redirected (sending to
    * the PrintServerQueue given as 'redirectServerQueue', if non-null.
    * @param redirectServerQueue Optional - when redirecting a print job to a
    * different print queue than the original. This parameter may be 'null' if
    * releasing the jobs as opposed to redirecting them (sending them to another
    * queue).
    * @param release
    * @param userKey Primary/id key for the user requesting the job iff this
    * method is being called as part of a server-side web request. This value
    * shall be 'null' if this is not the case.
    * @return A context object that describes the release status of the print
    * jobs involved in this particular requested set of print-job
    * release/redirection
    * @throws AppException if redirecting to a load balancer queue spans more
    * than one print server
    */
   public ReleaseStatus releaseOrRedirectJobs(List<? extends PrintJob> printJobReleaseList, ServerQueue redirectServerQueue, boolean release, Integer userKey) throws AppException
   {
      // Only do the release process if there are actually PrintJobs to release
      if (printJobReleaseList == null || printJobReleaseList.size() == 0)
      {
         return new ReleaseStatus();
      }

      // Instance used as return container for jobs to be released:
      ReleaseStatus releaseStatus = new ReleaseStatus();

      ValviZoUserToken token = null;

      // Build set of jobs being released. This set does not need to be sorted!
      Set<Integer> releaseKeys = new HashSet<>(printJobReleaseList.size());

      for (PrintJob job : printJobReleaseList)
      {
         releaseKeys.add(job.getKey());
      }

      try
      {
         // Locks the same monitor that the finally block uses, so wait and notifyAll pair up on
         // printJobKeySet.
         synchronized (printJobKeySet)
         {
            // Attempt to add the printJobKeys to the printJobKeySet. If successful, proceed.
            // If printJobKeySet already contains some of the printJobKeys,
            // then this thread waits until another thread releases its keys
            // before trying again.
            try
            {
               // Wait while any key of this batch is already held, then reserve all keys at once.
               while (!Collections.disjoint(printJobKeySet, releaseKeys))
               {
                  printJobKeySet.wait();
               }
               printJobKeySet.addAll(releaseKeys);
            } catch (InterruptedException e)
            {
            }
         }

         // Retrieve the user for his token...
         if (userKey != null)
         {
            ValviZoUserManager userManager = new ValviZoUserManager();
            token = userManager.getValviZoUserToken(userKey);
         }

         // If redirecting, log message just to indicate the queue to which jobs are to be redirected:
         if (log.isDebugEnabled() && redirectServerQueue != null)
         {
            log.debug("Preparing to " + (release ? "release " : "redirect ") + printJobReleaseList.size() + " jobs with redirection to " + redirectServerQueue.getQueueName());
         }

         // Create container with varied keys to markup how the job should be released
         PrintJobReleaseContext releaseContainer = generatePrintJobReleaseContext(printJobReleaseList);

         // Add the pages of the jobs to the printed counter:
         CacheManager.getSystemStatsCollector().addCount(SystemStatType.PagesPrinted, releaseContainer.getTotalpages());

         // Now, try to redirect or release jobs by deciding whether the target queues are to be treated as regular ones or load balancer queues...
         PrintQueueManager printQueueManager = new PrintQueueManager();

         // When redirecting, the user needs release permission on the queue that is to receive
         // the jobs; otherwise all jobs are counted as denied and nothing is released:
         if (redirectServerQueue != null && !printQueueManager.hasReleasePermission(redirectServerQueue, token))
         {
            releaseStatus.setDeniedCount(printJobReleaseList.size());
            return releaseStatus;
         }

         if (redirectServerQueue != null && CacheManager.getPrintQueueCache().isLoadBalancerQueue(redirectServerQueue) && release)
         {
            // Load balancing below uses a single print server key, so a batch from two or more
            // servers cannot be redirected to a load balancer queue; an empty set of keys passes.
            if (!(releaseContainer.getAllQueuesPrintServerKeys().size() <= 1))
            {
               throw new AppException("Error: Redirecting to a different print server is not supported.");
            }

            int pageCount = releaseContainer.getTotalpages();

            QRuleData qRuleData = releaseContainer.getAllQRuleData();

            redirectServerQueue = LoadBalanceManager.getInstance().loadBalance(redirectServerQueue.getPrintServerKey(), redirectServerQueue.getQueueNo(), releaseContainer.getAllQueuePageCounters(), pageCount, qRuleData);

            // Force the release to use the ADMIN to decide what the redirect cost is
            ValviZoUserManager userManager = new ValviZoUserManager();
            // From here on the admin token replaces the user's token for every later step of this
            // release, including the per-job permission checks.
            token = userManager.getValviZoUserToken(Account.DEFAULT_ADMIN_ACCOUNT_KEY);
         }

         for (Integer integer : releaseContainer.getAllQueuesPrintServerKeys())
         {
            int printServerKey = integer.intValue();
            String printServerName = CacheManager.getPrintServerCache().getPrintServerName(printServerKey);

            // Split this set into jobs on real queues and jobs on load balancer queues:
            List<PrintJob> realQueueJobList = releaseContainer.getRealQueueJobs(printServerKey);
            List<PrintJob> nonRealQueueJobList = releaseContainer.getNonRealQueueJobs(printServerKey);

            GtxToAgentClientBean gtxToAgentClient = null;

            // The demo mode queue with server key = 1 has no Agent; its real queue jobs are just counted as released:
            if (printServerKey == 1)
            {
               releaseStatus.addToReleasedCount(realQueueJobList.size());

               PrintQueueStatus printQueueStatus = CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(printServerKey, 1);

               String printQueueName = CacheManager.getPrintQueueCache().getPrintQueueName(printServerKey, 1);

               // Fall back to "Demo Queue" when the cache has no name for the queue
               releaseStatus.addUsedPrinter(printQueueName == null ? "Demo Queue" : printQueueName, printQueueStatus);
            } // Otherwise, send the real queue jobs and then the load balancer queue jobs to the Agent
            else
            {
               gtxToAgentClient = new GtxToAgentClientBean(printServerName);
               if (releaseContainer.hasRealQueueJobs(printServerKey))
               {
                  try
                  {
                     int releasedCount = 0;

                     // If the optional 'redirect server queue' instance has been set then all jobs need to be redirected
                     if (redirectServerQueue != null)
                     {
                        try
                        {
                           releasedCount = gtxToAgentClient.releaseOrRedirectJobs(realQueueJobList, redirectServerQueue, release);

                           PrintQueueStatus printQueueStatus = CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(redirectServerQueue.getPrintServerKey(), redirectServerQueue.getQueueNo());
                           // The queue name comes from the cache here, while the load balancer
                           // branch below uses the ServerQueue's own name.
                           releaseStatus.addUsedPrinter(CacheManager.getPrintQueueCache().getPrintQueueName(redirectServerQueue), printQueueStatus);
                        } // The Agent may still pick up the jobs even when this call fails,
                        // so the error is only logged at debug level
                        catch (Exception ex)
                        {
                           if (log.isDebugEnabled())
                           {
                              log.debug("GTX was trying to send print jobs, but Agent will pick up the job(s): " + ex.toString());
                           }
                        }
                     } // Otherwise, check the release permission for each job since the release queue may be
                     // different for each job:
                     else
                     {
                        List<PrintJob> allowedJobs = new ArrayList<>();
                        List<PrintJob> deniedJobs = new ArrayList<>();

                        for (PrintJob printJob : realQueueJobList)
                        {
                           // Each queue will have its own set of release rules
                           if (printQueueManager.hasReleasePermission(printJob.getPrintServerKey(), printJob.getQueueNo(), token))
                           {
                              allowedJobs.add(printJob);
                           } // Otherwise, the submitting user does not have permission to release on this queue
                           else
                           {
                              deniedJobs.add(printJob);
                           }
                        }

                        // Make a single call to release these jobs:
                        if (allowedJobs.size() != 0)
                        {
                           try
                           {
                              releasedCount = gtxToAgentClient.releaseJobs(allowedJobs);
                           } // The Agent may still pick up the jobs even when this call fails
                           catch (Exception exXPC)
                           {
                              // The actual number of released jobs is unknown,
                              // so count all allowed jobs as released
                              releasedCount = allowedJobs.size();
                              // Replacing the status here drops the denied counts, used printers
                              // and released counts gathered for earlier print servers in this
                              // loop; only counts added after this point survive.
                              releaseStatus = new ReleaseStatus();
                              if (log.isDebugEnabled())
                              {
                                 log.debug("GTX was trying to send print jobs, but Agent will pick up the job(s)");
                              }
                           }
                           addUsedPrinters(allowedJobs, releaseStatus);
                        }

                        // Denied jobs are counted but never sent, and the method still returns
                        // normally.
                        releaseStatus.addToDeniedCount(deniedJobs.size());
                     }

                     // Update the total job counters with this count
                     releaseStatus.addToReleasedCount(releasedCount);

                     // Log the summary/grand total info
                     if (log.isDebugEnabled())
                     {
                        String msg = releasedCount + " job" + (releasedCount == 1 ? "" : "s") + (release ? " released" : " redirected") + " to print server " + printServerName + (redirectServerQueue == null ? "" : " for redirect to server " + redirectServerQueue.getPrintServerName() + " on queue " + redirectServerQueue.getQueueName());
                        log.debug(msg);
                     }
                  } catch (Exception ex)
                  {
                     log.warn("Error releasing " + realQueueJobList.size() + " job" + (realQueueJobList.size() == 1 ? "" : "s") + " via Agent " + printServerName + ": " + ex.getMessage(), ex);
                  }
               } // Jobs on load balancer queues are either redirected to the given queue
               // or load balanced per originating queue
               if (releaseContainer.hasNonRealQueueJobs(printServerKey))
               {
                  try
                  {
                     if (redirectServerQueue != null)
                     {
                        int redirectCount = gtxToAgentClient.releaseOrRedirectJobs(nonRealQueueJobList, redirectServerQueue, release);
                        releaseStatus.addToReleasedCount(redirectCount);

                        PrintQueueStatus printQueueStatus = CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(redirectServerQueue.getPrintServerKey(), redirectServerQueue.getQueueNo());
                        releaseStatus.addUsedPrinter(redirectServerQueue.getQueueName(), printQueueStatus);
                     } else
                     {
                        // Split jobs in this load balanced set to be distributed to their most appropriate queue locations and fire them off.

                        Map<Integer, List<PrintJob>> virtualQueueJobs = releaseContainer.getVirtualQueueJobs(printServerKey);

                        for (Map.Entry<Integer, List<PrintJob>> queueJobs : virtualQueueJobs.entrySet())
                        {
                           // Jobs of one load balancer queue, keyed by its queue number
                           List<PrintJob> jobList = queueJobs.getValue();

                           // Load balance each queue's jobs separately
                           ServerQueue serverQueue = LoadBalanceManager.getInstance().loadBalance(printServerKey, queueJobs.getKey(), PageCountersData.generateFromPrintJobs(jobList), LoadBalanceManager.getInstance().calculateTotalPageCount(jobList), getAllQRuleDataFor(jobList));

                           // A null result means no queue could be chosen; those jobs stay unsent
                           // and only the error message is set, which a later failure may
                           // overwrite.
                           if (serverQueue != null)
                           {
                              int releasedCount = gtxToAgentClient.releaseOrRedirectJobs(jobList, serverQueue, release);
                              releaseStatus.addToReleasedCount(releasedCount);

                              PrintQueueStatus printQueueStatus = CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(serverQueue.getPrintServerKey(), serverQueue.getQueueNo());
                              releaseStatus.addUsedPrinter(serverQueue.getQueueName(), printQueueStatus);
                           } else
                           {
                              releaseStatus.setErrorMessage("Unable to determine printer...");
                           }
                        }
                     }
                  } catch (Exception ex)
                  {
                     log.warn("Error releasing " + nonRealQueueJobList.size() + " job" + (nonRealQueueJobList.size() == 1 ? "" : "s") + " via Agent " + printServerName + ": " + ex.getMessage());

                     // On connection problems, log the target host and port to help diagnose lookup issues
                     if (ex instanceof IOException)
                     {
                        // gtxToAgentClient is always set on this path, since this block is reached
                        // only when printServerKey is not 1.
                        log.warn("Make sure hostname " + printServerName + " is resolvable and TCP port " + gtxToAgentClient.getHostPortWrapper().getPort() + " is accessible");
                     }

                     // Set error message on the ReleaseStatus to aid the application (UI client) in informing the user:
                     releaseStatus.setErrorMessage("Error releasing " + nonRealQueueJobList.size() + " job" + (nonRealQueueJobList.size() == 1 ? "" : "s"));
                  }
               }
            }
         }
      } finally
      {
         // Runs on every exit, including the early return for denied permission and the thrown
         // AppException, so keys reserved above are always freed and waiting threads are woken to
         // retry their addAll.
         synchronized (printJobKeySet)
         {
            // Removes every key of this batch so that waiting threads can reserve them.
            printJobKeySet.removeAll(releaseKeys);
            printJobKeySet.notifyAll();
         }
      }

      return releaseStatus;
   }

   private void addUsedPrinters(List<PrintJob> printJobList, ReleaseStatus releaseStatus)
   {
      for (PrintJob printJob : printJobList)
      {
         PrintQueueStatus printQueueStatus = CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(printJob);
         releaseStatus.addUsedPrinter(CacheManager.getPrintQueueCache().getPrintQueueName(printJob), printQueueStatus);
      }
   }

   /**
    * Sorts the given print jobs into a context container, separating jobs on
    * load balancer queues from jobs on real queues.
    *
    * @param printJobReleaseList The <code>List</code> of
    * <code>PrintJob</code> instances to be released/redirected.
    * @return A context object that separates jobs on load balancer queues from
    * jobs on real queues.
    */
   private PrintJobReleaseContext generatePrintJobReleaseContext(List<? extends PrintJob> printJobReleaseList)
   {
      PrintJobReleaseContext printJobReleaseContext = new PrintJobReleaseContext();

      for (PrintJob printJob : printJobReleaseList)
      {
         // Jobs are sorted by whether their current queue is a load balancer queue in the cache;
         // the context groups them per print server.
         if (CacheManager.getPrintQueueCache().isLoadBalancerQueue(printJob.getPrintServerKey(), printJob.getQueueNo()))
         {
            printJobReleaseContext.addNonRealQueuePrintJob(printJob);
         } else
         {
            printJobReleaseContext.addRealQueuePrintJob(printJob);
         }
      }
      return printJobReleaseContext;
   }

   public static QRuleData getAllQRuleDataFor(List<? extends PrintJob> printJobList)
   {
      // Combines the queue rules of every job into one object; an empty list gives an empty
      // QRuleData.
      QRuleData qRuleData = new QRuleData();
      for (PrintJob nextPrintJob : printJobList)
      {
         qRuleData.add(nextPrintJob.getQRuleData());
      }
      return qRuleData;
   }

   /**
    * Only counts jobs and pages and records them as deleted; no call goes to any Agent here, and
    * the return value is the number of jobs counted.
    */
   public int discardJobs(List<? extends PrintJob> printJobDiscardList)
   {
      int totalDiscardedJobs = 0;
      int totalDiscardedPageCount = 0;

      PrintJobReleaseContext discardContainer = generatePrintJobReleaseContext(printJobDiscardList);

      totalDiscardedPageCount = discardContainer.getTotalpages();

      for (Integer integer : discardContainer.getAllQueuesPrintServerKeys())
      {
         int printServerKey = integer.intValue();
         String printServerName = CacheManager.getPrintServerCache().getPrintServerName(printServerKey);

         // Split this set into jobs on real queues and jobs on load balancer queues:
         List<PrintJob> realQueueJobList = discardContainer.getRealQueueJobs(printServerKey);
         List<PrintJob> nonRealQueueJobList = discardContainer.getNonRealQueueJobs(printServerKey);
         List<PrintJob> serverDiscardedJobList = new ArrayList<>();

         // Either list may be null for a server holding jobs of only one kind.
         if (realQueueJobList != null)
         {
            serverDiscardedJobList.addAll(realQueueJobList);
         }

         if (nonRealQueueJobList != null)
         {
            serverDiscardedJobList.addAll(nonRealQueueJobList);
         }

         try
         {
            // Count the discarded jobs
            totalDiscardedJobs += serverDiscardedJobList.size();
         } catch (Exception ex)
         {

         }
      }

      CacheManager.getSystemStatsCollector().addCount(SystemStatType.PrintJobsDeleted, totalDiscardedJobs);
      CacheManager.getSystemStatsCollector().addCount(SystemStatType.PagesDeleted, totalDiscardedPageCount);
      return totalDiscardedJobs;

   }
}
