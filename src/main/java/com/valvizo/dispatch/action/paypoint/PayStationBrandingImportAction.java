/*
 * Imports a pay station branding from an uploaded file, restricted to admins with write access on
 * the pay station ACL code. With the import button pressed and the file present, execute hands the
 * bytes to BaseBrandingManager. Success redirects to the branding list with a message. Otherwise
 * the import form is shown again, with an error if the import threw.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.webbranding.BaseBrandingManager;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.validator.Validator;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.minimal.BaseBranding;
import com.valvizo.webtags.ButtonTag;

public class PayStationBrandingImportAction extends PayStationBrandingBaseAction {

	public static final String IMPORT_ACTION = "import";
	public static final String IMPORT_FILE = "importFile";

	public boolean validate() {
		Validator validator = new Validator();

		// The file is required only when import was pressed, so a first visit to the form passes
		// validation.
		if (ButtonTag.isPressed(getWebRequestData(), IMPORT_ACTION)) {
			validator
					.check(
							getWebRequestData().hasFiles()
									&& getWebRequestData().getFileNames()
											.containsKey(IMPORT_FILE),
							"A file to import must be given.");
		}
		return checkValidator(validator);
	}


	public boolean authorize() {
		ValviZoUserToken loggedInUserToken = getWebContext()
				.getLoggedInUserToken();

		// A null token, meaning no logged-in user, or a non-admin membership is always refused.
		if (loggedInUserToken != null
				&& loggedInUserToken.getMembership().isAdmin())
			return loggedInUserToken.getMembership().hasWriteAccess(
					getACLCode());

		return false;
	}

	public Dispatchable execute() {

		// The file checks from validate are repeated here. If any fails, the form is shown again
		// without importing.
		if (ButtonTag.isPressed(getWebRequestData(), IMPORT_ACTION) &&
				getWebRequestData().hasFiles() &&
						getWebRequestData().getFileNames().containsKey(IMPORT_FILE)) {

			String filename = getWebRequestData().getFileName(IMPORT_FILE);

			try {

				byte[] contents = getWebRequestData().getFileContentsAsBytes(
						IMPORT_FILE);
				BaseBrandingManager brandingManager = new BaseBrandingManager();
				BaseBranding branding = brandingManager.importBranding(
						PayStationBranding.class, contents);

				getActionMessage().addToPositiveContent(
						branding.getName() + " successfully imported.");

				// After a successful import, control moves to the list action so the new branding
				// appears there.
				return getDispatchable(PayStationBrandingListAction.class);

			} catch (Exception ex) {

				// On any failure the user stays on the import view, with an error naming the
				// uploaded file.
				getActionMessage().addToNegativeContent(
						"Error importing branding: " + filename, ex);
			}
		}

		return WebView.paystationBrandingImportView;
	}
}
