/*
 * Opens a plain or TLS socket to a Heartland server, writes one framed request and reads back one
 * framed reply. open must succeed before execute, which runs sendCommand and then receiveReply on
 * the same streams. close releases the streams and socket and nulls them, so open can be called
 * again on the same instance. formatRequest joins the request fields with FieldSeparator between
 * STX and ETX and appends an XOR check byte from getLRC. The 512-byte buffer and the hex dumper
 * are shared by the outgoing and incoming paths.
 */
package com.valvizo.connector.transerver.heartland;

import com.valvizo.exception.AppException;
import com.valvizo.tls.TLSUtil;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.util.HexDumper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.NumberFormat;

import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HeartlandConnection {

    /** logging */
    private static final Logger log =
            LoggerFactory.getLogger(HeartlandConnection.class);

    /** set to true to enable hex dumps of all traffic in debug mode */
    private static final boolean includeHexDumpInDebugMode =
            Boolean.getBoolean("protocol.hexdumps");

    /** network socket */
    private Socket socket = null;

    /** network stream for reading */
    private InputStream reader = null;

    /** network stream for writing */
    private OutputStream writer = null;

    /** hex dumper for logging traffic; followed by the working buffer */
    private HexDumper hexdump = new HexDumper(32, true);
    /**
     * The formatted request plus its check byte must fit in these 512 bytes. Reply payloads are
     * also collected here, and a payload longer than 512 bytes is rejected in receiveReply.
     */
    private byte[] buffer = new byte[512];

    /**
     * Constructor
     */
    public HeartlandConnection() {
    }

    /**
     * opens a connection to the specified server
     */
    public void open(String server, int port, boolean TLS, int timeoutMillis)
            throws IOException, AppException
    {
        log.debug("Opening Heartland Connection to " + server + ':' + port);

        // Any IOException from connect, handshake or stream setup ends in the catch below, which
        // resets all fields through close() and throws AppException with the offline status
        // description.
        try {
            // minimum timeout is 5 seconds
            if (timeoutMillis < 5000) {
                // For example, a 2000 ms setting becomes 5000. The same value bounds the connect
                // and, through setSoTimeout, each later blocking read.
                timeoutMillis = 5000;
            }
            if (TLS) {
                // The socket is created unconnected so that connect can take a timeout. The
                // handshake is started here, so certificate problems appear during open rather
                // than on the first write.
                socket = TLSUtil.getTLSSocketFactory().createSocket();
                socket.connect(new InetSocketAddress(server, port),
                               timeoutMillis);
                try {
                    ((SSLSocket)socket).setUseClientMode(true);
                    ((SSLSocket)socket).startHandshake();
                }
                catch (IOException e) {
                    log.warn("Failed to start TLS channel with remote Heartland server at " +
                             server + ':' + port + "; make sure you have added " +
                             "the certificate to each GTX node using the " +
                             "System | TLS Certificates | Authorities screen " +
                             "in Control Center");
                    // The rethrown exception is caught by the outer handler, which also calls
                    // close().
                    socket = null;      // make sure we get recreated
                    throw e;
                }
            }
            else {
                socket = new Socket();
                socket.connect(new InetSocketAddress(server, port),
                               timeoutMillis);
            }
            // setup reader/writer
            socket.setSoTimeout(timeoutMillis);
            reader = socket.getInputStream();
            writer = socket.getOutputStream();
        }
        catch (IOException ex) {
            // The warning is written only when debug logging is enabled.
            if (log.isDebugEnabled()) {
                log.warn("Error opening Heartland Connection");
            }
            close();
            throw new AppException(ExternalSystemStatusType.SystemOffline.getDescription());
        }
    }

    /**
     * executes the specified request returning a HeartlandResponse object
     */
    public HeartlandResponse execute(HeartlandRequest request)
            throws IOException
    {
        // Needs a successful open first, because writer and reader stay null otherwise.
        sendCommand(request);
        HeartlandResponse response = receiveReply();

        //Log the response from Heartland
        StringBuilder heartlandDump = new StringBuilder();
        // The dump is built on every call, even when debug is off. HeartlandResponse getters index
        // fields 0 to 2, so a reply with fewer than three fields throws here.
        heartlandDump.append("<heartland-request ")
        		     .append("accountId='").append(request.getAccountNo()).append("' ")
        		     .append("TranType='").append(request.getTranType().getCode()).append("' ")
        		     .append("Amount='").append(request.getAmount()).append("' ")
        		     .append("CustomerNo='").append(request.getCustomerNo()).append("' ")
        		     .append("terminalAdr='").append(request.getTerminalAddress()).append("' ")
        		     .append("billType='").append(request.getBillType()).append("' ")
        		     .append("DSN='").append(request.getDsn()).append("'>\n");

        heartlandDump.append("  <heartland-response ")
                     .append("code='").append(response.getResponseCode()).append("' ")
                     .append("Status='").append(response.getStatus()).append("' ")
                     .append("message='").append(response.getMessage()).append("' ")
                     .append("balance='").append(response.getBalance()).append("'/>\n");
        heartlandDump.append("</heartland-request>");
        log.debug("Heartland request/response:\n" + heartlandDump.toString());
        return response;
    }

    /**
     * closes the connection
     */
    public void close() throws IOException {
        // Each null check skips parts already released, so repeated calls are harmless.
        try {
            log.debug("Closing Heartland Connection");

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
            // Exceptions from any of the closes are swallowed; the finally block still nulls all
            // three fields.
            if (log.isDebugEnabled()) {
                log.warn("Error closing Heartland Connection");
            }
        }
        finally {
            // ensure pointers don't persist after close
            writer = null;
            reader = null;
            socket = null;
        }
    }

    private void sendCommand(HeartlandRequest request) throws IOException {
        byte[] cmd = formatRequest(request);
        // Traffic is dumped only when debug logging is on and the protocol.hexdumps system
        // property is "true".
        if (log.isDebugEnabled() && includeHexDumpInDebugMode) {
            hexdump.add(cmd);
            log.debug(">\n" + hexdump.getDump());
        }
        // Flushing sends the whole frame before receiveReply starts blocking on the reader.
        writer.write(cmd);
        writer.flush();
    }

    /**
     * retrieves the server's reply from the stream
     */
    private HeartlandResponse receiveReply() throws IOException {
        // inMsg turns true at the first STX; endOfMsg marks that an ETX arrived before end of
        // stream.
        boolean inMsg = false;
        boolean endOfMsg = false;
        int pos = 0;
        byte[] outOfBandBuffer = new byte[256];      // working buffer
        int outOfBandPos = 0;
        int c;

        // Reads one byte at a time. A read timeout surfaces as an IOException from reader.read.
        while (!endOfMsg && ((c = reader.read()) != -1)) {
            // Bytes up to and including the first STX are kept, at most 256 of them, only for
            // diagnostic logging.
            if (!inMsg && outOfBandPos < outOfBandBuffer.length) {
                outOfBandBuffer[outOfBandPos++] = (byte)(c & 0xff);
            }

            // An STX seen after the first one is not stored, and inMsg stays true.
            if (c == HeartlandRequest.STX) {
                inMsg = true;
            }
            else if (c == HeartlandRequest.ETX) {
                // The ETX itself is not stored in the payload.
                endOfMsg = true;
                break;
            }
            else {
                if (inMsg) {
                    // For example, the 513th payload byte throws before anything is written past
                    // the buffer.
                    if (pos >= buffer.length) {
                        throw new IOException("Invalid Heartland response " +
                                "(exceeds " + buffer.length + " bytes)");
                    }
                    buffer[pos++] = (byte)(c & 0xff);
                }
            }
        }
        // end of stream was reached before entire message was received
        if (!endOfMsg) {
            // The stream ended without an ETX. For example, 10 payload bytes plus 3 preamble bytes
            // produce the message "13 bytes received".
            if (pos > 0) {
                byte[] receivedBytes = new byte[pos];
                System.arraycopy(buffer, 0, receivedBytes, 0, pos);
                hexdump.add(receivedBytes);
                log.info("Invalid Heartland response:\n" + hexdump.getDump());
            }
            if (outOfBandPos > 0) {
                byte[] receivedBytes = new byte[outOfBandPos];
                System.arraycopy(outOfBandBuffer, 0, receivedBytes,
                                 0, outOfBandPos);
                hexdump.add(receivedBytes);
                log.info("Invalid Heartland response (out-of-band data):\n" +
                          hexdump.getDump());
            }
            throw new IOException("Invalid Heartland response (" +
                    (pos + outOfBandPos) + " bytes received)");
        }
        // make sure to remove final LRC so it isn't included in response data
        reader.read();

        // The payload is copied out of the shared buffer so that the next formatRequest cannot
        // overwrite it.
        byte[] responseBuffer = new byte[pos];
        System.arraycopy(buffer, 0, responseBuffer, 0, pos);
        // Decoded with the platform default charset.
        String realResponse = new String(responseBuffer);
        if (log.isDebugEnabled() && includeHexDumpInDebugMode) {
            hexdump.add(responseBuffer);
            log.debug("<\n" + hexdump.getDump());
        }
        // HeartlandResponse splits this text on FieldSeparator.
        return new HeartlandResponse(realResponse);
    }

    /**
     * formats a request
     *
     * Message format (fields separated by FieldSeparator):
     * STX
     *     option type: "1" for manual entry, followed by account id,
     *                  account type, customer number and "255";
     *                  "2" otherwise, followed by account id
     *     activity type
     *     device type (empty)
     *     date
     *     time
     *     application type ('F')
     *     amount in cents
     *     empty field
     *     terminal address
     *     bill type
     *     empty field
     *     DSN
     *     'F'
     * ETX - LRC
     */
    private byte[] formatRequest(HeartlandRequest request) {
        StringBuilder requestData = new StringBuilder();
        NumberFormat nf = NumberFormat.getIntegerInstance();
        nf.setGroupingUsed(false);

        requestData.append ((char)HeartlandRequest.STX);
        // A manual entry sends option "1", the account, account type, customer number and "255".
        // Otherwise it sends option "2" and the account only.
        if (request.isManualIdEntry()) {
            requestData.append('1');
            requestData.append(HeartlandRequest.FieldSeparator);
            requestData.append (request.getAccountNo());

            requestData.append (HeartlandRequest.FieldSeparator);
            requestData.append (request.getAccountType());

            requestData.append (HeartlandRequest.FieldSeparator);
            requestData.append (request.getCustomerNo());

            requestData.append (HeartlandRequest.FieldSeparator);
            requestData.append ("255");
            requestData.append(HeartlandRequest.FieldSeparator);
        }
        else {
            requestData.append('2');
            requestData.append(HeartlandRequest.FieldSeparator);

            requestData.append (request.getAccountNo());
            requestData.append(HeartlandRequest.FieldSeparator);
        }

        // activity Type
        requestData.append (request.getTranType().getCode());
        requestData.append(HeartlandRequest.FieldSeparator);

        // device Type (unused)
        requestData.append ("");
        requestData.append(HeartlandRequest.FieldSeparator);

        requestData.append (request.getDate());
        requestData.append(HeartlandRequest.FieldSeparator);

        requestData.append (request.getTime());
        requestData.append(HeartlandRequest.FieldSeparator);

        // application Type (always F)
        requestData.append ('F');
        requestData.append(HeartlandRequest.FieldSeparator);

        // amount (in cents)
        requestData.append (request.getAmount());
        // The int amount is appended as plain decimal digits, for example 525 for $5.25.
        requestData.append(HeartlandRequest.FieldSeparator);

        // unused field
        requestData.append ("");
        requestData.append(HeartlandRequest.FieldSeparator);

        requestData.append (request.getTerminalAddress());
        requestData.append(HeartlandRequest.FieldSeparator);

        requestData.append (request.getBillType());
        requestData.append(HeartlandRequest.FieldSeparator);

        // device input name
        requestData.append ("");
        requestData.append(HeartlandRequest.FieldSeparator);

        requestData.append (request.getDsn());
        requestData.append(HeartlandRequest.FieldSeparator);

        // acceptance code
        requestData.append ('F');
        // No separator follows the final 'F'; ETX closes the frame directly.
        requestData.append ((char)HeartlandRequest.ETX);

        // get total length (include LRC in length Count)
        int msgLength = requestData.length() + 1;

        // copy request into buffer
        byte[] cmd = requestData.toString().getBytes();
        // The copy length is the char count. It equals the encoded byte count only when every char
        // encodes to a single byte.
        System.arraycopy(cmd, 0, buffer, 0, requestData.length());

        // generate LRC and append to buffer
        int c = getLRC(new String(buffer, 0, requestData.length()));
        // The check byte goes right after ETX, at the last index, which is msgLength minus 1.
        buffer[msgLength - 1] = (byte)(c & 0xff);

        // copy buffer into return array
        byte[] requestBuffer = new byte[msgLength];
        // Only the first msgLength bytes of the shared buffer are returned.
        System.arraycopy(buffer, 0, requestBuffer, 0, msgLength);
        return requestBuffer;
    }

    /**
     * computes the LRC for the specified string of data, skipping the
     * leading STX and including the ETX
     */
    private static char getLRC(String packet) {
        // XORs every char from index 1, skipping STX, up to and including the first ETX. For
        // example, "1", FS, ETX gives 0x31^0x1C = 0x2D, then ^0x03 = 0x2E. The packet must contain
        // an ETX after index 0, or the loop runs past the array.
        int i = 0;
        char[] splitPacket = packet.toCharArray();
        char lrc = 0;
        do {
            i++;
            lrc ^= splitPacket[i];
        } while (splitPacket[i] != HeartlandRequest.ETX);

        return lrc;
    }
}
