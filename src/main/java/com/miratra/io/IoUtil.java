package com.miratra.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small helpers for paths and files: names, text forms, resolving, reading and writing.
 */
public final class IoUtil {
	private IoUtil() {
	}

	/**
	 * The path in the platform's own spelling.
	 */
	public static @NotNull String toNativeString(@NotNull Path path) {
		return path.toString();
	}

	public static @NotNull String toDisplayString(@NotNull Path path) {
		return path.toString();
	}

	public static @NotNull String displayName(@NotNull Path path) {
		return path.toString();
	}

	public static @NotNull String toPathString(@NotNull Path path) {
		return path.toString();
	}

	public static @NotNull String getPathString(@NotNull Path path) {
		return path.toString();
	}

	public static @NotNull String toAbsoluteString(@NotNull Path path) {
		return path.toAbsolutePath().toString();
	}

	/**
	 * The last name of the path, "" for a root.
	 */
	public static @NotNull String getFileName(@NotNull Path path) {
		final Path name = path.getFileName();
		return name != null ? name.toString() : "";
	}

	public static @NotNull String getName(@NotNull Path path) {
		return getFileName(path);
	}

	public static @NotNull String fileNameOf(@NotNull Path path) {
		return getFileName(path);
	}

	public static @NotNull Path toPath(@NotNull String path) {
		return Paths.get(path);
	}

	/**
	 * Null when the text is no valid path.
	 */
	public static @Nullable Path parsePath(@NotNull String path) {
		try {
			return Paths.get(path);
		}
		catch (InvalidPathException e) {
			return null;
		}
	}

	public static @NotNull File toFile(@NotNull Path path) {
		return path.toFile();
	}

	public static @NotNull Path resolve(@NotNull Path parent, @NotNull String child) {
		return parent.resolve(child);
	}

	/** Resolves child against the directory named by parent. */
	public static @NotNull Path resolve(@NotNull String parent, @NotNull String child) {
		return toPath(parent).resolve(child);
	}

	public static @NotNull Path resolvePath(@NotNull Path parent, @NotNull String child) {
		return parent.resolve(child);
	}

	/**
	 * Like {@link #resolve}, with an IOException for a child that is no valid path.
	 */
	public static @NotNull Path resolveChecked(@NotNull Path parent, @NotNull String child) throws IOException {
		try {
			return parent.resolve(child);
		}
		catch (InvalidPathException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Absolute, without "." and ".." names.
	 */
	public static @NotNull Path normalize(@NotNull Path path) {
		return path.toAbsolutePath().normalize();
	}

	public static boolean isNormalizedPath(@NotNull Path path) {
		return path.equals(normalize(path));
	}

	@SneakyThrows
	public static long size(@NotNull Path file) {
		return Files.size(file);
	}

	/**
	 * 0 for a file that cannot be read.
	 */
	public static long sizeOf(@NotNull Path file) {
		try {
			return Files.size(file);
		}
		catch (IOException e) {
			return 0;
		}
	}

	/**
	 * In milliseconds, 0 for a file that cannot be read.
	 */
	public static long lastModified(@NotNull Path file) {
		try {
			return Files.getLastModifiedTime(file).toMillis();
		}
		catch (IOException e) {
			return 0;
		}
	}

	/**
	 * @param utf8 UTF-8, else the platform's charset
	 */
	public static @NotNull BufferedReader newReader(@NotNull Path file, boolean utf8) throws IOException {
		final Charset charset = utf8 ? StandardCharsets.UTF_8 : Charset.defaultCharset();
		return new BufferedReader(new InputStreamReader(Files.newInputStream(file), charset));
	}

	public static @NotNull BufferedReader openReader(@NotNull Path file, boolean utf8) throws IOException {
		return newReader(file, utf8);
	}

	/**
	 * A UTF-8 writer that replaces the file.
	 */
	public static @NotNull BufferedWriter newWriter(@NotNull Path file) throws IOException {
		return Files.newBufferedWriter(file, StandardCharsets.UTF_8);
	}

	/**
	 * A stream that replaces the file.
	 */
	public static @NotNull OutputStream openForWriting(@NotNull Path file) throws IOException {
		return Files.newOutputStream(file);
	}

	/**
	 * The file's text as UTF-8; bytes that are no UTF-8 become replacement characters.
	 */
	@SneakyThrows
	public static @NotNull String readText(@NotNull Path file) {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/**
	 * Deletes the file if it exists.
	 */
	@SneakyThrows
	public static void deleteFile(@NotNull Path file) {
		Files.deleteIfExists(file);
	}

	/**
	 * Deletes the file if it exists and can be deleted.
	 */
	public static void deleteQuietly(@NotNull Path file) {
		try {
			Files.deleteIfExists(file);
		}
		catch (IOException e) {
			// left in place
		}
	}

	/**
	 * @return whether the directory exists afterwards
	 */
	public static boolean createDirectories(@NotNull Path dir) {
		try {
			Files.createDirectories(dir);
		}
		catch (IOException e) {
			// told by the result
		}
		return Files.isDirectory(dir);
	}

	/**
	 * Creates the directory, its parent must exist.
	 *
	 * @return whether the directory exists afterwards
	 */
	public static boolean createDirectory(@NotNull Path dir) {
		try {
			Files.createDirectory(dir);
		}
		catch (IOException e) {
			// told by the result
		}
		return Files.isDirectory(dir);
	}
}
