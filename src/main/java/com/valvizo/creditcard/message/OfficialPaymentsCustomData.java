/*
 * A JAXB-mapped name/value pair, written as a cde element whose name and value attributes are both
 * required. The no-argument constructor, which JAXB needs for unmarshalling, starts both fields as
 * empty strings until the setters or the unmarshaller fill them.
 */
package com.valvizo.creditcard.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cde")
@XmlType(propOrder = {"dataName", "dataValue"})
public class OfficialPaymentsCustomData
{
	public OfficialPaymentsCustomData(String dataName, String dataValue)
	{
		this.dataName = dataName;
		this.dataValue = dataValue;
	}
	public OfficialPaymentsCustomData()
	{
		this("", "");
	}

//
// Attributes
//
	private String dataName;
	private String dataValue;

//
// Operations
//
	@XmlAttribute(name = "name", required = true)
	public String getDataName()
	{
		return this.dataName;
	}
	public void setDataName(String dataName)
	{
		this.dataName = dataName;
	}

	@XmlAttribute(name = "value", required = true)
	public String getDataValue()
	{
		return this.dataValue;
	}
	public void setDataValue(String dataValue)
	{
		this.dataValue = dataValue;
	}
}
