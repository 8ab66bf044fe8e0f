/*
 * An output stream that discards everything written to it; the constructor is private, so
 * NULL_OUTPUT is the only instance.
 */
package com.miratra.io;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
	public static final OutputStream NULL_OUTPUT = new NullOutputStream();

	@Override
	public void write(final int b) {
	}

	@Override
	public void write(final byte[] b) {
	}

	@Override
	public void write(final byte[] b, final int off, final int len) {
	}

	private NullOutputStream() {
	}
}
