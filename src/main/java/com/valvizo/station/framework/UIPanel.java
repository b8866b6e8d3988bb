package com.valvizo.station.framework;

import com.valvizo.station.framework.config.UIConfig;
import com.valvizo.ui.transitions.Transition;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the root class UIPanel implementation for the UI Framework.
 */
public class UIPanel extends JPanel implements Serializable {
	private static final long serialVersionUID = 5025753984731271591L;
	private static final Logger log = LoggerFactory.getLogger(UIPanel.class);

	/** this needs to be shared between UIPanel instances to prevent threading issues in the viewListeners Map **/
	private static final Integer eventLock = 0;
	/**
	 * How long the transition takes in milliseconds
	 */
	private static final int TRANSITION_TIME = 2000;
	/**
	 * The number of milliseconds between transition frames
	 */
	public static final int MILLIS_BETWEEN_TRANSITION_STEPS = 200;
	/**
	 * The number of frames in a transition
	 */
	private static final int TRANSITION_ITERATIONS = TRANSITION_TIME / MILLIS_BETWEEN_TRANSITION_STEPS;

	/**
	 * The ID of this panel in the frame
	 */
	private final String panelId;

	/**
	 * The ID of the active view
	 */
	private String activeViewID = null;
	/**
	 * The views associated with this panel. All views MUST be registered on application start, so we know how to restore the
	 * various views
	 */
	private final Map<String, UIView> registeredViews = new HashMap<String, UIView>();

	private boolean inTransition = false;

	private Transition currentTransition;

	/**
	 * Constructor.
	 * 
	 * @param panelId
	 */
	public UIPanel(String panelId) {
		this.panelId = panelId;
		setLayout(new BorderLayout());
	}

	@Override
	public void paint(Graphics g) {
		// During a transition the panel draws the transition image stretched to its own size
		// instead of its children.
		if (!inTransition) {
			super.paint(g);
		} else {
			BufferedImage imageToDraw = currentTransition.getTransitionScreen();
			int width = getWidth();
			int height = getHeight();
			Graphics2D g2 = (Graphics2D) g;
			log.debug("painting transition of size " + width + "x" + height + " image: " + imageToDraw);
			g2.drawImage(imageToDraw, 0, 0, width, height, null);
			g2.dispose();
		}
	}

	private BufferedImage getRenderedViewImage(UIView view) {
		if (!canTransition())
			return null;

		JComponent component = view.getViewComponent();
		int width = component.getWidth();
		int height = component.getHeight();
		// A component not yet laid out has zero size; a blank image the size of the panel is
		// returned in its place.
		if (width == 0 || height == 0) {
			return new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		}
		log.debug("constructing rendered view of size " + width + "x" + height);
		BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = buffer.getGraphics();
		component.paintAll(g);
		return buffer;
	}

	/**
	 * @return The panels ID
	 */
	public String getPanelId() {
		return panelId;
	}

	/**
	 * @return The active UIView for this panel
	 */
	public UIView getActiveView() {
		return registeredViews.get(activeViewID);
	}

	/**
	 * A way to disable transitions for Views which do not pre-build thier views during the setup/initialise of the panel
	 * 
	 * @return
	 */
	private boolean canTransition() {
		// Always false, so getRenderedViewImage returns null and setView never starts a
		// transition.
		return false;
	}

	/**
	 * Sub-class MUST call this to register each view for this panel.
	 * 
	 * @param view
	 */
	public void registerView(UIView view) {
		// A duplicate view id is only logged; the later view replaces the earlier one.
		if (registeredViews.get(view.getViewId()) != null) {
			log.error("Registering view [" + view.getViewId() + "] which is already registered!");
		}
		if (log.isDebugEnabled() && UIActionContext.debug) {
			log.debug("Registering view [" + view.getViewId() + "] with panel [" + panelId + "]");
		}
		registeredViews.put(view.getViewId(), view);
	}

	/**
	 * This signals the panel to rebuild its views
	 */
	public void rebuildPanel() {
		synchronized (eventLock) {
			rebuildViews();
		}
	}

	/**
	 * Fire a new event into all views registered with this Panel
	 * 
	 * @param event
	 */
	public void fireEvent(UIEvent event) {
		synchronized (eventLock) {

			// "activate" for an unknown view is ignored; for the already active view only events
			// carrying an action context are passed on.
			if (event.getEventId().equals("activate")) {
				if (registeredViews.get(event.getViewId()) != null) {
					if ((activeViewID != null) && activeViewID.equals(event.getViewId())) {
						// optimised code - active view already receiving events
						if (event.getActionContext() != null) {
							registeredViews.get(activeViewID).fireEvent(event);
						}
					} else {
						setView(event);
					}
				}
			} else if (event.getViewId().equals("_active")) {
				// these events are only sent to the active view in each panel
				UIView view = registeredViews.get(activeViewID);
				if (view != null) {
					view.fireEvent(event);
				}
			} else {
				// pass the event to the addressed view, or to ALL views for "*"
				for (UIView view : registeredViews.values()) {
					if ((event.getViewId().equals(view.getViewId())) || (event.getViewId().equals("*"))) {
						view.fireEvent(event);
					}
				}
			}
		}
	}

	/**
	 * Deliver a key event to the active view
	 * 
	 * @param keyEvent
	 */
	public void notifyKeyEvent(KeyEvent keyEvent) {
		if ((activeViewID != null) && (registeredViews.get(activeViewID) != null)) {
			UIView view = registeredViews.get(activeViewID);
			view.onKeyEvent(keyEvent);
		} else {
			log.error("Key event received with no active view on panel [" + panelId + "]");
		}
	}

