/*
 * Builds and reads DOM trees through one shared DocumentBuilderFactory, then offers small getters
 * and setters for child elements, text and attributes. The static block configures that factory
 * once: it is namespace-aware and non-validating, XInclude and entity expansion are off, doctype
 * declarations are refused, and external entities and DTD loading are off. Each load method takes
 * a fresh builder from getDocBuilder, parses, and normalizes the result. The child helpers find
 * children through selectSingleNode, so they see direct element children only and take the first
 * match by name.
 */
package com.valvizo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helper class which contains various XML helper methods.
 */
public class XmlUtils {
	private static final Logger log = LoggerFactory.getLogger(XmlUtils.class);

    /**
     * Every builder made by this class comes from this single factory, so the settings in the
     * static block below apply to every parse.
     */
    private static DocumentBuilderFactory xdbf = DocumentBuilderFactory.newInstance();

	static {
   		// XXE settings
		xdbf.setNamespaceAware(true);
		xdbf.setValidating(false);
		// Holds the name of the feature being set so each catch can log which one the parser
		// refused; a refused feature is only logged, and the remaining settings are still applied.
		String feature = "";

		try {
			feature = "http://xml.org/sax/features/validation";
			xdbf.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			log.warn("Failed to disable " + feature, e);
		}

		xdbf.setXIncludeAware(false);
		xdbf.setExpandEntityReferences(false);

		try {
			// With this set to true, any input that contains a DOCTYPE fails to parse with a
			// SAXException instead of being read.
			feature = "http://apache.org/xml/features/disallow-doctype-decl";
			xdbf.setFeature(feature, true);
		} catch (ParserConfigurationException e) {
			log.warn("Failed to set " + feature, e);
		}
		try {
			feature = "http://xml.org/sax/features/external-general-entities";
			xdbf.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			log.warn("Failed to disable " + feature, e);
		}

		try {
			feature = "http://xml.org/sax/features/external-parameter-entities";
			xdbf.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			log.warn("Failed to disable " + feature, e);
		}

		try {
			feature = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
			xdbf.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			log.warn("Failed to disable " + feature, e);
		}
	}
    private XmlUtils() {

    }

    /**
     * Get XML Document Builder.
     *
     * @return XML Document Builder.
     */
    public static DocumentBuilder getDocBuilder() {
        // Stays null when the factory cannot produce a builder; the failure is logged and null is
        // returned instead of an exception.
        DocumentBuilder xdb = null;

        try {
            xdb = xdbf.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            log.error("Failed to create XML Parser", pce);
        }

        return xdb;
    }

    /**
     * Creates a XML Document.
     *
     * @return XML Document.
     */
    public static Document createXMLDoc() {
        DocumentBuilder xdb = getDocBuilder();

        return xdb.newDocument();
    }

    /**
     * Loads a XML document.
     *
     * @param file XML document.
     * @return Loaded XML document.
     * @throws FileNotFoundException File not found.
     * @throws IOException           Cannot load XML document.
     * @throws SAXException          Error parsing the XML document.
     */
    public static Document loadXMLDoc(File file) throws FileNotFoundException, IOException, SAXException {
        long start = System.currentTimeMillis();

        DocumentBuilder xdb = getDocBuilder();
        Document doc;
        // try-with-resources closes the file stream whether the parse succeeds or throws.
        try (FileInputStream stream = new FileInputStream(file)) {
            doc = xdb.parse(new InputSource(stream));
        }
        // Merges adjacent text nodes and removes empty ones, so that getText finds a single text
        // child under plain element content.
        doc.normalize();

        log.debug("Parsed " + file.getName() + " in " + (System.currentTimeMillis() - start) + "ms");

        return doc;
    }

    /**
     * Loads an XML document from a String.
     *
     * @param str String XML
     * @return Loaded XML document.
     * @throws IOException  Cannot load XML document.
     * @throws SAXException Error parsing the XML document.
     */
    public static Document loadXMLString(String str) throws IOException, SAXException {
        DocumentBuilder xdb = getDocBuilder();

        Document doc = xdb.parse(new InputSource(new StringReader(str)));
        doc.normalize();

        return doc;
    }

