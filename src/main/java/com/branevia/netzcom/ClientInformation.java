package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Fields are bound directly by JAXB, not through the getters and setters, so logic added to an
 * accessor is skipped when XML is read or written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientInfo", propOrder = { "account1Balance", "account1Limit", "account1Unlimited", "account2Balance",
		"account2Limit", "account2Unlimited", "account3Balance", "account3Limit", "account3Unlimited",
		"account4Balance", "account4Limit", "account4Unlimited", "account5Balance", "account5Limit", "account5Unlimited",
		"address", "allowCommunicationByEmail", "allowFreePrint", "allowUndefinedDepartmentalCodes", "cardExpiryDate",
		"cardIssueDate", "cardNumber", "cardPIN", "cardStatus", "city", "clientID", "comment", "country", "customData",
		"dateOfBirth", "departments", "easyConvertAdmin", "emailAddress", "faculty", "firstName", "gradeLevel", "holdExpiry",
		"holdRegisterID", "jobTitle", "languagePreference", "lastName", "lastPlanCode", "lastRefundedMealTime",
		"lastRefundedPlanCode", "lastWebPurchaseLoginTime", "lockout", "lockoutAttempts", "mustChangePasswordAtNextLogin",
		"networkID", "pinChangeDate", "parkMember", "phoneNumber", "plan1Code", "plan1LastMealTime", "plan1StartDate",
		"plan1WeekMealCount", "plan2Code", "plan2LastMealTime", "plan2StartDate", "plan2WeekMealCount", "plan3Code",
		"plan3LastMealTime", "plan3StartDate", "plan3WeekMealCount", "postalCodeOrZIPCode", "profile", "profileName",
		"programOfStudy", "residencyStatus", "stateOrProvince", "termsAndConditionsAcceptDate",
		"termsAndConditionsAccepted", "weekDayCount" })
public class ClientInformation {

