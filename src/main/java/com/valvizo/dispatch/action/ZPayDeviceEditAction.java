/*
 * Prepares a device record for an edit view, gated by the logged-in user's membership access
 * codes. authorize rejects users who are not admins or who lack read access to all four listed
 * codes. It then sets the allowSave and allowDelete flags that isAllowSave and isAllowDelete
 * report. execute reads the device key from the request and either loads that device or starts an
 * empty one. It then hands the device and an isSiteAdmin flag to the view as request attributes.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.value.ZPayDevice;

public class ZPayDeviceEditAction extends AccountBaseAction {

	/**
	 * Request parameter and attribute names for the device form; within this class only ZPAY_KEY
	 * and ZPAY_DEVICE are used.
	 */
	public static final String ZPAY_CUSTOMER_KEY = "zPayDeviceCustomerKey";
	public static final String ZPAY_REGION_KEY = "zPayDeviceRegionKey";
	public static final String ZPAY_GROUP_KEY = "zPayDeviceGroupKey";
	public static final String ZPAY_SITE_KEY = "zPayDeviceSiteKey";
	public static final String ZPAY_RESELLER_KEY  = "zPayDeviceResellerKey";
	public static final String ZPAY_VENDOR_KEY  = "zPayDeviceVendorKey";
	public static final String ZPAY_MODEL_KEY = "zPayDeviceModelID";
	public static final String ZPAY_EXT_PMT_DEVICE_KEY  = "zPayDeviceExtPmtDeviceKey";

	public static final String ZPAY_KEY = "zPayDeviceKey";
	public static final String ZPAY_FIRST_NAME = "zPayDeviceFirstName";
	public static final String ZPAY_LAST_NAME = "zPayDeviceLastName";
	public static final String ZPAY_PHONE_NUMBER = "zPayDevicePhoneNumber";
	public static final String ZPAY_MOBILE_NUMBER = "zPayDeviceMobileNumber";
	public static final String ZPAY_EMAIL = "zPayDeviceEmail";
	public static final String ZPAY_NOTES = "zPayDeviceNotes";
	public static final String ZPAY_ACTIVE = "zPayDeviceActive";
	public static final String ZPAY_SEARCH = "_search_zpay_Device_data_key";
	public static final String ZPAY_DEVICE = "zPayDevice";
	public static final String ZPAY_MAC = "zPayDeviceMac";
	public static final String ZPAY_SERIAL = "zPayDeviceSerial";
	public static final String ZPAY_LATITUDE = "zPayDeviceLatitude";
	public static final String ZPAY_LONGITUDE = "zPayDeviceLongitude";
	public static final String ZPAY_HEIGHT = "zPayDeviceHeight";
	public static final String ZPAY_ADDR_ONE = "zPayDeviceAddrOne";
	public static final String ZPAY_ADDR_TWO = "zPayDeviceAddrTwo";
	public static final String ZPAY_CITY = "zPayDeviceCity";
	public static final String ZPAY_STATE = "zPayDeviceState";
	public static final String ZPAY_COUNTRY = "zPayDeviceCountry";
	public static final String ZPAY_POSTALCODE = "zPayDevicePostalCode";
	public static final String MOBILE_PRINT_QUEUE_NO_KEY = "deviceMobilePrintQueueNo";
	public static final String ZPAY_EXPIRY_DATE = "zPayDeviceExpiryDate";
	public static final String ZPAY_DIRECTION = "zPayDeviceDirection";
	public static final String ZPAY_MAX_FILE_SIZE = "zPayDeviceMaxFileSize";
	public static final String ZPAY_COPIES = "zPayDeviceCopies";
	public static final String ZPAY_PAGES = "zPayDevicePages";
	public static final String ZPAY_COLOR = "zPayDeviceColor";
	public static final String ZPAY_DUPLEX = "zPayDeviceDuplex";
	public static final String ZPAY_DUPLEX_AS_DEFAULT = "zPayDeviceDuplexAsDefault";
	public static final String ZPAY_GUEST_AUTO_UPLOAD = "zPayDeviceGuestAutoUpload";
	public static final String ZPAY_PDF_OUTPUT_ONLY = "zPayDevicePdfOutputOnly";
	public static final String ZPAY_ALPHANUM = "zPayDeviceAlphaNum";
	public static final String ZPAY_MINPASSCODE = "zPayDeviceMinPassCode";
	public static final String ZPAY_PRINTVENDOR = "zPayDevicePrintVendor";
	public static final String ZPAY_COLOR_AS_DEFAULT = "zPayDeviceColorAsDefault";
	
	/**
	 * Search-field counterparts of the names above; none are referenced in this class.
	 */
	public static final String ZPAY_CUSTOMER_KEY_SEARCH = "zPayDeviceCustomerKeySearch";
	public static final String ZPAY_REGION_KEY_SEARCH = "zPayDeviceRegionKeySearch";
	public static final String ZPAY_GROUP_KEY_SEARCH = "zPayDeviceGroupKeySearch";
	public static final String ZPAY_SITE_KEY_SEARCH = "zPayDeviceSiteKeySearch";
	public static final String ZPAY_RESELLER_KEY_SEARCH  = "zPayDeviceResellerKeySearch";
	public static final String ZPAY_VENDOR_KEY_SEARCH  = "zPayDeviceVendorKeySearch";
	public static final String ZPAY_MODEL_KEY_SEARCH  = "zPayDeviceModelKeySearch";
	public static final String ZPAY_EXT_PMT_DEVICE_KEY_SEARCH  = "zPayDeviceExtPmtDeviceKeySearch";
	public static final String ZPAY_MAC_SEARCH = "zPayDeviceMacSearch";
	public static final String ZPAY_SERIAL_SEARCH = "zPayDeviceSerialSearch";
	public static final String ZPAY_ACTIVE_SEARCH = "zPayDeviceActiveSearch";
	public static final String ZPAY_ACTIVE_SINCE_SEARCH = "zPayDeviceActiveSinceSearch";
	public static final String ZPAY_NAME_SEARCH = "zPayDeviceNameSearch";
	public static final String ZPAY_PRINTER_NAME_SEARCH = "zPayPrinterNameSearch";
	public static final String ZPAY_EXPIRY_DATE_SEARCH = "zPayEpiryDateSearch";
	

	/**
	 * Both flags stay false until authorize grants them, so isAllowSave and isAllowDelete report
	 * false before that call.
	 */
	private boolean allowSave;
	private boolean allowDelete;

	public ZPayDeviceEditAction() {
		super();
	}

	@Override
	protected ACLCode getACLCode() {
		// This is the code given to the base class; authorize below checks other codes directly.
		return ACLCode.SYSTEM_POLICY;
	}

	@Override
	public boolean isAllowSave() {
		return this.allowSave;

	}

	@Override
	public boolean isAllowDelete() {
		return this.allowDelete;
	}

	/**
	 * Returns false for a missing token, a non-admin membership, or a membership with read access
	 * to none of the four codes. For example, an admin with only CASHIER_ROLE read passes, but
	 * gets neither save nor delete.
	 */
	public boolean authorize() {

		ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
		if ( loggedInUserToken == null )
			return false;

		if ( !loggedInUserToken.getMembership().isAdmin() )
			return false;

		// Read access to any one of the four codes is enough to pass.
		if ( !loggedInUserToken.getMembership().hasReadAccess(
				ACLCode.VALVIZO_USERS )
				&& !loggedInUserToken.getMembership().hasReadAccess(
						ACLCode.CASHIER_ROLE )
				&& !loggedInUserToken.getMembership().hasReadAccess(
						ACLCode.SITE_ADMIN ) 
				&& !loggedInUserToken.getMembership().hasReadAccess(
						ACLCode.SUPPORT_ADMIN ) )
			return false;

		// Save needs write access to ADMIN_USERS, SITE_ADMIN or SUPPORT_ADMIN.
		this.allowSave = loggedInUserToken.getMembership().hasWriteAccess(
				ACLCode.ADMIN_USERS )
				|| loggedInUserToken.getMembership().hasWriteAccess(ACLCode.SITE_ADMIN)
				|| loggedInUserToken.getMembership().hasWriteAccess(ACLCode.SUPPORT_ADMIN);
		// Delete is narrower than save: a user with SITE_ADMIN write can save but not delete.
		this.allowDelete = loggedInUserToken.getMembership().hasWriteAccess(
				ACLCode.ADMIN_USERS );

		return true;
	}

	/**
	 * Every request is accepted; no field checks are made here.
	 */
	public boolean validate() {

		return true;
	}

	@SuppressWarnings("unchecked")
	public Dispatchable execute() {
		
		// Stays null if loading throws, so the view then receives a null device attribute.
		ZPayDevice zPayDevice = null;
		
		try {
	 
			// A key of -1 means a new device is being created
			int zpayKey = -1;
			// With no key parameter, or an explicit "-1", the request is treated as a new device.
			// A non-numeric value makes parseInt throw NumberFormatException, which the catch
			// below reports.
			if ( getWebRequestData().hasParameter( ZPAY_KEY ) )
				zpayKey = Integer.parseInt( getWebRequestData().getParameter( ZPAY_KEY ) );

	 
			if ( zpayKey == -1 ) {
				// A device that does not exist yet cannot be deleted, so this overrides what
				// authorize granted.
				this.allowDelete = false;
				zPayDevice = new ZPayDevice();

	 
			} else {

	 
				// If this returns null, the getKey call below throws NullPointerException, and the
				// catch reports it as a retrieval error.
				zPayDevice = new ZPayDeviceDataBean().getZPayDevice(zpayKey);
		

				// Records this edit page in the session under a label built from the account ID.
				// For key 42 the URI carries "zPayDeviceKey=42" and the label reads "zPayDevice: "
				// followed by the account ID.
				getWebContext().getSession().rememberView(
								getActionURI(ZPayDeviceEditAction.class,
								ZPAY_KEY + "=" + zPayDevice.getKey()),
						ZPAY_DEVICE + ": " + zPayDevice.getAccountID());
			}
		} catch (Exception ex) {
			// The error is shown as a message rather than stopping the request, so the view is
			// still returned.
			getActionMessage().addToNegativeContent(
					"Error retrieving netZPay entry: " + ex.getMessage(), ex);
		}
		
		// True for a user who can read SITE_ADMIN but lacks write access to ADMIN_USERS. Read
		// SITE_ADMIN with ADMIN_USERS write gives false.
		boolean isSiteAdmin = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(
				ACLCode.SITE_ADMIN )
				&& !getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(
						ACLCode.ADMIN_USERS );

		getWebRequestData().setAttribute( "isSiteAdmin", isSiteAdmin );

		getWebRequestData().setAttribute( ZPAY_DEVICE, zPayDevice );
		
		// New and existing devices share this one view.
		return WebView.zPayDeviceView;

	}	

}
