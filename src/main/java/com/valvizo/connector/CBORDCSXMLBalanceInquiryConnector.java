/*
 * Answers a balance inquiry by passing the token and the balance to update to a new
 * CSXMLTranServerConnector and returning its result, with no handling of its own.
 */
package com.valvizo.connector;

import com.valvizo.connector.transerver.cbord.csxml.CSXMLTranServerConnector;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;

public class CBORDCSXMLBalanceInquiryConnector implements IBalanceInquiryConnector {

        public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalanceToUpdate) {
        
        CSXMLTranServerConnector cbordCSXMLTranServerConnector = new CSXMLTranServerConnector();
        return cbordCSXMLTranServerConnector.performBalanceInquiry(paymentToken, purseBalanceToUpdate);
    }
}
