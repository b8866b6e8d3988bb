/*
 * Lazily creates and hands out one XmlRpcServerCache per XmlRpcType, so every caller asking for
 * the same type shares its registrations and public method names.
 */
package com.valvizo.cache;

import com.valvizo.types.XmlRpcType;

import java.util.HashMap;
import java.util.Map;

public class XmlRpcCache {
	private final Map<XmlRpcType,XmlRpcServerCache> xmlRpcTypeToServerCacheMap;
	
	public XmlRpcCache()
	{
		this.xmlRpcTypeToServerCacheMap = new HashMap<XmlRpcType,XmlRpcServerCache>();
	}
	
	/**
	 * Synchronized so that two first calls for the same type cannot create two separate server
	 * caches.
	 */
	public synchronized XmlRpcServerCache getServerCache(XmlRpcType xmlRpcType)
	{
		XmlRpcServerCache serverCache = this.xmlRpcTypeToServerCacheMap.get(xmlRpcType);
		
		if(serverCache == null)
		{
			serverCache = new XmlRpcServerCache(xmlRpcType);
			this.xmlRpcTypeToServerCacheMap.put(xmlRpcType, serverCache);
		}
		
		return serverCache;
	}
}
