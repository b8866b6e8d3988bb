/*
 * Identifies a queue entry by three int keys (account, print server and queue number), which
 * getKeys exposes together for the composite-key base class. Each setter passes the old and new
 * value to setModified before assigning.
 */
package com.valvizo.value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClientSettingsQueue extends CompositeKeyDataTransferObject implements StationQueue, Serializable {

	private static final long serialVersionUID = 1315204619934113945L;
	
	private int accountKey;
	private int printServerKey;
	private int queueNo;
	
	public List<Object> getKeys() {
		// Builds a new list on each call, boxing the three ints in the fixed order account, print
		// server, queue.
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(accountKey);
		keyList.add(printServerKey);
		keyList.add(queueNo);
		return keyList;
	}
	
	public int getAccountKey() {
		return accountKey;
	}
	public void setAccountKey(int accountKey) {
		setModified(this.accountKey,accountKey);
		this.accountKey = accountKey;
	}
	public int getPrintServerKey() {
		return printServerKey;
	}
	public void setPrintServerKey(int printServerKey) {
		setModified(this.printServerKey,printServerKey);
		this.printServerKey = printServerKey;
	}
	public int getQueueNo() {
		return queueNo;
	}
	public void setQueueNo(int queueNo) {
		setModified(this.queueNo,queueNo);
		this.queueNo = queueNo;
	}
	
}
