/*
 * JAXB binding for one card entry in a card sync result. Field access maps cardData to the Card
 * element and cardDate to CardDate, and they are written in that propOrder.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SyncCard", propOrder = {
    "cardData",
    "cardDate"
})
/*
<SyncCardsResult>
       <Card>string</Card>
       <CardDate>dateTime</CardDate>
</SyncCardsResult>
 */
public class SyncCard {
    // Card is optional, so an absent element leaves cardData null. CardDate is bound as an xsd
    // dateTime, so the calendar holds the full date and time fields of the XML value.
    @XmlElement(name = "Card", required = false)
    protected String cardData;
    @XmlElement(name = "CardDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar cardDate;


    public String getCardData() {
        return cardData;
    }


    public void setCardData(String value) {
        this.cardData = value;
    }


    public XMLGregorianCalendar getCardDate() {
        return cardDate;
    }


    public void setCardDate(XMLGregorianCalendar value) {
        this.cardDate = value;
    }

}
