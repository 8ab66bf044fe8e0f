package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A resolver for repositories whose admin directory is given separately from the work tree.
 */
public class RelativePathResolver extends PathResolver {
	@NotNull
	private final Path gitDir;

	/**
	 * The work tree is the resolver's root; admin directories are looked up below gitDir.
	 */
	public RelativePathResolver(@NotNull Path path, @NotNull Path gitDir) {
		super(path);
		this.gitDir = gitDir;
	}

	@Override
	public boolean match(@NotNull RepoPath path, @NotNull PathMatch pathPair) {
		// Paths below .git go into adminPath with the .git prefix stripped; all others go into
		// workPath.
		final RepoPath gpath = path.stripPrefix(RepoConfig.DOT_GIT);
		if (gpath != null) {
			pathPair.set(null, gpath, RepoPath.ROOT);
		} else {
			pathPair.set(path, null, RepoPath.ROOT);
		}
		return true;
	}

	@Override
	@Nullable
	public RepoPath findAdminDir(List slices) {
		// Submodule admin directories live below gitDir, not below the work tree root.
		return WorkingTreeWalker.findAdminDir(gitDir, slices);
	}
}
