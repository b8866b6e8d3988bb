/*
 * Rejects a request with status 500 when its URI carries a ;jsessionid= segment naming a session
 * other than the request's existing one; every other request passes down the filter chain.
 */
package com.valvizo.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SpoofingFilter implements Filter {
	
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		String uriPath = ((HttpServletRequest) servletRequest).getRequestURI();
		boolean denyAccess = false;
		String jsessionidConstant = ";jsessionid=";
		int urlSessionIdPos = uriPath.indexOf( jsessionidConstant );
		if ( urlSessionIdPos != -1 ) {
			// Everything after the marker is taken as the id, so for /app/page;jsessionid=ABC the
			// id is ABC.
			String urlSessionId = uriPath.substring( urlSessionIdPos + jsessionidConstant.length() );
			HttpSession session = ((HttpServletRequest) servletRequest).getSession(false);
			// getSession(false) creates no session. When none exists there is nothing to compare,
			// and the request is let through.
			if ( session != null && !session.getId().equals(urlSessionId) ) {
				denyAccess = true;
			}
		}
		if ( denyAccess ) {
			// return internal server error status (500)
			HttpServletResponse response = (HttpServletResponse) servletResponse;
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Invalid URI");
			return;
		} else {
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}

	public void destroy() {
	}
}
