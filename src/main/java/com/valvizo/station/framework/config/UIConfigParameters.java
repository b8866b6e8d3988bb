/*
 * Collects the parameter child elements of a node into a fresh name-to-value map, as used for
 * action defaults and result parameters.
 */
package com.valvizo.station.framework.config;

import com.valvizo.util.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wrapper around the <parameter> name/value pairs in the config file.
 *
 */
public class UIConfigParameters {
    private final Node parentNode; 

    public UIConfigParameters(Node node) {
        this.parentNode = node;
    }
    
    public Map<String, String> getParameters() {
        Map<String,String> parameters = new HashMap<String,String>();
        NodeList resultNodeList = this.parentNode.getChildNodes();
        for(int i=0; i < resultNodeList.getLength(); i++) {
            Node parameterNode = resultNodeList.item(i);
            if( parameterNode == null ) {
                continue;
            }
            // Skips text and comment nodes, such as whitespace between elements, so only element
            // children are checked by name.
            if( parameterNode.getNodeType() != Node.ELEMENT_NODE ) {
                continue;
            }
            if( parameterNode.getNodeName() == null || !parameterNode.getNodeName().equals("parameter") ) {
                continue;
            }
            // A repeated name keeps the value of the later element, because put overwrites the
            // earlier entry.
            parameters.put(XmlUtils.getAttr(parameterNode, "name"), XmlUtils.getAttr(parameterNode, "value"));
        }
        return parameters;
    }
}
