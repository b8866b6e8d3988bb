/*
 * Handles the posted external authentication form. validate checks the name, the default class and
 * the auth type, but skips every check when Delete is pressed. execute loads the entry and its
 * auth profile, or creates new ones, and then acts on the button pressed. Delete works in two
 * steps and flags both deleted. Copy turns the form into a new record whose name ends in " Copy".
 * Save writes the form onto the loaded entry. Any other post just returns to the edit page. Every
 * write goes through AuthProfileManager.persistWithAuthProfile, so the entry and its profile are
 * stored by one call.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.authentication.AuthProfileManager;
import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.ExternalAuthDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.ExternalAuth;
import com.valvizo.webtags.CopyButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Handles Save, Copy and two-step Delete for an external authentication entry (command, database
 * query, database connect or SSH), persisting it together with its auth profile.
 */
public class ExternalAuthSaveAction extends BaseEditSaveAction {

    /**
     * Request parameter holding the profile type key; without it, Save and Copy give the profile
     * StandardAuth.
     */
    public static final String PROFILE_TYPE_KEY = "profileTypeKey";
    public static final String NAME_KEY = "extAuthName";

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

    public boolean authorize() {
        return performStandardSaveAuthorization();
    }

    public boolean validate() {
        boolean validated = true;
        WebRequestData webRequestData = getWebRequestData();
        // Delete skips the field checks, because execute uses none of the form fields when
        // deleting.
        if (DeleteButtonTag.isPressed(webRequestData)) {
            return true;
        }
        // Each check runs on its own and only lowers the flag, so one post can report every
        // problem at once.
        if (!webRequestData.hasParameter(NAME_KEY)) {
            getActionMessage().addToNegativeContent("Please provide a name for this External Authentication Setting.");
            validated = false;
        }
        try {
            // Parsed only to test it; Integer.parseInt throws on null or non-numeric text, which
            // lands in the catch.
            Integer.parseInt(webRequestData.getParameter("defaultClassKey"));
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("A Default Class must be specified.");
            validated = false;
        }
        try {
            // An unknown key is turned into an exception so that it shares the catch and the
            // message used for an unparsable key.
            if (AuthenticationType.findByKey(Integer.parseInt(webRequestData.getParameter(ExternalAuthEditAction.AUTH_TYPE_KEY))) == null) {
                throw new IllegalArgumentException();
            }
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Unable to determine external authentication entry type.");
            validated = false;
        }
        return validated;
    }

    /**
     * Copies the form onto the entry; the database password is kept when left blank.
     */
    public void fillFromPage(ExternalAuth externalAuth, WebRequestData webRequestData) {
        // fillFromPage parses the auth type and default class keys without guarding them, so a bad
        // value throws, and execute's catch reports it.
        externalAuth.setName(webRequestData.getParameter(NAME_KEY));
        externalAuth.setAuthType(AuthenticationType.findByKey(Integer.parseInt(webRequestData.getParameter(ExternalAuthEditAction.AUTH_TYPE_KEY))));
        externalAuth.setCmd(webRequestData.getParameter("cmd"));
        externalAuth.setUserLookupCmd(webRequestData.getParameter("userLookupCmd"));
        externalAuth.setDbDriverClass(webRequestData.getParameter("dbDriverClass"));
        externalAuth.setServer(webRequestData.getParameter("server"));
        externalAuth.setCatalog(webRequestData.getParameter("catalog"));
        externalAuth.setUserName(webRequestData.getParameter("userName"));
        if (!StrUtil.isEmpty(webRequestData.getParameter("dbPassword"))) {
            externalAuth.setDbPassword(webRequestData.getParameter("dbPassword"));
        }
        externalAuth.setPwEncryptType(webRequestData.getParameter("pwEncryptType"));
        externalAuth.setSqlQuery(webRequestData.getParameter("sqlQuery"));
        externalAuth.setSqlLookupQuery(webRequestData.getParameter("sqlLookupQuery"));
        externalAuth.setAttrAccountID(webRequestData.getParameter("attrAccountID"));
        externalAuth.setAttrFirstName(webRequestData.getParameter("attrFirstName"));
        externalAuth.setAttrLastName(webRequestData.getParameter("attrLastName"));
        externalAuth.setAttrClass(webRequestData.getParameter("attrClass"));
        externalAuth.setAttrRefNum(webRequestData.getParameter("attrRefNum"));
        externalAuth.setAttrEmail(webRequestData.getParameter("attrEmail"));
        externalAuth.setAttrCardNo(webRequestData.getParameter("attrCardNo"));
        externalAuth.setCardSwipeRegEx(webRequestData.getParameter("cardSwipeRegEx"));
        // Checkbox: any posted value means true, and an absent parameter means false.
        externalAuth.setOracleDbNameAsService(webRequestData.getParameter("oracleDbNameAsService") != null);
        externalAuth.setOracleDriverType(webRequestData.getParameter("oracleDriverType"));
        externalAuth.setDefaultClassKey(Integer.parseInt(webRequestData.getParameter("defaultClassKey")));
    }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        // The edit page is the default result; it is returned after the delete prompt, after an
        // unknown button, after a failure, and after a successful Save or Copy.
        Dispatchable result = getDispatchable(ExternalAuthEditAction.class);

