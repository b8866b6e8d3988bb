/*
 * Checks that NDS sign-in is refused in this environment, taking the same steps the authentication
 * manager takes. The test installs the GTXChannel proxy and puts NDS settings under key 7, so the
 * plugin's single-argument lookup with that key gets them back. It then finds the NDS plugin and
 * logs in, which must throw an AppException naming the distinguished name. uninstall runs in
 * finally so that later tests do not see the proxy.
 */
package com.valvizo.connector;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.connector.authentication.AuthenticationPluginBase;
import com.valvizo.connector.authentication.AuthenticationPluginFinder;
import com.valvizo.exception.AppException;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.types.AuthenticationType;
import com.valvizo.value.NDSAuth;

import org.junit.jupiter.api.Test;

/** The NDS sign-in, reached as the authentication manager does (find plugin, settings by key, login), refuses: no NDS directory here. */
class NDSAuthenticationPluginTest {

    @Test
    void refusesSignIn() throws Exception {
        GTXChannel.install();
        try {
            NDSAuth nds = new NDSAuth();
            nds.setTree("TREE");
            nds.setOrganization("ORG");
            nds.setOrgUnit("STAFF");
            GTXChannel.settings.put(7, nds);
            AuthenticationPluginBase plugin = AuthenticationPluginFinder.findPlugin(AuthenticationType.NDS);
            plugin.setAuthSettingID(7);
            LoginRequestToken token = new LoginRequestToken();
            token.setUsername("jdoe");
            token.setPassword("secret");
            AppException ex = assertThrows(AppException.class, () -> plugin.login(token));
            // For example, "jdoe" with STAFF, ORG and TREE gives "jdoe.STAFF.ORG.TREE", joined
            // with dots from the most specific part outward. The message is also passed as the
            // text shown on failure.
            assertTrue(ex.getMessage().contains("jdoe.STAFF.ORG.TREE"), ex.getMessage());
        } finally {
            GTXChannel.uninstall();
        }
    }
}
