package com.miratra.io;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * The writing end of a {@link PipeBuffer}. Closing it ends the pipe for the reader once the
 * written bytes are read.
 */
public class PipeOutputStream extends OutputStream {
	private final PipeBuffer buffer;

	public PipeOutputStream(final @NotNull PipeBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public void write(final int b) {
		buffer.write(new byte[]{(byte)b}, 0, 1);
	}

	@Override
	public void write(final @NotNull byte[] data, final int offset, final int length) {
		buffer.write(data, offset, length);
	}

	@Override
	public void close() {
		buffer.close();
	}
}
