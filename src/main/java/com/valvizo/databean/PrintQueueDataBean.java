/*
 * Maps rows of the print queue table to PrintQueue objects and back, and keeps a shared print
 * queue cache in step with most reads and writes. Each read builds a QueryDef filtered by server
 * key, status, hidden flag, queue type or page detection type and sorted by queue name. The base
 * class runs it, with the makeDTO override here filling one PrintQueue per row, and the results
 * are then put into the cache. persist checks load-balancing rules, puts every column into an
 * UpdateDef and passes it to persistDTO, which numbers new queues before writing between begin and
 * end. The narrow update methods write a few columns by server key and queue number, then patch
 * any cached instance so cache readers see the new values.
 */
package com.valvizo.databean;

import com.valvizo.acl.PrintQueueACLManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PageCountersData;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.types.BannerPositionType;
import com.valvizo.types.LoadBalanceGroupType;
import com.valvizo.types.PageDetectionType;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.QueueType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.LoadBalanceGroup;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance works through the DatabaseAccessor or SqlWorkUnit given to its constructor, and
 * the helper beans created in persist reuse that same work unit.
 */
public class PrintQueueDataBean extends DataBean {

    private static final Logger log = LoggerFactory.getLogger(PrintQueueDataBean.class);

    public PrintQueueDataBean() {
        super();
    }

    /**
     * Constructor
     */
    public PrintQueueDataBean(DatabaseAccessor otherAccessor) {
        super(otherAccessor);
    }

