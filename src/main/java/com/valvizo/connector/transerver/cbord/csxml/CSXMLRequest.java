package com.valvizo.connector.transerver.cbord.csxml;

import java.sql.Timestamp;

/**
 * Holds the fields of a request to the CBORD CS Gold XML terminals.
 *
 * Notes:
 *
 * - the XML request itself is built by the CSXMLConnection class.
 */
public class CSXMLRequest
{
    private String     messageClass           = "";
    private String     code                   = "";
    private String     location               = "";
    private int        mediaEntry             = 0;
    private String     mediaValue             = "";
    private String     provider               = "";
    private long       sysTraceAuditNumber    = 0;
    private long       tranNo                 = 0;
    private String     planCode               = "";
    private String     codeMap                = "";
    private double         taxAmount          = 0.00;
    private Timestamp  tranDateTime           = null;
    private double         tranAmount         = 0.00;
    private int        localDate              = 0;
    private int        localTime              = 0;
    private int	       year			      = 0;
    private String     operator               = "";
    private String     dupCheckID             = "";
    private String     transID                = "";
    private boolean    offline                = false;


    /**
     * Get the transaction no
     */
    public long getTranNo() {
        return tranNo;
    }

    /**
     * Set the transaction no
     */
    public void setTranNo(final long value) {
        tranNo = value;
    }

    /**
     * Get the Plan code
     */
    public String getPlanCode() {
        return planCode;
    }

    /**
     * Set the Plan code
     * @param planCode plan code of at most 4 characters
     */
    public void setPlanCode(final String planCode) {
        // Null is accepted and stored; formatRequest then omits the Plan element if
        // StrUtil.isEmpty treats null as empty.
        if ( planCode != null && planCode.length() > 4 )
			throw new IllegalArgumentException("Plan Code must not be more than 4 charaters.");

		this.planCode = planCode;
    }

    /**
     * Get Code Map.
     * This optionally allows a 4 character code to be stored with a balance inquiry
     * and then returned to the cashier. This could be used, for example, to return
     * a reason code to the cashier that tells them where to send the customer for
     * assistance updating their account information.
     */
    public String getCodeMap()
    {
        return codeMap;
    }

    /**
     * Sets a reference code that can be returned to the user when certain outcomes
     * occur such as a debit denial or balance inquiry.  The code sent back to the
     * terminal is a function of the profile, account, and amount (debit only) used
     * by the system.
     *
     * @param codeMap reference code to send back to the user
     */
    public void setCodeMap(final String codeMap) {
        this.codeMap = codeMap;
    }

    /**
     * Get the taxable amount as a string
     */
    public String getTaxableAmount()  {
        return Double.toString(taxAmount);
    }

    /**
     * Set the taxable amount; it must not be negative
     */
    public void setTaxableAmount(final int taxableAmount) {
		// The int is stored as a double and reported back by getTaxableAmount in Double.toString
		// form, e.g. 5 becomes "5.0"; zero is accepted.
		if ( taxableAmount < 0.00 )
			throw new IllegalArgumentException("Taxable amount must be positive.");

		taxAmount = taxableAmount;
    }

    /**
     * Get the transmission date & time
     */
    public Timestamp getTranDateTime() {
        return tranDateTime;
    }

    /**
     * Set the transmission date & time
     */
    public void setTranDateTime(final Timestamp tranDateTime) {
        this.tranDateTime = tranDateTime;
    }

    /**
     * Get the year portion of the date value returned from the linked CBORD profile
     */
    public int getYear() {
        return year;
    }

    /**
     * Sets the year portion of the date value returned from the linked CBORD profile
     */
    public void setYear(final int year) {
        this.year = year;
    }

    /**
     * Return class value for the request expressed as a 4 digit code as defined
     * in the CBORD CS Gold XML specification
     *
     * @return a 4 digit code value
     */
    public String getMessageClass() {
        return messageClass;
    }

    /**
     * Sets the message class value for the request expressed as a 4 digit code as defined
     * in the CBORD CS Gold XML specification.
     *
     * @param messageClass message class expressed as a 4 digit value
     */
    public void setMessageClass(final String messageClass) {
        this.messageClass = messageClass;
    }

