package com.valvizo.connector.transerver.cbord.odysseypcs;

import com.valvizo.exception.AppException;
import com.valvizo.util.DateUtil;
import com.valvizo.value.CBORDOdysseyPCS;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Single interface for accessing a CBORD Odyssey PCS socket API.
 *
 */
public class OdysseyPCSController {
    
    /**
     * The pool is keyed by "server:port" and shared by every controller. It is guarded by the
     * static synchronized methods.
     */
    private static final Map<String, OdysseyPCSConnection> connectionPool = new HashMap<>();
    private final CBORDOdysseyPCS profile;
    private final OdysseyPCSConnection connection;

	/**
	 * Creates an instance of the CBORD class for the specified CBORD Odyssey PCS profile.
	 * Connections are pooled, so all instances for the same server and port share one
	 * connection.
	 *
	 * @param cbord The CBORD Odyssey PCS configuration information.
	 * @return A CBORD object instance.
	 */
	public synchronized static OdysseyPCSController createInstance(
			final CBORDOdysseyPCS cbord) {

		final String serverAndPort = cbord.getServer() + ':' + Integer.toString(cbord.getPort());
		OdysseyPCSConnection connection = connectionPool.get(serverAndPort);
		if (connection == null) {
			connection = new OdysseyPCSConnection();
			connectionPool.put(serverAndPort, connection);
		}
		return new OdysseyPCSController(cbord, connection);
	}

	/**
	 * Shuts down all open CBORD Odyssey PCS connections and clears the connection pool.
	 */
	public synchronized static void shutdownAllConnections() {
		for (OdysseyPCSConnection c : connectionPool.values()) {
			if (c.isOpen())
				c.close();
		}
		connectionPool.clear();
	}
	
	// Internal constructor for creating a new instance of this object.
	private OdysseyPCSController(final CBORDOdysseyPCS profile, final OdysseyPCSConnection connection) {
		this.profile = profile;
		this.connection = connection;
	}

	/**
	 * Executes the specified request by sending it to the CBORD system and returns
	 * a return code and set of strings.  The connection is opened first if needed.
	 *
	 * @param request The request.
	 * @return The return value that was received.	It may contain an error code.
	 * @throws java.io.IOException On I/O error.
	 * @throws com.valvizo.exception.AppException If a transaction number can't be obtained.
	 */
	 public synchronized OdysseyPCSResponse execute(final OdysseyPCSRequest request)
			throws IOException, AppException {
		// The profile timeout is in seconds and is changed to milliseconds here; open() then
		// raises it to at least 5000.
		if (!connection.isOpen())
			connection.open(profile.getServer(), profile.getPort(), profile.getTimeout() * DateUtil.MILLIS_IN_SECOND);
		return connection.execute(request);
	}
    
	/**
	 * Checks the response to see if it contains a CBORD exception.  If so, an AppException
	 * is thrown with the reason for the exception.  Else, the method returns without error.
	 *
	 * @param response The response from the CBORD system.
	 */
	public void raiseErrorIfNotOkResponse(final OdysseyPCSResponse response)
			throws AppException {

		String respCode = response.getField(0);
		// A response code that starts with "/" marks an error. Field 1 gives the short reason and
		// field 2 the long one.
		if ((respCode != null) && respCode.startsWith("/")) {
			String reason = "";
			String shortReason = response.getField(1);
			String longReason = response.getField(2);
			if (shortReason != null)
				reason = shortReason;
			if (longReason != null && longReason.length() > 0) {
				if (reason.length() > 0)
					reason += " - " + longReason;
				else
					reason = longReason;
			}

			// No reason given, so use a generic one.
			if (reason.length() == 0)
				reason = "Unknown " + respCode + " exception from CBORD Odyssey PCS";
			throw new AppException(reason);
		}
	}    
}
