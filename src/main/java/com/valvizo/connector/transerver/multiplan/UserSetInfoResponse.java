package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the UserSetInfoResponse root element.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "userSetInfoResult" })
@XmlRootElement(name = "UserSetInfoResponse")
public class UserSetInfoResponse {

	// This call returns only a StatusResponse, not the full Response.
	@XmlElement(name = "UserSetInfoResult", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected StatusResponse userSetInfoResult;

	/**
	 * Gets the value of the userSetInfoResult property.
	 * 
	 * @return
	 * 			possible object is {@link StatusResponse }
	 * 		
	 */
	public StatusResponse getUserSetInfoResult() {
		return userSetInfoResult;
	}

	/**
	 * Sets the value of the userSetInfoResult property.
	 * 
	 * @param value
	 * 			allowed object is {@link StatusResponse }
	 * 		
	 */
	public void setUserSetInfoResult(StatusResponse value) {
		this.userSetInfoResult = value;
	}

}
