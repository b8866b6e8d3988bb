package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the SetClientInfoResponse root element.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "setClientInfoResult" })
@XmlRootElement(name = "SetClientInfoResponse")
public class SetClientInfoResponse {

	// The whole reply is wrapped in one SetClientInfoResult element of StatusResponse type.
	@XmlElement(name = "SetClientInfoResult", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected StatusResponse setClientInfoResult;

	/**
	 * Gets the value of the setClientInfoResult property.
	 * 
	 * @return
	 * 			possible object is {@link StatusResponse }
	 * 
	 */
	public StatusResponse getSetClientInfoResult() {
		// Null when the reply had no SetClientInfoResult element; check this before reading
		// success or error fields.
		return setClientInfoResult;
	}

	/**
	 * Sets the value of the setClientInfoResult property.
	 * 
	 * @param value
	 * 			allowed object is {@link StatusResponse }
	 * 
	 */
	public void setSetClientInfoResult(StatusResponse value) {
		this.setClientInfoResult = value;
	}

}
