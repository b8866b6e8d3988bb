/*
 * Turns batches of incoming print jobs into priced, saved job records, tells users and pay
 * stations about them, and later dequeues, archives, requeues or purges those jobs.
 * processNewPrintJobs prices each job from its queue's price sheet and may choose an automatic
 * dequeue action. It then hands the whole list to addJobsAndNotify, which persists each job,
 * load-balances it, notifies the user through the message queue and saves it again. Last,
 * signalPayStationsForJobs wakes the pay stations that are blocked in waitOnJobsForPayStation on
 * an event in the shared map. Where a SqlWorkUnit is used, it is begun inside the try and ended in
 * a finally block.
 */
package com.valvizo.printing;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.DequeuedJobDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.JobArchiveDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayStationQueuesDataBean;
import com.valvizo.databean.PriceSheetDataBean;
import com.valvizo.databean.PriceSheetEntryDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.IPNameData;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PageCountersData;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.PrintQueueStatus;
import com.valvizo.extended.ServerQueue;
import com.valvizo.messagequeue.MessageQueueManager;
import com.valvizo.messagequeue.PrintJobNotificationMessage;
import com.valvizo.pricing.PriceSheetManager;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.threading.Event;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.JobArchiveType;
import com.valvizo.types.MessageIdentifierType;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.QueueType;
import com.valvizo.types.SystemStatType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.JobArchive;
import com.valvizo.value.LibDataResponse;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStationQueue;
import com.valvizo.value.PriceSheet;
import com.valvizo.value.PriceSheetEntry;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that prices incoming print jobs, saves them, notifies users and pay stations, and
 * handles dequeue, archive, requeue and purge of jobs. The per-pay-station event map is a plain
 * HashMap, so concurrent callers of signalPayStationsForJobs and waitOnJobsForPayStation
 * synchronize on the map itself.
 */
public class PrintJobManager {
    /**
     * Shared by the static helper deleteFilesForPathByPrefix as well as the instance methods,
     * which is why it is static.
     */
    private static final Logger log = LoggerFactory.getLogger(PrintJobManager.class);
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller gets
     * the same event map.
     */
    private static final PrintJobManager instance = new PrintJobManager();
    /**
     * One event per pay station account key. An entry is created by whichever of
     * signalPayStationsForJobs or waitOnJobsForPayStation touches that key first, and no code here
     * removes entries.
     */
    private Map<Integer, Event> paystationKeyEventMap = new HashMap<Integer, Event>();

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private PrintJobManager() {
    }

    public static PrintJobManager getInstance() {
        return instance;
    }

