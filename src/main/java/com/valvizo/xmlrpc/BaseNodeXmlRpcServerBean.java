/*
 * Provides per-channel client access control for XML-RPC server beans by forwarding every call to
 * the shared cache entry for this bean's XML-RPC type. Registered IPs, client names, public
 * methods and activity therefore live in that cache, not in the bean. Registration changes are
 * logged only when the state actually changes.
 */
package com.valvizo.xmlrpc;

import com.valvizo.cache.NodeCacheManager;
import com.valvizo.cache.XmlRpcServerCache;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseNodeXmlRpcServerBean extends BaseXmlRpcServerBean {
    private static final Logger log = LoggerFactory.getLogger(BaseNodeXmlRpcServerBean.class);

    private XmlRpcServerCache getServerCache() {
        // The cache entry is looked up on every call rather than kept in a field.
        return NodeCacheManager.getXmlRpcCache().getServerCache(getXmlRpcType());
    }

    public void addPublicMethod(String methodName) {
        XmlRpcServerCache serverCache = getServerCache();
        serverCache.addPublicMethod(methodName);
    }

    public boolean hasAccess(String ip, String methodName) {
        XmlRpcServerCache serverCache = getServerCache();
        return serverCache.hasAccess(ip, methodName);
    }

    /**
     * Allows the connector to grant access to the specified IP for this operation
     * 
     * @param ip
     *            client address
     * @param name
     *            client name
     * @return always true
     */
    public boolean registerIP(String ip, String name) {
        XmlRpcServerCache serverCache = getServerCache();

        // The check comes before registering, so re-registering an IP that is already known does
        // not log again.
        if (!serverCache.isRegistered(ip)) {
            log.info("Granting access to " + name + " @ " + ip + " for " + getXmlRpcType().getHandlerName()
                    + " channel");
        }
        serverCache.registerIP(ip, name);
        return true;
    }

    /**
     * Allows the connector to remove access to the specified IP
     * 
     * @param ip
     *            client address
     */
    public void unregisterIP(String ip) {
        XmlRpcServerCache serverCache = getServerCache();

        // The client name is read before unregistering so that the log line can name the client.
        // Unknown IPs are still passed to unregisterIP, just without logging.
        String name = serverCache.getClientName(ip);

        if (name != null) {
            log.info("Unregistering access to " + name + " @ " + ip + " for " + getXmlRpcType().getHandlerName()
                    + " channel");
        }
        serverCache.unregisterIP(ip);
    }

    public boolean isRegistered(String ip) {
        XmlRpcServerCache serverCache = getServerCache();

        return serverCache.isRegistered(ip);
    }

    public void registerActivity(String ip) {
        XmlRpcServerCache serverCache = getServerCache();
        serverCache.registerActivity(ip);
    }

    public Map<String, String> getRegisteredClients() {
        XmlRpcServerCache serverCache = getServerCache();
        return serverCache.getRegisteredClients();
    }
}
