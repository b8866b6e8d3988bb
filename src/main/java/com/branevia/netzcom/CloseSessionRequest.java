package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads the request field directly; the accessors below are only for Java
 * callers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "request" })
@XmlRootElement(name = "CloseSession")
public class CloseSessionRequest {

	// Optional; when null, the CloseSession element is written with no request child.
	@XmlElement(name = "request", required = false)
	protected Request request;

	/**
	 * Gets the value of the request property.
	 * 
	 * @return possible object is {@link Request }
	 * 
	 */
	public Request getRequest() {
		return request;
	}

	/**
	 * Sets the value of the request property.
	 * 
	 * @param value
	 *            allowed object is {@link Request }
	 * 
	 */
	public void setRequest(Request value) {
		this.request = value;
	}

}
