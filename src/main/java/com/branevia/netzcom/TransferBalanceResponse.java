package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element TransferBalanceResponse wraps a single TransferBalanceResult holding the full
 * Response.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "transferBalanceResult"
})
/*
<TransferBalanceResponse>
<TransferBalanceResult>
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
                      <TransactionID>string</TransactionID>
  	            </Event>
              </Events>
      </History>
      <Status>
  	      <ErrorCode>int</ErrorCode>
  	      <ErrorMessage>string</ErrorMessage>
  	      <Successful>boolean</Successful>
      </Status>
</TransferBalanceResult> 
</TransferBalanceResponse>
 */
@XmlRootElement(name = "TransferBalanceResponse")
public class TransferBalanceResponse {

    // Bound to Response rather than TransactionHistoryResponse; both describe header, history and
    // status.
    @XmlElement(name = "TransferBalanceResult", required = false)
    protected Response transferBalanceResult;

    /**
     * Gets the value of the transferBalanceResult property.
     * 
     * @return
     *     possible object is
     *     {@link Response }
     *     
     */
    public Response getTransferBalanceResult() {
        // Null when the service returned no result element; check it before reading status.
        return transferBalanceResult;
    }

    /**
     * Sets the value of the transferBalanceResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link Response }
     *     
     */
    public void setTransferBalanceResult(Response value) {
        this.transferBalanceResult = value;
    }

}
