package com.valvizo.dispatch.data;

import com.valvizo.dispatch.SessionFinder;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.extended.ValviZoUserToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Web-specific action context with links to an {@link HttpSession} and
 * an HTTP ServletRequest.
 *
 * @see ActionContext
 */
public class WebActionContext extends ActionContext implements Serializable {

	private static final long serialVersionUID = -7703424654386884231L;

	/** A corresponding WebDispatchSession if available. */
	private final WebDispatchSession session;

	/** Indicates if we are processing a request to return to a previous page */
	private boolean returningToPreviousPage = false;

	/**
	 * Request bound cookies.
	 */
	private List<Cookie> cookieList = new ArrayList<Cookie>();

	/**
	 * Private constructor that specifies the request data and session
	 *
	 * @param webRequestData Request data
	 * @param session Web Dispatch Session
	 */
	private WebActionContext(WebRequestData webRequestData, WebDispatchSession session) {
		super(webRequestData);
		this.session = session;
	}

	/**
	 * Returns an ActionContext instance based on the specified
	 * {@link ServletRequest}. Sets the new ActionContext as an attribute of the
	 * HttpServletRequest.
	 *
	 * @param request Server Request
	 * @return WebActionContext
	 */
	public static synchronized WebActionContext createFromRequest(ServletRequest request) {
		WebActionContext actionContext;
		// The context is cached on the request under "_actionContext", so repeated calls within
		// one request return the same instance and share its state.
		if (request.getAttribute("_actionContext") != null) {
			actionContext = (WebActionContext) request.getAttribute("_actionContext");
		} else {
			WebDispatchSession session = SessionFinder.acquireSession(request);
			actionContext = new WebActionContext(WebRequestData.createFromRequest((HttpServletRequest) request), session);
			request.setAttribute("_actionContext", actionContext);
		}
		return actionContext;
	}

	/**
	 * This masks the parent's createFromRequest method, and acts exactly like it
	 * except that it creates a WebActionContext instead of parent's
	 * ActionContext. It is used where there is no "request" but just
	 * "requestData".
	 *
	 * Returns an ActionContext instance based on the specified
	 * {@link RequestData}. Sets the new ActionContext as an attribute of the
	 * request.
	 *
	 * @param requestData Original request data
	 * @return WebActionContext
	 */
	public static ActionContext createFromRequest(RequestData requestData) {
		WebActionContext actionContext;
		if (requestData.getAttribute("_actionContext") != null) {
			actionContext = (WebActionContext)requestData.getAttribute("_actionContext");
		}
		else  {
			// Builds a context with no HTTP request behind it, so getHttpRequest returns null and
			// getRequestURI throws for contexts made here.
			WebDispatchSession session = SessionFinder.acquireSession(requestData);
			actionContext = new WebActionContext(WebRequestData.createEmpty(), session);
			// Attributes are copied across; parameters of the source data are not carried over.
			actionContext.getRequestData().setAttributes(requestData.getAttributes());
			requestData.setAttribute("_actionContext", actionContext);
		}
		return actionContext;
	}

	/**
	 * Returns the associated WebDispatchSession, which may be null.
	 *
	 * @return WebDispatchSession
	 */
	public WebDispatchSession getSession() {
		return session;
	}

	/**
	 * Returns the web-specific RequestData in this WebActionContext.
	 *
	 * @return WebRequestData
	 */
	public WebRequestData getWebRequestData() {
		return (WebRequestData) getRequestData();
	}

	/**
	 * Retrieves the current incoming {@link HttpServletRequest}.
	 *
	 * @return Original http request.
	 */
	public HttpServletRequest getHttpRequest() {
		return getWebRequestData().getRequest();
	}

	/**
	 * Retrieve the current incoming HttpSession.
	 *
	 * @return Current HttpSession, created if it does not exist yet.
	 * Returns <code>null</code> if there is no underlying request.
	 *
	 * @see HttpServletRequest#getSession()
	 */
	public HttpSession getHttpSession() {

		HttpServletRequest request = getWebRequestData().getRequest();
		if (request == null) {
			return null;
		}

		return request.getSession();
	}

	/**
	 * Returns the current request URI, which is equal to the
	 * context path + servlet path + path info.
	 *
	 * @return User URL request
	 */
	public String getRequestURI() {
		return getWebRequestData().getRequest().getRequestURI();
	}


	/**
	 * Gets the UserToken for the user who is logged in. If there is no logged in
	 * user, returns null.
	 *
	 * @return UserToken for the logged in user
	 */
	public ValviZoUserToken getLoggedInUserToken() {
		if (session == null) {
			return null;
		}

		return session.getLoggedInUserToken();
	}

	/**
	 * Instructs the current action context that the request is to send the user
	 * back to a prior web page. Uses data from the session to complete the
	 * previous web page. Also copies all attributes and parameters to the new
	 * request.
	 *
	 * @param subSystem The sub system for which we are returning to the previous page
	 */
	public void setReturningToPreviousPage(SubSystem subSystem) {
		// Runs only once per context; later calls do nothing, so attributes are not merged twice.
		if (!returningToPreviousPage) {
			returningToPreviousPage = true;

			// Save the current attributes to restore later
			List<Attribute> currentAttributes = this.getWebRequestData().getAttributes();
			List<Parameter> currentParameters = this.getWebRequestData().getParameterObjects();

			// Assumes a session exists; a context without one throws NullPointerException here.
			WebRequestData previousRequestData = this.session.getPreviousWebRequestData(subSystem);

			if (previousRequestData != null) {
				this.getWebRequestData().setAttributes(previousRequestData.getAttributes());
				this.getWebRequestData().setParameters(previousRequestData.getParameterObjects());
			}

			// Restore the request specific attributes after setting the previous global attributes
			this.getWebRequestData().addAttributes(currentAttributes);
			this.getWebRequestData().addParameters(currentParameters);

			// need to update reference to this WebActionContext
			this.getWebRequestData().setAttribute("_actionContext", this);
		}
	}

	/**
	 * Returns whether the user has been sent back to a prior web page.
	 *
	 * @return True if user has been sent to previous page
	 */
	public boolean isReturningToPreviousPage() {
		return returningToPreviousPage;
	}

	public List<Cookie> getCookies() {
		return this.cookieList;
	}

	public void addCookies(List<Cookie> cookieList) {
		this.cookieList.addAll(cookieList);
	}

	public void addCookie(Cookie newCookie) {
		this.cookieList.add(newCookie);
	}
}
