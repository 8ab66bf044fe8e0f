package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The result of resolving a path: exactly **one** of the two paths is specified, whereas the other has a {@code null}
 * value.
 */
public class PathMatch {
	@Nullable
	RepoPath workPath;
	@Nullable
	RepoPath adminPath;
	/**
	 * Set together with the path fields, never null after set.
	 */
	RepoPath submodulePath;

	public PathMatch() {
	}

	/**
	 * Exactly one of workPath and adminPath may be non-null. An instance is reused across matches,
	 * and each call overwrites all three fields.
	 */
	public void set(@Nullable RepoPath workPath, @Nullable RepoPath adminPath, @NotNull RepoPath submodulePath) {
		Assertions.assertTrue(workPath == null ^ adminPath == null);

		this.workPath = workPath;
		this.adminPath = adminPath;
		this.submodulePath = submodulePath;
	}
}
