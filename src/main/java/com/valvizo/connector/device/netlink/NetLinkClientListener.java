/*
 * Keeps one shared listener thread accepting terminal connections and passes each connection whose
 * remote IP matches a configured NetLink device to its own NetLinkMessageHandler thread.
 * getInstance lazily creates the shared instance, and ensureThreadStatus starts or aborts it to
 * match the wanted state. Both abort and a failed bind clear the shared instance, so the next
 * getInstance builds a new, unstarted thread.
 */
package com.valvizo.connector.device.netlink;

import com.valvizo.types.NetLinkTerminalType;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Continuously listen for new NetLink terminal connections on the NetLink
 * TCP port.  Each accepted connection from a configured terminal is handled
 * on its own message handler thread; others are closed.
 */
public class NetLinkClientListener extends Thread {

    private static final Logger log = LoggerFactory.getLogger(NetLinkClientListener.class);

    private static NetLinkClientListener instance = null;

    /**
     * Set true only inside run, so a constructed but unstarted instance reads as stopped and
     * ensureThreadStatus(true) starts it.
     */
    private boolean running = false;
    private boolean abortRequest = false;
    /**
     * All NetLink terminal series connect on the same port.
     */
    private int listenerPort = NetLinkTerminalType.Series7010.getPort();

    private ServerSocket ss = null;

    public static synchronized NetLinkClientListener getInstance() {
        if( instance==null ) {
            instance = new NetLinkClientListener();
        }
        return instance;
    }

    /**
     * Acts on the shared instance; a stopped thread is replaced by a new instance after abort.
     */
    public synchronized void ensureThreadStatus(boolean shouldBeRunning) {
        if( shouldBeRunning && getInstance().isStopped() ) {
            getInstance().start();
        } else if( !shouldBeRunning && getInstance().running ) {
            getInstance().abort();
        }
    }

    public NetLinkClientListener() {
        super("NetLinkListener");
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

            log.info("Starting NetLink connector on TCP " + this.listenerPort);
            ss = new ServerSocket(this.listenerPort);

            while( !abortRequest ) {
                try {
                    Socket s = null;
                    // accept blocks until a terminal connects and does not return null, so this
                    // loop ends only when accept throws, as it does once abort closes the socket.
                    while( (s=ss.accept())!=null ) {
                        String ip = s.getInetAddress().getHostAddress();
                        // The lookup uses the remote IP address only, so a terminal must connect
                        // from the address its device is configured with.
                        NetLinkDevice device = (NetLinkDevice) ConnectorToGTXClientBean.getInstance().findNetLinkDeviceByIp(ip);
                        if( device==null ) {
                            log.info("Closing connection from unconfigured NetLink terminal at " + ip);
                            s.close();
                            continue;
                        }
                        NetLinkMessageHandler thread = new NetLinkMessageHandler(s, device);
                        thread.setName("NetLink@" + ip);
                        thread.start();
                    }

                } catch( Exception ex ) {
                    // After abort, the closed socket makes accept throw; that expected exception
                    // is not logged, and the outer loop then sees abortRequest and ends. Any other
                    // failure is logged and accepting resumes on the same socket.
                    if( !abortRequest ) {
                        log.warn("Exception accepting client connection", ex);
                    }
                }
            }

        } catch (IOException ex) {
            log.warn("Failed to start NetLink listener on port " + listenerPort, ex);
            // A thread runs once: the next ensureThreadStatus starts a fresh instance.
            NetLinkClientListener.instance = null;
        }

        log.debug("NetLink listener shutdown (was on port " + listenerPort + ')');
        running = false;
    }

    public void abort() {
        // abortRequest is set before the socket is closed, so the exception that close causes in
        // accept is treated as shutdown rather than logged as an error.
        abortRequest = true;

        if( ss!=null ) {
            try {
                ss.close();
            } catch (IOException ex) {
                log.warn("Error closing " + getClass().getName(), ex);
            }
        }

        interrupt();

        NetLinkClientListener.instance = null;
    }
}
