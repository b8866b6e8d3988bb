package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TransactionHistoryResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransactionHistoryResponse", propOrder = { "header", "history", "status" })
public class TransactionHistoryResponse {

	// propOrder fixes Header, History, Status as the child element order.
	@XmlElement(name = "Header", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String header;
	@XmlElement(name = "History", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected History history;
	// The same StatusResponse type reports success or failure here as for the SetClientInfo and
	// UserSetInfo calls.
	@XmlElement(name = "Status", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected StatusResponse status;

	/**
	 * Gets the value of the header property.
	 * 
	 * @return
	 * 			possible object is {@link String }
	 * 
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * Sets the value of the header property.
	 * 
	 * @param value
	 * 			allowed object is {@link String }
	 * 
	 */
	public void setHeader(String value) {
		this.header = value;
	}

	/**
	 * Gets the value of the history property.
	 * 
	 * @return
	 * 			possible object is {@link History }
	 * 
	 */
	public History getHistory() {
		return history;
	}

	/**
	 * Sets the value of the history property.
	 * 
	 * @param value
	 * 			allowed object is {@link History }
	 * 
	 */
	public void setHistory(History value) {
		this.history = value;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return
	 * 			possible object is {@link StatusResponse }
	 * 
	 */
	public StatusResponse getStatus() {
		// Null if the reply had no Status element.
		return status;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param value
	 * 			allowed object is {@link StatusResponse }
	 * 
	 */
	public void setStatus(StatusResponse value) {
		this.status = value;
	}

}
