/*
 * Tests how EncodingDetectingReaderFactory picks a charset from a byte-order mark or, with
 * sniffing on, from valid non-ASCII UTF-8, and otherwise uses the fallback; and how
 * CharsetReaderWriterFactory writes text back in the charset its last read detected. Each case
 * decodes through the read helper, which collects the reader's characters one at a time, and then
 * checks getDetectedCharset, so the detection state is that of the latest read.
 */
package com.miratra.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.charset.CodingErrorAction;

import org.junit.jupiter.api.Test;

class EncodingDetectingReaderFactoryTest {
	private static final byte[] UTF8_BOM = {(byte)0xEF, (byte)0xBB, (byte)0xBF};

	/** The fallback reads Latin-1, so its result tells that it was used. */
	private static final ReaderFactory LATIN1 = source -> new InputStreamReader(source.createStream(), StandardCharsets.ISO_8859_1);

	private static String read(ReaderFactory factory, byte[] bytes) throws IOException {
		try (Reader reader = factory.createReader(new ByteArraySource(bytes))) {
			final StringBuilder text = new StringBuilder();
			// read returns -1 at the end of input; every other value is one UTF-16 char.
			for (int c = reader.read(); c >= 0; c = reader.read()) {
				text.append((char)c);
			}
			return text.toString();
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		final byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	@Test
	void byteOrderMarkPicksCharsetAndIsSkipped() throws IOException {
		// The second constructor argument switches UTF-8 sniffing; here it is off, so only the
		// marks decide. The expected text lacks the mark, so a match also shows that it was
		// skipped.
		final EncodingDetectingReaderFactory factory = new EncodingDetectingReaderFactory(LATIN1, false);
		assertEquals("hé", read(factory, concat(new byte[]{(byte)0xFF, (byte)0xFE}, "hé".getBytes(StandardCharsets.UTF_16LE))));
		assertEquals(StandardCharsets.UTF_16LE, factory.getDetectedCharset());
		assertEquals("hé", read(factory, concat(UTF8_BOM, "hé".getBytes(StandardCharsets.UTF_8))));
		assertEquals(StandardCharsets.UTF_8, factory.getDetectedCharset());
	}

	@Test
	void utf8WithoutBomIsSniffedOnlyWithNonAsciiValidText() throws IOException {
		// With sniffing on, ü and ß become UTF-8 byte pairs that pass the check; in Latin-1 each
		// is a single byte that is not valid UTF-8, so that case reads through the fallback and
		// still yields grüß. The last case shows the fallback at work: the two UTF-8 bytes of ü
		// come out as two Latin-1 characters.
		final EncodingDetectingReaderFactory factory = new EncodingDetectingReaderFactory(LATIN1, true);
		assertEquals("grüß", read(factory, "grüß".getBytes(StandardCharsets.UTF_8)));
		assertEquals(StandardCharsets.UTF_8, factory.getDetectedCharset());
		// plain ASCII and invalid UTF-8 go to the fallback, and nothing stays detected
		assertEquals("abc", read(factory, "abc".getBytes(StandardCharsets.US_ASCII)));
		assertNull(factory.getDetectedCharset());
		assertEquals("grüß", read(factory, "grüß".getBytes(StandardCharsets.ISO_8859_1)));
		assertNull(factory.getDetectedCharset());
		// without sniffing, UTF-8 goes to the fallback too
		assertEquals("Ã¼", read(new EncodingDetectingReaderFactory(LATIN1, false), "ü".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void staticChecksCountOnlyUtf8BomAndTextNeedingUtf8() {
		// Only the three-byte UTF-8 mark counts, so an FF FE prefix gives 0; isValidUtf8 also
		// answers false for pure ASCII, which needs no UTF-8.
		assertEquals(3, EncodingDetectingReaderFactory.getBomLength(concat(UTF8_BOM, new byte[]{'a'})));
		assertEquals(0, EncodingDetectingReaderFactory.getBomLength(new byte[]{(byte)0xFF, (byte)0xFE}));
		assertTrue(EncodingDetectingReaderFactory.isValidUtf8("ü".getBytes(StandardCharsets.UTF_8)));
		assertFalse(EncodingDetectingReaderFactory.isValidUtf8("abc".getBytes(StandardCharsets.UTF_8)));
		assertFalse(EncodingDetectingReaderFactory.isValidUtf8("ü".getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	void writerWritesBackWithTheEncodingReadAndItsBom() throws IOException {
		// the one-charset constructor reads the detection option (default on) through its property
		final CharsetReaderWriterFactory factory = new CharsetReaderWriterFactory(StandardCharsets.ISO_8859_1, null, true, CodingErrorAction.REPLACE);

		// Each write follows a read because the factory writes in the charset, and with the mark,
		// that its latest read detected.
		read(factory, concat(UTF8_BOM, "x".getBytes(StandardCharsets.UTF_8)));
		assertArrayEquals(concat(UTF8_BOM, "ä".getBytes(StandardCharsets.UTF_8)), write(factory, "ä"));

		// sniffed UTF-8 is written back without a BOM
		read(factory, "ö".getBytes(StandardCharsets.UTF_8));
		assertArrayEquals("ä".getBytes(StandardCharsets.UTF_8), write(factory, "ä"));

		// nothing detected: the fallback charset
		read(factory, "x".getBytes(StandardCharsets.US_ASCII));
		assertArrayEquals("ä".getBytes(StandardCharsets.ISO_8859_1), write(factory, "ä"));
	}

	private static byte[] write(CharsetReaderWriterFactory factory, String text) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (Writer writer = factory.createWriter(out)) {
			writer.write(text);
		}
		return out.toByteArray();
	}
}
