/*
 * Handles the save form for NDS authentication settings, where each NDSAuth is paired with an
 * AuthProfile whose auth type is NDS. validate checks that the name, tree, organization and
 * organization unit were posted and that the default class key is numeric. execute then loads or
 * creates the two objects, applies whichever of Delete, Save or Copy was pressed, passes both to
 * AuthProfileManager.persistWithAuthProfile and dispatches back to NDSEditAction. fillFromPage
 * copies the form fields onto the NDSAuth, and deleteNDSAuth asks for a second Delete press,
 * tracked through the secondDelete request value, before it reports a deletion.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.authentication.AuthProfileManager;
import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.NDSAuthDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.NDSAuth;
import com.valvizo.webtags.CopyButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

public class NDSSaveAction extends BaseEditSaveAction {

    /**
     * Retrieves the ACL code needed for this action.
     *
     * @return the ACL code needed for this action
     */
    @Override
    protected ACLCode getACLCode() {
        // Matches the code NDSEditAction returns, so the edit and save actions are tied to the
        // same permission code.
        return ACLCode.SYSTEM_POLICY;
    }

    public boolean authorize() {
        return performStandardSaveAuthorization();
    }

    /**
     * Performs validation required for this action, returning a boolean value
     * as to whether the validation was successful or not. Implementors of this
     * method will typically check that incoming request parameters are not
     * null, and #return true if all items in the request needed to perform the
     * action are present.
     *
     * @return true if the validation was a success, or false if it failed
     */
    public boolean validate() {
        // Each check below adds its own message and clears the flag without returning early, so
        // one submission reports every missing field at once.
        boolean validated = true;
        WebRequestData webRequestData = getWebRequestData();

        if (!webRequestData.hasParameter("ndsName")) {
            getActionMessage().addToNegativeContent("Please provide a name for this NDS Setting.");

            validated = false;
        }

        if (!webRequestData.hasParameter("ndsTree")) {
            getActionMessage().addToNegativeContent("A Tree must be specified.");

            validated = false;
        }

        if (!webRequestData.hasParameter("ndsOrganization")) {
            getActionMessage().addToNegativeContent("An Organization must be specified.");

            validated = false;
        }

        if (!webRequestData.hasParameter("ndsOrganizationUnit")) {
            getActionMessage().addToNegativeContent("An Organization Unit must be specified.");

            validated = false;
        }

        try {
            // The parsed value is thrown away, because the call only proves the parameter is an
            // integer; a missing parameter or text such as "abc" throws, and the catch treats that
            // as no default class chosen.
            Integer.parseInt(webRequestData.getParameter("defaultClassKey"));
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("A Default Class must be specified.");

            validated = false;
        }

        return validated;
    }

    public void fillFromPage(NDSAuth ndsAuth, WebRequestData webRequestData) {
        ndsAuth.setName(webRequestData.getParameter("ndsName"));
        ndsAuth.setTree(webRequestData.getParameter("ndsTree"));
        ndsAuth.setOrganization(webRequestData.getParameter("ndsOrganization"));
        ndsAuth.setOrgUnit(webRequestData.getParameter("ndsOrganizationUnit"));
        // parseInt throws NumberFormatException on a non-numeric value; when called from execute,
        // that lands in the catch-all and is reported as a persist failure.
        ndsAuth.setDefaultClassKey(Integer.parseInt(webRequestData.getParameter("defaultClassKey")));
    }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        // By default the edit page is shown again. Only the delete branch replaces this, and if an
        // exception is thrown, whatever was set before it stays.
        Dispatchable result = getDispatchable(NDSEditAction.class);

        try {

            NDSAuth ndsAuth = null;
            AuthProfile authProfile = null;

            String ndsKey = webRequestData.getParameter(NDSEditAction.NDS_KEY);
            String originalNDSName = null;
            NDSAuthDataBean ndsAuthDataBean = new NDSAuthDataBean();
            AuthProfileDataBean authProfileDataBean = new AuthProfileDataBean();

            // An empty key or the literal "-1" means the form holds an unsaved setting, so fresh
            // objects are built instead of loaded; "-1" is also the key the Copy branch assigns.
            if (StrUtil.isEmpty(ndsKey) || (ndsKey.equals(Integer.toString(-1)))) {
                ndsAuth = new NDSAuth();
                authProfile = new AuthProfile();
            } else {
                ndsAuth = ndsAuthDataBean.getNDSAuth(Integer.parseInt(ndsKey));
                // The profile is looked up by its own profileKey parameter, not by the NDS key, so
                // the form has to post both keys for an existing setting.
                authProfile = authProfileDataBean.getByKey(Integer.parseInt(webRequestData.getParameter("profileKey")));

            }
            // Set before the buttons are checked so that a loaded profile is also typed NDS; the
            // Copy branch replaces the profile and sets the type again.
            authProfile.setAuthType(AuthenticationType.NDS);

            if (DeleteButtonTag.isPressed(webRequestData)) {
                DeleteResult deleteResult = deleteNDSAuth(ndsAuth);

                // The flags are set only once the confirmation step has passed; on the first press
                // both objects stay unflagged and the prompt is shown.
                if (deleteResult.isDeleted()) {
                    ndsAuth.setDeleted(true);
                    authProfile.setDeleted(true);
                }
                // A completed delete moves on to AuthProfileEditAction; a delete still waiting for
                // confirmation stays on NDSEditAction.
                result = getDispatchable(deleteResult.isDeleted() ? AuthProfileEditAction.class : NDSEditAction.class);

            } else if (SaveButtonTag.isPressed(webRequestData)) {

                // An unchecked checkbox sends no parameter, so presence alone means active.
                authProfile.setActive(webRequestData.getParameter("active") != null);
                fillFromPage(ndsAuth,webRequestData);
                authProfile.setProfileType(AuthProfileType.StandardAuth);

            } else if (CopyButtonTag.isPressed(webRequestData)) {

                // Copy keeps the loaded NDSAuth but overwrites it with the posted fields, detaches
                // it (key -1, not persistent) and pairs it with a new profile, so
                // persistWithAuthProfile receives an unsaved pair instead of the original.
                authProfile = new AuthProfile();
                authProfile.setAuthType(AuthenticationType.NDS);
                authProfile.setActive(webRequestData.getParameter("active") != null);
                fillFromPage(ndsAuth,webRequestData);
                originalNDSName = ndsAuth.getName();
                // The name comes from the posted form, not the stored record: a posted "  Main "
                // becomes "Main Copy", while originalNDSName keeps "  Main " for the success
                // message.
                ndsAuth.setName(originalNDSName.trim() + " Copy");
                ndsAuth.setKey(-1);
                ndsAuth.setPersistent(false);
                authProfile.setProfileType(AuthProfileType.StandardAuth);
            }


            AuthProfileManager authProfileManager = new AuthProfileManager();
            // Reached after every button branch, and also when none of the three was pressed; on a
            // confirmed delete the objects carry the deleted flags set above.
            authProfileManager.persistWithAuthProfile(ndsAuth, authProfile);

            if (!(DeleteButtonTag.isPressed(webRequestData))) {
                if (SaveButtonTag.isPressed(webRequestData)) {
                    // The key is read after persisting and written back as the ndsKey parameter
                    // that NDSEditAction.execute reads to reload the setting.
                    webRequestData.setParameter(NDSEditAction.NDS_KEY, Integer.toString(ndsAuth.getKey()));
                    getActionMessage().addToPositiveContent("NDS Setting: " + ndsAuth.getName() + ' ' + "has been sucessfully saved.");
                    getWebContext().getSession()
                            .rememberView(
                                    getActionURI(NDSEditAction.class, (NDSEditAction.NDS_KEY + '=') + ndsAuth.getKey()),
                                    "NDS: " + ndsAuth.getName());

                } else if (CopyButtonTag.isPressed(webRequestData)) {
                    webRequestData.setParameter(NDSEditAction.NDS_KEY, Integer.toString(ndsAuth.getKey()));
                    getActionMessage().addToPositiveContent("NDS Setting: " + originalNDSName + ' ' + "has been sucessfully copied.");
                    getWebContext().getSession()
                            .rememberView(
                                    getActionURI(NDSEditAction.class, (NDSEditAction.NDS_KEY + '=') + ndsAuth.getKey()),
                                    "NDS: " + ndsAuth.getName());

                }
            }

        } catch (Exception ex) {
            // Any exception, including a non-numeric key parameter, only adds this message; result
            // keeps the value it had when the exception was thrown.
            getActionMessage().addToNegativeContent("Failed to persist NDS connector", ex);

        }

        return result;
    }

    private DeleteResult deleteNDSAuth(NDSAuth ndsAuth) {
        WebRequestData webRequestData = getWebRequestData();
        DeleteResult deleteResult = null;
        // Only the exact value "Y" confirms the delete; any other value starts the two-step
        // prompt.
        boolean secondDelete = webRequestData.getParameter("secondDelete")
                .equals("Y");

        if (secondDelete) {
            deleteResult = DeleteResult.getYesDeletedResult("NDS Setting: " + ndsAuth.getName() + " " + "has been sucessfully removed", ndsAuth);
            getActionMessage().addToPositiveContent("NDS Setting: " + ndsAuth.getName() + " " + "has been sucessfully removed");
        } else {
            // Stored as a request attribute, not a parameter, so the next submission has to post
            // it back as a parameter for the second press to confirm.
            webRequestData.setAttribute("secondDelete", "Y");

            deleteResult = DeleteResult.getNotDeletedResult("Pressing Delete again will delete the NDS connector.");
            getActionMessage().addToNegativeContent("Pressing Delete again will delete the NDS connector.");
        }

        return deleteResult;
    }
}
