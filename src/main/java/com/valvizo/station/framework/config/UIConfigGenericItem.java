package com.valvizo.station.framework.config;

import com.valvizo.util.XmlUtils;

import org.w3c.dom.Node;

/**
 * Wrapper around any element in the UI config file. Just adds helpful methods used by multiple
 * other elements.
 */
public class UIConfigGenericItem {
	protected final Node node;
	
	public UIConfigGenericItem(Node node) {
		this.node = node;
	}
	
	
    public String getItemType() {
    	return node.getNodeName();
    }

    public String getId() {
    	return XmlUtils.getAttr(node, "id");
    }
        
    public String getClassName() {
    	return XmlUtils.getAttr(this.node, "class");    	
    }
    

    /**
     * Loads the class named by the class attribute so views and actions can be built by
     * reflection.
     */
    public Class<?> resolveClass() throws ClassNotFoundException {
    	// Uses the context class loader and runs static initialisers; a missing class attribute
    	// fails here.
    	return Class.forName(getClassName(), true, Thread.currentThread().getContextClassLoader());		
    }
}
