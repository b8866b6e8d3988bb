package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the SetClientInfo root element.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "operatorLogin", "operatorPassword", "clientIDToUpdate", "clientInformationToSet",
		"vendorID" })
@XmlRootElement(name = "SetClientInfo")
public class SetClientInfoRequest {

	// The field order must follow propOrder, which sets the order of the child elements inside
	// SetClientInfo.
	@XmlElement(name = "OperatorLogin", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String operatorLogin;
	// Serialized as plain element text alongside the login in the same request.
	@XmlElement(name = "OperatorPassword", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String operatorPassword;
	// Held as a String, so leading zeros or non-numeric IDs pass through unchanged.
	@XmlElement(name = "ClientIDToUpdate", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String clientIDToUpdate;
	// Uses the same ClientInformation type that Response returns, so data read from one call can
	// be sent back in this one.
	@XmlElement(name = "ClientInformationToSet", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected ClientInformation clientInformationToSet;
	// Null leaves the VendorID element out of the marshalled XML.
	@XmlElement(name = "VendorID", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String vendorID;

	/**
	 * Gets the value of the operatorLogin property.
	 * 
	 * @return
	 * 			possible object is {@link String }
	 * 
	 */
	public String getOperatorLogin() {
		return operatorLogin;
	}

	/**
	 * Sets the value of the operatorLogin property.
	 * 
	 * @param value
	 * 			allowed object is {@link String }
	 * 
	 */
	public void setOperatorLogin(String value) {
		this.operatorLogin = value;
	}

	/**
	 * Gets the value of the operatorPassword property.
	 * 
	 * @return
	 * 			possible object is {@link String }
	 * 
	 */
	public String getOperatorPassword() {
		return operatorPassword;
	}

	/**
	 * Sets the value of the operatorPassword property.
	 * 
	 * @param value
	 * 			allowed object is {@link String }
	 * 
	 */
	public void setOperatorPassword(String value) {
		this.operatorPassword = value;
	}

	/**
	 * Gets the value of the clientIDToUpdate property.
	 * 
	 * @return
	 * 			possible object is {@link String }
	 * 
	 */
	public String getClientIDToUpdate() {
		return clientIDToUpdate;
	}

	/**
	 * Sets the value of the clientIDToUpdate property.
	 * 
	 * @param value
	 * 			allowed object is {@link String }
	 * 
	 */
	public void setClientIDToUpdate(String value) {
		this.clientIDToUpdate = value;
	}

	/**
	 * Gets the value of the clientInformationToSet property.
	 * 
	 * @return
	 * 			possible object is {@link ClientInformation }
	 * 
	 */
	public ClientInformation getClientInformationToSet() {
		return clientInformationToSet;
	}

	/**
	 * Sets the value of the clientInformationToSet property.
	 * 
	 * @param value
	 * 			allowed object is {@link ClientInformation }
	 * 
	 */
	public void setClientInformationToSet(ClientInformation value) {
		this.clientInformationToSet = value;
	}

	/**
	 * Gets the value of the vendorID property.
	 * 
	 * @return
	 * 			possible object is {@link String }
	 * 
	 */
	public String getVendorID() {
		return vendorID;
	}

	/**
	 * Sets the value of the vendorID property.
	 * 
	 * @param value
	 * 			allowed object is {@link String }
	 * 		
	 */
	public void setVendorID(String value) {
		this.vendorID = value;
	}

}