    /**
     * Lets one SqlWorkUnit be shared across beans, as persist does when it builds the load-balance
     * and ACL beans.
     */
    public PrintQueueDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    /*
     * (non-Javadoc)
     * @see com.valvizo.databean.DataBean#makeDTO(com.valvizo.value.DataTransferObject, java.sql.ResultSet)
     */
    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        // Only PrintQueue instances are filled; any other DTO passed in is left untouched.
        if (dto instanceof PrintQueue) {
            PrintQueue printQueue = (PrintQueue) dto;
            int printServerKey = getInt(rs, PrintQueueTable.PrintServerKey);
            printQueue.setPrintServerKey(printServerKey);
            // A key of zero or below skips the server lookup, so the queue's server name stays
            // unset.
            if (printServerKey > 0) {
                try {
                    // The name comes from a separate PrintServerDataBean. Any exception from it is
                    // swallowed, so a missing or failing server still yields a queue with every
                    // other field filled.
                    PrintServer printServer = new PrintServerDataBean().getPrintServerByKey(printServerKey);
                    if (printServer != null) {
                        printQueue.setServerName(printServer.getPrintServerName());
                    }
                } catch (Exception ex) {
                    // ignored: the server name is optional
                }
            }

            printQueue.setQueueNo(getInt(rs, PrintQueueTable.QueueNo));
            printQueue.setQueueName(getString(rs, PrintQueueTable.QueueName));

            // The stored status text is mapped back with PrintQueueState.find; persist writes the
            // state object itself to the same column.
            printQueue.setPrintQueueState(PrintQueueState.find(getString(rs, PrintQueueTable.Status)));

            printQueue.setDriverName(getString(rs, PrintQueueTable.DriverName));
            // The price sheet ID and auto-discard rule key are read with getIntOptional, unlike
            // the other integer columns, which use getInt.
            printQueue.setPriceSheetID(getIntOptional(rs, PrintQueueTable.PriceSheetID));

            // The AutoDiscardRuleKey column feeds the auto-delete rule key property, and persist
            // writes the same pair back.
            printQueue.setAutoDeleteQRuleKey(getIntOptional(rs, PrintQueueTable.AutoDiscardRuleKey));
            printQueue.setShowAutoDiscarded(getBoolean(rs, PrintQueueTable.ShowAutoDiscarded));
            printQueue.setFreeSkipStation(getBoolean(rs, PrintQueueTable.FreeSkipStation));
            printQueue.setReverseDNS(getBoolean(rs, PrintQueueTable.ReverseDNS));
            printQueue.setUseSpoolUserName(getBoolean(rs, PrintQueueTable.UseSpoolUserName));
            printQueue.setAutoDuplexJobs(getBoolean(rs, PrintQueueTable.AutoDuplex));

            printQueue.setJobExpiry(getInt(rs, PrintQueueTable.JobExpiry));
            printQueue.setPartialPaidExpiry(getInt(rs, PrintQueueTable.PartialPaidExpiry));

            // The page counters column is one string that PageCountersData parses. persist writes
            // it back with getPageCountersAsKeyString, so the two formats must match.
            printQueue.setPageCounters(PageCountersData.generateFrom(getString(rs, PrintQueueTable.PageCounters)));

            printQueue.setTextLPP(getInt(rs, PrintQueueTable.TextLPP));
            printQueue.setOperatingPageCost(getFloat(rs, PrintQueueTable.OperatingPageCost));
            printQueue.setUserIdAdjRegEx(getString(rs, PrintQueueTable.UserIdAdjRegEx));
            printQueue.setNotifyAdmin(getString(rs, PrintQueueTable.NotifyAdmin));
            printQueue.setLastStatus(getString(rs, PrintQueueTable.LastStatus));
            printQueue.setPagePerMinute(getInt(rs, PrintQueueTable.PagePerMinute));
            printQueue.setDetectAdobeBinary(getBoolean(rs, PrintQueueTable.DetectAdobeBinary));

            // The VirtualPrinter column holds the QueueType key. persist writes it with getKey,
            // and the type-specific queries filter on it.
            printQueue.setQueueType(QueueType.find(getString(rs, PrintQueueTable.VirtualPrinter)));
            printQueue.setPageDetectionType(PageDetectionType.find(getString(rs, PrintQueueTable.PageDetectionType)));
            printQueue.setJobHistoryLifeSpan(getInt(rs, PrintQueueTable.JobHistoryLifeSpan));
            printQueue.setBannerPosition(BannerPositionType.find(getString(rs, PrintQueueTable.BannerPosition)));
            // The PCL banner comes from BannerContent and the PostScript banner from
            // BannerContentPostScript.
            printQueue.setPclBannerContent(getString(rs, PrintQueueTable.BannerContent));
            printQueue.setPsBannerContent(getString(rs, PrintQueueTable.BannerContentPostScript));
            printQueue.setPrinterIpAddress(getString(rs, PrintQueueTable.PrinterIpAddress));
            printQueue.setPrinterSNMPPort(getInt(rs, PrintQueueTable.PrinterSnmpPort));
            printQueue.setPrinterSNMPCommunityName(getString(rs, PrintQueueTable.PrinterSnmpCommunityName));
            printQueue.setSnmpTrayNames(getString(rs, PrintQueueTable.SnmpTrayNames));
            printQueue.setSnmpTrayLevels(getString(rs, PrintQueueTable.SnmpTrayLevels));
            printQueue.setSnmpTrayStatus(getString(rs, PrintQueueTable.SnmpTrayStatus));
            printQueue.setHidden(getBoolean(rs, PrintQueueTable.Hidden));
            // The load balance group type is stored as an int key, unlike the string-keyed types
            // above.
            printQueue.setLoadBalanceGroupType(LoadBalanceGroupType.find(getInt(rs, PrintQueueTable.LoadBalanceGroupType)));
            printQueue.setUseNotifyName(getBoolean(rs, PrintQueueTable.UseNotifyName));
            printQueue.setUseWindowsDocumentName(getBoolean(rs, PrintQueueTable.UseWindowsDocumentName));
            printQueue.setUseMachineName(getBoolean(rs, PrintQueueTable.UseMachineName));
            printQueue.setUnclaimedExpiry(getInt(rs, PrintQueueTable.UnclaimedExpiry));
            printQueue.setKmSecurePrint(getBoolean(rs, PrintQueueTable.KMSecurePrint));
            printQueue.setKmAutoRelease(getBoolean(rs, PrintQueueTable.KMAutoRelease));
            // The StationKey column maps to the release station account key.
            printQueue.setReleaseStationAccKey(getInt(rs, PrintQueueTable.StationKey));
            // The AttachedPrinter column maps to the printer list string.
            printQueue.setPrinterList(getString(rs, PrintQueueTable.AttachedPrinter));
            printQueue.setSecurePrintVendor(getInt(rs, PrintQueueTable.SecureVendor));

        }
    }

    /**
     * Update or Insert this Print queue
     * 
     * @param printQueue
     * @return the cached print queue
     * @throws DataAccessException
     */
    public PrintQueue persist(PrintQueue printQueue) throws DataAccessException {

        // The validation lookups run through this bean's SqlWorkUnit.
        LoadBalanceGroupDataBean lbgDataBean = new LoadBalanceGroupDataBean(getSqlWorkUnit());
        // The queue type rules apply only to queues being kept. A deleted queue skips them and has
        // its ACL entries removed instead.
        if (!printQueue.isDeleted()) {
            // Any group returned for this server key and queue number blocks the change to a load
            // balancer. It throws before any column is written.
            if (printQueue.getQueueType().equals(QueueType.LoadBalancer)) {
                LoadBalanceGroup lbg = lbgDataBean.getLoadBalanceGroup(printQueue.getPrintServerKey(), printQueue.getQueueNo());
                if (lbg != null) {
                    throw new DataAccessException("Failed to update print queue " + printQueue.getQueueName() +
                         " as a load balancer because the queue already belongs to a load balancing group");
                }
            } else if (printQueue.getQueueType().equals(QueueType.RealPrinter)) {
                // A change to a real printer is refused while getLoadBalanceGroups returns any
                // entry for this queue; a null or empty list lets the save go on.
                List<LoadBalanceGroup> lbgList = lbgDataBean.getLoadBalanceGroups(printQueue.getPrintServerKey(), printQueue
                    .getQueueNo());
                if (lbgList != null && lbgList.size() > 0) {
                    throw new DataAccessException("Failed to update print queue " + printQueue.getQueueName() +
                         " as a real balancer because the queue still contains load balanced printers");
                }
            }
        } else {
            // ACL entries are removed by queue number alone, before persistDTO is called for the
            // queue row.
            PrintQueueACLDataBean pqa = new PrintQueueACLDataBean(getSqlWorkUnit());
            pqa.deletePrintQueueACLEntries(printQueue.getQueueNo());
         
        }

        // The server key and queue number are not added as fields here; the base persistDTO
        // receives PK_PRINTQUEUE alongside this UpdateDef.
        UpdateDef updateDef = new UpdateDef(PrintQueueTable.Table,getDbDriver());

        updateDef.addField(PrintQueueTable.QueueName, printQueue.getQueueName());

        // The state object is passed as is rather than as a key, matching updatePrintQueueState.
        updateDef.addField(PrintQueueTable.Status, printQueue.getPrintQueueState());
        updateDef.addField(PrintQueueTable.DriverName, printQueue.getDriverName());
        updateDef.addField(PrintQueueTable.PriceSheetID, printQueue.getPriceSheetID());
        updateDef.addField(PrintQueueTable.AutoDiscardRuleKey, printQueue.getAutoDeleteQRuleKey());
        updateDef.addField(PrintQueueTable.ShowAutoDiscarded, printQueue.isShowAutoDiscarded());
        updateDef.addField(PrintQueueTable.FreeSkipStation, printQueue.isFreeSkipStation());
        updateDef.addField(PrintQueueTable.ReverseDNS, printQueue.isReverseDNS());
        updateDef.addField(PrintQueueTable.UseSpoolUserName, printQueue.isUseSpoolUserName());
        updateDef.addField(PrintQueueTable.AutoDuplex, printQueue.isAutoDuplexJobs());
        updateDef.addField(PrintQueueTable.JobExpiry, printQueue.getJobExpiry());
        updateDef.addField(PrintQueueTable.PartialPaidExpiry, printQueue.getPartialPaidExpiry());
        // Page counters must be set, since their key string is read unconditionally; it is the
        // form makeDTO parses back.
        updateDef.addField(PrintQueueTable.PageCounters, printQueue.getPageCounters().getPageCountersAsKeyString());
        updateDef.addField(PrintQueueTable.TextLPP, printQueue.getTextLPP());
        updateDef.addField(PrintQueueTable.OperatingPageCost, printQueue.getOperatingPageCost());
        updateDef.addField(PrintQueueTable.UserIdAdjRegEx, printQueue.getUserIdAdjRegEx());
        updateDef.addField(PrintQueueTable.NotifyAdmin, printQueue.getNotifyAdmin());

        // Values longer than 255 characters are cut to their first 254. For example, a
        // 300-character status is stored as 254 characters, while one of exactly 255 is stored
        // whole.
        if (printQueue.getLastStatus() != null && printQueue.getLastStatus().length() > 255) {
            updateDef.addField(PrintQueueTable.LastStatus, printQueue.getLastStatus().substring(0, 254));
        } else {
            updateDef.addField(PrintQueueTable.LastStatus, printQueue.getLastStatus());
        }
        updateDef.addField(PrintQueueTable.PagePerMinute, printQueue.getPagePerMinute());
        updateDef.addField(PrintQueueTable.DetectAdobeBinary, printQueue.isDetectAdobeBinary());

        // Queue type, page detection type, banner position and load-balance group type must all be
        // non-null, because their keys are read directly.
        updateDef.addField(PrintQueueTable.VirtualPrinter, printQueue.getQueueType().getKey());
        updateDef.addField(PrintQueueTable.PageDetectionType, printQueue.getPageDetectionType().getKey());
        updateDef.addField(PrintQueueTable.JobHistoryLifeSpan, printQueue.getJobHistoryLifeSpan());
        updateDef.addField(PrintQueueTable.BannerPosition, printQueue.getBannerPosition().getKey());

        updateDef.addField(PrintQueueTable.PrinterIpAddress, printQueue.getPrinterIpAddress());
        updateDef.addField(PrintQueueTable.PrinterSnmpPort, printQueue.getPrinterSNMPPort());
        updateDef.addField(PrintQueueTable.PrinterSnmpCommunityName, printQueue.getPrinterSNMPCommunityName());
        updateDef.addField(PrintQueueTable.SnmpTrayLevels, printQueue.getSnmpTrayLevels());
        updateDef.addField(PrintQueueTable.SnmpTrayNames, printQueue.getSnmpTrayNames());
        updateDef.addField(PrintQueueTable.SnmpTrayStatus, printQueue.getSnmpTrayStatus());
        updateDef.addField(PrintQueueTable.Hidden, printQueue.isHidden());
        updateDef.addField(PrintQueueTable.LoadBalanceGroupType, printQueue.getLoadBalanceGroupType().getKey());
        updateDef.addField(PrintQueueTable.UseNotifyName, printQueue.isUseNotifyName());
        updateDef.addField(PrintQueueTable.UseWindowsDocumentName, printQueue.isUseWindowsDocumentName());
        updateDef.addField(PrintQueueTable.UseMachineName, printQueue.isUseMachineName());
        updateDef.addField(PrintQueueTable.KMSecurePrint, printQueue.isKmSecurePrint());
        updateDef.addField(PrintQueueTable.KMAutoRelease, printQueue.isKmAutoRelease());

        updateDef.addField(PrintQueueTable.StationKey, printQueue.getReleaseStationAccKey());
        updateDef.addField(PrintQueueTable.UnclaimedExpiry, printQueue.getUnclaimedExpiry());
        updateDef.addField(PrintQueueTable.AttachedPrinter, printQueue.getPrinterList());
        updateDef.addField(PrintQueueTable.SecureVendor, printQueue.getSecurePrintVendor());

        // On MSSQL, a banner starting with a backslash followed by a carriage return gets a space inserted between them
        if (getDbDriver().isMSSQL()) {
            // Only the leading backslash is split off: backslash, CR, text becomes backslash,
            // space, CR, text. The DTO itself is changed, so the cached copy returned below holds
            // the space too.
            if (printQueue.getPclBannerContent() != null && printQueue.getPclBannerContent().startsWith("\\\r")) {
                printQueue.setPclBannerContent(printQueue.getPclBannerContent().charAt(0) + " "
                     + printQueue.getPclBannerContent().substring(1));
            }
            if (printQueue.getPsBannerContent() != null && printQueue.getPsBannerContent().startsWith("\\\r")) {
                printQueue.setPsBannerContent(printQueue.getPsBannerContent().charAt(0) + " "
                     + printQueue.getPsBannerContent().substring(1));
            }
        }
        updateDef.addField(PrintQueueTable.BannerContent, printQueue.getPclBannerContent());
        updateDef.addField(PrintQueueTable.BannerContentPostScript, printQueue.getPsBannerContent());

        // The write happens before the cache update, so a failing write throws and the cache is
        // not touched.
        persistDTO(printQueue, updateDef);

        // Returns the result of the cache's put rather than the argument itself.
        return CacheManager.getPrintQueueCache().put(printQueue);
    }

    /**
     * Gives new queues a queue number, then writes the row between begin and end.
     */
    protected void persistDTO(PrintQueue printQueue, UpdateDef ud) throws DataAccessException {

        KeyCounterDataBean keyCounterData = new KeyCounterDataBean();
        // Only a queue that is not yet persistent and still has queue number -1 gets a new number;
        // a new queue that already has a number keeps it.
        if (!printQueue.isPersistent() && printQueue.getQueueNo() == -1) {

            // KeyCounterDataBean supplies the next QueueNo, given the table and column names along
            // with the queue's max key and starting key.
            int queueNo = keyCounterData.getNextKey(PrintQueueTable.Table.getTableName(), PrintQueueTable.QueueNo
                .getFieldName(), printQueue.getMaxKey(), printQueue.getStartingKey());
            printQueue.setQueueNo(queueNo);
        }
        try {
            // end runs in finally, so each begin is matched even when the base write throws.
            begin();
            super.persistDTO(printQueue, ud, PrintQueueTable.PK_PRINTQUEUE);
        } finally {
            end();
        }
    }

    /**
     * Fetch all print queues
     * 
     * @throws DataAccessException
     */
    public List<PrintQueue> getAllPrintQueues() throws DataAccessException {
        // An unfiltered select sorted by name. The whole result goes into the cache, where the
        // single-queue lookups look first.
        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        queryDef.addSortField(PrintQueueTable.QueueName);
        List<PrintQueue> queueList =  getList(PrintQueue.class, queryDef.getSelectSQL());
        CacheManager.getPrintQueueCache().put(queueList);
        return queueList;
    }
    
    public List<PrintQueue> getAllActivePrintQueues() throws DataAccessException {
        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        // Keeps only rows whose status column equals the text Active.
        queryDef.addParameter(PrintQueueTable.Status, "Active");
        queryDef.addSortField(PrintQueueTable.QueueName);
        List<PrintQueue> queueList =  getList(PrintQueue.class, queryDef.getSelectSQL());
        CacheManager.getPrintQueueCache().put(queueList);
        return queueList;
    }

    public int getActiveQueueCount() throws DataAccessException {
        
        // Counts rows whose status equals ACTIVE's value, quoted into the SQL. The cache is
        // neither read nor filled.
        String sql =  "SELECT COUNT(*) FROM " + PrintQueueTable.Table.getSchemaAndTableName() + " WHERE " + PrintQueueTable.Status 
            + " = '" + PrintQueueState.ACTIVE.getValue()+'\'';
        // The count is unboxed from the Integer that getSimpleObject returns.
        Integer activeQueueCount = getSimpleObject(Integer.class, sql);
        return activeQueueCount.intValue();
    }

    public PrintQueue getPrintQueue(int printServerKey, String queueName) throws DataAccessException {
        // Looks in the cache by server key and name first; the database is queried only on a miss.
        PrintQueue queue = CacheManager.getPrintQueueCache().getPrintQueueByName(printServerKey, queueName);
        if (queue != null) {
            return queue;
        }

        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        queryDef.addParameter(PrintQueueTable.PrintServerKey, printServerKey);
        queryDef.addParameter(PrintQueueTable.QueueName, queueName);
        // The name match in the database ignores case, so a name given in lower case can match a
        // row stored in upper case.
        queryDef.setCaseInsensitiveSearch(true);
        queue = getDTO(PrintQueue.class, queryDef.getSelectSQL());

        // The fetched queue is stored in the cache, and the put's result is returned.
        return CacheManager.getPrintQueueCache().put(queue);
    }

    
    /**
     * Fetch all printers for print server
     * 
     * @param serverKey
     *            print server's key to identify printers that belong to
     * @throws DataAccessException
     */
    public List<PrintQueue> getPrintQueues(int serverKey) throws DataAccessException {
        // Returns all queues of one server, whatever their status or hidden flag.
        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        queryDef.addParameter(PrintQueueTable.PrintServerKey, serverKey);
        queryDef.addSortField(PrintQueueTable.QueueName);
        List<PrintQueue> queueList = getList(PrintQueue.class, queryDef.getSelectSQL());
        CacheManager.getPrintQueueCache().put(queueList);
        return queueList;
    }
    
    public int getPrintQueueCount(int serverKey) throws DataAccessException {
        // Counts one server's queues, with the key joined into the SQL. The Integer result is
        // auto-unboxed on return and the cache is not used.
        String sql = "SELECT COUNT(*) FROM " + PrintQueueTable.Table + " WHERE " 
                + PrintQueueTable.PrintServerKey + " = " + serverKey; 
        return getSimpleObject(Integer.class, sql);                
    }

    /**
     * Fetch all active/hidden printers for print server
     * 
     * @param serverKey,
     *            print server's key to identify printers that belong to
     * @param includeNonActive,
     *            flag to determine if non-active printers should be included
     * @param includeHidden,
     *            flag to determine if hidden printers should be included
     * @throws DataAccessException
     */
    public List<PrintQueue> getPrintQueues(int serverKey, boolean includeNonActive, boolean includeHidden)
            throws DataAccessException {
        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        queryDef.addParameter(PrintQueueTable.PrintServerKey, serverKey);
        // Each false flag adds a filter. includeNonActive false keeps only ACTIVE rows, and
        // includeHidden false keeps only rows with Hidden false. With both true, every queue of
        // the server is returned.
        if (!includeNonActive) {
            queryDef.addParameter(PrintQueueTable.Status, PrintQueueState.ACTIVE.getValue());
        }
        if (!includeHidden) {
            queryDef.addParameter(PrintQueueTable.Hidden, false);
        }
        queryDef.addSortField(PrintQueueTable.QueueName);
        List<PrintQueue> queueList = getList(PrintQueue.class, queryDef.getSelectSQL());
        CacheManager.getPrintQueueCache().put(queueList);
        return queueList;
    }

    /**
     * Fetch all active/hidden printers across all print servers
     * 
     * @param includeNonActive,
     *            flag to determine if non-active printers should be included
     * @param includeHidden,
     *            flag to determine if hidden printers should be included
     * @throws DataAccessException
     */
    public List<PrintQueue> getPrintQueues(boolean includeNonActive, boolean includeHidden) throws DataAccessException {
        // Same filters as the server-scoped overload but with no server key, so queues from every
        // server come back sorted by name together.
        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        if (!includeNonActive) {
            queryDef.addParameter(PrintQueueTable.Status, PrintQueueState.ACTIVE.getValue());
        }
        if (!includeHidden) {
            queryDef.addParameter(PrintQueueTable.Hidden, false);
        }
        queryDef.addSortField(PrintQueueTable.QueueName);
        List<PrintQueue> queueList = getList(PrintQueue.class, queryDef.getSelectSQL());
        CacheManager.getPrintQueueCache().put(queueList);
        return queueList;
    }

    /**
     * Fetch specific type of queue viz virtual or real printers
     * 
     * @param serverKey,
     *            print server's key to identify printers that belong to
     * @param queueType,
     *            type of queue to retrieve
     * @throws DataAccessException
     */
    public List<PrintQueue> getPrintQueues(int serverKey, QueueType queueType) throws DataAccessException {
        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        queryDef.addParameter(PrintQueueTable.PrintServerKey, serverKey);
        // Matches the QueueType key stored in the VirtualPrinter column.
        queryDef.addParameter(PrintQueueTable.VirtualPrinter, queueType.getKey());
        queryDef.addSortField(PrintQueueTable.QueueName);
        List<PrintQueue> queueList = getList(PrintQueue.class, queryDef.getSelectSQL());
        CacheManager.getPrintQueueCache().put(queueList);
        return queueList;
    }

    /**
     * Fetch queues of a specific type with a given page detection type
     * 
     * @param serverKey,
     *            print server's key to identify printers that belong to
     * @param queueType,
     *            type of queue to retrieve
     * @param pageDetectionType
     *            page detection type of the queues to retrieve
     * @throws DataAccessException
     */

    public List<PrintQueue> getPageDetectionPrintQueues(int serverKey, QueueType queueType,
            PageDetectionType pageDetectionType) throws DataAccessException {
        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        queryDef.addParameter(PrintQueueTable.PrintServerKey, serverKey);

        // Both the page detection type and the queue type must match, along with the server key.
        queryDef.addParameter(PrintQueueTable.PageDetectionType, pageDetectionType.getKey());
        queryDef.addParameter(PrintQueueTable.VirtualPrinter, queueType.getKey());
        queryDef.addSortField(PrintQueueTable.QueueName);
        List<PrintQueue> queueList = getList(PrintQueue.class, queryDef.getSelectSQL());
        CacheManager.getPrintQueueCache().put(queueList);
        return queueList;
    }

    /**
     * Fetch queues with a given page detection type
     * 
     * @param serverKey,
     *            print server's key to identify printers that belong to
     * @param pageDetectionType
     *            page detection type of the queues to retrieve
     * @throws DataAccessException
     */

    public List<PrintQueue> getPageDetectionPrintQueues(int serverKey, PageDetectionType pageDetectionType)
            throws DataAccessException {
        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        queryDef.addParameter(PrintQueueTable.PrintServerKey, serverKey);
        // Any queue type passes; only the server key and page detection type filter.
        queryDef.addParameter(PrintQueueTable.PageDetectionType, pageDetectionType.getKey());
        queryDef.addSortField(PrintQueueTable.QueueName);
        List<PrintQueue> queueList = getList(PrintQueue.class, queryDef.getSelectSQL());
        CacheManager.getPrintQueueCache().put(queueList);
        return queueList;
    }

    /**
     * Fetch specific type of queue viz virtual or real printers
     * 
     * @param serverKey,
     *            print server's key to identify printers that belong to
     * @param queueType,
     *            type of queue to retrieve
     * @param status,
     *            state of the queues to retrieve
     * @throws DataAccessException
     */
    public List<PrintQueue> getPrintQueues(int serverKey, QueueType queueType, PrintQueueState status)
            throws DataAccessException {
        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        queryDef.addParameter(PrintQueueTable.PrintServerKey, serverKey);
        queryDef.addParameter(PrintQueueTable.VirtualPrinter, queueType.getKey());
        // The status is passed as the state object, as persist writes it.
        queryDef.addParameter(PrintQueueTable.Status, status);
        queryDef.addSortField(PrintQueueTable.QueueName);
        List<PrintQueue> queueList =  getList(PrintQueue.class, queryDef.getSelectSQL());
        CacheManager.getPrintQueueCache().put(queueList);
        return queueList;
    }

    /**
     * Retrieve a print queue
     * 
     * @param printJob
     *            To determine the queue in concert with its associated spooler
     * @throws DataAccessException
     */
    public PrintQueue getPrintQueue(PrintJob printJob) throws DataAccessException {
        // Delegates with the job's server key and queue number, so the cache is checked first.
        return getPrintQueue(printJob.getPrintServerKey(), printJob.getQueueNo());
    }

    /**
     * Retrieve a print queue
     * 
     * @param printServerKey
     *            Key of print server to that queue belongs to
     * @param queueNo
     *            Spooler queue number
     * @throws DataAccessException
     */
    public PrintQueue getPrintQueue(int printServerKey, int queueNo) throws DataAccessException {

        // A cache hit returns at once; otherwise the row is selected by the server key and queue
        // number pair.
        PrintQueue queue = CacheManager.getPrintQueueCache().getPrintQueue(printServerKey, queueNo);
        if (queue != null) {
            return queue;
        }

        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        queryDef.addParameter(PrintQueueTable.PrintServerKey, printServerKey);
        queryDef.addParameter(PrintQueueTable.QueueNo, queueNo);
        queue = getDTO(PrintQueue.class, queryDef.getSelectSQL());

        return CacheManager.getPrintQueueCache().put(queue);
    }

    public PrintQueue getPrintQueue(int printServerKey, int queueNo, PageDetectionType pageDetectionType)
            throws DataAccessException {

        // The cache lookup ignores pageDetectionType; only the database query on a miss adds it as
        // a filter.
        PrintQueue queue = CacheManager.getPrintQueueCache().getPrintQueue(printServerKey, queueNo);
        if (queue != null) {
            return queue;
        }

        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        queryDef.addParameter(PrintQueueTable.PrintServerKey, printServerKey);
        queryDef.addParameter(PrintQueueTable.QueueNo, queueNo);
        queryDef.addParameter(PrintQueueTable.PageDetectionType, pageDetectionType.getKey());
        queue = getDTO(PrintQueue.class, queryDef.getSelectSQL());

        return CacheManager.getPrintQueueCache().put(queue);
    }


    /**
     * Update driver name
     */
    public void updatePrintQueueDriverName(int printServerKey, int printQueueNo, String driverName)
            throws DataAccessException {
        // Changes only the driver name of the row matching this server key and queue number.
        UpdateDef updateDef = new UpdateDef(PrintQueueTable.Table,getDbDriver());
        updateDef.addParameter(PrintQueueTable.PrintServerKey, printServerKey);
        updateDef.addParameter(PrintQueueTable.QueueNo, printQueueNo);
        updateDef.addField(PrintQueueTable.DriverName, driverName);
        executeSql("Update Print Queue Driver Name", updateDef.getUpdateSQL());

        // After the SQL runs, a cached instance is patched in place. If the queue is not cached,
        // nothing is loaded into the cache.
        PrintQueue queue = CacheManager.getPrintQueueCache().getPrintQueue(printServerKey, printQueueNo);
        if (queue != null) {
            queue.setDriverName(driverName);
        }
    }

    /**
     * Update queue state
     */
    public void updatePrintQueueState(int printServerKey, int printQueueNo, PrintQueueState state)
            throws DataAccessException {
        // Writes only the status column of the matching row.
        UpdateDef updateDef = new UpdateDef(PrintQueueTable.Table,getDbDriver());
        updateDef.addParameter(PrintQueueTable.PrintServerKey, printServerKey);
        updateDef.addParameter(PrintQueueTable.QueueNo, printQueueNo);
        updateDef.addField(PrintQueueTable.Status, state);
        executeSql("Update Print Queue Type (i.e. Status)", updateDef.getUpdateSQL());

        // Keeps a cached copy's state in step with the row just written; an uncached queue is left
        // for the next read to load.
        PrintQueue queue = CacheManager.getPrintQueueCache().getPrintQueue(printServerKey, printQueueNo);
        if (queue != null) {
            queue.setPrintQueueState(state);
        }
    }

    /**
     * Update last status and tray info
     */
    public void updateLastStatus(int printServerKey, int printQueueNo, String lastStatus, String trayNames,
            String trayLevels, String trayStatus) throws DataAccessException {
        // Writes the status and the three SNMP tray columns together. Unlike persist, lastStatus
        // is not shortened here.
        UpdateDef updateDef = new UpdateDef(PrintQueueTable.Table,getDbDriver());
        updateDef.addParameter(PrintQueueTable.PrintServerKey, printServerKey);
        updateDef.addParameter(PrintQueueTable.QueueNo, printQueueNo);
        updateDef.addField(PrintQueueTable.LastStatus, lastStatus);
        updateDef.addField(PrintQueueTable.SnmpTrayNames, trayNames);
        updateDef.addField(PrintQueueTable.SnmpTrayLevels, trayLevels);
        updateDef.addField(PrintQueueTable.SnmpTrayStatus, trayStatus);
        executeSql("Update Print Queue Last Status and tray info", updateDef.getUpdateSQL());

        // All four values are copied onto a cached instance so that cache readers see the same
        // tray data as the row.
        PrintQueue queue = CacheManager.getPrintQueueCache().getPrintQueue(printServerKey, printQueueNo);
        if (queue != null) {
            queue.setLastStatus(lastStatus);
            queue.setSnmpTrayNames(trayNames);
            queue.setSnmpTrayLevels(trayLevels);
            queue.setSnmpTrayStatus(trayStatus);
        }
    }

    /**
     * Retrieve all print queues the given valvizo user has admin access to.
     * 
     * @param includeNonActive ,
     *            flag to handle inclusion of non-active print queues
     * @param includeHidden ,
     *            flag to handle inclusion of hidden print queues
     * @param token ,
     *            valvizo user token to determine and filter by access
     * @return the allowed print queues
     */
    public List<PrintQueue> getAllowedPrintQueues(boolean includeNonActive, boolean includeHidden,
            ValviZoUserToken token) throws DataAccessException {
        // Admin access is checked one queue at a time over a list fetched with the given filters.
        // The queues kept stay in name order.
        List<PrintQueue> printQueueList = new ArrayList<PrintQueue>();

        PrintQueueACLManager pqAclPermManager = new PrintQueueACLManager();

        for (PrintQueue serverQueue : getPrintQueues(includeNonActive, includeHidden)) {
            if (pqAclPermManager.hasAdminAccess(serverQueue.getPrintServerKey(), serverQueue.getQueueNo(), token)) {
                printQueueList.add(serverQueue);
            }
        }
        return printQueueList;
    }
  
    
    /**
     * Retrieve all print queues the given valvizo user has admin access to.
     * 
     * @param token ,
     *            valvizo user token to determine and filter by access
     * @return the allowed print queues
     */
    public List<PrintQueue> getAllowedPrintQueues(ValviZoUserToken token) throws DataAccessException {
        // Same access filter, but over every queue whatever its status or hidden flag, via
        // getAllPrintQueues.
        List<PrintQueue> printQueueList = new ArrayList<PrintQueue>();

        PrintQueueACLManager pqAclPermManager = new PrintQueueACLManager();

        for (PrintQueue serverQueue : getAllPrintQueues()) {
            if (pqAclPermManager.hasAdminAccess(serverQueue.getPrintServerKey(), serverQueue.getQueueNo(), token)) {
                printQueueList.add(serverQueue);
            }
        }
        return printQueueList;
    }

    /**
     * Returns the other real-printer queues on the server whose status is not INACTIVE, leaving
     * out queueNo itself, sorted by name.
     */
    public List<PrintQueue> getBroadcastingQueues(int serverKey, int queueNo) throws DataAccessException {
        QueryDef queryDef = new QueryDef(PrintQueueTable.Table,getDbDriver());
        queryDef.addParameter(PrintQueueTable.PrintServerKey, serverKey);
        // A not-equal filter on INACTIVE's toString text, so every other status passes.
        queryDef.addParameter(new QueryParameter(PrintQueueTable.Status, "<>", PrintQueueState.INACTIVE.toString()));
        // The real-printer key is compared as a string.
        queryDef.addParameter(PrintQueueTable.VirtualPrinter, QueueType.RealPrinter.getKey().toString());
        // Leaves out the calling queue's own number so it is not among the results.
        queryDef.addParameter(new QueryParameter(PrintQueueTable.QueueNo, "<>", Integer.valueOf(queueNo)));
        queryDef.addSortField(PrintQueueTable.QueueName);
        
        List<PrintQueue> queueList =  getList(PrintQueue.class, queryDef.getSelectSQL());
        CacheManager.getPrintQueueCache().put(queueList);
        return queueList;
    }

    /**
     * Looks up by queue number alone across all servers. It skips the cache read but still stores
     * the result in the cache.
     */
    public PrintQueue getPrintQueueNo(int queueNo) throws DataAccessException {
        PrintQueue queue = null;
        QueryDef queryDef = new QueryDef(PrintQueueTable.Table, getDbDriver());
        queryDef.addParameter(PrintQueueTable.QueueNo, queueNo);
        queue = getDTO(PrintQueue.class, queryDef.getSelectSQL());
        return CacheManager.getPrintQueueCache().put(queue);
    }
}
