/*
 * Wraps a timer element, exposing its id, type, action reference and frequency as read from its
 * attributes.
 */
package com.valvizo.station.framework.config;

import com.valvizo.util.XmlUtils;

import org.w3c.dom.Node;

/**
 * Wrapper around the <timer> elements in the config file.
 *
 */
public class UIConfigTimer extends UIConfigGenericItem {
	
	public UIConfigTimer(Node timerNode) {
		super(timerNode);
	}
	
	public String getTimerId() {
	    return  getId();
	}	
	
	public String getTimerType() {
		return XmlUtils.getAttr(this.node, "type");
	}
	
	/**
	 * The attribute is parsed as a decimal int, so a non-numeric value throws
	 * NumberFormatException instead of returning a default.
	 */
	public int getFrequency() {
		return Integer.parseInt(XmlUtils.getAttr(this.node, "frequency"));
	}
	
	/**
	 * Writes into the underlying DOM node, so any other wrapper of the same node sees the new
	 * value.
	 */
	public void setFrequency(int frequency) {
		XmlUtils.setAttr(this.node, "frequency", Integer.toString(frequency));
	}

	public String getActionId() {
		return  XmlUtils.getAttr(this.node, "action");
	}
}
