/*
 * Wraps one result element of an action and reads its id, type, target, eventId and nested
 * parameter pairs. The type, target and eventId getters fall back to an empty string when the
 * attribute is absent.
 */
package com.valvizo.station.framework.config;

import com.valvizo.util.XmlUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class UIConfigActionResult extends UIConfigGenericItem {

	public UIConfigActionResult(Node resultNode) {
		super(resultNode);
	}

	public String getResultId() {
	    return getId();
	}
	
	public String getResultType() {
		return XmlUtils.getAttrDef(this.node, "type", "");
	}

	public String getResultTarget() {
        return XmlUtils.getAttrDef(this.node, "target", "");
    }
	
	public String getEventId() {
		return XmlUtils.getAttrDef(this.node, "eventId", "");
	}

	/**
	 * Builds a new map on every call, since the result keeps no cache of its parameters.
	 */
	public Map<String, String> getResultParameters() {
		return new UIConfigParameters(this.node).getParameters();
	}
}
