/*
 * Saves, soft-deletes and looks up Obvaren devices by IP address. Save and delete each run in a
 * new SqlWorkUnit that is always ended in finally; a DataAccessException calls rollbackOnEnd and
 * is rethrown. Lookup tries the CacheManager Obvaren cache first and, on a miss, loads the device
 * from the database and caches a new connector.
 */
package com.valvizo.obvaren;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.obvaren.ObvarenDevice;
import com.valvizo.databean.ObvarenDataBean;
import com.valvizo.databean.PaymentOverrideDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.util.DateUtil;
import com.valvizo.value.Obvaren;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages saving, soft-deleting and IP-based lookup of Obvaren devices.
 */
public class ObvarenManager {

	private static final Logger log = LoggerFactory.getLogger(ObvarenManager.class);

	/**
	 * The device update and any payment override move share one work unit, so both commit or
	 * neither does. An unmodified object is returned as is, with nothing written.
	 */
	public Obvaren saveObvaren(Obvaren obvaren, ValviZoUserToken token, int prevPayPointKey) throws DataAccessException {
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();
			ObvarenDataBean obvarenData = new ObvarenDataBean(sqlWorkUnit);

			// persist Obvaren object
			if (obvaren.isModified()) {
				obvaren.setUpdateByUserID(token.getValviZoUser().getAccountID());
				obvaren.setUpdateDate(DateUtil.getCurrentTimestamp());
				obvaren = obvarenData.persist(obvaren);
				
				// -1 means no earlier pay point to move from. Example: 3 and a saved pay point of
				// 7 move overrides from 3 to 7; 7 and 7 change nothing.
				if (prevPayPointKey != -1 &&
				        prevPayPointKey != obvaren.getPayPointKey()) {
				    PaymentOverrideDataBean poDataBean = new PaymentOverrideDataBean(sqlWorkUnit);
				    poDataBean.updateOverridesPayPoint(prevPayPointKey, obvaren.getKey(), obvaren.getPayPointKey());
				}
			}
		} catch (DataAccessException ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} finally {
			// Ends the work unit; a data access error has marked it for rollback first.
			sqlWorkUnit.end();
		}

		return obvaren;
	}

	public DeleteResult deleteObvaren(int obvarenKey) throws DataAccessException {
		// -1 returns a not-deleted result without touching the database.
		if (obvarenKey == -1) {
			return DeleteResult.getNotDeletedResult("No Obvaren device specified to be deleted.");
		}

		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();
			ObvarenDataBean obvarenData = new ObvarenDataBean(sqlWorkUnit);
			Obvaren obvaren = obvarenData.getObvaren(obvarenKey);
			// This early return still passes through finally, which ends the work unit.
			if (obvaren == null) {
				return DeleteResult.getNotDeletedResult("Obvaren device profile not found to be deleted.");
			}
			
			// delete obvaren
			
			obvaren.setDeleted(true);
			obvaren = obvarenData.persist(obvaren);

			return DeleteResult.getYesDeletedResult("Obvaren device " + obvaren.getAccountID() + " has been successfully deleted.", obvaren);

		} catch (DataAccessException ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} finally {
			sqlWorkUnit.end();
		}
	}

	/**
	 * Unlike the CPad lookup, this is an instance method, and an unknown IP is not treated as an
	 * error.
	 */
	public ObvarenDevice findDeviceByIP(String ipAddress) {
		ObvarenDevice device = CacheManager.getObvarenCache().getDevice(ipAddress);

		if (device == null) {
			try {
				Obvaren obvaren = new ObvarenDataBean().getObvarenByIP(ipAddress);
				if (obvaren == null) {
					// No matching device gives null with nothing logged and nothing cached.
					device = null;
				} else {
					device = ObvarenDevice.createConnector(obvaren);
					CacheManager.getObvarenCache().addDevice(device);
				}
			} catch (Exception ex) {
				// Database or connector failures also yield null, logged as a warning with the
				// exception message.
				device = null;
				log.warn(ex.getMessage());
			}
		}

		return device;
	}
}
