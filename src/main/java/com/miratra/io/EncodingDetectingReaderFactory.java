/*
 * Chooses the charset for reading content. It first looks for a UTF-16LE, UTF-16BE or UTF-8 byte
 * order mark. Then, if the setting allows, it checks whether the content decodes as UTF-8 with at
 * least one non-ASCII character. Otherwise it hands the source to a delegate factory. Each
 * createReader call resets, then records, the detected charset and whether a BOM was seen, and
 * getDetectedCharset and isCharsetDetected report them afterwards, so one instance tracks only its
 * latest read. The static helpers apply similar checks to a byte array.
 */
package com.miratra.io;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EncodingDetectingReaderFactory implements ReaderFactory {
	/**
	 * The protected constructor reads this setting each time an instance is built.
	 */
	private static final PropDescBase detectUtf8WithoutBomOption = new @QPropDescB(
		key = "text.detectUtf8WithoutBOM",
		def = true,
		needsRestart = false,
		desc = "This option defines whether UTF-8 encoded files without BOM should be detected as UTF-8 encoded."
	) DetectUtf8Option();
	/**
	 * looksLikeUtf8 reads this limit on every call.
	 */
	public static final PropDescBaseInt maxCharsOption = new @QPropDescI(
		key = "text.detectUtf8WithoutBOM.maxChars",
		def = 65536,
		min = 0,
		needsRestart = false,
		desc = "If detection of UTF-8 encoded text files without BOM is enabled, this option configures how much characters are processed. 0 means all characters."
	) MaxCharsOption();

	/**
	 * Returns 3 when the array starts with the UTF-8 byte order mark, which is the number of bytes
	 * to skip before decoding, and 0 otherwise; arrays shorter than 3 give 0.
	 */
	public static int getBomLength(final byte[] header) {
		return
			header.length >= 3 && header[0] == (byte)0xEF && header[1] == (byte)0xBB && header[2] == (byte)0xBF ? 3 :
				0;
	}

	/**
	 * True only when some byte before the first zero byte is negative (0x80 or above) and the
	 * whole array decodes as strict UTF-8. Pure ASCII, or content whose first non-ASCII byte comes
	 * after a zero byte, returns false.
	 */
	public static boolean isValidUtf8(final byte[] header) {
		boolean valid = false;
		for (final byte b : header) {
			if (b == 0) {
				break;
			}
			else if (b < 0) {
				valid = true;
			}
		}
		if (!valid) {
			return false;
		}
		// REPORT makes decode throw on a bad sequence instead of substituting a replacement
		// character.
		final CharsetDecoder charsetDecoder = StandardCharsets.UTF_8.newDecoder();
		charsetDecoder.onMalformedInput(CodingErrorAction.REPORT);
		charsetDecoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		try {
			charsetDecoder.decode(ByteBuffer.wrap(header));
			return true;
		}
		catch (CharacterCodingException e) {
			return false;
		}
	}


	private final ReaderFactory delegate;
	private final boolean detectUtf8WithoutBom;

	@Nullable private String detectedCharsetName;
	@Nullable private Charset detectedCharset;
	private boolean bomDetected;

	protected EncodingDetectingReaderFactory(final @NotNull ReaderFactory delegate) {
		this(
			delegate,
			detectUtf8WithoutBomOption.getValue()
		);
	}

	EncodingDetectingReaderFactory(final @NotNull ReaderFactory delegate, final boolean detectUtf8WithoutBom) {
		this.delegate = delegate;
		this.detectUtf8WithoutBom = detectUtf8WithoutBom;
	}

	@Override
	public @NotNull Reader createReader(final @NotNull ContentSource source) throws IOException {
		// Cleared first so a previous call's result never carries into this one.
		detectedCharsetName = null;
		detectedCharset = null;
		bomDetected = false;
		final InputStream input = source.createStream();
		try {
			// Look for a byte order mark first.

			final int byte1 = input.read();
			if (byte1 >= 0) {
				final int byte2 = input.read();
				if (byte2 >= 0) {
					try {
						if (byte1 == 0xFF && byte2 == 0xFE) {
							return createCharsetReader("UTF-16LE", StandardCharsets.UTF_16LE, input, source);
						}
						else if (byte1 == 0xFE && byte2 == 0xFF) {
							return createCharsetReader("UTF-16BE", StandardCharsets.UTF_16BE, input, source);
						}
						else {
							final int byte3 = input.read();
							if (byte3 >= 0 && byte1 == 0xEF && byte2 == 0xBB && byte3 == 0xBF) {
								return createCharsetReader("UTF-8", StandardCharsets.UTF_8, input, source);
							}
						}
					}
					catch (UnsupportedEncodingException e) {
						// fall back to the delegate
					}
				}
			}
		}
		finally {
			// The stream goes to the returned reader only when a BOM charset was recorded; on
			// every other path, including an exception, it is closed here.
			if (detectedCharset == null) {
				input.close();
			}
		}
		// The probe stream is closed by now, so the no-BOM path reopens the source.
		return createDelegateReader(source);
	}

	public @Nullable Charset getDetectedCharset() {
		return detectedCharset;
	}

	protected boolean isCharsetDetected() {
		return bomDetected && detectedCharset != null;
	}

	/**
	 * Opens a second stream to scan and, on a UTF-8 verdict, a third for the reader itself, so the
	 * source must be able to produce its content repeatedly.
	 */
	private Reader createDelegateReader(final ContentSource source) throws IOException {
		if (detectUtf8WithoutBom) {
			final BufferedInputStream input = new BufferedInputStream(source.createStream(), 32000);
			if (looksLikeUtf8(input)) {
				return createCharsetReader("UTF-8", StandardCharsets.UTF_8, null, source);
			}
		}
		return delegate.createReader(source);
	}

	@NotNull
	private Reader createCharsetReader(final @NotNull String charsetName, final @NotNull Charset charset, final @Nullable InputStream input,
	                                   final @NotNull ContentSource source) throws IOException {
		// input is null when no BOM was seen; the source is then reopened from the start, and
		// bomDetected stays false.
		final Reader reader = new InputStreamReader(input != null ? input : source.createStream(), charsetName);
		detectedCharsetName = charsetName;
		detectedCharset = charset;
		bomDetected = input != null;
		return reader;
	}

	/**
	 * Decodes strictly, up to maxChars characters. A NUL character or a decoding error means the
	 * content is not UTF-8, and at least one character at or above 128 is required, so ASCII-only
	 * text falls through to the delegate.
	 */
	private static boolean looksLikeUtf8(final BufferedInputStream input) {
		final CharsetDecoder charsetDecoder = StandardCharsets.UTF_8.newDecoder();
		charsetDecoder.onMalformedInput(CodingErrorAction.REPORT);
		charsetDecoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		int maxChars = maxCharsOption.getValue();
		boolean containsUtf8 = false, containsNullByte = false;
		// Closing the reader also closes the buffered stream opened in createDelegateReader.
		try (Reader reader = new InputStreamReader(input, charsetDecoder)) {
			for (int ch = reader.read(); ch >= 0; ch = reader.read()) {
				if (ch == 0) {
					// streams containing NUL characters are assumed not to be UTF-8 text
					containsNullByte = true;
					break;
				}
				if (ch >= 128) {
					containsUtf8 = true;
				}
				// With the default 65536, the loop stops after the 65536th character; with 0, the
				// test never passes and the whole stream is read.
				if (maxChars > 0 && --maxChars == 0) {
					break;
				}
			}
		}
		catch (IOException e) {
			// Malformed input surfaces here as an IOException from read and is treated like a NUL,
			// which forces false.
			containsNullByte = true;
		}
		return containsUtf8 && !containsNullByte;
	}
}
