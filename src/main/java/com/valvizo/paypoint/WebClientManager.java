/*
 * Manages web client settings profiles and the print queues attached to each profile. Reads use
 * data beans without a unit of work. saveClientSettings and deleteWebClient each open a new
 * SqlWorkUnit, begin it, request a rollback if a DataAccessException escapes, and end it in
 * finally. Saving persists modified settings, moves payment overrides when the paypoint changes,
 * and keeps a single default profile. It then reconciles queue mappings against a list of queue
 * keys, built from print server key and queue number by QueueKeyUtil.
 */
package com.valvizo.paypoint;

import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.databean.ClientSettingsQueueDataBean;
import com.valvizo.databean.PaymentOverrideDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.util.DateUtil;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.ClientSettingsQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Web Client manager
 * 
 */
public class WebClientManager
{


	public ClientSettings getClientSettings(int clientSettingsKey) throws DataAccessException
	{
		ClientSettingsDataBean clientSettingsData = new ClientSettingsDataBean();
		return clientSettingsData.getClientSettings(clientSettingsKey);
	}

	public ClientSettings getClientSettingsForLocationId(String locationId) throws DataAccessException
	{
		ClientSettingsDataBean clientSettingsData = new ClientSettingsDataBean();
		ClientSettings clientSettings = clientSettingsData.getClientSettingsByLocationId(locationId);
		if (clientSettings != null)
		{
			return clientSettings;
		}
		// With no profile for the location, this falls back to the first profile flagged as
		// default, in getAllClientSettings order.
		return getDefaultClientSettings();
	}

	protected ClientSettings getDefaultClientSettings() throws DataAccessException
	{
		ClientSettingsDataBean clientSettingsData = new ClientSettingsDataBean();
		for (ClientSettings clientSettings : clientSettingsData.getAllClientSettings())
		{
			if (clientSettings.isDefaultProfile())
			{
				return clientSettings;
			}
		}
		// When no profile is flagged as default, this returns null, so
		// getClientSettingsForLocationId can also return null.
		return null;
	}

	/**
	 * A prevPayPointKey of -1 skips the paypoint comparison. A null attachedQueueKeys is handled
	 * like an empty list, so every existing queue mapping is marked deleted.
	 */
	public ClientSettings saveClientSettings(ClientSettings clientSettings, ValviZoUserToken token, int prevPayPointKey,
			List<String> attachedQueueKeys) throws DataAccessException
	{
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try
		{
			sqlWorkUnit.begin();

			/*
			 * First, update the client settings
			 */
			ClientSettingsDataBean clientSettingsData = new ClientSettingsDataBean(sqlWorkUnit);
			// Unmodified settings are not persisted, but the queue reconciliation below still runs
			// for them.
			if (clientSettings.isModified())
			{
				clientSettings.setUpdateByUserID(token.getValviZoUser().getAccountID());
				clientSettings.setUpdateDate(DateUtil.getCurrentTimestamp());
				clientSettings = clientSettingsData.persist(clientSettings);
				// Example: with prevPayPointKey 3 and a saved paypoint of 5, overrides for this
				// client on paypoint 3 move to 5. This uses the key and paypoint of the persisted
				// settings.
				if (prevPayPointKey != -1 && prevPayPointKey != clientSettings.getPayPointKey())
				{
					/*
					 * The paypoint changed.  Update the paypoint on all the payment overrides
					 * that were for the old paypoint.
					 */
					PaymentOverrideDataBean poDataBean = new PaymentOverrideDataBean(sqlWorkUnit);
					poDataBean.updateOverridesPayPoint(prevPayPointKey,	clientSettings.getKey(), clientSettings.getPayPointKey());
				}
				if (clientSettings.isDefaultProfile())
				{
					/* 
					 * Since this profile is now the default, be sure that all other
					 *  profiles are not marked as default.
					 */
					for (ClientSettings cs : clientSettingsData.getAllClientSettings())
					{
						// Matching by key skips the profile just saved, so this save leaves it as
						// the only default.
						if (cs.getKey() == clientSettings.getKey()) continue;
						if (cs.isDefaultProfile())
						{
							cs.setDefaultProfile(false);
							clientSettingsData.persist(cs);
						}
					}
				}
			}

			/* 
			 * Next, update the queues that belong to the web client based upon the specified list of attached queues
			 */
			ClientSettingsQueueDataBean clientQueueData = new ClientSettingsQueueDataBean(sqlWorkUnit);
			// Reads the current mappings inside the same unit of work, so they roll back together
			// with the settings changes.
			List<ClientSettingsQueue> clientQueueList = clientQueueData.getClientSettingsQueue(clientSettings.getKey());
			List<String> skipUpdateQueueKeys = new ArrayList<String>();
			/* Existing queues */
			for (ClientSettingsQueue clientQueue : clientQueueList)
			{
				String queueKey = QueueKeyUtil.getQueueKey(clientQueue.getPrintServerKey(), clientQueue.getQueueNo());
				// Example: existing mappings A and B with attached keys B and C. A is marked
				// deleted, B goes to the skip list, and the loop below creates C.
				if (attachedQueueKeys != null && attachedQueueKeys.contains(queueKey))
				{
					// no change - keep mapped by adding to the skipUpdateQueueKeys list
					skipUpdateQueueKeys.add(queueKey);
				}
				else
				{
					// queue removed
					clientQueue.setDeleted(true);
					clientQueueData.persist(clientQueue);
				}
			}
			/* New queues */
			if (attachedQueueKeys != null)
			{
				for (String queueKey : attachedQueueKeys)
				{
					if (!skipUpdateQueueKeys.contains(queueKey))
					{
						// new mapping - queue was added
						ClientSettingsQueue clientQueue = new ClientSettingsQueue();
						// The new mapping's account key is the settings key, and its server and
						// queue number are split back out of the queue key.
						clientQueue.setAccountKey(clientSettings.getKey());
						clientQueue.setPrintServerKey(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey));
						clientQueue.setQueueNo(QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
						clientQueueData.persist(clientQueue);
					}
				}
			}
		}
		catch (DataAccessException ex)
		{
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		}
		finally
		{
			// Ends the unit of work on every path; as in deleteWebClient a rollback is requested
			// when a data access error escapes.
			sqlWorkUnit.end();
		}
		// Reached only when no DataAccessException was thrown.
		return clientSettings;
	}

