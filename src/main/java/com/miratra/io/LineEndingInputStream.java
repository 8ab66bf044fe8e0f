/*
 * Reads from a source stream while turning each CR LF pair into a single LF; lone CR bytes pass
 * through. fillBuffer pulls bytes into an internal buffer, and bufferLength becomes -1 once the
 * source reports end of stream, which later reads return as -1.
 */
package com.miratra.io;

import java.io.IOException;
import java.io.InputStream;

public class LineEndingInputStream extends InputStream {
	private final byte[] singleByteBuffer = new byte[1];
	private final byte[] buffer = new byte[8096];
	private final InputStream source;

	private int bufferLength;
	private int bufferPos;

	public LineEndingInputStream(InputStream source) {
		this.source = source;
	}

	@Override
	public int read() throws IOException {
		// Masks the byte to 0..255 so a 0xFF byte is not mistaken for -1.
		return read(singleByteBuffer, 0, 1) == 1 ? singleByteBuffer[0] & 0xFF : -1;
	}

	@Override
	public int read(final byte[] buffer, int length, final int maxLength) throws IOException {
		if (maxLength == 0) {
			return 0;
		}
		if (bufferLength == -1) {
			return -1; // EOF
		}

		// read bytes, converting CR LF to LF
		int startLength = length;
		final int endLength = length + maxLength;
		while (length < endLength) {
			if (bufferPos == bufferLength && !fillBuffer()) {
				break; // EOF
			}

			byte byt = this.buffer[bufferPos++];
			if (byt == '\r') {
				// A CR at the end of the buffer triggers a refill, so an LF that starts the next
				// chunk still pairs with it.
				if (bufferPos == bufferLength && !fillBuffer()) {
					// EOF directly after CR, return it as-is
					buffer[length++] = '\r';
					break;
				}
				byt = this.buffer[bufferPos];
				if (byt == '\n') {
					// skip \r and take \n
					buffer[length++] = '\n';
					bufferPos++;
				}
				else {
					// no \n after \r, return as-is
					buffer[length++] = '\r';
				}
			}
			else {
				buffer[length++] = byt;
			}
		}
		// Since maxLength is positive here, nothing is stored only when the source has ended.
		if (startLength == length) {
			return -1;
		}
		else {
			return length - startLength;
		}
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	private boolean fillBuffer() throws IOException {
		bufferLength = source.read(buffer, 0, buffer.length);
		// At end of stream, bufferLength keeps the -1 from the source, which the check at the top
		// of read then reports.
		if (bufferLength < 1) {
			return false; // EOF
		}
		bufferPos = 0;
		return true;
	}
}
