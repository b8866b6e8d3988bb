/*
 * Runs a background loop that waits the timer's frequency in seconds, then signals the controller
 * with its id on the Swing event thread; any change event restarts the wait, deferring the next
 * tick.
 */
package com.valvizo.station.framework;

import com.valvizo.types.StationTimerType;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A specialised UITimer implementation that can be deferred in time.
 */
public class UIIdleTimer extends UITimer implements ChangeListener {

	private static final Logger log = LoggerFactory.getLogger(UIIdleTimer.class);

	public UIIdleTimer(String timerId, int seconds, String actionId, StationTimerType timerType) {
		super(timerId, seconds, actionId, timerType);
	}

	@Override
	public void run() {
		while (!isAbortThread()) {
			try {

				// The frequency is in seconds, so 30 gives a 30000 ms sleep; an interrupt during
				// the sleep skips that tick's signal.
				sleep(getFrequency() * 1000);

				try {
					// invokeAndWait blocks this thread until signalTimer returns, so ticks from
					// this timer never overlap on the event thread.
					EventQueue.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							UIController.getInstance().signalTimer(getTimerId());
						}
					});

				} catch (InvocationTargetException ex) {
					// EDT code threw an exception, so just keep on ticking
					log.info("Exception in idle timer " + getTimerId(), ex);
				}

			} catch (java.lang.InterruptedException iex) {
				// An interrupt from stateChanged leaves the abort flag false, so the loop starts a
				// fresh full wait; only abort() sets the flag and ends the thread.
				if (!isAbortThread())
					continue;
				else
					break;
			} catch (Exception ex) {
				log.error("Error in idle timer " + getTimerId(), ex);
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		interrupt();
	}
}
