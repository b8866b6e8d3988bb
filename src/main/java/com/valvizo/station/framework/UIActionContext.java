/*
 * Carries one action invocation through the framework: the action id to look up, the instantiated
 * action, a parameter map mirrored to and from the action's properties, the result code it
 * returns, and the result mappings registered for it. The controller fills in the action and
 * mappings, the runner sets the result and reads the mappings filed under it, and events hand the
 * same context on to views.
 */
package com.valvizo.station.framework;

import com.valvizo.station.framework.config.UIConfigActionResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIActionContext implements Serializable {

  /**
   * Read once at class load from the system property; when true and debug logging is on, the
   * runner logs each action and how its result is routed.
   */
  public static final boolean debug = Boolean.getBoolean("uiframework.verbose");

  private static final long serialVersionUID = 3836146727372099823L;
  private long contextId;

  /**
   * Hands out process-wide increasing ids starting at 0; the class-level lock gives concurrent
   * constructions distinct values.
   */
  private final static class UIActionContextSerializer {
    private static  long nextRequestId = 0L;
    public synchronized static long getNextContextId() {
      return nextRequestId++;
    }
  }

  private final Map<String, Object> parameters = new HashMap<String, Object>();
  private String actionId;
  private UIAction action;
  private String result = null;
  private final UIActionResultMap actionResultMap = new UIActionResultMap();

  /**
   * Leaves contextId at 0 and actionId null without taking an id; the controller uses this form
   * for initial view activation events.
   */
  public UIActionContext() {
  }

  public UIActionContext(String actionId) {
    this.contextId = UIActionContextSerializer.getNextContextId();
    this.actionId = actionId;
  }

  public UIActionContext(String actionId, Map<String, Object> parameters) {
    this(actionId);
    // Copies the entries, so later changes to the caller's map and to this context stay separate.
    this.parameters.putAll(parameters);
  }

  public boolean isAsync() {
    return false;
  }

  public boolean supportsPlayback() {
    return false;
  }

  public long getContextId() {
    return this.contextId;
  }

  public String getActionId() {
    return this.actionId;
  }

  public UIAction getAction() {
    return this.action;
  }

  public void setAction(UIAction action) {
    this.action = action;
  }

  public Map<String, Object> getParameters() {
    return parameters;
  }

  public Object getParameter(String key) {
    return this.parameters.get(key);
  }

  public void setParameter(String key, Object value) {
    this.parameters.put(key, value);
  }

  public String getResult() {
    return this.result;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public void addResultMapping(UIConfigActionResult arm) {
    this.actionResultMap.addActionResult(arm);
  }

  /**
   * Returns the mappings for the current result; before setResult this looks up the null key, and
   * an unknown result yields a new empty list rather than null.
   */
  public List<UIConfigActionResult> getResultMappingList() {
    return this.actionResultMap.getResultList(this.result);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof UIActionContext)) return false;

    UIActionContext that = (UIActionContext) o;

    if (contextId != that.contextId) return false;
    if (!action.equals(that.action)) return false;
    if (!actionId.equals(that.actionId)) return false;
    if (!parameters.equals(that.parameters)) return false;
    if (!result.equals(that.result)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int hash = (int) (contextId ^ (contextId >>> 32));
    hash = 31 * hash + parameters.hashCode();
    hash = 31 * hash + actionId.hashCode();
    hash = 31 * hash + action.hashCode();
    hash = 31 * hash + result.hashCode();
    return hash;
  }

  @Override
  public String toString() {
    return "UIActionContext{" +
      "result='" + result + '\'' +
      ", contextId=" + contextId +
      ", parameters=" + parameters +
      ", actionId='" + actionId + '\'' +
      ", action=" + action +
      '}';
  }
}
