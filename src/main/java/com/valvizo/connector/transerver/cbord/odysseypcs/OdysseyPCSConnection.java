package com.valvizo.connector.transerver.cbord.odysseypcs;

import com.valvizo.exception.AppException;
import com.valvizo.util.DateUtil;
import com.valvizo.util.HexDumper;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CBORD Odyssey PCS class to issue socket commands to external systems.
 */
public class OdysseyPCSConnection {

	private static final Logger log = LoggerFactory.getLogger(OdysseyPCSConnection.class);

	// Enable this with "-Dprotocol.hexdumps=true".
	private static final boolean includeHexDumpInDebugMode =
		Boolean.getBoolean("protocol.hexdumps");

	/**
	 * The socket, reader and writer are set and cleared together; a null socket means the
	 * connection is closed.
	 */
	private Socket socket = null;
	private InputStreamReader reader = null;
	private OutputStreamWriter writer = null;
	private HexDumper hexdump = new HexDumper(32, true);
	/**
	 * This holds the time of the last successful send, and zero until the first one. It decides
	 * whether an automatic retry is allowed.
	 */
	private long lastTransmission = 0L;
	private static final int MINUTES_PAST_FOR_RETRY = 5;
	/**
	 * The reply reader uses this text for short replies, and execute checks for it by substring
	 * match, so the two must stay in step.
	 */
	private static final String EMPTY_RESPONSE_MARKER = "Empty Response";

	// The field separator character for Odyssey Field Separated Text (FST).
	public static char FieldSeparator = (char) 28;	// ASCII 28 is the file separator character.

	// Maximum transaction number.
	public static final int MAX_TRANSACTION_NUMBER = 999999;

	/**
	 * Opens a connection to the specified host and port.  The socket timeout
	 * is set to the specified number of milliseconds, but not less than 5 seconds.
	 * Failures to open the connection leave the connection closed and are thrown to the caller.
	 *
	 * @param host The host or IP address of the CBORD Odyssey PCS system.
	 * @param port The port of the CBORD Odyssey PCS system.
	 * @param timeout The timeout for all subsequent socket I/O operations.
	 */
	public synchronized void open(final String host, final int port, final int timeout)
		throws IOException, SocketException {
		log.debug("Opening CBORD Odyssey PCS Connection to " + host + ':' + port);
        try{
            // If the socket opens but a later step fails, the catch below closes it again.
            socket = new Socket(host, port);
            // Set the socket read timeout.  Use 5 seconds minimum for safety.
            final int realTimeout = (timeout < 5000) ? 5000 : timeout;
            socket.setSoTimeout(realTimeout);
            reader = new InputStreamReader(socket.getInputStream(), "US-ASCII");
            writer = new OutputStreamWriter(socket.getOutputStream());	
        }catch(Exception ex){
            // The failure is logged and passed on, and any partly opened socket is closed.
            log.warn("Unable to open  CBORD Odyssey PCS Connection to " + host + ':' + port, ex);
            if (socket != null)
                close();
            throw (ex instanceof IOException) ? (IOException) ex : new IOException(ex);
        }
	}

	/**
	 * Returns true if the connection is open.
	 *
	 * @return True if the connection is open.	
	 */
	public synchronized boolean isOpen() {
		return socket != null;
	}

