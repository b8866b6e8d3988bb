/* Stand-in for Novell NJCL (com.novell.java.security / com.novell.service.security), which no registry serves: only the members ValviZo calls. There is no NDS directory here: every sign-in is refused. */
package com.novell.service.security;

import com.novell.java.security.Identity;
import com.novell.java.security.IdentityScope;

public class NdsIdentity extends Identity {
    public NdsIdentity(String name, IdentityScope scope) { super(name + "." + scope); }
}
