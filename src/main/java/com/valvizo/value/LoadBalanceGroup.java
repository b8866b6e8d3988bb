/*
 * Represents one pairing of a balancer queue with a balanced queue as a row whose key has four
 * parts and which carries two further values, qruleKey and ppmAdjust. getKeys assembles the key
 * from the four int fields, and every setter, key or not, passes the old and the new value to
 * setModified before overwriting the field.
 */
package com.valvizo.value;

import java.util.ArrayList;
import java.util.List;

/**
 * One queue in the group of a load-balancing queue: the balancer queue, a balanced queue, the rule
 * that must match for jobs to go to it and the pages-per-minute adjustment.
 */
public class LoadBalanceGroup extends CompositeKeyDataTransferObject {

	private static final long serialVersionUID = 6362273557191814166L;

	private int loadBalancerPrintServerKey;
	private int loadBalancerQueueNo;
	private int loadBalancedPrintServerKey;
	private int loadBalancedQueueNo;
	/**
	 * Integer so it can hold null, unlike the int fields, which read as 0 until set.
	 */
	private Integer qruleKey;
	private int ppmAdjust;

	/** Key order follows the table's primary key: loadBalancerPrintServerKey, loadBalancerQueueNo, loadBalancedPrintServerKey, loadBalancedQueueNo. */
	@Override
	public List<Object> getKeys() {
		// A new list is built on each call, so a caller that changes it does not change this
		// object. With balancer server 3, balancer queue 1, balanced server 5 and balanced queue 2
		// the result is [3, 1, 5, 2].
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(loadBalancerPrintServerKey);
		keyList.add(loadBalancerQueueNo);
		keyList.add(loadBalancedPrintServerKey);
		keyList.add(loadBalancedQueueNo);
		return keyList;
	}

	public int getLoadBalancerPrintServerKey() {
		return loadBalancerPrintServerKey;
	}

	public void setLoadBalancerPrintServerKey(int loadBalancerPrintServerKey) {
		setModified(this.loadBalancerPrintServerKey, loadBalancerPrintServerKey);
		this.loadBalancerPrintServerKey = loadBalancerPrintServerKey;
	}

	public int getLoadBalancerQueueNo() {
		return loadBalancerQueueNo;
	}

	public void setLoadBalancerQueueNo(int loadBalancerQueueNo) {
		setModified(this.loadBalancerQueueNo, loadBalancerQueueNo);
		this.loadBalancerQueueNo = loadBalancerQueueNo;
	}

	public int getLoadBalancedPrintServerKey() {
		return loadBalancedPrintServerKey;
	}

	public void setLoadBalancedPrintServerKey(int loadBalancedPrintServerKey) {
		setModified(this.loadBalancedPrintServerKey, loadBalancedPrintServerKey);
		this.loadBalancedPrintServerKey = loadBalancedPrintServerKey;
	}

	public int getLoadBalancedQueueNo() {
		return loadBalancedQueueNo;
	}

	public void setLoadBalancedQueueNo(int loadBalancedQueueNo) {
		setModified(this.loadBalancedQueueNo, loadBalancedQueueNo);
		this.loadBalancedQueueNo = loadBalancedQueueNo;
	}

	public Integer getQruleKey() {
		return qruleKey;
	}

	public void setQruleKey(Integer qruleKey) {
		setModified(this.qruleKey, qruleKey);
		this.qruleKey = qruleKey;
	}

	public int getPpmAdjust() {
		return ppmAdjust;
	}

	/**
	 * Any int is accepted, negative or zero included; nothing here bounds it.
	 */
	public void setPpmAdjust(int ppmAdjust) {
		setModified(this.ppmAdjust, ppmAdjust);
		this.ppmAdjust = ppmAdjust;
	}
}
