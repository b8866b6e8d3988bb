package com.valvizo.extended;

import com.valvizo.system.SystemProperties;
import com.valvizo.types.LedgerTranType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds the information regarding the 'payer', 'payee', 'payments', and
 * 'collections' of a payment.
 * 
 * @see {@link LedgerTranType}
 * @see {@link PayReasonType}
 * @see {@link PayStationType}
 * @see {@link Price}
 * @see {@link PurseBalances}
 */
public class PaymentToken implements Serializable {

	private static final long serialVersionUID = -5088439820041007L;

	private String userAccountID;
	private String pin;
	private String cardNo;
	private String departmentCode = "0000000";// Default department code, only returned when Discount is Active
	
	// Free-form network ID string.
	private String networkID = null; 
	
	// Means both Card and Password simultaneously
	private boolean cardPinEnabled = false;
	
	private boolean offlineTransaction = false;
	
	private LedgerTranType ledgerTranType;

	private PayReasonType payReasonType;

	private PayStationType payStationType;

	/**
	 * Source of the payment.
	 */
	private String paymentSource;
	
	private Integer purseID;
	private Integer purseAccountID;

	/**
	 * Whether a card is present.
	 */
	private boolean cardPresent = true;

	/**
	 * Whether this is a userless payment.
	 */
	private boolean userlessPayment = false;

	private PurseBalances purseBalances = null;

	/**
	 * AmountCollected mapped with the corresponding Purse key.
	 */
	private Map<Integer, Price> amountCollectedMap = new HashMap<Integer, Price>();

	/*
	 * Following fields default to -1 (or FALSE), which represents 'N/A'.
	 */
	/**
	 * The account paying.
	 */
	private int payerAccountKey = -1;
	/**
	 * The PayPoint of the payment.
	 */
	private int payPointKey = -1;
	/**
	 * Account to be debited in the payment transaction.
	 */
	private int payeeAccountKey = -1;
	private boolean payeeStation = false;

	/**
	 * External transaction number.
	 */
	private String extTranNo;
	
	/**
	 * Transaction Code.
	 */
	private String tranCode;

	public String getUserAccountID() {
		return userAccountID;
	}

