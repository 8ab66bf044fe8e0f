package com.miratra.io;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

/**
 * Turns content into characters, choosing the encoding.
 */
public interface ReaderFactory {
	@NotNull Reader createReader(@NotNull ContentSource source) throws IOException;
}
