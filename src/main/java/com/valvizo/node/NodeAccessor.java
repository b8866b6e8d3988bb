/*
 * Asks the node listener on a host, localhost by default, to shut down by issuing an HTTP GET to
 * its service-control path on the port read from SystemProperties.
 */
package com.valvizo.node;

import com.valvizo.system.SystemProperties;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class NodeAccessor {
	private String hostname;

	public NodeAccessor() {
		this("localhost");
	}
	public NodeAccessor(final String hostname) {
		this.hostname = hostname;
	}

	/**
	 * Sends the shutdown request to the node listener.
	 */
	public void sendShutdownRequest() throws IOException {
		sendServiceControlRequest("shutdown");
	}

	private void sendServiceControlRequest(final String action) throws IOException {
		try {
			// Opening the stream sends the request; the response body is never read and the stream
			// is closed at once.
			new URL("http://" + hostname + ':' + SystemProperties.getInstance().getNodeListenerPort()
					+ "/service/control?action=" + action).openStream().close();
		} catch (final MalformedURLException ex) {
			throw new IOException("URL is not valid: " + ex.getMessage());
		}
	}
}
