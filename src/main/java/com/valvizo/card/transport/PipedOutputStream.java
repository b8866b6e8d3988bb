/*
 * Forwards every write straight into the connected PipedInputStream's buffer, so writing never
 * waits for the data to be read. The output must be connected, either by constructor or by
 * connect, before the first write.
 */
package com.valvizo.card.transport;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sending end of the card reader pipe: bytes written here become readable from the connected
 * PipedInputStream, whatever thread writes them.
 */
public class PipedOutputStream extends OutputStream {
    private PipedInputStream sink;

    public PipedOutputStream() {
    }

    public PipedOutputStream(PipedInputStream snk) throws IOException {
        connect(snk);
    }

    public synchronized void connect(PipedInputStream snk) throws IOException {
        // A second connect fails, so one output feeds only one input.
        if (sink != null) {
            throw new IOException("Already connected");
        }
        sink = snk;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (sink == null) {
            throw new IOException("Pipe not connected");
        }
        sink.receive(b, off, len);
    }

    @Override
    public void close() {
        if (sink != null) {
            // Closing leaves sink set, so a later write reaches the input's receive method and
            // fails there with "Pipe closed".
            sink.close();
        }
    }
}
