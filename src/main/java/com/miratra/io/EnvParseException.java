package com.miratra.io;

/**
 * The environment printed by a shell could not be parsed.
 */
public class EnvParseException extends Exception {
	public EnvParseException(String message) {
		super(message);
	}
}
