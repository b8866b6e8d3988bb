/*
 * Keeps one socket to a CS Gold XML server, plain or TLS, and runs request and response exchanges
 * over it. Callers share one instance per server and port, and the public methods lock on the
 * instance, so exchanges run one at a time. open must succeed before execute. execute numbers the
 * request, sends it as one XML line built by formatRequest, reads the reply up to the closing
 * Message tag and logs a summary. On a communication error the socket is closed and reopened, and
 * the request is resent once only when the link had been idle for five minutes or longer.
 */
package com.valvizo.connector.transerver.cbord.csxml;

import com.valvizo.exception.AppException;
import com.valvizo.extended.Price;
import com.valvizo.tls.TLSUtil;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.HexDumper;
import com.valvizo.util.StrUtil;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.net.ssl.SSLSocket;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for sending requests to the CBORD CS Gold XML terminal network.
 */
public class CSXMLConnection {
	private static final Logger log = LoggerFactory.getLogger(CSXMLConnection.class);
	/**
	 * Boolean.getBoolean is true only when the system property "protocol.hexdumps" holds "true" in
	 * any letter case; dumps also need debug logging to be enabled.
	 */
	private static final boolean includeHexDumpInDebugMode = Boolean.getBoolean("protocol.hexdumps");
	private String server;
	private int port;
	private boolean isTLS = false;
	private int timeoutMillis;
	private Socket socket = null;
	private InputStreamReader reader = null;
	private OutputStreamWriter writer = null;
	/**
	 * One dumper serves both directions; it is used only from execute, which holds the instance
	 * lock.
	 */
	private HexDumper hexdump = new HexDumper(32, true);

	/**
	 * Zero means nothing has been sent yet, which keeps auto-retry off for the first request.
	 */
	private long lastTransmission = 0;

	private static final int MINUTES_PAST_FOR_RETRY = 5;
	private static final String EMPTY_RESPONSE_MARKER = "Empty Response";

	/**
	 * Upper bound given to the shared key counter, so assigned numbers fit the six-digit
	 * SysTraceAuditNumber field.
	 */
	public static final int MAX_TRANSACTION_NUMBER = 999999;

	public synchronized void open(final String server, final int port, final boolean TLS, int timeoutMillis)
			throws IOException, AppException {
		log.debug("Opening CBORD CS Gold XML Connection to " + server + ':' + port);

		try {
			// Timeouts under five seconds are raised, so 2000 becomes 5000; the same value serves
			// as connect timeout and read timeout.
			if (timeoutMillis < 5000) {
				timeoutMillis = 5000;
			}

			this.server = server;
			this.port = port;
			this.isTLS = TLS;
			// Saved so recycleConnection can reopen with the same settings.
			this.timeoutMillis = timeoutMillis;

			// Create the socket
			if (isTLS) {

				socket = TLSUtil.getTLSSocketFactory().createSocket();
				socket.connect(new InetSocketAddress(server, port), timeoutMillis);
				try {
					((SSLSocket) socket).setUseClientMode(true);
					((SSLSocket) socket).startHandshake();
				}
				catch (IOException e) {
					// The handshake runs right after connect, so a certificate problem shows up in
					// open rather than on the first write.
					log.warn("Failed to start TLS channel with remote CBORD CS Gold XML server at " +
							server + ':' + port + "; make sure you have added the certificate to each GTX node using the System | TLS Certificates | Authorities screen in Control Center");
					// Closing and clearing the socket before rethrowing makes isOpen report false; the
					// outer catch then closes and reports the system offline.
					socket.close();
					socket = null;
					throw e;
				}
			}
			else {
				socket = new Socket();
				socket.connect(new InetSocketAddress(server, port), timeoutMillis);
			}

			// Set the socket parameters
			socket.setSoTimeout(timeoutMillis);

			// Open the reader and writer streams
			reader = new InputStreamReader(socket.getInputStream(), "US-ASCII");
			// No charset is given here, so writes use the platform default, while reads are fixed
			// to US-ASCII.
			writer = new OutputStreamWriter(socket.getOutputStream());
		}
		catch (IOException ex) {
			// The warning prints only with debug enabled; the cause is dropped, and callers get an
			// AppException carrying the offline status text, so a failed open does not escape as
			// IOException.
			if (log.isDebugEnabled()) {
				log.warn("Error opening CBORD CS Gold XML Connection");
			}

			// close clears any partly built socket, so isOpen reports false afterwards.
			close();
			throw new AppException(ExternalSystemStatusType.SystemOffline.getDescription());
		}
	}

