package com.valvizo.value;

import com.valvizo.types.PageDetectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * A print queue attached to a ReleaseStation, and whether it takes black and white or colour pages.
 */
public class PayStationQueue extends CompositeKeyDataTransferObject implements StationQueue {

	private static final long serialVersionUID = 1036799149054049756L;

	private int payStationAccountKey;
	private int printServerKey;
	private int queueNo;
	/** A queue without a setting counts as black and white, as the DataBean reads a null column. */
	private PageDetectionType pageDetectionType = PageDetectionType.BlackAndWhite;

	/** Key order follows the table's primary key: payStationAccountKey, printServerKey, queueNo, pageDetectionType. */
	@Override
	public List<Object> getKeys() {
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(payStationAccountKey);
		keyList.add(printServerKey);
		keyList.add(queueNo);
		// The page detection type enters the key as its getKey() value, so one queue can have
		// separate rows for black and white and for colour.
		keyList.add(pageDetectionType.getKey());
		return keyList;
	}

	public int getPayStationAccountKey() {
		return payStationAccountKey;
	}

	public void setPayStationAccountKey(int payStationAccountKey) {
		// The old value is read from the field before it is overwritten; assigning first would
		// pass setModified two equal values.
		setModified(this.payStationAccountKey, payStationAccountKey);
		this.payStationAccountKey = payStationAccountKey;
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
		// Changing a key field changes what getKeys() returns for this object.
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
