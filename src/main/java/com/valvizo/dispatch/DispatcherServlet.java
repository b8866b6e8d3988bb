package com.valvizo.dispatch;

import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.BeanUtils;
import com.valvizo.util.StrUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.JasperException;
import org.eclipse.jetty.io.EofException;
import org.eclipse.jetty.io.RuntimeIOException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Front controller for GET and POST: it resolves a WebView through WebDispatchHandler, copies
 * collected cookies into the response, turns off caching and forwards to the view. Rendering
 * errors fall back to the session's entry view.
 */
public class DispatcherServlet extends HttpServlet implements Serializable 
{
	private static final long serialVersionUID = -4173740131785715086L;
	private static final Logger log = LoggerFactory
			.getLogger(DispatcherServlet.class);

	// Size in bytes of the response buffer
	public final static int RESPONSE_BUFFER_SIZE = 32 * 1024;

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The buffer size has to be set before anything is written to the response, which is why
		// it comes first.
		response.setBufferSize(RESPONSE_BUFFER_SIZE);
		dispatch(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setBufferSize(RESPONSE_BUFFER_SIZE);
		dispatch(request, response);
	}

	private void disallowCacheFor(HttpServletResponse response) {
		response.setHeader("expires", "0");
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("max-age", "0");
	}

	/**
	 * Cookies which the WebDispatch code has collected for the session, which
	 * now must get injected into the HTTP Response as the Web Dispatch system
	 * passes control to the HTTP Response system.
	 * 
	 * @param response
	 *            Injects the Cookies into the HTTP Response.
	 * @param cookieList
	 *            List of Cookies to be injected into the response.
	 */
	private void addCookies(HttpServletResponse response,
			List<Cookie> cookieList) {
		for (Cookie cookie : cookieList) {
			response.addCookie(cookie);
		}
	}

	private void dispatch(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// find the HTTP dispatcher
		WebDispatchHandler webDispatchHandler = new WebDispatchHandler(request,
				getServletContext());

		// find the view to dispatch
		WebView nextView = webDispatchHandler.performDispatch();
		// A null view means the request matched nothing, so the client gets a 404 and nothing is
		// forwarded.
		if (nextView == null) {
			// No view was found, reply with a 404
			response.sendError(404);
			return;
		}

		// prep to send to the view
		RequestDispatcher dispatcher = getServletContext()
				.getRequestDispatcher(nextView.getPathName());

		// set the cookies into the response
		addCookies(response, webDispatchHandler.getCookies());

		// block user-agent caching
		disallowCacheFor(response);

		// run the view to generate the HTML
		try {
			dispatcher.forward(request, response);

		} catch (Throwable thrown) {
			
			// The client closed the connection before the response was
			// complete; there is nothing more to do here.
			if (thrown instanceof EofException 
					|| thrown.getCause() instanceof EofException 					
					|| (thrown instanceof JasperException 						
							&& thrown.getCause() instanceof RuntimeIOException
							&& thrown.getCause().getCause() instanceof EofException)) 
			{				
				return;
			}
			
			// Handler properties are dumped only for ServletExceptions, to help with debugging.
			if (thrown instanceof ServletException)
				webDispatchHandler.dumpAllProperties();
			handleServletError(request, response, nextView,
					webDispatchHandler.getActionContext(), thrown);
		}
	}

	/**
	 * Adds the error, and its root cause when there is one, to the negative action messages and
	 * the log, then forwards to the session's fallback entry view so the messages are shown there.
	 */
	private void handleServletError(HttpServletRequest request,
			HttpServletResponse response, WebView nextView,
			WebActionContext actionContext, Throwable thrown)
			throws ServletException, IOException {
		String msg = "Error occurred in displaying the view: "
				+ nextView.getPathName();
		actionContext.getActionMessage().addToNegativeContent(msg, thrown);
		log.error(msg, thrown);

		if (thrown instanceof ServletException) {
			ServletException servletException = (ServletException) thrown;

			if (servletException.getRootCause() != null) {
				Throwable root = servletException.getRootCause();
				String causeMsg = "Root cause: " + root.getClass() + ": "
						+ root.getMessage();
				actionContext.getActionMessage().addToNegativeContent(causeMsg,
						servletException.getRootCause());
				log.error(causeMsg, root);

				// If this is a JSPException, call out the error...
				reportJSPErrorLine(actionContext, servletException, root);
			}
		} else {
			if (thrown.getCause() != null) {
				Throwable cause = thrown.getCause();
				String causeMsg = "Root Cause: " + cause.getClass() + ": "
						+ cause.getMessage();
				actionContext.getActionMessage().addToNegativeContent(causeMsg,
						thrown.getCause());
				log.error(causeMsg, cause);
			} else {
				log.debug("The Exception has no cause or root cause to report");
			}
		}
		
		// If the view already committed the response, this second forward may fail and throw out
		// of the servlet.
		String appEntryPath = SessionFinder.acquireSession(request)
				.getFallbackEntryPointView().getPathName();
		RequestDispatcher dispatcher = getServletContext()
				.getRequestDispatcher(appEntryPath);

		// run the view to generate the HTML
		dispatcher.forward(request, response);
	}

	/**
	 * Scans the root cause's stack trace for frames of generated JSP classes and reports each one
	 * as "ExceptionName in file line N". It does this only when the exception is a
	 * JasperException.
	 */
	private void reportJSPErrorLine(WebActionContext actionContext,
			ServletException servletException, Throwable root) {
		// Is this a JasperException, throwing an exception for a view?
		if (servletException instanceof JasperException) {
			String lines[] = RegExPattern.PATTERN_LINE.split(StrUtil
					.dumpExceptionToString(root, false));
			for (int i = 0; (lines != null) && (i < lines.length); i++) {
				String signature = "at org.apache.jsp.";
				if (lines[i].contains(signature)) {
					// This parses a frame of the form "(Name.java:123)". A frame with no ':'
					// inside the parentheses makes indexOf return -1, and substring then throws.
					int pos = lines[i].indexOf('(');
					String srcLineNoLine = lines[i].substring(pos + 1);
					pos = srcLineNoLine.indexOf(')');
					srcLineNoLine = srcLineNoLine.substring(0, pos);
					pos = srcLineNoLine.indexOf(':');
					String jspFilename = srcLineNoLine.substring(0, pos);
					String lineNo = srcLineNoLine.substring(pos + 1);
					actionContext.getActionMessage()
							.addToNegativeContent(
									BeanUtils.getShortClassName(root.getClass())
											+ " in " + jspFilename + " line "
											+ lineNo);
				}
			}
		}
	}
}
