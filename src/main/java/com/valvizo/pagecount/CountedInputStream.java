package com.valvizo.pagecount;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that counts the bytes read through it, so processors can report the file offset
 * where a problem was found. mark/reset pass through to the wrapped stream, and a reset puts the
 * count back to where the mark was set.
 */
public class CountedInputStream extends FilterInputStream {
	private long bytesRead = 0;
	private long markedBytesRead = 0;

	public CountedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// The end-of-stream marker -1 is not counted.
		if (b != -1)
			bytesRead++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		// A result of -1 at end of stream, or 0, leaves the count unchanged.
		if (n > 0)
			bytesRead += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = super.skip(n);
		// Adds the number of bytes actually skipped, which can be less than n.
		bytesRead += skipped;
		return skipped;
	}

	@Override
	public synchronized void mark(int readlimit) {
		super.mark(readlimit);
		// If the wrapped stream rejects reset, super.reset throws before the count is restored.
		markedBytesRead = bytesRead;
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		bytesRead = markedBytesRead;
	}

	/**
	 * @return the number of bytes read so far, that is the offset of the next byte in the stream
	 */
	public long getBytesRead() {
		return bytesRead;
	}
}
