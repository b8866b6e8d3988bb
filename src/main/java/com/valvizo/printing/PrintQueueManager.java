package com.valvizo.printing;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ClientSettingsQueueDataBean;
import com.valvizo.databean.DequeuedJobDataBean;
import com.valvizo.databean.LoadBalanceGroupDataBean;
import com.valvizo.databean.NetZcomQueueDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PayStationQueuesDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ServerQueue;
import com.valvizo.printercatalog.PrinterCatalogManager;
import com.valvizo.snmp.PrinterStatus;
import com.valvizo.snmp.SnmpData;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.Email;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.QueueType;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientSettingsQueue;
import com.valvizo.value.LoadBalanceGroup;
import com.valvizo.value.NetZcomQueue;
import com.valvizo.value.PayStation;
import com.valvizo.value.PayStationQueue;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.PrinterCatalog;
import com.valvizo.value.ValviZoClass;
import com.valvizo.xmlrpc.GtxToAgentClientBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The print queue manager facilitates operations for working with print queues
 * and load balancing groups. Generally methods for managing tasks involving
 * more than one database object will be added here.
 * 
 */
public class PrintQueueManager {

    private static final Logger log = LoggerFactory.getLogger(PrintQueueManager.class);

    /**
     * Deletes the print queue specified by the parameters, or returns a result
     * detailing what needs to be done before you can delete the print queue.
     * After the delete-result is returned, you can check whether a forced
     * delete is allowed to know whether this method needs to be called a
     * second time to actually delete the queue.
     * 
     * @param printServerKey
     *            the print queue to be deleted
     * @param queueNo
     *            the print queue to be deleted
     * @param secondDelete
     *            if true, this will delete the print queue regardless of any
     *            warnings that would normally prevent a delete operation
     * @return a delete result; never null
     */
    public DeleteResult deletePrintQueue(int printServerKey, int queueNo, boolean secondDelete)
            throws DataAccessException {

        // A key or number of -1 means no queue was chosen; this is rejected before any work unit
        // is opened.
        if (printServerKey == -1 || queueNo == -1) {
            return DeleteResult.getNotDeletedResult("No print queue specified to be deleted.");
        }

        // A fresh work unit so the queue delete, the detach steps and the job purges commit or
        // roll back together; the finally block always ends it, including on the early returns.
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        // collects warnings that a second delete bypasses
        List<String> deleteResultWarnings = new ArrayList<String>();
        // return object
        DeleteResult result = new DeleteResult();
        try {
            sqlWorkUnit.begin();

            PrintQueueDataBean printQueueData = new PrintQueueDataBean(sqlWorkUnit);
            PrintQueue printQueue = printQueueData.getPrintQueue(printServerKey, queueNo);
            if (printQueue == null) {
                return DeleteResult.getNotDeletedResult("Print queue not found to be deleted.");
            }

            LoadBalanceGroupDataBean lbgData = new LoadBalanceGroupDataBean(sqlWorkUnit);
            // A load balancer queue can never be force-deleted while member queues point at it,
            // whatever secondDelete says; members must be removed first.
            if (printQueue.getQueueType().equals(QueueType.LoadBalancer)) {
                int lbgCount = lbgData.getLoadBalanceGroupCount(printServerKey, queueNo);
                if (lbgCount > 0) {
                    // this queue is the load-balancer for one or more queues;
                    // you have to remove them first in the UI
                    return DeleteResult.getNotDeletedResult("Cannot delete load balancer "
                            + printQueue.getQueueName() + " because it has " + lbgCount
                            + " print queue(s) attached to it.");
                }
            } else {
                // A non-balancer queue may be a member of a group; on the second delete the
                // membership row is marked deleted rather than removed.
                LoadBalanceGroup lbg = lbgData.getLoadBalanceGroup(printServerKey, queueNo);
                if (lbg != null) {
                    if (secondDelete) {
                        lbg.setDeleted(true);
                        lbgData.persist(lbg);
                    } else {
                        // The warning names the balancer this queue belongs to, looked up by the
                        // balancer's own server key and queue number.
                        PrintQueue loadBalancer =
                                printQueueData.getPrintQueue(lbg.getLoadBalancerPrintServerKey(), lbg.getLoadBalancerQueueNo());
                        deleteResultWarnings.add(printQueue.getQueueName() + " belongs to the " + loadBalancer.getQueueName()
                                + " load balancer.");
                    }
                }
            }

            PayStationQueuesDataBean paystationQueuesData = new PayStationQueuesDataBean(sqlWorkUnit);
            List<PayStationQueue> payStationQueueList = paystationQueuesData.getPayStationQueues(printServerKey, queueNo);
            // Only the first attached ReleaseStation is named in the warning, but the second
            // delete detaches the queue from every pay station.
            if (payStationQueueList.size() > 0) {
                PayStationQueue payStationQueue = payStationQueueList.get(0);
                PayStationDataBean paystationData = new PayStationDataBean(sqlWorkUnit);
                PayStation payStation = paystationData.getPayStation(payStationQueue.getPayStationAccountKey());
                if (secondDelete) {
                    paystationQueuesData.detachPrintQueuesFromPayStation(printServerKey, queueNo);
                } else {
                    deleteResultWarnings.add(printQueue.getQueueName() + " is attached to the " + payStation.getAccountID()
                            + " ReleaseStation.");
                }
            }

            // check netZcom queues table, remove queue from all netZcom
            // instances
            NetZcomQueueDataBean netZcomQueueDataBean = new NetZcomQueueDataBean();
            List<NetZcomQueue> netZcomQueueList = netZcomQueueDataBean.getNetZcomQueue(printServerKey, queueNo);
            if (netZcomQueueList.size() > 0) {
                if (secondDelete) {
                    netZcomQueueDataBean.detachPrintQueueFromNetZcom(printServerKey, queueNo);
                } else {
                    deleteResultWarnings.add(printQueue.getQueueName() + " is attached to netZtouch Devices.");
                }
            }

            // check ClientSettingsQueue table,remove queue from webclient app
            // instances
            ClientSettingsQueueDataBean clientSettingsQueueDataBean = new ClientSettingsQueueDataBean();
            List<ClientSettingsQueue> clientSettingsQueueList =
                    clientSettingsQueueDataBean.getClientSettingsQueue(printServerKey, queueNo);
            if (clientSettingsQueueList.size() > 0) {
                if (secondDelete) {
                    clientSettingsQueueDataBean.detachPrintQueueFromClientSettings(printServerKey, queueNo);
                } else {
                    deleteResultWarnings.add(printQueue.getQueueName() + " is attached to WebClient.");
                }
            }

            // A queue can be the primary printer of a pay station even when it is not in its queue
            // list, so this is checked separately from the attachments above.
            PayStationDataBean payStationData = new PayStationDataBean(sqlWorkUnit);
            List<String> payStationNameList = payStationData.getPayStationNamesWithPrimaryQueue(printServerKey, queueNo);
            if (payStationNameList.size() > 0) {
                String payStationName = payStationNameList.get(0);
                if (secondDelete) {
                    payStationData.removePrimaryPrinter(printServerKey, queueNo);
                } else {
                    deleteResultWarnings.add(printQueue.getQueueName() + " is the primary queue of the " + payStationName
                            + " ReleaseStation.");
                }
            }

            DequeuedJobDataBean dequeuedJobDataBeanJobData = new DequeuedJobDataBean(sqlWorkUnit);
            int dequeuedJobCount = dequeuedJobDataBeanJobData.getDequeuedPrintJobCount(printServerKey, queueNo);
            if (dequeuedJobCount > 0) {
                if (secondDelete) {
                    dequeuedJobDataBeanJobData.purgeQueuePrintJobs(printServerKey, queueNo);
                } else {
                    deleteResultWarnings.add(printQueue.getQueueName() + " has " + dequeuedJobCount
                            + " dequeued jobs that need to be purged.");
                }
            }

            // Any warning stops the delete on the first call; nothing has been changed yet at this
            // point because every change above is guarded by secondDelete.
            if (deleteResultWarnings.size() > 0) {
                String deleteWarnings =
                        "Pressing Delete again will delete " + printQueue.getQueueName()
                                + " and bypass the warnings below:";
                for (String warning : deleteResultWarnings) {
                    // Each warning goes on its own line after the header, for example header, then
                    // one line per attached device or group.
                    deleteWarnings += '\n' + warning;
                }

                result.setMessage(deleteWarnings);
                result.setForceDeleteAllowed(true);
                return result;
            }

            // delete all the waiting jobs
            PrintJobDataBean printJobData = new PrintJobDataBean(sqlWorkUnit);
            printJobData.deleteCurrentJobs(printServerKey, queueNo);

            PrinterCatalogDataBean printerCatalogData = new PrinterCatalogDataBean(sqlWorkUnit);
            PrinterCatalog printerCatalog = printerCatalogData.getPrinterCatalog(printServerKey, queueNo);
            if (printerCatalog != null) {
                PrinterCatalogManager printerCatalogManager = new PrinterCatalogManager();
                printerCatalogManager.deleteCatalogAndInstructions(printerCatalog, sqlWorkUnit);
            }

            // The queue row is soft-deleted by flag, not removed.
            printQueue.setDeleted(true);
            printQueue = printQueueData.persist(printQueue);
            return DeleteResult.getYesDeletedResult("Print Queue " + printQueue.getQueueName()
                    + " has been successfully deleted.", printQueue);
        } catch (DataAccessException ex) {
            // Only data access failures are marked for rollback; other runtime exceptions still
            // pass through end() without this mark.
            sqlWorkUnit.rollbackOnEnd();
            throw ex;
        } finally {
            sqlWorkUnit.end();
        }
    }

