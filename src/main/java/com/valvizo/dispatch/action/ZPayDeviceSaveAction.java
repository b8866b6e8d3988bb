/*
 * Processes one submitted device form. authorize checks the logged-in member's admin rights and
 * fills allowSave, which isAllowSave returns. validate checks the request parameters, stopping at
 * the first failed check. execute then does one of three things: it copies a stored device into a
 * blank form, flags a device as deleted after a second Delete press, or fills the device from the
 * page with fillFromPage and persists it. A member is treated as a site admin when they have read
 * access to SITE_ADMIN but no write access to ADMIN_USERS. validate, fillFromPage and copyDevice
 * each work this out the same way, and it decides whether the account ID and the device's
 * identifying fields are checked and written.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ZPayDevice;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * action to save a netZPay action
 *
 */
public class ZPayDeviceSaveAction extends BaseEditSaveAction {

	/** 
	 * Handles Copy Action when pressing Copy button 
	 */
	public static final String COPY_ACTION = "copyDeviceAction";
	/**
	 * Set only in authorize, and only for admin tokens; otherwise it stays false, so isAllowSave
	 * reports false until authorize has run.
	 */
	private boolean allowSave;

	/**
	 * @return account is allowed to be saved
	 */
	@Override
	public boolean isAllowSave() {
		return allowSave;
	}

	/**
	 * @return ACLCode that is used for authorization/editing
	 */
	@Override
	protected ACLCode getACLCode() {
		return ACLCode.SYSTEM_POLICY;
	}

	/**
	 * @return true if the user is authorized to complete the action.
	 */
	@Override
	public boolean authorize() {

		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		// Called for every request before the token is examined, even when no user is logged in.
		determineSaveDeleteAccess();

		// Only admin members can be authorized; a null token or a non-admin member falls through
		// to the final false.
		if (token != null && token.getMembership().isAdmin()) {
			// allowSave is true when the member holds write access to any one of the three admin
			// codes, whether or not they can write SYSTEM_POLICY.
			allowSave = token.getMembership().hasWriteAccess(
							ACLCode.ADMIN_USERS)
					|| token.getMembership().hasWriteAccess(ACLCode.SITE_ADMIN)
					|| token.getMembership().hasWriteAccess(ACLCode.SUPPORT_ADMIN);
			WebRequestData reqData = getWebRequestData();
			// Delete is judged solely on delete access to SYSTEM_POLICY; the admin write rights
			// that set allowSave do not grant it.
			if (DeleteButtonTag.isPressed(reqData)) {
				return token.getMembership().hasDeleteAccess(getACLCode());
			} else {

				// Any one grant suffices: write access to SYSTEM_POLICY, Save pressed with
				// allowSave, or Copy pressed with SITE_ADMIN or SUPPORT_ADMIN write access. The
				// ".x" suffix matches the coordinate parameter an HTML image button submits. For
				// example, a member with only SUPPORT_ADMIN write access who presses Save passes
				// through allowSave.
				return token.getMembership().hasWriteAccess(getACLCode())
						|| (SaveButtonTag.isPressed(getWebRequestData()) && allowSave)
						|| (	getWebRequestData().hasParameter(COPY_ACTION+".x") &&
								( token.getMembership().hasWriteAccess(ACLCode.SITE_ADMIN)
								|| token.getMembership().hasWriteAccess(ACLCode.SUPPORT_ADMIN)));
			}
		}
		return false;
	}

