/*
 * Holds one payment journal row as a mutable object with eleven column fields. Every setter hands
 * the old and new value to the inherited setModified before storing. getKeys exposes accountKey,
 * purseKey, extTranRefNo and tranDate, in that order, as the composite key, while the other seven
 * fields are plain data. setExtTranRefNo is the only setter that may rewrite its input before
 * storing it.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.StrUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Defines all columns of the
 * "PaymentJournal" as fields with corresponding getters/setters.
 */
public class PaymentJournal extends CompositeKeyDataTransferObject
{
	// member variables:
	private static final long serialVersionUID =  1641489120771907700L;
	private int                                accountKey;
	private int                                purseKey;
	private String                             extTranRefNo;
	private java.sql.Timestamp                 tranDate;
	private String                             userId;
	private String                             cardNo;
	private Price                              amount;
	private int                                tranKey;
	private TransactionStatusType              transactionStatusType;
	private int                                offlineAttemptCount;
	private String                             offlineTransactionMap;

	public PaymentJournal()
	{
		super();
	}

	/**
	 * Builds a new list on each call and boxes the two ints to Integer. The order accountKey,
	 * purseKey, extTranRefNo, tranDate is the key order, so reordering these adds changes the key
	 * that callers see.
	 */
	public List<Object> getKeys()
	{
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(this.accountKey);
		keyList.add(this.purseKey);
		keyList.add(this.extTranRefNo);
		keyList.add(this.tranDate);
		return keyList;
	}

	public int getAccountKey()
	{
		return this.accountKey;
	}

	public void setAccountKey(int accountKey)
	{
		// setModified must run before the assignment, because afterwards this.accountKey would
		// already hold the new value and both arguments would be equal. Every other setter here
		// keeps the same order.
		setModified(this.accountKey, accountKey);
		this.accountKey = accountKey;
	}

	public int getPurseKey()
	{
		return this.purseKey;
	}

	public void setPurseKey(int purseKey)
	{
		setModified(this.purseKey, purseKey);
		this.purseKey = purseKey;
	}

	public String getExtTranRefNo()
	{
		return this.extTranRefNo;
	}

	public void setExtTranRefNo(String extTranRefNo)
	{
		// A reference containing 00000000 is replaced by the current time in milliseconds
		if ( !StrUtil.isEmpty(extTranRefNo) && extTranRefNo.contains("00000000"))
			extTranRefNo = Long.toString(Calendar.getInstance().getTimeInMillis());

		// setModified and the field both get the value after any replacement. Input such as
		// AB00000000C is recorded and stored as the millisecond string, not as given, while input
		// that StrUtil.isEmpty reports empty passes through unchanged.
		setModified(this.extTranRefNo, extTranRefNo);
		this.extTranRefNo = extTranRefNo;
	}

	public java.sql.Timestamp getTranDate()
	{
		return this.tranDate;
	}

	/**
	 * tranDate is the fourth key value, so setting it changes what getKeys returns.
	 */
	public void setTranDate(java.sql.Timestamp tranDate)
	{
		setModified(this.tranDate, tranDate);
		this.tranDate = tranDate;
	}

	public String getUserId()
	{
		return this.userId;
	}

	public void setUserId(String userId)
	{
		setModified(this.userId, userId);
		this.userId = userId;
	}

	public String getCardNo()
	{
		return this.cardNo;
	}

	public void setCardNo(String cardNo)
	{
		setModified(this.cardNo, cardNo);
		this.cardNo = cardNo;
	}

	public Price getAmount()
	{
		return this.amount;
	}

	public void setAmount(Price amount)
	{
		setModified(this.amount, amount);
		this.amount = amount;
	}

	public int getTranKey()
	{
		return this.tranKey;
	}

	public void setTranKey(int tranKey)
	{
		setModified(this.tranKey, tranKey);
		this.tranKey = tranKey;
	}

	public TransactionStatusType getTransactionStatusType()
	{
		return this.transactionStatusType;
	}

	public void setTransactionStatusType(TransactionStatusType transactionStatusType)
	{
		setModified(this.transactionStatusType, transactionStatusType);
		this.transactionStatusType = transactionStatusType;
	}
	public int getOfflineAttemptCount()
	{
		return this.offlineAttemptCount;
	}

	public void setOfflineAttemptCount(int offlineAttemptCount)
	{
		setModified(this.offlineAttemptCount, offlineAttemptCount);
		this.offlineAttemptCount = offlineAttemptCount;
	}

	public String getOfflineTransactionMap()
	{
		return this.offlineTransactionMap;
	}

	public void setOfflineTransactionMap(String offlineTransactionMap)
	{
		setModified(this.offlineTransactionMap, offlineTransactionMap);
		this.offlineTransactionMap = offlineTransactionMap;
	}

}	// end PaymentJournal