    /**
     * Copies the source queue over the target queue's settings.
     * 
     * @param sourcePrintServerKey
     *            the printserverKey for source queue
     * @param sourceQueueNo
     *            the queueno for source queue
     * @param targetPrintServerKey
     *            the printserverKy for target queue
     * @param targetQueueNo
     *            the queueno for target queue
     */
    public void copyPrintQueueSettings(int sourcePrintServerKey, int sourceQueueNo, int targetPrintServerKey, int targetQueueNo)
            throws DataAccessException {
        // Source and target are read and written without a shared work unit.
        PrintQueueDataBean queueData = new PrintQueueDataBean();
        PrintQueue targetQueue = queueData.getPrintQueue(targetPrintServerKey, targetQueueNo);
        if (targetQueue == null) {
            throw new DataAccessException("Copy queue settings can only be used for existing queues");
        }

        PrintQueue printQueue = queueData.getPrintQueue(sourcePrintServerKey, sourceQueueNo);
        // The source object is retargeted to the target's keys and name, so persisting overwrites
        // the target row with the source settings while the target keeps its identity and name.
        printQueue.setPrintServerKey(targetPrintServerKey);
        printQueue.setQueueNo(targetQueueNo);
        printQueue.setQueueName(targetQueue.getQueueName());
        queueData.persist(printQueue);

    }