    /**
     * Reads the job archive records for one server queue archived since the given time and
     * collects their job keys. It then loads the matching dequeued-job rows in key batches no
     * larger than DatabaseDriver.MAX_ENTRIES_PER_QUERY. Any failure while reading archive records
     * becomes a DataAccessException that names the print server.
     */
    public List<PrintJobExtended> getArchivedPrintJobsExtended(int printServerKey,
                                                               int printQueueNo,
                                                               Calendar archivedSince,
                                                               DequeueActionType dequeueAction) throws
                                                                                                DataAccessException,
                                                                                                IOException {

        String printServerName = CacheManager.getPrintServerCache().getPrintServerName(printServerKey);
        ListStringData archivedJobKeysFromDiskData = new ListStringData();
        //<editor-fold defaultstate="collapsed" desc="read from disk">
        try {
            // A null or empty result leaves the key list empty, and the method then returns an
            // empty list without touching the database.
            List<JobArchive> allArchiveJobs =
                new JobArchiveDataBean().getAllJobArchives(printServerKey, printQueueNo, archivedSince);
            if (allArchiveJobs != null && allArchiveJobs.size() > 0) {
                for (JobArchive jobArchive : allArchiveJobs) {
                    archivedJobKeysFromDiskData.add(jobArchive.getPrintjobkey());
                }
            }
        } catch (Exception ex) {
            final String errorMsg =
                "Failed to retrieve print job information from print server " + printServerName + ". " +
                "Make sure Agent is online and check firewall settings. " + ex.getMessage();
            log.error(errorMsg, ex);
            archivedJobKeysFromDiskData = new ListStringData();
            throw new DataAccessException(errorMsg);
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="convert disk entries into database entries">
        List<PrintJobExtended> finalArchivedJobsFromDatabase =
            new ArrayList<PrintJobExtended>(archivedJobKeysFromDiskData.getEntryCount());
        // Small key sets go in a single query. Larger ones are split so that no single query
        // exceeds the driver's entry limit, and the per-batch results are appended in partition
        // order.
        if (archivedJobKeysFromDiskData.getEntryCount() <= DatabaseDriver.MAX_ENTRIES_PER_QUERY) {
            finalArchivedJobsFromDatabase = getQueueArchiveFileList(printServerKey, archivedJobKeysFromDiskData,
                                                                    dequeueAction);
        } else {
            // query the database in partitions of at most 1000 keys
            List<ListStringData> archivedJobKeysFromDiskList =
                archivedJobKeysFromDiskData.getPartitionedInstances(DatabaseDriver.MAX_ENTRIES_PER_QUERY);
            for (ListStringData archivedJobKeysFromDisk : archivedJobKeysFromDiskList) {
                List<PrintJobExtended> nextPrintJobList =
                    getQueueArchiveFileList(printServerKey, archivedJobKeysFromDisk, dequeueAction);
                finalArchivedJobsFromDatabase.addAll(nextPrintJobList);
            }
            archivedJobKeysFromDiskList.clear();
        }
        //</editor-fold>
        return finalArchivedJobsFromDatabase;
    }

    /**
     * Runs one dequeued-job query for a batch of keys inside its own new work unit. A null dequeue
     * action is passed through unchanged, which requeuePrintJobs relies on.
     */
    private List<PrintJobExtended> getQueueArchiveFileList(int printServerKey,
                                                           ListStringData archivedJobKeys,
                                                           DequeueActionType dequeAction) throws
                                                                                          DataAccessException {
        List<PrintJobExtended> archivedPrintJobs = new ArrayList<PrintJobExtended>();

        // An empty key list skips opening a work unit and yields an empty list.
        if (archivedJobKeys.hasAnyData()) {
            SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
            try {
                sqlWorkUnit.begin();
                DequeuedJobDataBean dequedJobData = new DequeuedJobDataBean(sqlWorkUnit);
                archivedPrintJobs.addAll(dequedJobData.getDequeuedPrintJobsExtended(printServerKey, archivedJobKeys,
                                                                                    dequeAction));
            } finally {
                // Runs even when the query throws, so the work unit never stays open.
                sqlWorkUnit.end();
            }
        }

        return archivedPrintJobs;
    }

    //<editor-fold defaultstate="collapsed" desc="Process New PrintJobs">
    public List<PrintJob> processNewPrintJobs(List<PrintJob> printJobs) throws DataAccessException {
        // Pricing loop. Only jobs whose dequeue action is None (or null, which is first normalised
        // to None) are priced and checked against auto rules. The whole input list is then passed
        // on unfiltered, including jobs skipped with continue.
        if (log.isDebugEnabled())
            log.debug("Pricing " + printJobs.size() + " new print jobs");
        // This Price variable is reused across iterations. A queue without a price sheet gets
        // a zero cost.
        Price totalcost = new Price();
        PriceSheetManager priceSheetManager = new PriceSheetManager();
        for (PrintJob printJob : printJobs) {
            // get PrintQueue
            PrintQueue printQueue = new PrintQueueDataBean().getPrintQueue(printJob.getPrintServerKey(), printJob.getQueueNo());
            // A job with no queue is left unpriced and keeps whatever dequeue action it arrived
            // with, but it still reaches addJobsAndNotify.
            if (printQueue == null) {
                log.info("No print queue found for job #" + printJob.getJobNo() + " on print server with key " + printJob.getPrintServerKey());
                continue;
            }
            if(printJob.getDequeAction() == null){
                printJob.setDequeAction(DequeueActionType.None);
            }
            if (printJob.getDequeAction().equals(DequeueActionType.None)) {
                if (printQueue.getPriceSheetID() != null) {
                    // Cost comes from the queue's price sheet via PriceSheetManager. A queue
                    // without a sheet falls to the else branch and gets a new zero Price.
                    totalcost = priceSheetManager.computeTotalCost(printQueue.getPriceSheetID(), printJob);
                    printJob.setTotalCost(totalcost);
                    if (printJob.isColor()) {
                        // Total Color pages = color pages times copies
                        int totalColorPages = printJob.getColorPages() * printJob.getCopies();
                        printJob.setColorPages(totalColorPages);
                    } else {
                        // 0 if not color page to distinguish from no color info
                        printJob.setColorPages(0);
                    }
                } else {
                    totalcost = new Price();
                    printJob.setTotalCost(totalcost);
                    if (log.isDebugEnabled())
                        log.debug("No price sheet for queue " + printQueue.getQueueName() + " - setting price to " +
                                  totalcost + " for job " + printJob.getJobNo() + " owned by " + printJob.getUserName());
                }
                // The job matched the queue's auto-delete rule. It becomes a Discard unless the
                // queue is set to show auto-discarded jobs, the rule key is recorded when present,
                // and the auto-release checks below are skipped.
                if (printJob.getQRuleData().has(printQueue.getAutoDeleteQRuleKey())) {
                    if (!printQueue.isShowAutoDiscarded()) {
                        printJob.setDequeAction(DequeueActionType.Discard);
                    }
                    if (printQueue.getAutoDeleteQRuleKey() != null) {
                        printJob.setDequeByRule(printQueue.getAutoDeleteQRuleKey());
                    }
                    continue;
                } else {
                    // auto queue behavior
                    Price totalCostPrice = new Price(totalcost);
                    // Log-only queues release everything at once, and a free-skip station releases
                    // a job whose cost is exactly zero. addJobsAndNotify applies the same two
                    // tests to suppress the user notification.
                    if (printQueue.getPrintQueueState().equals(PrintQueueState.LOG_ONLY)) {
                        printJob.setDequeAction(DequeueActionType.Print);
                    } else if (printQueue.isFreeSkipStation() &&
                               totalCostPrice.equals(Price.Zero)) {
                        printJob.setDequeAction(DequeueActionType.Print);
                    }
                }
            }
        }
        if (log.isDebugEnabled())
            log.debug("Committing and notifying users of " + printJobs.size() + " new print jobs");
        // Persists and notifies. The returned list holds only jobs that got far enough to be
        // added, and only those are used to wake pay stations.
        List<PrintJob> addedJobs = addJobsAndNotify(printJobs);

        if (log.isDebugEnabled())
            log.debug("Notifying Paystations of " + printJobs.size() + " new print jobs");
        // Wakes only the pay stations mapped to the queues of the added jobs.
        signalPayStationsForJobs(addedJobs);

        return addedJobs;

    }

    //</editor-fold>

    private PrintJob applyDiscount(PrintJob printJob, int priceSheetID, int printQueueNo, String printQueueName, Price totalcost) {

        // Finds a cost multiplier as a decimal string and applies it to totalcost. A user-specific
        // discount is looked up first, and only if that yields empty or "1" is the price sheet's
        // card-prefix multiplier used. If every lookup fails or returns "1", the cost is stored
        // unchanged.
        String multiplier = "1";
        PrintJobDataBean printJobDataBean = new PrintJobDataBean();
        // First path: the job already carries a ValviZo user name, so the discount is looked up by
        // that name and job number. A job number of zero or less skips that lookup.
        if (printJob.getValviZoUsername() != null) {
            try {
                if ((printJob != null) && (printJob.getValviZoUsername() != null) && (printJob.getJobNo() > 0)) {
                    multiplier = printJobDataBean.getDiscountMultiplier(printJob.getValviZoUsername(), printJob.getJobNo());
                    if (log.isDebugEnabled())
                        log.debug("Discount multiplier for printJob# " + printJob.getJobNo() + " is multiplier " + multiplier + " based on ValviZo User Name of " + printJob.getValviZoUsername());
                }
                ValviZoUser valviZoUser = new ValviZoUserDataBean().getUserByAccountID(printJob.getValviZoUsername());

                String cardNumber = null;
                // Card numbers that start with "<" are ignored, and the job's user name is then
                // used as the card number for the price-sheet prefix match.
                if ((valviZoUser != null) && (valviZoUser.getCardNo() != null) && (!valviZoUser.getCardNo().startsWith("<"))) {
                    cardNumber = valviZoUser.getCardNo();
                }
                if (StrUtil.isEmpty(cardNumber)) {
                    cardNumber = printJob.getUserName();
                }

                // The price sheet is consulted only when no user discount was found.
                if ((StrUtil.isEmpty(multiplier)) || ("1".equals(multiplier))) {
                    PriceSheet priceSheet = new PriceSheetDataBean().getPriceSheet(priceSheetID);
                    List<PriceSheetEntry> priceSheetEntries =
                        new PriceSheetEntryDataBean().getPriceSheetEntries(priceSheet.getKey());
                    multiplier = printJobDataBean.getPriceSheetMultiplier(multiplier, priceSheetEntries, cardNumber);
                }

                if (log.isDebugEnabled())
                    log.debug("Multiplier for card number " + cardNumber + " based on card prefix in the price  sheet is " + multiplier);
            } catch (Exception exm) {
                if (log.isDebugEnabled())
                    log.error("Exception while getting multiplier for PrinterOn Job q" + printQueueNo + ' ' + printQueueName + " owned by " + printJob.getUserName());
            }
        } else if (printJob.getUserName() != null) {
            try {
                // Second path: the job's user name is treated as a card number to find the ValviZo
                // user. When the user is found, both name fields are rewritten to the account ID.
                ValviZoUser valviZoUser = new ValviZoUserDataBean().getUserByCardNo(printJob.getUserName());

                String cardNumber = null;
                if ((valviZoUser != null) && (valviZoUser.getAccountID() != null)) {
                    if ((StrUtil.isEmpty(multiplier)) || ("1".equals(multiplier))) {
                        multiplier = printJobDataBean.getDiscountMultiplier(valviZoUser.getAccountID(), printJob.getJobNo());
                    }
                    if (log.isDebugEnabled())
                        log.debug("Multiplier is " + multiplier + " for " + valviZoUser.getAccountID());
                    printJob.setValviZoUsername(valviZoUser.getAccountID());
                    printJob.setUserName(valviZoUser.getAccountID());
                    if ((valviZoUser.getCardNo() != null) && (!valviZoUser.getCardNo().startsWith("<"))) {
                        cardNumber = valviZoUser.getCardNo();
                    }
                }

                if (StrUtil.isEmpty(cardNumber)) {
                    cardNumber = printJob.getUserName();
                }

                PriceSheet priceSheet = new PriceSheetDataBean().getPriceSheet(priceSheetID);
                List<PriceSheetEntry> priceSheetEntries =
                    new PriceSheetEntryDataBean().getPriceSheetEntries(priceSheet.getKey());
                // Same fallback as the first path. If the card lookup found no user, the
                // multiplier is still "1" here and the price sheet decides.
                if ((StrUtil.isEmpty(multiplier)) || ("1".equals(multiplier))) {
                    multiplier = printJobDataBean.getPriceSheetMultiplier(multiplier, priceSheetEntries, cardNumber);
                }
                if (log.isDebugEnabled())
                    log.debug("Multiplier is " + multiplier + " for card number " + cardNumber);
            } catch (Exception GPU) {
                if (log.isDebugEnabled())
                    log.error("Exception while getting ValviZo User based on PrinterOn UserName " + printQueueNo + ' ' + printQueueName + " owned by " + printJob.getUserName());
            }

        }
        // For example, a multiplier of "0.5" on a cost of 2.00 gives 1.00 and marks the job as
        // discounted. A null multiplier falls to the else branch and keeps the original cost.
        if ((multiplier != null) && (!"1".equalsIgnoreCase(multiplier))) {
            Price newTotalcost = totalcost.multiply(new Float(multiplier));
            printJob.setDiscountApplied(true);
            printJob.setTotalCost(newTotalcost);
            if (log.isDebugEnabled())
                log.debug("Applying discount. Multiplier is " + multiplier + ". Original cost is $" + totalcost + " and the new discounted cost is $" + newTotalcost);
        } else {
            printJob.setTotalCost(totalcost);
            if (log.isDebugEnabled())
                log.debug("No discount applied. Multiplier " + multiplier + " calculated cost $" + totalcost);
        }
        return printJob;
    }

    /**
     * Saves each job, resolves existing-row conflicts, redirects load-balanced prints, swaps in
     * the LibData user, posts a user notification and saves the job again. Failures are per job:
     * an exception is logged and that job is skipped, and the loop goes on.
     */
    private List<PrintJob> addJobsAndNotify(List<PrintJob> jobsToAdd) {

        List<PrintJob> addedJobs = new ArrayList<PrintJob>();
        PrintJobDataBean printJobData = new PrintJobDataBean(); 
        PrintQueueDataBean printQueueData = new PrintQueueDataBean();
        // Caches queues by queue key for this call only, so jobs from the same queue share one
        // lookup.
        Map<String, PrintQueue> queueKeyToQueueMap = new HashMap<String, PrintQueue>();
        int totalPages = 0;

        for (PrintJob incomingJob : jobsToAdd) {
            try {
                // Replaces a known IP with its cached machine name before the queue key and the
                // insert are computed.
                updateMachineName(incomingJob);

                String queueKey = QueueKeyUtil.getQueueKey(incomingJob);
                PrintQueue printQueue;
                if (queueKeyToQueueMap.containsKey(queueKey))
                    printQueue = queueKeyToQueueMap.get(queueKey);
                else {
                    printQueue = printQueueData.getPrintQueue(incomingJob);
                    queueKeyToQueueMap.put(queueKey, printQueue);
                }

                PrintJob newlySavedJob = incomingJob;

                // Insert into PrintJob if it does NOT exist
                try {
                    // Every job with a dequeue action, including None, gets a dequeue timestamp.
                    // That timestamp is also one of the fields used below to find an existing row.
                    if(incomingJob.getDequeAction() != null){
                        incomingJob.setDequeDate(new Timestamp(System.currentTimeMillis()));
                    }
                    // The first persist inserts the job. If it throws, the row is looked up by
                    // server, queue, job number, submitted and dequeue dates to tell a duplicate
                    // from a real failure.
                    newlySavedJob = printJobData.persist(incomingJob);
                } catch (DataAccessException ex) {
                    String errorMessage = generateErrorMsg(newlySavedJob, "PrintJob Insert", ex);
                    log.error(errorMessage, ex);
                    PrintJob existentJob = null;
                    try {
                        existentJob =
                            printJobData.getCurrentPrintJob(newlySavedJob.getPrintServerKey(), newlySavedJob.getQueueNo(),
                                                            newlySavedJob.getJobNo(), newlySavedJob.getSubmitted(),
                                                            newlySavedJob.getDequeDate());
                    } catch (DataAccessException e) {
                        errorMessage = generateErrorMsg(newlySavedJob, "PrintJob Existence Check", e);
                        log.error(errorMessage, e);
                    }
                    // No existing row means the save failed, so the job is marked Failure.
                    // Otherwise the stored row's dequeue action wins over the incoming one.
                    if (existentJob == null) {
                        //Printjob has failed to be updated/inserted.
                        newlySavedJob.setDequeAction(DequeueActionType.Failure);
                    } else {
                        //Printjob already exists; take over its dequeue action.
                        newlySavedJob.setDequeAction(existentJob.getDequeAction());
                    }
                }

                // Only jobs being released at once are considered for redirection, and only when
                // their queue is a load balancer.
                if(newlySavedJob.getDequeAction().equals(DequeueActionType.Print)) {
                    int printServerKey = newlySavedJob.getPrintServerKey();
                    int queueNo = newlySavedJob.getQueueNo();
                    
                    try {
                        PrintQueue queue = printQueueData.getPrintQueue(printServerKey, queueNo);
                        if (queue.getQueueType().equals(QueueType.LoadBalancer)) {
                            PageCountersData pageCounters = PageCountersData.generateFromProtocol(newlySavedJob.getProtocol());
                            // Load is counted as pages times copies. For example, 4 pages with 3
                            // copies asks the balancer to place 12 pages.
                            int pageCount = newlySavedJob.getPages() * newlySavedJob.getCopies();
                            ServerQueue leastBusy = LoadBalanceManager.getInstance().loadBalance(printServerKey, queueNo, pageCounters, pageCount, newlySavedJob.getQRuleData());
                            if(leastBusy == null)
                                throw new AppException("Queue Balancer did not return a printer!");
                            // Any balancer error, including a null choice, is only logged. The job
                            // then keeps no redirect destination and goes on through the loop.
                            newlySavedJob.setRedirectDestination(leastBusy);
                        }
                    } catch(Exception justLog) {
                        log.warn("Error trying to retrieve queue to detemine need to redirect", justLog);
                    }
                }
                
                // The PagesQueued statistic counts pages without copies.
                totalPages += newlySavedJob.getPages();

                if(SystemProperties.getInstance().isCloudPrinting() && 
                        SystemProperties.getInstance().getNetzcorepayCloudServerName().equals(newlySavedJob.getMachineName())) {
                }
                
                // The job counts as added from here on, even if the notification or the final
                // persist below throws.
                addedJobs.add(newlySavedJob);

                // Same two tests that processNewPrintJobs uses to auto-release, so jobs released
                // that way produce no user notification.
                boolean sendNotification = true;
                if(printQueue.getPrintQueueState().equals(PrintQueueState.LOG_ONLY)){
                    sendNotification = false;
                } else if (printQueue.isFreeSkipStation() &&
                        newlySavedJob.getTotalCost().equals(Price.Zero)) {
                    sendNotification = false;
                }
                LibDataResponse libDataResponse = null;
                // LibData is used only when its URL is configured.
                if(!StrUtil.isEmpty(SystemProperties.getInstance().getLibdataUrl())) {
                    log.debug("LibData is Active!...getting LibData ID for Machine ID: " + incomingJob.getMachineName() + " IP: " + incomingJob.getMachineIP() + " userName: " + incomingJob.getUserName());

                    // For that one user name on a localhost machine name, the lookup uses the IP
                    // instead of the machine name.
                    if("localhost".equalsIgnoreCase(incomingJob.getMachineName()) &&
                       "chronos".equalsIgnoreCase(incomingJob.getUserName())){
                        libDataResponse = getLibDataUserID(incomingJob.getMachineIP());
                    } else {
                        libDataResponse = getLibDataUserID(incomingJob.getMachineName());
                    }
                    // The override happens before the notification is built, so the message goes
                    // to the LibData user and computer name.
                    if(libDataResponse != null && !StrUtil.isEmpty(libDataResponse.getCurrentUserID())){
                        // override user and notify name with the LibData user of the computer
                        newlySavedJob.setUserName(libDataResponse.getCurrentUserID());
                        newlySavedJob.setNotifyName(libDataResponse.getCurrentUserID());
                        if(!StrUtil.isEmpty(libDataResponse.getComputerName())){
                            newlySavedJob.setMachineName(libDataResponse.getComputerName());
                        }
                    }
                }
                if (sendNotification) {
                    if (log.isDebugEnabled()) {
                        String location = "unknown";
                        if (newlySavedJob.getMachineName() != null && !newlySavedJob.getMachineName().isEmpty()) {
                            location = newlySavedJob.getMachineName();
                        } else if (newlySavedJob.getMachineIP() != null && !newlySavedJob.getMachineIP().isEmpty()) {
                            location = newlySavedJob.getMachineIP();
                        }
						log.debug("Creating notification message for job " + newlySavedJob.getJobNo() + " in queue " + printQueue.getQueueName() +" to user " + newlySavedJob.getUserName() + " at " + location);
                    }

                    // The message carries the user name, IP and machine name as separate
                    // identifiers, so any one of them can match the recipient.
                    PrintJobNotificationMessage notificationMessage = new PrintJobNotificationMessage(newlySavedJob.getKey(), newlySavedJob.getJobNo(), newlySavedJob.getMachineIP(), newlySavedJob.getMachineName(), newlySavedJob.getByteSize(), newlySavedJob.getUserName());
                    notificationMessage.addIdentifier(newlySavedJob.getUserName(), MessageIdentifierType.UsernameIdentifier);
                    notificationMessage.addIdentifier(newlySavedJob.getMachineIP(), MessageIdentifierType.IPIdentifier);
                    notificationMessage.addIdentifier(newlySavedJob.getMachineName(), MessageIdentifierType.MachinenameIdentifier);
                    MessageQueueManager.getInstance().storeMessage(notificationMessage);
                }

                // The job is persisted a second time right after this block, which stores the
                // redirect destination, any LibData user and machine names and the resolved
                // dequeue action.
                if(libDataResponse != null && !StrUtil.isEmpty(libDataResponse.getCurrentUserID())){
                    // override user and notify name with the LibData user of the computer
                    newlySavedJob.setUserName(libDataResponse.getCurrentUserID());
                    newlySavedJob.setNotifyName(libDataResponse.getCurrentUserID());
                    if(!StrUtil.isEmpty(libDataResponse.getComputerName())){
                        newlySavedJob.setMachineName(libDataResponse.getComputerName());
                    }
                }
                // Save the new PrintJob to the database    		 
                newlySavedJob = printJobData.persist(newlySavedJob);
            } catch (Exception e) {
                // Catching here keeps one bad job from stopping the rest of the batch.
                log.error("Error adding print job: " + e.toString(), e);
            }
        }

        // Both statistics cover only jobs that reached the added list.
        CacheManager.getSystemStatsCollector().addCount(SystemStatType.PrintJobsQueued, addedJobs.size());
        CacheManager.getSystemStatsCollector().addCount(SystemStatType.PagesQueued, totalPages);

        return addedJobs;
    }

    /**
     * Dequeues each per-action key list in the context's dequeue-settings order, then archives the
     * context's archive list. The dequeued account's reference number is stored with every
     * dequeue.
     */
    public void dequeueAndArchiveJobs(DequeueJobsContext dequeueJobsContext,
                                      int pointOfSaleAccountKey,
                                      int dequeuedAccountKey) throws DataAccessException {

        AccountDataBean accountDataBean = new AccountDataBean();
        String refNo = accountDataBean.getAccountRefNo(dequeuedAccountKey);


        // A failure in any action type throws right away, so later action types and the archive
        // step are not run.
        for (DequeueActionType nextType : dequeueJobsContext.getDequeueSettings()) {
            if (dequeueJobsContext.getListCount(nextType) > 0) {
                ListStringData printJobKeys = dequeueJobsContext.getListStringData(nextType);
                if (log.isDebugEnabled()) {
                    log.debug("Dequeuing " + printJobKeys.getEntryCount() + " jobs; keys: " + printJobKeys);
                }
                // remove duplicate keys before dequeuing; on failure, remove the dequeued entries of this batch
                try {
                    // Duplicate keys are removed before each dequeue call.
                    new PrintJobDataBean().deleteDuplicateKeys();
                    new PrintJobDataBean()
                        .dequeueJobs(nextType, printJobKeys, pointOfSaleAccountKey, dequeuedAccountKey, refNo);
                } catch(Exception eDequeue) {
                    if(log.isDebugEnabled()) {
                        log.debug("Dequeuing Exception: " + eDequeue.getMessage());
                    }
                    // Cleans up this batch's dequeued entries before rethrowing as
                    // DataAccessException. Batches from earlier action types stay dequeued.
                    new PrintJobDataBean().deleteDequeueJobs(printJobKeys);
                    throw new DataAccessException("Dequeuing Exception: " + eDequeue.getMessage());
                }
				// In cloud printing, the uploaded document files of these jobs are removed once
				// the dequeue succeeded.
				if(SystemProperties.getInstance().isCloudPrinting()) {
                    removeCloudPrintDocuments(printJobKeys);
				}
            }
        }

        if (dequeueJobsContext.getArchivedCount() > 0) {
            ListStringData printJobKeys = dequeueJobsContext.getArchiveList();
            if (log.isDebugEnabled())
                log.debug("Archiving " + printJobKeys.getEntryCount() + " jobs; keys: " + printJobKeys);
            // The tolerance flag from the context is passed straight to the data bean.
            new PrintJobDataBean().archiveDequeuedJobs(printJobKeys, dequeueJobsContext.isArchiveWithTolerance());
        }
    }


	/**
	 * Deletes the uploaded document files of the given jobs from a fixed upload folder. Any
	 * failure is logged at debug level and not rethrown, so a dequeue never fails because of file
	 * cleanup.
	 */
	private void removeCloudPrintDocuments(ListStringData printJobKeys) {
        try{
                List<Integer> printjobIntList = printJobKeys.getIntegerList();
                Path cloudPath = Paths.get("C://inetpub//wwwroot//Upload//Jobs//");
                for(Integer key: printjobIntList){
                    // For example, key 42 gives prefix "PTJ42_". The trailing underscore keeps key
                    // 4 from matching files of job 42.
                    String prefix = "PTJ" + key + "_";
                    // remove by name prefix
                    deleteFilesForPathByPrefix(cloudPath, prefix);
                }
        }catch(Exception ex){
                if(log.isDebugEnabled()){
                        log.debug("Exception while removing the cloud print docs: " + ex.toString());
                }
        }
	}
	
	/**
	 * Deletes every entry in the directory whose name matches the glob prefix followed by "*". The
	 * first failure ends the loop and is only logged, so later matches stay on disk.
	 */
	public static void deleteFilesForPathByPrefix(Path path, String prefix){
		try(DirectoryStream<Path> newDirectoryStream = Files.newDirectoryStream(path, prefix + "*")) {
	        for (Path newDirectoryStreamItem : newDirectoryStream) {
	            Files.delete(newDirectoryStreamItem);
	        }
	    }catch (Exception e) {
	    	if(log.isDebugEnabled()){
	    		log.debug("Exception while removing a file with prefix + " + prefix + ": " + e.toString());
	    	}
	    }
	}	

    /**
     * Builds a single-line log message that identifies the job by server, queue, job number and
     * dates, then the exception text.
     */
    private String generateErrorMsg(PrintJob printJob, String shortDesc, Exception ex) {
        StringBuilder errorMessage = new StringBuilder();
        errorMessage.append("Error occurred during action: ");
        errorMessage.append(shortDesc);
        errorMessage.append(". Print Job info --> ");
        errorMessage.append(" Server Key: ");
        errorMessage.append(printJob.getPrintServerKey());
        errorMessage.append(" Queue Key: ");
        errorMessage.append(printJob.getQueueNo());
        errorMessage.append(" Job no: ");
        errorMessage.append(printJob.getJobNo());
        errorMessage.append(" Submitted Date: ");
        errorMessage.append(printJob.getSubmitted());
        errorMessage.append(" Dequeued Date: ");
        errorMessage.append(printJob.getDequeDate());
        errorMessage.append(" Exception: ");
        errorMessage.append(ex.getMessage());
        return errorMessage.toString();
    }

    /**
     * The machine name field may hold an IP. If that value is a known IP, its cached name replaces
     * it; otherwise the machine IP is tried. When neither is known, the name is left unchanged.
     */
    private void updateMachineName(PrintJob printJob) {
        IPNameData ipNameData = CacheManager.getIPNameDataCache().getIpNameData();
        String ipOrName = printJob.getMachineName();
        if (ipNameData.hasIP(ipOrName)) {
            printJob.setMachineName(ipNameData.getName(ipOrName));
        } else {
            ipOrName = printJob.getMachineIP();
            if (ipNameData.hasIP(ipOrName)) {
                printJob.setMachineName(ipNameData.getName(ipOrName));
            }
        }
    }

    /**
     * Lists the pay station's jobs for a name selection. The pay point's require-client flag
     * decides whether only claimed and forwarded jobs are returned.
     */
    public List<PrintJobExtended> getPrintJobsForNameSelection(int paystationKey,
                                                               NameSelection nameSelection) throws AppException {
        List<PrintJobExtended> printJobList = null;
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try {
            sqlWorkUnit.begin();
            PayPointDataBean payPointData = new PayPointDataBean(sqlWorkUnit);
            PayPoint payPoint = payPointData.getPayPointFromPayStation(paystationKey);
            boolean requireClaimedAndForwarded = payPoint.isRequireClient();
            PrintJobDataBean printJobDataBean = new PrintJobDataBean(sqlWorkUnit);
            printJobList =
                printJobDataBean.getPrintJobsForNameSelection(paystationKey, requireClaimedAndForwarded, nameSelection);
        } catch (DataAccessException e) {
            throw e;
        } finally {
            sqlWorkUnit.end();
        }
        return printJobList;
    }

    /**
     * Same as the overload above, but limited to jobs submitted since the given time.
     */
    public List<PrintJobExtended> getPrintJobsForNameSelection(int paystationKey, NameSelection nameSelection, java.util.Calendar submittedSince) throws AppException {
        List<PrintJobExtended> printJobList = null;
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try {
            sqlWorkUnit.begin();
            PayPointDataBean payPointData = new PayPointDataBean(sqlWorkUnit);
            PayPoint payPoint = payPointData.getPayPointFromPayStation(paystationKey);
            boolean requireClaimedAndForwarded = payPoint.isRequireClient();
            PrintJobDataBean printJobDataBean = new PrintJobDataBean(sqlWorkUnit);
            printJobList = printJobDataBean.getPrintJobsForNameSelection(paystationKey, requireClaimedAndForwarded, nameSelection, submittedSince);
        } catch (DataAccessException e) {
            throw e;
        } finally {
            sqlWorkUnit.end();
        }
        return printJobList;
    }

    /**
     * Marks one job's archive record for requeue to its original queue, with the given recharge
     * flag. The list always holds exactly this job, so the result is true unless an exception is
     * raised.
     */
    public boolean requeuePrintJob(int printJobKey, boolean recharge) throws AppException {
        PrintJob requeueJob = new PrintJobDataBean().getPrintJob(printJobKey);
        String printServerName = CacheManager.getPrintServerCache().getPrintServerName(requeueJob.getPrintServerKey());
        List<PrintJob> archivedList = new ArrayList<PrintJob>();
        archivedList.add(requeueJob);

        try {
        	JobArchiveDataBean jobArchiveDataBean = new JobArchiveDataBean();
            if (archivedList != null && archivedList.size() > 0) {
                for (PrintJob printJob : archivedList) {
                	// A job with no archive record is skipped silently but still counts toward the
                	// true result.
                	JobArchive jobArchive = jobArchiveDataBean.getJobArchive(printJob.getKey());
                    if(jobArchive != null){
                        jobArchive.setTargetQueueNum(requeueJob.getOriginalQueueNo());
                        jobArchive.setArchiveType(JobArchiveType.Requeue);
                        jobArchive.setRecharge(recharge);
                        jobArchive = jobArchiveDataBean.persist(jobArchive);
                    }
                }
            }

            // Any failure inside the try is reported as the print server being offline.
            int requeueCount = archivedList.size();
            return (requeueCount > 0) ? true : false;

        } catch (Exception ex) {
            throw new AppException("Print Server could not be found.  It is most likely offline.");
        }
    }

    /**
     * Marks the archive records of the given dequeued jobs for requeue to targetQueueNo.
     */
    public int requeuePrintJobs(PrintServer printServer, ListStringData jobsKeyData, int targetQueueNo, boolean recharge)
        throws AppException {
        // The null dequeue action is passed to the query unfiltered, so dequeued rows of any
        // action are matched.
        List<PrintJobExtended> archivedJobs = getQueueArchiveFileList(printServer.getKey(), jobsKeyData, null);
        JobArchiveDataBean jobArchiveDataBean = new JobArchiveDataBean();
        if(archivedJobs != null && archivedJobs.size() > 0){
            for(PrintJobExtended printJobExtended : archivedJobs){
            	JobArchive jobArchive = jobArchiveDataBean.getJobArchive(printJobExtended.getKey());
                if(jobArchive != null){
                    jobArchive.setTargetQueueNum(targetQueueNo);
                    jobArchive.setArchiveType(JobArchiveType.Requeue);
                    jobArchive.setRecharge(recharge);
                    jobArchive = jobArchiveDataBean.persist(jobArchive);
                }
            }
        }

        // Counts the dequeued rows found, including those with no archive record to update.
        return archivedJobs.size();
    }

    /**
     * Marks each given key's archive record for purge. The server and queue arguments are not
     * used.
     */
    public int purgeArchivedJobs(PrintServer printServer, PrintQueue printQueue, ListStringData jobsKeyData) throws AppException {
        try {
            if (jobsKeyData != null && jobsKeyData.getIntegerList().size() > 0) {
            	JobArchiveDataBean jobArchiveDataBean = new JobArchiveDataBean();
                for (Integer jobKey : jobsKeyData.getIntegerList()) {
                	// Keys without an archive record are skipped.
                	JobArchive jobArchive = jobArchiveDataBean.getJobArchive(jobKey);
                    if(jobArchive != null){
                        jobArchive.setArchiveType(JobArchiveType.Purge);
                        jobArchive = jobArchiveDataBean.persist(jobArchive);
                    }
                }
            }
        } catch (Exception ex) {
            throw new AppException("Error purging archived print jobs.  Print Server could be offline.", ex);
        }
        // Returns the number of keys passed in, not the number of records updated.
        return jobsKeyData.getIntegerList().size();
    }

    /**
     * Adds each released job's page count to its queue's cached status, together with that queue's
     * pages per minute.
     */
    public void notifyPrintJobsRelease(List<PrintJob> printJobList) throws AppException {

        for (PrintJob printJob : printJobList) {
            PrintQueue printQueue = new PrintQueueDataBean().getPrintQueue(printJob.getPrintServerKey(), printJob.getQueueNo());

            PrintQueueStatus queueStatus =
                CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(printJob.getPrintServerKey(),
                                                                            printJob.getQueueNo());
            queueStatus.addPages(printJob.getPages(), printQueue.getPagePerMinute());
        }
    }

    /**
     * Concatenates the current jobs of every queue mapped to the pay station, in the order the pay
     * station's queues are returned.
     */
    public List<PrintJobExtended> getCurrentPrintJobsExtendedForStation(int payStationKey) throws DataAccessException {
        List<PrintJobExtended> printJobs = new ArrayList<PrintJobExtended>();
        PrintJobDataBean printJobDataBean = new PrintJobDataBean();
        List<PayStationQueue> payStationQueues = new PayStationQueuesDataBean().getPayStationQueues(payStationKey);
        for (PayStationQueue payStationQueue : payStationQueues) {
            List<PrintJobExtended> queueJobList =
                printJobDataBean.getCurrentPrintJobsExtended(payStationQueue.getPrintServerKey(),
                                                             payStationQueue.getQueueNo());
            printJobs.addAll(queueJobList);
        }
        return printJobs;
    }

    /**
     * Concatenates dequeued jobs since the given time across the pay station's queues.
     */
    public List<PrintJobExtended> getDequeuedPrintJobsExtendedForStation(int payStationKey,
                                                                         Calendar dequeuedSince) throws
                                                                                                 DataAccessException {
        List<PrintJobExtended> printJobs = new ArrayList<PrintJobExtended>();
        DequeuedJobDataBean dequeuedJobDataBean = new DequeuedJobDataBean();
        List<PayStationQueue> payStationQueues = new PayStationQueuesDataBean().getPayStationQueues(payStationKey);
        for (PayStationQueue payStationQueue : payStationQueues) {
            List<PrintJobExtended> queueJobList =
                dequeuedJobDataBean.getDequeuedPrintJobsExtended(payStationQueue.getPrintServerKey(),
                                                                 payStationQueue.getQueueNo(), dequeuedSince);
            printJobs.addAll(queueJobList);
        }
        return printJobs;
    }

    /**
     * Loads the current jobs for the given keys and flags each with whether the user may release
     * it. A null user key is checked with the guest token.
     */
    public List<PrintJobExtended> getPrintJobsExtendedByIDForUser(ListStringData printJobsIDs,
                                                                  Integer userKey) throws DataAccessException {
        List<PrintJobExtended> printJobs = new PrintJobDataBean().getCurrentPrintJobsExtended(printJobsIDs);
        ValviZoUserToken token = null;
        if (userKey != null) {
            token = new ValviZoUserManager().getValviZoUserToken(userKey);
        } else {
            token = new ValviZoUserManager().getGuestUserToken();
        }
        PrintQueueManager printQueueManager = new PrintQueueManager();
        for (PrintJobExtended printJob : printJobs) {
            printJob.setHasAccess(printQueueManager.hasReleasePermission(printJob.getPrintServerKey(),
                                                                         printJob.getQueueNo(), token));
        }
        return printJobs;
    }

    /**
     * Collects the distinct pay station keys mapped to any of the jobs' queues, so each station is
     * signalled once per batch.
     */
    private void signalPayStationsForJobs(List<? extends PrintJob> printJobs) throws DataAccessException {
        // build set of paystations for jobs
        Set<Integer> paystationKeys = new HashSet<Integer>();
        PayStationQueuesDataBean psqData = new PayStationQueuesDataBean();
        for (PrintJob printjob : printJobs) {
            List<PayStationQueue> psqList = psqData.getPayStationQueues(printjob.getPrintServerKey(), printjob.getQueueNo());
            for (PayStationQueue psq : psqList) {
                paystationKeys.add(psq.getPayStationAccountKey());
            }
        }
        // The map lock is held only while looking up or creating events, not during the database
        // lookups above.
        synchronized (paystationKeyEventMap) {
            for (int paystationKey : paystationKeys) {
                if (paystationKeyEventMap.containsKey(paystationKey)) {
                    paystationKeyEventMap.get(paystationKey).signal();
                } else {
                    // A station that has never waited gets an event that is signalled before it is
                    // stored, so its first wait finds that signal.
                    Event eventToWaitOn = new Event(false);
                    eventToWaitOn.signal();
                    paystationKeyEventMap.put(paystationKey, eventToWaitOn);
                }
            }
        }
    }

    /**
     * Blocks for up to timeout on the station's event and reports whether it was signalled. The
     * map lock is released before waiting, so signallers are not blocked by a waiting station.
     */
    public boolean waitOnJobsForPayStation(int paystationKey, long timeout) {
        Event eventToWaitOn = null;
        synchronized (paystationKeyEventMap) {
            if (paystationKeyEventMap.containsKey(paystationKey)) {
                eventToWaitOn = paystationKeyEventMap.get(paystationKey);
            } else {
                eventToWaitOn = new Event(false);
                paystationKeyEventMap.put(paystationKey, eventToWaitOn);
            }
        }
        boolean jobsArrived = false;
        // The code counts a return value of 0 from the wait as signalled. Any other value, such as
        // a timeout, gives false.
        jobsArrived = (eventToWaitOn.waitForSingleObject(timeout) == 0);
        // The event is reset only after a signalled wait, so the next call waits for new jobs. A
        // timeout leaves the event as it is.
        if (jobsArrived) {
            eventToWaitOn.reset();
        }
        return jobsArrived;
    }

    /**
     * Copies a file through channels opened in read-write mode, creating the destination file
     * first when it is absent.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new RandomAccessFile(sourceFile, "rw").getChannel();
            destination = new RandomAccessFile(destFile, "rw").getChannel();

            long position = 0;
            long count = source.size();

            // Transfers from position 0 for the source's full size as measured at that moment.
            source.transferTo(position, count, destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Asks the configured LibData service which user is logged on to a workstation. Returns null
     * for an empty workstation or no configured URL. A failed request, an error status or bad JSON
     * gives an empty response instead, which callers treat as no user because the ID is empty.
     */
    private LibDataResponse getLibDataUserID(String workstation) {

        LibDataResponse libDataResponse = new LibDataResponse();
        if(StrUtil.isEmpty(workstation)) {
            return null;
        }

        try {
            Client client = Client.create();
            String baseUri = SystemProperties.getInstance().getLibdataUrl();
            // The endpoint path is appended unless already present, adding a slash only when the
            // base URL lacks one. The workstation name then becomes the last path segment.
            if(!StrUtil.isEmpty(baseUri) && !baseUri.endsWith("/computer_api/get_user_for_computer/")) {
                if(baseUri.endsWith("/")) {
                    baseUri = baseUri + "computer_api/get_user_for_computer/";
                } else {
                    baseUri = baseUri + "/computer_api/get_user_for_computer/";
                }
            }
            if(StrUtil.isEmpty(baseUri)) {
                return null;
            }

            WebResource webResource = client.resource(baseUri + workstation);
            ClientResponse response = null;

            try {
                response = webResource.get(ClientResponse.class);
            } catch (Exception exClient){
                if(log.isDebugEnabled()){
                    log.debug("Exception when getting LibData Info " + exClient.toString());
                }
            }

            // A null response means the request threw. That case and any non-OK status both return
            // the empty LibDataResponse created above.
            if (response == null) {
                if(log.isDebugEnabled()){
                    log.debug("Response from the LibData is null");
                }
            } else if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                if(log.isDebugEnabled()){
                    log.debug("Response from the LibData: received");
                }
                String jsonStr = response.getEntity(String.class);
                //transform to JSON objects
                JSONObject jsonObject = net.sf.json.JSONObject.fromObject(jsonStr);
                libDataResponse = getLibDataResponse(jsonObject);
            }
        } catch (Exception libDataEx) {
            if(log.isDebugEnabled()){
                log.debug("Exception with LibData");
            }
        }

        return libDataResponse;
    }

    /**
     * Reads the user ID and computer name from the response's data object. A missing field stays
     * unset, and a value that is not a string makes the cast fail, in which case what was set so
     * far is returned.
     */
    private LibDataResponse getLibDataResponse(JSONObject jsonResponse){
        LibDataResponse libDataResponse = new LibDataResponse();
         try{
            if(jsonResponse.get("data") != null){
                JSONObject dataObject = (JSONObject)jsonResponse.get("data");
                if(dataObject != null){
                    if(dataObject.get("id") != null){
                        libDataResponse.setCurrentUserID((String) dataObject.get("id"));
                    }
                    if(dataObject.get("computer_name") != null){
                        libDataResponse.setComputerName((String) dataObject.get("computer_name"));
                    }
                }
            }
            log.debug("LibData ID: " + libDataResponse.getCurrentUserID());
         }catch (Exception exExtractLibData){
             if(log.isDebugEnabled()){
                 log.debug("Exception when extracting LibData: " + exExtractLibData.toString());
             }
         }
        return libDataResponse;
    }

}