    /**
     * Get code expressed as a 6 digit code as defined in the CBORD CS Gold XML specification
     *
     * @return a 6 digit code value
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the code value for the request expressed as a 6 digit code as defined
     * in the CBORD CS Gold XML specification.  This field represents the transaction
     * type.
     *
     * @param code code expressed as a 6 digit value
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * Gets the location value defined in CBORD CS Gold
     *
     * @return location
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the location value defined in CBORD CS Gold  for the request expressed as a
     * 4 - 6 digit code.  There is no validation performed or limits on this value.
     *
     * @param location location code
     */
    public void setLocation(final String location) {
        this.location = location;
    }

    /**
     * Gets the manner in which media entry is made defined in CBORD CS Gold
     *
     * @return mediaEntry
     */
    public int getMediaEntry() {
        return mediaEntry;
    }

    /**
     * Sets the media entry value defined in CBORD CS Gold  for the request expressed as
     * a 3 digit code in the CBORD specification.  Call setMediaValue to capture the
     * actual information required to identify an account.
     * The following are valid values:
     *
     * 010 Keyboard entry
	 * 020 Swiped Card
     *
     * @param mediaEntry manner in which the media was entered
     */
    public void setMediaEntry(final int mediaEntry) {
        // Stored as an int, so leading zeros are lost here and restored when sent as three digits,
        // e.g. 20 goes out as "020".
        this.mediaEntry = mediaEntry;
    }

    /**
     * Gets the value definitive value defined in CBORD CS Gold that identifies the media
     * used for a transaction
     */
    public String getMediaValue() {
        return mediaValue;
    }

    /**
     * Sets the value definitive value defined in CBORD CS Gold that identifies the media
     * used for a transaction.  No validation is performed here.
     *
     * @param mediaValue value
     */
    public void setMediaValue(final String mediaValue) {
        this.mediaValue = mediaValue;
    }

    /**
     * Gets the value of the system provider
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Sets the value of the system provider
     * @param provider system provider
     */
    public void setProvider(final String provider) {
        this.provider = provider;
    }

    /**
     * Gets the sys trace audit number
     */
    public long getSysTraceAuditNumber() {
        return sysTraceAuditNumber;
    }

    /**
     * Sets the 6 digit sys trace audit number sent with the request
     */
    public void setSysTraceAuditNumber(final long sysTraceAuditNumber) {
        // execute overwrites this with the transaction number, so a value set beforehand is not
        // sent.
        this.sysTraceAuditNumber = sysTraceAuditNumber;
    }

    /**
     * Gets the value of the transaction amount defined in CBORD CS Gold
     */
    public double getTranAmount() {
        return tranAmount;
    }

	/**
     * Sets the value of the transaction amount; it is sent in whole pennies.
     */
    public void setTranAmount(final double tranAmount) {
        // Sent only for debits after conversion through Price.toWholePennies.
        this.tranAmount = tranAmount;
    }

	/**
     * Gets the value of the operator defined in CBORD CS Gold
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Sets the value of the operator defined in CBORD CS Gold.  The operator
     * identifier is assigned to our profile results.
     *
     * @param operator operator identifier
     */
    public void setOperator(final String operator) {
        this.operator = operator;
    }

    /**
     * Gets the duplicate check ID sent with debit requests.
     */
    public String getDupCheckID() {
        return dupCheckID;
    }

    /**
     * Sets the duplicate check ID sent with debit requests.
     *
     * @param dupCheckID duplicate check ID
     */
    public void setDupCheckID(final String dupCheckID) {
        // execute replaces this with the transaction number as text, and it is sent only with
        // codes starting with "00".
        this.dupCheckID = dupCheckID;
    }

    /**
     * Gets the transaction ID
     */
    public String getTransID() {
        return transID;
    }

    /**
     * Sets the associated transaction ID to an XML request
     * @param transID transaction ID
     */
    public void setTransID(final String transID) {
        // Sent only with codes starting with "90", where it names the transaction being committed.
        this.transID = transID;
    }

    /**
     * Returns true if we want to tag requests as Offline from CS Gold's perspective.
     */
    public boolean isOffline() {
        return offline;
    }

    /**
     * Adds an Offline element only on debit requests; other codes ignore it.
     */
    public void setOffline(final boolean offline) {
        this.offline = offline;
    }
}