    /**
     * Notify the queue's print agent that the configuration has changed so it
     * can refresh its queues.
     * 
     * @param printQueue
     *            the queue that has changed.
     * @return the name of the print server notified, or null if notifying
     *         failed.
     */
    public String notifyAgentOfQueueChanges(PrintQueue printQueue) {
        String result;
        String printServerName;
        // Any failure, including an unknown print server, is logged and turned into a null result
        // so a failed refresh never blocks the caller.
        try {
            PrintServerDataBean printServerData = new PrintServerDataBean();
            PrintServer printServer = printServerData.getPrintServerByKey(printQueue.getPrintServerKey());
            printServerName = printServer.getPrintServerName();
            GtxToAgentClientBean agentClient = new GtxToAgentClientBean(printServerName);
            agentClient.refreshQueues();
            result = printServerName;
        } catch (Exception ex) {
            // not a show-stopper; just log it
            log.info("Notify Agent of queue " + printQueue.getQueueName() + " changing failed: " + ex.toString());
            result = null;
        }
        return result;
    }

    /**
     * Updates print queue driver names to match the queue/driver names from the
     * print server.
     * 
     * @param printServerKey
     *            the print server the names were reported by
     * @param printerNameToDriverNameMap
     *            the printer/driver name map; can be empty but never null
     */
    public void updatePrintQueueDriverNames(int printServerKey, Map<String, String> printerNameToDriverNameMap)
            throws DataAccessException {
        // An empty report returns early; without this every stored queue would be marked Disabled.
        if (printerNameToDriverNameMap.size() == 0) {
            return;
        }

        PrintServer printServer = new PrintServerDataBean().getPrintServerByKey(printServerKey);
        PrintQueueDataBean printQueueData = new PrintQueueDataBean();
        // map indexed by the queues found on the server
        Map<String, PrintQueue> builtQueueNameToQueueMap = new HashMap<String, PrintQueue>();

        /*
         * Section one: setting driver name in database based on printer name
         * and driver name reported by the agent.
         */
        List<PrintQueue> databaseQueueList = printQueueData.getPrintQueues(printServerKey);
        for (PrintQueue databaseQueue : databaseQueueList) {
            String databaseQueueName = databaseQueue.getQueueName().trim();
            // Each queue is indexed first under its trimmed database name, then also under the
            // agent's spelling when matched, so section two finds it either way.
            builtQueueNameToQueueMap.put(databaseQueueName, databaseQueue);

            String agentPrinterName = null;
            String agentDriverName = null;
            // printer names are matched case-insensitively, so loop through
            // the entries
            for (String printerName : printerNameToDriverNameMap.keySet()) {
                // Matching ignores case; the first agent name that matches wins if the agent
                // reports names differing only by case.
                if (printerName.equalsIgnoreCase(databaseQueueName)) {
                    agentDriverName = printerNameToDriverNameMap.get(printerName);
                    agentPrinterName = printerName;
                    break;
                }
            }
            // A queue the agent no longer reports is disabled, not deleted, so its settings
            // survive if it reappears.
            if (agentPrinterName == null) {
                // queue is no longer reported by the agent
                if (!databaseQueue.getPrintQueueState().equals(PrintQueueState.DISABLED)) {
                    printQueueData.updatePrintQueueState(databaseQueue.getPrintServerKey(), databaseQueue.getQueueNo(),
                            PrintQueueState.DISABLED);
                    log.info("Changed queue " + databaseQueue.getQueueName() + " on print server " + printServerKey
                            + " to Disabled.");
                }
            } else if (!StrUtil.isEmpty(agentDriverName)
                    && !agentDriverName.trim().equalsIgnoreCase(databaseQueue.getDriverName().trim())
                    // a driver name of * is left as it is
                    && !databaseQueue.getDriverName().trim().equals("*")) {
                printQueueData.updatePrintQueueDriverName(databaseQueue.getPrintServerKey(), databaseQueue.getQueueNo(),
                        agentDriverName);
            }
            if (agentPrinterName != null) {
                // in case there is a variance of case between the server and
                // the database, always get the agent's queue name instead
                builtQueueNameToQueueMap.put(agentPrinterName, databaseQueue);
            }
        } // end importing data from the database

        /*
         * Section two: adding new queues from server-returned map, and
         * re-enabling disabled queues that reappeared.
         */
        for (Map.Entry<String, String> stringStringEntry : printerNameToDriverNameMap.entrySet()) {
            // Agent names with no matching queue become new queues, starting Inactive so they are
            // not used until configured.
            if (builtQueueNameToQueueMap.get(stringStringEntry.getKey()) == null) {
                // add non-existent queue
                PrintQueue printQueue = new PrintQueue();
                printQueue.setDriverName(stringStringEntry.getValue());
                printQueue.setQueueName(stringStringEntry.getKey());
                printQueue.setPrintQueueState(PrintQueueState.INACTIVE);
                printQueue.setPrintServerKey(printServerKey);
                printQueueData.persist(printQueue);
                log.info("Added new queue " + stringStringEntry.getKey() + " from print server " + printServer.getPrintServerName());
            } else {
                // update queue if it was disabled to avoid accidental missing
                // queues later.
                PrintQueue dbPrintQueue = builtQueueNameToQueueMap.get(stringStringEntry.getKey());
                // A queue that reappears is moved from Disabled back to Inactive, not to Active.
                if (dbPrintQueue.getPrintQueueState().equals(PrintQueueState.DISABLED)) {
                    printQueueData.updatePrintQueueState(printServerKey, dbPrintQueue.getQueueNo(), PrintQueueState.INACTIVE);
                    log.info("Changed queue " + stringStringEntry.getKey() + " on print server " + printServer.getPrintServerName()
                            + " from Disabled to Inactive");
                }

                // check the case of the queue name
                if (!dbPrintQueue.getQueueName().equals(stringStringEntry.getKey())) {
                    if (log.isDebugEnabled()) {
                        log.debug("changing queue " + dbPrintQueue.getQueueName() + " to " + stringStringEntry.getKey()
                                + " on print server " + printServer.getPrintServerName());
                    }
                    dbPrintQueue.setQueueName(stringStringEntry.getKey());
                    printQueueData.persist(dbPrintQueue);
                }
            }
        }
    }

