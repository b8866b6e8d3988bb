/*
 * Every public method here works on a channel-specific server cache, looked up in CacheManager by
 * the value of getXmlRpcType(), so registrations, activity and public-method lists live in that
 * shared cache rather than in the bean. Subclasses must set the channel type before any of these
 * methods run, because every call looks the cache up again from it. registerIP is the only method
 * with logic of its own: it checks the licence counts for the agent and station channels before
 * registering a client.
 */
package com.valvizo.xmlrpc;

import com.valvizo.cache.CacheManager;
import com.valvizo.cache.XmlRpcServerCache;
import com.valvizo.types.XmlRpcType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseGTXXmlRpcServerBean extends BaseXmlRpcServerBean {
	private static final Logger log = LoggerFactory.getLogger(BaseGTXXmlRpcServerBean.class);
	
	/**
	 * The cache is fetched again on each call rather than stored in a field, so a change of
	 * channel type takes effect on the next call.
	 */
	private XmlRpcServerCache getServerCache() {
		return CacheManager.getXmlRpcCache().getServerCache(getXmlRpcType());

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
	 * Only AgentToGTX and StationToGTX get a licence cap; ConnectorToGTX and any other type leave
	 * clientLimit false and are always granted.
	 */
	public boolean registerIP(String ip, String name) {
		XmlRpcServerCache serverCache = getServerCache();
		int allowedClients = 0;
		boolean clientLimit = false;
		if(XmlRpcType.AgentToGTX.equals(getXmlRpcType())) {
			clientLimit = true;
			allowedClients = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey().getAgentLicenses();
		}
		else if(XmlRpcType.StationToGTX.equals(getXmlRpcType())) {
			clientLimit = true;
			allowedClients = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey().getStationLicenses();
		}
		else if(XmlRpcType.ConnectorToGTX.equals(getXmlRpcType())) {
			//No limits on connectors
			clientLimit = false;
		}
		
		// With 5 licences and 5 clients registered, a new IP is denied, but an IP already
		// registered passes and is registered again. Without the isRegistered check, known clients
		// would be locked out once the cap was reached.
		if(allowedClients <= serverCache.getNumberOfRegisteredClients() 
				&& clientLimit && !serverCache.isRegistered(ip)) {
			//We are at our limit and we dont already have access
			//deny access
			log.info("Denying access to " + name + " @ " + ip + " for " + getXmlRpcType().getHandlerName() + " channel.  Allowed by license: " + allowedClients + " Currently registered: " + serverCache.getNumberOfRegisteredClients());
			return false;
		}
		else {
			// The grant is logged only for first-time IPs, but registerIP is called either way, so
			// a repeat call still goes through to the cache with the newly passed name.
			if(!serverCache.isRegistered(ip))
				log.info("Granting access to " + name + " @ " + ip + " for " + getXmlRpcType().getHandlerName() + " channel");
			serverCache.registerIP(ip, name);
			return true;
		}
	}
	
	public void registerActivity(String ip) {
		XmlRpcServerCache serverCache = getServerCache();
		serverCache.registerActivity(ip);
	}
	
	public void unregisterIP(String ip) {
		XmlRpcServerCache serverCache = getServerCache();
		// The name is read before unregistering so the log line can include it; a null name
		// (unknown IP) skips the log, but the cache's unregisterIP is still called.
		String name = serverCache.getClientName(ip);
		if(name != null)
			log.info("Unregistering access to " + name + " @ " + ip + " for " + getXmlRpcType().getHandlerName() + " channel");
		serverCache.unregisterIP(ip);
	}
	
	public boolean isRegistered(String ip) {
		XmlRpcServerCache serverCache = getServerCache();
		return serverCache.isRegistered(ip);
	}
	
	public Map<String, String> getRegisteredClients() {
		XmlRpcServerCache serverCache = getServerCache();
		return serverCache.getRegisteredClients();
	}
	
}
