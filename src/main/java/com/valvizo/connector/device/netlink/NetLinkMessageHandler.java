/*
 * Serves one accepted terminal connection on its own thread and answers each framed request with
 * one response packet until the stream ends or an error occurs. run repeats a fixed cycle.
 * receiveMessage cuts a frame from the byte stream, and receivePacket decodes it and records its
 * terminal ID, command and packet type on the shared NetLinkDevice. processRequest checks the
 * terminal and builds the reply, and send writes it. isKnownInboundTerminal may create, adopt or
 * update the device's NetLink configuration and persist it through ConnectorToGTXClientBean before
 * a request is accepted.
 */
package com.valvizo.connector.device.netlink;

import com.valvizo.connector.device.netlink.types.NetLinkCommand;
import com.valvizo.connector.device.netlink.types.NetLinkDelimiters;
import com.valvizo.connector.device.netlink.types.NetLinkError;
import com.valvizo.value.NetLink;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NetLinkMessageHandler extends Thread {
	private final static Logger log = LoggerFactory.getLogger(NetLinkMessageHandler.class);
	private final Socket connection;
	private final NetLinkDevice netlinkDevice;
	
	/**
	 * Both flags are static, so they apply to every handler; with the values shown, unknown
	 * terminals are not auto-added, while a known terminal ID may reconnect from a new address.
	 */
	private static boolean allowUndefinedTerminal = false; // if true new terminals are automatically added to config
	private static boolean allowConnectFromAnyIP = true; // if true allows the device to change its IP address
	
	public NetLinkMessageHandler(Socket socket, NetLinkDevice device) {
		super("NetLinkMessageHandler");

		this.connection = socket;
		this.netlinkDevice = device;
	}

	@Override
	public void run() {
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			if (connection.isClosed() || !connection.isConnected()) {
				throw new IOException("NetLink connection is not connected");
			}
			
			inputStream = connection.getInputStream();
			outputStream = connection.getOutputStream();
			
			byte[] requestMessage = null;
			NetLinkPacket requestPacket = null;
			NetLinkPacket responsePacket = null;
			
			// A null frame means the stream ended before a complete message and ends the loop
			// normally; an exception jumps to the catch, and either way finally closes both
			// streams and the socket.
			while ((requestMessage = receiveMessage(inputStream)) != null) {
				requestPacket = receivePacket(requestMessage);
				responsePacket = processRequest(requestPacket);
				
				// The reply is computed before this check, so a terminal that disconnects during
				// processing gets no response and the loop ends with an exception.
				if (connection.isClosed() || !connection.isConnected()) {
					throw new IOException("NetLink connection is closed");
				}
				
				send(responsePacket, outputStream);
			}
		} catch (Exception ex) {
			log.warn("Exception occurred processing NetLink request: " + ex.getMessage(), ex);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ex) {
					log.warn("IO Exception occurred closing Output Stream: " + ex.getMessage(), ex);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					log.warn("IO Exception occurred closing Input Stream: " + ex.getMessage(), ex);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException ex) {
					log.warn("IO Exception occurred closing Socket: " + ex.getMessage(), ex);
				}
			}
		}
	}

	/** called by run */
	private synchronized void send(NetLinkPacket packet, OutputStream outputStream) throws IOException {
		// send response
		String description;
		description = packet.getPacketType().getName() + " for " +  
			packet.getCommand().getName() + " request with data '" + packet.getData() + '\'';

		if (log.isDebugEnabled()) {
			log.debug(">> " + netlinkDevice.getDescription() + ' ' + description);
		}
		// The last command and sent packet type are recorded before writing, so they reflect this
		// response even when the write fails.
		netlinkDevice.setLastCommand(packet.getCommand());
		netlinkDevice.setLastSentPacketType(packet.getPacketType());
		
		try {
			netlinkDevice.addActivityMessage("Sending " + description);
			
			outputStream.write(packet.getEncodedPacket());
			outputStream.flush();
			
			netlinkDevice.addActivityMessage("Sent " + description);
		} catch(IOException ex) {
			netlinkDevice.addActivityMessage("Send error: " + ex.getMessage());

			log.info("Error in NetLinkMessageHandler.send: " + ex.getMessage(), ex);
			// The IOException is rethrown after logging, which ends run's loop and closes the
			// connection; a DeductBalance reply lost here was already processed, hence the extra
			// log line.
			if (packet.getCommand().equals(NetLinkCommand.DeductBalance)) {
				log.info("As this was a Deduct Balance request, the user's account is likely to be debited again in error in the near future!");
			}
			throw ex;
		}
	}
	
	private synchronized NetLinkPacket processRequest(NetLinkPacket requestPacket) {
		try {
			NetLinkPacket responsePacket;
			// The socket's peer address is used only when the device has no configuration;
			// otherwise the configured IP is passed.
			String hostAddress = (netlinkDevice.getConfiguration() != null)
					? netlinkDevice.getConfiguration().getIP() : connection.getInetAddress().getHostAddress();
			if (isKnownInboundTerminal(netlinkDevice.getPacketTerminalID(), hostAddress)) {
				NetLinkMessage request = new NetLinkMessage(requestPacket);
				responsePacket = netlinkDevice.processInboundMessage(request);
			} else {
				responsePacket = netlinkDevice.createNegativeResponse(requestPacket, NetLinkError.UserNotAllowed);
				String lastMessage = "attempted to connect, but device is not configured in ValviZo.";
				netlinkDevice.addActivityMessage(lastMessage);
			}
			return responsePacket;
		} catch (NetLinkException ex) {
			// NoLogin and UserAcctDisabled are logged at info without a stack trace, other NetLink
			// errors at warn; in both cases the exception becomes the negative response.
			if (!ex.getNetLinkError().equals(NetLinkError.NoLogin)
					&& !ex.getNetLinkError().equals(NetLinkError.UserAcctDisabled)) {
				log.warn("Application error for request from " + netlinkDevice.getDescription(), ex);
			} else {
				log.info(ex.getMessage() + ": for request from " + netlinkDevice.getDescription());
			}
			return netlinkDevice.createNegativeResponse(requestPacket, ex);
		} catch (Throwable t) {
			String lastMessage = "unexpected error processing packet";
			netlinkDevice.addActivityMessage(lastMessage);
			log.error("Unexpected error for request from " + netlinkDevice.getDescription(), t);
			return netlinkDevice.createNegativeResponse(requestPacket, NetLinkError.RuntimeError);
		}
	}
	
	/** called by Run */
	private synchronized byte[] receiveMessage(InputStream inputStream) throws IOException {
		byte[] message = null;
		try {
			// The limit starts at the buffer size; once ETX is seen it shrinks to end four bytes
			// later, covering the two-byte checksum and two-byte LRC that NetLinkPacket appends
			// after ETX.
			int messageLength = 1024;
			byte[] buffer = new byte[messageLength];
	
			int data;
			int byteNumber = 0;
			
			while (byteNumber < messageLength && (data = inputStream.read()) != -1) {
				buffer[byteNumber] = (byte) (data & 0xFF);
				byteNumber++;
	
				// ETX counts as the terminator only from the twelfth byte on, so one inside the
				// header is ignored. Example: if the 20th byte read is ETX, byteNumber is 20 and
				// messageLength becomes 24, so four more bytes are read.
				if (byteNumber > 11 && data == NetLinkDelimiters.ETX) {
					messageLength = byteNumber + 4;
				}
			}
	
			// A frame is returned only when the limit is reached exactly; if the stream ends early
			// the method returns null. 1024 bytes with no qualifying ETX also reach the limit and
			// are returned whole.
			if (byteNumber == messageLength) {
				message = new byte[messageLength];
				System.arraycopy(buffer, 0, message, 0, messageLength);
				
				if(log.isDebugEnabled()){
					log.debug(netlinkDevice.getDescription() + " message handler receive message: " + new String(message));
				}
			}
		} catch (IOException ex) {
			netlinkDevice.addActivityMessage("Receive error: " + ex.getMessage());
			log.warn("Error while receiving data from " + netlinkDevice.getDescription() + " in NetLinkMessageHandler.receivePacket: " + ex.getMessage(), ex);
			throw ex;
		}
		return message;
	}
	
	/** called by run **/
	private synchronized NetLinkPacket receivePacket(byte[] message) {
		NetLinkPacket packet = new NetLinkPacket();
		packet.decodePacket(message);
		// These values are stored on the device before any validation, and isKnownInboundTerminal
		// reads the terminal ID from there.
		netlinkDevice.setPacketTerminalID(packet.getTerminalId());
		netlinkDevice.setLastCommand(packet.getCommand());
		netlinkDevice.setLastReceivedPacketType(packet.getPacketType());
		if (log.isDebugEnabled()) {
			log.debug("<< " + netlinkDevice.getDescription() + ' ' + packet.getCommand().getName() + " (" + packet.getCommand().getKey() + ") request with data '" + packet.getData() + '\'');
		}
		return packet;
	}
	
	/* called by processRequest */
	private synchronized boolean isKnownInboundTerminal(String terminalID, String hostAddress) {
		boolean hasConfiguration = (netlinkDevice.getConfiguration() != null);
		String configTerminalId = hasConfiguration ? netlinkDevice.getConfiguration().getTerminalID() : "";
		String configIP = hasConfiguration ? netlinkDevice.getConfiguration().getIP() : "";
		
		if (hasConfiguration && terminalID.equals(configTerminalId) && hostAddress.equals(configIP)) {
			return true;
		}
		
		boolean saveIt = false;
		
		// Taken only when auto-adding is allowed and no configuration exists: a new NetLink is
		// built from the address and terminal ID and saved below.
		if (allowUndefinedTerminal && !hasConfiguration) {
			// we have no configuration, and we are allowed to make one, so we create one
			netlinkDevice.setConfiguration(new NetLink());
			netlinkDevice.getConfiguration().setIP(hostAddress);
			netlinkDevice.getConfiguration().setTerminalID(terminalID);
			netlinkDevice.getConfiguration().setAccountID("Terminal Auto Add " + hostAddress);
			saveIt = true;
		} else if (terminalID.equals(configTerminalId) && !hostAddress.equals(configIP) && allowConnectFromAnyIP) {
			// we have a matching terminal id, but the IP address does not match, so we are allow to update the IP
			netlinkDevice.getConfiguration().setIP(hostAddress);
			
			saveIt = true;
		} else {
			//check to see if the terminal ID is on the client already
			try {
				// When neither rule above applies, the terminal ID is looked up on the client. A
				// found record is adopted with the current address and saved if
				// allowConnectFromAnyIP is set; otherwise the address and ID are written into the
				// current configuration without saving, so the request is still refused.
				NetLink netlink = ConnectorToGTXClientBean.getInstance().getNetLinkByTerminalID(terminalID);
				if (netlink != null) {
					if(allowConnectFromAnyIP){
						netlink.setIP(hostAddress);
						netlinkDevice.setConfiguration(netlink);
						saveIt = true;
					}
					else{
						netlinkDevice.getConfiguration().setIP(hostAddress);
						netlinkDevice.getConfiguration().setTerminalID(terminalID);
						saveIt = false;
					}
				}
			} catch (Exception e) {
				saveIt = false;
				log.debug(e.getMessage(), e);
			}
		}		
			
		// A created, updated or adopted configuration counts as known only if updateNetLink
		// succeeds.
		if (saveIt) {
			try {
				ConnectorToGTXClientBean.getInstance().updateNetLink(netlinkDevice.getConfiguration());
				return true;
			} catch (Exception e) {
				log.warn("Failed to add/update NetLink configuration: " + e.getMessage(), e);
				// we were unable to add/update NetLink configuration
				return false;
			}
		} else {
			// we did not create/update configuration, so its not a known terminal
			return false;
		}
	}

}