    /**
     * Updates this server's queue's printer status, tray names, and tray media
     * levels. If the status changed to an unavailable one and an admin is set
     * up to be notified for the queue, an email is sent to the admin.
     * 
     * @param printServerKey
     *            the print server key we are profiling
     * @param queueNoStatusMap
     *            a mapping of the queue numbers and each status
     */
    public void updateLastStatiiAndNotify(int printServerKey, Map<Integer, Object> queueNoStatusMap) throws DataAccessException {
        List<ServerQueue> queues = new ServerQueueDataBean().getServerQueuesByPrintServerKey(printServerKey);
        for (ServerQueue serverQueueValue : queues) {
            // get the status from the agent
            PrinterStatus printerStatus = null;
            // Queues with no entry in the map keep the text "Unknown" and no printer status.
            String textStatus = "Unknown";
            Integer mapKey = serverQueueValue.getQueueNo();
            if (queueNoStatusMap.containsKey(mapKey)) {
                // The agent may send either plain text or a full PrinterStatus; any other type is
                // logged and the queue is skipped without an update.
                if (queueNoStatusMap.get(mapKey) instanceof String) {
                    textStatus = (String) queueNoStatusMap.get(mapKey);
                } else if (queueNoStatusMap.get(mapKey) instanceof PrinterStatus) {
                    printerStatus = (PrinterStatus) queueNoStatusMap.get(mapKey);
                    textStatus = printerStatus.getConsoleText();
                } else {
                    log.warn("Unsupported printer status data type" + queueNoStatusMap.get(mapKey).toString());
                    continue;
                }
            }
            // A PrinterStatus can yield null console text, which is treated as "Unknown".
            if (textStatus == null) {
                textStatus = "Unknown";
            } else {
                textStatus = textStatus.trim(); // there can be leading spaces
            }

            /*
             * logic for printer notification begins next; an email is only
             * sent if the status has changed, someone is configured to receive
             * notifications, and the new status is not an available one.
             */
            boolean isStatusChanged = !serverQueueValue.getLastStatus().equalsIgnoreCase(textStatus);
            boolean canNotify = serverQueueValue.getNotifyAdmin() != null;
            // Availability uses the full status when present, otherwise only the text.
            boolean isAvailable = PrinterStatusManager.getInstance().isStatusAvailable(printerStatus, textStatus);
            if (isStatusChanged && canNotify && !isAvailable) {
                CacheManager.getSystemPolicyCache().getSystemPolicy();
                Email email = Email.getInstance();
                email.send(serverQueueValue.getNotifyAdmin(), "Printer " + serverQueueValue.getQueueName() + " Status is "
                        + textStatus, "Printer " + serverQueueValue.getQueueName() + " (for Server "
                        + serverQueueValue.getPrintServerName() + ") Status is " + textStatus);
            }

            // Now update the queue status for the ServerQueue object's queue by
            // only if the status actually changed
            if (isStatusChanged) {
                PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
                if (printerStatus != null) {
                    printQueueDataBean.updateLastStatus(serverQueueValue.getPrintServerKey(), serverQueueValue.getQueueNo(),
                            textStatus, printerStatus.getTrayNames(), printerStatus.getTrayLevels(), printerStatus.getTrayStatus());
                } else {
                    printQueueDataBean.updateLastStatus(serverQueueValue.getPrintServerKey(), serverQueueValue.getQueueNo(),
                            textStatus, "", "", "");
                }
            }
        }
    }

