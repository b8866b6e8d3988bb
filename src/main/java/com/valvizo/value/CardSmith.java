/*
 * Stores merchant identity and environment settings for one account whose entity type is
 * CardSmithEntity. Each setter passes the old and new value to setModified before assigning, so
 * the replaced value is still in the field when that call runs.
 */
package com.valvizo.value;

import com.valvizo.types.CardSmithEnvironmentType;
import com.valvizo.types.EntityType;
import com.valvizo.types.TimeZoneDifferential;

import java.io.Serializable;

public class CardSmith extends Account implements Serializable {

	private static final long serialVersionUID = 892809488330441251L;

	private String cardAcceptorID;
	private String cardAcceptorTerminalID;
	private TimeZoneDifferential timeZone;	
	/**
	 * Because this is a primitive int, an unset merchant category code reads as 0 rather than
	 * null, unlike the two String IDs.
	 */
	private int merchantCategoryCode;
	/**
	 * The environment starts as Test until setEnvironment is called.
	 */
	private CardSmithEnvironmentType environment = CardSmithEnvironmentType.Test;

	public CardSmith() {
		setEntityType(EntityType.CardSmithEntity);
	}
	
	public String getCardAcceptorID() {
		return cardAcceptorID;
	}

	public void setCardAcceptorID(String cardAcceptorID) {
		setModified(this.cardAcceptorID, cardAcceptorID);
		this.cardAcceptorID = cardAcceptorID;
	}

	public String getCardAcceptorTerminalID() {
		return cardAcceptorTerminalID;
	}

	public void setCardAcceptorTerminalID(String cardAcceptorTerminalID) {
		setModified(this.cardAcceptorTerminalID, cardAcceptorTerminalID);
		this.cardAcceptorTerminalID = cardAcceptorTerminalID;
	}

	public int getMerchantCategoryCode() {
		return merchantCategoryCode;
	}

	public void setMerchantCategoryCode(int merchantCategoryCode) {
		setModified(this.merchantCategoryCode, merchantCategoryCode);
		this.merchantCategoryCode = merchantCategoryCode;
	}

	public CardSmithEnvironmentType getEnvironment() {
		return environment;
	}

	public void setEnvironment(CardSmithEnvironmentType environment) {
		setModified(this.environment, environment);
		this.environment = environment;
	}

}
