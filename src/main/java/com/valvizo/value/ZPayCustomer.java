/*
 * Holds a customer record together with the text labels its sign-in screens show, and tags itself
 * with the customer entity type when built. Every setter passes the field's current value and the
 * new one to setModified before overwriting the field. The getters for user name, password, login,
 * logout and guest login prompt replace a value that StrUtil.isEmpty reports as empty with the
 * matching constant and keep it. Print name, pass code and site-select prompt are returned exactly
 * as set.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;
import com.valvizo.util.StrUtil;

public class ZPayCustomer extends Account
{
 	private final static long serialVersionUID = -6282020463817566666L;

 	/**
 	 * Default label texts: each label field below starts with one of these, and five of them
 	 * (USERNAME, PASSWORD, LOGIN, LOGOUT, GUEST_LOGIN) also serve as fallbacks in the getters.
 	 */
 	public static final String USERNAME = "UserName";
 	public static final String PASSWORD = "Password";
 	public static final String LOGIN = "LOGIN";
 	public static final String LOGOUT = "LOGOUT";
 	public static final String GUEST_LOGIN = "Upload a Document";
 	public static final String GUEST_PRINTNAME = "Release ID";	
 	public static final String GUEST_PASSCODE = "Release Code";
 	public static final String SITE_SELECT_PROMPT = "Select Your Branch";
   	
 	/**
 	 * No initializer, so the key reads 0 until setCustomerKey is called.
 	 */
 	private int customerKey; 
 	private String firstName = null;
 	private String lastName = null;
 	private String phoneNumber = null;
 	private String mobileNumber = null;
	private String email = null;
	private String notes = null;
 	private boolean active = true;
 	/**
 	 * Stamped with the wall-clock time at construction; setCreatedDate replaces it.
 	 */
 	private java.sql.Timestamp createdDate = new java.sql.Timestamp( System.currentTimeMillis());
 	private boolean printOption = false;
 	private boolean showLogin = false; 
 	private String userName = USERNAME;
 	private String password = PASSWORD;
 	private String login = LOGIN;
 	private String logout = LOGOUT;
 	private String guestLoginPrompt = GUEST_LOGIN;
 	private boolean passCodeOption = true;
 	private String printName = GUEST_PRINTNAME;
 	private String passCode = GUEST_PASSCODE;
 	private String siteSelect = SITE_SELECT_PROMPT;
 	
 	
 	public ZPayCustomer()
	{
		// Only the entity type is set here, so every other field keeps its declared default.
		setEntityType( EntityType.NetZCorePayCustomerEntity);
	}

 	public int getCustomerKey() {
		return customerKey;
	}
	public void setCustomerKey(int customerKey) {
		// setModified must run while this.customerKey still holds the old value; swapping these
		// two lines would hand it the new value twice.
		setModified( this.customerKey, customerKey);
		this.customerKey = customerKey;
	}
 	
 	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		setModified( this.firstName, firstName);
		this.firstName = firstName;
	}
	
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		setModified( this.lastName, lastName);
		this.lastName = lastName;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		setModified( this.phoneNumber, phoneNumber);
		this.phoneNumber = phoneNumber;
	}
	
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		setModified( this.mobileNumber, mobileNumber);
		this.mobileNumber = mobileNumber;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		setModified( this.email, email);
		this.email = email;
	}
	
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		setModified( this.notes, notes);
		this.notes = notes;
	}
	
	public java.sql.Timestamp getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(java.sql.Timestamp createdDate) {
		setModified( this.createdDate, createdDate);
		this.createdDate = createdDate;
	}

	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		setModified( this.active, active);
		this.active = active;
	}
	
	public String getActiveAsString()
	{
		// Display text for the flag: true gives "Active", false gives "Inactive".
		return active ? "Active" : "Inactive";
	}

	public boolean isPrintOption() {
		return printOption;
	}

	public void setPrintOption(boolean printOption) {
		setModified( this.printOption, printOption);
		this.printOption = printOption;
	}

	public boolean isShowLogin() {
		return showLogin;
	}

	public void setShowLogin(boolean showLogin) {
		setModified( this.showLogin, showLogin);
		this.showLogin = showLogin;
	}
	
	public String getUserName() 
	{
		// An empty value is replaced by USERNAME and written straight into the field, not through
		// setUserName, so restoring the default is not passed to setModified.
		if( StrUtil.isEmpty( userName))
			userName = USERNAME;
		
		return userName;
	}
	
	public void setUserName(String userName) 
	{
		setModified( this.userName, userName);
		this.userName = userName;
	}
	
	public String getPassword() 
	{
		// Same fallback rule as getUserName, restoring PASSWORD without calling setModified.
		if( StrUtil.isEmpty( password))
			password = PASSWORD;
			
		return password;
	}

	public void setPassword(String password) 
	{
		setModified( this.password, password);
		this.password = password;
	}
	
	public String getLogin() 
	{
		// Same fallback rule, restoring LOGIN.
		if( StrUtil.isEmpty( login))
			login = LOGIN;
		
		return login;
	}

	public void setLogin(String login) 
	{
		setModified( this.login, login);
		this.login = login;
	}

	public String getLogout() 
	{
		// Same fallback rule, restoring LOGOUT.
		if( StrUtil.isEmpty( logout))
			logout = LOGOUT;
		
		return logout;
	}

	public void setLogout(String logout) 
	{
		setModified( this.logout, logout);
		this.logout = logout;
	}

	public String getGuestLoginPrompt() 
	{
		// Same fallback rule, restoring GUEST_LOGIN.
		if( StrUtil.isEmpty( guestLoginPrompt))
			guestLoginPrompt = GUEST_LOGIN;
		
		return guestLoginPrompt;
	}

	public void setGuestLoginPrompt(String guestLoginPrompt) 
	{
		setModified( this.guestLoginPrompt, guestLoginPrompt);
		this.guestLoginPrompt = guestLoginPrompt;
	}

	public boolean isPassCodeOption() {
		return passCodeOption;
	}

	public void setPassCodeOption(boolean passCodeOption) {
		setModified( this.passCodeOption, passCodeOption);
		this.passCodeOption = passCodeOption;
	}

	/**
	 * No fallback here: a null or empty value set by a caller is returned unchanged, unlike the
	 * label getters above.
	 */
	public String getPrintName() {
		return printName;
	}

	public void setPrintName(String printName) {
		setModified( this.printName, printName);
		this.printName = printName;
	}

	/**
	 * Also returned as stored; GUEST_PASSCODE is only the initial value.
	 */
	public String getPassCode() {
		return passCode;
	}

	public void setPassCode(String passCode) {
		setModified( this.passCode, passCode);
		this.passCode = passCode;
	}

	public String getSiteSelectPrompt() {
		return siteSelect;
	}

	/**
	 * Writes the siteSelect field, whose initial value is SITE_SELECT_PROMPT; the getter applies
	 * no fallback.
	 */
	public void setSiteSelectPrompt(String siteSelect) {
		setModified( this.siteSelect, siteSelect);
		this.siteSelect = siteSelect;
	}
	
}
