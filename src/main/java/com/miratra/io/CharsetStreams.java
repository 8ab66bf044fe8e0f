package com.miratra.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Writers for a charset, and the byte order marks {@link EncodingDetectingReaderFactory} detects.
 */
public final class CharsetStreams {
	private CharsetStreams() {
	}

	/**
	 * malformedAction applies to characters the charset cannot encode (REPORT makes the writer
	 * throw).
	 */
	public static @NotNull Writer create(@NotNull Charset charset, @NotNull CodingErrorAction malformedAction, @NotNull OutputStream output)
		throws UnsupportedEncodingException {
		if (!charset.canEncode()) {
			throw new UnsupportedEncodingException(charset.name());
		}
		final CharsetEncoder encoder = charset.newEncoder();
		encoder.onMalformedInput(malformedAction);
		encoder.onUnmappableCharacter(malformedAction);
		return new OutputStreamWriter(output, encoder);
	}

	/**
	 * Writes the mark of UTF-8, UTF-16LE or UTF-16BE; other charsets get none.
	 */
	public static void writeBom(@NotNull Charset charset, @NotNull OutputStream output) throws IOException {
		if (charset.equals(StandardCharsets.UTF_8)) {
			output.write(new byte[]{(byte)0xEF, (byte)0xBB, (byte)0xBF});
		}
		else if (charset.equals(StandardCharsets.UTF_16LE)) {
			output.write(new byte[]{(byte)0xFF, (byte)0xFE});
		}
		else if (charset.equals(StandardCharsets.UTF_16BE)) {
			output.write(new byte[]{(byte)0xFE, (byte)0xFF});
		}
	}
}
