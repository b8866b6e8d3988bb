/*
 * Runs one terminal connection as a request/response loop: each block read by receiveRequest is
 * answered, and the reply is written and flushed before the next block is read. The device is
 * looked up once per connection, so a terminal without a configured device still gets a message
 * reply to every request. The try-with-resources closes the socket when the terminal disconnects
 * or an exception ends the loop.
 */
package com.valvizo.connector.device.obvaren;

import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves one Obvaren terminal connection: finds the device configured for the terminal's IP
 * address, then reads requests (see ObvarenRequest) and writes each response until the terminal
 * closes the connection. A response without data is sent as the bare "end" line.
 */
class ObvarenMessageHandler extends Thread {

    private static final Logger log = LoggerFactory.getLogger(ObvarenMessageHandler.class);
    /**
     * Written when a device returns no data, so each request still gets a terminating line.
     */
    private static final byte[] END = "end\n".getBytes(StandardCharsets.ISO_8859_1);

    private final Socket connection;

    public ObvarenMessageHandler(Socket socket) {
        super("ObvarenMessageHandler");
        this.connection = socket;
    }

    @Override
    public void run() {
        String ip = connection.getInetAddress().getHostAddress();
        try (Socket s = connection) {
            // ISO-8859-1 maps each byte to one char and back, so text read here and bytes written
            // below match byte for byte.
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            ObvarenDevice device = (ObvarenDevice) ConnectorToGTXClientBean.getInstance().findObvarenDeviceByIp(ip);
            ObvarenRequest request;
            while ((request = receiveRequest(in)) != null) {
                byte[] data;
                if (device == null) {
                    data = "message=Obvaren device is not configured\nend\n".getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    try {
                        data = device.processInboundMessage(request).getResponseData();
                    } catch (ObvarenException ex) {
                        // A device failure is answered with its message and keeps the connection
                        // open; any other exception ends the connection.
                        log.info("Obvaren " + request.getCommand() + " request from " + ip + " failed: " + ex.getMessage());
                        data = ("message=" + ex.getMessage() + "\nend\n").getBytes(StandardCharsets.ISO_8859_1);
                    }
                }
                out.write(data != null ? data : END);
                out.flush();
            }
        } catch (Exception ex) {
            log.warn("Exception occurred processing Obvaren request from " + ip + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Reads one request; null when the terminal has closed the connection.
     */
    private ObvarenRequest receiveRequest(BufferedReader in) throws IOException {
        String command = in.readLine();
        if (command == null) {
            return null;
        }
        List<String> parameters = new ArrayList<String>();
        // A block "getparam" then "end" yields no parameters; a connection closed mid-block still
        // returns what was read, and the next call returns null.
        for (String line; (line = in.readLine()) != null && !line.equals("end");) {
            parameters.add(line);
        }
        return new ObvarenRequest(command.trim(), parameters.toArray(new String[0]));
    }
}
