package com.valvizo.webaction.user;

/**
 * This action is for use when the action is the first user item a user accesses
 * during a session and it needs to trigger a full initialization of the 
 * server-side session (such as when the user home page is accessed after log in).<br>
 * 
 * Note: this is not the same as the initial page security on a site for which everyone
 * can access that is the first page to tell users to log in.  While the server-side
 * is fully initialized at that point (users global settings are set), the user session
 * details are not.
 */
public abstract class UserBaseInitialAction extends UserBaseAction
{	
	/**
	 * Always true. Because the method is static, it describes the class, and a subclass can only
	 * hide it, not override it.
	 */
	public static final boolean isSessionActivator()
	{
		return true;
	}
}
