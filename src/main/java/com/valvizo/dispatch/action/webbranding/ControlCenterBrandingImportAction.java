/*
 * Imports an uploaded branding file as a control center branding. validate and execute both
 * require the import button and a file under importFile. execute passes the uploaded bytes to
 * BaseBrandingManager.importBranding, reports the imported name and goes to the list. A failure,
 * or a request without the button, stays on the import page.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.validator.Validator;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.minimal.BaseBranding;
import com.valvizo.webtags.ButtonTag;

/** Imports a saved branding from an uploaded file. */
public class ControlCenterBrandingImportAction extends ControlCenterBrandingBaseAction
{
	public static final String IMPORT_ACTION = "import";
	public static final String IMPORT_FILE = "importFile";

	@Override
	public boolean validate()
	{
		Validator validator = new Validator();
		if (ButtonTag.isPressed(getWebRequestData(), IMPORT_ACTION))
		{
			validator.check(getWebRequestData().hasFiles() && getWebRequestData().getFileNames().containsKey(IMPORT_FILE), "A file to import must be given.");
		}
		return checkValidator(validator);
	}

	@Override
	public boolean authorize()
	{
		//Check if user logged in.
		if (getWebContext().getLoggedInUserToken() == null)
		{
			return false;
		}
		ValviZoMembership membership = getWebContext().getLoggedInUserToken().getMembership();

		// getACLCode is SYSTEM_POLICY from the base class; only write access is tested here, with
		// no admin check.
		return membership.hasWriteAccess(getACLCode());

	}

	@Override
	public Dispatchable execute()
	{
		// Repeats the conditions from validate, so a plain visit with no button pressed simply
		// shows the import page.
		if (ButtonTag.isPressed(getWebRequestData(), IMPORT_ACTION) && getWebRequestData().hasFiles() && getWebRequestData().getFileNames().containsKey(IMPORT_FILE))
		{
			String filename = getWebRequestData().getFileName(IMPORT_FILE);
			try
			{
				byte[] contents = getWebRequestData().getFileContentsAsBytes(IMPORT_FILE);
				BaseBranding branding = new BaseBrandingManager().importBranding(ControlCenterBranding.class, contents);
				getActionMessage().addToPositiveContent(branding.getName() + " successfully imported.");

				return getDispatchable(ControlCenterBrandingListAction.class);
			}
			catch (Exception ex)
			{
				// After reporting the error, control falls through to the import view so another
				// file can be chosen.
				getActionMessage().addToNegativeContent("Error importing branding: " + filename, ex);
			}
		}
		return WebView.controlCenterBrandingImportView;
	}

}
