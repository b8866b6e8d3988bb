/*
 * Answers a balance inquiry by handing both arguments to a newly created Multiplan
 * transaction-server connector and returning its result.
 */
package com.valvizo.connector;

import com.valvizo.connector.transerver.multiplan.MultiplanTranServerConnector;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;

public class MultiplanBalanceInquiryConnector implements IBalanceInquiryConnector {

	public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {
		return new MultiplanTranServerConnector().performBalanceInquiry(paymentToken, purseBalance);
	}
}
