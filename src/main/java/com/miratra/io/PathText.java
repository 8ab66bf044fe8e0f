package com.miratra.io;

import java.nio.file.Path;
import java.text.Normalizer;

import org.jetbrains.annotations.NotNull;

/**
 * Text forms of paths.
 */
public final class PathText {
	private PathText() {
	}

	/**
	 * The decomposed Unicode form (NFD), as file names are stored when Git does not precompose
	 * them (core.precomposeunicode off on macOS).
	 */
	public static @NotNull String unicodeForm(@NotNull String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD);
	}

	public static @NotNull String toDisplayString(@NotNull Path path) {
		return IoUtil.toDisplayString(path);
	}
}
