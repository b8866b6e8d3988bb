package com.valvizo.value;

import com.valvizo.types.EntityType;

import java.util.Date;

/**
 * The Domain Object for the Blackboard Credit Card Gateway.
 * 
 */
public class Blackboard extends Account {
	/**
	 * Kept fixed so serialized Blackboard settings stay readable.
	 */
	private static final long serialVersionUID = -569284483184936085L;
	/** Invalid Secondary TenderNo, used for checking for secondary tender */
    public static final int INVALID_TENDER_NUMBER = -1;
    
	/** The Blackboard server - all gateways must have a server, even if it isn't really an server */
	private String server;
	/** The Blackboard port */
	private int port;
	/** The Blackboard encryption key */
	private String encryptionKey;
	/** The Blackboard vendor number. */
	private int vendorNo;
	/** The Blackboard terminal number. */
	private int terminalNo;
	/** The Blackboard version number. */
	private int versionNo;
	/** The Blackboard tender number. */
	private int tenderNo;
	/** The Blackboard tender name. */
	private String tenderName;
	/** The secondary Blackboard tender number. */
	private int secondaryTenderNo = -1;
	/** The secondary Blackboard tender name. */
	private String secondaryTenderName;
	/** The Blackboard currency */
    private String currency = "USD";
	/** An optional conversion factor to convert price to units */
    private float unitConversion;
	/** The Blackboard card number pre-prepended if it is a manual cc or not to indicate swipe */
	private String cardPresentOverride;
	/** The Blackboard timeout for Blackboard commands */
	private int timeOut = 2000;
	/** The date/time of the last scheduled task run */
    private Date lastRunDate;
	/** The type of sending receipt data. True means that Blackboard receives sales in an offline batch schedulers. */
    private boolean offlineSchedule = false; 
	
	/** Class constructor */
	public Blackboard() {
	    // Marks the extra account data as Blackboard data from construction on.
	    setEntityType(EntityType.BlackboardEntity);
	}
	
	/**
	 * @return the server
	 */
	public String getServer() {
		return server;
	}
	
