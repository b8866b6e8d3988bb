/*
 * Answers a balance inquiry by passing the token and the balance to update to a new
 * BlackboardTranServerConnector and returning its result, with no handling of its own.
 */
package com.valvizo.connector;

import com.valvizo.connector.transerver.blackboard.BlackboardTranServerConnector;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;

public class BlackboardBalanceInquiryConnector implements IBalanceInquiryConnector {
            
    public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalanceToUpdate) {
        
        BlackboardTranServerConnector blackboardTranServerConnector = new BlackboardTranServerConnector();
        return blackboardTranServerConnector.performBalanceInquiry(paymentToken, purseBalanceToUpdate);
    }
}
