package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A resolver that assigns every path to the same category and looks up admin directories below the root.
 */
public class PlainPathResolver extends PathResolver {
	/**
	 * Every path is treated as a work tree path of the main repository.
	 */
	public PlainPathResolver(@NotNull Path root) {
		super(root);
	}

	@Override
	public boolean match(@NotNull RepoPath path, @NotNull PathMatch pathPair) {
		// The root as submodule path means the main repository.
		pathPair.set(null, path, RepoPath.ROOT);
		return true;
	}

	@Override
	@Nullable
	public RepoPath findAdminDir(List slices) {
		// Submodule admin directories are looked up below modules in the work tree root.
		return WorkingTreeWalker.findAdminDir(getRoot(), slices);
	}
}
