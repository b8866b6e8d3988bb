package com.valvizo.station.framework;

import com.valvizo.types.StationTimerType;

/**
 * Generic timer class to be used in conjunction with a UI element. The class extends Thread, so just override the "run" method
 * and call "start", and override run to signal your UI action
 */
public class UITimer extends Thread {

	private final String timerId;
	private final int frequency;
	private final StationTimerType timerType;
	private final String actionId;
	/**
	 * Not volatile, so a run loop may read a stale value; abort also interrupts to wake a sleeping
	 * loop.
	 */
	private boolean abortThread = false;

	/**
	 * Constructor
	 * 
	 * @param timerId
	 * @param seconds
	 * @param actionId
	 * @param timerType
	 */
	public UITimer(String timerId, int seconds, String actionId, StationTimerType timerType) {
		// Every timer thread has the same name regardless of timerId.
		super("UITimer");
		this.timerId = timerId;
		// The period in seconds; subclasses multiply by 1000 for sleep.
		this.frequency = seconds;
		this.actionId = actionId;
		this.timerType = timerType;
	}

	/**
	 * @return the timerId
	 */
	public String getTimerId() {
		return timerId;
	}

	/**
	 * @return the frequency
	 */
	public int getFrequency() {
		return frequency;
	}

	public String getActionId() {
		return actionId;
	}

	public StationTimerType getTimerType() {
		return timerType;
	}

	protected boolean isAbortThread() {
		return abortThread;
	}

	/**
	 * Stop this timer
	 */
	public void abort() {
		abortThread = true;
		// The interrupt wakes the thread from sleep so it sees the abort flag without waiting a
		// full period.
		interrupt();
	}
}
