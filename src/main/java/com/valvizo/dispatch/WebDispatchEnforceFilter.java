package com.valvizo.dispatch;

import com.valvizo.dispatch.view.WebView;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * This Filter class watches for direct requests to View files in the /WEB-INF directory.
 * These are typically JSP files which could be directly accessed by the browser, bypassing
 * the GTX action and view handling pipeline. A direct request by the browser is ignored
 * by our MVC architecture and allows access to the resources that might not be authorized.
 */
public class WebDispatchEnforceFilter implements Filter {
	private FilterConfig filterConfig;

	public WebDispatchEnforceFilter() {
	}

	/**
	 * The config is kept to reach the servlet context on each request; doFilter relies on init
	 * having run first.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain filterChain) throws IOException, ServletException {
		// check if this is a direct request that may not be served as is, and if so,
		// forward it to the normal Dispatch servlet, then end our processing
		String uriPath = ((HttpServletRequest)servletRequest).getRequestURI();
		// Only URIs that WebView reports as directly requestable pass down the chain; every other
		// URI is forwarded, so a view file never reaches its servlet straight from the browser.
		if (WebView.isDirectlyRequestable(uriPath)) {
			// normal, resource requests - continue to the next servlet as usual
			filterChain.doFilter(servletRequest, servletResponse);
		} else {
			// direct request by browser to a view file - getting around the MVC dispatcher, 
			// so trap the attempt and bring the request back into MVC control
			RequestDispatcher dispatcher = null;
			// The attribute set here is what the handler later reads to treat this request as an
			// unauthorized view request and reroute it.
			servletRequest.setAttribute("_bad_jsp_uri", uriPath);
			
			// forward request to the dispatch servlet
			dispatcher = filterConfig.getServletContext().getRequestDispatcher("/dispatch");
			// Forwarding reuses the same request and response, so the original URI and the
			// attribute above stay visible to the dispatch servlet.
			dispatcher.forward(servletRequest, servletResponse);
		}
	}

	public void destroy() {
		this.filterConfig = null;
	}
}
