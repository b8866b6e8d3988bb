package com.valvizo.station.framework;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the root class Frame class for the UIFramework. Every window comprises Panels (see UIPanel), which comprises Views
 * (UIView)
 */
public abstract class UIFrame extends JFrame {
	/**
	 * Panels are held in a static map shared by every UIFrame, so a panel id is unique across all
	 * frames and each frame rebuilds and notifies every registered panel.
	 */
	private static final Logger log = LoggerFactory.getLogger(UIFrame.class);
	/**
	 * Unique ID for this frame
	 */
	private String frameId;
	/**
	 * Collection of UIPanels registered with this frame
	 */
	private final static Map<String, UIPanel> registeredPanels = new HashMap<String, UIPanel>();
	/**
	 * Flag indicating if this should be the default frame on the frame manager
	 */
	private boolean defaultFrame = false;

	/**
	 * Empties the map shared by all frames; panels registered afterwards start from an empty set.
	 */
	public static void clearRegisteredPanels() {
		registeredPanels.clear();
	}

	/**
	 * Constructor. The class is abstract, so it MUST be subclassed.
	 * 
	 * @param frameTitle
	 */
	public UIFrame(String frameTitle) {
		super(frameTitle);
	}

	/**
	 * Set the frame id after its been registered
	 * 
	 * @param frameId
	 */
	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	public boolean isDefaultFrame() {
		return defaultFrame;
	}

	public void setDefaultFrame(boolean defaultFrame) {
		this.defaultFrame = defaultFrame;
	}

	public String getFrameId() {
		return frameId;
	}

	public void registerPanel(UIPanel panel) {
		// A duplicate id is only logged; the new panel still replaces the old one in the map and
		// is passed to setupNewPanel again.
		if (registeredPanels.get(panel.getPanelId()) != null) {
			log.error("Registering panel [" + panel.getPanelId() + "] which is already registered!");
		}
		registeredPanels.put(panel.getPanelId(), panel);
		setupNewPanel(panel);
	}

	/**
	 * This kicks off a rebuild of all the views for this frame
	 */
	public void rebuildFrame() {
		// Panels are rebuilt before the subclass rebuilds its display, so rebuildDisplay sees the
		// new view instances.
		rebuildPanels();
		rebuildDisplay();
	}

	/**
	 * Rebuild all panels
	 */
	private void rebuildPanels() {
		// Iterates a copy of the values so a rebuild that registers panels does not break the
		// loop.
		List<UIPanel> panelList = new ArrayList<>(registeredPanels.values());
		for (UIPanel panel : panelList) {
			panel.setVisible(false);
			panel.rebuildPanel();
			panel.setVisible(true);
		}
		// Takes focus back after the panels were hidden and shown, so key events still reach this
		// window.
		requestFocusInWindow();
	}

	public void registerView(String panelId, UIView view) {
		// A view can only be attached to a panel already registered, through any frame.
		UIPanel panel = registeredPanels.get(panelId);
		if (panel == null) {
			throw new IllegalArgumentException("Panel " + panelId + " must be registred before view "
					+ view.getViewId() + " can be registered");
		}
		panel.registerView(view);
	}

	public void fireEvent(UIEvent event) {
		for (UIPanel panel : registeredPanels.values()) {
			panel.fireEvent(event);
		}
	}

	public void notifyKeyEvent(KeyEvent keyEvent) {
		for (UIPanel panel : registeredPanels.values()) {
			panel.notifyKeyEvent(keyEvent);
		}
	}

	/**
	 * This is what subclasses of UIFrame must over-ride. All Views that are part of the Frame should be rebuilt and validated
	 */
	protected abstract void rebuildDisplay();

	/**
	 * Show or hide the frame
	 * 
	 * @param visible
	 */
	public abstract void setFrameVisible(boolean visible);

	/**
	 * Called when a new panel is registered. Subclasses can add these to the frame, or do whatever they like.
	 * 
	 * @param view
	 */
	protected abstract void setupNewPanel(UIPanel view);
}
