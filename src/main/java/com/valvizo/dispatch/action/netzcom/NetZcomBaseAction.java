package com.valvizo.dispatch.action.netzcom;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.netzcom.NetZcomManager;
import com.valvizo.types.ACLEntityType;

/**
 * Basic functionality and attributes common for all NetZcom actions.
 */
public abstract class NetZcomBaseAction extends BaseEditSaveAction {

    protected NetZcomManager netZcomManager = new NetZcomManager();

    /**
     * Allows access when no key is given or the key is -1, since both mean a new terminal.
     * Otherwise the user needs access to the terminal's PayPoint. A non-numeric key makes parseInt
     * throw outside the try, so that exception is not caught here.
     */
    public boolean hasACLPermission() {
        if (getWebRequestData().hasParameter(NetZcomEditAction.NETZCOM_KEY)) {
            int key = Integer.parseInt(getWebRequestData().getParameter(NetZcomEditAction.NETZCOM_KEY));
            try {
                // Check if access to PayPoint is ok
                if (key != -1) {
                    NetZcomDataBean dataBean = new NetZcomDataBean();
                    Integer payPointKey = dataBean.getPayPointKey(key);
                    if (payPointKey == null) {
                        // Terminal is not assigned to a pay point, so there is nothing to check
                        return true;
                    } else {
                        ACLPermissionManager aclPermissionManager = new ACLPermissionManager();
                        return aclPermissionManager.hasAccess(ACLEntityType.PayPoint, payPointKey,
                                getWebContext().getLoggedInUserToken());
                    }
                } else {
                    // New entry, so this is ok
                    return true;
                }
            } catch (Exception ex) {
                // Any failure while looking up the PayPoint or checking access denies permission
                // instead of granting it.
                log.error("Error determining ACL Permission.", ex);
                return false;
            }
        } else {
            // New entry, so this is ok
            return true;
        }
    }
}
