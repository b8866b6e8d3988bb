/*
 * Runs a thread that moves bytes from an internal pipe to a comm port. Callers write into the
 * stream that getOutputStream returns. On each pass the thread drains up to 128 queued bytes,
 * writes them to the port and reports them to the listener. abort and setEnabled interrupt the
 * thread's sleep so its flags are rechecked.
 */
package com.valvizo.card.transport;

import gnu.io.CommPort;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 刷卡器发送
 *
 */
public class SendTask  extends Thread {
    static final Logger log = LoggerFactory.getLogger(SendTask.class);

    private CommPort port;
    private PipedInputStream pis;
    private PipedOutputStream pos;
    private CardReaderListener listener;
    private boolean abortRequest = false;
    private boolean enabled = true;

    public SendTask(CommPort port, CardReaderListener listener) {
        super("SendTask");
        this.port = port;
        this.listener = listener;

        try {
            pis = new PipedInputStream();
            pos = new PipedOutputStream(pis);
        } catch (IOException ex) {
            log.error("Error connecting pipe", ex);
        }

    }

    public void run() {
        int rdCnt;
        int napTime=50;
        byte[] outBuf = new byte[128];
        while (!abortRequest) {
            try {
                if (!isEnabled()) {
                    sleep(500);
                    continue;
                }

                if (pis.available() > 0) {
                    // Reads no more than is available or fits in outBuf, so 300 queued bytes go
                    // out as 128, 128 and 44 over three passes with 50 ms naps between them.
                    rdCnt = pis.read(outBuf, 0, Math.min(outBuf.length, pis.available()));
                    if (rdCnt > 0) {
                        byte[] sent = new byte[rdCnt];
                        System.arraycopy(outBuf, 0, sent, 0, rdCnt);
                        port.getOutputStream().write(sent);
                        if (listener != null ) {
                            listener.onCardReaderSend(sent);
                        }
                    }
                }
                sleep(napTime);
            } catch (InterruptedException ie) {
                // Interrupts not caused by abort, such as those from setEnabled, just resume the
                // loop.
                if (abortRequest) { break; }
            } catch (Exception e){
                log.error("Send error", e);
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

    public OutputStream getOutputStream() {
        return pos;
    }

}
