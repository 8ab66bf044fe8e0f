package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A resolver for {@link RepoPath}s to determine, whether these represent a repository or work-tree sub-path.
 */
public abstract class PathResolver {
	/**
	 * Base directory for resolving paths and for toString.
	 */
	final Path root;

	protected PathResolver(@NotNull Path root) {
		this.root = root;
	}

	public Path getRoot() {
		return root;
	}

	@Override
	public String toString() {
		return root.toString();
	}

	/**
	 * Resolves the work-tree and admin paths from the given path.
	 */
	public abstract boolean match(@NotNull RepoPath path, @NotNull PathMatch out);

	/**
	 * Returns the first of the given candidates whose admin directory exists, or {@code null} if none exists.
	 */
	@Nullable
	public abstract RepoPath findAdminDir(List localAdmins);
}
