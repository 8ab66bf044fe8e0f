package com.miratra.io;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.Logger2;

/**
 * Brings two spellings of the same file to one path, for comparing them.
 */
public final class PathNormalizer {
	private PathNormalizer() {
	}

	/**
	 * The real path (links resolved, the file system's case); for a path that cannot be resolved
	 * a warning goes to log and the absolute path without "." and ".." is used.
	 */
	public static @NotNull Path normalize(@NotNull Path path, @NotNull Logger2 log) {
		try {
			return path.toRealPath();
		}
		catch (IOException e) {
			log.warn("Could not resolve " + path + ": " + e.getMessage());
			return IoUtil.normalize(path);
		}
	}
}