	/**
	 * @return true if the user has validated the data correctly.
	 */
	@Override
	public boolean validate() {
		WebRequestData reqData = getWebRequestData();

		Validator v = new Validator();
		boolean isSiteAdmin = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(
							 ACLCode.SITE_ADMIN)
							&& !getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(
									ACLCode.ADMIN_USERS);
		// Site admins skip the account, customer, vendor, reseller, site, MAC and serial checks;
		// the notes, coordinates and print-driver checks below apply to everyone.
		if(!isSiteAdmin){
			String accountID = reqData.getParameter("accountID");
			v.check(!StrUtil.isEmpty(accountID), "A name needs to be specified.");
			// Each check runs only while no error has been recorded, so the user is shown only the
			// first problem found.
			if(!v.hasErrors()){
				v.check(reqData.hasParameter(
								"zPayDeviceCustomerKey"), "A customer needs to be specified.");
			}

			if (!v.hasErrors()) {
				v.check(reqData.hasParameter(
								"zPayDeviceVendorKey"), "A vendor needs to be specified.");
			}

			if (!v.hasErrors()) {
				v.check(reqData.hasParameter(
								"zPayDeviceResellerKey"), "A reseller or an agent needs to be specified.");
			}

			if (!v.hasErrors()) {
				v.check(reqData.hasParameter(
								"zPayDeviceSiteKey"), "A Site needs to be specified.");
			}

			// The MAC address must be present and longer than five characters after trimming. For
			// example, "AB:CD" (5) fails and "AB:CD:E" (7) passes. A missing parameter fails
			// through the else branch.
			if (!v.hasErrors() && reqData.hasParameter("zPayDeviceMac")) {
				String macAddress = reqData.getParameter(
						"zPayDeviceMac");
				v.check(macAddress != null && macAddress.trim().length() > 5 ,
						"A valid MAC Address to be specified.");
			}else if (!v.hasErrors()){
				v.check(false,
						"A valid MAC Address to be specified.");
			}

			// Same rule as the MAC address: present, and longer than five characters after
			// trimming.
			if (!v.hasErrors() && reqData.hasParameter("zPayDeviceSerial")) {
				String serialNumber = reqData.getParameter("zPayDeviceSerial");
				v.check(serialNumber != null && serialNumber.trim().length() > 5,
						"A valid serial number to be specified.");
			}else if (!v.hasErrors()){
				v.check(false,
						"A valid serial number to be specified.");
			}
		}

		// The notes parameter is validated under the name "Printer Name". The length test uses the
		// trimmed value but the cut is taken from the raw value: 200 trimmed characters or fewer
		// are kept whole, while longer input keeps its first 199 characters. Only emptiness
		// matters to the checks below.
		String printerName = null;

			if(reqData.hasParameter("zPayDeviceNotes")){
				if(reqData.getParameter("zPayDeviceNotes").trim().length() < 201){
					printerName = reqData.getParameter("zPayDeviceNotes");
				}else{
					printerName = reqData.getParameter(
							"zPayDeviceNotes").substring(0, 199);
				}
			}

			// The first check rejects a missing parameter; the second rejects a value
			// StrUtil.isEmpty considers empty.
			if (!v.hasErrors()) {
				v.check(reqData.hasParameter("zPayDeviceNotes"),
						"Printer Name must be specified");
			}
			if (!v.hasErrors()) {
				v.check(!StrUtil.isEmpty(printerName),
						"Printer Name must be specified");
			}

		String latitude = null;
		String longititude = null;


			// Latitude and longitude follow the notes pattern with a limit of 30 trimmed
			// characters, so longer input keeps its first 29. They are then checked for presence
			// and non-emptiness.
			if(reqData.hasParameter("zPayDeviceLatitude")){
				if(reqData.getParameter("zPayDeviceLatitude").trim().length() < 31){
					latitude = reqData.getParameter("zPayDeviceLatitude");
				}else{
					latitude = reqData.getParameter(
							"zPayDeviceLatitude").substring(0, 29);
				}
			}

			if(reqData.hasParameter("zPayDeviceLongitude")){
				if(reqData.getParameter("zPayDeviceLongitude").trim().length() < 31){
					longititude = reqData.getParameter("zPayDeviceLongitude");
				}else{
					longititude = reqData.getParameter(
							"zPayDeviceLongitude").substring(0, 29);
				}
			}

			if (!v.hasErrors()) {
				v.check(reqData.hasParameter("zPayDeviceLatitude"),
						"Latitude must be specified. Please obtain the GPS coordinates from maps.google.com");
			}
			if (!v.hasErrors()) {
				v.check(!StrUtil.isEmpty(latitude),
						"Latitude must be specified. Please obtain the GPS coordinates from maps.google.com");
			}
			if (!v.hasErrors()) {
				v.check(reqData.hasParameter("zPayDeviceLongitude"),
						"Longitude must be specified. Please obtain the GPS coordinates from maps.google.com");
			}
			if (!v.hasErrors()) {
				v.check(!StrUtil.isEmpty(longititude),
						"Longitude must be specified. Please obtain the GPS coordinates from maps.google.com");
			}

		// A queue value of "-1" means no print driver was chosen. The check reduces to pdfOnly or
		// a queue other than "-1". For example, with PDF Output Only unticked and the queue at
		// "-1", validation fails.
		String mobileQueue = reqData.getParameter("deviceMobilePrintQueueNo");
		boolean pdfOnly = reqData.hasParameter("zPayDevicePdfOutputOnly");
		if (!v.hasErrors()) {
			v.check(pdfOnly || (!pdfOnly && !mobileQueue.equals("-1")),
					"Print Driver must be specified when PDF Output Only option is not selected");
		}

		return checkValidator(v);
	}

