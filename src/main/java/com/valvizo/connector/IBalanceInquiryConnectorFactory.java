package com.valvizo.connector;

import com.valvizo.extended.PurseBalance;

/**
 * Interface providing functionality of Balance Inquiry interface factory 
 */
public interface IBalanceInquiryConnectorFactory {

	/**
	 * Chooses the connector from the purse passed in.
	 */
	public IBalanceInquiryConnector getBalanceInquiryConnection(PurseBalance purse);
	
}
