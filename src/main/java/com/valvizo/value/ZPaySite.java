/*
 * Describes one print site on top of Account: its owner, region and group keys, contact and
 * address details, map coordinates, login-page labels and HTML texts, tagged with the site entity
 * type at construction. Most setters hand the old and new value to the inherited setModified
 * before storing. setCustomer, setDistanceD and setLogoImageOption store directly. Several string
 * getters swap an empty or null field for its default on read and keep that default in the field.
 * Coordinates are kept as text and parsed on demand, while distanceD, supplied from outside, is
 * the only key compareTo uses.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;
import com.valvizo.util.StrUtil;

import java.sql.Timestamp;

public class ZPaySite extends Account implements Comparable {

	private static final long serialVersionUID = -6282020467817566666L;

	/**
	 * These constants are both the initial field values and the values the matching getters
	 * restore when a field has been emptied. Changing one changes both behaviours.
	 */
	public static final String FLOOR = "0";
	public static final String LATITUDE = "43.737870";
	public static final String LONGITUDE = "-79.321140";
	public static final String NETZCOREPRINT_SERVER = "server.vendor.example";
	public static final String INSTRUCTION = "UserName";
	public static final String MESSAGE = "";
	public static final String SELECT_YOUR_PRINTER = "Select your printer";

	private int siteKey;
	private int customerKey;
	private int regionKey;
	private int groupKey;

	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String mobileNumber;
	private String email;
	private String notes;
	private boolean active = true;
	private Timestamp createdDate = new Timestamp(System.currentTimeMillis());

	/**
	 * Starts at -1 and changes only through setMobileServiceQueueNo.
	 */
	private int mobileServiceQueueNo = -1;
	private boolean inheritCustomer = true;
	private boolean printOption = false;
	private boolean showLogin = false;
	/**
	 * Initialised to the same constant that getUserName falls back to, so a new site and one whose
	 * user name was blanked read the same.
	 */
	private String userName = INSTRUCTION;
	private String password = "Password";
	private String login = "LOGIN";
	private String logout = "LOGOUT";
	private String guestLoginPrompt = "Upload a Document";
	private boolean passCodeOption = true;
	private String printName = "Release ID";
	private String passCode = "Release Code";

	/**
	 * Holds a customer object alongside customerKey. Nothing in this class keeps the two in step,
	 * so setting one leaves the other unchanged.
	 */
	private ZPayCustomer customer = null;
	private String latitude = LATITUDE;
	private String longitude = LONGITUDE;
	private String height = FLOOR;
	private String searchTags;
	/**
	 * Caches the last value parsed by getLatitudeD. It is overwritten on every call and is never
	 * read back here, so reading the field alone can be stale.
	 */
	private double latitudeD;
	private double longitudeD;
	/**
	 * Default ordering value until setDistanceD is called. A site left at this default sorts after
	 * every site given a smaller distance.
	 */
	private double distanceD = Double.parseDouble("19989000");
	private boolean global = false;
	private String serverURL = NETZCOREPRINT_SERVER;
	private boolean showGuest = true;
	private String addressLineOne;
	private String addressLineTwo;
	private String city;
	private String state;
	private String country;
	private String postalCode;
	/**
	 * Stored and returned by reference. A caller that edits the array returned by getLogoImage
	 * changes this site's image without calling any setter.
	 */
	private byte[] logoImage = null;
	private String logoImageOption;
	/**
	 * HTML markup stored raw and returned unchanged by getInstruction. Unlike the labels above, it
	 * has no read fallback, so setting it to null makes the getter return null.
	 */
	private String instruction = "<p>Welcome to the ValviZo Cloud. Print virtually any document or web page from your internet connected device.&nbsp;</p>"
			+ "<ol><li>Press the Upload a Document button on the left side of this page</li>"
			+ "<li>Upload a document or enter a URL</li>"
			+ "<li>Submit Print job</li>"
			+ "<li>Create a ReleaseID and ReleaseCode to identify your print job</li>"
			+ "<li>Press OK</li>"
			+ "<li>Walk over to the Printer located in your campus</li>"
			+ "<li>Select your job and follow prompts to pay for and release your job</li>"
			+ "</ol>"
			+ "<p><em>Note: Max file size is 5MB</em></p>";
	private String message = "<p>Thank you for using ValviZo Cloud.</p>";
	private String url = "https://www.vendor.example/";
	private String selectPrinter = SELECT_YOUR_PRINTER;
	private boolean directionEnabled = true;

	/**
	 * Setting the entity type here means every instance carries the site type before any setter
	 * runs.
	 */
	public ZPaySite() {
		setEntityType(EntityType.NetZCorePaySiteEntity);
	}

	public int getSiteKey() {
		return siteKey;
	}

	public void setSiteKey(int siteKey) {
		// this.siteKey is read as the first argument before the assignment, so setModified sees
		// the previous and new key. Moving the assignment first would pass the new key twice.
		setModified(this.siteKey, siteKey);
		this.siteKey = siteKey;
	}

	public int getCustomerKey() {
		return customerKey;
	}

	public ZPayCustomer getCustomer() {
		return customer;
	}

	public void setCustomer(ZPayCustomer customer) {
		// Assigns without calling setModified, unlike setCustomerKey, so a customer change is not
		// passed to the change tracking.
		this.customer = customer;
	}

	public void setCustomerKey(int customerKey) {
		setModified(this.customerKey, customerKey);
		this.customerKey = customerKey;
	}

	public int getRegionKey() {
		return regionKey;
	}

	public void setRegionKey(int regionKey) {
		setModified(this.regionKey, regionKey);
		this.regionKey = regionKey;
	}

	public int getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(int groupKey) {
		setModified(this.groupKey, groupKey);
		this.groupKey = groupKey;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		setModified(this.firstName, firstName);
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		setModified(this.lastName, lastName);
		this.lastName = lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		setModified(this.phoneNumber, phoneNumber);
		this.phoneNumber = phoneNumber;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		setModified(this.mobileNumber, mobileNumber);
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		setModified(this.email, email);
		this.email = email;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		setModified(this.notes, notes);
		this.notes = notes;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		setModified(this.active, active);
		this.active = active;
	}

	public String getActiveAsString() {
		return active ? "Active" : "Inactive";
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		setModified(this.createdDate, createdDate);
		this.createdDate = createdDate;
	}

	public int getMobileServiceQueueNo() {
		return mobileServiceQueueNo;
	}

	public void setMobileServiceQueueNo(int mobileServiceQueueNo) {
		setModified(this.mobileServiceQueueNo, mobileServiceQueueNo);
		this.mobileServiceQueueNo = mobileServiceQueueNo;
	}

	public boolean isInheritCustomer() {
		return inheritCustomer;
	}

	public void setInheritCustomer(boolean inheritCustomer) {
		setModified(this.inheritCustomer, inheritCustomer);
		this.inheritCustomer = inheritCustomer;
	}

	public boolean isPrintOption() {
		return printOption;
	}

	public void setPrintOption(boolean printOption) {
		setModified(this.printOption, printOption);
		this.printOption = printOption;
	}

	public boolean isShowLogin() {
		return showLogin;
	}

	public void setShowLogin(boolean showLogin) {
		setModified(this.showLogin, showLogin);
		this.showLogin = showLogin;
	}

	public String getUserName() {
		// Reading has a side effect. An empty or null userName is overwritten with INSTRUCTION in
		// the field, bypassing setModified, so after one read the field is no longer empty.
		if (StrUtil.isEmpty(userName)) {
			userName = INSTRUCTION;
		}
		return userName;
	}

	public void setUserName(String userName) {
		setModified(this.userName, userName);
		this.userName = userName;
	}

	public String getPassword() {
		// Same write-back fallback as getUserName: an emptied password reads as "Password" and
		// stays that way in the field.
		if (StrUtil.isEmpty(password))
			password = "Password";
		return password;
	}

	public void setPassword(String password) {
		setModified(this.password, password);
		this.password = password;
	}

	public String getLogin() {
		if (StrUtil.isEmpty(login))
			login = "LOGIN";
		return login;
	}

	public void setLogin(String login) {
		setModified(this.login, login);
		this.login = login;
	}

	public String getLogout() {
		if (StrUtil.isEmpty(logout))
			logout = "LOGOUT";
		return logout;
	}

	public void setLogout(String logout) {
		setModified(this.logout, logout);
		this.logout = logout;
	}

	public String getGuestLoginPrompt() {
		// An emptied prompt is restored to "Upload a Document" on read. This default matches the
		// field initialiser, so both routes yield the same text.
		if (StrUtil.isEmpty(guestLoginPrompt)) {
			guestLoginPrompt = "Upload a Document";
		}
		return guestLoginPrompt;
	}

	public void setGuestLoginPrompt(String guestLoginPrompt) {
		setModified(this.guestLoginPrompt, guestLoginPrompt);
		this.guestLoginPrompt = guestLoginPrompt;
	}

	public boolean isPassCodeOption() {
		return passCodeOption;
	}

	public void setPassCodeOption(boolean passCodeOption) {
		setModified(this.passCodeOption, passCodeOption);
		this.passCodeOption = passCodeOption;
	}

	/**
	 * No fallback here. A null or empty printName is returned as is, even though the field starts
	 * as "Release ID"; the same holds for getPassCode.
	 */
	public String getPrintName() {
		return printName;
	}

	public void setPrintName(String printName) {
		setModified(this.printName, printName);
		this.printName = printName;
	}

	public String getPassCode() {
		return passCode;
	}

	public void setPassCode(String passCode) {
		setModified(this.passCode, passCode);
		this.passCode = passCode;
	}

	/**
	 * Empty or null latitude is replaced by LATITUDE on read; getLatitudeD below reads through
	 * this getter and so applies the same fallback.
	 */
	public String getLatitude() {

		if (StrUtil.isEmpty(latitude))
			latitude = LATITUDE;
		return latitude;
	}

	public void setLatitude(String latitude) {
		setModified(this.latitude, latitude);
		this.latitude = latitude;
	}

	public String getLongitude() {
		if (StrUtil.isEmpty(longitude))
			longitude = LONGITUDE;
		return longitude;
	}

	public void setLongitude(String longitude) {
		setModified(this.longitude, longitude);
		this.longitude = longitude;
	}

	public String getHeight() {
		// An empty or null height is replaced with FLOOR on read and kept in the field.
		if (StrUtil.isEmpty(height))
			height = FLOOR;
		return height;
	}

	public void setHeight(String height) {
		setModified(this.height, height);
		this.height = height;
	}

	public String getSearchTags() {
		return searchTags;
	}

	public void setSearchTags(String searchTags) {
		setModified(this.searchTags, searchTags);
		this.searchTags = searchTags;
	}

	/**
	 * Parses the latitude from getLatitude on every call and caches it in latitudeD; an empty or
	 * null value uses the getLatitude fallback, and non-numeric text raises NumberFormatException.
	 */
	public double getLatitudeD() {

		latitudeD = Double.parseDouble(getLatitude());
		return latitudeD;
	}

	/**
	 * Mirrors getLatitudeD: parses getLongitude on every call and caches the result, e.g.
	 * "-79.321140" gives -79.32114. Non-numeric text throws NumberFormatException.
	 */
	public double getLongitudeD() {
		longitudeD = Double.parseDouble(getLongitude());
		return longitudeD;
	}

	public double getDistanceD() {
		return distanceD;
	}

	public void setDistanceD(double distanceD) {
		// Assigned without setModified, so distance updates are not reported to the change
		// tracking.
		this.distanceD = distanceD;
	}

	/**
	 * Orders sites by distanceD ascending via Double.compare. For example, 5.0 against 12.5 gives
	 * a negative result, so the 5.0 site sorts first. Double.compare places NaN after every
	 * number. Passing a non-ZPaySite throws ClassCastException, and passing null throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(Object param) {
		return Double.compare(this.getDistanceD(), ((ZPaySite) param).getDistanceD());
	}

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean global) {
		setModified(this.global, global);
		this.global = global;
	}

	public String getServerURL() {
		// An empty or null server address reverts to NETZCOREPRINT_SERVER in the field on read.
		if (StrUtil.isEmpty(serverURL))
			serverURL = NETZCOREPRINT_SERVER;
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		setModified(this.serverURL, serverURL);
		this.serverURL = serverURL;
	}

	public boolean isShowGuest() {
		return showGuest;
	}

	public void setShowGuest(boolean showGuest) {
		setModified(this.showGuest, showGuest);
		this.showGuest = showGuest;
	}

	public String getAddressLineOne() {
		return addressLineOne;
	}

	public void setAddressLineOne(String addressLineOne) {
		setModified(this.addressLineOne, addressLineOne);
		this.addressLineOne = addressLineOne;
	}

	public String getAddressLineTwo() {
		return addressLineTwo;
	}

	public void setAddressLineTwo(String addressLineTwo) {
		setModified(this.addressLineTwo, addressLineTwo);
		this.addressLineTwo = addressLineTwo;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		setModified(this.city, city);
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		setModified(this.state, state);
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		setModified(this.country, country);
		this.country = country;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		setModified(this.postalCode, postalCode);
		this.postalCode = postalCode;
	}

	/**
	 * Returns the stored array itself rather than a copy.
	 */
	public byte[] getLogoImage() {
		return logoImage;
	}

	public void setLogoImage(byte[] logoImage) {
		setModified(this.logoImage, logoImage);
		this.logoImage = logoImage;
	}

	public String getLogoImageOption() {
		return logoImageOption;
	}

	public void setLogoImageOption(String logoImageOption) {
		// Assigns without setModified, unlike the neighbouring setters.
		this.logoImageOption = logoImageOption;
	}

	/**
	 * Returns the stored HTML unchanged. There is no empty-value fallback, so a null set earlier
	 * comes back as null; getMessage, getUrl and getSelectPrinter behave the same.
	 */
	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		setModified(this.instruction, instruction);
		this.instruction = instruction;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		setModified(this.message, message);
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		setModified(this.url, url);
		this.url = url;
	}

	public String getSelectPrinter() {
		return selectPrinter;
	}

	public void setSelectPrinter(String selectPrinter) {
		setModified(this.selectPrinter, selectPrinter);
		this.selectPrinter = selectPrinter;
	}

	public boolean isDirectionEnabled() {
		return directionEnabled;
	}

	public void setDirectionEnabled(boolean directionEnabled) {
		setModified(this.directionEnabled, directionEnabled);
		this.directionEnabled = directionEnabled;
	}

}
