package com.valvizo.servlet;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.util.encoders.Base64;

/**
 * Handles an initial kerberos session and the challenge to the client for the authorization handshake.
 * The challenge is sent in a 401 HTTP response with a "WWW-Authenticate: Negotiate" header, so the browser
 * can send back a base 64 encoded token in the "Authorization" header.
 * 
 */
public class KerberosAuthServlet extends HttpServlet implements Serializable {
	private static final long serialVersionUID = -3930428157145971170L;

	/**
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The token follows the 10-character prefix "Negotiate ", space included.
		String header = req.getHeader("Authorization");
		
		// Check for a Negotiate authorization header
		if (header != null && header.startsWith("Negotiate ")) {
			// Parse out the authorization token (if sent) in the authorization header into byte form.  This info is base 64 encoded
			byte[] krbTicket = header.substring(10).getBytes("UTF-8");
			
			// Decode the base 64 token
			Base64.decode(krbTicket);
		}

		// Add the challenge to the page along with the 401 (Unauthorized) status code to instruct the client
		// to perform kerberos authentication
		resp.addHeader("WWW-Authenticate", "Negotiate");
		// The 401 with the Negotiate header tells the browser to retry with a Kerberos token.
		// Every request reaches this point, with or without an Authorization header.
		resp.setStatus(javax.servlet.http.HttpServletResponse.SC_UNAUTHORIZED);
		// Flushing commits the status and headers at once, so later changes to the response have
		// no effect.
		resp.flushBuffer();
	}

}
