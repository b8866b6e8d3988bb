package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes output sequence as Header, History, Status; reordering the list changes the
 * produced XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransactionHistoryResponse", propOrder = {
    "header",
    "history",
    "status"
})
/*
<Response>
 <Header>Authentication</Header>
 <History>
  <Events>
    <Event>
     <Amount>int</Amount>
     <Balance>int</Balance>
     <EventType>string</EventType>
     <Taxes>
         <Tax>int</Tax>
      </Taxes>
    </Event>
  </Events>
 </History>
 <Status>
  <ErrorCode>int</ErrorCode>
  <ErrorMessage>string</ErrorMessage>
  <Successful>boolean</Successful>
 </Status>
</Response>
 */
public class TransactionHistoryResponse {

    // Header is bound as plain text, so any nested content inside Header is not captured by this
    // field.
    @XmlElement(name = "Header", required = false)
    protected String header;
    // All three children are optional; a response may carry only a Status, leaving history null.
    @XmlElement(name = "History", required = false)
    protected History history;
    // Reuses StatusResponse so the error fields map the same way as in other replies.
    @XmlElement(name = "Status", required = false)
    protected StatusResponse status;

    /**
     * Gets the value of the header property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHeader(String value) {
        this.header = value;
    }

    /**
     * Gets the value of the history property.
     * 
     * @return
     *     possible object is
     *     {@link History }
     *     
     */
    public History getHistory() {
        return history;
    }

    /**
     * Sets the value of the history property.
     * 
     * @param value
     *     allowed object is
     *     {@link History }
     *     
     */
    public void setHistory(History value) {
        this.history = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link StatusResponse }
     *     
     */
    public StatusResponse getStatus() {
        // Null when Status was absent; callers should check before reading the success flag.
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link StatusResponse }
     *     
     */
    public void setStatus(StatusResponse value) {
        this.status = value;
    }

}