    /**
     * Returns an SNMP data object for each queue of the server.
     * 
     * @param printServerKey
     *            the server to interrogate
     * @return the SNMP data for each queue, keyed by queue number
     */
    public Map<Integer, SnmpData> getQueueSnmpDataForServer(int printServerKey) throws DataAccessException {
        List<PrintQueue> queueList = new PrintQueueDataBean().getPrintQueues(printServerKey);
        // Keyed by queue number; the map is sized to the queue count.
        Map<Integer, SnmpData> queueSnmpMap = new HashMap<Integer, SnmpData>(queueList.size());
        for (PrintQueue nextQueue : queueList) {
            SnmpData snmpData = new SnmpData(nextQueue);
            queueSnmpMap.put(nextQueue.getQueueNo(), snmpData);
        }
        return queueSnmpMap;
    }

    /**
     * Wraps PrintQueueDataBean.getPrintQueues().
     * 
     * @return a queueNo:printQueue mapping for easy access
     */
    public Map<Integer, PrintQueue> getQueueNoToPrintQueueMap(int printServerKey) throws DataAccessException {
        PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
        List<PrintQueue> allPrintQueuesList = printQueueDataBean.getPrintQueues(printServerKey);

        Map<Integer, PrintQueue> queueNoToQueueMap = new HashMap<Integer, PrintQueue>(allPrintQueuesList.size());
        for (PrintQueue nextPrintQueue : allPrintQueuesList) {
            queueNoToQueueMap.put(nextPrintQueue.getQueueNo(), nextPrintQueue);
        }
        return queueNoToQueueMap;
    }