	/**
	 * Rebuild all the views for this panel
	 */
	private void rebuildViews() {
		// Keeps the active id because deactiveActiveView clears the field before the views are
		// replaced.
		String activeViewID = this.activeViewID;

		deactiveActiveView();

		// recreate the registered views from the UIConfig, replacing each old
		// instance with a new object
		UIConfig config = UIController.getInstance().getConfig();

		try {
			// the "registeredViews" map is modified during iteration, so
			// iterate over a copy of its keys
			Set<String> viewIds = new HashSet<String>(registeredViews.keySet());
			for (String viewId : viewIds) {
				if (log.isDebugEnabled() && UIActionContext.debug) {
					log.debug("Rebuilding Active View: " + viewId);
				}
				UIView view = config.buildView(viewId);
				registeredViews.put(viewId, view);
			}
		} catch (Exception ex) {
			log.error("Error rebuilding views for panel [" + panelId + "] :" + ex.getMessage(), ex);
		}

		// With a null action context the new view is not sent the activate event, only shown and
		// added.
		activateView(new UIEvent(activeViewID, "activate", null));
	}

	/**
	 * Programmatically activate a view
	 * 
	 * @param event
	 */
	private void setView(UIEvent event) {
		BufferedImage oldViewImage = deactiveActiveView();
		BufferedImage newViewImage = activateView(event);

		// A null new image, or no transition available, leaves the panel without the repaint of
		// the else branch.
		if (canTransition() && newViewImage != null) {
			currentTransition = UIViewManager.getInstance().getTransition();
			if (currentTransition != null) {
				// always pass a non null "before" image
				BufferedImage beforeImage = (oldViewImage != null) ? oldViewImage : newViewImage;
				currentTransition.init(beforeImage, newViewImage, TRANSITION_ITERATIONS);
				startTransitionThread(TRANSITION_ITERATIONS);
			}
		}

		else 
		  repaint();
	}

	/**
	 * De-activate the active view (if there is one)
	 * 
	 * @return
	 */
	private BufferedImage deactiveActiveView() {
		BufferedImage oldViewImage = null;
		if (activeViewID != null) {
			UIView activeView = registeredViews.get(activeViewID);
			if (activeView != null) {
				// hide the active view
				if (log.isDebugEnabled() && UIActionContext.debug) {
					log.debug("hiding view " + activeViewID + " in panel " + panelId);
				}

				// store the old screen as a buffered image
				oldViewImage = getRenderedViewImage(activeView);

				// Hides, notifies "dismiss", then removes all children so only the next view sits
				// in the panel.
				activeView.getViewComponent().setVisible(false);
				activeView.fireEvent(new UIEvent(activeView.getViewId(), "dismiss", null));
				removeAll();
				activeViewID = null;
			} else {
				log.error("Unable to find active view [" + activeViewID + "]!");
			}
		}
		return oldViewImage;
	}

	/**
	 * Activate the target view
	 * 
	 * @param event
	 */
	private BufferedImage activateView(UIEvent event) {
		BufferedImage newViewImage = null;
		UIView view = registeredViews.get(event.getViewId());
		if (view != null) {
			// activate the new view
			if (log.isDebugEnabled() && UIActionContext.debug) {
				log.debug("activating view " + event.getViewId() + " in panel " + panelId);
			}
			if (event.getActionContext() != null) {
				view.fireEvent(event);
			}
			// Fetching the view component builds the view on first use in UIViewSupport.
			view.getViewComponent().setVisible(true);
			view.getViewComponent().validate();
			activeViewID = event.getViewId();
			// The view must be added and validated before it is rendered to an image, otherwise it
			// has no size.
			add(view.getViewComponent(), BorderLayout.CENTER);

			newViewImage = getRenderedViewImage(view);
			validate();
			// needs to request focus here to receive key events from the new
			// view
			view.getViewComponent().requestFocus();
		} else {
			log.error("Unable to find new view [" + event.getViewId() + "]!");
		}
		return newViewImage;
	}

	/**
	 * Perform the transition from one image to the next.
	 * 
	 * @param iterations
	 */
	private void startTransitionThread(int iterations) {
		if (currentTransition == null) {
			return;
		}
		// A second request during a running transition is dropped; the new transition object still
		// replaces the one in use.
		if (!inTransition) {
			new TransitionThread(iterations).start();
		}
	}

	/**
	 * Thread to perform the transition between two UIViews
	 */
	private class TransitionThread extends Thread {
		private final int iterations;

		private static final boolean abortTransition = false;

		public TransitionThread(int iterations) {
			super("TransitionThread");
			this.iterations = iterations;
		}

		@Override
		public void run() {
			// Plain fields written from this thread and read by paint on the event thread, with no
			// synchronisation.
			inTransition = true;
			for (int j = 0; j < iterations; ++j) {
				// Requests 10 repaints at 200 ms, so the transition lasts about 2 seconds.
				repaint(0, 0, 0, getWidth(), getHeight());
				try {
					Thread.sleep(MILLIS_BETWEEN_TRANSITION_STEPS);
				} catch (InterruptedException e) {
				}
			}
			inTransition = false;
			currentTransition.destroy();
			currentTransition = null;
			int width = getWidth();
			int height = getHeight();
			repaint(0, 0, 0, width, height);
		}
	}
}