	/**
	 * This method fills the ZPayDevice object value by value with request
	 * data from the webpage. In particular, this method does not persist the
	 * ZPayDevice object. This is the job of the execute method.
	 * 
	 * Please do not persist an object in this method.
	 * <P> 
	 * @pre ZPayDevice object is not null
	 * @param zPay - the ZPayDevice to fill with information from
	 * the webrequest.
	 * @param reqData - the page data from the page.
	 */
	public void fillFromPage(ZPayDevice zPay, WebRequestData reqData) {
		// Site admins leave the device's existing account ID untouched.
		boolean isSiteAdmin = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(
							 ACLCode.SITE_ADMIN)
							&& !getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(
									ACLCode.ADMIN_USERS);
		if(!isSiteAdmin){
			zPay.setAccountID(reqData.getParameter("accountID"));
		}

		// The updating user is recorded on every fill, whether or not any field changed.
		zPay.setUpdateByUserID(getWebContext().getLoggedInUserToken().
					getValviZoUser().getAccountID());

		// Text fields are kept as sent when their trimmed length is under the limit, and cut
		// otherwise. The limits are: names 30 (cut to 29), phone and mobile 20 (cut to 19), email
		// 65 (cut to 64) and notes 200 (cut to 199). For example, a 40-character first name
		// becomes its first 29 characters. An absent parameter leaves the existing value
		// unchanged.
		if(reqData.hasParameter("zPayDeviceFirstName")){
			if(reqData.getParameter("zPayDeviceFirstName").trim().length() < 31){
				zPay.setFirstName(reqData.getParameter("zPayDeviceFirstName"));
			}else{
				zPay.setFirstName(reqData.getParameter("zPayDeviceFirstName").substring(0, 29));
			}
		}
		if(reqData.hasParameter("zPayDeviceLastName")){
			if(reqData.getParameter("zPayDeviceLastName").trim().length() < 31){
				zPay.setLastName(reqData.getParameter("zPayDeviceLastName"));
			}else{
				zPay.setLastName(reqData.getParameter("zPayDeviceLastName").substring(0, 29));
			}
		}
		if(reqData.hasParameter("zPayDevicePhoneNumber")){
			if(reqData.getParameter("zPayDevicePhoneNumber").trim().length() < 21){
				zPay.setPhoneNumber(reqData.getParameter("zPayDevicePhoneNumber"));
			}else{
				zPay.setPhoneNumber(reqData.getParameter("zPayDevicePhoneNumber").substring(0, 19));
			}
		}
		if(reqData.hasParameter("zPayDeviceMobileNumber")){
			if(reqData.getParameter("zPayDeviceMobileNumber").trim().length() < 21){
				zPay.setMobileNumber(reqData.getParameter("zPayDeviceMobileNumber"));
			}else{
				zPay.setMobileNumber(reqData.getParameter("zPayDeviceMobileNumber").substring(0, 19));
			}
		}
		if(reqData.hasParameter("zPayDeviceEmail")){
			if(reqData.getParameter("zPayDeviceEmail").trim().length() < 66){
				zPay.setEmail(reqData.getParameter("zPayDeviceEmail"));
			}else{
				zPay.setEmail(reqData.getParameter("zPayDeviceEmail").substring(0, 64));
			}
		}
		if(reqData.hasParameter("zPayDeviceNotes")){
			if(reqData.getParameter("zPayDeviceNotes").trim().length() < 201){
				zPay.setNotes(reqData.getParameter("zPayDeviceNotes"));
			}else{
				zPay.setNotes(reqData.getParameter("zPayDeviceNotes").substring(0, 199));
			}
		}

		// Key fields use Integer.parseInt without a guard, so non-numeric input throws out of
		// fillFromPage. When called from execute, that exception is reported as a persist failure.
		if(reqData.hasParameter("zPayDeviceCustomerKey")){
			zPay.setCustomerKey(Integer.parseInt(
							reqData.getParameter("zPayDeviceCustomerKey")));
		}

		if(reqData.hasParameter("zPayDeviceRegionKey")){
			zPay.setRegionKey(Integer.parseInt(
								reqData.getParameter("zPayDeviceRegionKey")));
		}

		if(reqData.hasParameter("zPayDeviceGroupKey")){
			zPay.setGroupKey(Integer.parseInt(
								reqData.getParameter("zPayDeviceGroupKey")));
		}

		if(reqData.hasParameter("zPayDeviceSiteKey")){
			zPay.setSiteKey(Integer.parseInt(
							reqData.getParameter("zPayDeviceSiteKey")));
		}

		if(reqData.hasParameter("zPayDeviceVendorKey")){
			zPay.setVendorKey(Integer.parseInt(
							reqData.getParameter("zPayDeviceVendorKey")));
		}

		if(reqData.hasParameter("zPayDeviceResellerKey")){
			zPay.setResellerKey(Integer.parseInt(
							reqData.getParameter("zPayDeviceResellerKey")));
		}

		if(reqData.hasParameter("zPayDeviceModelID")){
			zPay.setModelKey(Integer.parseInt(
							reqData.getParameter("zPayDeviceModelID")));
		}

		// Checkbox-style flags are true when the parameter is present and false when it is absent,
		// because browsers do not submit unticked checkboxes.
		if(reqData.hasParameter("zPayDeviceActive")){
			zPay.setActive(true);
		} else{
			zPay.setActive(false);
		}

		// MAC and serial are stored untrimmed and uncapped here; only validate enforces their
		// length.
		if(reqData.hasParameter("zPayDeviceMac")){
			zPay.setMacAddress(
					reqData.getParameter("zPayDeviceMac"));
		}

		if(reqData.hasParameter("zPayDeviceSerial")){
			zPay.setSerial(
					reqData.getParameter("zPayDeviceSerial"));
		}
		if(reqData.hasParameter("zPayDeviceExtPmtDeviceKey")){
			zPay.setExternalDeviceKey(Integer.parseInt(
					reqData.getParameter("zPayDeviceExtPmtDeviceKey")));
		}

		// A non-numeric queue number is silently ignored, so the device keeps its previous queue.
		if (reqData.hasParameter("deviceMobilePrintQueueNo")) {
			String strQueue = reqData.getParameter("deviceMobilePrintQueueNo");
			try {
				int nQueue = Integer.parseInt(strQueue);
				zPay.setMobileServiceQueueNo(nQueue);
			}
			catch (Exception ex) {
				
			}
		}

		// These use the same 30-character rule as validate, so the stored coordinates match the
		// values that were checked.
		if(reqData.hasParameter("zPayDeviceLatitude")){
			if(reqData.getParameter("zPayDeviceLatitude").trim().length() < 31){
				zPay.setLatitude(reqData.getParameter("zPayDeviceLatitude"));
			}else{
				zPay.setLatitude(reqData.getParameter("zPayDeviceLatitude").substring(0, 29));
			}
		}
		if(reqData.hasParameter("zPayDeviceLongitude")){
			if(reqData.getParameter("zPayDeviceLongitude").trim().length() < 31){
				zPay.setLongitude(reqData.getParameter("zPayDeviceLongitude"));
			}else{
				zPay.setLongitude(reqData.getParameter("zPayDeviceLongitude").substring(0, 29));
			}
		}

		// Unlike the fields above, an absent height, address, city, state, country or postal code
		// clears the stored value to null. Height uses the 30/29 rule; each address line is kept
		// under 254 trimmed characters and otherwise cut to 252.
		if(reqData.hasParameter("zPayDeviceHeight")){
			if(reqData.getParameter("zPayDeviceHeight").trim().length() < 31){
				zPay.setHeight(reqData.getParameter("zPayDeviceHeight"));
			}else{
				zPay.setHeight(reqData.getParameter("zPayDeviceHeight").substring(0, 29));
			}
		}else{
			zPay.setHeight(null);
		}

		if(reqData.hasParameter("zPayDeviceAddrOne")){
			if(reqData.getParameter("zPayDeviceAddrOne").trim().length() < 254){
				zPay.setAddressLineOne(reqData.getParameter("zPayDeviceAddrOne"));
			}else{
				zPay.setAddressLineOne(reqData.getParameter("zPayDeviceAddrOne").substring(0, 252));
			}
		}else{
			zPay.setAddressLineOne(null);
		}

		if(reqData.hasParameter("zPayDeviceAddrTwo")){
			if(reqData.getParameter("zPayDeviceAddrTwo").trim().length() < 254){
				zPay.setAddressLineTwo(reqData.getParameter("zPayDeviceAddrTwo"));
			}else{
				zPay.setAddressLineTwo(reqData.getParameter("zPayDeviceAddrTwo").substring(0, 252));
			}
		}else{
			zPay.setAddressLineTwo(null);
		}

		if(reqData.hasParameter("zPayDeviceCity")){
			// City and country are kept under 127 trimmed characters; longer input keeps its first
			// 125.
			if(reqData.getParameter("zPayDeviceCity").trim().length() < 127){
				zPay.setCity(reqData.getParameter("zPayDeviceCity"));
			}else{
				zPay.setCity(reqData.getParameter("zPayDeviceCity").substring(0, 125));
			}
		}else{
			zPay.setCity(null);
		}

		if(reqData.hasParameter("zPayDeviceState")){
			// State keeps at most three characters: "Ohio" has a trimmed length of 4 and becomes
			// "Ohi".
			if(reqData.getParameter("zPayDeviceState").trim().length() < 4){
				zPay.setState(reqData.getParameter("zPayDeviceState"));
			}else{
				zPay.setState(reqData.getParameter("zPayDeviceState").substring(0, 3));
			}
		}else{
			zPay.setState(null);
		}

		if(reqData.hasParameter("zPayDeviceCountry")){
			if(reqData.getParameter("zPayDeviceCountry").trim().length() < 127){
				zPay.setCountry(reqData.getParameter("zPayDeviceCountry"));
			}else{
				zPay.setCountry(reqData.getParameter("zPayDeviceCountry").substring(0, 125));
			}
		}else{
			zPay.setCountry(null);
		}

		if(reqData.hasParameter("zPayDevicePostalCode")){
			// Postal codes of up to 10 trimmed characters are kept; longer input keeps its first
			// 10.
			if(reqData.getParameter("zPayDevicePostalCode").trim().length() < 11){
				zPay.setPostalCode(reqData.getParameter("zPayDevicePostalCode"));
			}else{
				zPay.setPostalCode(reqData.getParameter("zPayDevicePostalCode").substring(0, 10));
			}
		}else{
			zPay.setPostalCode(null);
		}

		// The expiry date is read from getWebRequestData() rather than the reqData argument. A
		// parse failure leaves the existing expiry unchanged and adds the error text to the
		// positive message content.
		if(getWebRequestData().hasParameter("zPayDeviceExpiryDate")){
			try {
				String dateString = getWebRequestData().getParameter("zPayDeviceExpiryDate");
				Calendar expiryCal = CalendarUtil.parseDateToCalendar(dateString);
				Timestamp expiryDate = DateUtil.cal2Timestamp(expiryCal);
				zPay.setExpiryDate(expiryDate);
			} catch (Exception ex) {
				getActionMessage().addToPositiveContent(
										"Error determining Expiry date: " + ex.getMessage());
			}
		}

		if(reqData.hasParameter("zPayDeviceDirection")){
			zPay.setDirectionEnabled(true);
		} else{
			zPay.setDirectionEnabled(false);
		}

		// A non-numeric maximum file size is ignored and the previous value kept.
		if(reqData.hasParameter("zPayDeviceMaxFileSize")){
			String maxFileSize = reqData.getParameter("zPayDeviceMaxFileSize");
			try {
				int nFileSize = Integer.parseInt(maxFileSize);
				zPay.setMaxFileSize(nFileSize);
			}
			catch (Exception ex) {
				
			}
		}

		if(reqData.hasParameter("zPayDeviceCopies")){
			zPay.setCopiesEnabled(true);
		} else{
			zPay.setCopiesEnabled(false);
		}

		if(reqData.hasParameter("zPayDevicePages")){
			zPay.setPageRangeEnabled(true);
		} else{
			zPay.setPageRangeEnabled(false);
		}

		if(reqData.hasParameter("zPayDeviceColor")){
			zPay.setColorEnabled(true);
		} else{
			zPay.setColorEnabled(false);
		}

		if(reqData.hasParameter("zPayDeviceDuplex")){
			zPay.setDuplexEnabled(true);
		} else{
			zPay.setDuplexEnabled(false);
		}
		if(reqData.hasParameter("zPayDeviceColorAsDefault")){
			zPay.setColorAsDefault(true);
		} else{
			zPay.setColorAsDefault(false);
		}

		if(reqData.hasParameter("zPayDeviceGuestAutoUpload")){
			zPay.setGuestAutoUpload(true);
		} else{
			zPay.setGuestAutoUpload(false);
		}
		if(reqData.hasParameter("zPayDevicePdfOutputOnly")){
			zPay.setPdfOutputOnly(true);
		} else{
			zPay.setPdfOutputOnly(false);
		}

		if(reqData.hasParameter("zPayDeviceAlphaNum")){
			zPay.setAlphanumeric(true);
		} else{
			zPay.setAlphanumeric(false);
		}

		// A non-numeric minimum pass-code length is ignored and the previous value kept.
		if(reqData.hasParameter("zPayDeviceMinPassCode")){
			String minPassCode = reqData.getParameter("zPayDeviceMinPassCode");
			try {
				int nMinPassCode = Integer.parseInt(minPassCode);
				zPay.setMinPassCode(nMinPassCode);
			}
			catch (Exception ex) {
				
			}
		}

		if(reqData.hasParameter("zPayDevicePrintVendor")){
			zPay.setPrintVendor(true);
		} else{
			zPay.setPrintVendor(false);
		}

		// Stamped on every fill, so any saved change records the current time.
		zPay.setUpdateDate(new Timestamp(
									System.currentTimeMillis()));
	}

