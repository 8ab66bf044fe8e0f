package com.miratra.common.io;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Relative paths as Git writes them into its files.
 */
public final class PathUtil {
	private PathUtil() {
	}

	/**
	 * The path from base to target with '/' separators, e.g. "../.git/worktrees/x"; null when
	 * there is none (different roots, such as other Windows drives).
	 */
	public static @Nullable String relativize(@NotNull Path base, @NotNull Path target) {
		final Path from = base.toAbsolutePath().normalize();
		final Path to = target.toAbsolutePath().normalize();
		if (!from.getRoot().equals(to.getRoot())) {
			return null;
		}
		return from.relativize(to).toString().replace(from.getFileSystem().getSeparator(), "/");
	}
}
