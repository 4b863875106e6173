/*
 * Wraps an InputStream and counts the bytes its read methods return, available through
 * getBytesRead. Every other call goes straight to the wrapped stream.
 */
package com.garnovex.sishuchuanku;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends InputStream {
	private InputStream in;
	private long bytesRead = 0;

	public CountingInputStream(InputStream in) {
		this.in = in;
	}

	public final int available() throws IOException {
		return this.in.available();
	}

	public final void close() throws IOException {
		// After close the wrapped stream is dropped, so any later call other than close throws
		// NullPointerException.
		if (in != null) {
			in.close();
		}
		in = null;
	}

	public final synchronized void mark(int readlimit) {
		this.in.mark(readlimit);
	}

	public final boolean markSupported() {
		return this.in.markSupported();
	}

	public final int read() throws IOException {
		int b = this.in.read();
		// A -1 result means end of stream and is not counted.
		if (b >= 0) {
			bytesRead++;
		}
		return b;
	}

	public final int read(byte[] b) throws IOException {
		int read = this.in.read(b);
		// End of stream (-1) and zero-length reads leave the count unchanged.
		if (read > 0) {
			bytesRead += read;
		}
		return read;
	}

	public final int read(byte[] b, int offset, int length) throws IOException {
		int read = this.in.read(b, offset, length);
		if (read > 0) {
			bytesRead += read;
		}
		return read;
	}

	public final synchronized void reset() throws IOException {
		this.in.reset();
	}

	/**
	 * Bytes passed over by skip are not added to the count.
	 */
	public final long skip(long n) throws IOException {
		return this.in.skip(n);
	}

	public final long getBytesRead() {
		return bytesRead;
	}
}
