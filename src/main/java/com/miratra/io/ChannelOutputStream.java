/*
 * Adapts a WritableByteChannel to an OutputStream by staging bytes in an 8192-byte heap buffer and
 * pushing each staged chunk fully into the channel before taking the next. Single-byte writes take
 * the same path through a reused one-byte array. close leaves the channel open.
 */
package com.miratra.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

import norterex.Assertions;
import norterex.DelayUtil;

public class ChannelOutputStream extends OutputStream {
	private final byte[] singleByte = new byte[1];
	private final WritableByteChannel channel;
	private final ByteBuffer buffer;

	public ChannelOutputStream(final @NotNull WritableByteChannel channel) {
		this(channel, 8192);
	}

	private ChannelOutputStream(final @NotNull WritableByteChannel channel, final int bufferSize) {
		Assertions.check(bufferSize > 0);
		this.channel = channel;
		buffer = ByteBuffer.allocate(bufferSize);
	}

	@Override
	public void write(final int b) throws IOException {
		singleByte[0] = (byte)b;
		write(singleByte);
	}

	@Override
	@SneakyThrows
	public void write(final @NotNull byte[] buffer, int offset, int length) {
		while (length > 0) {
			//Write part of data
			int part = Math.min(length, this.buffer.capacity());
			this.buffer.put(buffer, offset, part);
			length -= part;
			offset += part;
			this.buffer.flip();
			//Write buffer completely
			if (this.buffer.hasRemaining()) {
				// A channel may accept fewer bytes than remain, and a non-blocking one may accept
				// none, so this retries with a DelayUtil pause between attempts until the buffer
				// is drained.
				do {
					channel.write(this.buffer);
					if (!this.buffer.hasRemaining()) {
						break;
					}
					DelayUtil.sleep(5L);
				} while (true);
			}
			// Resets position and limit so the next chunk is put at the start.
			this.buffer.clear();
		}
	}

	@Override
	public void close() {
		//Do nothing
	}

}
