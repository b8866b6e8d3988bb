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
	public MiniReceipt credit(PaymentToken connector, PurseBalance purse, Price price);
	/**
	 * The pretax flag and the timestamp are passed through to the debit.
	 */
	public MiniReceipt debit(PaymentToken connector, PurseBalance purse, Price price, boolean flag, SimplifiedJobInfo jobInfo, Boolean pretax, Timestamp now);
	/**
	 * An offline debit needs only an account key, a price and an argument map, and returns a
	 * status type instead of a receipt.
	 */
	public TransactionStatusType debitOfflineTran(int accountKey, Price price, Map<String, String> argsMap);	
	public PurseBalance performBalanceInquiry(PaymentToken connector, PurseBalance purse);
	/**
	 * Name of the PayPoint the payment is made at, for messages.
	 */
	public String getPayPointName(PaymentToken connector);

	
}
