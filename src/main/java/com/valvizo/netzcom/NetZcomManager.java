/*
 * Manages netZcom devices and their links to print queues, each queue named by a string key that
 * QueueKeyUtil builds from a print server key and a queue number. Inside one SqlWorkUnit,
 * saveNetZcom persists the device and then reconciles its black-and-white and colour queue rows
 * against the requested key lists. Rows no longer wanted are soft-deleted, and new keys get new
 * rows. deleteNetZcom refuses while queues are attached. findDeviceByIP resolves a connector
 * through the netZcom cache, falls back to the database, and refreshes the device's last activity
 * on each lookup.
 */
package com.valvizo.netzcom;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.netzcom.NetZcomDevice;
import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.NetZcomQueueDataBean;
import com.valvizo.databean.PaymentOverrideDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.PageDetectionType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.NetZcom;
import com.valvizo.value.NetZcomQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetZcomManager {

	private static final Logger log = LoggerFactory.getLogger(NetZcomManager.class);

	/**
	 * Turns each attached black-and-white queue row into its queue key, giving an empty list when
	 * there are no rows. getAttachedColourQueueKeys does the same over colour rows.
	 */
	public static List<String> getAttachedBWQueueKeys(int netZcomKey) throws DataAccessException {
		List<String> attachedQueueList = new ArrayList<>();
		NetZcomQueueDataBean netzcomQueueData = new NetZcomQueueDataBean();
		List<NetZcomQueue> netZcomQueuesQueues = netzcomQueueData.getAttachedBWQueues(netZcomKey);
		for (NetZcomQueue nsq : netZcomQueuesQueues) {
			attachedQueueList.add(QueueKeyUtil.getQueueKey(nsq.getPrintServerKey(), nsq.getQueueNo()));
		}
		return attachedQueueList;
	}

	public static List<String> getAttachedColourQueueKeys(int netZcomKey) throws DataAccessException {
		List<String> attachedQueueList = new ArrayList<>();
		NetZcomQueueDataBean netzcomQueueData = new NetZcomQueueDataBean();
		List<NetZcomQueue> netZcomQueuesQueues = netzcomQueueData.getAttachedColorQueues(netZcomKey);
		for (NetZcomQueue nsq : netZcomQueuesQueues) {
			attachedQueueList.add(QueueKeyUtil.getQueueKey(nsq.getPrintServerKey(), nsq.getQueueNo()));
		}
		return attachedQueueList;
	}

	/**
	 * A null key list acts as empty for its kind: every existing row of that kind is soft-deleted
	 * and none is added. For example, stored black-and-white rows A and B with attachedBWQueueKeys
	 * [B, C] leave B untouched, flag A deleted and insert a row for C. A prevPayPoint of -1 means
	 * there was no earlier pay point.
	 */
	public NetZcom saveNetZcom(NetZcom netzcom, List<String> attachedBWQueueKeys, ValviZoUserToken token, int prevPayPoint, List<String> attachedColourQueueKeys) throws DataAccessException {
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();
			NetZcomDataBean netzcomData = new NetZcomDataBean(sqlWorkUnit);
			if (netzcom.isModified()) {
				netzcom.setUpdateByUserID(token.getValviZoUser().getAccountID());
				netzcom.setUpdateDate(DateUtil.getCurrentTimestamp());
				netzcom = netzcomData.persist(netzcom);

				if (prevPayPoint != -1 && prevPayPoint != netzcom.getPayPointKey()) {
					PaymentOverrideDataBean poDataBean = new PaymentOverrideDataBean(sqlWorkUnit);
					poDataBean.updateOverridesPayPoint(prevPayPoint, netzcom.getKey(), netzcom.getPayPointKey());
				}
			}

			// Queue rows are looked up and created with netzcom.getKey(), so this work follows the
			// device persist.
			NetZcomQueueDataBean netZcomQueueDataBean = new NetZcomQueueDataBean(sqlWorkUnit);
			List<NetZcomQueue> dbBWQueues = netZcomQueueDataBean.getAttachedBWQueues(netzcom.getKey());
			List<NetZcomQueue> dbColorQueues = netZcomQueueDataBean.getAttachedColorQueues(netzcom.getKey());
			// keys of queues already attached that are kept as they are
			List<String> skipUpdateQueueKeys = new ArrayList<>();
			// Existing rows whose key is still requested are kept as they are. Every other row is
			// flagged deleted and persisted, not removed.
			for (NetZcomQueue netzcomQueue : dbBWQueues) {
				String queueKey = QueueKeyUtil.getQueueKey(netzcomQueue.getPrintServerKey(), netzcomQueue.getQueueNo());
				if (attachedBWQueueKeys != null && attachedBWQueueKeys.contains(queueKey)) {
					skipUpdateQueueKeys.add(queueKey);
					continue;
				}
				netzcomQueue.setDeleted(true);
				netZcomQueueDataBean.persist(netzcomQueue);
			}
			for (NetZcomQueue netzcomQueue : dbColorQueues) {
				String queueKey = QueueKeyUtil.getQueueKey(netzcomQueue.getPrintServerKey(), netzcomQueue.getQueueNo());
				if (attachedColourQueueKeys != null && attachedColourQueueKeys.contains(queueKey)) {
					skipUpdateQueueKeys.add(queueKey);
					continue;
				}
				netzcomQueue.setDeleted(true);
				netZcomQueueDataBean.persist(netzcomQueue);
			}
			// Only keys not already kept get a new row, tagged BlackAndWhite. A key listed twice
			// would be inserted twice, because the skip list is not updated in this loop.
			if (attachedBWQueueKeys != null) {
				for (String queueKey : attachedBWQueueKeys) {
					if (!skipUpdateQueueKeys.contains(queueKey)) {
						NetZcomQueue netzcomQueue = new NetZcomQueue();
						netzcomQueue.setDeviceKey(netzcom.getKey());
						netzcomQueue.setPrintServerKey(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey));
						netzcomQueue.setQueueNo(QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
						netzcomQueue.setPageDetectionType(PageDetectionType.BlackAndWhite);
						netZcomQueueDataBean.persist(netzcomQueue);
					}
				}
			}

			// Colour rows are read again after the earlier passes. This pass builds its own kept
			// list, skipUpdateColourQueueKeys, which alone decides which colour keys get new rows
			// tagged Colour.
			List<NetZcomQueue> dbColourQueues = netZcomQueueDataBean.getAttachedColorQueues(netzcom.getKey());
			List<String> skipUpdateColourQueueKeys = new ArrayList<>();
			for (NetZcomQueue netzcomQueue : dbColourQueues) {
				String queueKey = QueueKeyUtil.getQueueKey(netzcomQueue.getPrintServerKey(), netzcomQueue.getQueueNo());
				if (attachedColourQueueKeys != null && attachedColourQueueKeys.contains(queueKey)) {
					skipUpdateColourQueueKeys.add(queueKey);
					continue;
				}
				netzcomQueue.setDeleted(true);
				netZcomQueueDataBean.persist(netzcomQueue);
			}

			if (attachedColourQueueKeys != null) {
				for (String queueKey : attachedColourQueueKeys) {
					if (skipUpdateColourQueueKeys.contains(queueKey)) {
						continue;
					}
					NetZcomQueue netzcomQueue = new NetZcomQueue();
					netzcomQueue.setDeviceKey(netzcom.getKey());
					netzcomQueue.setPrintServerKey(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey));
					netzcomQueue.setQueueNo(QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
					netzcomQueue.setPageDetectionType(PageDetectionType.Colour);
					netZcomQueueDataBean.persist(netzcomQueue);
				}
			}

		} catch (DataAccessException ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} finally {
			sqlWorkUnit.end();
		}
		return netzcom;
	}

	/**
	 * Refuses deletion while getNetZcomQueue still returns any queue for the device. Otherwise the
	 * device is flagged deleted and persisted. Early returns still end the unit through finally.
	 */
	public DeleteResult deleteNetZcom(int netzcomKey) throws DataAccessException {
		if (netzcomKey == -1) {
			return DeleteResult.getNotDeletedResult("No netZcom device specified to be deleted.");
		}
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();
			NetZcomDataBean netzcomData = new NetZcomDataBean(sqlWorkUnit);
			NetZcom netzcom = netzcomData.getNetZcom(netzcomKey);
			if (netzcom == null) {
				return DeleteResult.getNotDeletedResult("netZcom device not found for deletion.");
			}

			NetZcomQueueDataBean queueDataBean = new NetZcomQueueDataBean();
			List<NetZcomQueue> netzcomQueueList = queueDataBean.getNetZcomQueue(netzcomKey);
			if (netzcomQueueList.size() > 0) {
				return DeleteResult.getNotDeletedResult("Device " + netzcom.getAccountID() + " has, Print Queues still attached.\n Please check the Queues.");
			}

			netzcom.setDeleted(true);
			netzcom = netzcomData.persist(netzcom);
			return DeleteResult.getYesDeletedResult("Device " + netzcom.getAccountID() + " has been successfully deleted.", netzcom);
		} catch (DataAccessException ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} finally {
			sqlWorkUnit.end();
		}
	}

	/**
	 * The argument is tried as a MAC address first and then as an IP, so the same string may hold
	 * either. A cache hit and a fresh build both update the device's last activity and put the
	 * device back in the cache. Any failure logs a warning and returns null.
	 */
	public static NetZcomDevice findDeviceByIP(String ipAddress) {
		NetZcomDevice device = CacheManager.getNetZcomCache().getDevice(ipAddress);
		if (device == null) {
			try {

				NetZcom netzcom;
				// Getting from MAC first, if there was no record then we will try from IP
				netzcom = new NetZcomDataBean().getNetZcomByMAC(ipAddress);
				if (netzcom == null) {
					netzcom = new NetZcomDataBean().getNetZcomByIP(ipAddress);
				}

				if (netzcom == null) {
					throw new IOException("NetZcom device at IP/MAC " + ipAddress + " is not configured");
				}
				device = NetZcomDevice.createConnector(netzcom);
				device.updateNetZComDeviceLastActivity();
				CacheManager.getNetZcomCache().addDevice(device);
			} catch (Exception ex) {
				device = null;
				log.warn(ex.getMessage());
			}
		} else {
			device.updateNetZComDeviceLastActivity();
			CacheManager.getNetZcomCache().addDevice(device);
		}
		return device;
	}

	/**
	 * Unlike the two key methods above, this reads rows through getNetZcomQueue and does not
	 * filter by page detection type.
	 */
	public static List<String> getNetZcomAttachedQueueKeys(int deviceKey) throws DataAccessException {
		List<String> attachedQueueList = new ArrayList<>();
		NetZcomQueueDataBean netzcomQueueData = new NetZcomQueueDataBean();
		List<NetZcomQueue> netzcomQueueList = netzcomQueueData.getNetZcomQueue(deviceKey);
		for (NetZcomQueue netzcomQueue : netzcomQueueList) {
			attachedQueueList.add(QueueKeyUtil.getQueueKey(netzcomQueue.getPrintServerKey(), netzcomQueue.getQueueNo()));
		}
		return attachedQueueList;
	}

	/**
	 * Reads through a data bean built without a SqlWorkUnit.
	 */
	public NetZcom getNetZcom(int deviceKey) throws DataAccessException {
		return new NetZcomDataBean().getNetZcom(deviceKey);
	}
}
