/*
 * Copies an input stream to an output stream in 64 KiB chunks, flushing after each chunk, while
 * another thread may call cancel. The cancelled and copying flags are shared under this object's
 * monitor. copy checks cancelled before each write and marks the write as in progress, and cancel
 * waits until no write is in progress.
 */
package com.miratra.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

import norterex.DelayUtil;

public final class CancellableStreamCopier implements StreamCopier {
	private final OutputStream out;
	private boolean cancelled;
	private boolean copying;

	public CancellableStreamCopier(final @NotNull OutputStream out) {
		this.out = out;
	}

	@Override
	public void copy(final InputStream in) throws IOException {
		final byte[] buffer = new byte[65536];
		for (int count = in.read(buffer, 0, buffer.length); count != -1; count = in
			.read(buffer, 0, buffer.length)) {
			// The flag is checked only after a read returns, so a copy blocked in read stops once
			// that read completes.
			synchronized (this) {
				if (cancelled) {
					break;
				}
				copying = true;
			}
			try {
				out.write(buffer, 0, count);
				out.flush();
			}
			finally {
				synchronized (this) {
					copying = false;
				}
			}
		}
	}

	@Override
	public void cancel() {
		synchronized (this) {
			cancelled = true;
		}
		// Polls until any chunk write under way has finished; once cancel returns, copy writes
		// nothing further to out.
		do {
			synchronized (this) {
				if (!copying) {
					break;
				}
			}
			DelayUtil.sleep(0.1);
		} while (true);
	}
}
