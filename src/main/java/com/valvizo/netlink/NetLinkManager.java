/*
 * Saves, soft-deletes and looks up NetLink devices. The two write methods each open a new
 * SqlWorkUnit and do their data bean work inside it. On DataAccessException they call
 * rollbackOnEnd and rethrow, and they end the unit in finally, including on early returns.
 * findDeviceByIP serves connectors from the NetLink cache, and on a miss it builds one from the
 * database and caches it.
 */
package com.valvizo.netlink;

import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.netlink.NetLinkDevice;
import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.databean.PaymentOverrideDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.util.DateUtil;
import com.valvizo.value.NetLink;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetLinkManager {
    
    private static final Logger log = LoggerFactory.getLogger(NetLinkManager.class);
    
    
    /**
     * Persists only when the NetLink reports that it is modified, stamping the acting account and
     * the current time first. An unmodified object is returned as passed. A prevPayPointKey of -1
     * means there was no earlier pay point. Payment overrides move only when a real earlier key
     * differs from the saved one, for example 3 to 7, and this happens inside the same unit.
     */
    public NetLink saveNetLink(NetLink netlink, ValviZoUserToken token, int prevPayPointKey) throws DataAccessException {
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try {
            sqlWorkUnit.begin();
            NetLinkDataBean netLinkData = new NetLinkDataBean(sqlWorkUnit);
            if(netlink.isModified()) {
                netlink.setUpdateByUserID(token.getValviZoUser().getAccountID());
                netlink.setUpdateDate(DateUtil.getCurrentTimestamp());
                // Reassigned because persist returns the stored object, and the override update
                // reads its key and pay point.
                netlink = netLinkData.persist(netlink);
                if(prevPayPointKey != -1 && prevPayPointKey != netlink.getPayPointKey()) {
                    PaymentOverrideDataBean poDataBean = new PaymentOverrideDataBean(sqlWorkUnit);
                    poDataBean.updateOverridesPayPoint(prevPayPointKey, netlink.getKey(), netlink.getPayPointKey());
                }
            }
        }
        catch(DataAccessException ex) {
            sqlWorkUnit.rollbackOnEnd();
            throw ex;
        }
        finally {
            sqlWorkUnit.end();
        }
        return netlink;
    }
    
    
    /**
     * A key of -1 is rejected without opening a unit. The record is not removed: it is flagged
     * deleted and persisted, and the result carries the persisted object.
     */
    public DeleteResult deleteNetLink(int netLinkKey) throws DataAccessException {
        if(netLinkKey == -1) {
            return DeleteResult.getNotDeletedResult("No NetLink specified to be deleted.");
        }
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try {
            sqlWorkUnit.begin();
            NetLinkDataBean netLinkData = new NetLinkDataBean(sqlWorkUnit);
            NetLink netLink = netLinkData.getNetLink(netLinkKey);
            if(netLink == null) {
                return DeleteResult.getNotDeletedResult("NetLink not found to be deleted.");
            }
            netLink.setDeleted(true);
            netLink = netLinkData.persist(netLink);
            return DeleteResult.getYesDeletedResult("NetLink "+netLink.getAccountID()+" has been successfully deleted.", netLink);
        }
        catch(DataAccessException ex) {
            sqlWorkUnit.rollbackOnEnd();
            throw ex;
        }
        finally {
            sqlWorkUnit.end();
        }
    }
    
    
    /**
     * Any failure, including the not-configured case raised as IOException, is logged at warn and
     * becomes a null return, so callers must check for null. Only connectors that were built
     * successfully are added to the cache.
     */
    public NetLinkDevice findDeviceByIP(String ipAddress) {
        NetLinkDevice device = CacheManager.getNetLinkCache().getDevice(ipAddress);
        if(device == null) {
            try {
                NetLink netlink = new NetLinkDataBean().getNetLinkByIP(ipAddress);
                if(netlink == null) {
                    throw new IOException("NetLink device at IP "+ipAddress+" is not configured");
                }
                device = NetLinkDevice.createConnector(netlink);
                CacheManager.getNetLinkCache().addDevice(device);
                
            } catch (Exception ex) {
                device = null;
                log.warn(ex.getMessage());
            }
        }
        return device;
    }
    
}
