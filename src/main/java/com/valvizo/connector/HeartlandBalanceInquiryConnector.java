/*
 * Answers a balance inquiry by handing both arguments to a newly created Heartland
 * transaction-server connector and returning its result.
 */
package com.valvizo.connector;

import com.valvizo.connector.transerver.heartland.HeartlandTranServerConnector;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;

public class HeartlandBalanceInquiryConnector implements IBalanceInquiryConnector {

	public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {
		return new HeartlandTranServerConnector().performBalanceInquiry(paymentToken, purseBalance);
	}
}
