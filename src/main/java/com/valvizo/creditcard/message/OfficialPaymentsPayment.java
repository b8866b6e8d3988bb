/*
 * The JAXB root payment element holds one transaction element followed by repeated cde custom-data
 * elements, in that order. With XmlAccessType.NONE only the two annotated getters are mapped, so
 * adding another getter adds nothing to the XML unless it is annotated.
 */
package com.valvizo.creditcard.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "payment")
@XmlType(propOrder = {"transaction", "customData"})
public class OfficialPaymentsPayment
{
	public OfficialPaymentsPayment()
	{
		this.transaction = new OfficialPaymentsTransaction();
		// Both members start non-null. There is no setter for custom data, so callers append
		// entries through the live list that getCustomData returns.
		this.customData = new ArrayList<OfficialPaymentsCustomData>(9);
	}

//
// Attributes
//
	private OfficialPaymentsTransaction transaction;
	private List<OfficialPaymentsCustomData> customData;

//
// Operations
//
	@XmlElement
	public OfficialPaymentsTransaction getTransaction()
	{
		return this.transaction;
	}
	public void setTransaction(OfficialPaymentsTransaction transaction)
	{
		this.transaction = transaction;
	}

	@XmlElement(name="cde")
	public List<OfficialPaymentsCustomData> getCustomData()
	{
		return this.customData;
	}
}
