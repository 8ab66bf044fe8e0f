package com.miratra.io;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Content that can be read more than once: every call hands out a fresh stream from the start.
 */
public interface ContentSource {
	@NotNull InputStream createStream() throws IOException;
}
