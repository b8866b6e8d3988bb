/* Stand-in for Novell NJCL (com.novell.java.security / com.novell.service.security), which no registry serves: only the members ValviZo calls. There is no NDS directory here: every sign-in is refused. */
package com.novell.java.security;

public class Authenticator {
    public static void login(Identity identity) throws LoginException {
        throw new LoginException("No NDS directory is available: sign-in refused for " + identity.name);
    }

    public static void logout(Identity identity) throws LogoutException {
    }
}
