package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StatusResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusResponse", propOrder = { "errorCode", "errorMessage", "successful" })
public class StatusResponse {

	// All three fields are wrappers, so an omitted element reads as null and not as 0 or false.
	@XmlElement(name = "ErrorCode", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected Integer errorCode;
	@XmlElement(name = "ErrorMessage", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String errorMessage;
	@XmlElement(name = "Successful", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected Boolean successful;

	/**
	 * Gets the value of the errorCode property.
	 * 
	 * @return
	 * 			possible object is {@link Integer }
	 * 
	 */
	public Integer getErrorCode() {
		return errorCode;
	}

	/**
	 * Sets the value of the errorCode property.
	 * 
	 * @param value
	 * 			allowed object is {@link Integer }
	 * 
	 */
	public void setErrorCode(Integer value) {
		this.errorCode = value;
	}

	/**
	 * Gets the value of the errorMessage property.
	 * 
	 * @return
	 * 			possible object is {@link String }
	 * 
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Sets the value of the errorMessage property.
	 * 
	 * @param value
	 * 			allowed object is {@link String }
	 * 
	 */
	public void setErrorMessage(String value) {
		this.errorMessage = value;
	}

	/**
	 * Gets the value of the successful property.
	 * 
	 * @return
	 * 			possible object is {@link Boolean }
	 * 
	 */
	public Boolean getSuccessful() {
		// Null is distinct from FALSE here; treating null as success or as failure is left to the
		// caller.
		return successful;
	}

	/**
	 * Sets the value of the successful property.
	 * 
	 * @param value
	 * 			allowed object is {@link Boolean }
	 * 		
	 */
	public void setSuccessful(Boolean value) {
		this.successful = value;
	}

}
