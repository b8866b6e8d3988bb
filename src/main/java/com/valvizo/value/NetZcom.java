/*
 * Describes a netZtouch terminal as an Account that is also a Station. The constructor tags each
 * instance with the NetZcomEntity type, and each setter passes the old and the new value to
 * setModified before overwriting the field. The Station checks are derived from fields: the two
 * has-specified methods need both the print server key and the queue number of their pair to be
 * non-null, and isPayStation answers false whatever the fields hold. Both printer settings start
 * as UserOriginalSetting and balance starts as a new Price, so those three getters return non-null
 * on a fresh object.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.types.EntityType;
import com.valvizo.types.NetZtouchDeviceType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.StationPrinterSettingType;

import java.sql.Timestamp;

/**
 * Settings of a netZtouch terminal: its pay point and purse, how it identifies itself, the queues
 * it releases to and its last reported state. The active flag is null until set, which the DataBean
 * leaves unwritten.
 */
public class NetZcom extends Account implements Station {

	private static final long serialVersionUID = -7083528257850267970L;

	private int payPointKey;
	private NetZtouchDeviceType deviceType;
	private String deviceID;
	private String ip;
	/**
	 * Primitive, so it reads as 0 until set; no range is enforced.
	 */
	private int timeout;
	/**
	 * Kept as text; this class never compiles it, so an invalid pattern is accepted.
	 */
	private String cardRegEx;
	private PayMethodType payMethod;
	private boolean allowCredit;
	private boolean passthroughMode;
	/**
	 * Integer, so null is a valid stored value; the primitive fields around it read as 0 instead.
	 */
	private Integer purseKey;
	/**
	 * Integer so each half of the pair can be null; hasPrimaryPrinterSpecified needs both this and
	 * primaryQueueNo set.
	 */
	private Integer primaryPrintServerKey;
	private Integer primaryQueueNo;
	/**
	 * Starts as UserOriginalSetting, so getPrinterSettings returns non-null before any setter;
	 * setPrinterSettings(null) can still make it null.
	 */
	private StationPrinterSettingType printerSettings = StationPrinterSettingType.UserOriginalSetting;
	private boolean listAllJobs;
	private String macAddress;
	private String serialNumber;
	/**
	 * getBalance returns this same instance, so changing it in place does not go through
	 * setModified; only setBalance does.
	 */
	private Price balance = new Price();
	private long requestedTimeMS;
	private Timestamp lastActivity;
	/**
	 * Primitive, so it reads as 0 until set.
	 */
	private int status;
	private int priceLineSheetID;
	private Integer colorPrimaryQueueNo;
	private Integer colorPrimaryPrintServerKey;
	/**
	 * Replaced only through setColourPrinterSettings and read through getColourPrinterSetting.
	 */
	private StationPrinterSettingType colourPrinterSetting = StationPrinterSettingType.UserOriginalSetting;
	private String lastPaymentSource;
	private Boolean active;
	private String invalidCardSwipeMessage;

	public NetZcom() {
		// Runs for every new terminal, so the entity type is NetZcomEntity before any other setter
		// is called; the value is held by the inherited entity type, not by a field here.
		setEntityType(EntityType.NetZcomEntity);
	}

	public int getPayPointKey() {
		return payPointKey;
	}

	public void setPayPointKey(int payPointKey) {
		setModified(this.payPointKey, payPointKey);
		this.payPointKey = payPointKey;
	}

