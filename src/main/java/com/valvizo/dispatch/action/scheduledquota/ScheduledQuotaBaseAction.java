/*
 * Shared base for the scheduled quota actions. It ties subclasses to the SYSTEM_POLICY access code
 * and decides, per request, whether the logged-in user may continue. The access level it demands
 * depends on which form button was pressed.
 */
package com.valvizo.dispatch.action.scheduledquota;

import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

public abstract class ScheduledQuotaBaseAction extends BaseEditSaveAction {
    /**
     * Request name of the "apply now" button, which the save action also checks; pressing it needs
     * the same write access as saving.
     */
    public static final String APPLY_NOW = "apply_now";

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

    /**
     * Checks buttons in a fixed order: delete needs delete access, save or apply-now needs write
     * access, and anything else (plain viewing or editing) needs only read access.
     */
    public boolean authorize() {
        ValviZoUserToken token = getWebContext().getLoggedInUserToken();
        WebRequestData webRequestData = getWebContext().getWebRequestData();

        // Runs before the membership check, so it happens even when access is then refused.
        determineSaveDeleteAccess();

        // A missing token or a non-admin membership is refused outright, whatever button was
        // pressed.
        if ((token != null) && token.getMembership().isAdmin()) {
            if (DeleteButtonTag.isPressed(webRequestData)) {
                return token.getMembership().hasDeleteAccess(
                        ACLCode.SYSTEM_POLICY);
            } else if (SaveButtonTag.isPressed(webRequestData)) {
                return token.getMembership().hasWriteAccess(
                        ACLCode.SYSTEM_POLICY);
            } else if (ButtonTag.isPressed(webRequestData, APPLY_NOW)) {
                return token.getMembership().hasWriteAccess(
                        ACLCode.SYSTEM_POLICY);
            } else {
                return token.getMembership().hasReadAccess(
                        ACLCode.SYSTEM_POLICY);
            }
        } else {
            return false;
        }
    }

}
