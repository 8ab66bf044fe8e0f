package com.miratra.io;

import org.jetbrains.annotations.Nullable;

/**
 * Writes text back in the encoding it was read with, and tells about that encoding.
 */
public interface CharsetInfoProvider extends WriterFactory {
	@Nullable FallbackHandler getCharsetInfo();
}
