/*
 * Handles the pay station form's save and delete buttons. For a delete, validate checks only the
 * stored key and delete permission; otherwise it checks the name, its uniqueness, the pay point
 * and the three timing fields. On delete, execute deletes through paystationManager and goes to
 * the admin home on success. On save it loads or creates the station, copies the form onto it,
 * collects the posted queue keys and saves everything in one savePayStation call. Save results and
 * failures both continue to PayStationEditAction, which can read the station and queue lists
 * through the getters. Any other post ends in invalidUsage.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PayStation;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Saves or deletes a ReleaseStation posted from the pay station page, with its attached black and
 * white and colour queues. The saved station and queue lists go on to PayStationEditAction.
 */
public class PayStationSaveAction extends PayStationBaseAction {

	public static final String BW_QUEUE_KEY = "attachedBWQueueKey";
	public static final String COLOUR_QUEUE_KEY = "attachedColourQueueKey";

	/**
	 * These are set by execute during a save and read afterwards through the getters; they stay
	 * null on a delete or if no save reaches them.
	 */
	private PayStation payStation = null;
	private List<String> attachedBWQueueList = null;
	private List<String> attachedColourQueueList = null;

	public PayStation getPayStation() {
		return payStation;
	}

	@Override
	public void setPayStation(PayStation payStation) {
		this.payStation = payStation;
	}

	public List<String> getAttachedBWQueueList() {
		return attachedBWQueueList;
	}

	public List<String> getAttachedColourQueueList() {
		return attachedColourQueueList;
	}

	@Override
	public boolean authorize() {
		// Both the ACL permission check and the standard save check must pass.
		return hasACLPermission() && performStandardSaveAuthorization();
	}

	@Override
	public boolean validate() {
		WebRequestData wData = getWebRequestData();
		Validator v = new Validator();

		if (DeleteButtonTag.isPressed(wData)) {
			// Blank and -1 both mean the station was never saved, matching the new-station test in
			// execute.
			v.check(!StrUtil.isEmpty(payStationKey) && !payStationKey.equals("-1"), "Cannot delete a ReleaseStation that has not been saved.");
			v.check(isAllowDelete(), "You may not delete this ReleaseStation.");
			// A delete returns here, so the save fields are not required for it.
			return checkValidator(v);
		}

		String name = wData.getParameter("accountID");
		v.checkRequired(name, "Name");
		if (!StrUtil.isEmpty(name)) {
			try {
				PayStation other = paystationManager.getPayStationByName(name);
				// A station with the same name is accepted only when it is this one: editing key 5
				// and finding key 5 passes, while finding key 7 fails. A lookup exception fails
				// validation with its text.
				v.check(other == null || String.valueOf(other.getKey()).equals(payStationKey),
						"A ReleaseStation named " + name + " already exists.");
			} catch (Exception ex) {
				v.check(false, "Exception: " + ex.toString());
			}
		}
		v.check(InputCheck.isInt(wData.getParameter("payPointKey")), "A PayPoint must be selected.");
		// For whole numbers, greater than MIN_REFRESH_INTERVAL - 1 means at least
		// MIN_REFRESH_INTERVAL.
		v.check(InputCheck.isIntGreaterThan(wData.getParameter("refreshInterval"), PayStation.MIN_REFRESH_INTERVAL - 1),
				"Refresh Interval", "must be a whole number of at least " + PayStation.MIN_REFRESH_INTERVAL + " seconds.");
		v.check(InputCheck.isIntZeroOrMore(wData.getParameter("resetTimeout")), "Reset Timeout", "must be a positive whole number or zero.");
		v.check(InputCheck.isIntZeroOrMore(wData.getParameter("restartTimeout")), "Restart Timeout", "must be a positive whole number or zero.");
		return checkValidator(v);
	}

