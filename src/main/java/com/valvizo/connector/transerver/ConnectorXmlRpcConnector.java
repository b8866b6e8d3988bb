/*
 * Performs balance inquiries by asking the shared client bean to refresh the purse balance for a
 * payment token.
 */
package com.valvizo.connector.transerver;

import com.valvizo.connector.IBalanceInquiryConnector;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorXmlRpcConnector implements IBalanceInquiryConnector {

  private static final Logger log = LoggerFactory.getLogger(ConnectorXmlRpcConnector.class);
  
  @Override
  public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {
    try {
      // The refreshed balance object returned here may be a different instance from the one passed
      // in.
      return ConnectorToGTXClientBean.getInstance().refreshPurseBalance(paymentToken, purseBalance);      
    } catch (Exception ex) {
      log.warn("Unable to refresh PurseBalance: " + ex.getMessage());
    }
    
    // Reached only after a failure, which is logged; the caller's original purseBalance comes back
    // unchanged instead of an exception.
    return purseBalance;
  }

}