	/**
	 * @return The dispatchable that was dealt.
	 */
	@Override
	public Dispatchable execute() {
		WebRequestData reqData = getWebRequestData();
		//Copy Button was Pressed
		if(ButtonTag.isPressed(reqData, COPY_ACTION)){
			return copyDevice();
		}
		// This edit result is kept whenever neither Delete nor Save was pressed, or when any step
		// below throws.
		Dispatchable result = getDispatchable(ZPayDeviceEditAction.class);
		ZPayDevice zPay = null;
		try {
		int zpaykey = Integer.parseInt(reqData.getParameter("zPayDeviceKey"));
		// A key of -1 means a new device; any other key loads the stored one. A non-numeric key
		// throws and is reported by the catch below.
		if (zpaykey == -1) {
			zPay = new ZPayDevice();
		} else {
			zPay = new ZPayDeviceDataBean().getZPayDevice(zpaykey);
		}
			if (DeleteButtonTag.isPressed(reqData)) {
				// The device is flagged deleted before deleteZPay is called, because on the
				// confirming press that method persists the flag.
				zPay.setDeleted(true);
				DeleteResult dr = deleteZPay(zPay);
				if(dr.isDeleted()){
					zPay.setDeleted(true);
				}
				// A confirmed delete goes to the search page; a first press returns to the edit
				// page with the confirmation prompt.
				result = getDispatchable(dr.isDeleted() ?
								ZPayDeviceSearchAction.class :
								ZPayDeviceEditAction.class);
			}

			else if (SaveButtonTag.isPressed(reqData)) {
				// The device is filled from the page first and then persisted; a successful save
				// goes to the search page.
				fillFromPage(zPay, reqData);
				new ZPayDeviceDataBean().persist(zPay);
				result = getDispatchable(ZPayDeviceSearchAction.class);
			}
		} catch (Exception ex) {
				// Any parse, load, fill or persist failure is reported here, and the user stays on
				// the edit page.
				getActionMessage().addToNegativeContent(
									"Failed to persist ZPayDevice", ex);
		}
		return result;
	}

