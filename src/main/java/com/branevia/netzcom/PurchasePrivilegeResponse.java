package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for the PurchasePrivilegeResponse element.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="PurchasePrivilegeResult" type="{http://tempuri.org/}StatusResponse" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "purchasePrivilegeResult" })
@XmlRootElement(name = "PurchasePrivilegeResponse")
public class PurchasePrivilegeResponse {

	// The result is optional in the schema, so after unmarshal the getter can return null, and
	// callers must check before reading the status.
	@XmlElement(name = "PurchasePrivilegeResult")
	protected StatusResponse purchasePrivilegeResult;

	/**
	 * Gets the value of the purchasePrivilegeResult property.
	 * 
	 * @return possible object is {@link StatusResponse }
	 * 
	 */
	public StatusResponse getPurchasePrivilegeResult() {
		return purchasePrivilegeResult;
	}

	/**
	 * Sets the value of the purchasePrivilegeResult property.
	 * 
	 * @param value
	 *            allowed object is {@link StatusResponse }
	 * 
	 */
	public void setPurchasePrivilegeResult(StatusResponse value) {
		this.purchasePrivilegeResult = value;
	}
}
