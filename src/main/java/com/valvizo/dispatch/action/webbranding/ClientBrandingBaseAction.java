/*
 * Common base for the client branding actions. It holds the branding key, set through
 * setClientBrandingKey, that the subclasses read, and ties authorization to the SYSTEM_POLICY ACL
 * code.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLCode;

public abstract class ClientBrandingBaseAction extends BaseEditSaveAction {

    public static final String BRANDING_KEY = "clientBrandingKey";
    /**
     * Kept as text; the edit and preview actions treat null, empty or "-1" as no saved branding.
     */
    protected String brandingKey = null;

    public ClientBrandingBaseAction() {
        super();
    }

    public String getClientBrandingKey() {
        return this.brandingKey;
    }

    public void setClientBrandingKey(String brandingKey) {
        this.brandingKey = brandingKey;
    }

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }
}