	public synchronized boolean isOpen() {
		// Reflects only the local socket: a server that has gone away is noticed only when a send
		// or read fails.
		return (socket != null && !socket.isOutputShutdown());
	}

	/**
	 * Executes a CBORD CS Gold XML Request
	 * When it makes sense to do it, we automatically re-try a failed request at the point that a TCP layer
	 * failure appears to have occurred.
	 *
	 * @param request instance of CSXMLRequest that stores the request info
	 * @throws IOException the underlying communications channel is broken for some reason
	 * @throws AppException other errors with CBORD specific meaning
	 */
	public synchronized CSXMLResponse execute(final CSXMLRequest request) throws IOException, AppException {
		// A zero or negative number means unassigned; a new one comes from a counter keyed by
		// "CSXML" and this server:port, capped at MAX_TRANSACTION_NUMBER.
		if (request.getTranNo() <= 0) {
			request.setTranNo(getNextTranNo(server + ':' + port, request.getOperator()));
		}

		// The values of sysTraceAuditNumber and dupCheckID are the same as the tran number
		request.setSysTraceAuditNumber(request.getTranNo());
		// Set before the loop, so a retry resends the same tran number, trace number and duplicate
		// check ID.
		request.setDupCheckID(Long.toString(request.getTranNo()));

		boolean autoRetry = false;
		// Example: if the last send was six minutes ago, that exceeds the five-minute limit and
		// one retry is allowed; the flag is cleared when used, so there is at most one resend.
		if (lastTransmission != 0) {
			long timeSinceLastTransmission = System.currentTimeMillis() - lastTransmission;
			long maxTimeSinceLastTransmission = MINUTES_PAST_FOR_RETRY * DateUtil.MILLIS_IN_MINUTE;

			// Retry once if the connection has been idle for a long time
			if (timeSinceLastTransmission >= maxTimeSinceLastTransmission) {
				autoRetry = true;
			}
		}

		while (true) {
			// Taken before sending, so the logged response time covers both the send and the
			// receive.
			long startTime = System.currentTimeMillis();
			CSXMLResponse response;

			try {
				// Send the command
				sendCommand(request);
				// Updated only after a send succeeds, so the idle clock measures time since the
				// last request was written.
				lastTransmission = System.currentTimeMillis();
				response = null;
			}
			catch (IOException e) {
				// Reconnects whether or not a retry follows, so the next caller finds a fresh
				// socket.
				recycleConnection();
				if (autoRetry) {
					log.warn("Auto-retrying CBORD CS Gold XML request due to: " + e.getMessage());
					autoRetry = false;
					continue; // try again
				}

				throw e;
			}

			// Requests whose code starts with "90" (Commit) skip reading, and execute returns null
			// for them.
			try {
				// Get a response; commits get none
				if (!request.getCode().startsWith("90")) {
					response = receiveReply();
					// Read once more if the reply belongs to another request
					if ( response.getSysTraceAuditNumber() != request.getSysTraceAuditNumber() ){
						// A reply whose trace number differs from the request's is dropped and one
						// more reply is read; the second reply is returned without a further
						// check.
						response = receiveReply();
					}
				}
			}
			catch (IOException e) {
				recycleConnection();

				// Matches the message that receiveReply throws when fewer than four characters
				// arrive; timeouts and other read errors are rethrown even when autoRetry is set.
				if (e.getMessage().contains(EMPTY_RESPONSE_MARKER) && autoRetry) {
					log.warn("Auto-retrying CBORD CS Gold XML request due to: " + e.getMessage());
					autoRetry = false;
					continue; // try again
				}

				throw e;
			}

			long endTime = System.currentTimeMillis();

			// Create dump for log entry
			StringBuilder xmldump = new StringBuilder();

			// Only the last four characters of the media value are logged, so "123456789" is
			// logged as "6789"; values of four or fewer characters are kept whole, and null
			// becomes "unknown".
			String accountID = request.getMediaValue();
			if (accountID == null) {
				accountID = "unknown";
			}
			else if (accountID.length() > 4) {
				accountID = accountID.substring(accountID.length() - 4, accountID.length());
			}

			xmldump.append("<csxml-request terminal-no='").append(request.getOperator());
			xmldump.append("' tran-no='").append(request.getTranNo());
			xmldump.append("' provider='").append(request.getProvider());
			xmldump.append("' location='").append(request.getLocation());
			xmldump.append("' plan-code='").append(request.getPlanCode());
			xmldump.append("' code-map='").append(request.getCodeMap());
			xmldump.append("' trantype='").append(request.getCode());
			xmldump.append("' account-id='").append(accountID);
			xmldump.append("' amount='").append(request.getTranAmount());
			xmldump.append("' entry-mode='").append(request.getMediaEntry()).append("'>\n");

			// Commits leave response null, so their log entry has an empty code and no timing.
			if (response == null) {
				xmldump.append("  <csxml-response code=''/>\n");
			}
			else {
				xmldump.append("  <csxml-response code='").append(response.getResponseCode());
				xmldump.append("' csgold-tran-id='").append(response.getTransId()).append("' plan-code='").append(response.getPlan());
				xmldump.append("' actual-svc-balance='").append(response.getActualSVCbalance());
				xmldump.append("' available-svc-balance='").append(response.getEndSVCbalance());
				xmldump.append("' discount-percent='").append(response.getDiscountPercent());
				xmldump.append("' discount-amount='").append(response.getDiscountAmount());
				xmldump.append("' approved-amount='").append(response.getApprovedAmount());
				xmldump.append("' response-time-millis='").append(endTime - startTime).append("'>");
				xmldump.append(response.getHostMessage()).append("</csxml-response>\n");
			}

			xmldump.append("</csxml-request>");

			// find yields null for codes not declared in CSXMLCodeType, and equals(null) is false,
			// so those requests get the generic log label.
			CSXMLCodeType requestCodeType = CSXMLCodeType.find(request.getCode());
			if (CSXMLCodeType.Balance_Inquiry.equals(requestCodeType)) {
				log.info("CBORD CS Gold XML Balance Inquiry request/response:\n" + xmldump.toString());
			}
			else if (CSXMLCodeType.Debit.equals(requestCodeType)) {
				log.info("CBORD CS Gold XML Debit request/response:\n" + xmldump.toString());
			}
			else if (CSXMLCodeType.Commit.equals(requestCodeType)) {
				log.info("CBORD CS Gold XML Commit request:\n" + xmldump.toString());
			}
			else {
				log.info("CBORD CS Gold XML request/response:\n" + xmldump.toString());
			}

			return response;
		}
	}

