package com.miratra.common.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the regular files of a directory tree.
 */
public final class FileWalker {
	private FileWalker() {
	}

	/**
	 * Every regular file below dir, at any depth, sorted by path.
	 */
	@SneakyThrows(IOException.class)
	public static @NotNull List<Path> listFiles(@NotNull Path dir) {
		try (Stream<Path> files = Files.walk(dir)) {
			return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}
}
