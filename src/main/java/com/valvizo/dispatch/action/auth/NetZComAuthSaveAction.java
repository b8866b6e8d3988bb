/*
 * Handles the save form for NetZCom authentication settings, pairing each NetZComAuth with an
 * AuthProfile whose auth type is NCA. validate requires a name, a URL and a numeric default class
 * key. execute loads or creates the pair, applies Delete, Save or Copy, persists both through
 * AuthProfileManager.persistWithAuthProfile and dispatches to NetZComAuthEditAction. Unlike the
 * NDS form, the profile type comes from a posted numeric key. fillFromPage copies the form onto
 * the NetZComAuth, with defaults for optional fields, and deleteNetZComAuth asks for a second
 * Delete press before it reports a deletion.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.authentication.AuthProfileManager;
import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.NetZComAuthDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.types.NetZcomAccountIDType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.NetZComAuth;
import com.valvizo.webtags.CopyButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

public class NetZComAuthSaveAction extends BaseEditSaveAction {
    /**
     * PROFILE_TYPE_KEY names the parameter that holds the numeric key AuthProfileType.findByKey
     * turns into the profile type on Save and Copy; the others name form fields read by validate
     * and fillFromPage.
     */
    public static final String PROFILE_TYPE_KEY = "profileTypeKey";
    public static final String NCA_NAME_KEY = "ncaName";
    public static final String NCA_URL_KEY = "ncaUrl";
    public static final String NCA_PRIMARY_ACCOUNTID = "ncaPrimaryAccountID";
    public static final String NCA_SECONDARY_ACCOUNTID = "ncaSecondaryAccountID";

    /**
     * Retrieves the ACL code needed for this action.
     *
     * @return the ACL code needed for this action
     */
    @Override
    protected ACLCode getACLCode() {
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
        boolean validated = true;
        WebRequestData webRequestData = getWebRequestData();

        // As in the other checks, a failure adds a message and clears the flag but keeps going, so
        // every problem is reported together.
        if (!webRequestData.hasParameter(NCA_NAME_KEY)) {
            getActionMessage().addToNegativeContent("Please provide a name for this AVRO Authentication Setting.");
            validated = false;
        }

        if (!webRequestData.hasParameter(NCA_URL_KEY)) {
            getActionMessage().addToNegativeContent("An URL must be specified.");
            validated = false;
        }

        try {
            // The parsed value is thrown away, because the call only proves that defaultClassKey
            // is an integer.
            Integer.parseInt(webRequestData.getParameter("defaultClassKey"));
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("A Default Class must be specified.");

            validated = false;
        }

        return validated;
    }

    public void fillFromPage(NetZComAuth netZComAuth, WebRequestData webRequestData) {
        netZComAuth.setName(webRequestData.getParameter(NCA_NAME_KEY));
        netZComAuth.setUrl(webRequestData.getParameter(NCA_URL_KEY));

        // When the device code field is absent it is stored as the string "0" instead of being
        // left unset.
        if (!webRequestData.hasParameter("ncaDeviceCode")) {
            netZComAuth.setDeviceCode("0");
        } else {
            netZComAuth.setDeviceCode(webRequestData.getParameter("ncaDeviceCode"));
        }

        // The account ID types are set only when posted; otherwise the object keeps what it
        // already had, either the loaded record's value or the constructor's default.
        if (webRequestData.hasParameter(NCA_PRIMARY_ACCOUNTID)) {
            netZComAuth.setPrimaryID(NetZcomAccountIDType.find(webRequestData.getParameter(NetZComAuthSaveAction.NCA_PRIMARY_ACCOUNTID)));
        }

        if (webRequestData.hasParameter(NCA_SECONDARY_ACCOUNTID)) {
            netZComAuth.setSecondaryID(NetZcomAccountIDType.find(webRequestData.getParameter(NetZComAuthSaveAction.NCA_SECONDARY_ACCOUNTID)));
        }

        // A non-numeric value throws here; when called from execute, the catch-all reports it as a
        // persist failure.
        netZComAuth.setDefaultClassKey(Integer.parseInt(webRequestData.getParameter("defaultClassKey")));
    }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        // By default the edit page is shown again; only the delete branch replaces this.
        Dispatchable result = getDispatchable(NetZComAuthEditAction.class);

        try {

            NetZComAuth netZComAuth = null;
            AuthProfile authProfile = null;

            // The literal "ncaKey" is the same value as NetZComAuthEditAction.NCA_KEY, which the
            // parameter written after saving uses.
            String ncaKey = webRequestData.getParameter("ncaKey");

            String originalNCAName = null;
            NetZComAuthDataBean ncaAuthDataBean = new NetZComAuthDataBean();
            AuthProfileDataBean authProfileDataBean = new AuthProfileDataBean();

            // An empty key or "-1" stands for an unsaved setting, the same key the Copy branch
            // assigns.
            if (StrUtil.isEmpty(ncaKey) || (ncaKey.equals(Integer.toString(-1)))) {
                netZComAuth = new NetZComAuth();
                authProfile = new AuthProfile();
            } else {
                netZComAuth = ncaAuthDataBean.getNetZComAuth(Integer.parseInt(ncaKey));
                // The profile comes from the separate profileKey parameter, so the form has to
                // post both keys for an existing setting.
                authProfile = authProfileDataBean.getByKey(Integer.parseInt(webRequestData.getParameter("profileKey")));
            }
            // Set before the branches so a loaded profile is also typed NCA; Copy builds a new
            // profile and sets the type again.
            authProfile.setAuthType(AuthenticationType.NCA);

            if (DeleteButtonTag.isPressed(webRequestData)) {
                DeleteResult deleteResult = deleteNetZComAuth(netZComAuth);

                // The flags are set only after the second, confirming press; otherwise the edit
                // page shows the prompt.
                if (deleteResult.isDeleted()) {
                    netZComAuth.setDeleted(true);
                    authProfile.setDeleted(true);
                }
                result = getDispatchable(deleteResult.isDeleted() ? AuthProfileEditAction.class : NetZComAuthEditAction.class);

            } else if (SaveButtonTag.isPressed(webRequestData)) {

                // Presence of the checkbox parameter alone means active.
                authProfile.setActive(webRequestData.getParameter("active") != null);
                fillFromPage(netZComAuth, webRequestData);
                // A missing or non-numeric profileTypeKey throws here and ends in the catch-all,
                // so nothing is persisted.
                AuthProfileType profileType = AuthProfileType.findByKey(Integer.parseInt(webRequestData.getParameter(PROFILE_TYPE_KEY)));
                authProfile.setProfileType(profileType);

            } else if (CopyButtonTag.isPressed(webRequestData)) {

                // A fresh profile plus key -1 and persistent false below mean
                // persistWithAuthProfile receives the copy as an unsaved pair instead of the
                // loaded one.
                authProfile = new AuthProfile();
                authProfile.setAuthType(AuthenticationType.NCA);
                authProfile.setActive(webRequestData.getParameter("active") != null);
                fillFromPage(netZComAuth, webRequestData);
                originalNCAName = netZComAuth.getName();
                // A posted name of " Hub " becomes "Hub Copy"; originalNCAName keeps the untrimmed
                // posted name for the message.
                netZComAuth.setName(originalNCAName.trim() + " Copy");
                netZComAuth.setKey(-1);
                netZComAuth.setPersistent(false);
                AuthProfileType profileType = AuthProfileType.findByKey(Integer.parseInt(webRequestData.getParameter(PROFILE_TYPE_KEY)));
                authProfile.setProfileType(profileType);
            }

            AuthProfileManager authProfileManager = new AuthProfileManager();
            // Called after every branch, including a pending or confirmed delete and a request
            // with no recognised button.
            authProfileManager.persistWithAuthProfile(netZComAuth, authProfile);

            if (!(DeleteButtonTag.isPressed(webRequestData))) {
                if (SaveButtonTag.isPressed(webRequestData)) {
                    // Read after persisting, so the ncaKey parameter gets whatever key
                    // persistWithAuthProfile leaves on the object.
                    webRequestData.setParameter(NetZComAuthEditAction.NCA_KEY, Integer.toString(netZComAuth.getKey()));
                    getActionMessage().addToPositiveContent("NetZCom Authentication Setting: " + netZComAuth.getName() + ' ' + "has been successfully saved.");
                    getWebContext().getSession()
                            .rememberView(
                                    getActionURI(NetZComAuthEditAction.class, (NetZComAuthEditAction.NCA_KEY + '=') + netZComAuth.getKey()),
                                    "NetZCome Authentication: " + netZComAuth.getName());

                } else if (CopyButtonTag.isPressed(webRequestData)) {
                    webRequestData.setParameter(NetZComAuthEditAction.NCA_KEY, Integer.toString(netZComAuth.getKey()));
                    getActionMessage().addToPositiveContent("NetZCom Auth Setting: " + originalNCAName + ' ' + "has been successfully copied.");
                    getWebContext().getSession()
                            .rememberView(
                                    getActionURI(NetZComAuthEditAction.class, (NetZComAuthEditAction.NCA_KEY + '=') + netZComAuth.getKey()),
                                    "NetZCom Authentication: " + netZComAuth.getName());

                }
            }

        } catch (Exception ex) {
            // Any exception only adds this message; result keeps its value from before the
            // exception.
            getActionMessage().addToNegativeContent("Failed to persist NetZCom Authentication connector", ex);

        }

        return result;
    }

    private DeleteResult deleteNetZComAuth(NetZComAuth netZComAuth) {
        WebRequestData webRequestData = getWebRequestData();
        DeleteResult deleteResult = null;
        // Only the exact parameter value "Y" confirms the delete.
        boolean secondDelete = webRequestData.getParameter("secondDelete")
                .equals("Y");

        if (secondDelete) {
            deleteResult = DeleteResult.getYesDeletedResult("NetZComAuth Setting: " + netZComAuth.getName() + ' ' + "has been successfully removed", netZComAuth);
            getActionMessage().addToPositiveContent("NetZComAuth Setting: " + netZComAuth.getName() + ' ' + "has been successfully removed");
        } else {
            // Saved as an attribute, so the next submission has to post it back as the
            // secondDelete parameter for the delete to be confirmed.
            webRequestData.setAttribute("secondDelete", "Y");

            deleteResult = DeleteResult.getNotDeletedResult("Pressing Delete again will delete the NetZCom Authentication connector.");
            getActionMessage().addToNegativeContent("Pressing Delete again will delete the NetZCom Authentication connector.");
        }

        return deleteResult;
    }
}
