/*
 * Manages rows that tie a netZcom device key to a print queue, given by print server key and queue
 * number, together with a page detection type. makeDTO loads each row and substitutes
 * black-and-white when the type column is null, the same rule getAttachedBWQueues applies in SQL.
 * Rows can be read by device, by print queue or by page detection type, and deleted by device or
 * by print queue. persist writes only the page detection type, and getNetZcomQueueMap reduces a
 * device's rows to a set of queue key strings.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.ParameterGroup;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.NetZcomQueueTable;
import com.valvizo.types.PageDetectionType;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.NetZcomQueue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NetZcomQueueDataBean extends DataBean {

  public NetZcomQueueDataBean() {}

  /**
   * Both extra constructors pass a shared work unit or accessor on to DataBean, which lets this
   * bean run alongside another one.
   */
  public NetZcomQueueDataBean(SqlWorkUnit sqlWorkUnit) {
    super(sqlWorkUnit);
  }

  public NetZcomQueueDataBean(DatabaseAccessor otherAccessor) {
    super(otherAccessor);
  }

  /**
   * @see com.valvizo.databean.DataBean#makeDTO(com.valvizo.value.DataTransferObject,
   *      java.sql.ResultSet)
   */
  @Override
  protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {

    if (dto instanceof NetZcomQueue) {

      NetZcomQueue netzcomQueue = (NetZcomQueue) dto;
      netzcomQueue.setDeviceKey(getInt(rs, NetZcomQueueTable.DeviceKey));
      netzcomQueue.setPrintServerKey(getInt(rs, NetZcomQueueTable.PrintServerKey));
      netzcomQueue.setQueueNo(getInt(rs, NetZcomQueueTable.QueueNo));
      // A null type column reads as BlackAndWhite, matching getAttachedBWQueues, which counts null
      // rows as black-and-white; getString is called once for the test and again for the lookup.
      if (getString(rs, NetZcomQueueTable.PageDetectionType) == null) {
        netzcomQueue.setPageDetectionType(PageDetectionType.BlackAndWhite);
      } else {
        netzcomQueue.setPageDetectionType(PageDetectionType.find(getString(rs,
            NetZcomQueueTable.PageDetectionType)));
      }
    }
  }

  /**
   * Only PageDetectionType is added as a field, so the device key, print server key and queue
   * number of an existing row are not changed by this call. Unlike the other beans' persist
   * methods, there is no begin/end here, and a null page detection type throws on getKey.
   */
  public NetZcomQueue persist(NetZcomQueue netzcomQueue) throws DataAccessException {

    UpdateDef uDef = new UpdateDef(NetZcomQueueTable.Table, getDbDriver());
    uDef.addField(NetZcomQueueTable.PageDetectionType, netzcomQueue.getPageDetectionType().getKey());

    persistDTO(netzcomQueue, uDef, NetZcomQueueTable.PK_NETZCOMQUEUE);

    return netzcomQueue;
  }

  /**
   * @return All netZcom queue entries
   * @throws DataAccessException
   */
  public List<NetZcomQueue> getAllNetZcomQueue() throws DataAccessException {

    QueryDef qDef = new QueryDef(NetZcomQueueTable.Table, getDbDriver());
    return getList(NetZcomQueue.class, qDef.getSelectSQL());
  }

  /**
   * Deletes all queue entries attached to a particular netZcom device.
   * 
   * @param deviceKey
   * @return
   * @throws DataAccessException
   */
  public int detachNetZcomQueue(int deviceKey) throws DataAccessException {

    // Deletes every row with this device key and returns executeSql's result.
    UpdateDef uDef = new UpdateDef(NetZcomQueueTable.Table, getDbDriver());
    uDef.addParameter(NetZcomQueueTable.DeviceKey, deviceKey);

    return executeSql("Detach netZcom terminal queues", uDef.getDeleteSQL());
  }

  /**
   * Detaches a print queue from the NetZcom devices it is attached to.
   * 
   * @param printServerKey
   * @param qNo
   * @return
   * @throws DataAccessException
   */
  public int detachPrintQueueFromNetZcom(int printServerKey, int qNo) throws DataAccessException {

    // Matches on both print server key and queue number, so each device row for that one queue is
    // removed.
    UpdateDef uDef = new UpdateDef(NetZcomQueueTable.Table, getDbDriver());
    uDef.addParameter(NetZcomQueueTable.PrintServerKey, printServerKey);
    uDef.addParameter(NetZcomQueueTable.QueueNo, qNo);

    return executeSql("Detach print queue from netZcom terminal", uDef.getDeleteSQL());
  }

  /**
   * Get all queues attached to a particular NetZcom terminal
   * 
   * @param deviceKey
   * @return List of queues attached
   * @throws DataAccessException
   */
  public List<NetZcomQueue> getNetZcomQueue(int deviceKey) throws DataAccessException {

    QueryDef qDef = new QueryDef(NetZcomQueueTable.Table, getDbDriver());
    qDef.addParameter(NetZcomQueueTable.DeviceKey, deviceKey);
    return getList(NetZcomQueue.class, qDef.getSelectSQL());
  }

  /**
   * Get all BW queues (or queues without page detection type) attached to a particular NetZcom
   * 
   * @param deviceKey
   * @return
   * @throws DataAccessException
   */
  public List<NetZcomQueue> getAttachedBWQueues(int deviceKey) throws DataAccessException {

    QueryDef qDef = new QueryDef(NetZcomQueueTable.Table, getDbDriver());
    // The OR group holds the black-and-white key and a null value for the type column and is
    // nested in an AND group added next to the device filter, so a device's rows match when either
    // value holds.
    ParameterGroup pageDetGroup = new ParameterGroup("AND");
    ParameterGroup bwNullGroup = new ParameterGroup("OR");

    qDef.addParameter(NetZcomQueueTable.DeviceKey, deviceKey);

    bwNullGroup.addParameter(new QueryParameter(NetZcomQueueTable.PageDetectionType,
        PageDetectionType.BlackAndWhite.getKey()));
    bwNullGroup.addParameter(new QueryParameter(NetZcomQueueTable.PageDetectionType, null));
    pageDetGroup.addParameter(bwNullGroup);

    qDef.addParameter(pageDetGroup);

    return getList(NetZcomQueue.class, qDef.getSelectSQL());
  }

  public List<NetZcomQueue> getAttachedColorQueues(int deviceKey) throws DataAccessException {

    QueryDef qDef = new QueryDef(NetZcomQueueTable.Table, getDbDriver());

    qDef.addParameter(NetZcomQueueTable.DeviceKey, deviceKey);
    // Only an exact Colour key matches, so rows with a null type never show up here; they count as
    // black-and-white above.
    qDef.addParameter(NetZcomQueueTable.PageDetectionType, PageDetectionType.Colour.getKey());

    return getList(NetZcomQueue.class, qDef.getSelectSQL());
  }


  /**
   * One print queue can be attached to several devices, which is why this overload returns a list.
   */
  public List<NetZcomQueue> getNetZcomQueue(int printServerKey, int queueNo)
      throws DataAccessException {

    QueryDef qDef = new QueryDef(NetZcomQueueTable.Table, getDbDriver());
    qDef.addParameter(NetZcomQueueTable.PrintServerKey, printServerKey);
    qDef.addParameter(NetZcomQueueTable.QueueNo, queueNo);

    return getList(NetZcomQueue.class, qDef.getSelectSQL());
  }

  /**
   * Each row becomes one string from QueueKeyUtil, so duplicate pairs collapse into one entry; a
   * device with no rows gives an empty set.
   */
  public Set<String> getNetZcomQueueMap(int deviceKey) throws DataAccessException {

    Set<String> netzcomQueueSet = new HashSet<String>();
    List<NetZcomQueue> netzcomQueueList = getNetZcomQueue(deviceKey);

    for (NetZcomQueue netzcomQueue : netzcomQueueList) {
      netzcomQueueSet.add(QueueKeyUtil.getQueueKey(netzcomQueue.getPrintServerKey(),
          netzcomQueue.getQueueNo()));
    }

    return netzcomQueueSet;
  }
}