	public DeleteResult deleteWebClient(int clientSettingsKey) throws DataAccessException
	{
		// A key of -1 returns a not-deleted result without opening a unit of work.
		if (clientSettingsKey == -1)
		{
			return DeleteResult.getNotDeletedResult("No web client specified to be deleted.");
		}
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try
		{
			sqlWorkUnit.begin();

			ClientSettingsDataBean clientSettingsData = new ClientSettingsDataBean(sqlWorkUnit);
			
			ClientSettings webClient = clientSettingsData.getClientSettings(clientSettingsKey);
			if (webClient == null)
			{
				// Returning here still runs the finally block, which ends the unit of work.
				return DeleteResult.getNotDeletedResult("Web Client not found to be deleted.");
			}
			// Marks the record with the deleted flag and persists it, rather than removing the
			// row.
			webClient.setDeleted(true);
			webClient = clientSettingsData.persist(webClient);
			return DeleteResult.getYesDeletedResult("Web Client " + webClient.getAccountID() + " has been successfully deleted.", webClient);
		}
		catch (DataAccessException ex)
		{
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		}
		finally
		{
			sqlWorkUnit.end();
		}
	}
	
	/**
	 * Builds keys in the same form that saveClientSettings compares, so the result can be passed
	 * back as attachedQueueKeys.
	 */
	public static List<String> getClientAttachedQueueKeys(int accountKey) throws DataAccessException
	{
		List<String> attachedQueueList = new ArrayList<String>();
		ClientSettingsQueueDataBean clientQueueData = new ClientSettingsQueueDataBean();
		List<ClientSettingsQueue> clientQueueList = clientQueueData.getClientSettingsQueue(accountKey);
		for (ClientSettingsQueue clientQueue : clientQueueList)
		{
			attachedQueueList.add(QueueKeyUtil.getQueueKey(clientQueue.getPrintServerKey(), clientQueue.getQueueNo()));
		}
		return attachedQueueList;
	}
	
	/**
	 * Collects only queue numbers, without the print server. The same number attached on two
	 * servers therefore appears twice.
	 */
	public static ListStringData getClientAttachedQueueNumbers(int accountKey) throws DataAccessException
	{
		ListStringData queueNumbers = new ListStringData();
		ClientSettingsQueueDataBean clientQueueData = new ClientSettingsQueueDataBean();
		List<ClientSettingsQueue> clientQueueList = clientQueueData.getClientSettingsQueue(accountKey);
		for (ClientSettingsQueue clientQueue : clientQueueList)
		{
			queueNumbers.add(clientQueue.getQueueNo());
		}
		return queueNumbers;
	}

}
