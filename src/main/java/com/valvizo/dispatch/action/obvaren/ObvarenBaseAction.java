/*
 * Decides whether the logged-in user may act on the Obvaren device named by the obvarenKey request
 * parameter. Without that parameter, or with key -1, access is granted; otherwise the device's pay
 * point is looked up and the ACL manager decides access to that pay point, while a device with no
 * pay point is allowed. An exception during the lookup is logged and denies access.
 */
package com.valvizo.dispatch.action.obvaren;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.databean.ObvarenDataBean;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLEntityType;

/**
 * Abstract base action for all Obvaren-related actions.
 *
 */
public abstract class ObvarenBaseAction extends BaseEditSaveAction {

    public boolean hasACLPermission() {
        if (getWebRequestData().hasParameter("obvarenKey")) {
            int obvarenKey = Integer.parseInt(getWebRequestData().getParameter("obvarenKey"));
            try {
                if (obvarenKey == -1) {
                    return true;
                } else {
                    Integer payPointKey = new ObvarenDataBean().getPayPointKey(obvarenKey);
                    if (payPointKey == null) {
                        return true;		// no associated pay point, so allow editing the device
                    }

                    return new ACLPermissionManager().hasAccess(ACLEntityType.PayPoint, payPointKey, getWebContext().getLoggedInUserToken());
                }
            } catch (Exception ex) {
                log.error("Error determing ACL Permission.", ex);
                return false;
            }
        } else {
            return true;
        }
    }
}
