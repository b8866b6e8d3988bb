/*
 * Routes the branding form's submit. When brandingFunction equals "Preview" it hands off to
 * ClientBrandingPreviewAction, otherwise to ClientBrandingSaveAction. Authorization depends on the
 * same value, so brandingFunction has to be set before authorize runs.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;

public class ClientBrandingFunctionsAction extends ClientBrandingBaseAction {

    //WebForm element names
    public static final String FUNCTION_PREVIEW = "Preview";
    public static final String BRANDING_FUNCTION = "brandingFunction";

    private String brandingFunction;

    public String getBrandingFunction() {
        return brandingFunction;
    }

    public void setBrandingFunction(String brandingFunction) {
        this.brandingFunction = brandingFunction;
    }

    @Override
    public boolean authorize() {
        if (getWebContext().getLoggedInUserToken() == null) {
            return false;
        }
        ValviZoMembership membership = getWebContext().getLoggedInUserToken().getMembership();
        // Runs before the membership checks below, so it is called even when authorize then
        // returns false.
        determineSaveDeleteAccess();
        if (brandingFunction != null && brandingFunction.equals(FUNCTION_PREVIEW)) {
            // previewing only needs read access, not write access
            return membership.isAdmin() && membership.hasReadAccess(ACLCode.SYSTEM_POLICY);
        } else if (!membership.isAdmin() || !membership.hasWriteAccess(ACLCode.SYSTEM_POLICY)) {
            // Any other function, including a null one, needs an admin with write access to
            // SYSTEM_POLICY.
            return false;
        }
        return true;
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Dispatchable execute() {
        // Matches the authorize test, so the read-only preview path is the one that was authorized
        // with read access.
        if (!StrUtil.isEmpty(brandingFunction) && brandingFunction.equals(FUNCTION_PREVIEW)) {
            return getDispatchable(ClientBrandingPreviewAction.class);
        } else {
            return getDispatchable(ClientBrandingSaveAction.class);
        }
    }
}