	/**
	 * Any failure inside open comes out as AppException, which this catch does not handle, so a
	 * failed reopen propagates out of execute in place of the retry or the original IOException.
	 */
	private void recycleConnection() throws AppException {
		try {
			log.info("Recycling CS Gold XML connection to " + server + ':' + port + " due to any communications error");
			close();
			open(this.server, this.port, isTLS, this.timeoutMillis); // reopen, maybe it will work this time
		}
		catch (IOException e) {
			log.info("Error recycling connection, system must be offline, another failure is imminent right after this point: " + e.getMessage());
		}
	}

	public synchronized void close() {
		try {
			// If socket is already null, this line throws NullPointerException, and the catch
			// absorbs it before any stream or the socket is closed; finally still clears all three
			// fields.
			log.debug("Closing CBORD CS Gold XML Connection to " + socket.getInetAddress().getHostName() + ':' + socket.getPort());

			if (writer != null) {
				writer.close();
			}

			if (reader != null) {
				reader.close();
			}

			if (socket != null) {
				socket.close();
			}
		}
		catch (Exception ignored) {
			if (log.isDebugEnabled()) {
				log.warn("Error closing CBORD CS Gold XML Connection");
			}
		}
		finally {
			// Cleared in finally, so isOpen reports false even when a close step throws.
			writer = null;
			reader = null;
			socket = null;
		}
	}

