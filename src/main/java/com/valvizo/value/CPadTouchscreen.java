/*
 * Holds the settings of one touchscreen device, stored as an account of entity type
 * CPadTouchscreenEntity and also acting as a Station. It groups network and login options,
 * peripheral settings, permission flags per paper size and function, and Price values for mono,
 * colour, duplex, scan and fax. It also holds payment options and one primary print server and
 * queue pair. Every colour-related Station method returns null or false, so routing data comes
 * only from the primary pair. Some setters pass the old and new value to setModified before
 * assigning, while others, including every Price and permission setter, assign directly.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.types.EntityType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.util.QueueKeyUtil;

import java.io.Serializable;

public class CPadTouchscreen extends Account implements Station, Serializable {

	private static final long serialVersionUID = 4012589600434740141L;
	/**
	 * This is the default card-swipe pattern. Capture group 1 takes the digits between a ';', '%'
	 * or '+' and the following '?', so "%12345?" yields "12345". Because the leading .* is greedy,
	 * ";11?;22?" yields the last run, "22".
	 */
	private static final String CARD_SWIPE_REGEX_DEFAULT = ".*[;%\\+](\\d+?)\\?.*";

	private int payPointKey = -1;
	private String deviceID = "";
	private String ip = "0.0.0.0";
	private int timeout = 60;
	private String loginCard = "card_none";
	private boolean loginUser = true;
	private String cardRegEx = CARD_SWIPE_REGEX_DEFAULT;
	private boolean numericUser = false;
	private boolean numericCode = false;
	private String peripheralType = "none";
	private String peripheralAddress = "";
	private String peripheralInterface = "parallel";
	private boolean letterAllowed = true;
	private boolean legalAllowed = true;
	private boolean a4Allowed = true;
	private boolean a3Allowed = true;
	private boolean scanAllowed = true;
	private boolean faxAllowed = true;
	private boolean monochrome = true;
	private boolean duplex = false;
	/**
	 * Each Price field gets its own instance at construction. The four duplex prices start at 0.0
	 * while the single-sided, scan and fax prices start at the amounts shown. The setters store
	 * whatever Price reference they are given.
	 */
	private Price letterMono = new Price(0.1);
	private Price letterMonoDuplex = new Price(0.0);
	private Price letterColor = new Price(0.5);
	private Price letterColorDuplex = new Price(0.0);
	private Price legalMono = new Price(0.2);
	private Price legalMonoDuplex = new Price(0.0);
	private Price legalColor = new Price(0.7);
	private Price legalColorDuplex = new Price(0.0);
	private Price scanAny = new Price(0.3);
	private Price faxAny = new Price(1.0);
	/**
	 * The payment method starts null and the purse key is left null, so both can be absent on a
	 * fresh object.
	 */
	private PayMethodType payMethodType = null;
	private boolean allowCredit = false;
	private boolean passthroughMode = false;
	private Integer purseKey;
	/**
	 * The printer setting starts as UserOriginalSetting. The primary server key and queue number
	 * both start null, and both must be set before hasPrimaryPrinterSpecified returns true.
	 */
	private StationPrinterSettingType printerSetting = StationPrinterSettingType.UserOriginalSetting;
	private Integer primaryPrintServerKey = null;
	private Integer primaryQueueNo = null;
	private boolean listAllJobs = false;
	private int version = 0;
	
	public CPadTouchscreen() {
		setEntityType(EntityType.CPadTouchscreenEntity);
	}
	
	public int getPayPointKey() {
		return payPointKey;
	}
	public void setPayPointKey(int payPointKey) {
		setModified(this.payPointKey, payPointKey);
		this.payPointKey = payPointKey;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		setModified(this.deviceID, deviceID);
		this.deviceID = deviceID;
	}
	public String getIP() {
		return ip;
	}
	public void setIP(String ip) {
		setModified(this.ip, ip);
		this.ip = ip;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		setModified(this.timeout, timeout);
		this.timeout = timeout;
	}
	public String getLoginCard() {
		return loginCard;
	}
	public void setLoginCard(String loginCard) {
		// Assigns without calling setModified. The login, numeric, permission, duplex, monochrome,
		// list-all-jobs and Price setters in this class do the same.
		this.loginCard = loginCard;
	}
	public boolean isLoginUser() {
		return loginUser;
	}
	public void setLoginUser(boolean loginUser) {
		this.loginUser = loginUser;
	}
	public String getCardRegEx() {
		return cardRegEx;
	}
	public void setCardRegEx(String cardRegEx) {
		setModified(this.cardRegEx, cardRegEx);
		this.cardRegEx = cardRegEx;
	}
	public boolean isNumericUser() {
		return numericUser;
	}
	public void setNumericUser(boolean numericUser) {
		this.numericUser = numericUser;
	}
	public boolean isNumericCode() {
		return numericCode;
	}
	public void setNumericCode(boolean numericCode) {
		this.numericCode = numericCode;
	}
	public String getPeripheralType() {
		return peripheralType;
	}
	public void setPeripheralType(String peripheralType) {
		setModified(this.peripheralType, peripheralType);
		this.peripheralType = peripheralType;
	}
	public String getPeripheralAddress() {
		return peripheralAddress;
	}
	public void setPeripheralAddress(String peripheralAddress) {
		setModified(this.peripheralAddress, peripheralAddress);
		this.peripheralAddress = peripheralAddress;
	}
	public String getPeripheralInterface() {
		return peripheralInterface;
	}
	public void setLetterAllowed(boolean letterAllowed) {
		this.letterAllowed = letterAllowed;
	}
	public boolean isLetterAllowed() {
		return letterAllowed;
	}
	public void setLegalAllowed(boolean legalAllowed) {
		this.legalAllowed = legalAllowed;
	}
	public boolean isLegalAllowed() {
		return legalAllowed;
	}
	public void setA4Allowed(boolean a4Allowed) {
		this.a4Allowed = a4Allowed;
	}
	public boolean isA4Allowed() {
		return a4Allowed;
	}
	public void setA3Allowed(boolean a3Allowed) {
		this.a3Allowed = a3Allowed;
	}
	public boolean isA3Allowed() {
		return a3Allowed;
	}
	public void setScanAllowed(boolean scanAllowed) {
		this.scanAllowed = scanAllowed;
	}
	public boolean isScanAllowed() {
		return scanAllowed;
	}
	public void setFaxAllowed(boolean faxAllowed) {
		this.faxAllowed = faxAllowed;
	}
	public boolean isFaxAllowed() {
		return faxAllowed;
	}
	public void setMonochrome(boolean monochrome) {
		this.monochrome = monochrome;
	}
	public boolean isMonochrome() {
		return monochrome;
	}
	public void setDuplex(boolean duplex) {
		this.duplex = duplex;
	}
	public boolean isDuplex() {
		return duplex;
	}
	/**
	 * This setter sits apart from its getter but keeps the same setModified-then-assign order as
	 * the other peripheral setters.
	 */
	public void setPeripheralInterface(String peripheralInterface) {
		setModified(this.peripheralInterface, peripheralInterface);
		this.peripheralInterface = peripheralInterface;
	}
	public Price getLetterMono() {
		return letterMono;
	}
	public void setLetterMono(Price letterMono) {
		this.letterMono = letterMono;
	}
	public Price getLetterMonoDuplex() {
		return letterMonoDuplex;
	}
	public void setLetterMonoDuplex(Price letterMonoDuplex) {
		this.letterMonoDuplex = letterMonoDuplex;
	}
	public Price getLetterColor() {
		return letterColor;
	}
	public void setLetterColor(Price letterColor) {
		this.letterColor = letterColor;
	}
	public Price getLetterColorDuplex() {
		return letterColorDuplex;
	}
	public void setLetterColorDuplex(Price letterColorDuplex) {
		this.letterColorDuplex = letterColorDuplex;
	}
	public Price getLegalMono() {
		return legalMono;
	}
	public void setLegalMono(Price legalMono) {
		this.legalMono = legalMono;
	}
	public Price getLegalMonoDuplex() {
		return legalMonoDuplex;
	}
	public void setLegalMonoDuplex(Price legalMonoDuplex) {
		this.legalMonoDuplex = legalMonoDuplex;
	}
	public Price getLegalColor() {
		return legalColor;
	}
	public void setLegalColor(Price legalColor) {
		this.legalColor = legalColor;
	}
	public Price getLegalColorDuplex() {
		return legalColorDuplex;
	}
	public void setLegalColorDuplex(Price legalColorDuplex) {
		this.legalColorDuplex = legalColorDuplex;
	}
	public Price getScanAny() {
		return scanAny;
	}
	public void setScanAny(Price scanAny) {
		this.scanAny = scanAny;
	}
	public Price getFaxAny() {
		return faxAny;
	}
	public void setFaxAny(Price faxAny) {
		this.faxAny = faxAny;
	}
	public PayMethodType getPayMethod() {
		return payMethodType;
	}
	public void setPayMethod(PayMethodType payMethodType) {
		setModified(this.payMethodType, payMethodType);
		this.payMethodType = payMethodType;
	}
	/**
	 * These two boolean getters use the get prefix, getAllowCredit and getPassthroughMode, rather
	 * than is.
	 */
	public boolean getAllowCredit() {
		return allowCredit;
	}
	public void setAllowCredit(boolean allowCredit) {
		setModified(this.allowCredit, allowCredit);
		this.allowCredit = allowCredit;
	}
	public boolean getPassthroughMode() {
		return passthroughMode;
	}
	public void setPassthroughMode(boolean passthroughMode) {
		setModified(this.passthroughMode, passthroughMode);
		this.passthroughMode = passthroughMode;
	}
	public Integer getPurseKey() {
		return purseKey;
	}
	public void setPurseKey(Integer purseKey) {
		setModified(this.purseKey, purseKey);
		this.purseKey = purseKey;
	}
	@Override
	public StationPrinterSettingType getPrinterSettings() {
		return printerSetting;
	}
	@Override
	public StationPrinterSettingType getColourPrinterSetting() {
		// This class keeps no colour printer data, so this method and the other colour methods
		// return null or false whatever the object's state.
		return null;
	}
	@Override
	public boolean isPayStation() {
		// Always returns false, so this device never reports itself as a pay station through the
		// Station interface.
		return false;
	}
	@Override
	public void setPrinterSettings(StationPrinterSettingType printerSetting) {
		setModified(this.printerSetting, printerSetting);
		this.printerSetting = printerSetting;
	}
	@Override
	public Integer getPrimaryPrintServerKey() {
		return primaryPrintServerKey;
	}
	@Override
	public Integer getColorPrimaryPrintServerKey() {
		return null;
	}
	@Override
	public void setPrimaryPrintServerKey(Integer primaryPrintServerKey) {
		setModified(this.primaryPrintServerKey, primaryPrintServerKey);
		this.primaryPrintServerKey = primaryPrintServerKey;
	}
	@Override
	public Integer getPrimaryQueueNo() {
		return primaryQueueNo;
	}
	@Override
	public Integer getColorPrimaryQueueNo() {
		return null;
	}
	@Override
	public void setPrimaryQueueNo(Integer primaryQueueNo) {
		setModified(this.primaryQueueNo, primaryQueueNo);
		this.primaryQueueNo = primaryQueueNo;
	}
	/**
	 * Calls QueueKeyUtil only when both the server key and the queue number are non-null. If
	 * either is null it returns the empty string rather than null, so callers can test the result
	 * with isEmpty.
	 */
	public String getPrimaryPrintQueueKey() {
		String primaryPrintQueueKey = "";
		if (primaryPrintServerKey != null && primaryQueueNo != null) {
			primaryPrintQueueKey = QueueKeyUtil.getQueueKey(primaryPrintServerKey, primaryQueueNo);
		}
		return primaryPrintQueueKey;
	}
	@Override
	public boolean hasPrimaryPrinterSpecified() {
		// Uses the same two null checks as getPrimaryPrintQueueKey, so when this returns true,
		// that method goes to QueueKeyUtil instead of returning the empty string.
		return primaryPrintServerKey != null && primaryQueueNo != null;
	}
	@Override
	public boolean hasPrimaryColourPrinterSpecified() {
		return false;
	}
	public boolean isListAllJobs() {
		return listAllJobs;
	}
	public void setListAllJobs(boolean listAllJobs) {
		this.listAllJobs = listAllJobs;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		// The version starts at 0, and changes to it go through setModified like the other tracked
		// fields.
		setModified(this.version, version);
		this.version = version;
	}
}
