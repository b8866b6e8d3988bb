package com.valvizo.card.transport;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receiving end of an in-memory pipe between card reader threads. Unlike java.io.PipedInputStream
 * it does not tie either end to the thread that last used it, so data pushed from a short-lived
 * thread can still be read after that thread ends. Reads block until data arrives or the pipe is
 * closed; the buffer grows as needed, so writers never block.
 */
public class PipedInputStream extends InputStream {
    /**
     * Ring buffer: the unread bytes start at start and run for count bytes, wrapping past the end
     * of the array.
     */
    private byte[] buffer = new byte[1024];
    private int start = 0;
    private int count = 0;
    private boolean closed = false;

    public PipedInputStream() {
    }

    public PipedInputStream(PipedOutputStream src) throws IOException {
        src.connect(this);
    }

    synchronized void receive(byte[] b, int off, int len) throws IOException {
        // Writes after close fail, but bytes already buffered can still be read.
        if (closed) {
            throw new IOException("Pipe closed");
        }
        if (count + len > buffer.length) {
            // The buffer at least doubles. For example, 1024 bytes holding 1000 plus 100 incoming
            // gives 2048. Unread bytes are unwrapped so they start at index 0.
            byte[] grown = new byte[Math.max(buffer.length * 2, count + len)];
            for (int i = 0; i < count; i++) {
                grown[i] = buffer[(start + i) % buffer.length];
            }
            buffer = grown;
            start = 0;
        }
        for (int i = 0; i < len; i++) {
            buffer[(start + count++) % buffer.length] = b[off + i];
        }
        // Wakes readers blocked in read waiting for data or close.
        notifyAll();
    }

    @Override
    public synchronized int available() {
        return count;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    /**
     * Blocks until at least one byte is available, then returns what is there, at most len bytes
     * and never more than fits in b after off.
     */
    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        len = Math.min(len, b.length - off);
        if (len <= 0) {
            return 0;
        }
        while (count == 0) {
            // End of stream is reported only once the buffer is empty, so data still buffered at
            // close is returned first.
            if (closed) {
                return -1;
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
        }
        int n = Math.min(len, count);
        for (int i = 0; i < n; i++) {
            b[off + i] = buffer[start];
            start = (start + 1) % buffer.length;
        }
        count -= n;
        return n;
    }

    @Override
    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}
