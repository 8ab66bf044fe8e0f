/*
 * An input stream that is at end of stream from the start, with a shared instance in EMPTY.
 */
package com.miratra.io;

import java.io.InputStream;

public class EmptyInputStream extends InputStream {
	public static final EmptyInputStream EMPTY = new EmptyInputStream();

	@Override
	public int read() {
		return -1;
	}
}
