package com.valvizo.dispatch.action.netlink;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLEntityType;

/**
 * This class is the base class for all the Action classes in the netlink package.
 * It contains the common method hasACLPermission used by its child classes.
 */
public abstract class NetLinkBaseAction extends BaseEditSaveAction {
    /**
     * This method returns true if the netlink action is permitted by ACL constraints.
     */
    public boolean hasACLPermission() {
        boolean permitted = true;
        // Without a NetLink key in the request, no PayPoint check is made and the action is
        // permitted.
        if(getWebRequestData().hasParameter(NetLinkEditAction.NETLINK_KEY)) {
            int netlinkKey = Integer.parseInt(getWebRequestData().getParameter(NetLinkEditAction.NETLINK_KEY));
            try {
                // Key -1 marks a new NetLink, which has no PayPoint to check yet.
                if(netlinkKey == -1) {
                    permitted = true;
                } else {
                    Integer payPointKey = new NetLinkDataBean().getPayPointKey(netlinkKey);
                    // A NetLink with no PayPoint assigned is permitted.
                    if(payPointKey == null) {
                        permitted = true;
                    } else {
                        permitted = new ACLPermissionManager().hasAccess(ACLEntityType.PayPoint,payPointKey,getWebContext().getLoggedInUserToken());
                    }
                }
            } catch (Exception ex){
                // Any lookup failure denies access rather than granting it.
                log.error("Error determing ACL Permission.",ex);
                permitted = false;
            }
        }
        return permitted;
    }

}