	/**
	 * @param server the server to set
	 */
	public void setServer(String server) {
		setModified(this.server, server);
		this.server = server;
	}
	
	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}
	
	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		setModified(this.port, port);
		this.port = port;
	}

	/**
	 * @return the encryptionKey
	 */
	public String getEncryptionKey() {
		return encryptionKey;
	}
	
	/**
	 * @param encryptionKey the encryptionKey to set
	 */
	public void setEncryptionKey(String encryptionKey) {
		setModified(this.encryptionKey, encryptionKey);
		this.encryptionKey = encryptionKey;
	}
	
	/**
	 * @return the vendorNo
	 */
	public int getVendorNo() {
		return vendorNo;
	}
	
	/**
	 * @param vendorNo the vendorNo to set
	 */
	public void setVendorNo(int vendorNo) {
		setModified(this.vendorNo, vendorNo);
		this.vendorNo = vendorNo;
	}
	
	/**
	 * @return the terminalNo
	 */
	public int getTerminalNo() {
		return terminalNo;
	}
	
	/**
	 * @param terminalNo the terminalNo to set
	 */
	public void setTerminalNo(int terminalNo) {
		setModified(this.terminalNo, terminalNo);
		this.terminalNo = terminalNo;
	}
	
	/**
	 * @return the versionNo
	 */
	public int getVersionNo() {
		return versionNo;
	}
	
	/**
	 * @param versionNo the versionNo to set
	 */
	public void setVersionNo(int versionNo) {
		setModified(this.versionNo, versionNo);
		this.versionNo = versionNo;
	}
	
	/**
	 * @return the tenderNo
	 */
	public int getTenderNo() {
		return tenderNo;
	}
	
	/**
	 * @param tenderNo the tenderNo to set
	 */
	public void setTenderNo(int tenderNo) {
		setModified(this.tenderNo, tenderNo);
		this.tenderNo = tenderNo;
	}
	
	/**
	 * @return the tenderName
	 */
	public String getTenderName() {
		return tenderName;
	}
	
	/**
	 * @param tenderName the tenderName to set
	 */
	public void setTenderName(String tenderName) {
		setModified(this.tenderName, tenderName);
		this.tenderName = tenderName;
	}
	
	/**
	 * @return the secondaryTenderNo
	 */
	public int getSecondaryTenderNo() {
		// Starts at -1, the same value as INVALID_TENDER_NUMBER, meaning no secondary tender is
		// configured.
		return secondaryTenderNo;
	}
	
	/**
	 * @param secondaryTenderNo the secondaryTenderNo to set
	 */
	public void setSecondaryTenderNo(int secondaryTenderNo) {
		setModified(this.secondaryTenderNo, secondaryTenderNo);
		this.secondaryTenderNo = secondaryTenderNo;
	}
	
	/**
	 * @return the secondaryTenderName
	 */
	public String getSecondaryTenderName() {
		return secondaryTenderName;
	}
	
	/**
	 * @param secondaryTenderName the secondaryTenderName to set
	 */
	public void setSecondaryTenderName(String secondaryTenderName) {
		setModified(this.secondaryTenderName, secondaryTenderName);
		this.secondaryTenderName = secondaryTenderName;
	}
	
	/**
	 * @return the currency
	 */
	public String getCurrency() {
		// Defaults to "USD".
		return currency;
	}
	
	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(String currency) {
		setModified(this.currency, currency);
		this.currency = currency;
	}
	
	/**
	 * @return true is unit based, otherwise false
	 */
	public boolean isUnitBased() {
		// Only a positive conversion factor makes this unit based; the default 0 and any negative
		// value mean price based.
		return (unitConversion > 0 ? true : false);
	}

	/**
	 * @return the unitConversion
	 */
	public float getUnitConversion() {
		return unitConversion;
	}

	/**
	 * @param unitConversion the unitConversion to set
	 */
	public void setUnitConversion(float unitConversion) {
		setModified(this.unitConversion, unitConversion);
		this.unitConversion = unitConversion;
	}
	
	/**
	 * @return the cardPresentOverride
	 */
	public String getCardPresentOverride() {
		return cardPresentOverride;
	}
	
	/**
	 * @param cardPresentOverride the cardPresentOverride to set
	 */
	public void setCardPresentOverride(String cardPresentOverride) {
		setModified(this.cardPresentOverride, cardPresentOverride);
		this.cardPresentOverride = cardPresentOverride;
	}
	
	/**
	 * @return the timeOut|timeOut The Timeout for Blackboard commands
	 */
	public int getTimeOut() {
		//timeOut should be something bigger than 1000 (i.e. 3000), so any smaller value can be a default value
		return ((timeOut > 999) ? timeOut : 2000);
	}
	
	/**
	 * @param timeoutValue the timeOut to set
	 */
	public void setTimeOut(int timeoutValue) {
	    // enforce min timeout				
		if(timeoutValue < 1000) {
		    // Values below 1000 ms are raised to 1000.
		    timeoutValue = 1000;
		}
	    // enforce max timeout
		if(timeoutValue > 120001) {
			// Values above 120001 are lowered to 120000; exactly 120001 is not above the limit and
			// is stored unchanged.
			timeoutValue = 120000;
		}
		// Tracks the clamped value, not the argument the caller passed.
		setModified(timeOut, timeoutValue);
		timeOut = timeoutValue;
	}
	
	/**
	 * @return the lastRunDate
	 */
	public Date getLastRunDate() {
		// Null until a scheduled task run has been recorded.
		return lastRunDate;
	}
	
	/**
	 * @param lastRunDate the lastRunDate to set
	 */
	public void setLastRunDate(Date lastRunDate) {
		setModified(this.lastRunDate, lastRunDate);
		this.lastRunDate = lastRunDate;
	}

	/**
	 * @return the offlineSchedule
	 */
	public boolean isOfflineSchedule() {
		// False by default; when true, sales are sent to Blackboard in offline batches.
		return offlineSchedule;
	}
	
	/**
	 * @param offlineSchedule the offlineSchedule to set
	 */
	public void setOfflineSchedule(boolean offlineSchedule) {
		setModified(this.offlineSchedule, offlineSchedule);
		this.offlineSchedule = offlineSchedule;
	}	
}
