/*
 * Answers a balance inquiry by handing both arguments to a newly created NuVision
 * transaction-server connector and returning its result.
 */
package com.valvizo.connector;

import com.valvizo.connector.transerver.nuvision.NuVisionTranServerConnector;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;

public class NuVisionBalanceInquiryConnector implements IBalanceInquiryConnector {

	public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {
		return new NuVisionTranServerConnector().performBalanceInquiry(paymentToken, purseBalance);
	}
}
