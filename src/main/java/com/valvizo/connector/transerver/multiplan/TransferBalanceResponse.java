package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the TransferBalanceResponse root element.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "transferBalanceResult" })
@XmlRootElement(name = "TransferBalanceResponse")
public class TransferBalanceResponse {

	// This call returns the full Response type, not StatusResponse, so balance and transaction
	// fields may be filled in.
	@XmlElement(name = "TransferBalanceResult", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected Response transferBalanceResult;

	/**
	 * Gets the value of the transferBalanceResult property.
	 * 
	 * @return
	 * 			possible object is {@link Response }
	 * 		
	 */
	public Response getTransferBalanceResult() {
		return transferBalanceResult;
	}

	/**
	 * Sets the value of the transferBalanceResult property.
	 * 
	 * @param value
	 * 			allowed object is {@link Response }
	 * 		
	 */
	public void setTransferBalanceResult(Response value) {
		this.transferBalanceResult = value;
	}

}
