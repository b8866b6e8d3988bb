/*
 * Reverses the client-key binding that UserLoginAction stores in the registered web client cache,
 * then delegates to LogoutAction.execute for the rest of the logout.
 */
package com.valvizo.webaction.user;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.LogoutAction;

import java.util.UUID;

@SuppressWarnings("serial")
public class UserLogoutAction extends LogoutAction {

    @Override
    public Dispatchable execute() {
        // clear the account and card registered for this client key
        if(getWebRequestData().hasCookie("client")) {
            String clientKeyStr = getWebRequestData().getCookie("client").getValue();
            try {
                // Both values are reset to empty strings. A cookie that is not a UUID makes
                // fromString throw and leaves the cache untouched.
                UUID clientKey = UUID.fromString(clientKeyStr);
                CacheManager.getRegisteredWebClientCache().setAccountIdForClientKey(clientKey, "");
                CacheManager.getRegisteredWebClientCache().setCardNumberForClientKey(clientKey, "");
            } catch (IllegalArgumentException e) {
                // do nothing
            }
        }
        
        return super.execute();
    }

}
