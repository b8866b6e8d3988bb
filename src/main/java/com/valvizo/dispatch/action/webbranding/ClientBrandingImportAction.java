/*
 * Shows the import page. When the import button is pressed with a file in the importFile field, it
 * passes the uploaded bytes to BaseBrandingManager.importBranding as a ClientBranding. On success
 * it reports the imported name and goes to the branding list. On failure, or when nothing was
 * submitted, it shows the import page again.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.validator.Validator;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.minimal.BaseBranding;
import com.valvizo.webtags.ButtonTag;

public class ClientBrandingImportAction extends ClientBrandingBaseAction {

    public static final String IMPORT_ACTION = "import";
    public static final String IMPORT_FILE = "importFile";

    public ClientBrandingImportAction() {
        super();
    }

    @Override
    public boolean validate() {
        Validator validator = new Validator();
        // The file is only required when the import button was pressed, so simply opening the page
        // passes validation.
        if (ButtonTag.isPressed(getWebRequestData(), IMPORT_ACTION)) {
            validator.check(getWebRequestData().hasFiles()
                    && getWebRequestData().getFileNames().containsKey(IMPORT_FILE), "A file to import must be given.");
        }
        return checkValidator(validator);
    }

    @Override
    public boolean authorize() {
        if (getWebContext().getLoggedInUserToken() == null) {
            return false;
        }
        // Only write access to getACLCode(), SYSTEM_POLICY, is checked here; unlike
        // ClientBrandingFunctionsAction, no admin membership test is made.
        return getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(getACLCode());
    }

    @Override
    public Dispatchable execute() {
        // Repeats the validate checks, so execute imports nothing unless a file was actually sent
        // with the import button.
        if (ButtonTag.isPressed(getWebRequestData(), IMPORT_ACTION) && getWebRequestData().hasFiles()
                && getWebRequestData().getFileNames().containsKey(IMPORT_FILE)) {
            String filename = getWebRequestData().getFileName(IMPORT_FILE);
            try {
                byte[] contents = getWebRequestData().getFileContentsAsBytes(IMPORT_FILE);
                BaseBranding branding = new BaseBrandingManager().importBranding(ClientBranding.class, contents);
                getActionMessage().addToPositiveContent(branding.getName() + " successfully imported.");
                return getDispatchable(ClientBrandingListAction.class);
            } catch (Exception ex) {
                // After the error is reported, control falls through to the import view so the
                // user can try again.
                getActionMessage().addToNegativeContent("Error importing branding: " + filename, ex);
            }
        }
        return WebView.clientBrandingImportView;
    }
}