	/**
	 * This method is contains the logic for deleting a ZPayDevice object.
	 * <P>
	 * @pre ZPayDevice object is not null
	 * @param zPay - the ZPayDevice object to delete
	 */
	private DeleteResult deleteZPay(ZPayDevice zPay) {
		WebRequestData reqData = getWebRequestData();
		DeleteResult deleteResult = null;

		// Deletion needs two presses. The first press sets a request attribute named
		// "secondDelete"; the confirming press is recognised by a "secondDelete" parameter equal
		// to "Y".
		boolean secondDelete = reqData.getParameter("secondDelete").equals("Y");
		if (secondDelete) {
			// The deleted result and success message are created before persisting, so a persist
			// failure adds an error message but still returns a deleted result.
			deleteResult = DeleteResult.getYesDeletedResult(
					"ValviZo Cloud Device Setting: " + zPay.getAccountID() + " has been successfully removed", zPay);
			getActionMessage().addToPositiveContent(
									"ValviZo Cloud Device: " + zPay.getAccountID() + " has been successfully removed");
			try {
				// Deletion is the deleted flag set in execute, saved through the same persist call
				// used for saves.
				zPay = new ZPayDeviceDataBean().persist(zPay);
			} catch (Exception exe) {
				getActionMessage().addToNegativeContent(
										"Failed to delete ZPayDevice", exe);
			}

		} else {
			// No change is persisted on the first press; only the prompt is returned.
			reqData.setAttribute("secondDelete", "Y");
			deleteResult =
					DeleteResult.getNotDeletedResult(
						"Pressing Delete again will delete the ValviZo Cloud Device.");
			getActionMessage().addToNegativeContent(
					"Pressing Delete again will delete the ValviZo Cloud Device.");
		}

		return deleteResult;
	}
	
