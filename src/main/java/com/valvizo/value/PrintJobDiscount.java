package com.valvizo.value;

import java.io.Serializable;

/**
 * A print job discount for cards whose number starts with a prefix: the card kind, its
 * description and the percentage taken off the job price.
 */
public class PrintJobDiscount implements Serializable {

	private static final long serialVersionUID = -3920143375186722093L;

	private String cardType;
	private String cardDesc;
	private String prefix;
	/**
	 * A whole percent; 25 takes a quarter off the job price.
	 */
	private int discountPercentage;

	/**
	 * These setters only assign; unlike the DataTransferObject values, nothing records a change.
	 */
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCardDesc(String cardDesc) {
		this.cardDesc = cardDesc;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(int discountPercentage) {
		this.discountPercentage = discountPercentage;
	}
}