	/**
	 * Executes the specified request by sending it to the CBORD system and returns
	 * a return code and set of strings.  The CBORD system is assumed to respond using
	 * field separated text.
	 *
	 * @param request The request.
	 * @throws java.io.IOException On I/O error.
	 * @throws com.valvizo.exception.AppException If a transaction number can't be obtained.
	 * @return The return value that was received.	It may contain an error code.
	 */
	public synchronized OdysseyPCSResponse execute(final OdysseyPCSRequest request) throws IOException, AppException {

		// Get a unique request number for the terminal.  The assumption here is that the terminal address
		// in the request is non-null, non-empty and that it's valid.
		if (request.getTranNo() <= 0L) {
			// Only a number of zero or less is replaced, so a caller-set number is sent again
			// unchanged on a retry.
			request.setTranNo(getNextTranNo(request.getTerminalAddress()));
		}

		// Allow one auto-retry if the last transmission was long enough ago.
		boolean autoRetry = false;
		// The first request on a connection never gets an automatic retry, because
		// lastTransmission is still zero. After that, a retry is allowed only when five minutes or
		// more have passed since the last send, when the connection may have gone stale.
		if (lastTransmission != 0L) {
			long timeSinceLastTransmission = System.currentTimeMillis() - lastTransmission;
            if (timeSinceLastTransmission >= (MINUTES_PAST_FOR_RETRY * DateUtil.MILLIS_IN_MINUTE))
                autoRetry = true;
        }
            
        while(true){
            final long startTime = System.currentTimeMillis();
            try {
                // Send the command.  Upon success, store when it was successful.  That
                // way we know when we can auto-retry.
                sendCommand(request);
                lastTransmission = System.currentTimeMillis();

            } catch (IOException e) {

                // If there's an IOException, reconnect and send again.
                recycleConnection();
                if (autoRetry) {
                    // Reset for one attempt and try again.
                    log.warn("Auto-retrying CBORD Odyssey PCS request due to: " + e.getMessage());
                    autoRetry = false;
                    // The loop runs again at most once, because autoRetry is cleared before
                    // continue.
                    continue;
                }
                throw e;
            }

            OdysseyPCSResponse response;
            try {
                response = receiveReply();

            } catch (IOException e) {

                // If there's an IOException, reconnect and send the request again on an empty response.
                recycleConnection();
                // A receive failure is retried only when it was an empty reply. Other receive
                // errors may mean the request was already processed. A null exception message
                // would throw NullPointerException here.
                if (e.getMessage().contains(EMPTY_RESPONSE_MARKER) && autoRetry) {
                    // Reset for one attempt and try again.
                    log.warn("Auto-retrying CBORD Odyssey PCS request due to: " + e.getMessage());
                    autoRetry = false;
                    continue;
                }
                throw e;
            }

            final long endTime = System.currentTimeMillis();

            // At this point, the request has been sent and the response received. Log them both.
            StringBuilder xmldump = new StringBuilder();
            xmldump.append("<odyssey-request terminalNo='").append(request.getTerminalAddress()).append("' ")
                    .append("tranNo='").append(request.getTranNo()).append("' ")
                    .append("operatorNo='").append(request.getOperatorNo()).append("' ")
                    .append("tenderNo='").append(request.getTenderNo()).append("' ")
                    .append("tranType='").append(request.getTranFunction().getCode()).append("' ")
                    .append("accountId='").append(maskAccountId(request.getSwipeData())).append("' ")
                    .append("entryMode='").append(request.getEntryMode().getCode()).append("' ")
                    .append("taxableAmount='").append(request.getTaxableAmount()).append("' ")
                    .append("nontaxableAmount='").append(request.getNontaxableAmount()).append("' ")
                    .append("tax='").append(request.getTax()).append("'>");
            xmldump.append("\n");
            // Field zero is the response code and the following fields are the data, which matches
            // how raiseErrorIfNotOkResponse reads them.
            xmldump.append("  <odyssey-response code='").append(response.getField(0))
                    .append("' response-time-millis='").append(endTime - startTime).append("'>").append('\n');
            for (int i = 1; i < response.getFields().length; i++)
                xmldump.append("    <data>").append(response.getField(i)).append("</data>").append('\n');
            xmldump.append("  </odyssey-response>").append('\n');
            xmldump.append("</odyssey-request>");
            log.info("Odyssey PCS request/response:\n" + xmldump.toString());

            return response;
        }
    }

