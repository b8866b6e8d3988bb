/* Stand-in for Novell NJCL (com.novell.java.security / com.novell.service.security), which no registry serves: only the members ValviZo calls. There is no NDS directory here: every sign-in is refused. */
package com.novell.service.security;

import com.novell.java.security.IdentityScope;

public class NdsIdentityScope extends IdentityScope {
    public NdsIdentityScope() { super(""); }

    public NdsIdentityScope(String name, IdentityScope scope) { super(scope.toString().isEmpty() ? name : name + "." + scope); }
}
