package com.miratra.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Moving, deleting, copying and listing files.
 */
public final class FileUtil {
	private FileUtil() {
	}

	/**
	 * Replaces target if it exists.
	 */
	public static void move(@NotNull Path source, @NotNull Path target) throws IOException {
		Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Deletes the file if it exists.
	 */
	public static void delete(@NotNull Path file) throws IOException {
		Files.deleteIfExists(file);
	}

	/**
	 * Copies to the end of in; closes neither stream.
	 */
	public static void copy(@NotNull InputStream in, @NotNull OutputStream out) throws IOException {
		in.transferTo(out);
	}

	/**
	 * The directory's entries, sorted, in a list the caller may change. A directory that can't be
	 * read fails with an UncheckedIOException.
	 */
	public static @NotNull List<Path> listFiles(@NotNull Path dir) {
		try (Stream<Path> entries = Files.list(dir)) {
			return entries.sorted().collect(Collectors.toList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
