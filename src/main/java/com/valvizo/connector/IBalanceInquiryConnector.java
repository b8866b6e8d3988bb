package com.valvizo.connector;

import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;

/**
 * Interface providing access to Balance Inquiry functionality of service providers
 * 
 */
public interface IBalanceInquiryConnector {
	
	/**
	 * Returns a PurseBalance for the given payment token and purse.
	 */
	public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance );
}
