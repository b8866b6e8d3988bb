/*
 * Supplies the balance-inquiry connector: every call returns a new StationXmlRpcConnector, and the
 * purse balance passed in is not consulted.
 */
package com.valvizo.connector;

import com.valvizo.extended.PurseBalance;

public class StationBalanceInquiryConnectorFactory implements IBalanceInquiryConnectorFactory {

    @Override
    public IBalanceInquiryConnector getBalanceInquiryConnection(PurseBalance purseBalance) {
        
        return new StationXmlRpcConnector();
        
    }
}
