/*
 * Holds a device record: integer links to vendor, reseller, customer, region, group, site and
 * model, contact and address details, location, and a set of option flags and limits. Several
 * getters fill in missing values on first read and store them without calling setModified. An
 * empty notes field becomes a random eight-digit number, and the serial, MAC address and account
 * ID are derived from notes, so all four agree once notes is set. Devices sort by distanceD,
 * supplied through setDistanceD. Latitude and longitude are kept as strings and parsed on every
 * read of their double forms.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;
import com.valvizo.util.StrUtil;

public class ZPayDevice extends Account implements Comparable
{
	private final static long serialVersionUID = -6282020471817566666L;

	private int deviceKey;
	/**
	 * The link keys start at -1 until set; deviceKey has no initializer and so starts at 0.
	 */
	private int vendorKey = -1;
	private int resellerKey = -1;
	private int customerKey = -1;
	private int regionKey = -1;
	private int groupKey = -1;
	private int siteKey = -1;
	private int modelKey = -1;
	private String macAddress = null;
	private String ipAddress = null;
	private String serial = null;
	private int externalDeviceKey = -1;
	private String firstName = null;
	private String lastName = null;
	private String phoneNumber = null;
	private String mobileNumber = null;
	private String email = null;
	private boolean active = true;
	private String notes = null;
	private String latitude = null;
	private String longitude = null;
	/**
	 * Starts as "0", and getHeight restores "0" if the field is later emptied.
	 */
	private String height = "0";

	/**
	 * Hold the last parsed latitude and longitude; they are rewritten on every call to
	 * getLatitudeD or getLongitudeD and are not read anywhere else here.
	 */
	private double latitudeD;
	private double longitudeD;
	/**
	 * Held as a boxed Double; compareTo unboxes it, so a null here makes comparison throw
	 * NullPointerException. setDistanceD does not call setModified, so distance changes bypass
	 * change tracking.
	 */
	private Double distanceD = Double.parseDouble( "19989000"); // approx. half the perhiphery of earth 

	private String addressLineOne;
	private String addressLineTwo;
	private String city;
	private String state;
	private String country;
	private String postalCode;
	private int mobileServiceQueueNo = -1;

	private java.sql.Timestamp createdDate = new java.sql.Timestamp( System.currentTimeMillis());
	
	/**
	 * Set at construction to the current time plus a fixed offset of 1471228928 milliseconds;
	 * setExpiryDate replaces it.
	 */
	private java.sql.Timestamp expiryDate = new java.sql.Timestamp( System.currentTimeMillis() + 1471228928L);	
	
	private boolean directionEnabled = true;
	
	private boolean copiesEnabled = false;
	private boolean pageRangeEnabled = false;
	private boolean colorEnabled = false;
	private boolean duplexEnabled = false;
	
	private boolean alphanumeric = false;
	/**
	 * Starts at 3; getMinPassCode turns a stored 0 into 6.
	 */
	private int minPassCode = 3;
	

	/**
	 * Starts at 5; getMaxFileSize never returns less than 5.
	 */
	private int maxFileSize = 5;
	
	private boolean printVendor = false;
	private boolean duplexAsDefault  = false;
	private boolean guestAutoUpload = false;
	
	private boolean pdfOutputOnly = true;
	private boolean colorAsDefault = true;
	
	public ZPayDevice()
	{
		// Only the entity type is set here; every other field keeps its declared default.
		setEntityType( EntityType.NetZCorePayDeviceEntity);
	}
	
	
 	public int getDeviceKey() {
		return deviceKey;
	}
	public void setDeviceKey(int deviceKey) {
		// setModified must run while this.deviceKey still holds the old value, so the call comes
		// before the assignment.
		setModified( this.deviceKey, deviceKey);
		this.deviceKey = deviceKey;
	}
	
	
	public int getVendorKey() {
		return vendorKey;
	}
	public void setVendorKey(int vendorKey) {
		setModified( this.vendorKey, vendorKey);
		this.vendorKey = vendorKey;
	}
	
	
	public int getResellerKey() {
		return resellerKey;
	}
	public void setResellerKey(int resellerKey) {
		setModified( this.resellerKey, resellerKey);
		this.resellerKey = resellerKey;
	}
	
	
	public int getCustomerKey() {
		return customerKey;
	}
	public void setCustomerKey(int customerKey) {
		setModified( this.customerKey, customerKey);
		this.customerKey = customerKey;
	}
	
	
	public int getRegionKey() {
		return regionKey;
	}
	public void setRegionKey(int regionKey) {
		setModified( this.regionKey, regionKey);
		this.regionKey = regionKey;
	}
	
	
	public int getGroupKey() {
		return groupKey;
	}
	public void setGroupKey(int groupKey) {
		setModified( this.groupKey, groupKey);
		this.groupKey = groupKey;
	}
	
	
	public int getSiteKey() {
		return siteKey;
	}
	public void setSiteKey(int siteKey) {
		setModified( this.siteKey, siteKey);
		this.siteKey = siteKey;
	}
	
	
	public int getModelKey() {
		return modelKey;
	}
	public void setModelKey(int modelKey) {
		setModified( this.modelKey, modelKey);
		this.modelKey = modelKey;
	}
	
	public String getMacAddress() 
	{
		// When empty, the address is built as "11:22:33:" and, if notes has exactly eight
		// characters, they are appended as four colon-separated pairs. For notes "12345678" the
		// result is "11:22:33:12:34:56:78", while notes of any other length leave only the prefix.
		// The built value is stored without setModified and later calls return it unchanged, even
		// if notes changes.
		if( StrUtil.isEmpty( macAddress))
		{
			macAddress = "11:22:33:";
			
			// The first getNotes call may generate notes; later calls read the stored value, so
			// all four pairs come from the same number.
			if( getNotes().length() == 8)
				macAddress += getNotes().substring( 0, 2) + ":" + getNotes().substring( 2, 4) + ":" + getNotes().substring( 4, 6) + ":" + getNotes().substring( 6, 8);

			// A built value longer than 45 characters is cut to its first 44.
			if( macAddress.length() > 45)
				macAddress = macAddress.substring( 0, 44);
		}
		
		return macAddress;
	}
	
	public void setMacAddress(String macAddress) {
		setModified( this.macAddress, macAddress);
		this.macAddress = macAddress;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		setModified( this.ipAddress, ipAddress);
		this.ipAddress = ipAddress;
	}
	
	public String getSerial() 
	{
		// When empty, the serial is "112233" followed by notes. With notes "12345678" this gives
		// the 14-character "11223312345678", which is within the 15-character limit. Like the MAC
		// address, the derived serial is stored without setModified and does not follow later
		// changes to notes.
		if( StrUtil.isEmpty( serial))
		{
			serial = "112233" + getNotes(); 
			
			// A built value longer than 15 characters keeps only its first 14.
			if( serial.length() > 15)
				serial = serial.substring( 0, 14);
		}
		
		return serial;
	}
	
	public void setSerial(String serial) {
		setModified( this.serial, serial);
		this.serial = serial;
	}
	public int getExternalDeviceKey() {
		return externalDeviceKey;
	}
	public void setExternalDeviceKey(int externalDeviceID) {
		// The old field value is passed first here as in the other setters, even though the
		// parameter has a different name from the field.
		setModified( externalDeviceKey, externalDeviceID);
		externalDeviceKey = externalDeviceID;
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
		return active ? "Active" : "Inactive";
	}
	
	public String getNotes()
	{
		// An empty notes field is replaced by a fresh generateDeviceID value and stored, so later
		// reads, the serial, the MAC address and the account ID all see the same number. This
		// assignment bypasses setModified.
		if( StrUtil.isEmpty( notes))
		{
			notes = Integer.toString( generateDeviceID());
		}
		
		return notes;
	}
	
	
	public void setNotes(String notes) 
	{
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
	
	public void setLatitude(String latitude) {
		setModified( this.latitude, latitude);
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		setModified( this.longitude, longitude);
		this.longitude = longitude;
	}

	public String getHeight() {
		// An emptied height reads back as "0" and the field keeps that value.
		if( StrUtil.isEmpty( height))
			height = "0";
		
		return height;
	}

	public void setHeight(String height) {
		setModified( this.height, height);
		this.height = height;
	}

	public double getLatitudeD() {
		
		// The latitude string is parsed on every call and the result is cached in latitudeD.
		// Double.parseDouble throws NullPointerException for a null latitude and
		// NumberFormatException for non-numeric text.
		latitudeD = Double.parseDouble( latitude);
		
		return latitudeD;
	}

	public double getLongitudeD() {
		
		// Same parsing as getLatitudeD, applied to the longitude string.
		longitudeD = Double.parseDouble( longitude);
		
		return longitudeD;
	}

	public Double getDistanceD() {
		return distanceD;
	}

	public void setDistanceD(Double distanceD) {
		this.distanceD = distanceD;
	}

	@Override
	public int compareTo(Object b) 
	{
		// Orders devices by ascending distanceD, so a nearer device sorts first. The cast throws
		// ClassCastException if b is not a ZPayDevice. A device whose distance was never set keeps
		// the 19989000 default and sorts after any device with a smaller distance.
		return Double.compare( getDistanceD(), ((ZPayDevice)b).getDistanceD());
	}
	
	public String getAddressLineOne() {
		return addressLineOne;
	}


	public void setAddressLineOne(String addressLineOne) {
		setModified( this.addressLineOne, addressLineOne);
		this.addressLineOne = addressLineOne;
	}


	public String getAddressLineTwo() {
		return addressLineTwo;
	}


	public void setAddressLineTwo(String addressLineTwo) {
		setModified( this.addressLineTwo, addressLineTwo);
		this.addressLineTwo = addressLineTwo;
	}


	public String getCity() {
		return city;
	}


	public void setCity(String city) {
		setModified( this.city, city);
		this.city = city;
	}


	public String getState() {
		return state;
	}


	public void setState(String state) {
		setModified( this.state, state);
		this.state = state;
	}


	public String getCountry() {
		return country;
	}


	public void setCountry(String country) {
		setModified( this.country, country);
		this.country = country;
	}


	public String getPostalCode() {
		return postalCode;
	}


	public void setPostalCode(String postalCode) {
		setModified( this.postalCode, postalCode);
		this.postalCode = postalCode;
	}


	public int getMobileServiceQueueNo() {
		return mobileServiceQueueNo;
	}


	public void setMobileServiceQueueNo(int mobileServiceQueueNo) {
		setModified( this.mobileServiceQueueNo, mobileServiceQueueNo);
		this.mobileServiceQueueNo = mobileServiceQueueNo;
	}
	
	public int generateDeviceID()
	{
		// Math.random() lies in [0, 1), so the expression spans [10000000, 99999999.99...] and the
		// cast truncates it to 10000000 through 99999999. The result always has eight digits,
		// which matches the eight-character case in getMacAddress. Two devices can receive the
		// same number.
		return (int) (Math.random() * 90000000 + 10000000);

	}

	@Override
	public String getAccountID()
	{
		// An empty account ID from the base class is filled with notes, which may be generated at
		// this point. The value goes through setAccountID rather than a direct field write.
		if( StrUtil.isEmpty( super.getAccountID()))
			setAccountID( getNotes());
		
		return super.getAccountID();
	}


	public java.sql.Timestamp getExpiryDate() {
		return expiryDate;
	}


	public void setExpiryDate(java.sql.Timestamp expiryDate) {
		setModified( this.expiryDate, expiryDate);
		this.expiryDate = expiryDate;
	}


	public boolean isDirectionEnabled() {
		return directionEnabled;
	}


	public void setDirectionEnabled(boolean directionEnabled) {
		setModified( this.directionEnabled, directionEnabled);
		this.directionEnabled = directionEnabled;
	}


	public boolean isCopiesEnabled() {
		return copiesEnabled;
	}


	public void setCopiesEnabled(boolean copiesEnabled) {
		setModified( this.copiesEnabled, copiesEnabled);
		this.copiesEnabled = copiesEnabled;
	}


	public boolean isPageRangeEnabled() {
		return pageRangeEnabled;
	}


	public void setPageRangeEnabled(boolean pageRangeEnabled) {
		setModified( this.pageRangeEnabled, pageRangeEnabled);
		this.pageRangeEnabled = pageRangeEnabled;
	}


	public boolean isColorEnabled() {
		return colorEnabled;
	}


	public void setColorEnabled(boolean colorEnabled) {
		setModified( this.colorEnabled, colorEnabled);
		this.colorEnabled = colorEnabled;
	}


	public boolean isDuplexEnabled() {
		return duplexEnabled;
	}


	public void setDuplexEnabled(boolean duplexEnabled) {
		setModified( this.duplexEnabled, duplexEnabled);
		this.duplexEnabled = duplexEnabled;
	}


	public boolean isAlphanumeric() {
		return alphanumeric;
	}


	public void setAlphanumeric(boolean alphanumeric) {
		setModified( this.alphanumeric, alphanumeric);
		this.alphanumeric = alphanumeric;
	}


	public int getMinPassCode() {
		// Only exactly 0 is replaced, by 6, and the replacement is stored without setModified;
		// negative values pass through unchanged.
		if( minPassCode == 0)
			minPassCode = 6;
		
		return minPassCode;
	}


	public void setMinPassCode(int minPassCode) {
		setModified( this.minPassCode, minPassCode);
		this.minPassCode = minPassCode;
	}


	public int getMaxFileSize() 
	{
		// Any stored value below 5 is raised to 5 and kept; for example, after setMaxFileSize(2)
		// this getter returns 5, and setModified sees only the 2.
		if( maxFileSize < 5)
			maxFileSize = 5;

		return maxFileSize;
	}


	public void setMaxFileSize(int maxFileSize) {
		setModified( this.maxFileSize, maxFileSize);
		this.maxFileSize = maxFileSize;
	}


	public boolean isPrintVendor() {
		return printVendor;
	}


	public void setPrintVendor(boolean printVendor) {
		setModified( this.printVendor, printVendor);
		this.printVendor = printVendor;
	}


	public boolean isDuplexAsDefault() {
		return duplexAsDefault;
	}


	public void setDuplexAsDefault(boolean duplexAsDefault) {
		setModified( this.duplexAsDefault, duplexAsDefault);
		this.duplexAsDefault = duplexAsDefault;
	}


	public boolean isGuestAutoUpload() {
		return guestAutoUpload;
	}


	public void setGuestAutoUpload(boolean guestAutoUpload) {
		setModified( this.guestAutoUpload, guestAutoUpload);
		this.guestAutoUpload = guestAutoUpload;
	}


	public boolean isPdfOutputOnly() {
		return pdfOutputOnly;
	}


	public void setPdfOutputOnly(boolean pdfOutputOnly) {
		setModified( this.pdfOutputOnly, pdfOutputOnly);
		this.pdfOutputOnly = pdfOutputOnly;
	}


	public boolean isColorAsDefault() {
		return colorAsDefault;
	}


	public void setColorAsDefault(boolean colorAsDefault) {
		setModified( this.colorAsDefault, colorAsDefault);
		this.colorAsDefault = colorAsDefault;
	}
	
}
