/* Stand-in for Novell NJCL (com.novell.java.security / com.novell.service.security), which no registry serves: only the members ValviZo calls. There is no NDS directory here: every sign-in is refused. */
package com.novell.service.security;

import com.novell.java.security.Identity;

public class NdsPasswordIdentity extends Identity {
    private Password password;

    public NdsPasswordIdentity(Identity identity) { super(identity.toString()); }

    public void setPassword(Password password) { this.password = password; }
}
