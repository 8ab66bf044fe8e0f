package com.miratra.io;

/**
 * The process was killed because its run was cancelled or timed out.
 */
public class ProcessCancelledException extends ProcessException {
	public ProcessCancelledException(String message) {
		super(message);
	}
}
