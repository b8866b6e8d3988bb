package com.valvizo.station.framework;

import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic implementation of UIView to extend from. This frameworj works by implementing (or extending) views as a JPanel.
 *
 */
public abstract class UIViewSupport extends JPanel implements UIView {
  private static final Logger log = LoggerFactory.getLogger(UIViewSupport.class);

  /**
   * Unique view Id
   */
  private String viewId = null;
  /**
   * Set to true if the view has been correctly built
   */
  private boolean formBuilt = false;

  /**
   * flag indicating the activation state of the view
   */
  private boolean viewActivated = false;

  /**
   * Constructor.
   */
  public UIViewSupport() {
    // Transparent and hidden until the panel activates it.
    setOpaque(false);
    setVisible(false);
  }

  /**
   * Handle all form view construction here, as the view isn't built until it's first needed.
   */
  protected abstract void constructView();

  /**
   * If view specific behaviour needs to be set here this can be over-ridden by subclasses.
   * 
   * @param eventId
   * @param parameters
   */
  protected void refreshView(String eventId, Map<String, Object> parameters) {
  }

  /**
   * Send an action to the UIController. This default sub-class implementation sends to the UIController, but subclasses can
   * hook this method and implement action event delegates here and not in the UIController
   * 
   * @param actionId
   */
  public void submit(String actionId) {
    UIController.getInstance().perform(new UIActionContext(actionId));
  }

  /**
   * Send an action to the UIController. This default sub-class implementation sends to the UIController, but subclasses can
   * hook this method and implement action event delegates here and not in the UIController
   * 
   * @param actionId
   * @param parameters
   */
  public void submit(String actionId, Map<String, Object> parameters) {
    UIController.getInstance().perform(new UIActionContext(actionId, parameters));
  }

  @Override
  public String getViewId() {
    return viewId;
  }

  @Override
  public void setViewId(String viewId) {
    this.viewId = viewId;
  }

  @Override
  public JComponent getViewComponent() {
    // The view is built lazily the first time its component is requested, then reused.
    if (!formBuilt) {
      constructView();
      formBuilt = true;
    }
    return this;
  }

  /**
   * 
   * @param event
   *          the UIEvent
   */
  public void onViewNotify(UIEvent event) {
    if (event.isCustom()) {
      if (event.getActionContext() != null) {
        refreshView(event.getEventId(), event.getActionContext().getParameters());
      }
    }
  }

  @Override
  public void fireEvent(UIEvent event) {
    // Activate and dismiss are handled here; other events reach the view only once it has been
    // built.
    switch (event.getEventId()) {
    case "activate":
      onViewActivate(event);
      break;

    case "dismiss":
      onViewDeactivate(event);
      break;

    default: {
      if (formBuilt) {
        onViewNotify(event);
      }
    }
    }
  }

  @Override
  public boolean onKeyEvent(KeyEvent e) {
    return false;
  }

  /**
   * @return the viewActivated
   */
  public boolean isViewActivated() {
    return viewActivated;
  }

  /**
   * @param event
   *          the UIEvent
   */
  public void onViewActivate(UIEvent event) {
    if (!formBuilt) {
      constructView();
      formBuilt = true;
    }

    viewActivated = true;
    if (event.getActionContext() != null) {
      refreshView(event.getEventId(), event.getActionContext().getParameters());
    }
    // The form is always built by this point, so getViewComponent returns this without rebuilding.
    getViewComponent().setVisible(true);
    getViewComponent().validate();
  }

  /**
   * @param event
   *          the UIEvent
   */
  public void onViewDeactivate(UIEvent event) {
    viewActivated = false;
  }

  /**
   * @param event
   *          the UIEvent
   */
  public void onViewFocus(UIEvent event) {
    // do nothing - but subclasses can over-ride this
  }

  /**
   * @param event
   *          the UIEvent
   */
  public void onViewDismiss(UIEvent event) {
    // do nothing - but subclasses can over-ride this
  }

  /**
   * @return the formBuilt
   */
  public boolean isFormBuilt() {
    return formBuilt;
  }

  /**
   * Mark the form as built
   */
  public void setFormBuilt() {
    // Lets a subclass that builds itself skip constructView on first use.
    this.formBuilt = true;
  }

  /**
   * @return true if the view can be closed
   */
  @Override
  public boolean canClose(UIEvent event) {
    return true;
  }
}
