/*
 * Saves, soft-deletes and looks up CPad touchscreen terminals, and keeps each terminal's set of
 * attached print queues in step with a list of queue keys. Each save or delete runs in its own new
 * SqlWorkUnit, which begin starts and end always closes in a finally block; a DataAccessException
 * first calls rollbackOnEnd and is then rethrown. Queue keys are built and split only through
 * QueueKeyUtil, so getCPadAttachedQueueKeys returns keys in the same form that saveCPadTouchscreen
 * compares against. Device lookup checks the CacheManager cache first and fills it from the
 * database on a miss.
 */
package com.valvizo.obvaren;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.obvaren.CPadTouchscreenDevice;
import com.valvizo.databean.CPadTouchscreenDataBean;
import com.valvizo.databean.CPadTouchscreenQueueDataBean;
import com.valvizo.databean.PaymentOverrideDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.util.DateUtil;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.CPadTouchscreen;
import com.valvizo.value.CPadTouchscreenQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPadTouchscreenManager {

    private static final Logger log = LoggerFactory.getLogger(CPadTouchscreenManager.class);

    /**
     * The device write, the payment override move and the queue sync all share one work unit, so
     * they commit or roll back together; the queue sync runs even when the device itself is
     * unmodified.
     */
    public CPadTouchscreen saveCPadTouchscreen(
            CPadTouchscreen cpad, final List<String> attachedQueueKeys, 
            final ValviZoUserToken token, final int prevPayPoint) throws DataAccessException {
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try {
            sqlWorkUnit.begin();
            CPadTouchscreenDataBean cpadData = new CPadTouchscreenDataBean(sqlWorkUnit);

            // persist CPadTouchscreen object
            if (cpad.isModified()) {
                cpad.setUpdateByUserID(token.getValviZoUser().getAccountID());
                cpad.setUpdateDate(DateUtil.getCurrentTimestamp());
                cpad = cpadData.persist(cpad);
                
                // A prevPayPoint of -1 skips the override move. Example: prevPayPoint 5 and a
                // saved pay point of 8 move the device's overrides from 5 to 8, while 8 and 8
                // leave them alone.
                if (prevPayPoint != -1 &&
                        prevPayPoint != cpad.getPayPointKey()) {
                    PaymentOverrideDataBean poDataBean = new PaymentOverrideDataBean(sqlWorkUnit);
                    poDataBean.updateOverridesPayPoint(prevPayPoint, cpad.getKey(), cpad.getPayPointKey());
                }
            }

            // modify attached queues
            CPadTouchscreenQueueDataBean paystationQueueData = new CPadTouchscreenQueueDataBean(sqlWorkUnit);
            // The existing rows are reconciled against attachedQueueKeys. Example: stored A and B
            // with attached B and C soft-deletes A, keeps B, and creates a new row for C.
            List<CPadTouchscreenQueue> cpadQueueList = paystationQueueData.getCPadTouchscreenQueue(cpad.getKey());
            List<String> skipUpdateQueueKeys = new ArrayList<String>();
            for (CPadTouchscreenQueue cpadQueue : cpadQueueList) {
                String queueKey = QueueKeyUtil.getQueueKey(cpadQueue.getPrintServerKey(), cpadQueue.getQueueNo());

                // When attachedQueueKeys is null, no key matches, so every existing queue row is
                // marked deleted and nothing is added below.
                if (attachedQueueKeys != null && attachedQueueKeys.contains(queueKey)) {
                    // queue is attached and has not changed
                    skipUpdateQueueKeys.add(queueKey);
                } else {
                    // queue is not attached, and should be deleted
                    cpadQueue.setDeleted(true);
                    paystationQueueData.persist(cpadQueue);
                }
            }
            // Only keys that did not match an existing row in the loop above become new rows, so
            // unchanged attachments are neither rewritten nor duplicated.
            if (attachedQueueKeys != null) {
                for (String queueKey : attachedQueueKeys) {
                    if (!skipUpdateQueueKeys.contains(queueKey)) {
                        CPadTouchscreenQueue cpadQueue = new CPadTouchscreenQueue();
                        cpadQueue.setDeviceKey(cpad.getKey());
                        cpadQueue.setPrintServerKey(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey));
                        cpadQueue.setQueueNo(QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
                        paystationQueueData.persist(cpadQueue);
                    }
                }
            }
        } catch (DataAccessException ex) {
            sqlWorkUnit.rollbackOnEnd();
            throw ex;
        } finally {
            // As in the delete path, a data access failure requests rollbackOnEnd before the work
            // unit is ended.
            sqlWorkUnit.end();
        }

        // Returns the object that persist handed back when the device was modified, otherwise the
        // caller's own instance.
        return cpad;
    }

    public DeleteResult deleteCPadTouchscreen(int cpadKey) throws DataAccessException {
        // -1 is the no-device sentinel and returns a not-deleted result without opening a work
        // unit.
        if (cpadKey == -1) {
            return DeleteResult.getNotDeletedResult("No CPadTouchscreen specified to be deleted.");
        }

        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try {
            sqlWorkUnit.begin();
            CPadTouchscreenDataBean cpadData = new CPadTouchscreenDataBean(sqlWorkUnit);
            CPadTouchscreen cpad = cpadData.getCPadTouchscreen(cpadKey);
            // Returning from inside try still runs the finally block, so the work unit is ended
            // without a rollback request.
            if (cpad == null) {
                return DeleteResult.getNotDeletedResult("CPadTouchscreen not found to be deleted.");
            }

            // delete CPadTouchscreen

            cpad.setDeleted(true);
            // Deletion is soft: the row is flagged deleted and persisted, not removed, and its
            // attached queue rows are left untouched here.
            cpad = cpadData.persist(cpad);

            return DeleteResult.getYesDeletedResult("CPadTouchscreen " + cpad.getAccountID() + " has been successfully deleted.", cpad);

        } catch (DataAccessException ex) {
            sqlWorkUnit.rollbackOnEnd();
            throw ex;
        } finally {
            sqlWorkUnit.end();
        }
    }

    /**
     * Static lookup by terminal identifier. On a cache miss it reads the device from the database,
     * wraps it in a connector and caches that connector for later calls.
     */
    public static CPadTouchscreenDevice findDeviceByIdentifier(String identifier) {
        CPadTouchscreenDevice device = CacheManager.getCPadTouchscreenCache().getDevice(identifier);

        if (device == null) {
            try {
                CPadTouchscreen cpad = new CPadTouchscreenDataBean().getCPadTouchscreenByIdentifier(identifier);
                if (cpad == null) {
                    // An unconfigured identifier is raised as an exception only so that the catch
                    // block below logs it as a warning.
                    throw new IOException("CPad Touchscreen terminal " + identifier + " is not configured");
                }

                device = CPadTouchscreenDevice.createConnector(cpad);
                CacheManager.getCPadTouchscreenCache().addDevice(device);
            } catch (Exception ex) {
                // Any failure, whether a missing configuration, a database error or a connector
                // creation error, yields null rather than an exception.
                device = null;
                log.warn(ex.getMessage());
            }
        }

        return device;
    }
    
    /**
     * Reads outside any work unit. Each row's print server key and queue number are combined by
     * QueueKeyUtil into the same key form that saveCPadTouchscreen expects in attachedQueueKeys.
     */
    public static List<String> getCPadAttachedQueueKeys(final int deviceKey) throws DataAccessException {
        List<String> attachedQueueList = new ArrayList<String>();
        CPadTouchscreenQueueDataBean cpadQueueData = new CPadTouchscreenQueueDataBean();
        List<CPadTouchscreenQueue> cpadQueueList = cpadQueueData.getCPadTouchscreenQueue(deviceKey);
        for (CPadTouchscreenQueue cpadQueue : cpadQueueList) {
            attachedQueueList.add(QueueKeyUtil.getQueueKey(
                    cpadQueue.getPrintServerKey(), cpadQueue.getQueueNo()));
        }
        return attachedQueueList;
    }
}