    /**
     * Gets a queueNo-to-usersWaiting mapping. This is not an optimized query as
     * it goes to the database once per queue to get the distinct users with
     * current jobs.
     * 
     * @param printServerKey
     *            the server key to get users waiting for
     * @return the queueNo-to-usersWaiting mapping
     * @throws DataAccessException
     *             if the database access fails
     */
    public Map<Integer, Integer> getQueueNoToUsersWaitingMap(int printServerKey) throws DataAccessException {
        PrintQueueDataBean printQueueData = new PrintQueueDataBean();
        List<PrintQueue> allPrintQueuesList = printQueueData.getPrintQueues(printServerKey);

        Map<Integer, Integer> queueNoToUsersWaitingMap = new HashMap<Integer, Integer>(allPrintQueuesList.size());
        PrintJobDataBean printJobData = new PrintJobDataBean();
        for (PrintQueue nextPrintQueue : allPrintQueuesList) {
            // One query per queue; the value is the number of distinct users with current jobs,
            // zero when none.
            List<String> uniqueUserList = printJobData.getDistinctCurrentUsersInQueue(printServerKey, nextPrintQueue.getQueueNo());
            queueNoToUsersWaitingMap.put(nextPrintQueue.getQueueNo(), uniqueUserList.size());
        }
        return queueNoToUsersWaitingMap;
    }

    /**
     * @return a queueNo-to-jobsWaiting mapping. If no mapping exists for the
     *         queue number, then there are no jobs waiting for that queue or
     *         the queue has been deleted.
     */
    public Map<Integer, Integer> getQueueNoToJobsWaitingMap(int printServerKey) throws DataAccessException {
        PrintQueueDataBean printQueueData = new PrintQueueDataBean();
        List<PrintQueue> allPrintQueuesList = printQueueData.getPrintQueues(printServerKey);

        Map<Integer, Integer> queueNoToJobsWaitingMap = new HashMap<Integer, Integer>(allPrintQueuesList.size());
        PrintJobDataBean printJobData = new PrintJobDataBean();
        for (PrintQueue nextPrintQueue : allPrintQueuesList) {
            int activeJobs = printJobData.getCountOfActiveJobs(printServerKey, nextPrintQueue.getQueueNo());
            queueNoToJobsWaitingMap.put(nextPrintQueue.getQueueNo(), activeJobs);
        }
        return queueNoToJobsWaitingMap;
    }

