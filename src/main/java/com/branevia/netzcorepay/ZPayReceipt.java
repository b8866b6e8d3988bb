/*
 * Records one debit result as a mutable bean filled through setters. The amounts are BigDecimal,
 * so decimal values keep their exact scale.
 */
package com.branevia.netzcorepay;

import java.math.BigDecimal;

/**
 * Outcome of a ValviZo Cloud debit: balances before and after, the purse and the transaction
 * number (0 when nothing was paid).
 */
public class ZPayReceipt {

	/**
	 * This starts false, so a receipt counts as unsuccessful until success is set.
	 */
	private boolean success;
	private String purseName;
	/**
	 * The three amounts start at BigDecimal.ZERO rather than null, so a receipt with nothing set
	 * still reads zero. A setter can still store null in place of the zero.
	 */
	private BigDecimal initialBalance = BigDecimal.ZERO;
	private BigDecimal currentBalance = BigDecimal.ZERO;
	private BigDecimal amountPaid = BigDecimal.ZERO;
	private int transNumber;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getPurseName() {
		return purseName;
	}

	public void setPurseName(String purseName) {
		this.purseName = purseName;
	}

	public BigDecimal getInitialBalance() {
		return initialBalance;
	}

	public void setInitialBalance(BigDecimal initialBalance) {
		this.initialBalance = initialBalance;
	}

	public BigDecimal getCurrentBalance() {
		return currentBalance;
	}

	public void setCurrentBalance(BigDecimal currentBalance) {
		this.currentBalance = currentBalance;
	}

	public void setAmountPaid(BigDecimal amountPaid) {
		this.amountPaid = amountPaid;
	}

	public int getTransNumber() {
		return transNumber;
	}

	public void setTransNumber(int transNumber) {
		this.transNumber = transNumber;
	}
}