	private int getNextTranNo(final String serverAndPort, final String operatorNo) throws IOException, AppException {
		try {
			// Keys come from the shared GTX client bean; an XML-RPC failure is wrapped in
			// AppException.
			return ConnectorToGTXClientBean.getInstance().getNextKey("CSXML", serverAndPort, CSXMLConnection.MAX_TRANSACTION_NUMBER);
		}
		catch (XmlRpcException ex) {
			throw new AppException(ex);
		}
	}

	private CSXMLResponse receiveReply() throws IOException {
		// Get a response
		StringBuilder buffer = new StringBuilder();
		int c;
		// Reads one character at a time, keeping the low byte, until "</Message>" appears or the
		// stream ends; the read timeout set in open ends a silent wait with
		// SocketTimeoutException.
		while ((c = reader.read()) != -1) {
			buffer.append((char) (c & 0xFF));
			if (buffer.indexOf("</Message>") != -1)
				break;
		}

		// Dump the response if we are in debug mode
		if (log.isDebugEnabled() && includeHexDumpInDebugMode) {
			hexdump.add(buffer.toString().getBytes());
			log.debug("<\n" + hexdump.getDump());
		}

		// The message must keep containing EMPTY_RESPONSE_MARKER, because execute matches on it to
		// decide whether to retry; for example, it fires when the stream ends before anything is
		// read.
		if (buffer.length() < 4) {
			throw new IOException("Empty Response from CBORD CS Gold XML");
		}

		// Text up to and including the first closing Message tag is parsed; characters after it
		// stay in the reader for the next call.
		return new CSXMLResponse(buffer.toString());
	}

