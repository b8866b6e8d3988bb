package com.valvizo.station.framework.config;

import com.valvizo.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wrapper around the <frame> elements in the config file.
 *
 */
public class UIConfigFrame extends UIConfigGenericItem {

	public UIConfigFrame(Node frameNode) {
		super(frameNode);
	}

	/**
	 * Return true if this frame is configured as the default frame
	 */
	public boolean isDefault() {
		// Only the exact value "true" counts; a missing attribute or "TRUE" gives false.
		return XmlUtils.getAttrDef(this.node, "default", "false").equals("true");
	}

	/**
	 * Returns the <panel> elements of this frame, in file order.
	 */
	public List<UIConfigFramePanel> getPanels() {
		List<UIConfigFramePanel> list = new ArrayList<UIConfigFramePanel>();
		NodeList nodeList = this.node.getChildNodes();
		// Only direct element children named "panel" are taken; text, comment and nested nodes are
		// skipped.
		for(int i=0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("panel") ) {
				list.add(new UIConfigFramePanel(node));
			}
		}
		return list;
	}
}
