/*
 * An in-memory pipe: one side appends bytes with write, the other takes them with read, which
 * blocks while none are available, and close marks the end of data. All three methods share
 * writePos, readPos and the array under this object's monitor, and notifyAll wakes waiting
 * readers. Bytes stay in the array after they are read, and the array only grows.
 */
package com.miratra.io;

import java.io.InputStream;
import java.io.OutputStream;

import norterex.Assertions;

public class PipeBuffer {
	private byte[] buffer = new byte[4096];
	private int writePos, readPos;
	private boolean closed;

	final synchronized void write(final byte[] data, final int offset, final int length) {
		// Writing after close fails this check.
		Assertions.check(!closed);
		// Doubles the array until the data fits with at least one spare byte, e.g. writePos 4000
		// plus 200 bytes grows 4096 to 8192.
		while (writePos + length >= buffer.length) {
			final byte[] newBuffer = new byte[buffer.length * 2];
			System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
			buffer = newBuffer;
		}
		System.arraycopy(data, offset, buffer, writePos, length);
		writePos += length;
		notifyAll();
	}

	final synchronized int read(final byte[] data, final int offset, final int length) {
		if (length == 0) {
			return 0;
		}
		int readSoFar = 0;
		while (readSoFar < length) {
			// Waits only while nothing has been read yet. Once some bytes are copied, an empty
			// buffer returns them at once, and after close with nothing read it returns -1. An
			// interrupt is ignored and the wait resumes.
			while (readPos >= writePos) {
				if (closed || readSoFar > 0) {
					return closed && readSoFar == 0 ? -1 : readSoFar;
				}
				try {
					wait();
				}
				catch (final InterruptedException e) {
				}
			}
			final int chunkSize = Math.min(writePos - readPos, length - readSoFar);
			Assertions.check(chunkSize >= 0);
			System.arraycopy(buffer, readPos, data, offset + readSoFar, chunkSize);
			readPos += chunkSize;
			readSoFar += chunkSize;
		}
		return closed && readSoFar == 0 ? -1 : readSoFar;
	}

	final synchronized void close() {
		closed = true;
		notifyAll();
	}

	public OutputStream getOutputStream() {
		return new PipeOutputStream(this);
	}

	public InputStream getInputStream() {
		return new PipeInputStream(this);
	}
}
