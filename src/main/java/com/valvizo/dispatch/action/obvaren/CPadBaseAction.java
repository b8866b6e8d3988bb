package com.valvizo.dispatch.action.obvaren;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.databean.CPadTouchscreenDataBean;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLEntityType;

/**
 * Abstract base action for all cPad touchscreen-related actions.
 *
 */
public abstract class CPadBaseAction extends BaseEditSaveAction {

    /**
     * Access is allowed when no key is sent, when the key is -1, or when the touchscreen has no
     * pay point. Otherwise the user's rights on that pay point decide.
     */
    public boolean hasACLPermission() {
        if (getWebRequestData().hasParameter(CPadEditAction.CPAD_KEY)) {
            int key = Integer.parseInt(getWebRequestData().getParameter(CPadEditAction.CPAD_KEY));
            try {
                // -1 marks a touchscreen not yet saved, so there is no pay point to check yet.
                if (key == -1) {
                    return true;
                } else {
                    Integer payPointKey = new CPadTouchscreenDataBean().getPayPointKey(key);
                    if (payPointKey == null) {
                        //no associated pay point, so allow editing the cPad touchscreen
                        return true;
                    }
                    return new ACLPermissionManager().hasAccess(ACLEntityType.PayPoint, payPointKey, getWebContext().getLoggedInUserToken());
                }

            } catch (Exception ex) {
                log.error("Error determining ACL Permission.", ex);
                //on error, deny access since the pay point permission cannot be confirmed
                return false;
            }
        }
        else {
            return true;
        }
    }
}
