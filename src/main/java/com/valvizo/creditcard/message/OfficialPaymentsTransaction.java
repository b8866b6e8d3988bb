/*
 * Carries the payer, card and amount fields of one payment as JAXB-bound text properties,
 * marshalled as the transaction root element. Nothing here checks or formats values: the strings
 * the caller sets are written as they are, and a property left null is omitted from the output.
 * Element order comes from the propOrder list, not from the order of the fields.
 */
package com.valvizo.creditcard.message;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The payer, card and amounts of one payment, written as the transaction element of a payment;
 * every value is text, and each property is an element named as the property.
 */
@XmlRootElement(name = "transaction")
@XmlType(propOrder = {"clientID", "productID", "nameFirst", "nameMiddle", "nameLast", "suffix", "address1", "address2", "address3", "city", "state", "postal", "country", "telephone", "email", "cardTypeCode", "cardTypeName", "cardNumber", "cardLastFour", "cardExpiration", "cardSecurity", "billingPostal", "amountPayment", "amountFee", "amountTotal", "requestID"})
public class OfficialPaymentsTransaction
{
	// These fields carry no JAXB annotations; with the default access type the public
	// getter/setter pairs below are what get bound, not the fields themselves.
	private String clientID;
	private String productID;
	private String nameFirst;
	private String nameMiddle;
	private String nameLast;
	private String suffix;
	private String address1;
	private String address2;
	private String address3;
	private String city;
	private String state;
	private String postal;
	private String country;
	private String telephone;
	private String email;
	// The card type is held both as a code and as a display name, and the two are set
	// independently.
	private String cardTypeCode;
	private String cardTypeName;
	private String cardNumber;
	// Kept apart from cardNumber; nothing here derives the last four digits from the full number,
	// so the caller must set both.
	private String cardLastFour;
	private String cardExpiration;
	private String cardSecurity;
	private String billingPostal;
	// The amounts are strings, so their decimal layout is whatever the caller supplies.
	private String amountPayment;
	private String amountFee;
	private String amountTotal;
	private String requestID;

	// Each getter/setter pair forms one property named after the getter, such as getAmountTotal
	// giving amountTotal. Every name in propOrder must match such a property, or creating the JAXB
	// context fails.
	public String getClientID() { return this.clientID; }
	public void setClientID(String clientID) { this.clientID = clientID; }
	public String getProductID() { return this.productID; }
	public void setProductID(String productID) { this.productID = productID; }
	public String getNameFirst() { return this.nameFirst; }
	public void setNameFirst(String nameFirst) { this.nameFirst = nameFirst; }
	public String getNameMiddle() { return this.nameMiddle; }
	public void setNameMiddle(String nameMiddle) { this.nameMiddle = nameMiddle; }
	public String getNameLast() { return this.nameLast; }
	public void setNameLast(String nameLast) { this.nameLast = nameLast; }
	public String getSuffix() { return this.suffix; }
	public void setSuffix(String suffix) { this.suffix = suffix; }
	public String getAddress1() { return this.address1; }
	public void setAddress1(String address1) { this.address1 = address1; }
	public String getAddress2() { return this.address2; }
	public void setAddress2(String address2) { this.address2 = address2; }
	public String getAddress3() { return this.address3; }
	public void setAddress3(String address3) { this.address3 = address3; }
	public String getCity() { return this.city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return this.state; }
	public void setState(String state) { this.state = state; }
	public String getPostal() { return this.postal; }
	public void setPostal(String postal) { this.postal = postal; }
	public String getCountry() { return this.country; }
	public void setCountry(String country) { this.country = country; }
	public String getTelephone() { return this.telephone; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
	public String getEmail() { return this.email; }
	public void setEmail(String email) { this.email = email; }
	public String getCardTypeCode() { return this.cardTypeCode; }
	public void setCardTypeCode(String cardTypeCode) { this.cardTypeCode = cardTypeCode; }
	public String getCardTypeName() { return this.cardTypeName; }
	public void setCardTypeName(String cardTypeName) { this.cardTypeName = cardTypeName; }
	public String getCardNumber() { return this.cardNumber; }
	public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
	public String getCardLastFour() { return this.cardLastFour; }
	public void setCardLastFour(String cardLastFour) { this.cardLastFour = cardLastFour; }
	public String getCardExpiration() { return this.cardExpiration; }
	// The expiration text is written exactly as set; this class neither checks nor converts its
	// layout.
	public void setCardExpiration(String cardExpiration) { this.cardExpiration = cardExpiration; }
	public String getCardSecurity() { return this.cardSecurity; }
	public void setCardSecurity(String cardSecurity) { this.cardSecurity = cardSecurity; }
	public String getBillingPostal() { return this.billingPostal; }
	public void setBillingPostal(String billingPostal) { this.billingPostal = billingPostal; }
	public String getAmountPayment() { return this.amountPayment; }
	public void setAmountPayment(String amountPayment) { this.amountPayment = amountPayment; }
	public String getAmountFee() { return this.amountFee; }
	public void setAmountFee(String amountFee) { this.amountFee = amountFee; }
	// Payment, fee and total are separate strings, and nothing here adds them up; for a payment of
	// 10.00 and a fee of 1.50, the caller must set 11.50 as the total itself.
	public String getAmountTotal() { return this.amountTotal; }
	public void setAmountTotal(String amountTotal) { this.amountTotal = amountTotal; }
	// requestID comes last in propOrder, so it is written after the amounts.
	public String getRequestID() { return this.requestID; }
	public void setRequestID(String requestID) { this.requestID = requestID; }
}
