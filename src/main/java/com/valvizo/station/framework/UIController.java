/*
 * Runs the station's UI as a lazily created singleton: construction hooks global mouse and
 * keyboard listeners and loads the XML configuration, and startup builds the configured frames,
 * panels and views, starts timers and then runs the Reconfigure action. Actions run by id through
 * perform, which instantiates the configured class, merges default parameters and result mappings
 * into the context and runs it synchronously on the calling thread. Timers call back through
 * signalTimer, and user input interrupts idle timers; shutdown removes listeners, stops timers and
 * clears the singleton so the next getInstance builds a new controller.
 */
package com.valvizo.station.framework;

import com.valvizo.card.transerver.KeyboardWedgeHandler;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.framework.config.UIConfig;
import com.valvizo.station.framework.config.UIConfigAction;
import com.valvizo.station.framework.config.UIConfigActionResult;
import com.valvizo.station.framework.config.UIConfigFrame;
import com.valvizo.station.framework.config.UIConfigFramePanel;
import com.valvizo.station.framework.config.UIConfigTimer;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.StationTimerType;
import com.valvizo.util.HostPortWrapper;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIController {

  public static final String COPYRIGHT =
    "Copyright (c) 2003-2015 Acme Corp.  All rights reserved.";

  private static final Logger log = LoggerFactory.getLogger(UIController.class);
  /**
   * Created on the first getInstance and reset to null by shutdown; the accessor is synchronized
   * so two threads cannot each construct a controller.
   */
  private static UIController theInstance = null;

  private UIConfig config = null;
  private final Map<String, UITimer> timers = new HashMap<String, UITimer>();

  private AWTEventListener mouseListener = null;
  private AWTEventListener keyboardListener = null;

  /**
   * Constant false, so init installs the global key listener and key input is handled by
   * onKeyEvent.
   */
  private static final boolean letSwingHandleKeyEvents = false;

  public static synchronized UIController getInstance() {
    if (theInstance == null) {
      theInstance = new UIController();
    }
    return theInstance;
  }

  private UIController() {
    init();
  }

  private void init() {
    try {
      if (mouseListener == null) {
        mouseListener = new AWTEventListener() {
          @Override
          public void eventDispatched(AWTEvent e) {
            signalUserActivity();
          }
        };
      }
      if (keyboardListener == null) {
        keyboardListener = new AWTEventListener() {
          @Override
          public void eventDispatched(AWTEvent e) {
            onKeyEvent((KeyEvent) e);
          }
        };
      }
      // Any mouse button or motion event anywhere in the application counts as user activity.
      Toolkit.getDefaultToolkit().addAWTEventListener(mouseListener, AWTEvent.MOUSE_EVENT_MASK
          | AWTEvent.MOUSE_MOTION_EVENT_MASK);
      if (!letSwingHandleKeyEvents) {
        Toolkit.getDefaultToolkit().addAWTEventListener(keyboardListener, AWTEvent.KEY_EVENT_MASK);
      }
    } catch (Throwable t) {
      log.warn("Failed to register global input event handlers", t);
    }
    try {
      // The META-INF path is tried first; if UIConfig rejects it with IllegalArgumentException the
      // plain file name is used, and a failure there propagates out of the constructor and
      // getInstance.
      this.config = new UIConfig("META-INF/application.xml");
    } catch (IllegalArgumentException ex) {
      // ignore exception and load from other source
      this.config = new UIConfig("application.xml");
    }
  }

  public synchronized void startup() {
    constructUserInterface();
    reconfigure();
  }

  /**
   * Runs the Reconfigure action with the configured GTX hostname.
   */
  public void reconfigure() {
    SystemProperties sysProps = SystemProperties.getInstance();
    // Only the host part of the configured host and port is passed to the Reconfigure action, as
    // gtxHostname.
    HostPortWrapper hostPort = new HostPortWrapper(sysProps.getGTXHostname(),
        sysProps.getGTXListenerPort());
    Map<String, Object> parameters = new HashMap<String, Object>();
    parameters.put("gtxHostname", hostPort.getHost());
    getInstance().perform(new UIActionContext("Reconfigure", parameters));
  }

  public synchronized void shutdown() {
    Toolkit.getDefaultToolkit().removeAWTEventListener(mouseListener);
    Toolkit.getDefaultToolkit().removeAWTEventListener(keyboardListener);
    stopTimers();
    try {
      UIViewManager.getInstance().shutdown();
    } catch (IllegalArgumentException ex) {
      if (log.isDebugEnabled()) {
        log.debug("Ignoring exception on return to windowed mode: " + ex.getMessage(), ex);
      }
    }
    // Clearing the singleton lets a later getInstance build a new controller that reloads its
    // configuration.
    theInstance = null;
    this.config = null;
  }

  public UIConfig getConfig() {
    return this.config;
  }

  private void constructUserInterface() {
    // With an invalid configuration no frames or timers are created, though startup still goes on
    // to call reconfigure.
    if (!this.config.isValid()) {
      log.warn("Configuration is not valid to construct the user interface");
      return;
    }
    constructFrames();
    startTimers();
  }

  private void constructFrames() {
    // Initial view ids are collected and activated only after the frame loop ends, so activation
    // never reaches a frame or panel that is not yet registered.
    List<String> viewsToActivate = new ArrayList<String>();
    for (String frameId : config.getFrameIds()) {
      try {
        UIConfigFrame frameConfig = config.getFrameConfig(frameId);
        Class<?> frameClass = frameConfig.resolveClass();
        // The configured class needs an accessible no-argument constructor and must be a UIFrame;
        // otherwise the error is logged and this frame is skipped while the others are still
        // built.
        UIFrame frame = (UIFrame) frameClass.newInstance();
        frame.setFrameId(frameId);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        UIViewManager.getInstance().registerFrame(frame);

        boolean isDefaultFrame = frameConfig.isDefault();
        frame.setDefaultFrame(isDefaultFrame);

        List<UIConfigFramePanel> panelList = frameConfig.getPanels();
        for (UIConfigFramePanel panelConfig : panelList) {
          String panelId = panelConfig.getPanelId();
          UIPanel panel = new UIPanel(panelId);
          UIViewManager.getInstance().registerPanel(frameId, panel);
          List<String> viewIdList = panelConfig.getViewIds();
          for (String viewId : viewIdList) {
            UIView view = config.buildView(viewId);
            UIViewManager.getInstance().registerView(frameId, panelId, view);
          }
          // Ids added for earlier panels stay in the list even if a later panel of the same frame
          // fails.
          viewsToActivate.add(panelConfig.getInitialViewId());
        }
        frame.setFrameVisible(true);
      } catch (Throwable t) {
        log.warn("Error creating frame " + frameId, t);
      }
    }
    try {
      // The try surrounds the whole loop, so one failing activation stops the remaining ones.
      for (String viewId : viewsToActivate) {
        UIViewManager.getInstance().fireEvent(
            new UIEvent(viewId, UIEvent.EVENT_ACTIVATE, new UIActionContext()));
      }
    } catch (Throwable t) {
      log.warn("Error activating initial views", t);
    }
  }

  private void startTimers() {
    for (String timerId : config.getTimerIds()) {
      UIConfigTimer timerConfig = config.getTimerConfig(timerId);
      try {
        // The configured type string is compared with each timer type's key; frequency is in
        // seconds, as the timer sleeps frequency times 1000 ms.
        if (timerConfig.getTimerType().equals(StationTimerType.idleTimer.getKey())) {
          UIIdleTimer timerThread = new UIIdleTimer(timerId,
            timerConfig.getFrequency(), timerConfig.getActionId(),
            StationTimerType.idleTimer);
          timerThread.setName("IdleTimer " + timerId);
          timerThread.start();
          timers.put(timerId, timerThread);
        } else if (timerConfig.getTimerType().equals(StationTimerType.eventTimer.getKey())) {
          UIEventTimer timerThread = new UIEventTimer(timerId,
            timerConfig.getFrequency(), timerConfig.getActionId(),
            StationTimerType.eventTimer);
          timerThread.setName("EventTimer " + timerId);
          timerThread.start();
          timers.put(timerId, timerThread);
        } else {
          log.warn("Unsupported timer " + timerId + " type " + timerConfig.getTimerType());
        }
      } catch (Throwable t) {
        log.warn("Error creating timer " + timerId, t);
      }
    }
  }

  private void stopTimers() {
    // Timers are aborted and forgotten; restartTimers then creates new threads, since a Java
    // thread cannot be started twice.
    synchronized (timers) {
      for (UITimer timer : timers.values()) {
        timer.abort();
      }
      timers.clear();
    }
  }

  public void restartTimers() {
    stopTimers();
    startTimers();
  }

  public void signalUserActivity() {
    // Only idle timers are interrupted; an interrupted event timer would restart its full sleep
    // and shift its schedule.
    for (UITimer timer : timers.values()) {
      if (timer.getTimerType().equals(StationTimerType.idleTimer)) {
        timer.interrupt();
      }
    }
  }

  public void signalTimer(String timerId) {
    UITimer timer = timers.get(timerId);
    // Runs the timer's action on the timer's own thread; result routing then moves to the event
    // thread inside UIActionRunner.
    perform(timer.getActionId());
  }


  /**
   * Set after one of the characters % ; + and cleared by the next Enter key, marking keystrokes
   * that come from a card swipe.
   */
  private boolean inCardSwipeStream = false;

  public boolean isInCardSwipeStream() {
    return this.inCardSwipeStream;
  }

  private boolean onKeyEvent(KeyEvent e) {
    // F12 on release resets the station by rerunning Reconfigure in any mode, before any other key
    // handling.
    if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_F12) {
      log.info("Reset Station");
      perform(new UIActionContext("Reconfigure"));
      return true;
    }
    // In demo mode, pressing F9, F10 or F11 cycles one demo setting and then reruns Reconfigure to
    // apply it.
    if (ApplicationState.getInstance().isDemoMode()) {
      if (e.getID() == KeyEvent.KEY_PRESSED) {
        if (e.getKeyCode() == KeyEvent.VK_F9) {
          log.info("Cycle Branding");
          ApplicationState.getInstance().getDemoState().cycleBrandingKey();
          perform(new UIActionContext("Reconfigure"));
          return true;
        } else if (e.getKeyCode() == KeyEvent.VK_F10) {
          log.info("Cycle Initial View");
          ApplicationState.getInstance().getDemoState().cycleInitialView();
          perform(new UIActionContext("Reconfigure"));
          return true;
        } else if (e.getKeyCode() == KeyEvent.VK_F11) {
          log.info("Cycle Pay/Release Station");
          ApplicationState.getInstance().getDemoState().cycleMode();
          perform(new UIActionContext("Reconfigure"));
          return true;
        }
      }
    }
    KeyboardWedgeHandler wedgeHandler = ApplicationState.getInstance().getKeyboardWedgeHandler();
    // Every other key event is consumed so focused Swing components do not also act on it; views
    // get it through notifyKeyEvent instead.
    e.consume();
    if (inCardSwipeStream) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        inCardSwipeStream = false;
      }
    } else if (wedgeHandler != null && e.getKeyChar() == '%'
        || e.getKeyChar() == ';' || e.getKeyChar() == '+') {
      inCardSwipeStream = true;
    }
    UIViewManager.getInstance().notifyKeyEvent(e);
    // Only KEY_TYPED events reach the wedge handler, so it sees each typed character once.
    if (e.getID() == KeyEvent.KEY_TYPED && wedgeHandler != null) {
      wedgeHandler.keyTyped(e);
    }
    signalUserActivity();
    return true;
  }

  public void perform(String actionId) {
    perform(new UIActionContext(actionId));
  }

  public void perform(UIActionContext actionContext) {
    // Thrown before the try, so callers see the invalid-configuration case while all later
    // failures are only logged.
    if (!this.config.isValid()) {
      throw new IllegalArgumentException("No controller configuration data is loaded");
    }
    try {
      UIConfigAction actionConfig = this.config.getActionConfig(actionContext.getActionId());
      if (actionConfig == null) {
        log.info("Action " + actionContext.getActionId() + " is not found");
        return;
      }
      Class<?> actionClass = actionConfig.resolveClass();
      // A new action instance is made for each call, so per-run state in its fields does not carry
      // over.
      UIAction action = (UIAction) actionClass.newInstance();
      actionContext.setAction(action);
      configureActionContext(actionConfig, actionContext);
      UIActionRunner actionRunner = new UIActionRunner(actionContext);
      actionRunner.run();
    } catch (Throwable t) {
      log.error("Failed to execute action " + actionContext.getActionId(), t);
    }
  }

  private void configureActionContext(UIConfigAction actionConfig, UIActionContext actionContext) {
    Map<String, String> parameters = actionConfig.getDefaultParameters();
    for (Map.Entry<String, String> entry : parameters.entrySet()) {
      String value = entry.getValue();
      // Defaults fill only keys the caller left unset or set to null, so explicit parameters win.
      if (actionContext.getParameter(entry.getKey()) == null) {
        actionContext.setParameter(entry.getKey(), value);
      }
    }

    // Mappings are added to this context only; each perform builds them afresh from configuration.
    for (UIConfigActionResult actionResult : actionConfig.getResults()) {
      actionContext.addResultMapping(actionResult);
    }
  }
}
