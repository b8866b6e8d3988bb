/*
 * Runs a TCP listener bound to the loopback address on the configured CUPS backend port. Each
 * accepted connection is handed to a CUPSBackendRequestProcessor run on this same thread, so
 * requests are answered one at a time in arrival order. shutdown clears the run flag, interrupts
 * the thread and closes the socket. A blocked accept then throws, and that exception is logged at
 * info rather than error because the flag is already false.
 */
package com.valvizo.printer.cups;

import com.valvizo.system.SystemProperties;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get the CUPS backend monitor so we can process these requests
 * 
 *
 */
public class CUPSBackendMonitor extends Thread {

	private static final Logger log = LoggerFactory.getLogger(CUPSBackendMonitor.class);
	
	private final CUPSMonitor cupsMonitor;
	
	private volatile boolean keepRunning = true;
	
	/**
	 * Volatile so that shutdown, called from another thread, sees the socket that run created and
	 * can close it to end a blocked accept.
	 */
	private volatile ServerSocket serverSocket = null;
	
	public CUPSBackendMonitor(CUPSMonitor cupsMonitor) {
		super("CUPSBackendMonitor");
		this.cupsMonitor = cupsMonitor;
	}

	public void shutdown(){
		keepRunning = false;
		interrupt();
		ServerSocket ss = serverSocket;
		if (ss != null) {
			try {
				ss.close();
			} catch (IOException ex) {
				log.error("Failed to close CUPS server socket on shutdown",ex);
			}
		}
	}
	public void run()
	{
		log.info("Starting CUPS Backend Monitor on port " + SystemProperties.getInstance().getAgentCUPSBackendPort());
		
		keepRunning = true;
		
		try
		{
			serverSocket = new ServerSocket(SystemProperties.getInstance().getAgentCUPSBackendPort(), 50, InetAddress.getLoopbackAddress());
			
			Socket socket;
			while(keepRunning && (socket = serverSocket.accept()) != null)
			{		
				if (log.isDebugEnabled())
				{ 
					InetAddress callerAddr = socket.getInetAddress();
					
					log.debug("[ CUPS backend connection opened from IP " + callerAddr + " ]");
				}
							
				CUPSBackendRequestProcessor processor = 
					new CUPSBackendRequestProcessor(cupsMonitor,socket);
				
				// Calling run instead of start keeps the processor on this thread, so the next
				// accept waits until the reply has been written and the socket closed.
				processor.run();
			}
		}
		catch(InterruptedIOException ex)
		{
			// Ignored
			;
		} catch (Exception ex){
			if(keepRunning){
				log.error("An error occurred on (opening?) the Server Socket",ex);
			}
			else{
				log.info("Received (and ignored) normal socket exception on shutdown");
			}
		}
		
		log.info("Stop CUPS Backend Monitor");
		
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException ex) {
			// Closing again after shutdown has already closed the socket has no effect, since
			// ServerSocket.close on a closed socket does nothing.
			log.error("Failed to close CUPS server socket. This means that the service needs to be restarted in order to release the port bind.",ex);
		}
		
	}
}
