package com.miratra.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reading and copying whole streams.
 */
public final class StreamUtil {
	private StreamUtil() {
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static @NotNull byte[] readAll(@NotNull InputStream stream) throws IOException {
		try (stream) {
			return stream.readAllBytes();
		}
	}

	public static @NotNull byte[] readAllBytes(@NotNull InputStream stream) throws IOException {
		return readAll(stream);
	}

	/**
	 * Copies to the end of in; closes neither stream.
	 */
	public static void copy(@NotNull InputStream in, @NotNull OutputStream out) throws IOException {
		in.transferTo(out);
	}
}
