/*
 * Links one print queue to a device through three int parts: device key, print server key and
 * queue number. getKeys returns these three as the composite key. Each setter passes the old and
 * new value to setModified before assigning.
 */
package com.valvizo.value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CPadTouchscreenQueue extends CompositeKeyDataTransferObject implements StationQueue, Serializable {

	private static final long serialVersionUID = -3057236760810556940L;
	
	private int deviceKey;
	private int printServerKey;
	private int queueNo;
	
	@Override
	public List<Object> getKeys() {
		// Builds a new list on each call and boxes the ints as Integer in the fixed order device,
		// server, queue. For example, device 3 on server 1 with queue 2 gives [3, 1, 2].
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(deviceKey);
		keyList.add(printServerKey);
		keyList.add(queueNo);
		return keyList;
	}
	
	public int getDeviceKey() {
		return deviceKey;
	}
	public void setDeviceKey(int deviceKey) {
		setModified(this.deviceKey, deviceKey);
		this.deviceKey = deviceKey;
	}
	@Override
	public int getPrintServerKey() {
		return printServerKey;
	}
	@Override
	public void setPrintServerKey(int printServerKey) {
		setModified(this.printServerKey, printServerKey);
		this.printServerKey = printServerKey;
	}
	@Override
	public int getQueueNo() {
		return queueNo;
	}
	@Override
	public void setQueueNo(int queueNo) {
		setModified(this.queueNo, queueNo);
		this.queueNo = queueNo;
	}

}
