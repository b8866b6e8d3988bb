package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for SyncCard complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SyncCard", propOrder = { "cardData", "cardDate" })
public class SyncCard {

	// The Java name cardData maps to the XML element "Card", while propOrder uses the Java name.
	@XmlElement(name = "Card", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected String cardData;
	// @XmlSchemaType dateTime makes this marshal as xs:dateTime text, with date and time.
	@XmlElement(name = "CardDate", namespace = "http://www.zalberia.com/namespaces/netZcom")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar cardDate;

	/**
	 * Gets the value of the cardData property.
	 * 
	 * @return
	 * 			possible object is {@link String }
	 * 
	 */
	public String getCardData() {
		return cardData;
	}

	/**
	 * Sets the value of the cardData property.
	 * 
	 * @param value
	 * 			allowed object is {@link String }
	 * 
	 */
	public void setCardData(String value) {
		this.cardData = value;
	}

	/**
	 * Gets the value of the cardDate property.
	 * 
	 * @return
	 * 			possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getCardDate() {
		return cardDate;
	}

	/**
	 * Sets the value of the cardDate property.
	 * 
	 * @param value
	 * 			allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setCardDate(XMLGregorianCalendar value) {
		this.cardDate = value;
	}

}