	public NetZtouchDeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(NetZtouchDeviceType deviceType) {
		setModified(this.deviceType, deviceType);
		this.deviceType = deviceType;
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

	public String getCardRegEx() {
		return cardRegEx;
	}

	public void setCardRegEx(String cardRegEx) {
		setModified(this.cardRegEx, cardRegEx);
		this.cardRegEx = cardRegEx;
	}

	public PayMethodType getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(PayMethodType payMethod) {
		setModified(this.payMethod, payMethod);
		this.payMethod = payMethod;
	}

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
	public Integer getPrimaryPrintServerKey() {
		return primaryPrintServerKey;
	}

	@Override
	public void setPrimaryPrintServerKey(Integer primaryPrintServerKey) {
		setModified(this.primaryPrintServerKey, primaryPrintServerKey);
		// As in every setter here, the old value is handed over before the field is replaced;
		// swapped lines would pass the new value twice.
		this.primaryPrintServerKey = primaryPrintServerKey;
	}

	@Override
	public Integer getPrimaryQueueNo() {
		return primaryQueueNo;
	}

	@Override
	public void setPrimaryQueueNo(Integer primaryQueueNo) {
		setModified(this.primaryQueueNo, primaryQueueNo);
		this.primaryQueueNo = primaryQueueNo;
	}

	@Override
	public StationPrinterSettingType getPrinterSettings() {
		return printerSettings;
	}

	@Override
	public void setPrinterSettings(StationPrinterSettingType printerSettings) {
		setModified(this.printerSettings, printerSettings);
		this.printerSettings = printerSettings;
	}

	public boolean isListAllJobs() {
		return listAllJobs;
	}

	public void setListAllJobs(boolean listAllJobs) {
		setModified(this.listAllJobs, listAllJobs);
		this.listAllJobs = listAllJobs;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		setModified(this.macAddress, macAddress);
		this.macAddress = macAddress;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		setModified(this.serialNumber, serialNumber);
		this.serialNumber = serialNumber;
	}

	public Price getBalance() {
		return balance;
	}

	public void setBalance(Price balance) {
		// Passes both Price references and then replaces the reference; the old instance itself is
		// not modified.
		setModified(this.balance, balance);
		this.balance = balance;
	}

	public long getRequestedTimeMS() {
		return requestedTimeMS;
	}

	public void setRequestedTimeMS(long requestedTimeMS) {
		setModified(this.requestedTimeMS, requestedTimeMS);
		this.requestedTimeMS = requestedTimeMS;
	}

	public Timestamp getLastActivity() {
		return lastActivity;
	}

	public void setLastActivity(Timestamp lastActivity) {
		setModified(this.lastActivity, lastActivity);
		this.lastActivity = lastActivity;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		setModified(this.status, status);
		this.status = status;
	}

	public int getPriceLineSheetID() {
		return priceLineSheetID;
	}

	public void setPriceLineSheetID(int priceLineSheetID) {
		setModified(this.priceLineSheetID, priceLineSheetID);
		this.priceLineSheetID = priceLineSheetID;
	}

	@Override
	public Integer getColorPrimaryQueueNo() {
		return colorPrimaryQueueNo;
	}

	public void setColorPrimaryQueueNo(Integer colorPrimaryQueueNo) {
		setModified(this.colorPrimaryQueueNo, colorPrimaryQueueNo);
		this.colorPrimaryQueueNo = colorPrimaryQueueNo;
	}

	@Override
	public Integer getColorPrimaryPrintServerKey() {
		return colorPrimaryPrintServerKey;
	}

	public void setColorPrimaryPrintServerKey(Integer colorPrimaryPrintServerKey) {
		setModified(this.colorPrimaryPrintServerKey, colorPrimaryPrintServerKey);
		this.colorPrimaryPrintServerKey = colorPrimaryPrintServerKey;
	}

	@Override
	public StationPrinterSettingType getColourPrinterSetting() {
		return colourPrinterSetting;
	}

	public String getLastPaymentSource() {
		return lastPaymentSource;
	}

	public void setLastPaymentSource(String lastPaymentSource) {
		setModified(this.lastPaymentSource, lastPaymentSource);
		this.lastPaymentSource = lastPaymentSource;
	}

	public Boolean isActive() {
		// Returns the Boolean wrapper, which is null on a new object; unboxing it directly, as in
		// if (isActive()), throws NullPointerException.
		return active;
	}

	public void setActive(Boolean active) {
		setModified(this.active, active);
		this.active = active;
	}

	public String getInvalidCardSwipeMessage() {
		return invalidCardSwipeMessage;
	}

	public void setInvalidCardSwipeMessage(String invalidCardSwipeMessage) {
		setModified(this.invalidCardSwipeMessage, invalidCardSwipeMessage);
		this.invalidCardSwipeMessage = invalidCardSwipeMessage;
	}

	public void setColourPrinterSettings(StationPrinterSettingType colourPrinterSetting) {
		setModified(this.colourPrinterSetting, colourPrinterSetting);
		this.colourPrinterSetting = colourPrinterSetting;
	}

	@Override
	public boolean hasPrimaryPrinterSpecified() {
		// Both halves must be non-null: server 2 with queue null gives false, server 2 with queue
		// 7 gives true. printerSettings is not consulted.
		return primaryPrintServerKey != null && primaryQueueNo != null;
	}

	@Override
	public boolean hasPrimaryColourPrinterSpecified() {
		// Checked apart from the monochrome pair: colour server 4 with colour queue 1 gives true
		// even when both primary fields are null.
		return colorPrimaryPrintServerKey != null && colorPrimaryQueueNo != null;
	}

	/** A terminal is not a ReleaseStation. */
	@Override
	public boolean isPayStation() {
		// Constant answer; no field of this object affects it.
		return false;
	}
}
