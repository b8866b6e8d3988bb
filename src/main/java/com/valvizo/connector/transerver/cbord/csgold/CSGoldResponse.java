package com.valvizo.connector.transerver.cbord.csgold;

/**
 * Result of one CS Gold ETI request: the result code, the amount (balance in pennies for a balance
 * inquiry) and the message text sent back by the server.
 */
public class CSGoldResponse {
	/**
	 * Debit and credit replies never set the amount, so it stays 0. The transaction id has no
	 * setter and stays empty.
	 */
	private CSGoldResultCode errorCode;
	private String message = "";
	private int amount = 0;
	private String tranId = "";

	public CSGoldResponse(CSGoldResultCode errorCode) {
		this.errorCode = errorCode;
	}

	public CSGoldResultCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(CSGoldResultCode errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getTranId() {
		return tranId;
	}
}
