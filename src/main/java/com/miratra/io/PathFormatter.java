/*
 * Shows a path as IoUtil.toDisplayString gives it, which is the path's toString.
 */
package com.miratra.io;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Paths as shown to the user.
 */
public final class PathFormatter {
	/**
	 * format is static and does not use this shared instance.
	 */
	private static final PathFormatter INSTANCE = new PathFormatter();

	private PathFormatter() {
	}

	public static @NotNull PathFormatter getInstance() {
		return INSTANCE;
	}

	public static @NotNull String format(@NotNull Path path) {
		return IoUtil.toDisplayString(path);
	}
}
