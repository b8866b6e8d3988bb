package com.valvizo.connector;

import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.value.SimplifiedJobInfo;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Payment operations carried out against one transaction server.
 */
public interface ITranServerConnector {
	public MiniReceipt credit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount);
	/**
	 * The offline flag and the posted date are passed through to the debit.
	 */
	public MiniReceipt debit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount, boolean partialPaymentAllowed, SimplifiedJobInfo simplifiedJobInfo, Boolean offLine, Timestamp postedDate);
	/**
	 * An offline debit needs only an account key, a price and an argument map, and returns a
	 * status type instead of a receipt.
	 */
	public TransactionStatusType debitOfflineTran(int accountKey, Price amount, Map<String, String> offlineRequestMap);	
	public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance);
	/**
	 * Name of the PayPoint the payment is made at, for messages.
	 */
	public String getPayPointName(PaymentToken paymentToken);

	
}
