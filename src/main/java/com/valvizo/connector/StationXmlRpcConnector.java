/*
 * Refreshes a purse balance through the shared StationToGTXClientBean instance. Any exception is
 * logged as a warning, and the balance passed in is returned.
 */
package com.valvizo.connector;

import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StationXmlRpcConnector implements IBalanceInquiryConnector {

    private static final Logger log = LoggerFactory.getLogger(StationXmlRpcConnector.class);
    
    @Override
    public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {

        try {
            StationToGTXClientBean gtxClientBean = StationToGTXClientBean.getInstance();
            // The parameter is reassigned only after the call returns normally, so a thrown
            // exception leaves the caller's own object as the result.
            purseBalance = gtxClientBean.refreshPurseBalance(paymentToken, purseBalance);
            
        } catch (Exception e) {
            // On failure the unrefreshed balance is returned.
            log.warn("Unable to refresh PurseBalance: " + e.getMessage());
        }

        return purseBalance;
    }
}