	// Masks an account ID for logging, leaving only the last four characters visible.
	private static String maskAccountId(final String accountId) {
		if (accountId == null)
			return null;
		// IDs of four characters or fewer are masked completely; for example "1234567" becomes
		// "***4567".
		final int visible = accountId.length() > 4 ? 4 : 0;
		final StringBuilder masked = new StringBuilder();
		for (int i = 0; i < accountId.length() - visible; i++)
			masked.append('*');
		masked.append(accountId.substring(accountId.length() - visible));
		return masked.toString();
	}

	// Close connection to the socket and then reopen it with the same host, port and timeout.
	private void recycleConnection() {
		try {
			// The host, port and timeout are read from the old socket before close() sets it to
			// null.
			final String host = socket.getInetAddress().getHostName();
			final int port = socket.getPort();
			final int timeout = socket.getSoTimeout();
			log.info("Recycling Odyssey PCS connection to " + host + ':' + port +
				" due to any communications error");
			close();
			// A reconnect that fails leaves the socket null and is reported by the catch below.
			open(host, port, timeout);

		} catch (IOException e) {
			// This exception is only to be expected if the Odyssey system is down.  The caller
			// gets the failure on the next attempt.
			log.info("Error recycling connection, system must be offline, another failure is imminent right after this point: " +
					e.getMessage());
		}
	}

