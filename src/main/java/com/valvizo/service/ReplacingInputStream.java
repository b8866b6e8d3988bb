package com.valvizo.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads a stream and hands back every occurrence of one byte sequence as another (possibly empty)
 * byte sequence. Used to rewrite PJL lines in spool files on the fly.
 */
public class ReplacingInputStream extends InputStream {
    private final InputStream in;
    private final byte[] search;
    private final byte[] replacement;
    /** Bytes read ahead from the source and compared with the search sequence. */
    private final Deque<Integer> window = new ArrayDeque<Integer>();
    /** Bytes ready to be returned. */
    private final Deque<Integer> output = new ArrayDeque<Integer>();

    public ReplacingInputStream(InputStream in, byte[] search, byte[] replacement) {
        this.in = in;
        this.search = search;
        this.replacement = replacement;
    }

    /**
     * True only when the window holds exactly search.length bytes equal to search; a shorter
     * window at end of input never matches.
     */
    private boolean windowMatches() {
        if (window.size() != search.length) {
            return false;
        }
        int i = 0;
        for (int b : window) {
            // Window values are unsigned 0..255, so search bytes are masked the same way before
            // comparing.
            if (b != (search[i++] & 0xff)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        // An empty search would match everywhere, so the source is passed through unchanged.
        if (search.length == 0) {
            return in.read();
        }
        while (output.isEmpty()) {
            while (window.size() < search.length) {
                int next = in.read();
                if (next == -1) {
                    break;
                }
                window.add(next);
            }
            if (window.isEmpty()) {
                return -1;
            }
            if (windowMatches()) {
                window.clear();
                for (byte b : replacement) {
                    output.add(b & 0xff);
                }
            } else {
                // On a mismatch only one byte leaves the window, so matches starting at any offset
                // are still found. For example, search "ab" with replacement "X" turns "aab" into
                // "aX".
                output.add(window.remove());
            }
        }
        return output.remove();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
