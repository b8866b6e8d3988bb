package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.CPadTouchscreenQueueTable;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.CPadTouchscreenQueue;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data bean for cPad Touchscreen queues
 * 
 */
public class CPadTouchscreenQueueDataBean extends DataBean {

    public CPadTouchscreenQueueDataBean() {
    }

    public CPadTouchscreenQueueDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }
    
    /**
     * Shares the connection or transaction of another accessor, so these writes can join its unit
     * of work.
     */
    public CPadTouchscreenQueueDataBean(DatabaseAccessor otherAccessor) {
		super(otherAccessor);
	}

    @Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs)
        throws SQLException {

        if (dto instanceof CPadTouchscreenQueue) {
            CPadTouchscreenQueue cpadTouchscreenQueue = (CPadTouchscreenQueue)dto;
            cpadTouchscreenQueue.setDeviceKey(getInt(rs, CPadTouchscreenQueueTable.DeviceKey));
            cpadTouchscreenQueue.setPrintServerKey(getInt(rs, CPadTouchscreenQueueTable.PrintServerKey));
            cpadTouchscreenQueue.setQueueNo(getInt(rs, CPadTouchscreenQueueTable.QueueNo));
        }
    }

    /**
     * Will insert or update depending on the state of the DTO passed in.
     *
     * @param cpadTouchscreenQueue cPad Touchscreen queue
     *
     * @return CPadTouchscreenQueue database entry
     *
     * @throws DataAccessException Error.
     */
    public CPadTouchscreenQueue persist(CPadTouchscreenQueue cpadTouchscreenQueue)
        throws DataAccessException {

        // No fields are added, so the write carries only what persistDTO derives from the DTO and
        // the PK_CPADQUEUE key.
        UpdateDef updateDef = new UpdateDef(CPadTouchscreenQueueTable.Table, getDbDriver());

        persistDTO(cpadTouchscreenQueue, updateDef, CPadTouchscreenQueueTable.PK_CPADQUEUE);

        return cpadTouchscreenQueue;
    }
    
    /**
     * Get all the cpad queue entries in the database.
     *
     * @return List of CPadTouchscreenQueue cPad Touchscreen queue.
     *
     * @throws DataAccessException Thrown by getList().
     */
    public List<CPadTouchscreenQueue> getAllCPadTouchscreenQueue()
        throws com.valvizo.exception.DataAccessException {

        QueryDef queryDef = new QueryDef(CPadTouchscreenQueueTable.Table, getDbDriver());
        return getList(CPadTouchscreenQueue.class, queryDef.getSelectSQL());
    }

    /**
     * Detach all queues associated with the specified CPadTouchscreen.
     *
     * @return Number deleted
     *
     * @throws DataAccessException Error occurred.
     */
    public int detachCPadTouchscreenQueue(int deviceKey)
        throws DataAccessException {

        // Build the SQL
        UpdateDef updateDef = new UpdateDef(CPadTouchscreenQueueTable.Table, getDbDriver());

        // Deletes every queue link for this device. It returns the affected row count, which is 0
        // when nothing was linked.
        updateDef.addParameter(CPadTouchscreenQueueTable.DeviceKey, deviceKey);

        // Make the call back to the database server.
        return executeSql("Detach cPad Touchscreen queues", updateDef.getDeleteSQL());
    }
    
    /**
     * Detach the associated CPadTouchscreen for the specified queue.
     *
     * @return Number deleted
     *
     * @throws DataAccessException Error occurred.
     */
    public int detachPrintQueueFromCPadTouchscreen(int printServerKey, int queueNo)
        throws DataAccessException {

        // Build the SQL
        UpdateDef updateDef = new UpdateDef(CPadTouchscreenQueueTable.Table, getDbDriver());

        // Both parameters narrow the delete to a single queue on a single server, removing its
        // link to every device.
        updateDef.addParameter(CPadTouchscreenQueueTable.PrintServerKey, printServerKey);
        updateDef.addParameter(CPadTouchscreenQueueTable.QueueNo, queueNo);

        // Make the call back to the database server.
        return executeSql("Detach print queue from cPad Touchscreen", updateDef.getDeleteSQL());
    }

	/**
	 * Get the queue entries attached to a cPad Touchscreen.
	 *
	 * @param deviceKey Key of the cPad Touchscreen device
	 *
	 * @return List of the device's queue entries
	 * 
	 * @throws DataAccessException Thrown if there's any data access problem.
	 */
    public List<CPadTouchscreenQueue> getCPadTouchscreenQueue(int deviceKey)
	    throws DataAccessException {

        QueryDef queryDef = new QueryDef(CPadTouchscreenQueueTable.Table, getDbDriver());

        queryDef.addParameter(CPadTouchscreenQueueTable.DeviceKey, deviceKey);

        return getList(CPadTouchscreenQueue.class, queryDef.getSelectSQL());
	}
	
	/**
	 * Get the cPad Touchscreen entries attached to a print queue.
	 *
	 * @param printServerKey Key of the print server
	 * @param queueNo Queue number on the print server
	 *
	 * @return List of matching queue entries
	 * 
	 * @throws DataAccessException Thrown if there's any data access problem.
	 */
    public List<CPadTouchscreenQueue> getCPadTouchscreenQueue(int printServerKey, int queueNo)
	    throws DataAccessException {

        QueryDef queryDef = new QueryDef(CPadTouchscreenQueueTable.Table, getDbDriver());

        queryDef.addParameter(CPadTouchscreenQueueTable.PrintServerKey, printServerKey);
        queryDef.addParameter(CPadTouchscreenQueueTable.QueueNo, queueNo);

        return getList(CPadTouchscreenQueue.class, queryDef.getSelectSQL());
	}
    
    /**
     * Returns a set of queue keys built from print server key and queue number, so membership
     * checks need no list scan. Duplicate links collapse into one entry, and a device with no
     * links gives an empty set.
     */
    public Set<String> getCPadTouchscreenQueueMap(int deviceKey) throws DataAccessException {
	    Set<String> cpadQueueSet = new HashSet<String>();
	    List<CPadTouchscreenQueue> cpadQueueList = this.getCPadTouchscreenQueue(deviceKey);
	    for (CPadTouchscreenQueue cpadQueue : cpadQueueList) {
	        cpadQueueSet.add(QueueKeyUtil.getQueueKey(cpadQueue.getPrintServerKey(), cpadQueue.getQueueNo()));
	    }
	    return cpadQueueSet;
	}
}
