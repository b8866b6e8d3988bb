package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the UserSetInfo root element.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "request" })
@XmlRootElement(name = "UserSetInfo")
public class UserSetInfoRequest {

	// The element name defaults to "request" because no name is given; this matches
	// TransferBalanceRequest.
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
