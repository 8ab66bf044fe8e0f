/*
 * Wraps a stream and keeps a running total of the bytes delivered or skipped, which getBytesRead
 * returns.
 */
package com.miratra.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends FilterInputStream {
	private long bytesRead;

	public CountingInputStream(final InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		final int value = super.read();
		if (value != -1) {
			bytesRead++;
		}
		return value;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		// FilterInputStream's read(byte[]) routes through this method, so whole-array reads are
		// counted too.
		final int count = super.read(b, off, len);
		if (count != -1) {
			bytesRead += count;
		}
		return count;
	}

	@Override
	public long skip(final long n) throws IOException {
		// Adds the count that skip reports, which can be fewer than requested.
		final long count = super.skip(n);
		bytesRead += count;
		return count;
	}

	public long getBytesRead() {
		return bytesRead;
	}
}
