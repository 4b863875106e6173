/*
 * Forwards writes to a wrapped stream and reports the running total of bytes written to an
 * optional ProgressListener after each write call.
 */
package com.garnovex.sishuchuanku;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends FilterOutputStream {
	private ProgressListener listener = null;

	/**
	 * Cumulative byte total since construction; it is never reset.
	 */
	private int count = 0;

	public CountingOutputStream(final OutputStream out,
			ProgressListener listener) {
		super(out);
		this.listener = listener;
	}

	@Override
	public final void write(int oneByte) throws IOException {
		out.write(oneByte);
		count++;
		if (listener != null) {
			listener.onProgress(count);
		}
	}

	@Override
	public final void write(byte[] bytes, int offset, int length)
			throws IOException {
		// The array is written straight through instead of using FilterOutputStream's byte-by-byte
		// default. write(byte[]) also lands here, so each byte is counted once.
		out.write(bytes, offset, length);
		count += length;
		if (listener != null) {
			listener.onProgress(count);
		}
	}
}
