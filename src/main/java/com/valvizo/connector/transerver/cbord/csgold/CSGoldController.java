package com.valvizo.connector.transerver.cbord.csgold;

import com.valvizo.exception.AppException;
import com.valvizo.value.CBORDCSGold;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for executing CSGold ETI requests.  It takes a CBORDCSGold value object as an
 * argument, which contains the information necessary to connect to the correct CSGold
 * ETI back-end server and the appropriate transaction data.  It handles connecting to the server,
 * generating and transmitting the request command, and then parsing and returning the response from
 * the server.
 *
 */
public final class CSGoldController {
	private static final Logger log = LoggerFactory.getLogger(CSGoldController.class);

	/**
	 * The single instance shares its lock and status maps across all callers.
	 */
	private static final CSGoldController theInstance = new CSGoldController();
	private final Map<Integer, Boolean> keyToIsOnlineMap;
	private final Map<Integer, Object> portToLockMap;

	public static CSGoldController getInstance() {
		return theInstance;
	}

	private CSGoldController() {
		this.keyToIsOnlineMap = new HashMap<Integer, Boolean>();
		this.portToLockMap = new HashMap<Integer, Object>();
	}

	/**
	 * This method tells you if a CS Gold ETI back-end is reporting as online (yes) or
	 * offline (no/unknown).
	 *
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean isOnline(CBORDCSGold csgold) {
		// A back-end with no finished transaction yet counts as offline.
		Boolean onlineStatus = this.keyToIsOnlineMap.get(csgold.getKey());
		if (onlineStatus != null) {
			return onlineStatus;
		}

		return false;
	}

	public CSGoldResponse execute(CBORDCSGold csgold, CSGoldRequest req) throws AppException, IOException {
		// inject the location number
		if (req.getLocationNo() <= 0) {
			req.setLocationNo(csgold.getLocationNo());
		}

		// make sure request is cool to run
		req.validate();

		// Locks are keyed by port only, so two servers on the same port share one lock. Entries
		// are never removed.
		Object critSec = null;
		synchronized (this.portToLockMap) {
			critSec = this.portToLockMap.get(csgold.getPort());

			if (critSec == null) {
				critSec = new Object();
				this.portToLockMap.put(csgold.getPort(), critSec);
			}
		}

		// Only one request per port runs at a time, each on a fresh connection that is always
		// closed.
		synchronized (critSec) {
			CSGoldResponse res = new CSGoldResponse(CSGoldResultCode.UNEXPECTED_ERROR);
			CSGoldConnection conn = null;

			try {
				conn = new CSGoldConnection();
				conn.open(csgold.getServer(), csgold.getPort(), csgold.getCryptoKey());
				res = conn.execute(req);

				if (res != null) {
					this.keyToIsOnlineMap.put(csgold.getKey(), Boolean.TRUE);
				} else {
					this.keyToIsOnlineMap.put(csgold.getKey(), Boolean.FALSE);
				}
			} catch (Exception ex) {
				if (log.isDebugEnabled()) {
					log.error("Failed to complete CBORD CS Gold ETI " + req.getTranType().getName() + " transaction for account " + req.getCard() + ": " + ex.getMessage());
				} else {
					log.error("Failed to complete CBORD CS Gold ETI " + req.getTranType().getName() + " transaction: " + ex.getMessage());
				}

				log.info("Flagging CBORD CS Gold ETI as offline until next successful transaction");
				this.keyToIsOnlineMap.put(csgold.getKey(), Boolean.FALSE);

				// res still holds the initial UNEXPECTED_ERROR here when open or execute threw.
				if (ex instanceof ConnectException && res.getErrorCode().equals(CSGoldResultCode.UNEXPECTED_ERROR)) {
					// if unable to connect to the server, use connection limit error code
					res = new CSGoldResponse(CSGoldResultCode.CONNLIMIT);
				}
			} finally {
				// always close the connection!
				if (conn != null) {
					conn.close();
				}
			}

			if (log.isDebugEnabled() && res != null) {
				dumpResponse(req, res);
			}

			return res;
		}
	}

	private static void dumpResponse(CSGoldRequest req, CSGoldResponse res) {
		CSGoldResultCode ec = res.getErrorCode();
		log.debug("CS Gold ETI " + req.getTranType().getName() + " request returned: " + ec.getCode() + " - " + ec.getDescription() + '[' + ec.getIntval() + ']');

		if (ec.equals(CSGoldResultCode.UNEXPECTED_ERROR)) {
			log.debug("Extra error code returned: " + ec.getOtherErrorCode());
		}

		log.debug("  Account: " + req.getCard() + "  Amount: " + res.getAmount() + "  Tran Id: " + res.getTranId() + "  Message: " + res.getMessage());
	}
}
