package com.valvizo.extended;

import java.io.Serializable;

public class SessionData implements Serializable {

	private static final long serialVersionUID = 3034655209548906922L;

	/**
	 * A maximum of zero means no session is allowed.
	 */
	private int maxAllowedSessionCount = 0;// default: nothing allowed

	private int currentSessionCount = 0;// default: none assumed

	public SessionData() {
	}

	public SessionData(int maxAllowedSessionCount, int currentSessionCount) {
		this();
		this.maxAllowedSessionCount = maxAllowedSessionCount;
		this.currentSessionCount = currentSessionCount;
	}

	/* java beans required methods */
	/** Get the <code>maxAllowedSessionCount</code> attribute */
	public int getMaxAllowedSessionCount() {
		return maxAllowedSessionCount;
	}

	/** Set the <code>maxAllowedSessionCount</code> attribute */
	public void setMaxAllowedSessionCount(int maxAllowedSessionCount) {
		this.maxAllowedSessionCount = maxAllowedSessionCount;
	}

	/** Get the <code>currentSessionCount</code> attribute */
	public int getCurrentSessionCount() {
		return currentSessionCount;
	}

	/** Set the <code>currentSessionCount</code> attribute */
	public void setCurrentSessionCount(int currentSessionCount) {
		this.currentSessionCount = currentSessionCount;
	}

	/*
	 * Returns true if the current session count is exceeding the maximum allowed session count
	 */
	public boolean isSessionCountExceeded() {
		// The count is exceeded only when it is strictly above the maximum; equal counts are
		// allowed.
		return (maxAllowedSessionCount < currentSessionCount);
	}
	
	/**
	 * True only for a positive maximum; zero or a negative value disables sessions.
	 */
	public boolean isAnySessionAllowed() {
		return (maxAllowedSessionCount > 0);
	}

}
