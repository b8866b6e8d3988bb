package com.valvizo.xmlrpc;

import com.valvizo.types.XmlRpcType;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlrpc.XmlRpcClient;

/**
 * Cache, not load-balancer.
 */
public final class XmlRpcClientCache {
	/**
	 * A cache item.
	 */
	private static final class XmlRpcClientCacheItem {
		private final XmlRpcType xmlRpcType;
		private final String remoteHost;
		private final XmlRpcClient xmlRpcClient;

		public XmlRpcClientCacheItem(XmlRpcType xmlRpcType, String remoteHost, XmlRpcClient xmlRpcClient) {
			this.xmlRpcType = xmlRpcType;
			this.remoteHost = remoteHost;
			this.xmlRpcClient = xmlRpcClient;
		}

		public XmlRpcType getXmlRpcType() {
			return xmlRpcType;
		}

		public String getRemoteHost() {
			return remoteHost;
		}

		public XmlRpcClient getXmlRpcClient() {
			return xmlRpcClient;
		}
	}

	/*
	 * Cache
	 */
	private static final List<XmlRpcClientCacheItem> cache = new ArrayList<>();

	/**
	 * Store client in cache.
	 * This method acts as an atomic operation on the cache (multi-thread synchronized).
	 */
	public static synchronized void store(XmlRpcType xmlRpcType, String remoteHost, XmlRpcClient xmlRpcClient) {
		// Any earlier client for the same type and host is replaced, so at most one entry exists
		// per pair.
		XmlRpcClientCacheItem item = find(xmlRpcType, remoteHost);

		if (item != null) {
			cache.remove(item);
		}

		item = new XmlRpcClientCacheItem(xmlRpcType, remoteHost, xmlRpcClient);
		cache.add(item);
	}

	/**
	 * This method acts as an atomic operation on the cache (multi-thread synchronized).
	 */
	public static synchronized XmlRpcClientCacheItem find(XmlRpcType xmlRpcType, String remoteHost) {
		// Linear scan; XmlRpcType.equals and String.equals are used, so a null remoteHost stored
		// in an item throws here, and a null argument never matches.
		for (XmlRpcClientCacheItem item : cache) {
			if (item.getXmlRpcType().equals(xmlRpcType) && item.getRemoteHost().equals(remoteHost)) {
				return item;
			}
		}

		/*
		 * The requested XML RPC Client wasn't there.
		 */
		return null;
	}

	/**
	 * Retrieve from cache.
	 * This method acts as an atomic operation on the cache (multi-thread synchronized).
	 */
	public static synchronized XmlRpcClient retrieve(XmlRpcType xmlRpcType, String remoteHost) {
		// Returns null both for a missing entry and for an entry stored with a null client.
		XmlRpcClientCacheItem item = find(xmlRpcType, remoteHost);

		if (item != null) {
			return item.getXmlRpcClient();
		}

		return null;
	}
}
