package com.valvizo.station.framework.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Simple container for a particular group from the XML config file.
 * This basically just abstracts a map of node trees that point to specific
 * sub-sections of an XML DOM <code>Document</code> 
 * 
 */
public class UIConfigGroup {
	
	private final String type;
	private final Map<String, Node> idNodeMap = new HashMap<String, Node>();
	
	
	public UIConfigGroup(String type) {
		this.type = type;		
	}
	
	public String getType() {
		return this.type;
	}
	
	public void clear() {
		this.idNodeMap.clear();
	}
	
	public void add(String id, Node node) {
		// An existing id is overwritten, so the last node with that id wins.
		this.idNodeMap.put(id, node);
	}

	public Map<String, Node> getIdNodeMap() {
		// Returns the live map; changes made by callers alter this group.
		return this.idNodeMap;
	}
	
	public Set<String> getIds() {
		// A live view of the keys, so removing ids removes nodes from the group.
		return this.idNodeMap.keySet();
	}
	
	public Node getNode(String id) {
		return this.idNodeMap.get(id);
	}
}
