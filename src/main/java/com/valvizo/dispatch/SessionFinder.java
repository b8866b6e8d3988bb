/*
 * Finds or creates the WebDispatchSession for a request. HTTP requests keep it in the servlet
 * session under "_dispatch_session". Other request data may hold one as an attribute of the same
 * name, or else gets a new session.
 */
package com.valvizo.dispatch;

import com.valvizo.dispatch.data.RequestData;
import com.valvizo.dispatch.data.WebRequestData;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class SessionFinder {

	public static WebDispatchSession acquireSession(HttpServletRequest request) {
		WebDispatchSession webDispatchSession = (WebDispatchSession) request
				.getSession().getAttribute("_dispatch_session");
		// Only the first lookup in a session runs onSessionStart, and every later lookup counts as
		// activity.
		if (webDispatchSession == null) {
			webDispatchSession = new WebDispatchSession(request.getSession());
			webDispatchSession.onSessionStart(request);
		} else {
			webDispatchSession.onSessionActivity(request);
		}
		return webDispatchSession;
	}

	public static WebDispatchSession acquireSession(
			ServletRequest servletRequest) {
		if (servletRequest instanceof HttpServletRequest)
			return acquireSession((HttpServletRequest) servletRequest);
		// A non-HTTP servlet request gets a new session on every call, so nothing carries over
		// between calls.
		return new WebDispatchSession();
	}

	public static WebDispatchSession acquireSession(RequestData requestData) {
		if (requestData instanceof WebRequestData) {
			WebRequestData webRequestData = (WebRequestData) requestData;
			return acquireSession(webRequestData.getRequest());
		} else {
			WebDispatchSession webDispatchSession = (WebDispatchSession) requestData
					.getAttribute("_dispatch_session");
			if (webDispatchSession != null)
				return webDispatchSession;
			return new WebDispatchSession();
		}
	}
}
