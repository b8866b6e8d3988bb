package com.valvizo.servlet;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a redirect to a URL set server-side as a request attribute, for both GET and POST.
 */
public class RedirectServlet extends HttpServlet implements Serializable {

	private static final long serialVersionUID = 8022826896019215348L;
	private static final Logger log = LoggerFactory.getLogger(RedirectServlet.class);
	public static final String REDIRECT_URL_KEY = "redirectUrl";

	/**
	 * This servlet is used so that the presentation layer can do redirects to the URL
	 * stored in the REDIRECT_URL_KEY request attribute.
	 * 
	 * @param httpServletRequest
	 * @param httpServletResponse
	 */
	private void doRedirect(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		// The URL is read from a request attribute, not a parameter, so it must be set before this
		// servlet handles the request.
		String redirectUrl = (String)httpServletRequest.getAttribute(REDIRECT_URL_KEY);
		try {
			// sendRedirect throws IllegalStateException if the response is already committed. Only
			// IOException is caught here, and it is logged at info level.
			httpServletResponse.sendRedirect(redirectUrl);
		} catch (IOException ex) {
			log.info("Error performing redirect.", ex);
		}
	}
	
	
	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		doRedirect(httpServletRequest, httpServletResponse);
	}

	
	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		doRedirect(httpServletRequest, httpServletResponse);
	}

}
