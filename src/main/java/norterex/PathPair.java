/*
 * Holder for two file paths, either of which may be null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

class PathPair {
	final Path first;
	final Path second;

	protected PathPair(@Nullable Path first, @Nullable Path second ) {
		this.first = first;
		this.second = second;
	}
}
