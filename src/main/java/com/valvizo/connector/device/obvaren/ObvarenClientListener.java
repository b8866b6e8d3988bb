/*
 * Runs one background thread that opens a server socket on a fixed TCP port and hands each
 * accepted connection to its own ObvarenMessageHandler thread, named after the client address. A
 * static singleton holds the current listener, and ensureThreadStatus starts or aborts it on
 * request. Both abort and a failed bind clear the singleton, so the next getInstance builds a
 * fresh thread, since a Java thread can be started only once. The running and abortRequest flags
 * are the state shared between the listener thread and its callers.
 */
package com.valvizo.connector.device.obvaren;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Continuously listen for new Obvaren copy card client connections
 * on a fixed TCP port.  Each accepted connection is handled on its
 * own message handler thread.
 */
public class ObvarenClientListener extends Thread {

    private static final Logger log = LoggerFactory.getLogger(ObvarenClientListener.class);

    private static ObvarenClientListener instance = null;

    /**
     * Set only inside run, so it turns true once the thread has actually begun, not at the moment
     * start returns.
     */
    private boolean running = false;
    private boolean abortRequest = false;
    private int listenerPort = 5114;

    private ServerSocket ss = null;


    public static synchronized ObvarenClientListener getInstance() {
        if( instance==null ) {
            instance = new ObvarenClientListener();
        }
        return instance;
    }


    /**
     * Acts on whatever listener getInstance currently holds, which after an abort is a new,
     * unstarted instance.
     */
    public synchronized void ensureThreadStatus(boolean shouldBeRunning) {
        if( shouldBeRunning && getInstance().isStopped() ) {
            // The listener is currently off.
            getInstance().start();

        } else if( !shouldBeRunning && getInstance().running ) {
            getInstance().abort();
        }
    }


    public ObvarenClientListener() {
        super("ObvarenListener");
    }

    public boolean isRunning() {
        return this.running;
    }
    
    public boolean isStopped() {
        return !this.running;
    }
    
    @Override
    public void run() {
        try {
            running = true;

            log.info("Starting Copicode-IP connector on TCP " + this.listenerPort);
            ss = new ServerSocket(this.listenerPort);

            // When abort closes the socket, accept throws; the exception is logged only if no
            // abort was requested, and the loop then rechecks the flag and exits.
            while( !abortRequest ) {
                try {
                    Socket s = null;
                    // The accept call blocks until a client connects, so this inner loop is left
                    // only through an exception.
                    while( (s=ss.accept())!=null ) {
                        ObvarenMessageHandler thread = new ObvarenMessageHandler(s);
                        thread.setName("Obvaren@" + s.getInetAddress().getHostAddress());
                        thread.start();
                    }

                } catch( Exception ex ) {
                    if( !abortRequest ) {
                        log.warn("Exception accepting client connection", ex);
                    }
                }
            } 
            
        } catch (IOException ex) {
            log.warn("Failed to start Obvaren listener on port " + listenerPort, ex);
            // A thread runs once: the next ensureThreadStatus starts a fresh instance.
            ObvarenClientListener.instance = null;
        }
        
        log.debug("Obvaren listener shutdown (was on port " + listenerPort + ')');
        running = false;
    }

    
    /**
     * Closing the socket is what wakes the thread blocked in accept; the interrupt alone does not
     * unblock it.
     */
    public void abort() {
        abortRequest = true;

        if( ss!=null ) {
            try {
                ss.close();
            } catch (IOException ex) {
                log.warn("Error closing " + getClass().getName(), ex);
            }
        }

        interrupt();
        
        ObvarenClientListener.instance = null;
    }
}
