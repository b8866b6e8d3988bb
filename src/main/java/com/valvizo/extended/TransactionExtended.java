/*
 * Transaction subclass that carries extra account, purse, class, pay method, device account,
 * external reference, card and user fields beside the inherited ones. Each field has a getter and
 * a setter that only assign, with no inherited call on change, unlike
 * TransactionWithUser.setAccountID.
 */
package com.valvizo.extended;

import com.valvizo.types.PayMethodType;
import com.valvizo.value.Transaction;

public class TransactionExtended extends Transaction
{
	/**
	 * Fixed so that serialized instances keep a stable stream identity while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 5077114382926614257L;

	private String  		accountID;
	private String          purseName;
	private String          className;
	private PayMethodType   payMethodType;
	/**
	 * A primitive int, so it reads 0 until set, while every other added field reads null.
	 */
	private int             deviceAccountKey;
	private String 			extTranRefNo;
	private String 			cardNo;
	private String 			userId;

	public TransactionExtended()
	{
		super();
	}
	
	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getPurseName() {
		return purseName;
	}

	public void setPurseName(String purseName) {
		this.purseName = purseName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public PayMethodType getPayMethodType() {
		return payMethodType;
	}

	public void setPayMethodType(PayMethodType payMethodType) {
		this.payMethodType = payMethodType;
	}
	
	public int getDeviceAccountKey() {
		return deviceAccountKey;
	}

	public void setDeviceAccountKey(int deviceAccountKey) {
		this.deviceAccountKey = deviceAccountKey;
	}

	public String getExtTranRefNo() {
		return extTranRefNo;
	}

	public void setExtTranRefNo(String extTranRefNo) {
		this.extTranRefNo = extTranRefNo;
	}
	
	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
