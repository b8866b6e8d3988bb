/* Stand-in for Novell NJCL (com.novell.java.security / com.novell.service.security), which no registry serves: only the members ValviZo calls. There is no NDS directory here: every sign-in is refused. */
package com.novell.java.security;

public class LogoutException extends Exception {
    public LogoutException(String message) { super(message); }
}
