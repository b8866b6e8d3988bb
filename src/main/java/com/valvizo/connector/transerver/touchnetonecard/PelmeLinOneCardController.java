/*
 * Runs one request as a complete session: it opens a new connection with the given settings,
 * executes the request only if login succeeded, and closes the connection again in finally. It
 * returns null whenever login or the request fails.
 */
package com.valvizo.connector.transerver.touchnetonecard;

import com.valvizo.exception.AppException;
import com.valvizo.value.PelmeLinOneCard;

import java.io.IOException;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PelmeLinOneCardController {
	private static final Logger log = LoggerFactory.getLogger(PelmeLinOneCardController.class);

	/**
	 * The instance holds no state, so callers can share it; each execute call builds its own
	 * connection.
	 */
	private static final PelmeLinOneCardController theInstance = new PelmeLinOneCardController();

	public static PelmeLinOneCardController getInstance() {
		return theInstance;
	}

	private PelmeLinOneCardController() {
	}

	public JSONObject execute(PelmeLinOneCard pelmeLinOneCard, String requestPath, OneCardRequest req)
			throws AppException, IOException {
		 
		JSONObject res = null;
		PelmeLinOneCardConnection conn = null;
		try {
			conn = new PelmeLinOneCardConnection();
			conn.open(pelmeLinOneCard);
			if(conn.isOpen()){
				res = conn.execute(requestPath, req);
				// This close and the one in finally both run on success; the second is a no-op
				// because the first cleared pelmeLinOneCard.
				conn.close();
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.error(ex.getMessage());
			}
		} finally {
			if(conn != null){
				conn.close();
			}
			
		}
		return res;
	}
}
