package com.miratra.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a process's output stream: {@link ProcessRunner} calls {@link #consumeStream} on a
 * thread of its own, {@link #finish} once the process has ended and the stream is read, and
 * {@link #cancel} when the run is cancelled. An implementation overrides either consumeStream or
 * copy.
 */
public interface StreamCopier {
	/**
	 * Reads the stream to its end; by default through {@link #copy}.
	 */
	default void consumeStream(InputStream stream) throws IOException {
		copy(stream);
	}

	/**
	 * Copies the stream to its end to wherever the implementation writes.
	 */
	default void copy(InputStream in) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " overrides consumeStream, not copy");
	}

	default void finish() throws IOException {
	}

	default void cancel() {
	}
}
