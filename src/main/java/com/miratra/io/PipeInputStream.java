package com.miratra.io;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * The reading end of a {@link PipeBuffer}: reads block until bytes are written or the pipe is
 * closed.
 */
public class PipeInputStream extends InputStream {
	private final PipeBuffer buffer;

	public PipeInputStream(final @NotNull PipeBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public int read() {
		final byte[] single = new byte[1];
		return buffer.read(single, 0, 1) == -1 ? -1 : single[0] & 0xFF;
	}

	@Override
	public int read(final @NotNull byte[] data, final int offset, final int length) {
		return buffer.read(data, offset, length);
	}
}
