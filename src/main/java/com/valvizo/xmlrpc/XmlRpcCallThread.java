/*
 * Runs one XML-RPC call on its own thread and lets another thread wait for it through an event.
 * run signals that event in a finally block, whether the call succeeded or threw. The outcome is
 * kept in fields, either the result with a completed flag or the I/O or XML-RPC exception, and
 * getResult replays it.
 */
package com.valvizo.xmlrpc;

import com.valvizo.threading.Event;

import java.io.IOException;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlRpcCallThread extends Thread {
	private static final Logger log = LoggerFactory.getLogger(XmlRpcCallThread.class);

	private Event waitEvent;
	private XmlRpcClient xmlRpcClient;
	private Object resultObject;
	private boolean completed = false;
	private String function;
	private Vector<byte[]> params;

	/*
	 * Exceptions
	 */
	private IOException ioException;
	private XmlRpcException xmlRpcException;

	public XmlRpcCallThread(XmlRpcClient xmlRpcClient, String function, Vector<byte[]> params) {
		super("XmlRpcCallThread");

		this.xmlRpcClient = xmlRpcClient;
		this.waitEvent = new Event(false);
		this.function = function;
		this.params = params;
	}

	public Event getWaitEvent() {
		return waitEvent;
	}

	@Override
	public void run() {
		try {
			resultObject = xmlRpcClient.execute(function, params);

			completed = true;
		} catch (IOException ioEx) {
			ioException = ioEx;
		} catch (XmlRpcException xmlRpcEx) {
			xmlRpcException = xmlRpcEx;
		} finally {
			waitEvent.signal();
		}
	}

	/**
	 * Throws new copies of a stored exception, keeping the XML-RPC fault code. If the call has
	 * neither failed nor completed, as when this is read before run finishes, it reports a
	 * timeout.
	 */
	public Object getResult() throws IOException, XmlRpcException {

		if (ioException != null) {
			throw new IOException(ioException.getMessage());
		} else if (xmlRpcException != null) {
			throw new XmlRpcException(xmlRpcException.code, xmlRpcException.getMessage());
		} else if (completed) {
			return resultObject;
		}

		throw new IOException("Timeout occurred");
	}
}
