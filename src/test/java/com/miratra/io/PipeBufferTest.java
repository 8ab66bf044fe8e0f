/*
 * Tests two stream helpers. One is PipeBuffer, whose output stream feeds its input stream; the
 * other is ChannelOutputStream, which writes into a WritableByteChannel. The first test reads what
 * is already buffered, then drains a larger write made on another thread until the writer closes,
 * then expects end of stream. The second uses a channel that accepts nothing on its first call and
 * then at most 1000 bytes per call. All 20001 bytes arrive only if the stream keeps calling write
 * until nothing is left.
 */
package com.miratra.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class PipeBufferTest {
	@Test
	void readerGetsWhatIsThereThenTheRestAfterCloseThenEnd() throws Exception {
		final PipeBuffer pipe = new PipeBuffer();
		final OutputStream out = pipe.getOutputStream();
		final InputStream in = pipe.getInputStream();
		out.write(new byte[]{1, 2, 3});
		final byte[] buffer = new byte[10];
		// returns the three bytes there instead of waiting to fill the buffer
		assertEquals(3, in.read(buffer));

		// The write and the close run on a separate thread while this thread reads. readAllBytes
		// is expected to return all 10000 bytes, which it can only do once the close has marked
		// the end.
		final Thread writer = new Thread(() -> {
			try {
				out.write(new byte[10000]);
				out.close();
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		writer.start();
		assertEquals(10000, in.readAllBytes().length);
		writer.join();
		assertEquals(-1, in.read());
	}

	@Test
	void channelStreamRetriesUntilAChannelTookEverything() throws IOException {
		// a non-blocking channel that takes nothing on its first call and then at most 1000 bytes
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		final WritableByteChannel channel = new WritableByteChannel() {
			private boolean first = true;

			@Override
			public int write(ByteBuffer source) {
				if (first) {
					first = false;
					return 0;
				}
				final int count = Math.min(1000, source.remaining());
				for (int i = 0; i < count; i++) {
					received.write(source.get());
				}
				return count;
			}

			@Override
			public boolean isOpen() {
				return true;
			}

			@Override
			public void close() {
			}
		};
		final byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte)i;
		}
		try (OutputStream out = new ChannelOutputStream(channel)) {
			out.write(data, 0, data.length);
			out.write(7);
		}
		final byte[] expected = new byte[data.length + 1];
		System.arraycopy(data, 0, expected, 0, data.length);
		expected[data.length] = 7;
		assertArrayEquals(expected, received.toByteArray());
	}
}
