/*
 * JAXB binding for the GetTransactionHistoryResponse root element. Its one
 * GetTransactionHistoryResult child is unmarshalled into a TransactionHistoryResponse and exposed
 * through the getter and setter pair.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "getTransactionHistoryResult"
})
@XmlRootElement(name = "GetTransactionHistoryResponse")
public class GetTransactionHistoryResponse {

    @XmlElement(name = "GetTransactionHistoryResult", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected TransactionHistoryResponse getTransactionHistoryResult;


    // Returns null when the response had no GetTransactionHistoryResult element, so callers need a
    // null check before using the result.
    public TransactionHistoryResponse getGetTransactionHistoryResult() {
        return getTransactionHistoryResult;
    }


    public void setGetTransactionHistoryResult(TransactionHistoryResponse value) {
        this.getTransactionHistoryResult = value;
    }

}
