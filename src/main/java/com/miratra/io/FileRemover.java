/*
 * Walks the tree depth first, deleting each file as it is visited and each directory only after
 * its entries, so every directory is already empty when its turn comes.
 */
package com.miratra.io;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes directory trees. Symbolic links are deleted, never followed.
 */
public final class FileRemover {
	private FileRemover() {
	}

	/**
	 * @param keepRoot delete only what is inside path
	 */
	public static void deleteRecursively(@NotNull Path path, boolean keepRoot) throws IOException {
		// Checking without following links lets a dangling link at path still be deleted; only a
		// path that is not there at all returns early.
		if (!Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
			return;
		}
		Files.walkFileTree(path, new SimpleFileVisitor<>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				// Rethrowing stops the walk, since a directory that could not be listed cannot be
				// emptied.
				if (exc != null) {
					throw exc;
				}
				// With keepRoot, path itself stays: deleteRecursively(d, true) empties d but keeps
				// d.
				if (!keepRoot || !dir.equals(path)) {
					Files.delete(dir);
				}
				return FileVisitResult.CONTINUE;
			}
		});
	}
}
