/*
 * Creates readers and writers for text content, optionally detecting the encoding when reading and
 * reusing it when writing. With autoDetect off, both directions go straight to the given
 * factories. With it on, reading goes through the superclass's BOM and UTF-8 detection, and
 * createWriter uses the charset that the latest createReader on this instance detected. A writer
 * therefore matches the file last read only if createReader was called first.
 */
package com.miratra.io;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CharsetReaderWriterFactory extends EncodingDetectingReaderFactory implements CharsetInfoProvider {
	private final ReaderFactory fallbackFactory;
	private final WriterFactory writerFactory;
	private final FallbackHandler charsetInfo;
	private final boolean autoDetect;
	private final CodingErrorAction malformedAction;

	/**
	 * Keeps the older signature, with REPLACE as the malformed-input action.
	 */
	@Deprecated
	public CharsetReaderWriterFactory(final @NotNull ReaderFactory fallbackFactory, final @NotNull WriterFactory writerFactory,
	                                  final @Nullable FallbackHandler charsetInfo, final boolean autoDetect) {
		this(fallbackFactory, writerFactory, charsetInfo, autoDetect, CodingErrorAction.REPLACE);
	}

	/**
	 * Builds both factories from one charset: reading uses an InputStreamReader, and writing uses
	 * CharsetStreams with the given malformed-input action.
	 */
	public CharsetReaderWriterFactory(final @NotNull Charset charset,
	                                  final @Nullable FallbackHandler charsetInfo, final boolean autoDetect, final CodingErrorAction malformedAction) {
		this(
			source -> new InputStreamReader(source.createStream(), charset),
			stream -> CharsetStreams.create(charset, malformedAction, stream),
			charsetInfo,
			autoDetect,
			malformedAction
		);
	}

	public CharsetReaderWriterFactory(final @NotNull ReaderFactory fallbackFactory, final @NotNull WriterFactory writerFactory,
	                                  final @Nullable FallbackHandler charsetInfo, final boolean autoDetect,
	                                  final CodingErrorAction malformedAction) {
		// The fallback factory also serves as the superclass delegate for content whose encoding
		// was not detected.
		super(fallbackFactory);
		this.fallbackFactory = fallbackFactory;
		this.writerFactory = writerFactory;
		this.charsetInfo = charsetInfo;
		this.autoDetect = autoDetect;
		this.malformedAction = malformedAction;
	}

	@Override
	public @NotNull Reader createReader(final @NotNull ContentSource source) throws IOException {
		return !autoDetect ? fallbackFactory.createReader(source) : super.createReader(source);
	}

	@Override
	public @NotNull Writer createWriter(final @NotNull OutputStream output) throws IOException {
		if (!autoDetect) {
			return writerFactory.createWriter(output);
		}
		// This is null when nothing was detected or no reader has been created yet; the writer
		// factory is then used.
		final Charset charset = getDetectedCharset();
		if (charset != null) {
			try {
				final Writer charsetWriter = CharsetStreams.create(charset, malformedAction, output);
				// A BOM is written only when the content read had one, so a file keeps or lacks
				// the mark as it did. UTF-8 detected without a BOM gets none.
				if (isCharsetDetected()) {
					CharsetStreams.writeBom(charset, output);
				}
				return charsetWriter;
			}
			catch (UnsupportedEncodingException e) {
				// fall back to the writer factory
			}
		}
		return writerFactory.createWriter(output);
	}

	@Override
	public FallbackHandler getCharsetInfo() {
		return charsetInfo;
	}
}
