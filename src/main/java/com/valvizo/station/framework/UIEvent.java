/*
 * Describes one message to a view: a target view id, an event id that is either one of the
 * lifecycle names or a custom name, and the action context whose parameters the view can read. The
 * controller and runner create events and deliver them through the view manager; the copy methods
 * derive variants that share the same context.
 */
package com.valvizo.station.framework;

import java.io.Serializable;

public class UIEvent implements Serializable {

  private static final long serialVersionUID = 6470478064082003425L;

  private String viewId;
  private String eventId;
  private UIActionContext actionContext;
  private boolean async = false;

  public static final String EVENT_ACTIVATE = "activate";
  public static final String EVENT_FOCUS = "focus";
  public static final String EVENT_DISMISS = "dismiss";
  public static final String EVENT_DEACTIVATE = "deactivate";

  public static final String TARGET_ALL = "*";
  public static final String TARGET_ACTIVE = "_active";

  public UIEvent() {
  }

  public UIEvent(String viewId, String eventId, UIActionContext actionContext) {
    this.viewId = viewId;
    this.eventId = eventId;
    this.actionContext = actionContext;
  }

  public UIEvent copyWithNewEventId(String eventId) {
    // Returns this same instance when nothing would change; otherwise the copy shares the action
    // context rather than duplicating it.
    if (eventId.equals(this.eventId)) {
      return this;
    } else {
      UIEvent clone = new UIEvent();
      clone.viewId = this.viewId;
      clone.eventId = eventId;
      clone.actionContext = this.actionContext;
      clone.async = this.async;
      return clone;
    }
  }

  public UIEvent copyWithNewViewId(String viewId) {
    if (viewId.equals(this.viewId)) {
      return this;
    } else {
      UIEvent clone = new UIEvent();
      clone.viewId = viewId;
      clone.eventId = this.eventId;
      clone.actionContext = this.actionContext;
      clone.async = this.async;
      return clone;
    }
  }

  public String getViewId() {
    return this.viewId;
  }

  public String getEventId() {
    return this.eventId;
  }

  public UIActionContext getActionContext() {
    return this.actionContext;
  }

  public boolean isAsynchronous() {
    return this.async;
  }

  /**
   * Any event id other than the four lifecycle names counts as custom, for example an action id
   * the runner used as the event id.
   */
  public boolean isCustom() {
    return !this.eventId.equals(EVENT_ACTIVATE)
        && !eventId.equals(EVENT_DEACTIVATE)
        && !eventId.equals(EVENT_FOCUS)
        && !eventId.equals(EVENT_DISMISS);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof UIEvent)) return false;

    UIEvent uiEvent = (UIEvent) o;

    // Equality and hash ignore the async flag and compare the action context through its own
    // equals.
    if (!actionContext.equals(uiEvent.actionContext)) return false;
    if (!eventId.equals(uiEvent.eventId)) return false;
    if (!viewId.equals(uiEvent.viewId)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = viewId.hashCode();
    result = 31 * result + eventId.hashCode();
    result = 31 * result + actionContext.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "UIEvent{" +
      "actionContext=" + actionContext +
      ", viewId='" + viewId + '\'' +
      ", eventId='" + eventId + '\'' +
      '}';
  }
}
