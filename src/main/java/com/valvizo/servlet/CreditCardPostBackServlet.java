package com.valvizo.servlet;

import com.valvizo.cache.CacheManager;
import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.dispatch.WebDispatchSession;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives the credit card gateway's confirmation request at the post back location.
 */
public class CreditCardPostBackServlet
		extends HttpServlet implements Serializable {

	/** Class version for serialization. */
	private static final long serialVersionUID = -4504554980588270058L;
	/**
	 * The logging engine for the app.
	 */
	private static final Logger log = LoggerFactory.getLogger(CreditCardPostBackServlet.class);
	/**
	 * The location where the credit card post back request arrives.
	 */
	public static final String CREDIT_CARD_POST_BACK_LOCATION = "/CreditCardConfirm";

	@Override
	protected void doGet(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse)
			throws ServletException, IOException {

		// GET requests are handled exactly like POST.
		doPost(httpServletRequest, httpServletResponse);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		// May be null when the request has no logged-in user; it is used only for the debug line.
		WebDispatchSession webDispatchSession = WebDispatchSession.getFromRequest(req);

		// The guard avoids building the message when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug("Received credit card gateway callback to " + req.getRequestURI() + " for "
					+ (webDispatchSession == null
					   ? "no user"
					   : webDispatchSession.getLoggedInUserToken()));
		}

		// Only handle the post back when the credit card feature is licensed
		if (CacheManager.getLicenseDataCache().isAvailable(9)
			&& CacheManager.getCreditCardGatewayCache().hasActiveGateway()) {

			// When the check above fails, nothing is written to the response. Exceptions from
			// processing are logged and swallowed, so this servlet never sends an error status
			// itself.
			try {
				new CreditCardManager().processPostBack(req, res);
			}
			catch (Exception ex) {
				log.error("Unable to process post back confirmation: "
						+ ex.getMessage(), ex);
			}
		}

	} /* end of doPost() */

} /* end of class CreditCardPostBackServlet */
