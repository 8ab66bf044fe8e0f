package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The result of resolving a path: exactly **one** of the two paths is specified, whereas the other has a {@code null}
 * value.
 */
public class PathMatch {
	@Nullable
	RepoPath adminPath;
	@Nullable
	RepoPath workPath;
	/**
	 * Set together with the path fields, never null after set.
	 */
	RepoPath submodulePath;

	public PathMatch() {
	}

	/**
	 * Exactly one of adminPath and workPath may be non-null. An instance is reused across matches,
	 * and each call overwrites all three fields.
	 */
	public void set(@Nullable RepoPath adminPath, @Nullable RepoPath workPath, @NotNull RepoPath submodulePath) {
		Assertions.assertTrue(adminPath == null ^ workPath == null);

		this.adminPath = adminPath;
		this.workPath = workPath;
		this.submodulePath = submodulePath;
	}
}
