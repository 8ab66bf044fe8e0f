package com.miratra.shared.io;

import java.io.IOException;

/**
 * Text could not be read or decoded into lines.
 */
public class TextReadException extends IOException {
	public TextReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