	// Every element is optional and held in a wrapper type, so an absent element leaves the field
	// null rather than zero; callers must null-check before unboxing.
	@XmlElement(name = "Account1Balance", required = false)
	protected Integer account1Balance;
	@XmlElement(name = "Account1Limit", required = false)
	protected Integer account1Limit;
	// Flag-like values travel as Short rather than Boolean, so the wire carries a number; this
	// class does not restrict which numbers are allowed.
	@XmlElement(name = "Account1Unlimited", required = false)
	protected Short account1Unlimited;
	@XmlElement(name = "Account2Balance", required = false)
	protected Integer account2Balance;
	@XmlElement(name = "Account2Limit", required = false)
	protected Integer account2Limit;
	@XmlElement(name = "Account2Unlimited", required = false)
	protected Short account2Unlimited;
	@XmlElement(name = "Account3Balance", required = false)
	protected Integer account3Balance;
	@XmlElement(name = "Account3Limit", required = false)
	protected Integer account3Limit;
	@XmlElement(name = "Account3Unlimited", required = false)
	protected Short account3Unlimited;
	@XmlElement(name = "Account4Balance", required = false)
	protected Integer account4Balance;
	@XmlElement(name = "Account4Limit", required = false)
	protected Integer account4Limit;
	@XmlElement(name = "Account4Unlimited", required = false)
	protected Short account4Unlimited;
	@XmlElement(name = "Account5Balance", required = false)
	protected Integer account5Balance;
	@XmlElement(name = "Account5Limit", required = false)
	protected Integer account5Limit;
	@XmlElement(name = "Account5Unlimited", required = false)
	protected Short account5Unlimited;
	// The Java field names do not match the XML element names in case, so the explicit name
	// attribute is what ties each field to the element it reads and writes.
	@XmlElement(name = "Address", required = false)
	protected String address;
	@XmlElement(name = "AllowCommunicationByEmail", required = false)
	protected Short allowCommunicationByEmail;
	@XmlElement(name = "AllowFreePrint", required = false)
	protected Short allowFreePrint;
	@XmlElement(name = "AllowUndefinedDepartmentalCodes", required = false)
	protected Short allowUndefinedDepartmentalCodes;
	// Dates and times use XMLGregorianCalendar so the value keeps whatever fields and timezone the
	// XML carried; an element given without a timezone stays without one.
	@XmlElement(name = "CardExpiryDate", required = false)
	protected XMLGregorianCalendar cardExpiryDate;
	@XmlElement(name = "CardIssueDate", required = false)
	protected XMLGregorianCalendar cardIssueDate;
	@XmlElement(name = "CardNumber", required = false)
	protected String cardNumber;
	// The PIN is carried as a plain String field and is written out like any other element
	// whenever this object is marshalled.
	@XmlElement(name = "CardPIN", required = false)
	protected String cardPIN;
	@XmlElement(name = "CardStatus", required = false)
	protected Short cardStatus;
	@XmlElement(name = "City", required = false)
	protected String city;
	@XmlElement(name = "ClientID", required = false)
	protected String clientID;
	@XmlElement(name = "Comment", required = false)
	protected String comment;
	@XmlElement(name = "Country", required = false)
	protected String country;
	// Nested CustomFields object; null here means the element is left out entirely, which differs
	// from an empty CustomFields that writes an element with no children.
	@XmlElement(name = "CustomData", required = false)
	protected CustomFields customData;
	@XmlElement(name = "DateOfBirth", required = false)
	protected XMLGregorianCalendar dateOfBirth;
	// Nested ClientDepartments object; as with customData, null omits the element altogether.
	@XmlElement(name = "Departments", required = false)
	protected ClientDepartments departments;
	@XmlElement(name = "EasyConvertAdmin", required = false)
	protected Short easyConvertAdmin;
	@XmlElement(name = "EmailAddress", required = false)
	protected String emailAddress;
	@XmlElement(name = "Faculty", required = false)
	protected String faculty;
	@XmlElement(name = "FirstName", required = false)
	protected String firstName;
	@XmlElement(name = "GradeLevel", required = false)
	protected String gradeLevel;
	@XmlElement(name = "HoldExpiry", required = false)
	protected XMLGregorianCalendar holdExpiry;
	@XmlElement(name = "HoldRegisterID", required = false)
	protected Integer holdRegisterID;
	@XmlElement(name = "JobTitle", required = false)
	protected String jobTitle;
	@XmlElement(name = "LanguagePreference", required = false)
	protected Short languagePreference;
	@XmlElement(name = "LastName", required = false)
	protected String lastName;
	@XmlElement(name = "LastPlanCode", required = false)
	protected Integer lastPlanCode;
	@XmlElement(name = "LastRefundedMealTime", required = false)
	protected XMLGregorianCalendar lastRefundedMealTime;
	@XmlElement(name = "LastRefundedPlanCode", required = false)
	protected Integer lastRefundedPlanCode;
	@XmlElement(name = "LastWebPurchaseLoginTime", required = false)
	protected XMLGregorianCalendar lastWebPurchaseLoginTime;
	@XmlElement(name = "Lockout", required = false)
	protected Short lockout;
	@XmlElement(name = "LockoutAttempts", required = false)
	protected Short lockoutAttempts;
	@XmlElement(name = "MustChangePasswordAtNextLogin", required = false)
	protected Short mustChangePasswordAtNextLogin;
	@XmlElement(name = "NetworkID", required = false)
	protected String networkID;
	// The field is named pinChangeDate while the accessors use PINChangeDate; because binding is
	// by field, the accessor names do not affect the XML.
	@XmlElement(name = "PINChangeDate", required = false)
	protected XMLGregorianCalendar pinChangeDate;
	// Held as a String although most yes/no style fields here are Short, so it must be compared as
	// text.
	@XmlElement(name = "ParkMember", required = false)
	protected String parkMember;
	@XmlElement(name = "PhoneNumber", required = false)
	protected String phoneNumber;
	@XmlElement(name = "Plan1Code", required = false)
	protected Integer plan1Code;
	@XmlElement(name = "Plan1LastMealTime", required = false)
	protected XMLGregorianCalendar plan1LastMealTime;
	@XmlElement(name = "Plan1StartDate", required = false)
	protected XMLGregorianCalendar plan1StartDate;
	@XmlElement(name = "Plan1WeekMealCount", required = false)
	protected Short plan1WeekMealCount;
	@XmlElement(name = "Plan2Code", required = false)
	protected Integer plan2Code;
	@XmlElement(name = "Plan2LastMealTime", required = false)
	protected XMLGregorianCalendar plan2LastMealTime;
	@XmlElement(name = "Plan2StartDate", required = false)
	protected XMLGregorianCalendar plan2StartDate;
	@XmlElement(name = "Plan2WeekMealCount", required = false)
	protected Short plan2WeekMealCount;
	@XmlElement(name = "Plan3Code", required = false)
	protected Integer plan3Code;
	@XmlElement(name = "Plan3LastMealTime", required = false)
	protected XMLGregorianCalendar plan3LastMealTime;
	@XmlElement(name = "Plan3StartDate", required = false)
	protected XMLGregorianCalendar plan3StartDate;
	@XmlElement(name = "Plan3WeekMealCount", required = false)
	protected Short plan3WeekMealCount;
	@XmlElement(name = "PostalCodeOrZIPCode", required = false)
	protected String postalCodeOrZIPCode;
	@XmlElement(name = "Profile", required = false)
	protected Short profile;
	@XmlElement(name = "ProfileName", required = false)
	protected String profileName;
	@XmlElement(name = "ProgramOfStudy", required = false)
	protected String programOfStudy;
	@XmlElement(name = "ResidencyStatus", required = false)
	protected String residencyStatus;
	@XmlElement(name = "StateOrProvince", required = false)
	protected String stateOrProvince;
	@XmlElement(name = "TermsAndConditionsAcceptDate", required = false)
	protected XMLGregorianCalendar termsAndConditionsAcceptDate;
	@XmlElement(name = "TermsAndConditionsAccepted", required = false)
	protected Short termsAndConditionsAccepted;
	// Last entry in propOrder, so it is written as the final child element.
	@XmlElement(name = "WeekDayCount", required = false)
	protected Short weekDayCount;