    public static Document loadXMLStream(InputStream stream) throws IOException, SAXException {
        DocumentBuilder xdb = getDocBuilder();

        // The stream is parsed directly and is not closed here; the caller still owns it.
        Document doc = xdb.parse(stream);
        doc.normalize();

        return doc;
    }

    public static Node selectSingleNode(Node node, String nodeName) {
        if (node == null) {
            return null;
        }

        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // The match is exact and case-sensitive on getNodeName, which is the qualified name,
            // so a child named "ns:item" does not match "item".
            if ((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().compareTo(nodeName) == 0)) {
                return child;
            }
        }

        return null;
    }

    public static String getText(Node node) {
        if (node == null) {
            return "";
        }

        NodeList children = node.getChildNodes();

        // Text is returned only when there is exactly one child and it is a text node: <a>hi</a>
        // gives "hi", while <a/>, <a>hi<b/></a> and a CDATA child all give "".
        if ((children != null) && (children.getLength() == 1)) {
            Node child = children.item(0);

            if (child.getNodeType() == Node.TEXT_NODE) {
                return children.item(0).getNodeValue();
            }
        }

        return "";
    }

    public static String getChildText(Node node, String childNodeName) {
        Node childNode = selectSingleNode(node, childNodeName);

        // A missing child gives null, while a present child without text gives "", so callers can
        // tell absent from empty.
        if (childNode == null) {
            return null;
        }

        return getText(childNode);
    }

    public static String getChildTextDef(Node node, String childNodeName, String defaultValue) {
        Node childNode = selectSingleNode(node, childNodeName);

        if (childNode == null) {
            // The default is used only when the child is absent; a present but empty child still
            // returns "".
            return defaultValue;
        }

        return getText(childNode);
    }

    public static void setText(Node node, String text) {
        Node nodeChild = node.getFirstChild();

        // Only the first child is inspected: with no children a text node is appended; a first
        // text child has its value replaced; any other first child is rejected.
        if (nodeChild == null) {
            Text txtNode = node.getOwnerDocument().createTextNode(text);
            node.appendChild(txtNode);
        } else if (nodeChild.getNodeType() == Node.TEXT_NODE) {
            Text txtNode = (Text) nodeChild;
            txtNode.setNodeValue(text);
        } else {
            throw new IllegalArgumentException("Setting the text of a non-leaf node is not allowed.");
        }
    }

    public static void setChildText(Node node, String childNodeName, String text) {
        Node nodeChild = selectSingleNode(node, childNodeName);

        if (nodeChild == null) {
            // A missing child is created, appended after the existing children, and then filled by
            // setText.
            nodeChild = node.getOwnerDocument().createElement(childNodeName);
            node.appendChild(nodeChild);
        }

        setText(nodeChild, text);
    }

    public static String getAttr(Node node, String attrName) {
        NamedNodeMap attrs = node.getAttributes();

        // getAttributes is null for nodes that are not elements, so those nodes report no
        // attribute.
        if (attrs == null) {
            return null;
        }

        Attr attr = (Attr) attrs.getNamedItem(attrName);

        if (attr == null) {
            return null;
        }

        return attr.getValue();
    }

    public static String getAttrDef(Node node, String attrName, String defaultValue) {
        String retval = getAttr(node, attrName);

        // Only a missing attribute takes the default; an attribute whose value is "" keeps that
        // empty value.
        if (retval == null) {
            retval = defaultValue;
        }

        return retval;
    }

    public static void setAttr(Node node, String attrName, String attrText) {
        NamedNodeMap attrs = node.getAttributes();

        Attr attr = node.getOwnerDocument().createAttribute(attrName);
        attr.setValue(attrText);

        // setNamedItem replaces any existing attribute with the same name, so repeated calls
        // overwrite rather than duplicate.
        attrs.setNamedItem(attr);
    }
}