	@Override
	public Dispatchable execute() {
		WebRequestData wData = getWebRequestData();
		if (DeleteButtonTag.isPressed(wData)) {
			try {
				DeleteResult result = paystationManager.deletePayStation(Integer.parseInt(payStationKey));
				getActionMessage().addToProperContent(result);
				// A result that was not deleted falls through, like an exception, back to the edit
				// page; the result's own message has already been added.
				if (result.isDeleted()) {
					return getDispatchable(AdminHomeAction.class);
				}
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Failed to delete ReleaseStation " + payStationKey, ex);
			}
			return getDispatchable(PayStationEditAction.class);
		}
		// Only a save gets past here; any other post is rejected.
		if (!SaveButtonTag.isPressed(wData)) {
			return invalidUsage();
		}

		try {
			// This stays -1 for a new station. For an existing one it holds the pay point before
			// this edit, and savePayStation gets it next to the newly posted one.
			int prevPayPointKey = -1;
			if (StrUtil.isEmpty(payStationKey) || payStationKey.equals("-1")) {
				payStation = new PayStation();
			} else {
				payStation = paystationManager.getPayStation(Integer.parseInt(payStationKey));
				prevPayPointKey = payStation.getPayPointKey();
			}

			payStation.setAccountID(wData.getParameter("accountID"));
			payStation.setDescription(wData.getParameter("description"));
			payStation.setPayPointKey(Integer.parseInt(wData.getParameter("payPointKey")));
			payStation.setPayStationMode(wData.getParameter("payStationMode"));
			payStation.setInitialView(wData.getParameter("initialView"));
			// Branding and authType change only when an integer is posted; otherwise the loaded or
			// default value stays.
			if (InputCheck.isInt(wData.getParameter("payStationBrandingKey"))) {
				payStation.setPayStationBrandingKey(Integer.parseInt(wData.getParameter("payStationBrandingKey")));
			}
			if (InputCheck.isInt(wData.getParameter("authType"))) {
				payStation.setAuthType(PayStationAuthenticationType.findByKey(Integer.parseInt(wData.getParameter("authType"))));
			}
			payStation.setRefreshInterval(Integer.parseInt(wData.getParameter("refreshInterval")));
			payStation.setResetTimeout(Integer.parseInt(wData.getParameter("resetTimeout")));
			payStation.setRestartTimeout(Integer.parseInt(wData.getParameter("restartTimeout")));
			// Printer settings are replaced only when the field is posted at all.
			if (wData.hasParameter("printerSettings")) {
				payStation.setPrinterSettings(StationPrinterSettingType.findByKey(wData.getParameter("printerSettings")));
			}
			if (wData.hasParameter("colourPrinterSettings")) {
				payStation.setColourPrinterSettings(StationPrinterSettingType.findByKey(wData.getParameter("colourPrinterSettings")));
			}

			// "allowJobDelete": the action's own allowDelete property would take a field named allowDelete.
			payStation.setAllowDelete(wData.hasParameter("allowJobDelete"));
			// These are checkboxes: a posted field means true, a missing one false.
			payStation.setAllowRedirect(wData.hasParameter("allowRedirect"));
			payStation.setAllowCopies(wData.hasParameter("allowCopies"));
			payStation.setShowPrintersUsed(wData.hasParameter("showPrintersUsed"));
			payStation.setShowKeys(wData.hasParameter("showKeys"));
			payStation.setShowConfirmationScreen(wData.hasParameter("showConfirmationScreen"));
			payStation.setOnscreenKeyboard(wData.hasParameter("onscreenKeyboard"));
			payStation.setReleaseCodeRequired(wData.hasParameter("releaseCodeRequired"));
			payStation.setListPrinters(wData.hasParameter("listPrinters"));

			// A missing card reader id, or one that is not an integer, becomes null rather than
			// failing.
			Integer cardReaderId = InputCheck.isInt(wData.getParameter("cardReaderId")) ? Integer.valueOf(wData.getParameter("cardReaderId")) : null;
			payStation.setCardReaderId(cardReaderId);
			// The settings saved depend on the raw posted text and the card reader id chosen just
			// above.
			payStation.setCardReaderSettings(paystationManager.getCardReaderSettingsForPersist(wData.getParameter("cardReaderSettings"), cardReaderId));
			payStation.setCardReaderPurseKey(InputCheck.isInt(wData.getParameter("cardReaderPurseKey")) ? Integer.valueOf(wData.getParameter("cardReaderPurseKey")) : null);
			if (wData.hasParameter("cardRegEx")) {
				payStation.setCardRegEx(wData.getParameter("cardRegEx"));
			}

			String[] bwKeys = wData.getParameterArray(BW_QUEUE_KEY);
			String[] colourKeys = wData.getParameterArray(COLOUR_QUEUE_KEY);
			// When no queue is ticked the array is null and becomes an empty list, so
			// savePayStation always receives lists.
			attachedBWQueueList = bwKeys == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(bwKeys));
			attachedColourQueueList = colourKeys == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(colourKeys));

			payStation = paystationManager.savePayStation(payStation, attachedBWQueueList,
					getWebContext().getLoggedInUserToken().getValviZoUser(), prevPayPointKey, attachedColourQueueList);

			// The key is refreshed from the saved station and put back as a request parameter, so
			// PayStationEditAction shows the saved station, including a newly created one.
			payStationKey = String.valueOf(payStation.getKey());
			wData.setParameter(PayStationEditAction.PAY_STATION_KEY, payStationKey);
			getActionMessage().addToPositiveContent("ReleaseStation " + payStation.getAccountID() + " has been saved.");
			getWebContext().getSession().rememberView(
					getActionURI(PayStationEditAction.class, PayStationEditAction.PAY_STATION_KEY + "=" + payStationKey),
					"ReleaseStation: " + payStation.getAccountID());
		} catch (Exception ex) {
			// On failure the edit page is still shown, with the payStation built so far.
			getActionMessage().addToNegativeContent("Failed to save ReleaseStation", ex);
		}
		return getDispatchable(PayStationEditAction.class);
	}
}
