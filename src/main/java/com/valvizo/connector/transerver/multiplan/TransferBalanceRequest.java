package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the TransferBalance root element.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "request" })
@XmlRootElement(name = "TransferBalance")
public class TransferBalanceRequest {

	// No name is given, so the element name defaults to the field name "request", in lower case.
	@XmlElement(namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected Request request;

	/**
	 * Gets the value of the request property.
	 * 
	 * @return
	 * 			possible object is {@link Request }
	 * 		
	 */
	public Request getRequest() {
		return request;
	}

	/**
	 * Sets the value of the request property.
	 * 
	 * @param value
	 * 			allowed object is {@link Request }
	 * 		
	 */
	public void setRequest(Request value) {
		this.request = value;
	}

}