	/**
	 * Gets the value of the account1Balance property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAccount1Balance() {
		return account1Balance;
	}

	/**
	 * Sets the value of the account1Balance property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAccount1Balance(Integer value) {
		this.account1Balance = value;
	}

	/**
	 * Gets the value of the account1Limit property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAccount1Limit() {
		return account1Limit;
	}

	/**
	 * Sets the value of the account1Limit property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAccount1Limit(Integer value) {
		this.account1Limit = value;
	}

	/**
	 * Gets the value of the account1Unlimited property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getAccount1Unlimited() {
		return account1Unlimited;
	}

	/**
	 * Sets the value of the account1Unlimited property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setAccount1Unlimited(Short value) {
		this.account1Unlimited = value;
	}

	/**
	 * Gets the value of the account2Balance property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAccount2Balance() {
		return account2Balance;
	}

	/**
	 * Sets the value of the account2Balance property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAccount2Balance(Integer value) {
		this.account2Balance = value;
	}

	/**
	 * Gets the value of the account2Limit property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAccount2Limit() {
		return account2Limit;
	}

	/**
	 * Sets the value of the account2Limit property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAccount2Limit(Integer value) {
		this.account2Limit = value;
	}

	/**
	 * Gets the value of the account2Unlimited property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getAccount2Unlimited() {
		return account2Unlimited;
	}

	/**
	 * Sets the value of the account2Unlimited property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setAccount2Unlimited(Short value) {
		this.account2Unlimited = value;
	}

	/**
	 * Gets the value of the account3Balance property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAccount3Balance() {
		return account3Balance;
	}

	/**
	 * Sets the value of the account3Balance property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAccount3Balance(Integer value) {
		this.account3Balance = value;
	}

	/**
	 * Gets the value of the account3Limit property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAccount3Limit() {
		return account3Limit;
	}

	/**
	 * Sets the value of the account3Limit property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAccount3Limit(Integer value) {
		this.account3Limit = value;
	}

	/**
	 * Gets the value of the account3Unlimited property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getAccount3Unlimited() {
		return account3Unlimited;
	}

	/**
	 * Sets the value of the account3Unlimited property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setAccount3Unlimited(Short value) {
		this.account3Unlimited = value;
	}

	/**
	 * Gets the value of the account4Balance property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAccount4Balance() {
		return account4Balance;
	}

	/**
	 * Sets the value of the account4Balance property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAccount4Balance(Integer value) {
		this.account4Balance = value;
	}

	/**
	 * Gets the value of the account4Limit property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAccount4Limit() {
		return account4Limit;
	}

	/**
	 * Sets the value of the account4Limit property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAccount4Limit(Integer value) {
		this.account4Limit = value;
	}

	/**
	 * Gets the value of the account4Unlimited property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getAccount4Unlimited() {
		return account4Unlimited;
	}

	/**
	 * Sets the value of the account4Unlimited property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setAccount4Unlimited(Short value) {
		this.account4Unlimited = value;
	}

	/**
	 * Gets the value of the account5Balance property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAccount5Balance() {
		return account5Balance;
	}

	/**
	 * Sets the value of the account5Balance property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAccount5Balance(Integer value) {
		this.account5Balance = value;
	}

	/**
	 * Gets the value of the account5Limit property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAccount5Limit() {
		return account5Limit;
	}

	/**
	 * Sets the value of the account5Limit property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAccount5Limit(Integer value) {
		this.account5Limit = value;
	}

	/**
	 * Gets the value of the account5Unlimited property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getAccount5Unlimited() {
		return account5Unlimited;
	}

	/**
	 * Sets the value of the account5Unlimited property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setAccount5Unlimited(Short value) {
		this.account5Unlimited = value;
	}

	/**
	 * Gets the value of the address property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Sets the value of the address property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAddress(String value) {
		this.address = value;
	}

	/**
	 * Gets the value of the allowCommunicationByEmail property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getAllowCommunicationByEmail() {
		return allowCommunicationByEmail;
	}

	/**
	 * Sets the value of the allowCommunicationByEmail property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setAllowCommunicationByEmail(Short value) {
		this.allowCommunicationByEmail = value;
	}

	/**
	 * Gets the value of the allowFreePrint property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getAllowFreePrint() {
		return allowFreePrint;
	}

	/**
	 * Sets the value of the allowFreePrint property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setAllowFreePrint(Short value) {
		this.allowFreePrint = value;
	}

	/**
	 * Gets the value of the allowUndefinedDepartmentalCodes property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getAllowUndefinedDepartmentalCodes() {
		return allowUndefinedDepartmentalCodes;
	}

	/**
	 * Sets the value of the allowUndefinedDepartmentalCodes property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setAllowUndefinedDepartmentalCodes(Short value) {
		this.allowUndefinedDepartmentalCodes = value;
	}

	/**
	 * Gets the value of the cardExpiryDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getCardExpiryDate() {
		return cardExpiryDate;
	}

	/**
	 * Sets the value of the cardExpiryDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setCardExpiryDate(XMLGregorianCalendar value) {
		this.cardExpiryDate = value;
	}

	/**
	 * Gets the value of the cardIssueDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getCardIssueDate() {
		return cardIssueDate;
	}

	/**
	 * Sets the value of the cardIssueDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setCardIssueDate(XMLGregorianCalendar value) {
		this.cardIssueDate = value;
	}

	/**
	 * Gets the value of the cardNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * Sets the value of the cardNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCardNumber(String value) {
		this.cardNumber = value;
	}

	/**
	 * Gets the value of the cardPIN property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCardPIN() {
		return cardPIN;
	}

	/**
	 * Sets the value of the cardPIN property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCardPIN(String value) {
		this.cardPIN = value;
	}

	/**
	 * Gets the value of the cardStatus property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getCardStatus() {
		return cardStatus;
	}

	/**
	 * Sets the value of the cardStatus property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setCardStatus(Short value) {
		this.cardStatus = value;
	}

	/**
	 * Gets the value of the city property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCity() {
		return city;
	}

	/**
	 * Sets the value of the city property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCity(String value) {
		this.city = value;
	}

	/**
	 * Gets the value of the clientID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClientID() {
		return clientID;
	}

	/**
	 * Sets the value of the clientID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setClientID(String value) {
		this.clientID = value;
	}

	/**
	 * Gets the value of the comment property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Sets the value of the comment property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setComment(String value) {
		this.comment = value;
	}

	/**
	 * Gets the value of the country property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Sets the value of the country property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCountry(String value) {
		this.country = value;
	}

	/**
	 * Gets the value of the customData property.
	 * 
	 * @return possible object is {@link CustomFields }
	 * 
	 */
	public CustomFields getCustomData() {
		return customData;
	}

