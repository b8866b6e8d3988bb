package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "closeSessionResult" })
@XmlRootElement(name = "CloseSessionResponse")
public class CloseSessionResponse {

	// Optional; after unmarshalling, a reply without this element leaves the result null, so
	// callers must check before use.
	@XmlElement(name = "CloseSessionResult", required = false)
	protected Response closeSessionResult;

	/**
	 * Gets the value of the closeSessionResult property.
	 * 
	 * @return possible object is {@link Response }
	 * 
	 */
	public Response getCloseSessionResult() {
		return closeSessionResult;
	}

	/**
	 * Sets the value of the closeSessionResult property.
	 * 
	 * @param value
	 *            allowed object is {@link Response }
	 * 
	 */
	public void setCloseSessionResult(Response value) {
		this.closeSessionResult = value;
	}

}
