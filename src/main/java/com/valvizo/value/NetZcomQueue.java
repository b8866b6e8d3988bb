package com.valvizo.value;

import com.valvizo.types.PageDetectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * A print queue attached to a netZtouch terminal, and whether it takes black and white or colour pages.
 */
public class NetZcomQueue extends CompositeKeyDataTransferObject implements StationQueue {

	private static final long serialVersionUID = 7103744938313142521L;

	/**
	 * All three key fields are ints, so an unset key reads 0 and still appears in getKeys.
	 */
	private int deviceKey;
	private int printServerKey;
	private int queueNo;
	/** A queue without a setting counts as black and white, as the DataBean reads a null column. */
	private PageDetectionType pageDetectionType = PageDetectionType.BlackAndWhite;

	/** Key order follows the table's primary key: deviceKey, printServerKey, queueNo. */
	@Override
	public List<Object> getKeys() {
		// A new list is built on every call, so changing it does not affect this object. The int
		// keys are boxed to Integer.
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

	public PageDetectionType getPageDetectionType() {
		return pageDetectionType;
	}

	public void setPageDetectionType(PageDetectionType pageDetectionType) {
		setModified(this.pageDetectionType, pageDetectionType);
		this.pageDetectionType = pageDetectionType;
	}
}