    /**
     * @return a queueNo-to-pagesWaiting mapping. If no mapping exists for the
     *         queue number, then there are no jobs waiting for that queue or
     *         the queue has been deleted.
     */
    public Map<Integer, Integer> getQueueNoToPagesWaitingMap(int printServerKey) throws DataAccessException {
        PrintQueueDataBean printQueueData = new PrintQueueDataBean();
        List<PrintQueue> allPrintQueuesList = printQueueData.getPrintQueues(printServerKey);

        Map<Integer, Integer> queueNoToPagesWaitingMap = new HashMap<Integer, Integer>(allPrintQueuesList.size());
        PrintJobDataBean printJobData = new PrintJobDataBean();
        for (PrintQueue nextPrintQueue : allPrintQueuesList) {
            int totalPages = printJobData.getPageCountOfActiveJobs(printServerKey, nextPrintQueue.getQueueNo());
            queueNoToPagesWaitingMap.put(nextPrintQueue.getQueueNo(), totalPages);
        }
        return queueNoToPagesWaitingMap;
    }

    /**
     * Helper method; gets a map of loadBalancerPrintQueue instances that map to
     * load balance group instances they serve. The load balance queue object
     * acts as the parent object for the group.
     * <p>
     * This method performs three queries.
     * 
     * @return A mapping of the load balancer print queues to their group;
     *         never null.
     * @throws AppException
     *             if any error occurs or if cross-server load balancing is
     *             attempted
     */
    public Map<PrintQueue, List<LoadBalanceGroup>> getLoadBalancerPrintQueueToLoadBalanceGroupListMap(int printServerKey)
            throws AppException {
        PrintQueueDataBean printQueueData = new PrintQueueDataBean();
        LoadBalanceGroupDataBean lbgDataBean = new LoadBalanceGroupDataBean();
        List<PrintQueue> loadBalancerPrintQueueList = printQueueData.getPrintQueues(printServerKey, QueueType.LoadBalancer);
        List<LoadBalanceGroup> lbgBalancerList = lbgDataBean.getLoadBalancerList(printServerKey);

        // This is a third lookup used to turn a group's balancer queue number into its queue
        // object.
        Map<Integer, PrintQueue> queueNoToQueueMap = getQueueNoToPrintQueueMap(printServerKey);
        // returnable map; initialize with queue entries from load balancer
        // queue list
        Map<PrintQueue, List<LoadBalanceGroup>> balancerQueueToLBGListMap = new HashMap<PrintQueue, List<LoadBalanceGroup>>(
                lbgBalancerList.size());
        // Every balancer queue gets an entry, with an empty list when no group points to it.
        for (PrintQueue nextPrintQueue : loadBalancerPrintQueueList) {
            balancerQueueToLBGListMap.put(nextPrintQueue, new ArrayList<LoadBalanceGroup>());
        }

        for (LoadBalanceGroup nextLBG : lbgBalancerList) {
            // Both ends of every group must be on this server; one cross-server group fails the
            // whole call.
            if (nextLBG.getLoadBalancerPrintServerKey() != printServerKey
                    || nextLBG.getLoadBalancedPrintServerKey() != printServerKey) {
                // cross-server load balancing is rejected
                throw new AppException("Cross-server load balancing is not supported yet.");
            }

            // at this point, we're guaranteed same-server queuing
            PrintQueue nextBalancerQueue = queueNoToQueueMap.get(nextLBG.getLoadBalancerQueueNo());
            // A balancer number not in the balancer query still gets a new list here, keyed by
            // whatever the lookup returned.
            List<LoadBalanceGroup> nextLBGList = balancerQueueToLBGListMap.get(nextBalancerQueue);

            if (nextLBGList == null) {
                nextLBGList = new ArrayList<LoadBalanceGroup>();
            }

            nextLBGList.add(nextLBG);
            balancerQueueToLBGListMap.put(nextBalancerQueue, nextLBGList);
        }

        return balancerQueueToLBGListMap;
    }

