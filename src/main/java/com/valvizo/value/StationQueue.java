/*
 * Exposes a station queue as a print server key plus queue number.
 */
package com.valvizo.value;

public interface StationQueue {

	public void setPrintServerKey(int printServerKey);
	public int  getPrintServerKey();
	public void setQueueNo(int queueNo);
	public int  getQueueNo();
	
}