	/**
	 * Sets the value of the customData property.
	 * 
	 * @param value
	 *            allowed object is {@link CustomFields }
	 * 
	 */
	public void setCustomData(CustomFields value) {
		this.customData = value;
	}

	/**
	 * Gets the value of the dateOfBirth property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * Sets the value of the dateOfBirth property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateOfBirth(XMLGregorianCalendar value) {
		this.dateOfBirth = value;
	}

	/**
	 * Gets the value of the departments property.
	 * 
	 * @return possible object is {@link ClientDepartments }
	 * 
	 */
	public ClientDepartments getDepartments() {
		return departments;
	}

	/**
	 * Sets the value of the departments property.
	 * 
	 * @param value
	 *            allowed object is {@link ClientDepartments }
	 * 
	 */
	public void setDepartments(ClientDepartments value) {
		this.departments = value;
	}

	/**
	 * Gets the value of the easyConvertAdmin property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getEasyConvertAdmin() {
		return easyConvertAdmin;
	}

	/**
	 * Sets the value of the easyConvertAdmin property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setEasyConvertAdmin(Short value) {
		this.easyConvertAdmin = value;
	}

	/**
	 * Gets the value of the emailAddress property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Sets the value of the emailAddress property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEmailAddress(String value) {
		this.emailAddress = value;
	}

	/**
	 * Gets the value of the faculty property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFaculty() {
		return faculty;
	}

	/**
	 * Sets the value of the faculty property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFaculty(String value) {
		this.faculty = value;
	}

	/**
	 * Gets the value of the firstName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Sets the value of the firstName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFirstName(String value) {
		this.firstName = value;
	}

	/**
	 * Gets the value of the gradeLevel property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGradeLevel() {
		return gradeLevel;
	}

	/**
	 * Sets the value of the gradeLevel property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGradeLevel(String value) {
		this.gradeLevel = value;
	}

	/**
	 * Gets the value of the holdExpiry property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getHoldExpiry() {
		return holdExpiry;
	}

	/**
	 * Sets the value of the holdExpiry property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setHoldExpiry(XMLGregorianCalendar value) {
		this.holdExpiry = value;
	}

	/**
	 * Gets the value of the holdRegisterID property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getHoldRegisterID() {
		return holdRegisterID;
	}

	/**
	 * Sets the value of the holdRegisterID property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setHoldRegisterID(Integer value) {
		this.holdRegisterID = value;
	}

	/**
	 * Gets the value of the jobTitle property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJobTitle() {
		return jobTitle;
	}

	/**
	 * Sets the value of the jobTitle property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJobTitle(String value) {
		this.jobTitle = value;
	}

	/**
	 * Gets the value of the languagePreference property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getLanguagePreference() {
		return languagePreference;
	}

	/**
	 * Sets the value of the languagePreference property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setLanguagePreference(Short value) {
		this.languagePreference = value;
	}

	/**
	 * Gets the value of the lastName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Sets the value of the lastName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLastName(String value) {
		this.lastName = value;
	}

	/**
	 * Gets the value of the lastPlanCode property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getLastPlanCode() {
		return lastPlanCode;
	}

	/**
	 * Sets the value of the lastPlanCode property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setLastPlanCode(Integer value) {
		this.lastPlanCode = value;
	}

	/**
	 * Gets the value of the lastRefundedMealTime property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLastRefundedMealTime() {
		return lastRefundedMealTime;
	}

	/**
	 * Sets the value of the lastRefundedMealTime property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLastRefundedMealTime(XMLGregorianCalendar value) {
		this.lastRefundedMealTime = value;
	}

	/**
	 * Gets the value of the lastRefundedPlanCode property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getLastRefundedPlanCode() {
		return lastRefundedPlanCode;
	}

	/**
	 * Sets the value of the lastRefundedPlanCode property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setLastRefundedPlanCode(Integer value) {
		this.lastRefundedPlanCode = value;
	}

	/**
	 * Gets the value of the lastWebPurchaseLoginTime property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLastWebPurchaseLoginTime() {
		return lastWebPurchaseLoginTime;
	}

	/**
	 * Sets the value of the lastWebPurchaseLoginTime property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLastWebPurchaseLoginTime(XMLGregorianCalendar value) {
		this.lastWebPurchaseLoginTime = value;
	}

	/**
	 * Gets the value of the lockout property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getLockout() {
		return lockout;
	}

	/**
	 * Sets the value of the lockout property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setLockout(Short value) {
		this.lockout = value;
	}

	/**
	 * Gets the value of the lockoutAttempts property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getLockoutAttempts() {
		return lockoutAttempts;
	}

	/**
	 * Sets the value of the lockoutAttempts property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setLockoutAttempts(Short value) {
		this.lockoutAttempts = value;
	}

	/**
	 * Gets the value of the mustChangePasswordAtNextLogin property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getMustChangePasswordAtNextLogin() {
		return mustChangePasswordAtNextLogin;
	}

	/**
	 * Sets the value of the mustChangePasswordAtNextLogin property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setMustChangePasswordAtNextLogin(Short value) {
		this.mustChangePasswordAtNextLogin = value;
	}

	/**
	 * Gets the value of the networkID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNetworkID() {
		return networkID;
	}

	/**
	 * Sets the value of the networkID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNetworkID(String value) {
		this.networkID = value;
	}

	/**
	 * Gets the value of the pinChangeDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPINChangeDate() {
		// The accessor name differs in case from the field; reflection tools that pair getters
		// with fields by name will not match them.
		return pinChangeDate;
	}

	/**
	 * Sets the value of the pinChangeDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPINChangeDate(XMLGregorianCalendar value) {
		this.pinChangeDate = value;
	}

	/**
	 * Gets the value of the parkMember property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParkMember() {
		return parkMember;
	}

	/**
	 * Sets the value of the parkMember property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setParkMember(String value) {
		this.parkMember = value;
	}

	/**
	 * Gets the value of the phoneNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Sets the value of the phoneNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPhoneNumber(String value) {
		this.phoneNumber = value;
	}

	/**
	 * Gets the value of the plan1Code property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getPlan1Code() {
		return plan1Code;
	}

	/**
	 * Sets the value of the plan1Code property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setPlan1Code(Integer value) {
		this.plan1Code = value;
	}

	/**
	 * Gets the value of the plan1LastMealTime property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPlan1LastMealTime() {
		return plan1LastMealTime;
	}

	/**
	 * Sets the value of the plan1LastMealTime property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPlan1LastMealTime(XMLGregorianCalendar value) {
		this.plan1LastMealTime = value;
	}

	/**
	 * Gets the value of the plan1StartDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPlan1StartDate() {
		return plan1StartDate;
	}

	/**
	 * Sets the value of the plan1StartDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPlan1StartDate(XMLGregorianCalendar value) {
		this.plan1StartDate = value;
	}

	/**
	 * Gets the value of the plan1WeekMealCount property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getPlan1WeekMealCount() {
		return plan1WeekMealCount;
	}

	/**
	 * Sets the value of the plan1WeekMealCount property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setPlan1WeekMealCount(Short value) {
		this.plan1WeekMealCount = value;
	}

	/**
	 * Gets the value of the plan2Code property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getPlan2Code() {
		return plan2Code;
	}

	/**
	 * Sets the value of the plan2Code property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setPlan2Code(Integer value) {
		this.plan2Code = value;
	}

	/**
	 * Gets the value of the plan2LastMealTime property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPlan2LastMealTime() {
		return plan2LastMealTime;
	}

	/**
	 * Sets the value of the plan2LastMealTime property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPlan2LastMealTime(XMLGregorianCalendar value) {
		this.plan2LastMealTime = value;
	}

	/**
	 * Gets the value of the plan2StartDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPlan2StartDate() {
		return plan2StartDate;
	}

	/**
	 * Sets the value of the plan2StartDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPlan2StartDate(XMLGregorianCalendar value) {
		this.plan2StartDate = value;
	}

	/**
	 * Gets the value of the plan2WeekMealCount property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getPlan2WeekMealCount() {
		return plan2WeekMealCount;
	}

	/**
	 * Sets the value of the plan2WeekMealCount property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setPlan2WeekMealCount(Short value) {
		this.plan2WeekMealCount = value;
	}

	/**
	 * Gets the value of the plan3Code property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getPlan3Code() {
		return plan3Code;
	}

	/**
	 * Sets the value of the plan3Code property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setPlan3Code(Integer value) {
		this.plan3Code = value;
	}

	/**
	 * Gets the value of the plan3LastMealTime property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPlan3LastMealTime() {
		return plan3LastMealTime;
	}

	/**
	 * Sets the value of the plan3LastMealTime property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPlan3LastMealTime(XMLGregorianCalendar value) {
		this.plan3LastMealTime = value;
	}

	/**
	 * Gets the value of the plan3StartDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPlan3StartDate() {
		return plan3StartDate;
	}

	/**
	 * Sets the value of the plan3StartDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPlan3StartDate(XMLGregorianCalendar value) {
		this.plan3StartDate = value;
	}

	/**
	 * Gets the value of the plan3WeekMealCount property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getPlan3WeekMealCount() {
		return plan3WeekMealCount;
	}

	/**
	 * Sets the value of the plan3WeekMealCount property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setPlan3WeekMealCount(Short value) {
		this.plan3WeekMealCount = value;
	}

	/**
	 * Gets the value of the postalCodeOrZIPCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPostalCodeOrZIPCode() {
		return postalCodeOrZIPCode;
	}

	/**
	 * Sets the value of the postalCodeOrZIPCode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPostalCodeOrZIPCode(String value) {
		this.postalCodeOrZIPCode = value;
	}

	/**
	 * Gets the value of the profile property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getProfile() {
		return profile;
	}

	/**
	 * Sets the value of the profile property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setProfile(Short value) {
		this.profile = value;
	}

	/**
	 * Gets the value of the profileName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * Sets the value of the profileName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProfileName(String value) {
		this.profileName = value;
	}

	/**
	 * Gets the value of the programOfStudy property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProgramOfStudy() {
		return programOfStudy;
	}

	/**
	 * Sets the value of the programOfStudy property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProgramOfStudy(String value) {
		this.programOfStudy = value;
	}

	/**
	 * Gets the value of the residencyStatus property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getResidencyStatus() {
		return residencyStatus;
	}

	/**
	 * Sets the value of the residencyStatus property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setResidencyStatus(String value) {
		this.residencyStatus = value;
	}

	/**
	 * Gets the value of the stateOrProvince property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStateOrProvince() {
		return stateOrProvince;
	}

	/**
	 * Sets the value of the stateOrProvince property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStateOrProvince(String value) {
		this.stateOrProvince = value;
	}

	/**
	 * Gets the value of the termsAndConditionsAcceptDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getTermsAndConditionsAcceptDate() {
		return termsAndConditionsAcceptDate;
	}

	/**
	 * Sets the value of the termsAndConditionsAcceptDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setTermsAndConditionsAcceptDate(XMLGregorianCalendar value) {
		this.termsAndConditionsAcceptDate = value;
	}

	/**
	 * Gets the value of the termsAndConditionsAccepted property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getTermsAndConditionsAccepted() {
		return termsAndConditionsAccepted;
	}

	/**
	 * Sets the value of the termsAndConditionsAccepted property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setTermsAndConditionsAccepted(Short value) {
		this.termsAndConditionsAccepted = value;
	}

	/**
	 * Gets the value of the weekDayCount property.
	 * 
	 * @return possible object is {@link Short }
	 * 
	 */
	public Short getWeekDayCount() {
		return weekDayCount;
	}

	/**
	 * Sets the value of the weekDayCount property.
	 * 
	 * @param value
	 *            allowed object is {@link Short }
	 * 
	 */
	public void setWeekDayCount(Short value) {
		this.weekDayCount = value;
	}

}
