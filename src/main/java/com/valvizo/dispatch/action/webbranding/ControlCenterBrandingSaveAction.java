/*
 * Handles a posted form for one control center branding. validate checks the request according to
 * which button was pressed, execute then creates or loads the branding and saves, applies, deletes
 * or copies it, and fillFromPage copies the page's colors, flags and uploaded images onto a
 * branding object. The inherited brandingKey is read in both methods, rewritten by execute after a
 * save or copy, and handed to the next action as the controlCenterBrandingKey parameter. A key of
 * "-1" marks a branding that has never been stored. Any exception in execute becomes a negative
 * message rather than propagating.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.SystemPolicy;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.CopyButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Form action for one branding; the target record comes from the inherited brandingKey and the
 * operation from the pressed button.
 */
public class ControlCenterBrandingSaveAction extends
		ControlCenterBrandingBaseAction {

	@Override
	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	@Override
	public boolean validate() {
		WebRequestData webRequestData = getWebRequestData();

		Validator v = new Validator();

		// Every button needs a key, including "-1" for a branding not yet stored.
		v.check(!StrUtil.isEmpty(this.brandingKey),
				"No branding has been specified");
		if (DeleteButtonTag.isPressed(webRequestData)) {
			// "-1" is the key execute treats as a brand new branding, so there is no stored record
			// to flag as deleted.
			v.check(!String.valueOf(-1).equals(this.brandingKey),
					"Cannot delete an unsaved branding");
			v.check(isAllowDelete(), "You may not delete this branding");
		} else if (SaveButtonTag.isPressed(webRequestData)
				|| CopyButtonTag.isPressed(webRequestData)) {

			// Save and Copy both run fillFromPage, so the fields it writes unconditionally from
			// the page are checked here first.
			v.check(webRequestData.hasParameter("name"),
					"Name must be given.");

			v.check(webRequestData.hasParameter("navMenuItemBorder"),
					"Nav menu items should have a border color.");

			// With no item background color, an image must come from keeping the stored one or
			// uploading a replacement now. For example, option "replace" with no file under
			// navMenuItemBgImage fails this check, as does option "delete".
			if (!webRequestData.hasParameter("navMenuItemBg")) {
				boolean hasImage = webRequestData
						.getParameter("navMenuItemBgImageOption").equals("keep")
						|| (webRequestData
								.getParameter("navMenuItemBgImageOption")
								.equals("replace")
								&& webRequestData.hasFiles() && webRequestData
								.getFileNames().containsKey("navMenuItemBgImage"));
				v.check(
						hasImage,
						"Nav menu items should have either a background color or background image (to maximize usability).");
			}

		}

		return checkValidator(v);
	}

	/**
	 * Picks the branding, performs the operation chosen by the pressed button and returns the next
	 * page; failures are shown as messages instead of being thrown.
	 */
	public Dispatchable execute() {
		// Delete and unknown requests return to the list; only the save and copy paths switch this
		// to the edit page.
		Class<? extends Action> destinationAction = ControlCenterBrandingListAction.class;
		try {
			ControlCenterBrandingDataBean brandingDataBean = new ControlCenterBrandingDataBean();
			BaseBrandingManager brandingManager = new BaseBrandingManager();

			ControlCenterBranding branding;
			// An empty or "-1" key starts a new branding; any other key is parsed as an int, and a
			// non-numeric key throws into the catch below.
			if (StrUtil.isEmpty(brandingKey)
					|| brandingKey.equals(Integer.toString(-1))) {
				branding = new ControlCenterBranding();
			} else {
				branding = brandingDataBean
						.getControlCenterBranding(Integer
								.parseInt(brandingKey));
				// A missing record becomes an exception so the catch reports the failure and
				// returns to the list.
				if (branding == null)
					throw new DataAccessException(CacheManager.getVendor().getControlCenterName() + " Branding " + brandingKey
							+ " does not exist");
			}

			// "Make Current" runs the same save branch and then also applies the branding system
			// wide.
			boolean isSetCurrentFunction = ButtonTag.isPressed(
					getWebRequestData(), "Make Current");
			if (SaveButtonTag.isPressed(getWebRequestData())
					|| isSetCurrentFunction) {
				// Stock brandings are never overwritten from the page; for them only the apply
				// step below can run.
				if (!branding.isStock()) {
					fillFromPage(branding, getWebRequestData());

					// The submitted name may clash with another branding, so a unique one from the
					// manager replaces it before storing.
					if (brandingManager.isRequiredNewName(ControlCenterBranding.class, branding)) {
						String uniqueName = brandingManager
								.determineNewName(ControlCenterBranding.class, branding.getName());
						branding.setName(uniqueName);
					}

					// The returned object is kept because a new branding only gets its real key
					// here; the key is copied back so the edit page reopens on it, e.g. "-1"
					// becomes the stored key.
					branding = brandingDataBean.persist(branding);
					brandingKey = String.valueOf(branding.getKey());
					getActionMessage().addToPositiveContent(
							"Successfully saved branding " + branding.getName());
				}
				
				// Re-applying is also needed when the edited branding is the one the cache reports
				// as current, so its saved changes reach the system policy too.
				if (isSetCurrentFunction
						|| CacheManager.getControlCenterBrandingCache().getControlCenterBranding()
								.getKey() == branding.getKey()) {
					SystemPolicyDataBean systemPolicyData = new SystemPolicyDataBean();
					// The cached policy object is updated in place and then persisted with the new
					// branding key.
					SystemPolicy sp = CacheManager.getSystemPolicyCache()
							.getSystemPolicy();
						sp.setControlCenterBrandingKey(branding.getKey());
						systemPolicyData.persist(sp);
					getActionMessage().addToPositiveContent("Branding '" + branding.getName() + "' has been applied to the system.");
				}
				
				// After a save the user stays on the edit page for this branding.
				destinationAction = ControlCenterBrandingEditAction.class;
			} else if (DeleteButtonTag.isPressed(getWebRequestData())) {
				// Deletion only sets the deleted flag and persists, so the record still exists;
				// the destination stays the list.
				branding.setDeleted(true);
				brandingDataBean.persist(branding);
				getActionMessage()
						.addToPositiveContent(
								"Successfully deleted branding "
										+ branding.getName());
			} else if (CopyButtonTag.isPressed(getWebRequestData())) {
				// The copy is a second lookup by the same key, and the page's values are filled
				// into it rather than into branding.
				ControlCenterBranding copy = brandingDataBean
						.getControlCenterBranding(Integer.parseInt(brandingKey));
				
				fillFromPage(copy, getWebRequestData());
				
				// The -1 key and cleared persistent flag mark the copy as unsaved, the same key
				// execute uses for a new branding; clearing stock lets a copy of a stock branding
				// be edited.
				copy.setKey( -1);
				copy.setPersistent(false);
				copy.setStock(false);
				// For a submitted name "Blue " this gives "Blue Copy", which determineNewName may
				// change again if that name is taken.
				String copyName = copy.getName().trim() + " Copy";
				copyName = brandingManager
						.determineNewName(ControlCenterBranding.class, copyName);
				copy.setName(copyName);
				copy = brandingDataBean.persist(copy);
				// brandingKey now points at the copy, so the edit page opens the new record rather
				// than the source.
				brandingKey = String.valueOf(copy.getKey());

				getActionMessage().addToPositiveContent(
						"Successfully copied branding " + branding.getName());
				destinationAction = ControlCenterBrandingEditAction.class;
			} else {
				// No recognized button was pressed, so nothing is stored and the list is shown.
				getActionMessage().addToNegativeContent(
						"Nothing specified to be done in "
								+ getClass().getName());
			}
		} catch (Exception ex) {
			// destinationAction is whatever was set before the failure, usually the list; the
			// parameter update below is skipped on this path.
			getActionMessage()
					.addToNegativeContent(
							"Failed to save " + CacheManager.getVendor().getControlCenterName() + " Branding " + brandingKey, ex);
			return getDispatchable(destinationAction);
		}

		// The next action reads the branding to show from this request parameter.
		getWebRequestData().setParameter("controlCenterBrandingKey",
				brandingKey);

		return getDispatchable(destinationAction);
	}

	/**
	 * Overwrites every color, repeat and flag field from the request; each image field changes
	 * only when its option is "replace" with an uploaded file or "delete", so any other option
	 * such as "keep" leaves the stored image untouched.
	 */
	public static void fillFromPage(ControlCenterBranding branding,
			WebRequestData webRequestData) throws Exception {
		branding.setName(webRequestData.getParameter("name"));
		// Boolean.valueOf yields true only for the text "true" ignoring case; a missing parameter
		// gives false.
		branding.setUseVendorLogoForDarkBg(Boolean.valueOf(webRequestData
				.getParameter("useVendorLogoForDarkBg")));
		// Treated as a checkbox: the parameter's presence alone marks the branding active.
		branding.setActive(webRequestData.hasParameter("active"));
		branding.setGlobalFg(webRequestData.getParameter("globalFg"));
		branding.setGlobalBg(webRequestData.getParameter("globalBg"));
		// A replace needs the option, a multipart upload and a file under the image's own field
		// name; if the file is absent the old image stays.
		if (webRequestData.getParameter("globalBgImageOption").equals(
				"replace")
				&& webRequestData.hasFiles()
				&& webRequestData.getFileNames().containsKey("globalBgImage")) {
			webRequestData.getFileName("globalBgImage");
			byte[] contents = webRequestData
					.getFileContentsAsBytes("globalBgImage");
			branding.setGlobalBgImage(contents);
		} else if (webRequestData.getParameter("globalBgImageOption").equals(
				"delete")) {
			// "delete" clears the image; null is how an absent image is stored.
			branding.setGlobalBgImage(null);
		}
		branding.setGlobalBgImageTopLeft(Boolean.valueOf(webRequestData
				.getParameter("globalBgImageTopLeft")));
		branding.setGlobalBgImageRepeat(webRequestData
				.getParameter("globalBgImageRepeat"));
		if (webRequestData.getParameter("topLeftCornerBgImageOption").equals(
				"replace")
				&& webRequestData.hasFiles()
				&& webRequestData.getFileNames().containsKey(
						"topLeftCornerBgImage")) {
			webRequestData.getFileName("topLeftCornerBgImage");
			byte[] contents = webRequestData
					.getFileContentsAsBytes("topLeftCornerBgImage");
			branding.setTopLeftCornerBgImage(contents);
		} else if (webRequestData.getParameter("topLeftCornerBgImageOption")
				.equals("delete")) {
			branding.setTopLeftCornerBgImage(null);
		}
		branding.setTopLeftCornerBgImageRepeat(webRequestData
				.getParameter("topLeftCornerBgImageRepeat"));
		branding.setGlobalLinkFg(webRequestData.getParameter("globalLinkFg"));
		branding.setGlobalLinkOnHoverFg(webRequestData
				.getParameter("globalLinkOnHoverFg"));
		branding.setContentHeaderFg(webRequestData.getParameter("contentHeaderFg"));
		branding.setContentHeaderBg(webRequestData.getParameter("contentHeaderBg"));
		branding.setPageHeaderFg(webRequestData.getParameter("pageHeaderFg"));
		branding.setPageHeaderBg(webRequestData.getParameter("pageHeaderBg"));
		// Same replace or delete rule as the other images, applied to the page header image.
		if (webRequestData.getParameter("pageHeaderBgImageOption").equals(
				"replace")
				&& webRequestData.hasFiles()
				&& webRequestData.getFileNames().containsKey("pageHeaderBgImage")) {
			webRequestData.getFileName("pageHeaderBgImage");
			byte[] contents = webRequestData
					.getFileContentsAsBytes("pageHeaderBgImage");
			branding.setPageHeaderBgImage(contents);
		} else if (webRequestData.getParameter("pageHeaderBgImageOption").equals(
				"delete")) {
			branding.setPageHeaderBgImage(null);
		}
		branding.setPageHeaderBgImageLeft(Boolean.valueOf(webRequestData
				.getParameter("pageHeaderBgImageLeft")));
		branding.setPageHeaderBgImageRepeat(webRequestData
				.getParameter("pageHeaderBgImageRepeat"));
		branding.setHeaderLinkFg(webRequestData.getParameter("headerLinkFg"));
		branding.setHeaderLinkOnHoverFg(webRequestData
				.getParameter("headerLinkOnHoverFg"));
		branding.setNavMenuFg(webRequestData.getParameter("navMenuFg"));
		branding.setNavMenuBg(webRequestData.getParameter("navMenuBg"));
		// Same rule for the navigation menu background image.
		if (webRequestData.getParameter("navMenuBgImageOption").equals(
				"replace")
				&& webRequestData.hasFiles()
				&& webRequestData.getFileNames().containsKey("navMenuBgImage")) {
			webRequestData.getFileName("navMenuBgImage");
			byte[] contents = webRequestData
					.getFileContentsAsBytes("navMenuBgImage");
			branding.setNavMenuBgImage(contents);
		} else if (webRequestData.getParameter("navMenuBgImageOption").equals(
				"delete")) {
			branding.setNavMenuBgImage(null);
		}
		branding.setNavMenuBgImageRepeat(webRequestData
				.getParameter("navMenuBgImageRepeat"));
		branding.setNavMenuItemFg(webRequestData.getParameter("navMenuItemFg"));
		branding.setNavMenuItemBg(webRequestData.getParameter("navMenuItemBg"));
		branding.setNavMenuItemBorder(webRequestData
				.getParameter("navMenuItemBorder"));
		// This image and navMenuItemBg are the two ways validate accepts for an item background,
		// so a "delete" here with no color is rejected before this runs.
		if (webRequestData.getParameter("navMenuItemBgImageOption").equals(
				"replace")
				&& webRequestData.hasFiles()
				&& webRequestData.getFileNames().containsKey(
						"navMenuItemBgImage")) {
			webRequestData.getFileName("navMenuItemBgImage");
			byte[] contents = webRequestData
					.getFileContentsAsBytes("navMenuItemBgImage");
			branding.setNavMenuItemBgImage(contents);
		} else if (webRequestData.getParameter("navMenuItemBgImageOption")
				.equals("delete")) {
			branding.setNavMenuItemBgImage(null);
		}
		branding.setNavMenuItemBgImageRepeat(webRequestData
				.getParameter("navMenuItemBgImageRepeat"));
		branding.setNavMenuItemOnHoverFg(webRequestData
				.getParameter("navMenuItemOnHoverFg"));
		branding.setNavMenuItemOnHoverBg(webRequestData
				.getParameter("navMenuItemOnHoverBg"));
		branding.setButtonBorder(webRequestData
				.getParameter("buttonBorder"));
		branding.setButtonFace(webRequestData
				.getParameter("buttonFace"));
		branding.setButtonText(webRequestData
				.getParameter("buttonText"));
		branding.setPanelSelectedButtonFg(webRequestData
				.getParameter("panelSelectedButtonFg"));
		branding.setPanelSelectedButtonBg(webRequestData
				.getParameter("panelSelectedButtonBg"));
		branding.setPanelSelectedButtonBorder(webRequestData
				.getParameter("panelSelectedButtonBorder"));
		// Same image rule for selected panel buttons, followed by their repeat and hover colors.
		if (webRequestData.getParameter("panelSelectedButtonBgImageOption")
				.equals("replace")
				&& webRequestData.hasFiles()
				&& webRequestData.getFileNames().containsKey(
						"panelSelectedButtonBgImage")) {
			webRequestData.getFileName("panelSelectedButtonBgImage");
			byte[] contents = webRequestData
					.getFileContentsAsBytes("panelSelectedButtonBgImage");
			branding.setPanelSelectedButtonBgImage(contents);
		} else if (webRequestData.getParameter(
				"panelSelectedButtonBgImageOption").equals("delete")) {
			branding.setPanelSelectedButtonBgImage(null);
		}
		branding.setPanelSelectedButtonBgImageRepeat(webRequestData
				.getParameter("panelSelectedButtonBgImageRepeat"));
		branding.setPanelSelectedButtonOnHoverFg(webRequestData
				.getParameter("panelSelectedButtonOnHoverFg"));
		branding.setPanelSelectedButtonOnHoverBg(webRequestData
				.getParameter("panelSelectedButtonOnHoverBg"));
		branding.setPanelDeselectedButtonFg(webRequestData
				.getParameter("panelDeselectedButtonFg"));
		branding.setPanelDeselectedButtonBg(webRequestData
				.getParameter("panelDeselectedButtonBg"));
	
		branding.setPanelDeselectedButtonBorder(webRequestData
				.getParameter("panelDeselectedButtonBorder"));
		// Same image rule for deselected panel buttons.
		if (webRequestData.getParameter("panelDeselectedButtonBgImageOption")
				.equals("replace")
				&& webRequestData.hasFiles()
				&& webRequestData.getFileNames().containsKey(
						"panelDeselectedButtonBgImage")) {
			webRequestData.getFileName("panelDeselectedButtonBgImage");
			byte[] contents = webRequestData
					.getFileContentsAsBytes("panelDeselectedButtonBgImage");
			branding.setPanelDeselectedButtonBgImage(contents);
		} else if (webRequestData.getParameter(
				"panelDeselectedButtonBgImageOption").equals("delete")) {
			branding.setPanelDeselectedButtonBgImage(null);
		}
		branding.setPanelDeselectedButtonBgImageRepeat(webRequestData
				.getParameter("panelDeselectedButtonBgImageRepeat"));
		branding.setPanelDeselectedButtonOnHoverFg(webRequestData
				.getParameter("panelDeselectedButtonOnHoverFg"));
		branding.setPanelDeselectedButtonOnHoverBg(webRequestData
				.getParameter("panelDeselectedButtonOnHoverBg"));
		// Table colors are plain strings copied straight from the page with no check.
		branding.setTableOuterBorder(webRequestData
				.getParameter("tableOuterBorder"));
		branding.setTableHeaderBorder(webRequestData
				.getParameter("tableHeaderBorder"));
		branding.setTableHeaderFg(webRequestData
				.getParameter("tableHeaderFg"));
		branding.setTableHeaderBg(webRequestData
				.getParameter("tableHeaderBg"));
		branding.setTableDataBorder(webRequestData
				.getParameter("tableDataBorder"));
		branding.setTableDataFg(webRequestData
				.getParameter("tableDataFg"));
		// The three row style backgrounds are stored separately; each takes its own parameter.
		branding.setTableDataRowStyle1Bg(webRequestData
				.getParameter("tableDataRowStyle1Bg"));
		branding.setTableDataRowStyle2Bg(webRequestData
				.getParameter("tableDataRowStyle2Bg"));
		branding.setTableDataRowStyle3Bg(webRequestData
				.getParameter("tableDataRowStyle3Bg"));
	}

}
