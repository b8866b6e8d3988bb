/*
 * Wraps a panel element and lists the refid of each child view element in document order, while
 * recording which view the panel shows first.
 */
package com.valvizo.station.framework.config;

import com.valvizo.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wrapper around the <panel> elements in the config file.
 *
 */
public class UIConfigFramePanel extends UIConfigGenericItem {

	private String initialViewId = null;
	
	public UIConfigFramePanel(Node panelNode) {
		super(panelNode);
	}

	public String getPanelId() {
	    return getId();
	}
	
	/**
	 * The initial id is only set as a side effect of scanning the views, so the first call
	 * triggers a scan and later calls reuse the stored value.
	 */
	public String getInitialViewId() {
	    if( initialViewId == null ) {
	        getViewIds();
	    }
	    return initialViewId;
	}
	
	public List<String> getViewIds() {
		List<String> idList = new ArrayList<String>();
		
		NodeList nodeList = this.node.getChildNodes();
		for( int i=0; i < nodeList.getLength(); i++ ) {
			Node node = nodeList.item(i);			
			if( node.getNodeName().equals("view") ) {
				String viewId = XmlUtils.getAttr(node, "refid");
				if( viewId != null ) {
				    //See if this is the initial view.
				    if( XmlUtils.getAttrDef(node, "initial", "false").equals("true")) {
				        initialViewId = viewId;
				    }					
					idList.add(viewId);
				}
			}			
		}
		
        // If several views are marked initial, the last one scanned wins. With none marked, the
        // first listed id is used, e.g. views a and b with no initial flag give a.
        if( initialViewId  == null ) {
            initialViewId = idList.get(0);
        }
		
		return idList;
	}
}
