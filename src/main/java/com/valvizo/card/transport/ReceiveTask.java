/*
 * Runs a thread that reads raw bytes from a comm port and forwards each non-empty chunk both into
 * an internal pipe, whose reading end getInputStream returns, and to a listener. The constructor
 * must finish its setup before start is called. abort ends the loop and setEnabled pauses or
 * resumes it; both interrupt a sleep so the flags are rechecked at once.
 */
package com.valvizo.card.transport;

import gnu.io.CommPort;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 刷卡接收
 *
 */
public class ReceiveTask  extends Thread {
    static final Logger log = LoggerFactory.getLogger(ReceiveTask.class);

    private CommPort port;
    private PipedInputStream pis;
    private PipedOutputStream pos;
    private CardReaderListener listener;
    private boolean abortRequest = false;
    private boolean enabled = true;

    public ReceiveTask(CommPort port, CardReaderListener listener) {
        super("ReceiveTask");
        this.port = port;
        this.listener = listener;

        try {
            boolean dtrIsRaised=false;
            // The DTR state is captured before the receive timeout is set, and DTR is raised again
            // afterwards if it was on.
            if ((port instanceof SerialPort) && ((SerialPort)port).isDTR()) {
                dtrIsRaised = true;
            }

            // A read on the port stream waits at most 50 ms, so the loop keeps returning to check
            // abortRequest and enabled.
            port.enableReceiveTimeout(50);

            if (dtrIsRaised) {
                ((SerialPort)port).setDTR(dtrIsRaised);
            }

        } catch (UnsupportedCommOperationException ex) {
            log.error("Unable to set Receive Timeout on Port", ex);
        }

        try {
            pos = new PipedOutputStream();
            pis = new PipedInputStream(pos);
        } catch (Exception ex) {
            log.error("Error connecting pipe", ex);
        }

    }

    public void run() {
        int rdCnt;
        int rcvCnt;
        int b;
        int napTime=50;
        byte[] inBuf = new byte[128];
        while (!abortRequest) {
            try {
                if (!isEnabled()) {
                    sleep(500);
                    continue;
                }

                rdCnt = port.getInputStream().read(inBuf);
                if (rdCnt > 0) {
                    // Copies only the bytes actually read: a read of 5 yields a 5-byte array, so
                    // consumers never see stale contents left in inBuf.
                    byte[] data = new byte[rdCnt];
                    rcvCnt = 0;
                    for (int i=0; i < rdCnt; i++) {
                        b = inBuf[i];
                        data[rcvCnt++] = (byte)(b & 0xff);
                    }
                    pos.write(data);

                    if (listener != null) {
                        listener.onCardReaderReceive(data);
                    }
                }
                sleep(napTime);

            } catch (InterruptedException ie) {
                // An interrupt from setEnabled leaves abortRequest false, so the loop continues
                // and rereads the enabled flag.
                if (abortRequest) { break; }
            } catch (Exception e){
                log.error("Receive error", e);
            }
        }
    }

    // Abort the thread
    public void abort() {
        abortRequest = true;
        this.interrupt();
    }

    // Enabled
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.interrupt();
    }

    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    public InputStream getInputStream() {
        return pis;
    }

}
