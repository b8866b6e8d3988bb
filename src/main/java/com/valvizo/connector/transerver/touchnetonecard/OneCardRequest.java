package com.valvizo.connector.transerver.touchnetonecard;

/**
 * Holds the optional fields of one request; every field is a String and stays null until set. A
 * null field is left out of the request JSON, so an unset value is never sent as null or empty.
 */
public class OneCardRequest {
	private String originID =null;
	private String accountID =null;
	/**
	 * No shown code reads this field; getJsonRequest never puts it into the request.
	 */
	private String pin =null;
	private String accountType =null;
	/**
	 * The field name is spelled this way, but getJsonRequest sends it under the JSON key
	 * "CustomerNumber".
	 */
	private String cutomerNumber =null;
	private String tranType =null;
	private String processingType =null;
	private String oneCardTransID =null;
	private String billType =null;
	/**
	 * Sent as the string it holds, with no parsing or formatting, so the caller must supply the
	 * format the service expects.
	 */
	private String amount =null;
	private String units =null;
	private String unitMode =null;
	private String transDate =null;
	private String buffered =null;
	private String isAsync =null;
	private String holdDays =null;
	private String fundType =null;
	/**
	 * getJsonRequest sends this value under the key "Balance", not "BalanceNumber".
	 */
	private String balanceNumber =null;
	/**
	 * @return the originID
	 */
	public String getOriginID() {
		return originID;
	}
	/**
	 * @param originID the originID to set
	 */
	public void setOriginID(String originID) {
		this.originID = originID;
	}
	/**
	 * @return the accountID
	 */
	public String getAccountID() {
		return accountID;
	}
	/**
	 * @param accountID the accountID to set
	 */
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	/**
	 * @return the pin
	 */
	public String getPin() {
		return pin;
	}
	/**
	 * @param pin the pin to set
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}
	/**
	 * @return the accountType
	 */
	public String getAccountType() {
		return accountType;
	}
	/**
	 * @param accountType the accountType to set
	 */
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	/**
	 * @return the cutomerNumber
	 */
	public String getCutomerNumber() {
		return cutomerNumber;
	}
	/**
	 * @param cutomerNumber the cutomerNumber to set
	 */
	public void setCutomerNumber(String cutomerNumber) {
		this.cutomerNumber = cutomerNumber;
	}
	/**
	 * @return the tranType
	 */
	public String getTranType() {
		return tranType;
	}
	/**
	 * @param tranType the tranType to set
	 */
	public void setTranType(String tranType) {
		this.tranType = tranType;
	}
	/**
	 * @return the processingType
	 */
	public String getProcessingType() {
		return processingType;
	}
	/**
	 * @param processingType the processingType to set
	 */
	public void setProcessingType(String processingType) {
		this.processingType = processingType;
	}
	/**
	 * @return the oneCardTransID
	 */
	public String getOneCardTransID() {
		return oneCardTransID;
	}
	/**
	 * @param oneCardTransID the oneCardTransID to set
	 */
	public void setOneCardTransID(String oneCardTransID) {
		this.oneCardTransID = oneCardTransID;
	}
	/**
	 * @return the billType
	 */
	public String getBillType() {
		return billType;
	}
	/**
	 * @param billType the billType to set
	 */
	public void setBillType(String billType) {
		this.billType = billType;
	}
	/**
	 * @return the amount
	 */
	public String getAmount() {
		return amount;
	}
	/**
	 * @param amount the amount to set
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}
	/**
	 * @return the units
	 */
	public String getUnits() {
		return units;
	}
	/**
	 * @param units the units to set
	 */
	public void setUnits(String units) {
		this.units = units;
	}
	/**
	 * @return the unitMode
	 */
	public String getUnitMode() {
		return unitMode;
	}
	/**
	 * @param unitMode the unitMode to set
	 */
	public void setUnitMode(String unitMode) {
		this.unitMode = unitMode;
	}
	/**
	 * @return the transDate
	 */
	public String getTransDate() {
		return transDate;
	}
	/**
	 * @param transDate the transDate to set
	 */
	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}
	/**
	 * @return the buffered
	 */
	public String getBuffered() {
		return buffered;
	}
	/**
	 * @param buffered the buffered to set
	 */
	public void setBuffered(String buffered) {
		this.buffered = buffered;
	}
	/**
	 * @return the isAsync
	 */
	public String getIsAsync() {
		return isAsync;
	}
	/**
	 * @param isAsync the isAsync to set
	 */
	public void setIsAsync(String isAsync) {
		this.isAsync = isAsync;
	}
	/**
	 * @return the holdDays
	 */
	public String getHoldDays() {
		return holdDays;
	}
	/**
	 * @param holdDays the holdDays to set
	 */
	public void setHoldDays(String holdDays) {
		this.holdDays = holdDays;
	}
	/**
	 * @return the fundType
	 */
	public String getFundType() {
		return fundType;
	}
	/**
	 * @param fundType the fundType to set
	 */
	public void setFundType(String fundType) {
		this.fundType = fundType;
	}
	/**
	 * @return the balanceNumber
	 */
	public String getBalanceNumber() {
		return balanceNumber;
	}
	/**
	 * @param balanceNumber the balanceNumber to set
	 */
	public void setBalanceNumber(String balanceNumber) {
		this.balanceNumber = balanceNumber;
	}
}
