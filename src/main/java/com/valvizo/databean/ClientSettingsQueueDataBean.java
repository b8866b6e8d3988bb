package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ClientSettingsQueuesTable;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.ClientSettingsQueue;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data bean for ClientSettingsQueue. The class is responsible for data layer
 * interactions to manage persistence of the ClientSettingsQueue value object.
 */
public class ClientSettingsQueueDataBean extends DataBean {

	public ClientSettingsQueueDataBean() {
	}

	public ClientSettingsQueueDataBean(final SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	public ClientSettingsQueueDataBean(final DatabaseAccessor otherAccessor) {
		super(otherAccessor);
	}

	/**
	 * Overrides abstract method in parent class. The makeDTO data translator
	 * maps data from a row of a result set to a ClientSettingsQueue instance
	 * taken as first parameter.
	 */
	@Override
	protected void makeDTO(final DataTransferObject dto, final ResultSet rs) throws SQLException {
		if (dto instanceof ClientSettingsQueue) {
			ClientSettingsQueue clientQueue = (ClientSettingsQueue) dto;

			clientQueue.setAccountKey(getInt(rs, ClientSettingsQueuesTable.AccountKey));
			clientQueue.setPrintServerKey(getInt(rs, ClientSettingsQueuesTable.PrintServerKey));
			clientQueue.setQueueNo(getInt(rs, ClientSettingsQueuesTable.QueueNo));
		}
	}

	/**
	 * Persist method takes in a ClientSettingsQueue instance and updates the
	 * data store with the new changes.
	 */
	public ClientSettingsQueue persist(final ClientSettingsQueue clientQueue) throws DataAccessException {

		// No fields are added because the table holds only key columns; persistDTO works from the
		// primary key definition.
		UpdateDef updateDef = new UpdateDef(ClientSettingsQueuesTable.Table, getDbDriver());

		persistDTO(clientQueue, updateDef, ClientSettingsQueuesTable.PK_CLIENTQUEUES);

		return clientQueue;
	}

	/**
	 * Read all ClientSettingsQueue rows into a list of new DTO objects
	 * 
	 * @return List of all ClientSettingsQueue rows
	 */
	public List<ClientSettingsQueue> getAllClientSettingsQueue() throws DataAccessException {
		QueryDef queryDef = new QueryDef(ClientSettingsQueuesTable.Table, getDbDriver());

		return getList(ClientSettingsQueue.class, queryDef.getSelectSQL());
	}

	/**
	 * Detach all queues from the given ClientSettings
	 * 
	 * @param accountKey
	 *            The Account Key (client key, same pkey as account)
	 */
	public int detachClientSettingsQueue(final int accountKey) throws DataAccessException {

		UpdateDef updateDef = new UpdateDef(ClientSettingsQueuesTable.Table, getDbDriver());

		updateDef.addParameter(ClientSettingsQueuesTable.AccountKey, accountKey);

		return executeSql("Detach ClientSettings queues", updateDef.getDeleteSQL());
	}

	/**
	 * Deletes the links from this one queue to all client settings and returns the number of rows
	 * removed.
	 */
	public int detachPrintQueueFromClientSettings(final int printServerKey, final int queueNo)
			throws DataAccessException {
		UpdateDef updateDef = new UpdateDef(ClientSettingsQueuesTable.Table, getDbDriver());

		updateDef.addParameter(ClientSettingsQueuesTable.PrintServerKey, printServerKey);
		updateDef.addParameter(ClientSettingsQueuesTable.QueueNo, queueNo);

		return executeSql("Detach print queue from ClientSettings", updateDef.getDeleteSQL());
	}

	/**
	 * Retrieving all of the queues associated with a {@link ClientSettings}.
	 * 
	 * @param accountKey
	 *            the client settings account key
	 * @return the queues of the client settings
	 * @throws DataAccessException
	 */
	public List<ClientSettingsQueue> getClientSettingsQueue(final int accountKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(ClientSettingsQueuesTable.Table, getDbDriver());
		queryDef.addParameter(ClientSettingsQueuesTable.AccountKey, accountKey);

		return getList(ClientSettingsQueue.class, queryDef.getSelectSQL());
	}

	/**
	 * Lists every client settings that uses the given queue.
	 */
	public List<ClientSettingsQueue> getClientSettingsQueue(final int printServerKey, final int queueNo)
			throws DataAccessException {
		QueryDef queryDef = new QueryDef(ClientSettingsQueuesTable.Table, getDbDriver());
		queryDef.addParameter(ClientSettingsQueuesTable.PrintServerKey, printServerKey);
		queryDef.addParameter(ClientSettingsQueuesTable.QueueNo, queueNo);

		return getList(ClientSettingsQueue.class, queryDef.getSelectSQL());
	}

	/**
	 * Get the queue keys of all queues associated with a
	 * {@link ClientSettings} in a Set.
	 * 
	 * @param accountKey
	 *            the client settings account key
	 * @return the set of queue keys
	 * @throws DataAccessException
	 */
	public Set<String> getClientSettingsQueueMap(final int accountKey) throws DataAccessException {
		Set<String> clientQueueSet = new HashSet<String>();

		List<ClientSettingsQueue> clientQueueList = getClientSettingsQueue(accountKey);

		for (ClientSettingsQueue clientQueue : clientQueueList) {
			clientQueueSet.add(QueueKeyUtil.getQueueKey(clientQueue.getPrintServerKey(), clientQueue.getQueueNo()));
		}

		return clientQueueSet;
	}

}
