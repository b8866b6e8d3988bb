package com.valvizo.creditcard.gateway;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One implementation per gateway type. setGatewaySettings supplies its configuration, and the
 * other calls read from those settings.
 */
public interface ICreditCardPaymentGateway {

	/**
	 * Sets the settings for the current gateway
	 * 
	 * @param gatewaySettings
	 * @throws Exception
	 */
	void setGatewaySettings(CreditCardGateway gatewaySettings) throws Exception;

	/**
	 * Gateways that collect card details remotely may not charge here; the CashNet implementation
	 * returns null.
	 */
	CreditCardProcessStatus applyCharge(CreditCardDeposit deposit,
			SqlWorkUnit sqlWorkUnit);

	/**
	 * Returns true if the credit card provider supports an
	 * 'on-demand' transaction lookup
	 * 
	 * @return
	 */
	boolean isTransactionLookupSupported();

	/**
	 * Queries the gateway to get info about the transaction. Providers that do
	 * not support a 'on demand' lookup service should return null
	 * 
	 * @return
	 */
	CreditCardTran lookupTransaction(CreditCardTran transaction);

	/**
	 * Returns true if the payment gateway supports status update post back. If
	 * the implementation is returned false, then the ValviZo system will rely
	 * on the client web page redirect to process the transaction response
	 * 
	 * @return
	 */
	boolean isGatewayPostBackSupported();

	/**
	 * Returns true if the client is responsible for redirecting the user after
	 * the transaction is finalized
	 * 
	 * @return
	 */
	boolean isClientPostBackSupported();

	/**
	 * Key of the configured gateway settings; the CashNet implementation returns -1 when none are
	 * set.
	 */
	int getAccountKey();

	/**
	 * Account ID from the gateway settings, or null when none are set.
	 */
	String getAccountID();

	/**
	 * Type of the configured gateway, null when no settings are present.
	 */
	CreditCardGatewayType getGatewayType();

	/**
	 * Returns the Flat fee charged from ValviZo for processing
	 * to the user's account
	 * @return
	 */
	Price getUserFlatFee();

	/**
	 * Gets the pecentage of a transactions price that will be deducted
	 * on the ValviZo software side of things and not by the Payment Processor
	 * 
	 * @return
	 */
	float getUserPercentageFee();

	/**
	 * Returns the flat fee charged to ValviZo by the gateway
	 * @return
	 */
	Price getGatewayFlatFee();

	/**
	 * Gets the percentage fee charged to ValviZo by the gateway
	 */
	float getGatewayPercentageFee();

	/**
	 * Returns a value indicating if the fees charged can be deducted
	 * from user's account amount
	 * @return
	 */
	boolean isIrreconcilable();

	/**
	 * Card types accepted, taken from the settings; 0 when no settings are present.
	 */
	int cardsAccepted();
	
	/**
	 * This method is used to process system postbacks. If the gateway supports realtime credit
	 * card processing, the implementation of this call should handle the post back from the
	 * provider, confirming any user charge and taking care of all transaction updates. If non-
	 * supported, simply leave an empty implementation
	 * @param req
	 * @param res
	 * @return
	 */
	public CreditCardTran processPostBack(HttpServletRequest req, HttpServletResponse res);

	/**
	 * True if the Web application should redirect the user to a third party URL for credit card info
	 * @return
	 */
	boolean isRemoteInfoCollection();

	/**
	 * Returns true if the remote provider requires that parameter be forwarded along via a POST as opposed
	 * to GET. Exposed for the view layer
	 * @return
	 */
	boolean isPostForRemoteCollection();
	
	/**
	 * Returns a map of the name value pairs to post to an implementation provider in order
	 * to complete the credit card charge
	 * @param transaction
	 * @return
	 */
	public Map<String, String> getPostParameters(CreditCardTran transaction, HttpServletRequest http) throws DataAccessException;
	
	/**
	 * Returns the URL sting for the remote provider to submit the user's card information to
	 * @param transaction
	 * @return
	 */
	public String getRemoteCollectionUrl(CreditCardTran transaction, HttpServletRequest http) throws DataAccessException;

}
