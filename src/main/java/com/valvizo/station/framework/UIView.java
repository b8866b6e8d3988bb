/*
 * Contract panels rely on: the id keys registration, the component is shown, and events and keys
 * arrive here.
 */
package com.valvizo.station.framework;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * Common View functionality.
 */
public interface UIView {
	String getViewId();
	
	void setViewId(String viewId);

	JComponent getViewComponent();
	
	void fireEvent(UIEvent event);
	
	boolean onKeyEvent(KeyEvent e);
	
	boolean canClose(UIEvent e);
}
