package com.valvizo.extended;

import com.valvizo.value.ScheduledQuota;

/**
 * Scheduled quota that also carries the class key and the purse name.
 */
public class ScheduledQuotaExtended extends ScheduledQuota {

	private static final long serialVersionUID = -5918412698111678859L;

	private int classKey;
	private String purseName;

	public int getClassKey() {
		return classKey;
	}

	public void setClassKey(int classKey) {
		this.classKey = classKey;
	}

	public String getPurseName() {
		return purseName;
	}

	public void setPurseName(String purseName) {
		this.purseName = purseName;
	}
}
