/*
 * Supplies balance-inquiry connectors, ignoring the given purse balance and returning a new
 * ConnectorXmlRpcConnector on every call.
 */
package com.valvizo.connector.transerver;

import com.valvizo.connector.IBalanceInquiryConnector;
import com.valvizo.connector.IBalanceInquiryConnectorFactory;
import com.valvizo.extended.PurseBalance;

public class ConnectorBalanceInquiryConnectorFactory implements IBalanceInquiryConnectorFactory {

  public IBalanceInquiryConnector getBalanceInquiryConnection(PurseBalance purseBalance) {
    return new ConnectorXmlRpcConnector();
  }

}