	/**
	 * Closes the connection to the CBORD Odyssey PCS system immediately.
	 */
	public synchronized void close() {
		try {
			// A null socket throws here, before anything is closed, and the broad catch below logs
			// it as a close error.
			log.debug("Closing CBORD Odyssey PCS Connection to "
				+ socket.getInetAddress().getHostName() + ':' + socket.getPort());
			if (writer != null) {
				writer.close();
				writer = null;
			}
			if (reader != null) {
				reader.close();
				reader = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			log.error("Error closing CBORD Odyssey PCS Connection");
		}
	}

	/**
	 * Returns the next transaction number to use for the specified terminal.
	 *
	 * @param terminalAddress The terminal the request is for.
	 * @return The next transaction number.
	 * @throws IOException On error calling the print system.
     * @throws com.valvizo.exception.AppException If the key service call fails.
	 */
	private int getNextTranNo(String terminalAddress) throws IOException, AppException {
		int nextNumber = 0;

		// Create a key name of "TerminalXY" where "XY" is the terminal address.
		final String myKey = "Terminal" + terminalAddress;

		try {
                    // Use the next number as a key
                    nextNumber = ConnectorToGTXClientBean.getInstance().getNextKey("OdysseyPCS", myKey, MAX_TRANSACTION_NUMBER);

        } catch (XmlRpcException ex) {
                    throw new AppException(ex);
        }
		return nextNumber;
	}

	/**
	 * Receives a response for the earlier request from the CBORD Odyssey PCS system.
	 * The first two characters give the length of the rest of the message.
	 *
	 * @return The response.  Will not be null.
	 * @throws java.io.IOException On failure to receive a response. Upon an IOException, the caller
	 *  should attempt to reset the connection before sending any more data.
	 */
	private OdysseyPCSResponse receiveReply()
			throws IOException {

		StringBuilder buffer = new StringBuilder();
        int msgLength = 0;
        int msgBytesRead = 0;
        boolean endOfMsg = false;
        int c;
        
        // The first two characters form a big-endian length of the rest of the message; for
        // example 0x00,0x1A means 26 more characters. The loop also stops at end of stream.
        while (!endOfMsg && (c=reader.read()) != -1){
            // The reader decodes US-ASCII, so the mask keeps each character in one byte.
            buffer.append((char) (c & 0xFF));
            if(msgLength==0 && buffer.length()==2)
                msgLength = (buffer.charAt(0)*256 + (buffer.charAt(1)));
            else if(msgLength > 0 && ++msgBytesRead == msgLength)
                endOfMsg = true;
        }

		if (log.isDebugEnabled() && includeHexDumpInDebugMode) {
			// Log the hex dump, which requires a StringBuilder to byte array conversion.
			hexdump.add(buffer.toString().getBytes());
			log.debug("<\n" + hexdump.getDump());
		}

		// The response must hold at least the two length characters and the two-character
		// terminal address.  Throw an exception if it's not.
		if (buffer.length() < 4) {
			throw new IOException(EMPTY_RESPONSE_MARKER + " from CBORD Odyssey PCS");
		}

		// Good enough so far. Parse it into a CBORD-specific response object.
		return new OdysseyPCSResponse(buffer.toString());
	}

	// Sends a request to the Odyssey PCS system.
	private void sendCommand(final OdysseyPCSRequest request) throws IOException {
		String cmd = formatRequest(request);
		if (log.isDebugEnabled() && includeHexDumpInDebugMode) {
			hexdump.add(cmd.getBytes());
			log.debug(">\n" + hexdump.getDump());
		}
        // Calculate the message length.
        int messageLength = request.getTerminalAddress().length() + cmd.length();
        // Send the length in two bytes.
        writer.write((messageLength & 0xFF00));
        writer.write((messageLength & 0xFF));
        // Send the message.
        writer.write(request.getTerminalAddress());
        writer.write(cmd);
        writer.flush();
	}

	// Builds the Odyssey PCS request as a string of field separated text.
	private String formatRequest(final OdysseyPCSRequest request) {
		StringBuilder sb = new StringBuilder();
		NumberFormat nf = NumberFormat.getIntegerInstance();
		nf.setGroupingUsed(false);

		// Format the transaction number (up to 6 digits).
		nf.setMinimumIntegerDigits(1);
		// Values longer than six digits are cut down to the low-order digits instead of causing an
		// error.
		nf.setMaximumIntegerDigits(6);
		sb.append(nf.format(request.getTranNo()));
		sb.append(FieldSeparator);

		// Format the operator number (can be 1 to 4 digits).
		nf.setMinimumIntegerDigits(1);
		nf.setMaximumIntegerDigits(4);
		sb.append(nf.format(request.getOperatorNo()));
		sb.append(FieldSeparator);

		// Transaction function code.
		sb.append(request.getTranFunction().getCode());
		sb.append(FieldSeparator);

		// Format the tender number (up to 4 digits).
		sb.append(nf.format(request.getTenderNo()));
		sb.append(FieldSeparator);

		// Format the transaction request amounts.
		nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setGroupingUsed(false);
		nf.setMinimumIntegerDigits(1);
		nf.setMaximumIntegerDigits(6);
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);

		sb.append(nf.format(request.getTaxableAmount()));
		sb.append(FieldSeparator);

		sb.append(nf.format(request.getNontaxableAmount()));
		sb.append(FieldSeparator);

		sb.append(nf.format(request.getTax()));
		sb.append(FieldSeparator);

		// Take only the first 37 characters of the swipe data if it's too long.
		StringBuilder truncatedField = new StringBuilder();
		truncatedField.append(request.getSwipeData());
		// Swipe data longer than 37 characters is truncated. Setting it through setSwipeData means
		// it is never null.
		if (truncatedField.length() > 37)
			truncatedField.delete(37, truncatedField.length());

		sb.append(truncatedField);
		sb.append(FieldSeparator);

		// The buffer is cleared so it can be reused for the charge code.
		truncatedField.delete(0, truncatedField.length());

		// The entry mode has values of 1, 2, or 3.
		sb.append(request.getEntryMode().getCode());
		sb.append(FieldSeparator);

		// The charge code and the log date/time are optional trailing fields.  The separator
		// after the charge code is only written when the date/time follows it.
		if (request.getChargeCode().length() > 0 || request.getLogDateTime() != null) {
			truncatedField.append(request.getChargeCode());
			if (truncatedField.length() > 2)
				truncatedField.delete(2, truncatedField.length());

			sb.append(truncatedField);
			if (request.getLogDateTime() != null)
				sb.append(FieldSeparator);
		}

		if (request.getLogDateTime() != null) {
			// The log time is sent as month, day, hour and minute, with no year and no seconds.
			final SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmm");
			sb.append(sdf.format(request.getLogDateTime()));
		}

		return sb.toString();
	}
}
