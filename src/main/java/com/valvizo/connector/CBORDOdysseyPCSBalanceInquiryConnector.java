/*
 * Answers a balance inquiry by passing the token and the balance to update to a new
 * OdysseyPCSTranServerConnector and returning its result, with no handling of its own.
 */
package com.valvizo.connector;

import com.valvizo.connector.transerver.cbord.odysseypcs.OdysseyPCSTranServerConnector;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;

public class CBORDOdysseyPCSBalanceInquiryConnector implements IBalanceInquiryConnector {

        public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalanceToUpdate) {
        
        OdysseyPCSTranServerConnector OdysseyPCSTranServerConnector = new OdysseyPCSTranServerConnector();
        return OdysseyPCSTranServerConnector.performBalanceInquiry(paymentToken, purseBalanceToUpdate);
    }
}
