package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for the PurchasePrivilege element.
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
 *         &lt;element ref="{}request" minOccurs="0"/>
 *         &lt;element name="OperatorLogin" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="OperatorPassword" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ClientAuth" type="{http://tempuri.org/}ClientAuthentication"/>
 *         &lt;element name="PrivilegeID" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="PrivilegeSlot" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="PaymentMethod" type="{http://www.w3.org/2001/XMLSchema}short"/>
 *         &lt;element name="VendorID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "request", "operatorLogin", "operatorPassword",
		"clientAuth", "privilegeID", "privilegeSlot", "paymentMethod",
		"vendorID" })
@XmlRootElement(name = "PurchasePrivilege")
public class PurchasePrivilegeRequest {

	// propOrder fixes the element sequence: request, operator credentials, ClientAuth, then the
	// numeric fields and VendorID. Reordering the fields in this class does not change the XML.
	@XmlElement(name = "request")
	protected Request request;
	@XmlElement(name = "OperatorLogin")
	protected String operatorLogin;
	// The operator password is held as a plain string field and is marshalled as element text with
	// the rest of the request.
	@XmlElement(name = "OperatorPassword")
	protected String operatorPassword;
	// ClientAuth, PrivilegeID, PrivilegeSlot and PaymentMethod are required by the schema, but
	// nothing here enforces that. Left null, they are simply omitted when marshalled.
	@XmlElement(name = "ClientAuth")
	protected ClientAuthentication clientAuth;
	@XmlElement(name = "PrivilegeID")
	protected Integer privilegeID;
	@XmlElement(name = "PrivilegeSlot")
	protected Integer privilegeSlot;
	// PaymentMethod is a numeric short on the wire. It is not mapped to PaymentSourceType anywhere
	// in this class, so any conversion between the two is the caller's job.
	@XmlElement(name = "PaymentMethod")
	protected Short paymentMethod;
	@XmlElement(name = "VendorID")
	protected String vendorID;

	/**
	 * Gets the value of the operatorLogin property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOperatorLogin() {
		return operatorLogin;
	}

	/**
	 * Sets the value of the operatorLogin property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOperatorLogin(String value) {
		this.operatorLogin = value;
	}

	/**
	 * Gets the value of the operatorPassword property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOperatorPassword() {
		return operatorPassword;
	}

	/**
	 * Sets the value of the operatorPassword property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOperatorPassword(String value) {
		this.operatorPassword = value;
	}

	/**
	 * Gets the value of the clientAuth property.
	 * 
	 * @return possible object is {@link ClientAuthentication }
	 * 
	 */
	public ClientAuthentication getClientAuth() {
		return clientAuth;
	}

	/**
	 * Sets the value of the clientAuth property.
	 * 
	 * @param value
	 *            allowed object is {@link ClientAuthentication }
	 * 
	 */
	public void setClientAuth(ClientAuthentication value) {
		this.clientAuth = value;
	}

	/**
	 * Gets the value of the privilegeID property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getPrivilegeID() {
		return privilegeID;
	}

	/**
	 * Sets the value of the privilegeID property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setPrivilegeID(Integer value) {
		this.privilegeID = value;
	}

	/**
	 * Gets the value of the privilegeSlot property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getPrivilegeSlot() {
		return privilegeSlot;
	}

	/**
	 * Sets the value of the privilegeSlot property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setPrivilegeSlot(Integer value) {
		this.privilegeSlot = value;
	}

	/**
	 * Gets the value of the paymentMethod property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getPaymentMethod() {
		return paymentMethod;
	}

	/**
	 * Sets the value of the paymentMethod property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setPaymentMethod(Short value) {
		this.paymentMethod = value;
	}

	/**
	 * Gets the value of the vendorID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVendorID() {
		return vendorID;
	}

	/**
	 * Sets the value of the vendorID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVendorID(String value) {
		this.vendorID = value;
	}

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
