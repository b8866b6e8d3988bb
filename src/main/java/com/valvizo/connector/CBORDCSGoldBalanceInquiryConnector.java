/*
 * Answers a balance inquiry by passing the token and the balance to update to a new
 * CSGoldTranServerConnector and returning its result, with no handling of its own.
 */
package com.valvizo.connector;

import com.valvizo.connector.transerver.cbord.csgold.CSGoldTranServerConnector;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;

public class CBORDCSGoldBalanceInquiryConnector implements IBalanceInquiryConnector {

        public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalanceToUpdate) {
        
        CSGoldTranServerConnector cbordCSGoldTranServerConnector = new CSGoldTranServerConnector();
        return cbordCSGoldTranServerConnector.performBalanceInquiry(paymentToken, purseBalanceToUpdate);
    }
}
