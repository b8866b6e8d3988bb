/*
 * Accepts connections on the configured CUPS listener port, bound to the loopback address. Each
 * connection is handed to a CUPSNotificationProcessor run directly on this thread, so
 * notifications are handled one at a time in arrival order. shutdown clears the flag and closes
 * the socket, which makes a blocked accept throw. That exception is then logged at info instead of
 * error, and run returns.
 */
package com.valvizo.printer.cups;

import com.valvizo.system.SystemProperties;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get a notification from CUPS regarding the status of a particular job/queue
 * 
 * 
 */
public class CUPSNotificationListener extends Thread {
	private static final Logger log = LoggerFactory.getLogger(CUPSNotificationListener.class);

	private final CUPSMonitor cupsMonitor;
	private ServerSocket serverSocket = null;
	private boolean keepRunning = true;

	public CUPSNotificationListener(CUPSMonitor cupsMonitor) {
		super("CUPSNotificationListener");
		this.cupsMonitor = cupsMonitor;
	}

	public void shutdown(){
		this.keepRunning = false;
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException ex) {
			log.error("Failed to close CUPS server socket. This means that the service needs to be restarted in order to release the port bind.",ex);
		}
		interrupt();
	}

	public void run() {
		log.info("Starting CUPS Notification Listener on port "
				+ SystemProperties.getInstance().getAgentCUPSListenerPort());

		this.keepRunning = true;
		
		try {
			serverSocket = new ServerSocket(SystemProperties.getInstance().getAgentCUPSListenerPort(), 50, InetAddress.getLoopbackAddress());
			
			Socket socket;
			// keepRunning is only checked between connections; a wait inside accept is ended by
			// shutdown closing the socket.
			while(keepRunning && (socket = serverSocket.accept()) != null)
			{
				CUPSNotificationProcessor processor = 
					new CUPSNotificationProcessor(cupsMonitor,socket);
				
				processor.run();
			}
			
			
		} catch (Exception ex){
			if(!keepRunning)
				log.info("Received (and ignored) normal socket exception on shutdown");
			else 
				log.error("An error occurred on (opening?) the Server Socket",ex);
		}
		log.info("Stop CUPS Backend Monitor");
		
	}
}
