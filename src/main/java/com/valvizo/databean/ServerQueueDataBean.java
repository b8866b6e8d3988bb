/*
 * Loads print queues together with their print server into ServerQueue objects, using a number of
 * different filters. Each query method builds a QueryDef over the print server table and the print
 * queue table, joined on print server key. The load balance queries also join the load balance
 * group table. Every query selects the same column set, which makeDTO then copies into a
 * ServerQueue along with a cached live status. The ServerQueuesData methods wrap those lists, the
 * load balance methods drop queues missing required page counters, and the "allowed" methods keep
 * only queues that pass two ACL checks for the user token.
 */
package com.valvizo.databean;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.acl.PrintQueueACLManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PageCountersData;
import com.valvizo.extended.PrintServerDisplayOptions;
import com.valvizo.extended.ServerQueue;
import com.valvizo.extended.ServerQueuesData;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.LoadBalanceGroupTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.QueueType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ValviZoClass;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerQueueDataBean extends DataBean
{
  /**
   * Written to only by the load balance paths, to report queues dropped for missing page count
   * options.
   */
  private static final Logger log = LoggerFactory.getLogger(ServerQueueDataBean.class);
  
  public ServerQueueDataBean() {}
  
  public ServerQueueDataBean(DatabaseAccessor otherAccessor)
  {
    super(otherAccessor);
  }
  
  public ServerQueueDataBean(SqlWorkUnit sqlWorkUnit)
  {
    super(sqlWorkUnit);
  }
  
  /**
   * Reads an optional integer column and falls back to ValviZoClass.NO_CLASS_KEY, so a SQL NULL
   * becomes that constant instead of a null Integer that would throw on unboxing in intValue().
   */
  protected int getClassKeyInt(ResultSet rs, FieldDescriptor fd)
    throws SQLException
  {
    Integer classKey = getIntOptional(rs, fd);
    
    if (classKey == null) {
      classKey = Integer.valueOf(ValviZoClass.NO_CLASS_KEY);
    }
    return classKey.intValue();
  }
  
  @Override
  protected void makeDTO(DataTransferObject dto, ResultSet rs)
    throws SQLException
  {
    // Any other DTO type passed in is left untouched, so this mapper only knows the ServerQueue
    // column set.
    if ((dto instanceof ServerQueue))
    {
      ServerQueue serverQueue = (ServerQueue)dto;
      
      serverQueue.setPrintServerKey(getInt(rs, PrintServerTable.PrintServerKey));
      serverQueue.setPrintServerName(getString(rs, PrintServerTable.PrintServerName));
      // Display options are stored as one string column and parsed into a
      // PrintServerDisplayOptions object here.
      serverQueue.setDisplayOptions(PrintServerDisplayOptions.convertFromStringData(getString(rs, PrintServerTable.DisplayOptions)));
      
      serverQueue.setQueueNo(getInt(rs, PrintQueueTable.QueueNo));
      serverQueue.setQueueName(getString(rs, PrintQueueTable.QueueName));
      serverQueue.setNotifyAdmin(getString(rs, PrintQueueTable.NotifyAdmin));
      serverQueue.setLastStatus(getString(rs, PrintQueueTable.LastStatus));
      serverQueue.setSnmpTrayNames(getString(rs, PrintQueueTable.SnmpTrayNames));
      serverQueue.setSnmpTrayLevels(getString(rs, PrintQueueTable.SnmpTrayLevels));
      serverQueue.setSnmpTrayStatus(getString(rs, PrintQueueTable.SnmpTrayStatus));
      // The queue type is not a column of its own; it is looked up from the VirtualPrinter
      // column's string value.
      serverQueue.setQueueType(QueueType.find(getString(rs, PrintQueueTable.VirtualPrinter)));
      serverQueue.setPrintQueueState(PrintQueueState.find(getString(rs, PrintQueueTable.Status)));
      serverQueue.setPagePerMinute(getInt(rs, PrintQueueTable.PagePerMinute));
      // The page counters string is parsed here; filterInvalidQueues later calls contains() on
      // this parsed object to decide whether a queue stays in a load balance list.
      serverQueue.setPageCounters(PageCountersData.generateFrom(getString(rs, PrintQueueTable.PageCounters)));
      serverQueue.setHidden(getBoolean(rs, PrintQueueTable.Hidden));
      
      // Live status comes from the print queue status cache, not from the database. It is keyed by
      // print server key and queue number, so this must run after both are set above.
      serverQueue.setPrintQueueStatus(CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(serverQueue.getPrintServerKey(), serverQueue.getQueueNo()));
    }
  }
  
  /**
   * Returns every queue regardless of state. Unlike the active variants, the queue table here is
   * joined with JoinDef.LeftJoin rather than the default join type.
   */
  public List<ServerQueue> getAllServerQueues()throws DataAccessException
  {
    QueryDef queryDef = new QueryDef(getDbDriver());
    
    // ps - Print Server table 
    queryDef.addTable(PrintServerTable.Table, "ps");
    
    // makeDTO reads every field added in this block and the queue block below, so any new column
    // has to be added to every query method in this class as well as to makeDTO.
    queryDef.addField(PrintServerTable.PrintServerKey);   
    queryDef.addField(PrintServerTable.PrintServerName);
    queryDef.addField(PrintServerTable.DisplayOptions);
    
    // pq - Print Queue table
    queryDef.addTable(PrintQueueTable.Table, "pq");
    
    queryDef.addField(PrintQueueTable.QueueNo);  
    queryDef.addField(PrintQueueTable.QueueName);  
    queryDef.addField(PrintQueueTable.NotifyAdmin);
    queryDef.addField(PrintQueueTable.LastStatus);
    queryDef.addField(PrintQueueTable.SnmpTrayNames);
    queryDef.addField(PrintQueueTable.SnmpTrayLevels);
    queryDef.addField(PrintQueueTable.SnmpTrayStatus);
    queryDef.addField(PrintQueueTable.VirtualPrinter);
    queryDef.addField(PrintQueueTable.Status);
    queryDef.addField(PrintQueueTable.PagePerMinute);
    queryDef.addField(PrintQueueTable.PageCounters);
    queryDef.addField(PrintQueueTable.Hidden);
    
    // Join on print server key
    JoinDef joinDef = new JoinDef(PrintQueueTable.Table,
                                  JoinDef.LeftJoin);
    
    // Join condition: the queue's print server key equals the server's key.
    joinDef.addParameter(PrintQueueTable.PrintServerKey,
                         PrintServerTable.PrintServerKey);
    
    queryDef.addJoin(joinDef);  
    
    // Sorting by server key first and then queue name keeps each server's queues together, in
    // alphabetical order.
    queryDef.addSortField(PrintServerTable.PrintServerKey);
    
    queryDef.addSortField(PrintQueueTable.QueueName);
    
    return getList(ServerQueue.class,queryDef.getSelectSQL());
  }
  
  /**
   * Same column set and ordering as getAllServerQueues, but it uses the default join type and
   * keeps only queues whose Status equals PrintQueueState.ACTIVE.
   */
  public List<ServerQueue> getActiveServerQueues()
    throws DataAccessException
  {
    QueryDef queryDef = new QueryDef(getDbDriver());
    
    // ps - Print Server table 
    queryDef.addTable(PrintServerTable.Table, "ps");
    
    queryDef.addField(PrintServerTable.PrintServerKey);   
    queryDef.addField(PrintServerTable.PrintServerName);
    queryDef.addField(PrintServerTable.DisplayOptions);
    
    // pq - Print Queue table
    queryDef.addTable(PrintQueueTable.Table, "pq");
    
    queryDef.addField(PrintQueueTable.QueueNo);  
    queryDef.addField(PrintQueueTable.QueueName);  
    queryDef.addField(PrintQueueTable.NotifyAdmin);    
    queryDef.addField(PrintQueueTable.LastStatus);
    queryDef.addField(PrintQueueTable.SnmpTrayNames);
    queryDef.addField(PrintQueueTable.SnmpTrayLevels);
    queryDef.addField(PrintQueueTable.SnmpTrayStatus);
    queryDef.addField(PrintQueueTable.VirtualPrinter);
    queryDef.addField(PrintQueueTable.Status);
    queryDef.addField(PrintQueueTable.PagePerMinute);
    queryDef.addField(PrintQueueTable.PageCounters);
    queryDef.addField(PrintQueueTable.Hidden);
    
    // Only active queues are returned; queues in any other PrintQueueState are excluded by the SQL
    // itself.
    queryDef.addParameter(PrintQueueTable.Status, PrintQueueState.ACTIVE);
    
    // Join on print server key
    JoinDef joinDef = new JoinDef(PrintQueueTable.Table);
    
    joinDef.addParameter(PrintQueueTable.PrintServerKey,
                         PrintServerTable.PrintServerKey);
    
    queryDef.addJoin(joinDef);  
    
    queryDef.addSortField(PrintServerTable.PrintServerKey);
    
    queryDef.addSortField(PrintQueueTable.QueueName);
    
    return getList(ServerQueue.class,queryDef.getSelectSQL());
  }
  
  /**
   * Narrows the active query to one print server and to the queue numbers in queueNoList.
   * getServerQueuesToLoadBalance uses it to build a candidate list.
   */
  public List<ServerQueue> getActiveServerQueues(int printServerKey,
                                                 ListStringData queueNoList)
    throws DataAccessException
  {
    QueryDef queryDef = new QueryDef(getDbDriver());
    
    // ps - Print Server table 
    queryDef.addTable(PrintServerTable.Table, "ps");
    
    queryDef.addField(PrintServerTable.PrintServerKey);   
    queryDef.addField(PrintServerTable.PrintServerName);
    queryDef.addField(PrintServerTable.DisplayOptions);
    
    // pq - Print Queue table
    queryDef.addTable(PrintQueueTable.Table, "pq");
    
    queryDef.addField(PrintQueueTable.QueueNo);  
    queryDef.addField(PrintQueueTable.QueueName);  
    queryDef.addField(PrintQueueTable.NotifyAdmin);    
    queryDef.addField(PrintQueueTable.LastStatus);
    queryDef.addField(PrintQueueTable.SnmpTrayNames);
    queryDef.addField(PrintQueueTable.SnmpTrayLevels);
    queryDef.addField(PrintQueueTable.SnmpTrayStatus);
    queryDef.addField(PrintQueueTable.VirtualPrinter);
    queryDef.addField(PrintQueueTable.Status);
    queryDef.addField(PrintQueueTable.PagePerMinute);
    queryDef.addField(PrintQueueTable.PageCounters);
    queryDef.addField(PrintQueueTable.Hidden);
    
    queryDef.addParameter(PrintQueueTable.Status, PrintQueueState.ACTIVE);
    // ListStringData renders the queue numbers as a parenthesized string, which becomes the
    // operand of this IN condition.
    queryDef.addParameter(new QueryParameter(PrintQueueTable.QueueNo, "IN", queueNoList.getEntryStringForSqlWithParens() ) );
    // Together with the IN list, this limits the result to the named queues on this one server.
    queryDef.addParameter(PrintServerTable.PrintServerKey, printServerKey);
    
    // Join on print server key
    JoinDef joinDef = new JoinDef(PrintQueueTable.Table);
    
    joinDef.addParameter(PrintQueueTable.PrintServerKey,
                         PrintServerTable.PrintServerKey);
    
    queryDef.addJoin(joinDef);  
    
    queryDef.addSortField(PrintServerTable.PrintServerKey);
    
    queryDef.addSortField(PrintQueueTable.QueueName);
    
    return getList(ServerQueue.class,queryDef.getSelectSQL());
  }
  
  /**
   * Returns every queue of one print server, in any state. The load balance group table is left
   * joined, but none of its columns are selected.
   */
  public List<ServerQueue> getServerQueuesByPrintServerKey(int printServerKey)
    throws DataAccessException
  {
    QueryDef queryDef = new QueryDef(getDbDriver());
    
    // ps - Print Server table 
    queryDef.addTable(PrintServerTable.Table, "ps");
    
    queryDef.addField(PrintServerTable.PrintServerKey);   
    queryDef.addField(PrintServerTable.PrintServerName);
    queryDef.addField(PrintServerTable.DisplayOptions);
    
    // pq - Print Queue table
    queryDef.addTable(PrintQueueTable.Table, "pq");
    
    queryDef.addField(PrintQueueTable.QueueNo);  
    queryDef.addField(PrintQueueTable.QueueName);  
    queryDef.addField(PrintQueueTable.NotifyAdmin);    
    queryDef.addField(PrintQueueTable.LastStatus);
    queryDef.addField(PrintQueueTable.SnmpTrayNames);
    queryDef.addField(PrintQueueTable.SnmpTrayLevels);
    queryDef.addField(PrintQueueTable.SnmpTrayStatus);
    queryDef.addField(PrintQueueTable.VirtualPrinter);
    queryDef.addField(PrintQueueTable.Status);
    queryDef.addField(PrintQueueTable.PagePerMinute);
    queryDef.addField(PrintQueueTable.PageCounters);
    queryDef.addField(PrintQueueTable.Hidden);
    
    // lbg - Load balance group table
    queryDef.addTable(LoadBalanceGroupTable.Table, "lbg");
    
    // Join on print server key for printqueue table
    JoinDef joinDef = new JoinDef(PrintQueueTable.Table);
    
    joinDef.addParameter(PrintQueueTable.PrintServerKey,
                         PrintServerTable.PrintServerKey);
    
    queryDef.addJoin(joinDef);  
    
    // Join on lbg 
    joinDef = new JoinDef(LoadBalanceGroupTable.Table, JoinDef.LeftJoin);
    
    // The load balance group rows are matched on both queue number and server key, since a queue
    // number is only meaningful within its server.
    joinDef.addParameter(LoadBalanceGroupTable.LBQueueNo,
                         PrintQueueTable.QueueNo);
    joinDef.addParameter(LoadBalanceGroupTable.LBPrintServerKey,
                         PrintQueueTable.PrintServerKey);
    
    queryDef.addJoin(joinDef);
    
    // The filter on the server's key is what restricts the result to a single print server.
    queryDef.addParameter(PrintServerTable.PrintServerKey, printServerKey);
    
    queryDef.addSortField(PrintServerTable.PrintServerKey);
    
    queryDef.addSortField(PrintQueueTable.QueueName);

    return getList(ServerQueue.class,queryDef.getSelectSQL());
  }
  
  /**
   * Gets active server queues and converts them to a custom data structure.
   * @return ServerQueuesData
   */
  public ServerQueuesData getActiveServerQueuesData()
    throws DataAccessException
  {
    // Wraps the active queue list in a ServerQueuesData; the two methods below do the same for the
    // all-queues and per-server lists.
    List<ServerQueue> activeServerQueueList = getActiveServerQueues();
    ServerQueuesData serverQueuesData = new ServerQueuesData();
    serverQueuesData.addServerQueues(activeServerQueueList);
    return serverQueuesData;    
  }
  
  /**
   * Gets all server queues and converts them to a custom data structure. 
   * @return ServerQueuesData
   */
  public ServerQueuesData getServerQueuesData()
    throws DataAccessException
  {
    List<ServerQueue> serverQueueList = getAllServerQueues();
    ServerQueuesData serverQueuesData = new ServerQueuesData();
    serverQueuesData.addServerQueues(serverQueueList);
    return serverQueuesData;
  }
  
  /**
   * Gets a list of server queues based on the print server key.
   * 
   * @param printServerKey The print server key.
   * @return ServerQueuesData The server queue data.
   * @throws DataAccessException
   */
  public ServerQueuesData getServerQueuesDataByPrintServerKey(int printServerKey)
    throws DataAccessException
  {
    List<ServerQueue> serverQueueList = getServerQueuesByPrintServerKey(printServerKey);
    ServerQueuesData serverQueuesData = new ServerQueuesData();
    serverQueuesData.addServerQueues(serverQueueList);
    return serverQueuesData;
  }
  
  /**
   * Fetches a single queue by its composite key, server key plus queue number, as one DTO through
   * getDTO rather than a list.
   */
  public ServerQueue getServerQueueByKeys(int printServerKey, int queueNo)
    throws DataAccessException
  {
    QueryDef queryDef = new QueryDef(getDbDriver());
    
    // ps - Print Server table 
    queryDef.addTable(PrintServerTable.Table, "ps");
    
    queryDef.addField(PrintServerTable.PrintServerKey);   
    queryDef.addField(PrintServerTable.PrintServerName);
    queryDef.addField(PrintServerTable.DisplayOptions);
    
    // pq - Print Queue table
    queryDef.addTable(PrintQueueTable.Table, "pq");
    
    queryDef.addField(PrintQueueTable.QueueNo);  
    queryDef.addField(PrintQueueTable.QueueName);  
    queryDef.addField(PrintQueueTable.NotifyAdmin); 
    queryDef.addField(PrintQueueTable.LastStatus);
    queryDef.addField(PrintQueueTable.SnmpTrayNames);
    queryDef.addField(PrintQueueTable.SnmpTrayLevels);
    queryDef.addField(PrintQueueTable.SnmpTrayStatus);
    queryDef.addField(PrintQueueTable.VirtualPrinter);
    queryDef.addField(PrintQueueTable.Status);
    queryDef.addField(PrintQueueTable.PagePerMinute);
    queryDef.addField(PrintQueueTable.PageCounters);
    queryDef.addField(PrintQueueTable.Hidden);
    
    // Filter on print server key
    queryDef.addParameter(PrintServerTable.PrintServerKey, printServerKey);
    
    // Filter on queue no
    queryDef.addParameter(PrintQueueTable.QueueNo, queueNo);
    
    // Join on print server key
    JoinDef joinDef = new JoinDef(PrintQueueTable.Table);
    
    joinDef.addParameter(PrintQueueTable.PrintServerKey,
                         PrintServerTable.PrintServerKey);
    
    queryDef.addJoin(joinDef);  
    
    return getDTO(ServerQueue.class,queryDef.getSelectSQL());
  }
  
  /**
   * Retrieves a list of load balanced print queues for a given print server
   * key and queue number, dropping queues that lack the needed page count options.
   * 
   * @param printServerKey
   * @param printQueueNo
   * @param pageCountersData
   * @throws DataAccessException
   */
  public List<ServerQueue> getLoadBalancedServerQueues(int printServerKey, int printQueueNo, PageCountersData pageCountersData) 
    throws DataAccessException
  {
    // The query is driven from the load balance group table. Its rows are filtered by their
    // PrintServerKey and QueueNo columns. Queues are then joined through the group's
    // LBPrintServerKey and LBQueueNo columns, and servers through the queue's server key.
    QueryDef queryDef = new QueryDef(getDbDriver());
    
    // lbg - Load balance group table 
    queryDef.addTable(LoadBalanceGroupTable.Table, "lbg");
    
    // pq - Print Queue table
    queryDef.addTable(PrintQueueTable.Table, "pq");
    
    // ps - Print Server table 
    queryDef.addTable(PrintServerTable.Table, "ps");
    
    queryDef.addField(PrintServerTable.PrintServerKey);   
    queryDef.addField(PrintServerTable.PrintServerName);
    queryDef.addField(PrintServerTable.DisplayOptions);
    
    queryDef.addField(PrintQueueTable.QueueNo);  
    queryDef.addField(PrintQueueTable.QueueName);  
    queryDef.addField(PrintQueueTable.NotifyAdmin);    
    queryDef.addField(PrintQueueTable.LastStatus);
    queryDef.addField(PrintQueueTable.SnmpTrayNames);
    queryDef.addField(PrintQueueTable.SnmpTrayLevels);
    queryDef.addField(PrintQueueTable.SnmpTrayStatus);
    queryDef.addField(PrintQueueTable.VirtualPrinter);
    queryDef.addField(PrintQueueTable.Status);
    queryDef.addField(PrintQueueTable.PagePerMinute);
    queryDef.addField(PrintQueueTable.PageCounters);
    queryDef.addField(PrintQueueTable.Hidden);
    
    // These filters use the group table's PrintServerKey and QueueNo columns, while the join below
    // uses its separate LBPrintServerKey and LBQueueNo columns.
    queryDef.addParameter(LoadBalanceGroupTable.PrintServerKey, printServerKey);
    queryDef.addParameter(LoadBalanceGroupTable.QueueNo, printQueueNo);
    
    // Join on print server key and queue no
    JoinDef joinDef = new JoinDef(PrintQueueTable.Table,
                                  JoinDef.LeftJoin);
    
    joinDef.addParameter(PrintQueueTable.PrintServerKey,
                         LoadBalanceGroupTable.LBPrintServerKey);
    
    joinDef.addParameter(PrintQueueTable.QueueNo,
                         LoadBalanceGroupTable.LBQueueNo);
    
    queryDef.addJoin(joinDef);
    
    // Join on print server key
    joinDef = new JoinDef(PrintServerTable.Table,
                          JoinDef.LeftJoin);
    
    joinDef.addParameter(PrintServerTable.PrintServerKey,
                         PrintQueueTable.PrintServerKey);
    
    queryDef.addJoin(joinDef);  
    
    List<ServerQueue> lbList = getList(ServerQueue.class,queryDef.getSelectSQL());
    
    // filterInvalidQueues removes entries from lbList in place, so the list returned below is
    // already filtered.
    boolean anyRemoved = filterInvalidQueues(lbList, pageCountersData);
    
    // The warning fires only when filtering emptied a non-empty result. For example, 3 queues
    // fetched with none containing the required counters gives anyRemoved true and size 0, so it
    // warns. A query that returned no rows leaves anyRemoved false and logs nothing.
    if (anyRemoved && lbList.size() == 0) {
      log.warn("No load balance queues were accepted due to insufficient page count options setup on the queues!");
    }

    return lbList;
  }
  
  /**
   * Retrieves the server queues for a load balance group. It retrieves the
   * active server queues of this print server whose queue numbers are in the
   * given list, and removes those lacking the needed page count options.
   * 
   * @param printServerKey
   * @param queueNoList
   * @param pageCountersData
   */
  public List<ServerQueue> getServerQueuesToLoadBalance(int printServerKey,
                                                        ListStringData queueNoList,
                                                        PageCountersData pageCountersData)
    throws DataAccessException
  {
    // Candidates come from the active-queue overload, so inactive queues and queue numbers outside
    // queueNoList never reach the filter.
    List<ServerQueue> lbList = getActiveServerQueues(printServerKey, queueNoList);
    
    boolean anyRemoved = filterInvalidQueues(lbList, pageCountersData);
    
    // Same emptied-by-filter condition as in getLoadBalancedServerQueues, but it is logged at
    // debug level rather than warn.
    if (anyRemoved && lbList.size() == 0 && log.isDebugEnabled()) {
      log.debug("No load balance queues were acceptable due to restricted page count options set on the queues!");
    }
    
    return lbList;
  }
  
  /**
   * This filters out invalid queues from a list based on a specified pageCountersData field.  It filters on 
   * whether or not the queue in question has the specified count option using the contains() method on the 
   * PageCountersData class.
   * 
   * @param serverQueueList
   * @param pageCountersData
   * @return true if 1 or more invalid queues were removed, otherwise false
   */
  private boolean filterInvalidQueues(List<ServerQueue> serverQueueList, PageCountersData pageCountersData)
  {
    // Returns whether at least one entry was removed. Callers combine this with the list size to
    // tell "filtered to nothing" apart from "nothing fetched".
    boolean anyRemoved = false;
    
    // Removal goes through the iterator so the list can shrink during traversal without a
    // ConcurrentModificationException. The caller's list must therefore support Iterator.remove.
    Iterator<ServerQueue> serverQueueIterator = serverQueueList.iterator();
    
    // A null pageCountersData means no page count requirement: the list is returned unchanged and
    // the method returns false.
    if (pageCountersData != null)
    {
      while (serverQueueIterator.hasNext())
      {
        ServerQueue nextServerQueue = serverQueueIterator.next(); 
        
        // A queue stays only if its own page counters contain the requested pageCountersData. For
        // example, if a queue's counters fail that contains() check, the queue is removed.
        if (!nextServerQueue.getPageCounters().contains(pageCountersData)) {
          serverQueueIterator.remove();
          
          anyRemoved = true;
          
          if (log.isDebugEnabled()) {
            log.debug("Removed lb queue " + nextServerQueue.getQueueName() + " from lb list because it does not support at least 1 of the needed page count options: " + pageCountersData.getPageCountersAsNameString());
          }
        }
      }
    }
    
    return anyRemoved;
  }

  /**
   * Filters all queues down to those the user token may administer. Result order follows
   * getAllServerQueues, by server key and then queue name.
   */
  public ServerQueuesData getAllowedServerQueuesData(ValviZoUserToken userToken)
    throws DataAccessException
  {
    List<ServerQueue> serverQueueList = new ArrayList<ServerQueue>();

    // Both ACL managers are created fresh on each call and reused for every queue in the loop.
    ACLPermissionManager aclPermissionManager = new ACLPermissionManager();
    PrintQueueACLManager pqAclPermManager = new PrintQueueACLManager();
    
    for (ServerQueue serverQueue : getAllServerQueues()) 
    {
      // The server-level check comes first. hasAdminAccess on the queue is only consulted for
      // queues whose print server the token can already access.
      if (aclPermissionManager.hasAccess(ACLEntityType.PrintServer,
                                         serverQueue.getPrintServerKey(),
                                         userToken))
      {
        // Passing the server check is not enough; the token must also have admin access to this
        // specific queue before the queue is added.
        if (pqAclPermManager.hasAdminAccess(serverQueue.getPrintServerKey(), 
                                            serverQueue.getQueueNo(),
                                            userToken))
        {
          serverQueueList.add(serverQueue);
        }
      }
    }
    
    ServerQueuesData serverQueuesData = new ServerQueuesData();
    serverQueuesData.addServerQueues(serverQueueList);
    return serverQueuesData;
  }
  
  /**
   * Same two-step ACL filter as getAllowedServerQueuesData, applied to active queues only.
   */
  public ServerQueuesData getAllowedActiveServerQueuesData(ValviZoUserToken userToken)
  throws DataAccessException
  {
    List<ServerQueue> serverQueueList = new ArrayList<ServerQueue>();

    ACLPermissionManager aclPermissionManager = new ACLPermissionManager();
    PrintQueueACLManager pqAclPermManager = new PrintQueueACLManager();
    
    for (ServerQueue serverQueue : getActiveServerQueues()) 
    {
      // A queue on a server the token cannot access is skipped without its queue-level admin
      // access being checked.
      if (aclPermissionManager.hasAccess(ACLEntityType.PrintServer, serverQueue.getPrintServerKey(), userToken))
      {
        if (pqAclPermManager.hasAdminAccess(serverQueue.getPrintServerKey(), 
                                            serverQueue.getQueueNo(), 
                                            userToken))
        {
          serverQueueList.add(serverQueue);
        }
      }
    }
    
    ServerQueuesData serverQueuesData = new ServerQueuesData();
    serverQueuesData.addServerQueues(serverQueueList);
    return serverQueuesData;
  }
}
