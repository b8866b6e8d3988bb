/*
 * Market-specific data group with qualifier 'O' holding a mail or phone transaction id and a
 * purchase order number, both plain strings with no validation.
 */
package com.valvizo.connector.transerver.cardsmith;

public class GroupO extends MarketSpecificData {

	/**
	 * Both fields stay null until their setters are called.
	 */
	private String mailPhoneTransactionId;
	private String purchaseOrderNo;

	public GroupO() {
		super('O');
	}
	public String getMailPhoneTransactionId() {
		return mailPhoneTransactionId;
	}
	public void setMailPhoneTransactionId(String mailPhoneTransactionId) {
		this.mailPhoneTransactionId = mailPhoneTransactionId;
	}
	public String getPurchaseOrderNo() {
		return purchaseOrderNo;
	}
	public void setPurchaseOrderNo(String purchaseOrderNo) {
		this.purchaseOrderNo = purchaseOrderNo;
	}
	
}
