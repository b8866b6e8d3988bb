/*
 * Holds the outcome of one test login: the user and profile that matched, the classes found, any
 * exception, and whether a test ran at all.
 */
package com.valvizo.authentication;

import com.valvizo.value.AuthProfile;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class AuthenticationTestResult
{
	private ValviZoUser				user		= null;
	private AuthProfile				authProfile	= null;
	private boolean					testRun		= false;
	/**
	 * Starts empty and only grows; the getter hands out this live list.
	 */
	private List<ValviZoClass>		classList	= new ArrayList<ValviZoClass>();
	private Exception				exception	= null;

	/**
	 * @return true if the authentication produced a user
	 */
	public boolean isSuccessful()
	{
		// Success means only that a user was set; a stored exception does not change it.
		return (user == null) ? false : true;
	}

	public boolean isTestRun()
	{
		return testRun;
	}

	public void setTestRun(boolean testRun)
	{
		this.testRun = testRun;
	}

	public ValviZoUser getUser()
	{
		return user;
	}

	public void setUser(ValviZoUser user)
	{
		this.user = user;
	}

	public AuthProfile getAuthProfile()
	{
		return authProfile;
	}

	public void setAuthProfile(AuthProfile authProfile)
	{
		this.authProfile = authProfile;
	}

	public void addMemberClass(ValviZoClass gpclass)
	{
		classList.add(gpclass);
	}

	public List<ValviZoClass> getMemberClassList()
	{
		return classList;
	}

	public void setException(Exception ex)
	{
		exception = ex;
	}

	public Exception getException()
	{
		return exception;
	}

	public String getExceptionDump()
	{
		// Turns the stored exception's full stack trace into text, or returns a fixed message when
		// none was recorded.
		if (exception == null)
			return "No error";
		StringWriter sw = new StringWriter();
		PrintWriter errorDump = new PrintWriter(sw);
		exception.printStackTrace(errorDump);
		return sw.toString();
	}
}
