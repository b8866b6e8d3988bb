package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.ParameterGroup;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PayStationQueuesTable;
import com.valvizo.types.PageDetectionType;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PayStationQueue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data access for ReleaseStation queue rows, each linking a pay station account to one print queue
 * identified by print server key and queue number.
 */
public class PayStationQueuesDataBean extends DataBean {
	public PayStationQueuesDataBean() {
		super();
	}

	public PayStationQueuesDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	public PayStationQueuesDataBean(DatabaseAccessor otherAccessor) {
		super(otherAccessor);
	}

	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs)
			throws SQLException {
		if (dto instanceof PayStationQueue) {
			PayStationQueue payStationQueue = (PayStationQueue) dto;

			payStationQueue.setPayStationAccountKey(getInt(rs, PayStationQueuesTable.PayStationAccountKey));
			payStationQueue.setPrintServerKey(getInt(rs, PayStationQueuesTable.PrintServerKey));
			payStationQueue.setQueueNo(getInt(rs, PayStationQueuesTable.QueueNo));
			// A null page detection type is read as BlackAndWhite, so rows written before the
			// column was set still map to a usable type. getPayStationBWQueues matches the same
			// null rows for this reason.
			if (getString(rs, PayStationQueuesTable.PageDetectionType) == null) {
				payStationQueue.setPageDetectionType(PageDetectionType.BlackAndWhite);
			}
			else {
				payStationQueue.setPageDetectionType(PageDetectionType.find(getString(rs, PayStationQueuesTable.PageDetectionType)));
			}
		}
	}

	/**
	 * The account, print server, queue number and page detection type form the key and are passed
	 * to persistDTO through the primary key definition, so this call cannot move a row to another
	 * queue.
	 */
	public PayStationQueue persist(PayStationQueue payStationQueue)
			throws DataAccessException {

		UpdateDef updateDef = new UpdateDef(PayStationQueuesTable.Table, getDbDriver());
		persistDTO(payStationQueue, updateDef, PayStationQueuesTable.PK_PAYSTATIONQUEUES);

		return payStationQueue;
	}

	public List<PayStationQueue> getAllPayStationQueues()
			throws DataAccessException {
		QueryDef queryDef = new QueryDef(PayStationQueuesTable.Table,
				getDbDriver());
		return getList(PayStationQueue.class, queryDef.getSelectSQL());
	}

	/**
	 * Deletes the queue rows of the specified ReleaseStation.
	 *
	 * @param paystationKey
	 * @return number of rows deleted
	 * @throws DataAccessException
	 */
	public int detachPayStationQueues(int paystationKey)
			throws DataAccessException {
		// The number of rows removed is returned, so a caller gets 0 when the station had no queues.
		UpdateDef updateDef = new UpdateDef(PayStationQueuesTable.Table,
				getDbDriver());
		updateDef.addParameter(PayStationQueuesTable.PayStationAccountKey,
				paystationKey);
		// The delete is filtered by the station's account key only, so every queue row of that
		// station goes.
		return executeSql("Detach ReleaseStation queues", updateDef.getDeleteSQL());
	}

	/**
	 * Unlinks ReleaseStation queues from the underlying print queue by
	 * deleting the ReleaseStation queue rows that refer to it. To delete the
	 * rows of a particular ReleaseStation, call detachPayStationQueues().
	 *
	 * @param printServerKey	printServerKey of print queue in question
	 * @param queueNo			QueueNo of the print queue in question
	 * @return number of rows deleted
	 * @throws DataAccessException
	 */
	public int detachPrintQueuesFromPayStation(int printServerKey, int queueNo)
			throws DataAccessException {
		UpdateDef updateDef = new UpdateDef(PayStationQueuesTable.Table,
				getDbDriver());
		// Both the print server key and the queue number are needed to name one print queue.
		// Dropping either would delete rows of other queues too.
		updateDef.addParameter(PayStationQueuesTable.PrintServerKey, printServerKey);
		updateDef.addParameter(PayStationQueuesTable.QueueNo, queueNo);
		return executeSql("Detach print queues from ReleaseStation", updateDef.getDeleteSQL());
	}

	/**
	 * Get the print queues taken by the specified ReleaseStation.
	 *
	 * @param paystationKey
	 *			 ReleaseStation to get print queues for
	 * @return List of PayStationQueue's for the specified
	 *		   ReleaseStation
	 * @throws DataAccessException
	 */
	public List<PayStationQueue> getPayStationQueues(int paystationKey)
			throws DataAccessException {
		QueryDef queryDef = new QueryDef(PayStationQueuesTable.Table,
				getDbDriver());
		queryDef.addParameter(PayStationQueuesTable.PayStationAccountKey, paystationKey);
		return getList(PayStationQueue.class, queryDef.getSelectSQL());
	}

	public List<PayStationQueue> getPayStationQueuesByType(int paystationKey, int pageDetectionType)
			throws DataAccessException {
		QueryDef queryDef = new QueryDef(PayStationQueuesTable.Table,
				getDbDriver());
		queryDef.addParameter(PayStationQueuesTable.PayStationAccountKey, paystationKey);
		queryDef.addParameter(PayStationQueuesTable.PageDetectionType, pageDetectionType);
		return getList(PayStationQueue.class, queryDef.getSelectSQL());
	}

	/**
	 * Black-and-white queues include rows with no page detection type, matching how makeDTO
	 * defaults null to BlackAndWhite.
	 */
	public List<PayStationQueue> getPayStationBWQueues(int paystationKey)
			throws DataAccessException {
		QueryDef queryDef = new QueryDef(PayStationQueuesTable.Table,
				getDbDriver());
		// The OR group is wrapped in an AND group so the result is account AND (type = BW OR type
		// IS NULL). Without the wrapper the OR could bind to the account filter.
		ParameterGroup pageDetGroup = new ParameterGroup("AND");  //outermost
		ParameterGroup bwNullGroup = new ParameterGroup("OR");

		queryDef.addParameter(PayStationQueuesTable.PayStationAccountKey, paystationKey);
		bwNullGroup.addParameter(new QueryParameter(PayStationQueuesTable.PageDetectionType, PageDetectionType.BlackAndWhite.getKey()));
		bwNullGroup.addParameter(new QueryParameter(PayStationQueuesTable.PageDetectionType, null));
		pageDetGroup.addParameter(bwNullGroup);
		queryDef.addParameter(pageDetGroup);
		return getList(PayStationQueue.class, queryDef.getSelectSQL());
	}

	/**
	 * Only rows set explicitly to Colour match. Null rows count as black and white.
	 */
	public List<PayStationQueue> getPayStationColourQueues(int paystationKey)
			throws DataAccessException {
		QueryDef queryDef = new QueryDef(PayStationQueuesTable.Table,
				getDbDriver());
		queryDef.addParameter(PayStationQueuesTable.PayStationAccountKey, paystationKey);
		queryDef.addParameter(PayStationQueuesTable.PageDetectionType, PageDetectionType.Colour.getKey());
		return getList(PayStationQueue.class, queryDef.getSelectSQL());
	}


	/**
	 * Get the ReleaseStation queues for a particular print queue
	 *
	 * @param printServerKey
	 * @param queueNo
	 * @return List of PayStationQueue's that include the
	 *		   specified print queue in the mapping list
	 * @throws DataAccessException
	 */
	public List<PayStationQueue> getPayStationQueues(int printServerKey, int queueNo) throws DataAccessException {
		QueryDef queryDef = new QueryDef(PayStationQueuesTable.Table, getDbDriver());
		queryDef.addParameter(PayStationQueuesTable.PrintServerKey, printServerKey);
		queryDef.addParameter(PayStationQueuesTable.QueueNo, queueNo);
		return getList(PayStationQueue.class, queryDef.getSelectSQL());
	}

	/**
	 * Return particular ReleaseStation queue row for the specified
	 * ReleaseStation and print queue.
	 *
	 * @param paystationKey
	 * @param queueNo
	 * @param printserverkey
	 * @throws DataAccessException
	 */
	public PayStationQueue getPayStationQueue(int paystationKey,
			int queueNo, int printserverkey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(PayStationQueuesTable.Table,
				getDbDriver());
		queryDef.addParameter(PayStationQueuesTable.PayStationAccountKey, paystationKey);
		queryDef.addParameter(PayStationQueuesTable.QueueNo, queueNo);
		queryDef.addParameter(PayStationQueuesTable.PrintServerKey, printserverkey);
		// Station, queue number and print server key together make up the full row key, so at most
		// one row is expected.
		return getDTO(PayStationQueue.class, queryDef.getSelectSQL());
	}

	/**
	 * Returns a set of @see com.valvizo.util.QueueKeyUtil.getQueueKey of @see PayStationQueue
	 * that are configured for the @param paystationKey
	 *
	 * @param paystationKey
	 * @return Set<String>
	 * @throws DataAccessException
	 */
	public Set<String> getPayStationQueuesMap(int paystationKey) throws DataAccessException {
		List<PayStationQueue> psqList = getPayStationQueues(paystationKey);
		// A set removes duplicates, so a queue listed twice yields one key. An empty set means the
		// station has no queues.
		Set<String> stationQueuesSet= new HashSet<String>();
		for (PayStationQueue stationQueue : psqList) {
			stationQueuesSet.add(QueueKeyUtil.getQueueKey(stationQueue.getPrintServerKey(), stationQueue.getQueueNo()));
		}
		return stationQueuesSet;
	}



}
