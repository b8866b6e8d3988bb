/*
 * Carries the reply to a GetTransactionHistory call as a TransactionHistoryResponse under the
 * GetTransactionHistoryResponse root, rather than as the shared Response type.
 */
package com.branevia.netzcom;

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
    
    // Null when the reply has no GetTransactionHistoryResult element, so callers must check it
    // before reading history from it.
    @XmlElement(name = "GetTransactionHistoryResult", required = false)
    protected TransactionHistoryResponse getTransactionHistoryResult;

    public TransactionHistoryResponse getGetTransactionHistoryResult() {
        return getTransactionHistoryResult;
    }

    public void setGetTransactionHistoryResult(TransactionHistoryResponse value) {
        this.getTransactionHistoryResult = value;
    }

}