	/**
	 * copy zPayDevice since user pressed the copy button
	 * @return dispatchable
	 */
	private Dispatchable copyDevice(){
		ZPayDevice zPayDevice = null; 
		// With no key parameter, the device is looked up with key -1.
		int zpayKey = -1;
		if (getWebRequestData().hasParameter("zPayDeviceKey")) {
			zpayKey = Integer.parseInt(getWebRequestData().getParameter(
					"zPayDeviceKey"));
		}
		try {
			// The copied form is shown with delete disabled.
			setAllowDelete(false);
			zPayDevice = new ZPayDeviceDataBean().getZPayDevice(zpayKey);
			// The keys, account ID, MAC, serial and notes are cleared, and these are the fields
			// validate requires. The user must supply them before the copy can be saved.
			zPayDevice.setDeviceKey(ZPayDevice.NO_ACCOUNT_KEY);
			zPayDevice.setAccountID(null);
			zPayDevice.setKey(ZPayDevice.NO_ACCOUNT_KEY);
			zPayDevice.setMacAddress(null);
			zPayDevice.setSerial(null);
			zPayDevice.setNotes(null);
		} catch (Exception ex) {
			// If loading fails, the device may be null or only partly cleared, and it is still
			// placed on the request below.
			getActionMessage().addToNegativeContent(
					"Error retrieving netZPay entry: " + ex.getMessage(), ex);
		}

		boolean isSiteAdmin = getWebContext()
				.getLoggedInUserToken()
				.getMembership()
				.hasReadAccess(
						ACLCode.SITE_ADMIN)
				&& !getWebContext()
						.getLoggedInUserToken()
						.getMembership()
						.hasWriteAccess(
								ACLCode.ADMIN_USERS);
		// The view receives the same site-admin test used by validate and fillFromPage.
		getWebRequestData().setAttribute("isSiteAdmin", isSiteAdmin);

		getWebRequestData().setAttribute("zPayDevice", zPayDevice);
		// Returns the device view directly instead of dispatching to the edit or search actions.
		return WebView.zPayDeviceView;
		
	}
}
