package com.miratra.common.io;

import com.miratra.io.FallbackHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The line endings of a text: one kind throughout, MIXED for more than one kind, NONE for a text
 * without any line end. The name ("CRLF") is what the diff preview shows.
 */
public enum LineSeparator implements FallbackHandler {
	LF("\n"),
	CRLF("\r\n"),
	CR("\r"),
	MIXED(null),
	NONE(null);

	@Nullable
	private final String text;

	LineSeparator(@Nullable String text) {
		this.text = text;
	}

	/**
	 * How lines are written back into a document that uses this separator; null for MIXED and
	 * NONE, whose lines can't be written back in one consistent way.
	 */
	@Nullable
	public FallbackHandler getLines() {
		return text != null ? this : null;
	}

	/**
	 * The separator the text uses.
	 */
	@NotNull
	public static LineSeparator of(@NotNull CharSequence text) {
		LineSeparator found = NONE;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			LineSeparator current;
			if (c == '\r') {
				if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
					current = CRLF;
					i++;
				} else {
					current = CR;
				}
			} else if (c == '\n') {
				current = LF;
			} else {
				continue;
			}
			if (found == NONE) {
				found = current;
			} else if (found != current) {
				return MIXED;
			}
		}
		return found;
	}
}
