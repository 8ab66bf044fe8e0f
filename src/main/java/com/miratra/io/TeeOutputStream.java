/*
 * Each write, flush and close goes to both streams, first before second.
 */
package com.miratra.io;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Writes everything to two streams, first to first, then to second.
 */
public class TeeOutputStream extends OutputStream {
	private final OutputStream first;
	private final OutputStream second;

	public TeeOutputStream(final @NotNull OutputStream first, final @NotNull OutputStream second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public void write(final int b) throws IOException {
		// If first throws, second is not written, so the two streams can then differ.
		first.write(b);
		second.write(b);
	}

	@Override
	public void write(final @NotNull byte[] data, final int offset, final int length) throws IOException {
		first.write(data, offset, length);
		second.write(data, offset, length);
	}

	@Override
	public void flush() throws IOException {
		first.flush();
		second.flush();
	}

	@Override
	public void close() throws IOException {
		// The finally closes second even when closing first fails; if both fail, the exception
		// from second replaces first's.
		try {
			first.close();
		}
		finally {
			second.close();
		}
	}
}
