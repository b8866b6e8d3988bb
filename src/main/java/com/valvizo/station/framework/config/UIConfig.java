package com.valvizo.station.framework.config;

import com.valvizo.station.framework.UIView;
import com.valvizo.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class manages access to an application configuration file which
 * is intended to describe the complete configuration. This should include
 * timers, actions, and views.   The general format of the file is:
 *      <application>
 *         <timers>
 *              <timer id="$TIMER_ID1$" type="once" frequency="300000" action="$ACTION_ID1$"/>
 *              <timer id="$TIMER_ID2$" type="repeated" frequency="180000" action="$ACTION_ID2$"/>
 *              ...
 *         </timers>
 *         <actions>
 *              <action id="$ACTION_ID1$" class="com.valvizo.$CLASS1$"/>
 *              <action id="$ACTION_ID2$" class="com.valvizo.$CLASS2$"/>
 *              ...
 *         </actions>
 *         <views>
 *              <view id="$VIEW_ID1$" class="com.valvizo.$VIEW_CLASS1$"/>
 *              <view id="$VIEW_ID2$" class="com.valvizo.$VIEW_CLASS2$"/>
 *              ...
 *         </views>
 *      </application>
 * 
 */
public class UIConfig {
	private static final Logger log = LoggerFactory.getLogger(UIConfig.class);
	public static final String DEFAULT_CONFIG_FILENAME = "application.xml";
	
	//XML DOM sources;
	private Document configXml = null;
	
	//Warehouse for the configuration node trees that this class is responsible for.
	private final Map<String, UIConfigGroup> typeGroupMap = new HashMap<String, UIConfigGroup>();
	
	//Defining constants for the various <group> elements.
	public static final String TIMERS_GROUP  = "timers";
	public static final String ACTIONS_GROUP = "actions";
	public static final String FRAMES_GROUP  = "frames";
	public static final String VIEWS_GROUP   = "views";

	
	/**
	 * Create a UIConfig object and load the given config resource.
	 */
	public UIConfig(String configFileName) {
		// Loading happens in the constructor, so a config that fails to load leaves an object
		// whose isValid() is false, not an exception.
		open(configFileName);
	}
	
	
    private void init() {
        this.configXml = null;
        this.typeGroupMap.clear();
    }
	
    /**
     * Open and parse a configuration file.
	 */
	public void open(String configFileName) {
        // Clears the previous document and groups first, so reopening never mixes items from two
        // files.
        this.init();
        try {
        	//Attempt to read in the configuration file.
			try (InputStream isConfig = Thread.currentThread().getContextClassLoader().getResourceAsStream(configFileName)) {
		    	this.configXml = XmlUtils.loadXMLStream(isConfig);
		    }
		} catch (IOException e) {
			// Load and parse failures are only logged; configXml stays null and callers must check
			// isValid().
			log.warn("Failed to load configuration", e);
		} catch (SAXException e) {
			log.warn("Failed to parse configuration", e);
		}
		// Runs even after a failure; parseGroups returns early when there is no document.
		this.parseGroups();
	}
	
	
	/**
	 * Returns the root element of the parsed config file.
	 */
	public Element getXMLRoot() {
		// Throws NullPointerException when the configuration failed to load.
		return this.configXml.getDocumentElement();		
	}
	
	
	private void parseGroups() {
		//Nothing to parse if the configuration could not be loaded.
		if (this.configXml == null) {
			return;
		}
		//Prime our map structure using nodes from the configXml DOM object.
		NodeList groupNodeList = this.configXml.getDocumentElement().getChildNodes();
		// Every child of the root becomes a group keyed by its node name, including text and
		// comment nodes, so whitespace yields groups such as "#text" with no items.
		for(int i=0; i < groupNodeList.getLength(); i++) {
			Node groupNode = groupNodeList.item(i);			
			String groupName = groupNode.getNodeName();
			this.parseItems(groupName, groupNode.getChildNodes());
		}
	}
	
