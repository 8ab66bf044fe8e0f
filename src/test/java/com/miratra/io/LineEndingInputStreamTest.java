/*
 * Checks that LineEndingInputStream turns each CR LF pair into a single LF and keeps any CR that
 * no LF follows, including one at the very end of the input. It also checks a pair that arrives
 * across two separate source reads.
 */
package com.miratra.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class LineEndingInputStreamTest {
	/**
	 * Reads the whole source through a LineEndingInputStream and closes that wrapper when done, so
	 * each test compares one converted byte array.
	 */
	private static byte[] convert(InputStream source) throws IOException {
		try (InputStream in = new LineEndingInputStream(source)) {
			return in.readAllBytes();
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	void crLfBecomesLfAndLoneCrStays() throws IOException {
		assertArrayEquals(bytes("a\nb\rc\r"), convert(new ByteArrayInputStream(bytes("a\r\nb\rc\r"))));
	}

	@Test
	void crLfSplitAcrossSourceReadsIsJoined() throws IOException {
		// a source that hands out one byte per read puts every CR at the end of the buffer
		InputStream trickle = new ByteArrayInputStream(bytes("x\r\ny\r\n\u00ff")) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		assertArrayEquals(bytes("x\ny\n\u00ff"), convert(trickle));
	}
}
