package com.valvizo.creditcard.message;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The reply to a payment: a result of SUCCESS or ERROR (anything else counts as cancelled), a
 * response code (a decline code such as DCL on ERROR), a text to display and the payment id.
 */
@XmlRootElement(name = "response")
public class OfficialPaymentsResponse
{
	/**
	 * Each field is text that JAXB maps to an element of the same name. An element that is absent
	 * leaves its field null.
	 */
	private String result;
	private String responseCode;
	private String responseDisplay;
	private String paymentID;

	public String getResult() { return this.result; }
	public void setResult(String result) { this.result = result; }
	public String getResponseCode() { return this.responseCode; }
	public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
	public String getResponseDisplay() { return this.responseDisplay; }
	public void setResponseDisplay(String responseDisplay) { this.responseDisplay = responseDisplay; }
	public String getPaymentID() { return this.paymentID; }
	public void setPaymentID(String paymentID) { this.paymentID = paymentID; }
}