	private void parseItems(String groupName, NodeList nodeList) {
		// A group name that appears twice in the file merges into one group; a later item with the
		// same id replaces the earlier one.
		UIConfigGroup configGroup = this.typeGroupMap.get(groupName);
		if(configGroup == null) {
			configGroup = new UIConfigGroup(groupName);
			this.typeGroupMap.put(groupName, configGroup);
		}
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			String id = XmlUtils.getAttr(node, "id");
			// Children without an id attribute, such as whitespace text, are skipped.
			if(id != null) {
				configGroup.add(id, node);
			}
		}		
	}

	
	public boolean isValid() {
		return this.configXml != null;
	}

	public UIConfigGroup getConfigGroup(String groupName) {
		return this.typeGroupMap.get(groupName);
	}

	public UIConfigGenericItem getConfigItem(String groupName, String itemId) {
		// Throws NullPointerException if the group does not exist; an unknown id wraps a null
		// node.
		return new UIConfigGenericItem(this.getConfigGroup(groupName).getNode(itemId));
	}
			
	public String getAttrDef(String groupName, String id, String attrName, String defaultValue) {
		UIConfigGroup items =  this.typeGroupMap.get(groupName);
		// A missing group throws NullPointerException rather than returning the default.
		Node node = items.getNode(id);
		return XmlUtils.getAttrDef(node, attrName, defaultValue);
	}	

	
    /**
     * These accessors throw NullPointerException when the file has no element of that group name.
     */
    public Set<String> getTimerIds() {
    	return this.getConfigGroup(UIConfig.TIMERS_GROUP).getIds();
    }
    
    public Set<String> getActionIds() {
    	return this.getConfigGroup(UIConfig.ACTIONS_GROUP).getIds();
    }

    public Set<String> getFrameIds() {
    	return this.getConfigGroup(UIConfig.FRAMES_GROUP).getIds();
    }
    
    public Set<String> getViewIds() {
    	return this.getConfigGroup(UIConfig.VIEWS_GROUP).getIds();
    }

    public Node getTimerNode(String timerId) {
    	return this.getConfigGroup(UIConfig.TIMERS_GROUP).getNode(timerId);
    }

    public Node getActionNode(String actionId) {
    	return this.getConfigGroup(UIConfig.ACTIONS_GROUP).getNode(actionId);
    }
    
    public Node getFrameNode(String frameId) {
    	return this.getConfigGroup(UIConfig.FRAMES_GROUP).getNode(frameId);
    }
    
    public Node getViewNode(String viewId) {
    	return this.getConfigGroup(UIConfig.VIEWS_GROUP).getNode(viewId);
    }

    public Class<?> resolveTimerClass(String timerId) throws ClassNotFoundException {
    	return this.getConfigItem(UIConfig.TIMERS_GROUP, timerId).resolveClass();
    }

    public Class<?> resolveActionClass(String actionId) throws ClassNotFoundException {
    	return this.getConfigItem(UIConfig.ACTIONS_GROUP, actionId).resolveClass();
    }
	
    public Class<?> resolveViewClass(String viewId) throws ClassNotFoundException {
    	return this.getConfigItem(UIConfig.VIEWS_GROUP, viewId).resolveClass();
    }
    
    /**
     * Returns null for an unknown id instead of wrapping a null node.
     */
    public UIConfigTimer getTimerConfig(String timerId) {
    	Node timerNode = this.getTimerNode(timerId);
    	if(timerNode == null) {
    		return null;
    	} else {
    		return new UIConfigTimer(timerNode);
    	}
    }
    
    public UIConfigAction getActionConfig(String actionId) {
    	Node actionNode = this.getActionNode(actionId);
    	if(actionNode == null) {
    		return null;
    	} else {
    		return new UIConfigAction(actionNode);    			
    	}
    }
    
    public UIConfigFrame getFrameConfig(String frameId) {
    	Node frameNode = this.getFrameNode(frameId);
    	if(frameNode == null) {
    		return null;
    	} else {
    		return new UIConfigFrame(frameNode);
    	}
    }

    public UIView buildView(String viewId) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<?> viewClass = resolveViewClass(viewId);
        // Requires a public no-argument constructor and a class implementing UIView, otherwise a
        // ClassCastException.
        UIView view = (UIView) viewClass.newInstance();
        view.setViewId(viewId);
        return view;        
    }
}
