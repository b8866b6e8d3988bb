/*
 * Holds one DTI message as an ordered list of typed field values, read from or written to an XML
 * document whose root "isomsg" element has "field" children carrying numeric "id" and string
 * "value" attributes. The two parsing constructors fill the list from XML and keep the parsed
 * document, while the list constructor skips XML entirely, so originatingXML stays null for built
 * messages. Lookups scan the list for the first field with a matching element, and setFieldValue
 * either mutates that field in place or appends a new one. writeData rebuilds a fresh XML document
 * from the list in list order, independent of any originating document.
 */
package com.valvizo.connector.transerver.cardsmith;

import com.valvizo.connector.transerver.cardsmith.types.DTIDataElement;
import com.valvizo.connector.transerver.cardsmith.types.DTIDataValue;
import com.valvizo.connector.transerver.cardsmith.types.MessageType;
import com.valvizo.connector.transerver.cardsmith.types.ProcessingCode;
import com.valvizo.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class CardSmithDTIMessage {
	
    /**
     * Set only by the two parsing constructors; getOriginatingXML reserializes this document
     * rather than the current field list, so later setFieldValue calls are not reflected there.
     */
    private Document originatingXML = null;    
    /**
     * Insertion order is kept and becomes the order of field elements in formatAsXML output;
     * duplicates can enter through the list constructor, and lookups then see only the first.
     */
    private List<DTIDataValue<?>> isoFields = new ArrayList<DTIDataValue<?>>();

    protected static final Logger log = LoggerFactory.getLogger(CardSmithDTIMessage.class);
	
	/**
	 * A SAXException is rethrown as an IOException, so no message is created.
	 */
	public CardSmithDTIMessage(InputStream messageStream) throws IOException {
		DocumentBuilderFactory docfact = DocumentBuilderFactory.newInstance();
		DocumentBuilder docb = null;
		Node isoMsg = null;
		try {
			// Received messages must not pull in external entities
			docfact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docfact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docfact.setExpandEntityReferences(false);
			docfact.newDocumentBuilder ();
			docb = docfact.newDocumentBuilder ();
			// Only the first child of the parsed document is examined, so the root must come
			// before any other top-level node for the name check below to pass.
			originatingXML = docb.parse(messageStream);
			isoMsg = originatingXML.getFirstChild();
			// This IllegalArgumentException is unchecked and not caught here, so it escapes the
			// constructor alongside the declared IOException.
			if (!isoMsg.getNodeName().equals("isomsg")) {
				throw new IllegalArgumentException ("Cannot create a CardSmithDTIMessage from an element of " + isoMsg.getNodeName());
			}
			Element isoMessage = (Element) isoMsg; 
			// Child nodes include text and whitespace nodes as well as elements; only nodes named
			// "field" become values, everything else is ignored.
			for (int i = 0; i < isoMessage.getChildNodes().getLength(); i++)
			{
				Node node = isoMessage.getChildNodes().item(i);
				if (node.getNodeName().equals("field"))
				{
					Attr id = (Attr) node.getAttributes().getNamedItem("id");
					Attr val = (Attr) node.getAttributes().getNamedItem("value");
					// The id is parsed as a decimal int, so a non-numeric id raises
					// NumberFormatException, itself an IllegalArgumentException; readValue turns
					// the id and raw string into a typed value.
					DTIDataValue<?> dataVal = DTIDataValue.readValue(Integer.parseInt(id.getValue()), val.getValue());
					isoFields.add(dataVal);
				}
			}
		} catch (ParserConfigurationException ex) {
			log.error ("Error trying to format the DTI message as xml", ex);
		}
        catch (SAXException e) {
			throw new IOException("Unable to parse the DTI message xml", e);
		}
	}
	/**
	 * A SAXException is rethrown as an IOException, so no message is created.
	 */
	public CardSmithDTIMessage(String messageString) throws IOException {        
		Node isoMsg = null;
		try {
	        // Parsing is delegated to XmlUtils, so parser settings here are whatever that helper
	        // applies; the field extraction that follows matches the stream constructor.
	        originatingXML = XmlUtils.loadXMLString(messageString);
			isoMsg = originatingXML.getFirstChild();
			if (!isoMsg.getNodeName().equals("isomsg")) {
				throw new IllegalArgumentException ("Cannot create a CardSmithDTIMessage from an element of " + isoMsg.getNodeName());
			}
			Element isoMessage = (Element) isoMsg; 
			for (int i = 0; i < isoMessage.getChildNodes().getLength(); i++)
			{
				Node node = isoMessage.getChildNodes().item(i);
				if (node.getNodeName().equals("field"))
				{
					Attr id = (Attr) node.getAttributes().getNamedItem("id");
					Attr val = (Attr) node.getAttributes().getNamedItem("value");
					DTIDataValue<?> dataVal = DTIDataValue.readValue(Integer.parseInt(id.getValue()), val.getValue());
					isoFields.add(dataVal);
				}
			}
		} catch (SAXException saxEx) {
			throw new IOException("Unable to parse the DTI message xml", saxEx);
		}
	}
	/**
	 * Copies the caller's elements into this message's own list, so later adds to the caller's
	 * list are not seen, but the DTIDataValue objects themselves are shared.
	 */
	public CardSmithDTIMessage(List<DTIDataValue<?>> fields) {
		isoFields.addAll(fields);
	}

	/**
	 * Casts the MTI field's value, so it relies on that field being present and typed as
	 * MessageType.
	 */
	public MessageType getMessageType() {
		return (MessageType) getFieldValue(DTIDataElement.MTI).getValue();
	}
	public ProcessingCode getProcessingCode() {
		return (ProcessingCode) getFieldValue(DTIDataElement.PCODE).getValue();
	}
	/**
	 * Linear scan returning the first field whose element equals fieldDef, or null when none
	 * matches.
	 */
	public DTIDataValue<?> getFieldValue(DTIDataElement fieldDef) {
		DTIDataValue<?> dataValue = null;
		for (DTIDataValue<?> curVal : isoFields) {
			if (curVal.getDTIDataElement().equals(fieldDef)) {
				dataValue = curVal;
				break;
			}
		}
		return dataValue;

	}
	/**
	 * When the element already exists, the stored object is mutated in place, so any reference
	 * obtained earlier from getFieldValue also sees the new value.
	 */
	public void setFieldValue(DTIDataValue<?> value) {
		DTIDataValue existingVal = getFieldValue(value.getDTIDataElement());
		if (existingVal != null) {
			existingVal.setValue(value.getValue());
		} else {
			isoFields.add(value);
		}
	}
	/**
	 * Builds a new DOM from isoFields, writing each element id and the value's format() text as
	 * attributes, then serializes it; any parser or transformer failure yields null.
	 */
	private String formatAsXML() {
		DocumentBuilderFactory docfact = DocumentBuilderFactory.newInstance();
		DocumentBuilder docb = null;
		Document doc =  null;
		Element isoMsg = null;
		try {
			docb = docfact.newDocumentBuilder();
			doc = docb.newDocument();
			isoMsg = doc.createElement("isomsg");
			doc.appendChild(isoMsg);
			for (DTIDataValue<?> fieldValue : isoFields) {
				Element field = doc.createElement("field");
				Attr id = doc.createAttribute("id");
				Attr val = doc.createAttribute("value");
				id.setValue(String.valueOf(fieldValue.getDTIDataElement().getElementId()));
				val.setValue(fieldValue.format());
				field.setAttributeNode(id);
				field.setAttributeNode(val);
				isoMsg.appendChild(field);
			}
	    	StringWriter writer = new StringWriter();
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        // Only the XML declaration's encoding is set here; the characters land in a
	        // StringWriter, so actual bytes depend on the caller's conversion.
	        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	        transformer.transform(new DOMSource(doc), new StreamResult(writer));
	        return writer.getBuffer().toString();
		} catch (ParserConfigurationException ex) {
			log.error ("Error trying to format the DTI message as xml", ex);
		} catch (TransformerException tx) {
			log.debug ("Unable to generate the xml string buffer", tx);
		}
        return null;       
	}
	/**
	 * String.getBytes() without arguments encodes with the platform default charset.
	 */
	public byte[] writeData() {
		return formatAsXML().getBytes();
	}
	/**
	 * Reserializes the document kept by a parsing constructor; a transform failure is logged and
	 * whatever the writer holds, possibly an empty string, is returned.
	 */
	public String getOriginatingXML() {
        StringWriter writer = new StringWriter();
        try {
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        transformer.transform(new DOMSource(originatingXML), new StreamResult(writer));
        } catch (TransformerException tx) {
			log.debug ("Unable to generate the xml string buffer", tx);        	
        }
		return writer.toString();		
	}
}