        try {
            ExternalAuth externalAuth;
            AuthProfile authProfile;
            // An existing entry also needs a numeric profileKey; a missing or bad value throws and
            // is reported by the catch at the end.
            String extAuthKey = webRequestData.getParameter(ExternalAuthEditAction.EXT_AUTH_KEY);
            String originalName = null;

            // An empty key or "-1" means a new entry.
            if (StrUtil.isEmpty(extAuthKey) || extAuthKey.equals(Integer.toString(-1))) {
                externalAuth = new ExternalAuth();
                authProfile = new AuthProfile();
            } else {
                externalAuth = new ExternalAuthDataBean().getExternalAuth(Integer.parseInt(extAuthKey));
                authProfile = new AuthProfileDataBean().getByKey(Integer.parseInt(webRequestData.getParameter("profileKey")));
            }

            if (DeleteButtonTag.isPressed(webRequestData)) {
                // The "Y" comes back from the page the first Delete press rendered, where the
                // secondDelete attribute was set.
                boolean secondDelete = "Y".equals(webRequestData.getParameter("secondDelete"));
                if (secondDelete) {
                    // Both records are flagged deleted and stored through the same call as a save,
                    // rather than being removed.
                    externalAuth.setDeleted(true);
                    authProfile.setDeleted(true);
                    new AuthProfileManager().persistWithAuthProfile(externalAuth, authProfile);
                    getActionMessage().addToPositiveContent("External Authentication Setting: " + externalAuth.getName() + " has been successfully removed");
                    // After removal the user goes to the auth profile page rather than back to the
                    // edit page of a deleted entry.
                    return getDispatchable(AuthProfileEditAction.class);
                }
                // The first press only arms the confirmation; the next Delete press removes the entry.
                webRequestData.setAttribute("secondDelete", "Y");
                // Shown as a negative message so the user notices that nothing has been deleted
                // yet.
                getActionMessage().addToNegativeContent("Pressing Delete again will delete the External Authentication connector.");
                return result;
            }

            if (CopyButtonTag.isPressed(webRequestData)) {
                // A copy gets a fresh profile and is inserted as a new record.
                authProfile = new AuthProfile();
                // The form is applied to the loaded entry, so the copy takes its fields from what
                // was posted and not from the stored source.
                fillFromPage(externalAuth, webRequestData);
                // The untrimmed original name is kept for the success message, and its being
                // non-null marks the copy case there; for example "Main DB " becomes "Main DB
                // Copy".
                originalName = externalAuth.getName();
                externalAuth.setName(originalName.trim() + " Copy");
                externalAuth.setKey(-1);
                externalAuth.setPersistent(false);
            } else if (SaveButtonTag.isPressed(webRequestData)) {
                fillFromPage(externalAuth, webRequestData);
            } else {
                // No recognised button was pressed: nothing is changed or stored.
                return result;
            }
            // The profile follows the entry's auth type on both Save and Copy.
            authProfile.setAuthType(externalAuth.getAuthType());
            authProfile.setActive(webRequestData.getParameter("active") != null);
            authProfile.setProfileType(webRequestData.hasParameter(PROFILE_TYPE_KEY)
                    ? AuthProfileType.findByKey(Integer.parseInt(webRequestData.getParameter(PROFILE_TYPE_KEY)))
                    : AuthProfileType.StandardAuth);

            // The returned entry is used from here on, so the key read below comes from the
            // persisted result, even for a copy that started at -1.
            externalAuth = new AuthProfileManager().persistWithAuthProfile(externalAuth, authProfile);

            // The key is written back so the edit page opens the record just saved or copied.
            webRequestData.setParameter(ExternalAuthEditAction.EXT_AUTH_KEY, Integer.toString(externalAuth.getKey()));
            // For a copy the message names the original, as in "Main DB  has been successfully
            // copied."; for a save it names the saved entry.
            getActionMessage().addToPositiveContent("External Authentication Setting: "
                    + (originalName != null ? originalName + " has been successfully copied." : externalAuth.getName() + " has been successfully saved."));
            getWebContext().getSession().rememberView(
                    getActionURI(ExternalAuthEditAction.class, ExternalAuthEditAction.EXT_AUTH_KEY + '=' + externalAuth.getKey()),
                    "External Auth: " + externalAuth.getName());
        } catch (Exception ex) {
            // Any failure above, including a parse error, ends here and the edit page is shown
            // with the message.
            getActionMessage().addToNegativeContent("Failed to persist External Authentication connector", ex);
        }

        return result;
    }
}
