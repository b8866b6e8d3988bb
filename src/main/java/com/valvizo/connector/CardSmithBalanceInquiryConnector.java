/*
 * Answers a balance inquiry by passing the token and the balance to update to a new
 * CardSmithTranServerConnector and returning its result, with no handling of its own.
 */
package com.valvizo.connector;

import com.valvizo.connector.transerver.cardsmith.CardSmithTranServerConnector;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;

public class CardSmithBalanceInquiryConnector implements IBalanceInquiryConnector {

    public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalanceToUpdate) {
        
        CardSmithTranServerConnector cardSmithTranServerConnector = new CardSmithTranServerConnector();
        return cardSmithTranServerConnector.performBalanceInquiry(paymentToken, purseBalanceToUpdate);
    }
    
}
