/*
 * Text sink that forwards to a MessageSink and switches bold off once, at the first newline, so
 * only the message's first line stays bold.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HeadlineWriter implements TextSink {

	final MessageSink out;
	final CommitDetailsView owner;
	/**
	 * True until the first newline has been seen in text or link text.
	 */
	private boolean isFirst;

	HeadlineWriter(CommitDetailsView owner, MessageSink out) {
		this.owner = owner;
		this.out = out;
		isFirst = true;
	}

	/**
	 * For example, "Fix bug\nDetails" writes "Fix bug", switches bold off, then writes
	 * "\nDetails"; text without a newline is written as it is, still bold.
	 */
	@Override
	public void appendText(@NotNull String text) {
		if (isFirst) {
			int nlIndex = text.indexOf("\n");
			if (nlIndex >= 0) {
				out.append(text.substring(0, nlIndex));

				out.setBold(false);

				text = text.substring(nlIndex);
				isFirst = false;
			}
		}

		out.append(text);
	}

	@Override
	public void appendLink(@NotNull String text, @NotNull String link) {
		out.appendLink(text, link);
		if (isFirst && text.contains("\n")) {
			out.setBold(false);
			isFirst = false;
		}
	}
}
