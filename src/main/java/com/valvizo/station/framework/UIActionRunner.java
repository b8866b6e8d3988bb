/*
 * Executes one prepared action and routes its result: context parameters go into the action's
 * properties, execute runs, the properties are copied back into the context, and then, on the
 * Swing event thread, each mapping for the result fires view events or starts a chained action.
 * Any failure is logged, not rethrown.
 */
package com.valvizo.station.framework;

import com.valvizo.station.framework.config.UIConfigActionResult;
import com.valvizo.util.BeanUtils;

import java.awt.EventQueue;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIActionRunner {

  private static final Logger log = LoggerFactory.getLogger(UIActionRunner.class);

  private final UIActionContext actionContext;

  public UIActionRunner(UIActionContext actionContext) {
    this.actionContext = actionContext;
  }

  public void run() {
    try {
      if (log.isDebugEnabled() && UIActionContext.debug) {
        log.debug("performing action " + actionContext.getActionId());
      }
      // Skipped for an empty map, so an action with no inputs keeps its own property values.
      if (!actionContext.getParameters().isEmpty()) {
        BeanUtils.setValues(actionContext.getAction(), actionContext.getParameters(), null);
      }
      actionContext.setResult(actionContext.getAction().execute());

      // export any action parameters
      actionContext.getParameters().putAll(
          BeanUtils.getValues(actionContext.getAction(), null, null));
      // Result routing touches views, so it runs on the event dispatch thread; invokeAndWait
      // blocks a non-event caller until routing finishes, so run returns only after every event
      // has fired.
      if (EventQueue.isDispatchThread()) {
        processResult();
      } else {
        EventQueue.invokeAndWait(new Runnable() {
          @Override
          public void run() {
            processResult();
          }
        });
      }
    } catch (Throwable t) {
      log.error("Error running action " + actionContext.getActionId(), t);
    }
  }

  private void processResult() {
    List<UIConfigActionResult> resultMappingList = actionContext.getResultMappingList();
    for (UIConfigActionResult resultMapping : resultMappingList) {
      if (resultMapping == null) {
        log.warn("No result mapped for action "
            + actionContext.getActionId()
            + " and result "
            + actionContext.getResult());
        // Ends processing of all remaining mappings for this result.
        return;
      }
      String eventId = resultMapping.getEventId();
      if (eventId == null || eventId.isEmpty()) {
        // With no event id configured, the action id itself is sent to the target as the event id.
        eventId = actionContext.getActionId();
      }
      String target = resultMapping.getResultTarget();
      if (log.isDebugEnabled() && UIActionContext.debug) {
        log.debug("action " + actionContext.getActionId()
            + " result " + actionContext.getResult()
            + " -> " + resultMapping.getResultType() + ' ' + target);
      }
      Map<String, String> parameters = resultMapping.getResultParameters();
      // Mapping parameters overwrite same-named context parameters before the event or chained
      // action sees them.
      actionContext.getParameters().putAll(parameters);
      if (resultMapping.getResultType().equals("dispatch")) {
        UIEvent event = new UIEvent(target, eventId, actionContext);
        // A dispatch activates the target view first and then delivers the event carrying this
        // context; if the event id is already activate, the copy is the same object and is
        // delivered twice.
        UIViewManager.getInstance().fireEvent(
          event.copyWithNewEventId(UIEvent.EVENT_ACTIVATE));
        UIViewManager.getInstance().fireEvent(event);
      } else if (resultMapping.getResultType().equals("notify")) {
        UIEvent event = new UIEvent(target, eventId, actionContext);
        UIViewManager.getInstance().fireEvent(event);
      } else if (resultMapping.getResultType().equals("chain")) {
        // The chained context gets a new context id; this context's parameters are added after the
        // mapping's, so they win on name clashes.
        UIActionContext chainActionContext = new UIActionContext(target);
        chainActionContext.getParameters().putAll(resultMapping.getResultParameters());
        chainActionContext.getParameters().putAll(actionContext.getParameters());
        UIController.getInstance().perform(chainActionContext);
      } else {
        log.error("Unknown result mapping type: " + resultMapping.getResultType());
      }
    }
  }
}
