/*
 * Answers a balance inquiry by handing both arguments to a newly created PelmeLin one-card
 * transaction-server connector and returning its result.
 */
package com.valvizo.connector;

import com.valvizo.connector.transerver.touchnetonecard.PelmeLinOneCardTranServerConnector;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;

public class PelmeLinOneCardBalanceInquiryConnector implements IBalanceInquiryConnector {

	public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {
		return new PelmeLinOneCardTranServerConnector().performBalanceInquiry(paymentToken, purseBalance);
	}
}
