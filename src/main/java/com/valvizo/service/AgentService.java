/*
 * Runs the print agent as one replaceable singleton thread that registers with the GTX service,
 * loads this server's print queues, and keeps local spooler monitors (LPRng, CUPS or per-queue
 * Windows threads) matched to the queue states GTX reports. After registration and queue loading
 * succeed, run starts the worker threads and then returns, and those threads call back into this
 * object. Per-job bookkeeping is held in separate trackers (normal state, redirect,
 * redirect-and-release, archive requeue, direct queue), each guarded by its own lock object.
 * Releasing, cancelling, positioning and banner insertion go through an IPrinter obtained for the
 * configured spooler type.
 */
package com.valvizo.service;

import com.valvizo.archive.ArchivedJobReferenceData;
import com.valvizo.archive.QueueArchiveReference;
import com.valvizo.archive.QueueArchiveReferences;
import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.connector.client.breezy.BreezyApiClient;
import com.valvizo.connector.client.eprintit.EprintitApiClient;
import com.valvizo.exception.AppException;
import com.valvizo.launcher.AgentLauncher;
import com.valvizo.pagecount.common.BannerPage;
import com.valvizo.printer.IPrinter;
import com.valvizo.printer.IPrinterInfo2;
import com.valvizo.printer.PrinterFactory;
import com.valvizo.printer.cups.CUPSMonitor;
import com.valvizo.printer.lpr.LprQueueMonitor;
import com.valvizo.printer.lpr.Printer;
import com.valvizo.printer.win32.JobInfo2;
import com.valvizo.printer.win32.JobStatus;
import com.valvizo.printer.win32.Win32Spooler;
import com.valvizo.queue.DirectQueueReference;
import com.valvizo.queue.DirectQueueReferences;
import com.valvizo.queue.JobState;
import com.valvizo.queue.PrintJobStateTracker;
import com.valvizo.queue.PrintJobStateTrackers;
import com.valvizo.queue.QueueMonitor;
import com.valvizo.system.SystemProperties;
import com.valvizo.system.Version;
import com.valvizo.types.BannerPositionType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.MobileServiceType;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.QueueType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.FileUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.QRule;
import com.valvizo.xmlrpc.AgentToGTXClientBean;
import com.valvizo.xmlrpc.BaseXmlRpcClientBean;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AgentService extends Thread {

    private static final Logger log = LoggerFactory.getLogger(AgentService.class);
    /**
     * Eagerly created singleton; forceNewInstance replaces it, so callers that cached an earlier
     * reference keep talking to the shut-down instance.
     */
    private static AgentService instance = new AgentService();
    /**
     * Set by registerAgent or updatePrintServer; null until registration succeeds, which makes
     * getPrintSpooler return null and getPrintServerKey throw.
     */
    private PrintServer printServer;
    /**
     * Cache of every queue known from GTX, keyed by queue number, whether or not it is monitored;
     * getPrintQueue fills it lazily on a miss.
     */
    private final Map<Integer, PrintQueue> allQueues = new HashMap<Integer, PrintQueue>();
    /**
     * Only the queues that currently have an active monitor; its monitor also serves as the lock
     * for loadQueues and for adding and removing entries.
     */
    private final Map<Integer, PrintQueue> monitoredQueues = new HashMap<Integer, PrintQueue>();
    /**
     * Per-queue monitor threads used when the spooler is neither LPRng nor CUPS, keyed by queue
     * number so one queue can be stopped alone.
     */
    private final Map<Integer, QueueMonitor> windowsMonitors = new HashMap<Integer, QueueMonitor>();
    private LprQueueMonitor lprMonitor = null;
    private CUPSMonitor cupsMonitor = null;
    /**
     * Maps the key queueNo * 10000 + jobNo to the time releasePrintJob last released that job; a
     * Hashtable so its single calls are synchronized.
     */
    private Map<Integer, Timestamp> recentlyReleasedJobs = new Hashtable<Integer, Timestamp>();

    /**
     * Each tracker below is paired with its own lock object so that updates to one kind of job
     * state never wait on another kind.
     */
    private final Object stateTrackerCriticalSection = new Object();
    private final PrintJobStateTrackers printJobStateTrackers = new PrintJobStateTrackers();

    private final Object redirectJobsCriticalSection = new Object();
    private final PrintJobStateTrackers redirectJobStateTracker = new PrintJobStateTrackers();

    private final Object redirectAndReleaseJobsCriticalSection = new Object();
    private final PrintJobStateTrackers redirectAndReleaseJobStateTracker = new PrintJobStateTrackers();

    private final Object queueArchiveCriticalSection = new Object();
    private final QueueArchiveReferences queueArchiveReferences = new QueueArchiveReferences();

    private final Object directQueueCriticalSection = new Object();
    private final DirectQueueReferences directQueueReferences = new DirectQueueReferences();

    /**
     * Serializes banner insertion so that two jobs are never rewriting spool files at the same
     * time.
     */
    private final Object bannerLock = new Object();
    /**
     * Queue rules for this print server, replaced as a whole by loadQRulesForPrintServer under the
     * list's own monitor.
     */
    private final List<QRule> printServerQRules = new ArrayList<QRule>();
    private final WindowsUserGroupCache windowsUserGroupCache = new WindowsUserGroupCache();
    private final LdapRuleCache ldapRuleCache = new LdapRuleCache();

    /**
     * Checked by the retry loops in run; shutdown sets it so those loops stop retrying.
     */
    private boolean agentStopRequested = false;
    private ProcessThread processThread;
    private CleanupThread cleanupThread;
    private SnmpStatusThread snmpStatusThread;
    private AgentLauncher agentLauncher = null;

    private MobileServiceType mobileServiceType = MobileServiceType.UnknownMobileService;
    private MobileServiceAccount mobileServiceAccount = null;

    private BreezyApiClient breezyApiClient = null;
    private EprintitApiClient eprintitApiClient = null;

    private DeliveryAgentThread deliveryAgentThread = null;

    private GTXCommunication gtxCommunication = null;
    /**
     * Package-visible channel assigned by registerAgent; the other methods fetch the client bean
     * again rather than reading this field.
     */
    AgentToGTXChannel agentToGTXChannel;

    /**
     * Private so getInstance and forceNewInstance are the only ways to obtain an agent; the thread
     * name identifies it in dumps and logs.
     */
    private AgentService() {
        super("AgentService");
    }

    public static AgentService getInstance() {
        return instance;
    }

    /**
     * Synchronized on the class so two concurrent replacements cannot both shut down the same
     * instance; the new instance is not started here.
     */
    public static synchronized void forceNewInstance() {
        // shut down the current AgentService instance and replace it with a new one
        instance.shutdown();
        instance = new AgentService();
    }

    public void setAgentLauncher(AgentLauncher agentLauncher) {
        this.agentLauncher = agentLauncher;
    }

    /**
     * Builds one multi-line dump of all job trackers and archive references and logs it as a
     * single warning so the lines stay together.
     */
    public void logQueueStates() {
        try {
            StringBuilder logsb = new StringBuilder();
            // hh is the 12-hour clock, so morning and evening times look the same in the dump
            // header.
            SimpleDateFormat sdfDetail = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
            logsb.append("== QUEUE STATE DUMP ").append(sdfDetail.format(new Date())).append(" ==\r\n");

            // Each section is built while holding only that tracker's lock; getPrintQueue may
            // contact GTX on a cache miss while that lock is held.
            synchronized (stateTrackerCriticalSection) {
                for (PrintJobStateTracker stateTracker : printJobStateTrackers.getQueueStates()) {
                    PrintQueue printQueue = getPrintQueue(stateTracker.getQueueNo());
                    // A tracker can exist for a queue number that neither the cache nor GTX can
                    // resolve; it is reported instead of skipped silently.
                    if (printQueue == null) {
                        logsb.append("- No stats for q").append(stateTracker.getQueueNo()).append("\r\n");
                        continue;
                    }
                    String name = printQueue.getQueueName();
                    logsb.append("  q").append(stateTracker.getQueueNo()).append(' ').append(name)
                            .append("\r\n");

                    for (Integer jobno : stateTracker.getJobNumbers()) {
                        JobState state = stateTracker.getJobState(jobno);
                        logsb.append("    job ").append(jobno).append(' ')
                                .append(state.getDesc()).append("\r\n");
                    }
                }
            }

            synchronized (redirectJobsCriticalSection) {
                for (PrintJobStateTracker stateTracker : redirectJobStateTracker.getQueueStates()) {
                    PrintQueue printQueue = getPrintQueue(stateTracker.getQueueNo());
                    if (printQueue == null) {
                        logsb.append("- No stats for q").append(stateTracker.getQueueNo()).append("\r\n");
                        continue;
                    }
                    String name = printQueue.getQueueName();
                    logsb.append("  q").append(stateTracker.getQueueNo()).append(' ').append(name)
                            .append("\r\n");

                    for (Integer jobno : stateTracker.getJobNumbers()) {
                        JobState state = stateTracker.getJobState(jobno);
                        logsb.append("    job ").append(jobno).append(' ')
                                .append(state.getDesc()).append("\r\n");
                    }
                }
            }
            
            synchronized (redirectAndReleaseJobsCriticalSection) {
                for (PrintJobStateTracker stateTracker : redirectAndReleaseJobStateTracker.getQueueStates()) {
                    PrintQueue printQueue = getPrintQueue(stateTracker.getQueueNo());
                    if (printQueue == null) {
                        logsb.append("- No stats for q").append(stateTracker.getQueueNo()).append("\r\n");
                        continue;
                    }
                    String name = printQueue.getQueueName();
                    logsb.append("  q").append(stateTracker.getQueueNo()).append(' ').append(name)
                            .append("\r\n");

                    for (Integer jobno : stateTracker.getJobNumbers()) {
                        JobState state = stateTracker.getJobState(jobno);
                        logsb.append("    job ").append(jobno).append(' ').append(state.getDesc())
                                .append("\r\n");
                    }
                }
            }

            // Archive references hold only job numbers, so no state text is printed for them.
            synchronized (queueArchiveCriticalSection) {
                for (QueueArchiveReference qar : queueArchiveReferences.getReferences()) {
                    PrintQueue printQueue = getPrintQueue(qar.getQueueNo());
                    if (printQueue == null) {
                        logsb.append("- No stats for archive q").append(qar.getQueueNo())
                                .append("\r\n");
                        continue;
                    }
                    String name = printQueue.getQueueName();
                    logsb.append("  archive q").append(qar.getQueueNo()).append(' ').append(name)
                            .append("\r\n");

                    for (Integer jobno : qar.getJobNumbers()) {
                        logsb.append("    job ").append(jobno).append("\r\n");
                    }
                }
            }

            logsb.append("== END QUEUE STATE DUMP ==");
            log.warn(logsb.toString());
        } catch (Exception e) {
            log.warn("Error logging queue states", e);
        }
    }

    /**
     * Null before registration, so every spooler comparison elsewhere uses
     * PrintSpoolerType.X.equals(getPrintSpooler()) to stay null-safe.
     */
    public PrintSpoolerType getPrintSpooler() {
        if (printServer != null) {
            return printServer.getPrintSpooler();
        }

        return null;
    }    
    
    /**
     * Requires run to have started the processing thread; called earlier, processThread is still
     * null.
     */
    public void runProcess() {
        processThread.wakeMeUp();
    }

    /**
     * Same precondition as runProcess, for the cleanup thread.
     */
    public void runCleanup() {
        cleanupThread.wakeMeUp();
    }    
    public List<QRule> getPrintServerQRules() {
        // Returns a read-only snapshot copy, so later reloads of the rule list do not change what
        // the caller already holds.
        return Collections.unmodifiableList(new ArrayList<QRule>(printServerQRules));
    }    
    
    public WindowsUserGroupCache getWindowsUserGroupCache() {
        return windowsUserGroupCache;
    }

    public LdapRuleCache getLdapRuleCache() {
        return ldapRuleCache;
    }    
    /**
     * Startup sequence: retry registration until it succeeds or stop is requested, stop the
     * service if GTX rejects the agent, start the spooler monitor, retry queue loading, sync job
     * state, then start the worker threads; the method returns once they are running.
     */
    @Override
    public void run() {        
        boolean agentRegistered = false;
        boolean registrationResult = false;

        // try to connect and get print server key and registration status
        agentStopRequested = false;

        int retryCounter = 0;
        // An exception means GTX could not be reached and is retried; a false result means GTX
        // answered but refused registration and leaves the loop.
        while (!agentRegistered && !agentStopRequested) {
            try {
                registrationResult = registerAgent();
                agentRegistered = true;
            } catch (Exception e) {
                // retryCounter is 0 on the first failure and 1 on the second, so the "not online"
                // notice is logged once, on the second failed attempt, and not on every retry.
                if (retryCounter == 1) {
                    log.info("GTX "
                            + SystemProperties.getInstance().getGTXHostname()
                            + " is not online.  Agent will try to reconnect every 20 seconds until successful.  Error: "
                            + e.getMessage());
                }                
                try {
                    // The pause length is the configured agent thread sleep timer in seconds
                    // converted to milliseconds.
                    sleep(SystemProperties.getInstance().getAgentThreadSleepTimer() * DateUtil.MILLIS_IN_SECOND);
                } catch (Exception e1) {
                    // no op
                }
                retryCounter++;
            }
        }

        // GTX returned no print server, so the agent asks its launcher to stop the service and
        // does not start any threads.
        if (!registrationResult) {
            log.info("Agent was not successfully registered.  Please ensure that "
                    + "you have not exceeded the number of Agents allowed by your license.");
            try {
                // agentLauncher must have been set through setAgentLauncher; if it is null the
                // resulting exception is logged here.
                agentLauncher.stopService();
            } catch (Exception ex) {
                log.error("Error stopping Agent Service: " + ex.getMessage(), ex);
            }
            return;
        }

        // create appropriate queue monitor based on print spooler type
        if (PrintSpoolerType.LPRng.equals(getPrintSpooler())) {
            lprMonitor = new LprQueueMonitor(this);
            lprMonitor.start();
        } else if (PrintSpoolerType.CUPS.equals(getPrintSpooler())) {
            cupsMonitor = new CUPSMonitor(this);
            cupsMonitor.start();
        }
        // start up queue monitor threads for all non-ignored print queues
        boolean queuesLoaded = false;
        retryCounter = 0;
        while (!queuesLoaded && !agentStopRequested) {
            try {
                // reloadAll is false on first load, so existing monitors are kept; logStatii is
                // true so queue states are logged when extreme logging is on.
                loadQueues(false, true);
                queuesLoaded = true;
            } catch (Exception e) {
                if (retryCounter == 1) {
                    log.error("GTX is not responding.  Agent will try "
                            + "to reload queues every 20 seconds until successful.  Error: "
                            + e.getMessage());
                }                
                try {
                    // Queue loading retries on a fixed 20 second pause, unlike registration, which
                    // uses the configured timer.
                    sleep(20000);
                } catch (Exception e1) {
                    // no op
                }
                retryCounter++;
            }
        }
        // shutdown may have been called while retrying; returning here avoids starting worker
        // threads for a stopped agent.
        if (agentStopRequested) {
            return;
        }

        // Done before the processing thread starts so that jobs already in the local spooler get
        // their GTX state before any processing runs.
        syncJobStateWithGtx();

        // start the processing thread
        processThread = new ProcessThread(this);
        processThread.start();
        log.debug("Started Processing Thread");

        // start the cleanup thread
        cleanupThread = new CleanupThread(this);        
        cleanupThread.start();
        log.debug("Started Cleanup Thread");
        
        // start the snmp printer status thread
        if (SystemProperties.getInstance().isCloudPrinting() == false) {
            snmpStatusThread = new SnmpStatusThread(this);
            snmpStatusThread.start();
            log.debug("Started SNMP Printer Status Thread");
        }

        if (printServer != null) {
            try {
                // A failure to load the mobile account is logged and does not stop startup.
                loadMobileServiceAccount();
            } catch (Exception e) {
                log.info("Failed to load mobile service account ", e);
            }
        }
        
        // Delete old files at temp dir
        
        try {
            
            if (log.isDebugEnabled()) 
            {
                log.debug("Starting deleting old files from temp dir");
            }
            
            String currentHomeDir = SystemProperties.getHomeDirectory().getAbsolutePath();
            // The path is built with a backslash separator before deleteOldFiles is asked to
            // remove old "tmp" files; any failure is logged only when extreme logging is on.
            Path dir = Paths.get(currentHomeDir + "\\temp");
            FileUtil.deleteOldFiles(dir, "tmp", 100);
            
            if (log.isDebugEnabled()) 
            {
                log.debug("Ending deleting old files from temp dir");
            }            
            
        } catch (Exception exOldFile) {
            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                log.debug("Exception when trying to delete old files from temp dir: " + exOldFile.toString());
            } 
        }
        
        deliveryAgentThread = new DeliveryAgentThread(this);
        deliveryAgentThread.start();
        log.debug("Started Delivery Agent Thread");
        
        // This is the communication between the GTX and The Agent
        gtxCommunication = new GTXCommunication(this);
        gtxCommunication.start();
        log.debug("Started GTX to Agent Communication Thread");        
    }

    /**
     * Registers this host with GTX, sending the detected spooler type and the OS and Java
     * properties; returns true and stores the print server only when GTX returns one, while
     * connection errors propagate to the retry loop in run.
     */
    public boolean registerAgent() throws IOException, XmlRpcException {
        
        agentToGTXChannel =  AgentToGTXClientBean.getInstance();
        String localHostName = BaseXmlRpcClientBean.getLocalHostName();
        
        PrintServer ourPrintServer = null;

        // The remote client bean exposes its URL for the log message; any other channel type is
        // treated and logged as in-process.
        if (agentToGTXChannel instanceof AgentToGTXClientBean) {
            String remoteUrl = ((AgentToGTXClientBean) agentToGTXChannel).getRemoteUrl();
            ourPrintServer = ((AgentToGTXClientBean) agentToGTXChannel).registerAgent(
                    localHostName,
                    detectPrintSpoolerType(),
                    System.getProperty("os.name"),
                    System.getProperty("os.version"),
                    System.getProperty("java.version"));
            if (ourPrintServer != null) {
                
                log.info("Agent v" + Version.getFullVersion() + " has registered with GTX service at "
                        + remoteUrl);
            }
        } else {
            ourPrintServer = agentToGTXChannel.registerAgent(
                    localHostName,
                    detectPrintSpoolerType(),
                    System.getProperty("os.name"),
                    System.getProperty("os.version"),
                    System.getProperty("java.version"));
            if (ourPrintServer != null) {
                log.info("Agent v" + Version.getFullVersion()
                        + " has registered with GTX service in-process");
            }
        }
        // A null server means GTX refused the agent, for example because too many agents are
        // already registered.
        if (ourPrintServer != null) {
            printServer = ourPrintServer;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Derives the mobile service type from the print server's account key; a key of 0 or less, or
     * no print server, resets the type to unknown and clears the account and both API clients.
     */
    public void loadMobileServiceAccount() throws IOException, XmlRpcException {
        if (printServer != null && printServer.getMobileServiceAccountKey() > 0) {
            
            try {
                AgentToGTXClientBean.getInstance();
                // findByKey can return null for an unknown key, which is replaced by
                // UnknownMobileService so later equals calls stay safe.
                mobileServiceType = MobileServiceType.findByKey(this.printServer.getMobileServiceAccountKey());
                
                if (mobileServiceType == null) {
                    mobileServiceType = MobileServiceType.UnknownMobileService;
                    if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                    {
                        log.error("Mobile service account " + Integer.toString(printServer.getMobileServiceAccountKey()) + " not found");
                    }
                }
            } catch (Exception e) {
                log.error("Failed to get the mobile service account " + Integer.toString(printServer.getMobileServiceAccountKey()), e);
            }

            // The eprintit client is kept only for the netZcoreCloudService type; any other type,
            // including unknown, clears it.
            if (mobileServiceType == null || !MobileServiceType.netZcoreCloudService.equals(mobileServiceType))
            {
                eprintitApiClient = null;
            }

        } else {
            mobileServiceType = MobileServiceType.UnknownMobileService;
            mobileServiceAccount = null;
            breezyApiClient = null;
            eprintitApiClient = null;
        }
    }
   
    /**
     * Refreshes the print server configuration by host name and then reloads the mobile account;
     * lookup failures are logged and leave the current print server unchanged.
     */
    public void updatePrintServer() throws IOException, XmlRpcException {
        AgentToGTXChannel agentToGTXChannel = AgentToGTXClientBean.getInstance();
        String localHostName = BaseXmlRpcClientBean.getLocalHostName();
        try {
            
            PrintServer ourPrintServer = agentToGTXChannel.getPrintServerByName(localHostName);

            if (ourPrintServer != null) {
                printServer = ourPrintServer;
                loadMobileServiceAccount();
            } else {
                log.info("Print Server configuration for host name " + localHostName + " not found");
            }

        } catch (Exception e) {
            log.info("Failed to get the Print server configuration for host name " + localHostName, e);
        }
    }    
    
    // starts up all queue monitor threads for monitorable queues
    public void restart() throws Exception {
        loadQueues(false, true);
        ldapRuleCache.reset();
    }

    /**
     * Group data is reloaded from the current rule list only on the Windows spooler.
     */
    public void refreshWindowsGroupsUserListsIfWindows() {
        if (PrintSpoolerType.Windows.equals(getPrintSpooler())) {
                windowsUserGroupCache.reloadWindowsGroupData(printServerQRules);
        }
    }
    
    /**
     * Fetches rules from GTX and swaps them in while holding the list's monitor; if the fetch
     * throws, clear is never reached and the previous rules stay.
     */
    public void loadQRulesForPrintServer() {
            try {
                    synchronized (printServerQRules) {
                            List<QRule> results = AgentToGTXClientBean.getInstance()
                                            .getQRulesByPrintServer(getPrintServerKey());

                            printServerQRules.clear();
                            printServerQRules.addAll(results);
                    }

                    // Called outside the synchronized block, so the Windows group reload does not
                    // hold up readers of the rule list.
                    refreshWindowsGroupsUserListsIfWindows();
            } catch(Exception ex) {
                    log.error("Error retrieving print server queue rules: " + ex.getMessage(), ex);
            }                   
    }    
    /**
     * Collects the local printers' share-name-to-driver map and asks GTX for this server's queues,
     * telling GTX whether this agent's printer data may be applied.
     */
    private List<PrintQueue> syncPrintQueuesWithGtx() throws Exception {

        IPrinterInfo2[] localPrintersList = null; 
        boolean updateFromAgent = true;

        if (PrintSpoolerType.LPRng.equals(getPrintSpooler())) {
            localPrintersList = Printer.getPrinterList();
        } else if (PrintSpoolerType.CUPS.equals(getPrintSpooler())) {
            localPrintersList = com.valvizo.printer.cups.Printer.getPrinterList();
        } else if (PrintSpoolerType.Windows.equals(getPrintSpooler())) {
            localPrintersList = com.valvizo.printer.win32.Printer.getPrinterList();

            // Any result other than 0 turns updateFromAgent off, which includes this starting
            // value when the spooler check itself throws.
            int spoolerStatus = 2;
            try {
                spoolerStatus = Win32Spooler.IsLocalSpoolerRunning();
            } catch (Throwable t) {
                log.info("Failed check for spooler service online: " + t.getMessage());
            }
            // When the Windows spooler is not confirmed to be running, the printer list may be
            // incomplete, so GTX is told not to update its records from this agent.
            if (spoolerStatus != 0) {
                updateFromAgent = false;
            }
        }

        Map<String, String> printerNameToDriverNameMap = new HashMap<String, String>();
        for (int i = 0; (localPrintersList != null) && (i < localPrintersList.length); i ++) {
            // Printers with a blank share name are left out of the map; when the spooler type is
            // unknown the list stays null and the map is empty.
            if (localPrintersList[i].getShareName().trim().length() > 0) {
                printerNameToDriverNameMap.put(localPrintersList[i].getShareName().trim(), localPrintersList[i].getDriverName());
            }            
        }
        
        return AgentToGTXClientBean.getInstance().getPrintQueuesByPrintServer(getPrintServerKey(), printerNameToDriverNameMap, updateFromAgent);
    }

    /**
     * Loads the current queue list from the GTX service.
     *
     * @param reloadAll true if the entire queue list is being forced to reload
     * (every queue will be forced to restart its queue monitoring thread).
     *
     * @throws Exception if the queue reload fails.
     */
    public void loadQueues(boolean reloadAll, boolean logStatii) throws Exception {
        // Holding monitoredQueues for the whole sync keeps other callers from adding or removing
        // monitored queues in the middle of the reconciliation.
        synchronized (monitoredQueues) {
            List<PrintQueue> printQueuesFromGtx = syncPrintQueuesWithGtx();
            
            // Do all that is needed after synching queues with GTX on the
            // first time when the agent starts - e.g. creating printJobstateTrackers
            // Following function is to move this into one place
            for (PrintQueue nextPrintQueue : printQueuesFromGtx) {
                // Every queue GTX returns, monitorable or not, is cached and given job trackers
                // before any monitor decisions are made.
                addPrintQueue(nextPrintQueue);
            }
            
            // Kill off all monitored queues (if we are forcing all queues to reload)
            if (reloadAll) {
                shutdownAllMonitoredQueues();
            }

            // Starts as a copy of all currently monitored queues; each queue that should stay
            // monitored is removed from it, and whatever is left is shut down at the end.
            Map<Integer, PrintQueue> queuesToShutdownMap = new HashMap<Integer, PrintQueue>(monitoredQueues);

            if (logStatii && printQueuesFromGtx.size() > 0) {
                if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                {
                    log.info("Synchronized queues: ");
                }
            }
            for (PrintQueue nextPrintQueueFromGtx : printQueuesFromGtx) {
                PrintQueueState nextPrintQueueStateFromGtx = nextPrintQueueFromGtx.getPrintQueueState();

                if (logStatii)
                {
                    if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                    {
                        log.info("q" + nextPrintQueueFromGtx.getQueueNo() + ' '
                                + nextPrintQueueFromGtx.getQueueName() + " Driver: "
                                + nextPrintQueueFromGtx.getDriverName() + " Status: "
                                + nextPrintQueueStateFromGtx);
                    }
                }

                PrintQueue monitoredPrintQueue = monitoredQueues.get(nextPrintQueueFromGtx.getQueueNo());

                boolean gtxQueueIsMonitorable = isMonitorable(nextPrintQueueFromGtx);
                boolean monitoredQueueIsMonitorable = isMonitorable(monitoredPrintQueue);

                // Example: GTX returns q3 as ACTIVE while q3 is not monitored, so its monitor
                // starts here and q3 is taken off the shutdown list.
                if (gtxQueueIsMonitorable && !monitoredQueueIsMonitorable) {
                    startMonitoredQueue(nextPrintQueueFromGtx);
                    queuesToShutdownMap.remove(nextPrintQueueFromGtx.getQueueNo());
                }

                // For a queue already monitored and still monitorable, a state change (for example
                // ACTIVE to LOG_ONLY) restarts the monitor, while an unchanged state just replaces
                // the stored queue object and keeps its job position.
                if (gtxQueueIsMonitorable && monitoredQueueIsMonitorable) {
                    PrintQueueState monitoredQueueState = monitoredPrintQueue.getPrintQueueState();

                    if (!nextPrintQueueStateFromGtx.equals(monitoredQueueState)) {
                        log.info("queue #" + nextPrintQueueFromGtx.getQueueNo() + ' '
                                + nextPrintQueueFromGtx.getQueueName()
                                + " has changed status, from " + monitoredQueueState + " to "
                                + nextPrintQueueStateFromGtx);
                        shutdownMonitoredQueue(nextPrintQueueFromGtx);
                        startMonitoredQueue(nextPrintQueueFromGtx);
                    } else {
                        addMonitoredPrintQueue(nextPrintQueueFromGtx);
                    }
                    queuesToShutdownMap.remove(nextPrintQueueFromGtx.getQueueNo());
                }

            }

            // Shut down leftover queue monitors for print queues that no
            // longer exist
            for (Map.Entry<Integer, PrintQueue> integerPrintQueueEntry : queuesToShutdownMap.entrySet()) {
                shutdownMonitoredQueue(integerPrintQueueEntry.getKey(), integerPrintQueueEntry.getValue().getQueueName());
            }
        }
    }

    /**
     * Starts monitoring in the way the spooler needs: registration with the static LPR monitor,
     * enabling the CUPS backend, or a dedicated QueueMonitor thread for any other spooler type,
     * including null.
     */
    private void startMonitoredQueue(PrintQueue printQueue) {
        if (PrintSpoolerType.LPRng.equals(getPrintSpooler())) {
            LprQueueMonitor.addQueue(printQueue.getQueueName(), printQueue.getQueueNo());
        } else if (PrintSpoolerType.CUPS.equals(getPrintSpooler())) {
            try {
                com.valvizo.printer.cups.Printer.enablePrinterBackend(printQueue.getQueueName(), true);
            } catch (AppException e) {
                log.info("Failed to start monitoring for CUPS queue '" + printQueue.getQueueName() + ": " + e.getMessage(), e);
            }
        } else {
            // The third argument is always true here, because loadQueues only calls this for
            // queues that are monitorable.
            QueueMonitor qm = new QueueMonitor(printQueue, this, isMonitorable(printQueue));
            windowsMonitors.put(printQueue.getQueueNo(), qm);
            qm.start();
        }
        // Recorded as monitored even when enabling the CUPS backend failed, since that failure is
        // only logged.
        addMonitoredPrintQueue(printQueue);
    }

    /**
     * Stops every monitor for the current spooler type and clears the monitored map; for CUPS the
     * backend is disabled on every local printer, not only on the monitored ones.
     */
    private void shutdownAllMonitoredQueues() {
        // Kill off all monitored queues (if we are forcing all queues to reload)
        if (PrintSpoolerType.LPRng.equals(getPrintSpooler())) {
            int queuesRemoved = LprQueueMonitor.removeAllQueues();
            if (queuesRemoved > 0) {
                log.info("Shutting down LPRng queue monitors");
            }
        } else if (PrintSpoolerType.CUPS.equals(getPrintSpooler())) {
            IPrinterInfo2[] printers = com.valvizo.printer.cups.Printer.getPrinterList();
            for (int i = 0; (printers != null) && (i < printers.length); i ++) {
                try {
                    com.valvizo.printer.cups.Printer.enablePrinterBackend(printers[i].getPrinterName(), false);
                } catch (AppException e) {
                    log.info("Failed to stop monitoring for CUPS queue '" + printers[i].getPrinterName() + ": " + e.getMessage(), e);
                }
            }
        } else {
            // Kill off all monitored queues    
            if (!windowsMonitors.isEmpty()) {
                log.info("Shutting down Windows queue monitors");
            }
            // The iterator's remove is used so entries can be deleted from windowsMonitors while
            // looping over it.
            Iterator<QueueMonitor> qmIter = windowsMonitors.values().iterator();
            while (qmIter.hasNext()) {
                QueueMonitor qm = qmIter.next();
                qm.shutdown();
                qmIter.remove();
            }
        }
        monitoredQueues.clear();
    }

    private void shutdownMonitoredQueue(PrintQueue printQueue) {
        if (printQueue != null) {
            shutdownMonitoredQueue(printQueue.getQueueNo(), printQueue.getQueueName());
        }        
    }
    
    /**
     * Stops a single queue's monitor by number and name, then removes it from the monitored map
     * even when no Windows monitor was found.
     */
    private void shutdownMonitoredQueue(int queueNo, String queueName) {
        log.info("Print Queue :" + queueName + " is shutting down");
        if (PrintSpoolerType.LPRng.equals(getPrintSpooler())) {
            // Remove the queue from the printer monitor
            LprQueueMonitor.removeQueue(queueName);
        } else if (PrintSpoolerType.CUPS.equals(getPrintSpooler())) {
            try {
                com.valvizo.printer.cups.Printer.enablePrinterBackend(queueName, false);
            } catch (AppException e) {
                log.info("Failed to stop monitoring for CUPS queue '" + queueName + ": " + e.getMessage(), e);
            }
        } else {
            // Shut down the queue monitor for the print queue that no
            // longer exists or is still here but has just changed state
            QueueMonitor stopMonitor = windowsMonitors.get(queueNo);
            if (stopMonitor != null) {
                stopMonitor.shutdown();
                windowsMonitors.remove(queueNo);
            } else {
                log.error("Queue Monitor " + queueNo + " not found in list, and cannot be shutdown.");
            }
        }
        removeMonitoredPrintQueue(queueNo);                
    }

    /**
     * Stops the worker threads and shuts down the queue monitors for all
     * monitored queues.
     */
    public void shutdown() {
        agentStopRequested = true;
        if (processThread != null) {
            log.info("Stop Processing Thread");
            processThread.abort();
            processThread = null;
        }

        if (cleanupThread != null) {
            log.info("Stop Cleanup Thread");
            cleanupThread.abort();
            cleanupThread = null;
        }
        
        if (snmpStatusThread != null) {
            log.info("Stop SNMP Printer Status Thread");
            snmpStatusThread.abort();
            snmpStatusThread = null;
        }

        // Kill off all monitored queues
        shutdownAllMonitoredQueues();

        if (PrintSpoolerType.LPRng.equals(getPrintSpooler())) {
            if (lprMonitor != null) {
                lprMonitor.shutdown();
            }
        } else if (PrintSpoolerType.CUPS.equals(getPrintSpooler())) {
            if (cupsMonitor != null) {
                cupsMonitor.shutdown();
            }
        }

        interrupt();
    }

    /**
     * Tests to see if the specified queue is monitorable.
     *
     * @param printQueue the PrintQueue to test.
     *
     * @return true if the queue should be monitored.
     */
    public static boolean isMonitorable(PrintQueue printQueue) {
        if (printQueue == null) {
            return false;
        }

        boolean loadBalancer = false;

        PrintQueueState state = printQueue.getPrintQueueState();

        if (printQueue.getQueueType().equals(QueueType.LoadBalancer)) {
            loadBalancer = true;
        }

        return state.equals(PrintQueueState.ACTIVE) || state.equals(PrintQueueState.LOG_ONLY)
                || loadBalancer;
    }

    /**
     * Forcing sync between agent and GTX trackers, in case agent has been shut
     * down for a while then restarted.
     */
    private void syncJobStateWithGtx() {
        // Generate map of jobs for each queue
        Map<Integer, List<Integer>> jobsbyqueue = generateJobsPerQueueMap();

        try {
            List<PrintJob> activejobs = AgentToGTXClientBean.getInstance().getPrintJobs(
                    getPrintServerKey());
            // For each job, populate the agent based on active jobs found
            for (PrintJob printJob : activejobs) {
                List<Integer> jobNoList = jobsbyqueue.get(printJob.getQueueNo());
                // A GTX job gets a state only if it is still in the local spooler; GTX jobs absent
                // from the spooler are left untracked.
                if (jobNoList != null && jobNoList.contains(printJob.getJobNo())) {
                    // Dequeue action None means the job still waits, Print means it was released,
                    // and any other action is treated as a delete.
                    if (printJob.getDequeAction().equals(DequeueActionType.None)) {
                        setJobState(printJob.getQueueNo(), printJob.getJobNo(), JobState.Wait);
                    } else if (printJob.getDequeAction().equals(DequeueActionType.Print)) {
                        setJobState(printJob.getQueueNo(), printJob.getJobNo(), JobState.Release);
                    } else {
                        setJobState(printJob.getQueueNo(), printJob.getJobNo(), JobState.Delete);
                    }
                }
            }
        } catch (Exception e) {
            // A GTX failure leaves the trackers as they are and startup continues.
            log.error("Failed to load print queue state information", e);
        }
    }

    /**
     * Returns the tracker list as PrintJobStateTrackers provides it, without taking the state
     * tracker lock.
     */
    public List<PrintJobStateTracker> getPrintJobStateTrackers() {
        return printJobStateTrackers.getQueueStates();
    }

    /**
     * Read without the state lock; a queue with no tracker causes an exception that is logged, and
     * null is returned.
     */
    public JobState getPrintJobState(int queueno, int jobno) {
        try {
            PrintJobStateTracker value;
            value = printJobStateTrackers.get(queueno);
            return value.getJobState(jobno);
        } catch (Exception ex) {
            log.error("Error retrieving print job state for job no " + jobno + " in queue "
                    + queueno, ex);
            return null;
        }
    }

    /**
     * A null state removes the job from the tracker instead of storing null; errors such as an
     * unknown queue are logged and not thrown.
     */
    public void setJobState(int queueno, int jobno, JobState state) {
        try {
            synchronized (stateTrackerCriticalSection) {
                PrintJobStateTracker value;
                value = printJobStateTrackers.get(queueno);

                if (state == null) {
                    // The debug line is written only when the job was actually tracked, so
                    // removing an unknown job is silent.
                    if (log.isDebugEnabled() && value.getJobState(jobno) != null) {
                        log.debug("--- Remove q" + queueno + " job " + jobno);
                    }

                    value.removeJob(jobno);
                } else {
                    value.setJobState(jobno, state);
                }
            }
        } catch (Exception ex) {
            log.error("Error in setJobState for q" + queueno + " job " + jobno, ex);
        }
    }

    /**
     * True only when the redirect tracker holds Redirect for the job; a missing tracker or any
     * other failure gives false.
     */
    public boolean isJobRedirect(int queueno, int jobno) {
        try {
            synchronized (redirectJobsCriticalSection) {
                PrintJobStateTracker value = redirectJobStateTracker.get(queueno);
                if (value.getJobState(jobno) == JobState.Redirect) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no op
        }
        return false;
    }
    
    /**
     * Same check as isJobRedirect, but against the redirect-and-release tracker, which also marks
     * its jobs with JobState.Redirect.
     */
    public boolean isJobRedirectAndRelease(int queueno, int jobno) {
        try {
            synchronized (redirectAndReleaseJobsCriticalSection) {
                PrintJobStateTracker value = redirectAndReleaseJobStateTracker.get(queueno);
                if (value.getJobState(jobno) == JobState.Redirect) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no op
        }
        return false;
    }    
    
    /**
     * True when an archived job reference exists for the job; a missing queue reference or any
     * error gives false.
     */
    public boolean isJobRequeue(int queueno, int jobid) {
        try {
            synchronized (queueArchiveCriticalSection) {
                QueueArchiveReference queueArchiveReference = queueArchiveReferences.getQueueArchiveRef(queueno);
                
                if (queueArchiveReference.getArchivedJobReferenceData(jobid) != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no op
        }
        return false;
    }
    
    /**
     * True when direct-queue job data is stored for the job; errors give false.
     */
    public boolean isJobDirectQueue(int queueno, int jobid) {
        try {
            synchronized (directQueueCriticalSection) {
                DirectQueueReference directQueueReference = directQueueReferences.getDirectQueueReference(queueno);
                
                if (directQueueReference.getPrintJobData(jobid) != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no op
        }
        return false;
    }    
    
    /**
     * Flag the specified print job as being redirected to another queue so that
     * the queue monitor does not attempt to forward it to GTX automatically for
     * processing.
     *
     * @param queueno the number of the queue where the print job resides.
     * @param jobno the number of the print job.
     * @param add true if we are adding the job to the redirect state tracker,
     * false if we are removing it.
     */
    public void setJobRedirect(int queueno, int jobno, boolean add) {
         try {

            // Jobs in unmonitored or unknown queues are never flagged, because no monitor watches
            // those queues.
            if (!isMonitorable(getPrintQueue(queueno))) {
                return;
            }
            synchronized (redirectJobsCriticalSection) {
                PrintJobStateTracker value = redirectJobStateTracker.get(queueno);
                if (add) {
                    value.setJobState(jobno, JobState.Redirect);
                } else {
                    log.debug("--- Redirect end q" + queueno + " job " + jobno);
                    value.removeJob(jobno);
                }
            }
        } catch (Exception ex) {
            log.error("Error in setJobRedirect for q" + queueno + " job " + jobno, ex);
        }
    }
    
    /**
     * Flag the specified print job as being redirected to another queue so that
     * the queue monitor does not attempt to forward it to GTX automatically for
     * processing, and the recipient redirected queue can release and forward
     * the job to GTX if the job is not redirected.
     *
     * @param queueno the number of the queue where the print job resides.
     * @param jobno the number of the print job.
     * @param add true if we are adding the job to the redirect state tracker,
     * false if we are removing it.
     */    
    public void setJobRedirectAndRelease(int queueno, int jobno, boolean add) {
         try {

            if (!isMonitorable(getPrintQueue(queueno))) {
                return;
            }
            synchronized (redirectAndReleaseJobsCriticalSection) {
                // For a queue with no entry in redirectAndReleaseJobStateTracker, get may return
                // null and the call below fails into the catch, leaving the job unflagged.
                PrintJobStateTracker value = redirectAndReleaseJobStateTracker.get(queueno);
                if (add) {
                    value.setJobState(jobno, JobState.Redirect);
                } else {
                    log.debug("--- Redirect and release end q" + queueno + " job " + jobno);
                    value.removeJob(jobno);
                }
            }
        } catch (Exception ex) {
            log.error("Error in setJobRedirectAndRelease for q" + queueno + " job " + jobno, ex);
        }
    }    
    
    /**
     * Stores archive data so the job is recognised as a requeue; like the redirect flags, it is
     * skipped for queues that are not monitorable.
     */
    public void setJobRequeue(int queueno, int jobno, ArchivedJobReferenceData data) {
        try {
            if (!isMonitorable(getPrintQueue(queueno))) {
                return;
            }
            synchronized (queueArchiveCriticalSection) {
                QueueArchiveReference queueArchiveReference = queueArchiveReferences.getQueueArchiveRef(queueno);
                queueArchiveReference.setArchivedJobReferenceData(jobno, data);
            }
        } catch (Exception ex) {
            log.error("Error in setJobRequeue for q" + queueno + " job " + jobno, ex);
        }
    }
    
    /**
     * Removal is not restricted to monitorable queues, so entries can be cleared even after a
     * queue stops being monitored.
     */
    public void removeJobRequeue(int queueno, int jobno) {
        try {
            synchronized (queueArchiveCriticalSection) {
                QueueArchiveReference queueArchiveReference = queueArchiveReferences.getQueueArchiveRef(queueno);
                queueArchiveReference.removeArchivedJobReferenceData(jobno);
            }
        } catch (Exception ex) {
            log.error("Error in removeJobRequeue for q" + queueno + " job " + jobno, ex);
        }
    }
    
    /**
     * No monitorability check here, unlike setJobRequeue, so direct-queue data can be stored for
     * any queue number.
     */
    public void setJobDirectQueue(int queueno, int jobno, PrintJob directlyQueuedPrintJob) {
        try {
            synchronized (directQueueCriticalSection) {
                DirectQueueReference directQueueReference = directQueueReferences.getDirectQueueReference(queueno);
                directQueueReference.setPrintJobData(jobno, directlyQueuedPrintJob);
            }
        } catch (Exception ex) {
            log.error("Error in setJobDirectQueue for q" + queueno + " job " + jobno, ex);
        }
    }
    
    public void removeJobDirectQueue(int queueno, int jobno) {
        try {
            synchronized (directQueueCriticalSection) {
                DirectQueueReference directQueueReference = directQueueReferences.getDirectQueueReference(queueno);
                directQueueReference.removePrintJobData(jobno);
            }
        } catch (Exception ex) {
            log.error("Error in removeJobDirectQueue for q" + queueno + " job " + jobno, ex);
        }
    }

    /**
     * Snapshot of monitored queues taken without a lock; the copy can be used freely by the
     * caller.
     */
    public List<PrintQueue> getMonitoredQueues() {
        return Collections.unmodifiableList(new ArrayList<PrintQueue>(monitoredQueues.values()));
    }

    /**
     * Snapshot of every cached queue, including unmonitored ones.
     */
    protected List<PrintQueue> getAllQueues() {
        return Collections.unmodifiableList(new ArrayList<PrintQueue>(allQueues.values()));
    }

    /**
     * Parses a queue key into a queue number.
     *
     * @param queueKey the queue key to parse.
     *
     * @return the queue number.
     */
    private static int convertToQueueNo(String queueKey) {
        // A non-numeric key throws NumberFormatException to the caller.
        return Integer.parseInt(queueKey);
    }

    /**
     * Adds the specified print queue to the monitored queue map under its
     * queue number, keeping the current job position of any previous entry.
     *
     * @param printQueue the PrintQueue object to add.
     */
    private void addMonitoredPrintQueue(PrintQueue printQueue) {
        synchronized (monitoredQueues) {
            // Carrying the old job position over means replacing a queue object from GTX does not
            // restart its position numbering.
            PrintQueue oldQueueValue = monitoredQueues.get(printQueue.getQueueNo());
            if ((printQueue != null) && (oldQueueValue != null)) {
                printQueue.setCurrentJobPosition(oldQueueValue.getCurrentJobPosition());
            }
            monitoredQueues.put(printQueue.getQueueNo(), printQueue);
        }
    }

    /**
     * Caches the queue and makes sure all three job trackers have an entry for it; addIfAbsent
     * keeps existing job states across reloads.
     */
    private void addPrintQueue(PrintQueue printQueue) {
        synchronized (allQueues) {
            allQueues.put(printQueue.getQueueNo(), printQueue);
        } 
        
        synchronized (printJobStateTrackers) {
            printJobStateTrackers.addIfAbsent(printQueue.getQueueNo());
        }

        synchronized (redirectJobStateTracker) {
            redirectJobStateTracker.addIfAbsent(printQueue.getQueueNo());
        }

        synchronized (redirectAndReleaseJobStateTracker) {
            redirectAndReleaseJobStateTracker.addIfAbsent(printQueue.getQueueNo());
        }
        
        // These are just used for Linux queues
        if (PrintSpoolerType.LPRng.equals(getPrintSpooler())) {
            // The LPR and CUPS monitors are created on first need, in case a queue is added before
            // run created them.
            if (lprMonitor == null) {
                lprMonitor = new LprQueueMonitor(this);
                lprMonitor.start();
            }
        } else if (PrintSpoolerType.CUPS.equals(getPrintSpooler())) {
            if (cupsMonitor == null) {
                cupsMonitor = new CUPSMonitor(this);
                cupsMonitor.start();
            }
            // CUPS is told about the queue on every call, including on reloads of queues it
            // already knows.
            cupsMonitor.addQueue(printQueue.getQueueName(), printQueue.getQueueNo());
        }
    }
    
    /**
     * Counterpart of addMonitoredPrintQueue, synchronized on the same map.
     */
    private void removeMonitoredPrintQueue(int queueNo) {
        synchronized (monitoredQueues) {
            monitoredQueues.remove(queueNo);
        }
    }    

    /**
     * Attempts to retrieve the specified PrintQueue for the given queue number.
     *
     * @param queueNo the number of the queue to obtain.
     *
     * @return the PrintQueue matching the given queue number, or null if not
     * found.
     */
    public PrintQueue getPrintQueue(int queueNo) {
        // The allQueues lock is held during the GTX fallback, so other lookups wait while a
        // missing queue is fetched.
        synchronized (allQueues) {
            PrintQueue printQueue = allQueues.get(queueNo);

            if (printQueue == null) {
                try {
                    printQueue = AgentToGTXClientBean.getInstance().getPrintQueue(getPrintServerKey(), queueNo);
                    if (printQueue != null) {
                        // A queue found at GTX is cached under the number GTX returned, so later
                        // lookups skip the remote call.
                        allQueues.put(printQueue.getQueueNo(), printQueue);
                        return printQueue;
                    } else {
                        log.info("q" + queueNo + " not found");
                        return null;
                    }
                } catch (Throwable t) {
                    log.warn("Failed to obtain queue data for q" + queueNo, t);
                }
            }
            return printQueue;
        }
    }

    /**
     * Looks for the specified job number among all print queue state trackers,
     * to find the queue number where the job currently resides.
     *
     * @param jobNo the number of the print job to locate.
     *
     * @return the queue number where the job was found, or -1 if no matching
     * job could be found.
     */
    public int findQueueNoForJobNo(int jobNo) {
        // Check the print state trackers to see which one has the print job we are looking for
        for (PrintJobStateTracker stateTracker : printJobStateTrackers.getQueueStates()) {
            if (stateTracker.getJobState(jobNo) != null) {
                return stateTracker.getQueueNo();
            }
        }

        return -1;
    }
    
    /**
     * Returns the archive job reference data for the specified job, or null if not found.
     * 
     * @param queueno
     * @param jobno
     * @return ArchivedJobReferenceData if found, null otherwise.
     */
    public ArchivedJobReferenceData getArchiveJobReferenceData(int queueno, int jobno) {
        // Exceptions, such as a missing queue reference, are not caught here and reach the caller,
        // unlike isJobRequeue.
        synchronized (queueArchiveReferences) {
            QueueArchiveReference reference = queueArchiveReferences.getQueueArchiveRef(queueno);
            return reference.getArchivedJobReferenceData(jobno);
        }
    }
    
    /**
     * Returns the PrintJob data for the specified job, or null if not found.
     * 
     * @param queueno
     * @param jobno
     * @return PrintJob if found, null otherwise.
     */
    public PrintJob getDirectQueuePrintJob(int queueno, int jobno) {
        // Uses the direct-queue lock like the setters; a missing reference throws to the caller.
        synchronized (directQueueCriticalSection) {
            DirectQueueReference reference = directQueueReferences.getDirectQueueReference(queueno);
            return reference.getPrintJobData(jobno);
        }
    }    

    /**
     * Gets the PrintServer for this physical server.
     *
     * @return the PrintServer for this physical server.
     */
    public PrintServer getPrintServer() {
        return printServer;
    }

    /**
     * Sets the PrintServer for this physical server.
     *
     * @param printServer the PrintServer value to set.
     */
    public void setPrintServer(PrintServer printServer) {
        this.printServer = printServer;
    }

    /**
     * Gets the print server key value.
     *
     * @return the key for this print server.
     */
    public int getPrintServerKey() {
        // Throws NullPointerException if called before registration has stored a print server.
        return printServer.getKey();
    }

    /**
     * Forces the specified print job to be immediately assigned the first
     * available position in its print queue.
     *
     * @param queueno the print queue number of the job.
     * @param jobno the number of the job to be placed in the queue.
     *
     * @return the new print position.
     */
    public int setJobPosition(int queueno, int jobno) {
        PrintQueue printQueue = getPrintQueue(queueno);

        int position = printQueue.getNextAvailableJobPosition();

        // Looks the queue up a second time, which is served from the cache filled by the first
        // lookup.
        String queuename = getPrintQueue(queueno).getQueueName();
        IPrinter printer = PrinterFactory.getPrinter(getPrintSpooler());

        try {
            printer.open(queuename);
            printer.positionJob(jobno, position);
        } catch (Exception ex) {
            log.warn("Failed to position q" + queueno + " job " + jobno + " to position " + position, ex);
        } finally {
            // close runs in finally so the printer is released whether or not positioning
            // succeeded.
            printer.close();
        }

        return position;
    }

    /**
     * Inserts a banner page into the spool file before or after its actual
     * print content, depending on the queue's banner position. Failures are
     * logged.
     *
     * @param queueno the queue number to which the job has been sent.
     * @param printJob the print job.
     */
    public void insertBannerInto(int queueno, PrintJob printJob) {
        PrintQueue queueValue = getPrintQueue(queueno);

        // A null banner position is treated as NoBanner, so unconfigured queues skip banner work.
        BannerPositionType bannerPosition = (queueValue.getBannerPosition() == null)
                ? BannerPositionType.NoBanner : queueValue.getBannerPosition();
        if (bannerPosition.equals(BannerPositionType.NoBanner)) {
            return;
        }

        if (!printJob.isProtocolPcl() && !printJob.isProtocolPostScript()) {
            log.warn("Cannnot insert banner in q" + queueno + " because printer language is unsupported: "
                    + printJob.getProtocol());
            return;
        }

        String bannerTemplate = "";

        // The template is chosen to match the job's language: PCL content for PCL jobs, PostScript
        // content otherwise.
        if (printJob.isProtocolPcl()) {
            bannerTemplate = queueValue.getPclBannerContent();
        } else if (printJob.isProtocolPostScript()) {
            bannerTemplate = queueValue.getPsBannerContent();
        }

        if (StrUtil.isEmpty(bannerTemplate)) {
            return;
        }
        
        log.info("Inserting banner into q" + queueno + " job " + printJob.getJobNo() + " using printer language " + printJob.getProtocol());

        synchronized (bannerLock) {
            IPrinter printer = PrinterFactory.getPrinter(getPrintSpooler());
            printer.open(queueValue.getQueueName());

            int jobNo = printJob.getJobNo();

            // BannerPage fills the template using data from this print job, and the resulting text
            // is what gets written around the content.
            BannerPage bannerPage = new BannerPage(bannerTemplate, printJob);
            String bannerContent = bannerPage.getBannerContent();

            FileOutputStream outStream = null;
            FileInputStream inStream = null;

            try {
                printer.getInfo().getSpoolDirectory();
                // Only the job's first spool file gets the banner.
                File spoolFile = printer.getFirstSpoolFile(jobNo);

                // The buffer is sized for the spool file plus the banner so that a single read can
                // take the whole file; only the bytes actually read are written out below.
                byte[] printContent = new byte[(int) (spoolFile.length() + bannerContent.getBytes().length)];
                inStream = new FileInputStream(spoolFile);

                int offset = 0;
                int numRead = 0;
                numRead = inStream.read(printContent, offset, printContent.length);
                inStream.close();

                // A short read would leave part of the job out of the rewritten file, so it is
                // turned into an error and the file is left as it was.
                if (numRead < spoolFile.length()) {
                    throw new IOException("Could not completely read file " + spoolFile.getName()
                            + " for q" + queueno + " job " + jobNo);
                }

                FileDescriptor descriptor;
                // Opening the output stream truncates the spool file, which is then rebuilt from
                // the bytes read earlier plus the banner.
                outStream = new FileOutputStream(spoolFile);
                descriptor = outStream.getFD();

                // Only numRead bytes of printContent are written, so the unfilled tail that was
                // sized for the banner is left out.
                if (bannerPosition.equals(BannerPositionType.Before)) {
                    outStream.write(bannerContent.getBytes(), 0, bannerContent.getBytes().length);
                    // Example: a 1000 byte spool file and a 200 byte banner give a 1200 byte
                    // buffer, numRead of 1000, and a 1200 byte file with the banner first.
                    outStream.write(printContent, 0, numRead);
                } else if (bannerPosition.equals(BannerPositionType.After)) {
                    outStream.write(printContent, 0, numRead);
                    outStream.write(bannerContent.getBytes(), 0, bannerContent.getBytes().length);
                }

                outStream.flush();
                // sync forces the rewritten bytes to disk before the spooler is told to resume and
                // print the job.
                descriptor.sync();
                outStream.close();
            } catch (Exception ex) {
                log.warn("Failed while inserting banner page into q" + queueno + " job " + jobNo + ": " + ex.getMessage(), ex);
            } finally {
                printer.close();

                try {
                    // Either stream may still be null if an early step failed; the resulting
                    // exception is caught here.
                    inStream.close();
                } catch (Exception e) {
                    // no op
                }

                try {
                    outStream.close();
                } catch (Exception e) {
                    // no op
                }
            }
        }
    }

    /**
     * Releases the specified print job in the specified queue.
     *
     * @param queueNo the queue number for the job to release.
     * @param jobNo the number of the job to release.
     */
    
   public void releasePrintJobWithoutModification(int queueNo, int jobNo) {
        // Releases the job exactly as spooled: no banner, no repositioning and no check for a
        // recent release.
        PrintQueue printQueue = getPrintQueue(queueNo);

        if (printQueue == null) {
            throw new RuntimeException("q" + queueNo + " not found");
        }

        String queuename = printQueue.getQueueName();
        IPrinter printer = PrinterFactory.getPrinter(getPrintSpooler());

        try {
            // The state is set to Release before the spooler resumes the job, so monitors already
            // see the job as released when it moves.
            setJobState(queueNo, jobNo, JobState.Release);
            log.info("Releasing q" + queueNo + " job " + jobNo);

            printer.open(queuename);
            printer.resumeJob(jobNo);
            printer.close();
        } catch (Exception e) {
            log.warn("Failed to release q" + queueNo + " job " + jobNo, e);
        }
    }
    /**
     * Releases the specified print job in the specified queue.
     *
     * @param queueNo the queue number for the job to release.
     * @param printJob the job to release.
     */
    
    public void releasePrintJob(int queueNo, PrintJob printJob) {    
        // Full release path: skip if released within the last hour, add the banner, move the job
        // to the next position, mark it released, record the time, notify the processing thread,
        // and resume the job.
        int jobNo = printJob.getJobNo();
        PrintQueue printQueue = getPrintQueue(queueNo);

        // The duplicate check runs before the null-queue check, so a recently released job returns
        // quietly even if its queue can no longer be found.
        if (checkIfAlreadyReleased(queueNo, jobNo)) {
            return;
        }
        
        if (printQueue == null) {
            throw new RuntimeException("q" + queueNo + " not found");
        }
        
        String queuename = printQueue.getQueueName();
        IPrinter printer = PrinterFactory.getPrinter(getPrintSpooler());
        int position = -1;
        try {
            // The banner is inserted before resumeJob so the spooler prints the rewritten spool
            // file.
            insertBannerInto(queueNo, printJob);
            position = setJobPosition(queueNo, jobNo);
            setJobState(queueNo, jobNo, JobState.Release);
            // Example: queue 3, job 42 gives key 3 * 10000 + 42 = 30042, the same key
            // checkIfAlreadyReleased builds.
            Integer queueJobKey = queueNo * 10000 + jobNo;
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // The time is stored before resumeJob, so a failure in the steps after it still blocks
            // another release of this job for an hour.
            recentlyReleasedJobs.put(queueJobKey, now);
            log.info("Releasing q" + queueNo + " job " + jobNo + " with position " + position);
            // processThread must already be started by run; if it is null, the exception is caught
            // and logged as a failed release.
            processThread.addNotifyPrintJobRelease(printJob);
            printer.open(queuename);
            printer.resumeJob(jobNo);
            printer.close();

        } catch (Exception e) {
            log.warn("Failed to release print job " + jobNo + " in queue " + queueNo, e);
        }
    }
    
    /**
     * Returns true only if the job was released less than an hour ago; 1000 * 60 * 60 = 3,600,000
     * ms, so a release 61 minutes old is allowed again.
     */
    private boolean checkIfAlreadyReleased(int queueNo, int jobNo) {
        Integer queueJobKey = queueNo * 10000 + jobNo;
        Timestamp now = new Timestamp(System.currentTimeMillis());
        if (recentlyReleasedJobs.get(queueJobKey) != null) {
            Timestamp releasedTime = recentlyReleasedJobs.get(queueJobKey);
            long diffTime = now.getTime() - releasedTime.getTime();
            if (diffTime > 1000 * 60 * 60) {
                return false;
            } else {
                if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                {
                    log.debug("Previously released q" + queueNo + " Job " + jobNo + "; no need to release again!");
                }
                return true;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Releases the specified print job.
     *
     * @param queueNo the queue number for the job to release.
     * @param jobNo the number of the job to release.
     */
    public void releasePrintJob(int queueNo, int jobNo) {
        try {
            // Lock out the cleanup process while the information about this
            // print
            // job is pulled from GTX
            if (cleanupThread != null) {
                // Cleanup is paused so it cannot act on this job while its data is fetched and
                // released; the finally block always resumes it.
                cleanupThread.pauseCleanup();
            }

            try {
                PrintJob printJob = AgentToGTXClientBean.getInstance().getCurrentPrintJob(
                        getPrintServerKey(),
                        queueNo,
                        jobNo);
                releasePrintJob(queueNo, printJob);
            } catch (Exception e) {
                log.warn("Failed to retrieve for release - q" + queueNo + " job " + jobNo, e);
            }
        } finally {
            // Allow cleanup processes to resume
            if (cleanupThread != null) {
                cleanupThread.resumeCleanup();
            }
        }
    }

    /**
     * Cancels the specified print job.
     *
     * @param queueno the queue number for the job to cancel.
     * @param jobno the number of the job to cancel.
     */
    public void cancelPrintJob(int queueno, int jobno) {
        try {
            // Lock out the cleanup process while this print job is cancelled
            if (cleanupThread != null) {
                cleanupThread.pauseCleanup();
            }

            // An unknown queue throws here, outside the inner catches, but the finally block still
            // resumes cleanup before the exception leaves.
            String queuename = getPrintQueue(queueno).getQueueName();
            IPrinter printer = PrinterFactory.getPrinter(getPrintSpooler());
            try {
                printer.open(queuename);

                try {
                    // The tracker entry is dropped before the spooler cancel, so monitors do not
                    // keep processing a job that is being cancelled.
                    setJobState(queueno, jobno, null);
                    printer.cancelJob(jobno);
                } catch (Exception e) {
                    log.warn("Failed to cancel q" + queueno + " job " + jobno, e);
                }

                printer.close();
            } catch (Exception ex) {
                log.warn("Failed to open printer " + queuename + " to cancel job " + jobno, ex);
            }
        } finally {
            if (cleanupThread != null) {
                cleanupThread.resumeCleanup();
            }
        }
    }

    /**
     * Retrieve job count for the queue with the specified name.
     *
     * @param queueName the name of the queue for which to obtain the job count.
     *
     * @return the number of jobs in the queue, or 0 if an error occurred when
     * getting the count.
     */
    public int getJobCount(String queueName) {
        int jobCount = 0;
        IPrinter printer = null;

        try {
            printer = PrinterFactory.getPrinter(getPrintSpooler());
            printer.open(queueName);
            jobCount = printer.getJobList().length;
        } catch (Exception ex) {
            log.error("Failed to open printer " + queueName + " for job count - returning "
                    + jobCount + " jobs: " + ex.getMessage(), ex);
        } finally {
            if (printer != null) {
                try {
                    printer.close();
                } catch (Exception e) {
                    log.error("Failed to close printer " + queueName + ": " + e.getMessage(), e);
                }
            }
        }

        return jobCount;
    }    
    
    /**
     * Resets the next job position of every queue that has a state tracker; the job count is only
     * read for the log line and does not affect the reset.
     */
    public void resetJobPositionsForAllQueues() {
        PrintQueue nextPrintQueue = null;
        for (PrintJobStateTracker stateTracker : getPrintJobStateTrackers()) {
            nextPrintQueue = getPrintQueue(stateTracker.getQueueNo());
            if (nextPrintQueue != null) {
                // Stays -1 in the log only if getJobCount throws, which its own catch normally
                // prevents.
                int printerJobCount = -1;
                try {
                    printerJobCount = getJobCount(nextPrintQueue.getQueueName());
                } catch (Exception ex) {
                    log.warn("Error retrieving job count for queue: " + nextPrintQueue.getQueueName()
                            + " - " + ex.getMessage(), ex);
                }
                log.info("q" + nextPrintQueue.getQueueNo() + " (" + nextPrintQueue.getQueueName()
                        + ") has " + printerJobCount + " jobs - job position resetting to "
                        + 0);
                nextPrintQueue.resetNextAvailableJobPosition();                
            }
        }
    }

    /**
     * Lists the job numbers currently in each monitorable queue's local spooler, keyed by queue
     * number; queues that cannot be opened or listed are left out.
     */
    public Map<Integer, List<Integer>> generateJobsPerQueueMap() {

        Map<Integer, List<Integer>> queueToJobNosMap = new HashMap<Integer, List<Integer>>();

        // One printer object is reused, opened for each queue in turn.
        IPrinter printer = PrinterFactory.getPrinter(getPrintSpooler());

        for (PrintQueue printQueue : getAllQueues()) {
            if (isMonitorable(printQueue)) {
                // Query each queue for print jobs, and add it to our
                // list by queue to
                // be forced as active in GTX
                try {
                    printer.open(printQueue.getQueueName());
                } catch (RuntimeException ex) {
                    // A queue whose printer cannot be opened is skipped and gets no entry in the
                    // map.
                    continue;
                }

                try {
                    List<Integer> jobNoList = new ArrayList<Integer>();
                    JobInfo2[] jobinfos = printer.getJobList();
                    if (jobinfos != null && jobinfos.length > 0) {                                                  
                        for (JobInfo2 jobinfo : jobinfos) {
                            // On Windows, jobs whose status shows Printed are cancelled instead of
                            // listed, so they are not treated as active; the OS check comes from
                            // detectPrintSpoolerType, not the configured spooler.
                            if (detectPrintSpoolerType().equals(PrintSpoolerType.Windows) &&
                                    JobStatus.Printed.isSet(jobinfo.getStatusBits())) {
                                printer.cancelJob(jobinfo.getJobId());
                            } else {
                                jobNoList.add((int) jobinfo.getJobId());
                            }
                        }
                    }

                    // An empty list is still stored, marking a queue that was read successfully
                    // but holds no jobs.
                    queueToJobNosMap.put(printQueue.getQueueNo(), jobNoList);

                    printer.close();
                } catch (Exception ex) {
                    log.warn("Failed to get job list for queue " + printQueue.getQueueName()
                            + " - ignoring this queue: " + ex.getMessage());
                }
            }
        }

        return queueToJobNosMap;
    }

    public CUPSMonitor getCUPSMonitor() {
        return cupsMonitor;
    }
    
    /**
     * Chooses by operating system name alone: Windows for any name starting with "Windows", CUPS
     * for every other system; LPRng is never returned here.
     */
    private PrintSpoolerType detectPrintSpoolerType() {
        if (System.getProperty("os.name").startsWith("Windows")) {
            return PrintSpoolerType.Windows;
        } else {
            return PrintSpoolerType.CUPS;
        }
    }

    public MobileServiceAccount getMobileServiceAccount() {
        return mobileServiceAccount;
    }

    public MobileServiceType getMobileServiceType() {
        return mobileServiceType;
    }

    /**
     * Requires a registered print server; before registration this throws NullPointerException.
     */
    public String getMobileServiceLogin() {
        return printServer.getMobileConnectorPName();
    }

    public BreezyApiClient getBreezyApiClient() {
        return breezyApiClient;
    }

    /**
     * The API clients are set from outside; loadMobileServiceAccount can later reset them to null
     * when the account changes.
     */
    public void setBreezyApiClient(BreezyApiClient breezyApiClient) {
        this.breezyApiClient = breezyApiClient;
    }

    public EprintitApiClient getEprintitApiClient() {
        return eprintitApiClient;
    }

    public void setEprintitApiClient(EprintitApiClient eprintitApiClient) {
        this.eprintitApiClient = eprintitApiClient;
    }
}
