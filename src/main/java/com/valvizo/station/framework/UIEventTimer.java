/*
 * Thread that repeatedly sleeps for the configured number of seconds and then asks the controller
 * to run the timer's action, until it is aborted.
 */
package com.valvizo.station.framework;

import com.valvizo.types.StationTimerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIEventTimer extends UITimer {

  private static final Logger log = LoggerFactory.getLogger(UIEventTimer.class);

  public UIEventTimer(String timerId, int seconds, String actionId, StationTimerType timerType) {
    super(timerId, seconds, actionId, timerType);
  }

  @Override
  public void run() {
    while (!this.isAbortThread()) {
      try {
        // An interrupt without abort restarts the full sleep, so the next firing is a whole period
        // later; other errors are logged and the loop goes on.
        sleep(getFrequency() * 1000);
        UIController.getInstance().signalTimer(getTimerId());
      } catch (InterruptedException ex) {
        // If aborting the thread then exit, otherwise continue
        if (this.isAbortThread()) {
          break;
        } else {
          continue;
        }

      } catch (Exception e) {
        log.error("Error in event timer " + getTimerId(), e);
      }
    }
  }
}
