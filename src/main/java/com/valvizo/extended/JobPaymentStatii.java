/*
 * Tracks one JobPaymentStatus per print job key, along with an overall amount owed that is set
 * separately and not derived from the statuses.
 */
package com.valvizo.extended;

import com.valvizo.value.PrintJob;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JobPaymentStatii 
implements Serializable{

	private static final long serialVersionUID = 2142068347524817271L;
	
	private Map<Integer, JobPaymentStatus> printJobKeyToJobPaymentStatusMap;
	private Price totalAmountOwed;
	
	public JobPaymentStatii(){
		super();
		printJobKeyToJobPaymentStatusMap = new HashMap<Integer, JobPaymentStatus>();
		totalAmountOwed = null;
	}
	
	public JobPaymentStatus getJobPaymentStatus(final PrintJob pj){
		return getJobPaymentStatus(pj.getKey());
	}
	
	/**
	 * Creates and stores a status on first lookup, so every call for a key returns the same live
	 * object that callers update in place.
	 */
	public JobPaymentStatus getJobPaymentStatus(final Integer printJobKey){
		JobPaymentStatus retrievedJobPaymentStatus = printJobKeyToJobPaymentStatusMap.get(printJobKey);
		if(retrievedJobPaymentStatus == null){
			retrievedJobPaymentStatus = new JobPaymentStatus();
			printJobKeyToJobPaymentStatusMap.put(printJobKey, retrievedJobPaymentStatus);
		}
		return retrievedJobPaymentStatus;
	}

	/**
	 * Null until setTotalAmountOwed is called.
	 */
	public Price getTotalAmountOwed() {
		return totalAmountOwed;
	}

	public void setTotalAmountOwed(Price totalAmountOwed) {
		this.totalAmountOwed = totalAmountOwed;
	}
	
	
	
}