	private void sendCommand(final CSXMLRequest request) throws IOException {
		String cmd = formatRequest(request);

		// Dump the request if we are in debug mode
		if (log.isDebugEnabled() && includeHexDumpInDebugMode) {
			hexdump.add(cmd.getBytes());
			log.debug(">\n" + hexdump.getDump());
		}

		// Write to the connection
		writer.write(cmd);
		// The request goes out as one line ending in CR LF, and flush pushes it to the socket
		// before execute starts reading.
		writer.write("\r\n");
		writer.flush();
	}

	
	private String formatRequest(final CSXMLRequest request){
		StringBuilder sb = new StringBuilder();

		NumberFormat nf2 = NumberFormat.getIntegerInstance();
		nf2.setMinimumIntegerDigits(2);
		nf2.setMaximumIntegerDigits(2);

		// Pads media entry to three digits, so 20 becomes "020", the same text as MediaEntrySwipe.
		NumberFormat nf3 = NumberFormat.getIntegerInstance();
		nf3.setMinimumIntegerDigits(3);
		nf3.setMaximumIntegerDigits(3);

		NumberFormat nf4 = NumberFormat.getIntegerInstance();
		nf4.setMinimumIntegerDigits(4);
		nf4.setMaximumIntegerDigits(4);
		nf4.setGroupingUsed(false);

		// Six digits with leading zeros, so trace number 42 is sent as "000042"; digits beyond six
		// would be dropped from the left, which MAX_TRANSACTION_NUMBER prevents for assigned
		// numbers.
		NumberFormat nf6 = NumberFormat.getIntegerInstance();
		nf6.setMinimumIntegerDigits(6);
		nf6.setMaximumIntegerDigits(6);
		nf6.setGroupingUsed(false);

		// Twelve-digit zero-padded amount after the "USDC" prefix; 1250 pennies is sent as
		// "USDC000000001250".
		NumberFormat nf12 = NumberFormat.getIntegerInstance();
		nf12.setMinimumIntegerDigits(12);
		nf12.setMaximumIntegerDigits(12);
		nf12.setGroupingUsed(false);

		SimpleDateFormat sdf;

		sb.append("<Message>");
		sb.append("<CSGoldMessages>");
		// Values pass through xmlText; a null value appends the literal text "null", as
		// StringBuilder does for null strings.
		sb.append("<Class>").append(xmlText(request.getMessageClass())).append("</Class>");
		sb.append("<Code>").append(xmlText(request.getCode())).append("</Code>");
		sb.append("<Provider>").append(xmlText(request.getProvider())).append("</Provider>");

		// Only send the transmission date/time when it is set
		if (request.getTranDateTime() != null) {
			// Month, day, hour and minute, with no year.
			sdf = new SimpleDateFormat("MMddHHmm");
			sb.append("<TransmissionDateTime>").append(sdf.format(request.getTranDateTime()))
				.append("</TransmissionDateTime>");
		}
		sdf = new SimpleDateFormat("HHmmss");
		SimpleDateFormat datesdf = new SimpleDateFormat("MMdd");
		SimpleDateFormat yearsdf = new SimpleDateFormat("yyyy");
		// LocalTime, LocalDate and Year come from the clock at format time, not from the request's
		// localTime, localDate and year fields.
		sb.append("<LocalTime>").append(sdf.format(DateUtil.getCurrentTimestamp())).append("</LocalTime>");
		sb.append("<LocalDate>").append(datesdf.format(DateUtil.getCurrentTimestamp())).append("</LocalDate>");
		sb.append("<Year>").append(yearsdf.format(DateUtil.getCurrentTimestamp())).append("</Year>");
		sb.append("<SysTraceAuditNumber>").append(nf6.format(request.getSysTraceAuditNumber()))
			.append("</SysTraceAuditNumber>");
		sb.append("<MediaEntry>").append(nf3.format(request.getMediaEntry())).append("</MediaEntry>");
		sb.append("<MediaValue>").append(xmlText(request.getMediaValue())).append("</MediaValue>");

		// Only codes starting with "00" (Debit) carry the amount, the duplicate check ID and the
		// optional Offline flag.
		if (request.getCode().startsWith("00")) {
			sb.append("<TranAmount>").append("USDC")
				.append(nf12.format(Price.toWholePennies(request.getTranAmount()))).append("</TranAmount>");
			sb.append("<DupCheckID>").append(xmlText(request.getDupCheckID())).append("</DupCheckID>");
			if (request.isOffline()) {
				sb.append("<Offline>1</Offline>");
			}
		}

		// Only codes starting with "90" (Commit) carry the request's TransID.
		if (request.getCode().startsWith("90")) {
			sb.append("<TransID>").append(xmlText(request.getTransID())).append("</TransID>");
		}

		// Location is always sent; Plan and CodeMap follow only when they are not empty.
		sb.append("<Location>").append(xmlText(request.getLocation())).append("</Location>");

		// Only send plan code if it is not empty
		if (!StrUtil.isEmpty(request.getPlanCode())) {
			sb.append("<Plan>").append(xmlText(request.getPlanCode())).append("</Plan>");
		}

		// Only send code mapping if it is not empty
		if (!StrUtil.isEmpty(request.getCodeMap())) {
			sb.append("<CodeMap>").append(xmlText(request.getCodeMap())).append("</CodeMap>");
		}

		sb.append("<Operator>").append(xmlText(request.getOperator())).append("</Operator>");
		sb.append("</CSGoldMessages>");
		sb.append("</Message>");

		return sb.toString();
	}

	/**
	 * Escapes the five XML special characters, so "A&B" becomes "A&amp;B"; null is returned
	 * unchanged.
	 */
	private static String xmlText(final String value) {
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(ch);
			}
		}
		return out.toString();
	}
}
