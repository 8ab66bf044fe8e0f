package com.miratra.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * Turns characters into bytes on the given stream, choosing the encoding.
 */
public interface WriterFactory {
	@NotNull Writer createWriter(@NotNull OutputStream output) throws IOException;
}
