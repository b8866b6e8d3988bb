package com.valvizo.station.framework;

import com.valvizo.station.ApplicationState;
import com.valvizo.ui.transitions.Transition;
import com.valvizo.ui.transitions.TransitionFactory;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ViewManager that handles the active session between the active frame (JFrame) and the currently active panel.
 */
public class UIViewManager {
	private static final Logger log = LoggerFactory.getLogger(UIViewManager.class);
	/**
	 * The instance of this class
	 */
	private static UIViewManager theInstance = null;

	/**
	 * @return The only instance of this class.
	 */
	public final static UIViewManager getInstance() {
		// Lazy creation without locking; calls from two threads at once could create two
		// instances.
		if (theInstance == null) {
			theInstance = new UIViewManager();
		}
		return theInstance;
	}

	/**
	 * The map of currently configured UIFrames
	 */
	private final Map<String, UIFrame> frames = new HashMap<String, UIFrame>();

	/**
	 * ID of the active frame
	 */
	private String activeFrameId = null;

	/**
	 * The constructor. Private because this is a singleton accessed via the "getInstance" method.
	 */
	private UIViewManager() {
	}

	public void shutdown() {
		for (UIFrame frame : frames.values()) {
			// A frame in full-screen mode is released from the device before dispose so the screen
			// mode is restored.
			if (frame == frame.getGraphicsConfiguration().getDevice().getFullScreenWindow()) {
				frame.getGraphicsConfiguration().getDevice().setFullScreenWindow(null);
			}
			frame.dispose();
		}
	}

	/**
	 * Register this frame. This should only be called once for each UIFrame. The first UIFrame that is registered here
	 * becomes the "activeFrame".
	 * 
	 * @param frame
	 */
	public void registerFrame(UIFrame frame) {
		// first registered frame becomes the active one
		if (frames.isEmpty()) {
			// Only the first frame becomes active; its id must be set before registering, or a
			// null key is used.
			activeFrameId = frame.getFrameId();
		}
		frames.put(frame.getFrameId(), frame);
	}

	/**
	 * Get the default frame
	 * 
	 * @return
	 */
	public UIFrame getDefaultFrame() {
		// Returns the first flagged frame in map order, which is not defined when several are
		// flagged; null when none is.
		for (UIFrame frame : frames.values()) {
			if (frame.isDefaultFrame()) {
				return frame;
			}
		}

		return null;
	}

	/**
	 * Register a UIPanel with the specified UIFrame
	 * 
	 * @param frameId
	 * @param panel
	 */
	public void registerPanel(String frameId, UIPanel panel) {
		UIFrame frame = frames.get(frameId);
		if (frame == null) {
			throw new IllegalArgumentException("Frame " + frameId + " must be registered before panel "
					+ panel.getPanelId() + " can be registerd");
		}
		frame.registerPanel(panel);
	}

	/**
	 * Register a View with this frame
	 * 
	 * @param frameId
	 * @param panelId
	 * @param view
	 */
	public void registerView(String frameId, String panelId, UIView view) {
		UIFrame frame = frames.get(frameId);
		if (frame == null) {
			throw new IllegalArgumentException("Frame " + frameId + " must be registred before view "
					+ view.getViewId() + " can be registered");
		}

		frame.registerView(panelId, view);
	}

	/**
	 * Handle incoming events from the UIController.
	 * 
	 * @param event
	 */
	public void fireEvent(UIEvent event) {
		// Assumes an active frame exists; with no frames registered this throws on a null frame.
		UIFrame frame = frames.get(activeFrameId);
		frame.fireEvent(event);
	}

	/**
	 * Start and end sentinels are paired by index; the end sentinel for each start is at the same
	 * position in END_SENTINELS.
	 */
	private static final char[] START_SENTINELS = { '%', ';', '+' };
	private static final char[] END_SENTINELS = { '?', '?', '?' };
	private boolean cardSwipeKeyFilterEnabled = false;
	private int startSentinelIndex = -1;

	/**
	 * @return the cardSwipeKeyFilterEnabled
	 */
	public boolean isCardSwipeKeyFilterEnabled() {
		return cardSwipeKeyFilterEnabled;
	}

	public void resetCardSwipeKeyFilter() {
		cardSwipeKeyFilterEnabled = false;
		startSentinelIndex = -1;
	}

	public void setCardSwipeKeyFilterEnabled(boolean cardSwipeKeyFilterEnabled) {
		this.cardSwipeKeyFilterEnabled = cardSwipeKeyFilterEnabled;
	}

	/**
	 * Deliver a key event to the active panel
	 * 
	 * @param keyEvent
	 */
	public void notifyKeyEvent(KeyEvent keyEvent) {
		if (cardSwipeKeyFilterEnabled) {
			if (keyEvent.getID() == KeyEvent.KEY_TYPED) {
				// Only typed keys move the state; press and release events just follow the current
				// state.
				if (startSentinelIndex == -1) {
					for (int i = 0; i < START_SENTINELS.length; ++i) {
						if (keyEvent.getKeyChar() == START_SENTINELS[i]) {
							startSentinelIndex = i;
							break;
						}
					}
				} else if (keyEvent.getKeyChar() == END_SENTINELS[startSentinelIndex]) {
					startSentinelIndex = -1;
				}
			}
			// The start and end sentinels themselves are also swallowed, since the state is
			// updated before this check.
			if (startSentinelIndex != -1) { // between a start sentinel and its
											// matching end sentinel the key
											// event is not delivered
				return;
			}
		}
		if ((activeFrameId != null) && (frames.get(activeFrameId) != null)) {
			UIFrame frame = frames.get(activeFrameId);
			frame.notifyKeyEvent(keyEvent);
		} else {
			log.error("KeyEvent with no active frame.");
		}
	}

	private TransitionFactory transitionFactory = null;

	public TransitionFactory getTransitionFactory() {
		if (transitionFactory == null) {
			// Built once from the configuration root on first use; a configuration reload does not
			// rebuild it.
			transitionFactory = new TransitionFactory(UIController.getInstance().getConfig().getXMLRoot());
		}
		return transitionFactory;
	}

	public Transition getTransition() {
		return getTransitionFactory().getRandomTransition();
	}

	public void rebuildDisplay() {
		// clear all cached images in ApplicationState
		ApplicationState.getInstance().clearCachedImages();

		for (UIFrame frame : frames.values()) {
			if (log.isDebugEnabled() && UIActionContext.debug) {
				log.debug("Updating Frame View: " + frame);
			}
			frame.rebuildFrame();
		}
	}
}
