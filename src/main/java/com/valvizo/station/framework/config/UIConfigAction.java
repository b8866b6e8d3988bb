package com.valvizo.station.framework.config;

import com.valvizo.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wrapper around the <action> elements in the config file.
 *
 */
public class UIConfigAction extends UIConfigGenericItem {

	// map of default parameters (loaded from XML config file inside an <action> tag)
	private Map<String,String> parameters = null;
	
	// list of action results
    private List<UIConfigActionResult> results = null;
	
	
    public UIConfigAction(Node frameNode) {
		super(frameNode);
	}

	/**
	 * Return true if this instance of action is configured to the default action
	 */
	public boolean isDefault() {
		// Only the exact lowercase text "true" counts; "TRUE" or "yes" is false.
		return XmlUtils.getAttrDef(this.node, "default", "false").equals("true");
	}	
	
    /**
     * returns a map of default parameter name/value pairs, as loaded out of the
     * XML document. These may be overridden if the event that fires the action
     * specifies different/additional parameters.
     */
	public Map<String, String> getDefaultParameters() {
		// Parsed once and cached, so callers share and may mutate the same map.
		if( parameters == null ) {
			parameters = new UIConfigParameters(this.node).getParameters();
		}
		return parameters;
	}
	
    /**
     * This method will return the list of default result mappings that are
     * linked to this UI Config Action
     */
    public List<UIConfigActionResult> getResults() {
        // Built lazily on first call and cached; later DOM changes are not seen.
        if( results == null ) {
            List<UIConfigActionResult> list = new ArrayList<UIConfigActionResult>();
            NodeList nodeList = this.node.getChildNodes();
            for(int i=0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);           
                if( node != null ) {
                    if( node.getNodeType() == Node.ELEMENT_NODE ) {
                        // Only direct child elements named "result" count; nested ones are
                        // ignored.
                        if( node.getNodeName() != null && node.getNodeName().equals("result") ) {
                            list.add(new UIConfigActionResult(node));
                        }
                    }
                }
            }
            results = list;
        }
        return results;
    }

}
