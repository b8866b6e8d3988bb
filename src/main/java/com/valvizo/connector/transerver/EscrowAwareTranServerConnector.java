/*
 * Abstract base for transaction-server connectors that answers balance inquiries and pay-point
 * name lookups through the shared client bean; subclasses implement the rest of the connector
 * interface.
 */
package com.valvizo.connector.transerver;

import com.valvizo.connector.ConnectorToGTXChannel;
import com.valvizo.connector.ITranServerConnector;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;
import com.valvizo.value.PayPoint;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EscrowAwareTranServerConnector implements ITranServerConnector {
    private static final Logger log = LoggerFactory.getLogger(EscrowAwareTranServerConnector.class);

    @Override
    public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {
        PurseBalance newPurseBalance = null;
        try {
            // Only the balance amount is copied into the caller's object, and that same instance
            // is returned; a null result or an exception leaves it unchanged.
            newPurseBalance = ConnectorToGTXClientBean.getInstance().getPurseBalanceForAccount(purseBalance.getAccountKey(), purseBalance.getPurseKey());

            if (newPurseBalance != null) {
                purseBalance.setBalance(newPurseBalance.getBalance());
            }
        } catch (Exception e) {
          log.warn("Unexpected error: " + e.getMessage(), e);
        }
        return purseBalance;
    }

	@Override
    public String getPayPointName(PaymentToken paymentToken) {
        // Returned as is when the channel or pay point is missing, or when any exception is
        // thrown, since that exception is swallowed without logging.
        String paypointName = "Unknown";
        try {
            ConnectorToGTXChannel connectorChannel = ConnectorToGTXClientBean.getInstance();
            if (connectorChannel != null) {
                PayPoint paypoint = connectorChannel.getPayPointByKey(paymentToken.getPayPointKey());
                if (paypoint != null) {
                	paypointName = paypoint.getName();
                }
            }
        } catch (Exception e) {
        }
        return paypointName;
    }
}
