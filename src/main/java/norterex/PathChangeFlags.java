package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A classifier class that determines based on a given file path and change kind, which in turn can be used to consolidate
 * changes, for instance by {@link WorkingTreeWalker}.
 */
class PathChangeFlags {
	/** This flag is {@code true}, if the repository's index is affected by the changed path */
	boolean resetIndex;
	/** This flag is {@code true}, if the repository's head or refs are affected by the changed path */
	boolean resetHead;
	/** This flag is {@code true}, if the repository's exclude file has changed */
	boolean excludeChanged;
	/** This flag is {@code true}, if a nested submodule was affected by the changed path */
	boolean submoduleChanged;

	/** Creates a new classifier (which can be used over and over) */
	public PathChangeFlags() {
	}

	/**
	 * All flags are reset first so one instance can be reused. The first matching branch wins, so
	 * a change to "index" only sets resetIndex.
	 */
	protected void classify(@NotNull RepoPath path, @NotNull ChangeKind kind) {
		resetIndex = false;
		resetHead = false;
		excludeChanged = false;
		submoduleChanged = false;

		// Only a root change that may reach below the root affects everything.
		if (kind != ChangeKind.SHALLOW && path.isRoot()) {
			resetIndex = true;
			resetHead = true;
		} else if (path.equals(WorkingTreeWalker.INDEX_FILE)) {
			resetIndex = true;
		} else if (path.equals(WorkingTreeWalker.HEAD_FILE) || path.equals(WorkingTreeWalker.HEAD_LOG)) {
			resetIndex = true;
			resetHead = true;
		} else if (path.equals(WorkingTreeWalker.CONFIG_FILE) || path.equals(WorkingTreeWalker.NORTEREX_CONFIG)) {
			resetIndex = true;
			resetHead = true;
		} else if (path.equals(WorkingTreeWalker.PACKED_REFS) || refsChanged(path, kind)) {
			resetHead = true;
		} else if (path.equals(WorkingTreeWalker.MERGE_HEAD) || path.equals(WorkingTreeWalker.CHERRY_PICK_HEAD) || path.equals(WorkingTreeWalker.REVERT_HEAD)
				|| path.equals(WorkingTreeWalker.BISECT_LOG)
				|| WorkingTreeWalker.REBASE_MERGE_DIR.isPrefixOf(path) || WorkingTreeWalker.REBASE_APPLY_DIR.isPrefixOf(path)) {
			resetHead = true;
		} else if (path.equals(WorkingTreeWalker.EXCLUDE_FILE)) {
			excludeChanged = true;
		} else if (WorkingTreeWalker.MODULES_DIR.isPrefixOf(path)) {
			// Presumably a submodule
			submoduleChanged = true;
		}
	}

	/**
	 * @return {@code true} if the given path applies to changes for one of the ref files (lock files excluded)
	 */
	private static boolean refsChanged(RepoPath path, ChangeKind kind) {
		// First asks whether this change reaches the refs directory, then whether the path lies
		// within refs. Only in the second case are lock files ignored.
		boolean changed = ChangeRecord.affects(path, kind, WorkingTreeWalker.REFS_DIR, false);
		if (changed) return true;

		if (ChangeRecord.affects(WorkingTreeWalker.REFS_DIR, ChangeKind.RECURSIVE, path, false)) {
			final String name = path.getName();
			if (!name.endsWith(".lock")) {
				changed = true;
			}
		}
		return changed;
	}
}
