/*
 * Supplies content from a byte array, optionally skipping a leading offset, by handing out a fresh
 * ByteArrayInputStream over the same array on each createStream call.
 */
package com.miratra.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Assertions;

public final class ByteArraySource implements ContentSource {
	@Nullable
	public static ContentSource wrap(final byte[] bytes) {
		return bytes != null ? new ByteArraySource(bytes) : null;
	}

	private final byte[] bytes;
	private final int offset;

	public ByteArraySource(final @NotNull byte[] bytes) {
		this(bytes, 0);
	}

	/**
	 * offset may equal bytes.length, which gives an empty stream. The array is kept, not copied,
	 * so later changes to it show up in streams created afterwards.
	 */
	public ByteArraySource(final @NotNull byte[] bytes, final int offset) {
		Assertions.check(offset >= 0);
		Assertions.check(offset <= bytes.length);
		this.bytes = bytes;
		this.offset = offset;
	}

	@Override
	public @NotNull InputStream createStream() {
		return new ByteArrayInputStream(bytes, offset, bytes.length - offset);
	}
}