	public void setUserAccountID(String userAccountID) {
		this.userAccountID = userAccountID;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public boolean isCardPresent() {
		return cardPresent;
	}

	public void setCardPresent(boolean cardPresent) {
		this.cardPresent = cardPresent;
	}

	public PurseBalances getPurseBalances() {
		return purseBalances;
	}

	public void setPurseBalances(PurseBalances purseBalances) {
		this.purseBalances = purseBalances;
	}

	public boolean isUserlessPayment() {
		return userlessPayment;
	}

	public void setUserlessPayment(boolean userlessPayment) {
		this.userlessPayment = userlessPayment;
	}

	public int getPayerAccountKey() {
		return payerAccountKey;
	}

	public void setPayerAccountKey(int payerAccountKey) {
		this.payerAccountKey = payerAccountKey;
	}

	public int getPayPointKey() {
		return payPointKey;
	}

	public void setPayPointKey(int payPointKey) {
		this.payPointKey = payPointKey;
	}

	public int getPayeeAccountKey() {
		return payeeAccountKey;
	}

	public void setPayeeAccountKey(int payeeAccountKey) {
		this.payeeAccountKey = payeeAccountKey;
	}

	public boolean isPayeeStation() {
		return payeeStation;
	}

	public void setPayeeStation(boolean payeeStation) {
		this.payeeStation = payeeStation;
	}

	public String getExtTranNo() {
		return extTranNo;
	}

	public void setExtTranNo(String extTranNo) {
		this.extTranNo = extTranNo;
	}

	/**
	 * @param purseKey
	 *            key of the purse
	 * @param amountCollected
	 *            amount be added into the collected one in the purse balance
	 */
	public void addAmountCollected(Integer purseKey, Price amountCollected) {
		Price previousAmountCollected = getAmountCollected(purseKey);
		// Missing purses count as zero, so the first call for a purse just stores a copy of
		// amountCollected; for example, 2.00 then 1.00 for the same purse leaves 3.00.
		Price totalCollected = amountCollected.add(previousAmountCollected);
		setAmountCollected(purseKey, totalCollected);
	}

	/**
	 * @param purseKey
	 *            key of the purse
	 * @param amountCollected
	 *            new amount collected on the purse
	 */
	public void setAmountCollected(Integer purseKey, Price amountCollected) {
		// A new Price is stored, so later changes to the caller's amount object do not affect the
		// map.
		amountCollectedMap.put(purseKey, new Price(amountCollected));
	}

	/**
	 * @param purseKey
	 *            key of the purse
	 * @return amount collected on the specified purse
	 */
	public Price getAmountCollected(Integer purseKey) {
		Price amountCollected = amountCollectedMap.get(purseKey);
		if ( amountCollected == null ) {
			// A purse with no entry reads as a new, zero-valued Price; nothing is added to the
			// map, so it does not appear in getCollectedPurseKeys.
			amountCollected = new Price();
		}
		return amountCollected;
	}

	/**
	 * When you know that a purse has collected some amount. But they are gone
	 * as used by some other purse.
	 * 
	 * @param purseKey
	 *            key of the purse
	 * @param amountSpent
	 *            Amount be used to debit other purse
	 */
	public void useAmountCollected(Integer purseKey, Price amountSpent) {
		Price amountCollected = getAmountCollected(purseKey);
		// The spent amount is taken from both the collected amount and, if present, the purse
		// balance, so the two stay reduced by the same sum; this does not check that the amount
		// spent is at most the amount collected.
		Price amountRemaining = amountCollected.remove(amountSpent);
		setAmountCollected(purseKey, amountRemaining);
		// The balance is looked up by the same purse key; without purse balances, or with no entry
		// for that key, only the collected amount is reduced.
		PurseBalance purseBalance = purseBalances == null ? null : purseBalances.getPurseBalanceByKey(purseKey);
		// The purse may have no balance entry
		if ( purseBalance != null ) {
			Price prevBalance = purseBalance.getBalance();
			purseBalance.setBalance(prevBalance.remove(amountSpent));
		}
	}


	/**
	 * @return the entire un-used amount (collected by any of the purses) on the
	 *         card or in the wallet.
	 */
	public Price getTotalAmountCollected() {
		Price totalCollected = new Price();
		for (Price collectedAmount : amountCollectedMap.values()) {
			totalCollected = totalCollected.add(collectedAmount);
		}
		return totalCollected;
	}

	/**
	 * @return an unmodifiable set of keys of all purses that have collected
	 *         some amount
	 */
	public Set<Integer> getCollectedPurseKeys() {
		// The view is backed by the live key set, so it shows later additions; a purse used down
		// to zero keeps its key.
		return Collections.unmodifiableSet(amountCollectedMap.keySet());
	}

	/**
	 * From the purse with the collected amount sufficient to pay for the cost.
	 * If there is no single purse collected sufficient amount, return any
	 * purse(s) that has any collected amount.
	 */
	public Integer getCollectedPurseBalance(Price cost) {
		Set<Integer> purseKeySet = getCollectedPurseKeys();
		// The first pass returns any purse that covers the whole cost; only when none does, the
		// second pass returns the first purse with any positive amount. HashMap order decides
		// which purse wins when several qualify.
		for (Integer purseKey : purseKeySet) {
			Price amountCollected = getAmountCollected(purseKey);
			if ( amountCollected.greaterThanOrEqualTo(cost) ) { return purseKey; }
		}
		for (Integer purseKey : purseKeySet) {
			Price amountCollected = getAmountCollected(purseKey);
			if ( amountCollected.greaterThan(Price.Zero) ) { return purseKey; }
		}

		// Null means no purse has a positive collected amount, including when the map is empty.
		return null;
	}
	
	
	public void setTranCode(String tranCode) {
		this.tranCode = tranCode;
	}

	public String getTranCode() {
		return tranCode;
	}

	/**
	 * @return the departmentCode
	 */
	public String getDepartmentCode() {
		// The stored code, which defaults to "0000000", is returned only while discounts are
		// active; otherwise this returns null even if a code was set.
		if(SystemProperties.getInstance().isDiscountActive()) {
		
		
		return departmentCode;
		
		}else {
			return null;
		}
	}

	
	

	/**
	 * @param departmentCode the departmentCode to set
	 */
	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	/**
	 * @return the networkID
	 */
	public String getNetworkID() {
		return networkID;
	}

	/**
	 * @param networkID the networkID to set
	 */
	public void setNetworkID(String networkID) {
		this.networkID = networkID;
	}

	/**
	 * @return the cardPinEnabled
	 */
	public boolean isCardPinEnabled() {
		return cardPinEnabled;
	}

	/**
	 * @param cardPinEnabled the cardPinEnabled to set
	 */
	public void setCardPinEnabled(boolean cardPinEnabled) {
		this.cardPinEnabled = cardPinEnabled;
	}

	/**
	 * @param value is this an offline transaction?
	 */
	public void setOfflineTransaction(boolean value)
	{
		this.offlineTransaction = value;
	}

	/**
	 * @return is this an offline transaction?
	 */
	public boolean isOfflineTransaction()
	{
		return this.offlineTransaction;
	}

	/**
	 * @return the ledgerTranType
	 */
	public LedgerTranType getLedgerTranType() {
		return ledgerTranType;
	}

	/**
	 * @param ledgerTranType the ledgerTranType to set
	 */
	public void setLedgerTranType(LedgerTranType ledgerTranType) {
		this.ledgerTranType = ledgerTranType;
	}

	/**
	 * @return the payReasonType
	 */
	public PayReasonType getPayReasonType() {
		return payReasonType;
	}

	/**
	 * @param payReasonType the payReasonType to set
	 */
	public void setPayReasonType(PayReasonType payReasonType) {
		this.payReasonType = payReasonType;
	}

	/**
	 * @return the payStationType
	 */
	public PayStationType getPayStationType() {
		return payStationType;
	}

	/**
	 * @param payStationType the payStationType to set
	 */
	public void setPayStationType(PayStationType payStationType) {
		this.payStationType = payStationType;
	}

	/**
	 * @return the paymentSource
	 */
	public String getPaymentSource() {
		return paymentSource;
	}

	/**
	 * @param paymentSource the paymentSource to set
	 */
	public void setPaymentSource(String paymentSource) {
		this.paymentSource = paymentSource;
	}

	/**
	 * @return the amountCollectedMap
	 */
	public Map<Integer, Price> getAmountCollectedMap() {
		// This returns the live map, not a copy, so changes made through it bypass the copying
		// done in setAmountCollected.
		return amountCollectedMap;
	}


	/* Set the Purse ID
	 * 
	 */
	public void setPurseID(Integer purseID) {
		this.purseID = purseID;
	}

	/*
	 * Get the Purse ID
	 */
	public Integer getPurseID() {
		return this.purseID;
	}

	/* Set the Purse Account ID
	 * 
	 */
	public void setPurseAccountID(Integer purseAccountID) {
		this.purseAccountID = purseAccountID;
	}

	/*
	 * Get the Purse Account ID
	 */
	public Integer getPurseAccountID() {
		return this.purseAccountID;
	}
}