    /**
     * @return A list of print queues attached to the ReleaseStation.
     */
    public List<PrintQueue> getAttachedPayStationQueues(int payStationKey) throws DataAccessException {
        List<PayStationQueue> payStationQueues = new PayStationQueuesDataBean().getPayStationQueues(payStationKey);
        PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();

        List<PrintQueue> printQueues = new ArrayList<PrintQueue>();
        for (PayStationQueue payStationQueue : payStationQueues) {
            // One query per attached queue; a queue not found is added as null.
            PrintQueue printQueue = printQueueDataBean.getPrintQueue(payStationQueue.getPrintServerKey(), payStationQueue.getQueueNo());
            printQueues.add(printQueue);
        }
        return printQueues;
    }

    /**
     * Determines whether a user can use a server queue to release a print job.
     * 
     * @param serverQueue
     *            the server queue object to access
     * @param token
     *            the user's token; passthrus return null; if this is an
     *            anonymous request, the only option is that the queue has to be
     *            accessible using service-managed codes
     * @return false if the user cannot release a print job; true if the queue
     *         can view, submit, and release print jobs
     */
    public boolean hasReleasePermission(ServerQueue serverQueue, ValviZoUserToken token) {
        return hasReleasePermission(serverQueue.getPrintServerKey(), serverQueue.getQueueNo(), token);
    }

    /**
     * Checks release permission for a queue given by its print server key and
     * queue number.
     * 
     * @param printServerKey
     *            the print server to check
     * @param queueNo
     *            the print queue to check
     * @param userToken
     *            the user's token; passthrus return null; if this is an
     *            anonymous request, the only option is that the queue has to be
     *            accessible using service-managed codes
     * @return the same contract as hasReleasePermission(ServerQueue, user)
     */
    public boolean hasReleasePermission(int printServerKey, int queueNo, ValviZoUserToken userToken) {
        // A null token means no user; only access granted to everyone applies.
        if (userToken == null) {
            // no user; fall back to the access granted to everyone
            return hasUserlessAccess(printServerKey, queueNo);
        }

        // System administrators bypass the access list.
        if (userToken.getMembership().isSysAdmin()) {
            return true;
        }

        Set<Integer> aclSet =
                CacheManager.getPrintQueueACLCache().getPrintQueueACLSet(QueueKeyUtil.getQueueKey(printServerKey, queueNo));
        // if nothing is defined, the code is system managed and we allow access
        if (aclSet.isEmpty()) {
            return true;
        }

        // check for user's ACL membership
        for (int userClassKey : userToken.getMembership().getUserClassKeys()) {
            if (aclSet.contains(userClassKey)) {
                return true;
            }
        }
        for (int systemClassKey : userToken.getMembership().getSystemClassKeys()) {
            if (aclSet.contains(systemClassKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Version of hasReleasePermission() for sessions without a user token.
     * 
     * @param printServerKey
     *            the queue to verify
     * @param queueNo
     *            the queue to verify
     * @return true if all users (authenticated or anonymous) have access
     */
    private boolean hasUserlessAccess(int printServerKey, int queueNo) {
        Set<Integer> aclSet =
                CacheManager.getPrintQueueACLCache().getPrintQueueACLSet(QueueKeyUtil.getQueueKey(printServerKey, queueNo));
        // if nothing is defined, the code is system managed and we allow access
        if (aclSet.isEmpty()) {
            return true;
        }

        // Without a user, a non-empty list allows access only when it contains class key 3.
        if (aclSet.contains(ValviZoClass.GUEST_USER_CLASS_KEY)) {
            return true;
        }

        return false;
    }

    /**
     * Helper method that returns active queues for a given print server.
     * 
     * @param printServerKey
     *            the print server to check
     * @return a list of active queues; never null, but can have no size
     */
    public List<PrintQueue> getActiveQueuesForServer(int printServerKey) {
        PrintQueueDataBean printQueueData = new PrintQueueDataBean();
        List<PrintQueue> queueList = null;
        try {
            queueList = printQueueData.getPrintQueues(printServerKey);
        } catch (DataAccessException e) {
            return new ArrayList<PrintQueue>();
        }
        // remove all non-active queues
        for (Iterator<PrintQueue> queueIter = queueList.iterator(); queueIter.hasNext();) {
            PrintQueue queue = queueIter.next();
            if (!queue.getPrintQueueState().equals(PrintQueueState.ACTIVE)) {
                queueIter.remove();
            }
        }
        return queueList;
    }
}
