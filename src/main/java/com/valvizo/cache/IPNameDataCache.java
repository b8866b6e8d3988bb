/*
 * Holds the current IP name data object, null until set, with reads and writes under one lock.
 */
package com.valvizo.cache;

import com.valvizo.extended.IPNameData;

/**
 * This class holds the current IPNameData.
 */
public class IPNameDataCache {

	private IPNameData ipNameData = null;

	public synchronized IPNameData getIpNameData() {
		
		return this.ipNameData;
	}

	public synchronized void setIpNameData(IPNameData ipNameData) {
		
		this.ipNameData = ipNameData;
	}
}
