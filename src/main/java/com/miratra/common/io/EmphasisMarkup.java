package com.miratra.common.io;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Markup where text between two '*' is emphasized: "in *merging*-state" shows as "in
 * merging-state" with "merging" emphasized. A '*' without a partner is kept as text.
 */
public final class EmphasisMarkup {

	/**
	 * The text to show: the markup without its emphasis marks.
	 */
	@NotNull
	public String toText(@NotNull String markup) {
		StringBuilder text = new StringBuilder();
		parse(markup, text);
		return text.toString();
	}

	/**
	 * The emphasized runs of {@link #toText(String)} as {start, length} pairs.
	 */
	@NotNull
	public List<int[]> getRanges(@NotNull String markup) {
		return parse(markup, new StringBuilder());
	}

	private static List<int[]> parse(String markup, StringBuilder text) {
		List<int[]> ranges = new ArrayList<>();
		int pos = 0;
		while (pos < markup.length()) {
			int open = markup.indexOf('*', pos);
			int close = open >= 0 ? markup.indexOf('*', open + 1) : -1;
			if (close < 0) {
				text.append(markup, pos, markup.length());
				break;
			}
			text.append(markup, pos, open);
			ranges.add(new int[] {text.length(), close - open - 1});
			text.append(markup, open + 1, close);
			pos = close + 1;
		}
		return ranges;
	}
}
