package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Where one commit stands among the branches: the refs pointing at it, the branches containing
 * it and the branches it was merged into.
 */
public class BranchInfo {

	private final Set<RefName> refs;
	private final Set<RefName> containingBranches;
	private final Set<RefName> mergedBranches;

	public BranchInfo(@NotNull Set<RefName> refs, @NotNull Set<RefName> containingBranches,
					  @NotNull Set<RefName> mergedBranches) {
		this.refs = Collections.unmodifiableSet(refs);
		this.containingBranches = Collections.unmodifiableSet(containingBranches);
		this.mergedBranches = Collections.unmodifiableSet(mergedBranches);
	}

	@NotNull
	public Set<RefName> getRefs() {
		return refs;
	}

	@NotNull
	public Set<RefName> getContainingBranches() {
		return containingBranches;
	}

	@NotNull
	public Set<RefName> getMergedBranches() {
		return mergedBranches;
	}

	/**
	 * The refs at the commit (from the layout's settings), the branches whose first-parent line
	 * holds it, and the branches that hold it only through a merge, as far as the commit graph of
	 * the cache reaches. Branches are the local and remote branches of the settings.
	 */
	@NotNull
	public static BranchInfo load(@NotNull CommitId commitId, @NotNull LayoutSettings settings, @NotNull CacheHandle cache) throws GitException {
		final Set<RefName> refs = new java.util.HashSet<>((Set<RefName>) settings.getPathCache().getRefs(commitId));
		final Set<RefName> containing = new java.util.HashSet<>();
		final Set<RefName> merged = new java.util.HashSet<>();
		final org.eclipse.jgit.lib.ObjectId target = CommitIdConverter.toObjectId(commitId);
		for (Object entry : settings.getCommitMap().entrySet()) {
			final java.util.Map.Entry<RefName, CommitId> ref = (java.util.Map.Entry<RefName, CommitId>) entry;
			if (!ref.getKey().isBranch()) {
				continue;
			}
			final org.eclipse.jgit.lib.ObjectId tip = CommitIdConverter.toObjectId(ref.getValue());
			if (isOnFirstParentLine(tip, target, cache.getCache())) {
				containing.add(ref.getKey());
			} else if (isReachable(tip, target, cache.getCache())) {
				merged.add(ref.getKey());
			}
		}
		return new BranchInfo(refs, containing, merged);
	}

	private static boolean isOnFirstParentLine(@NotNull org.eclipse.jgit.lib.ObjectId tip, @NotNull org.eclipse.jgit.lib.ObjectId target, @NotNull WorkingTreeStore store) {
		org.eclipse.jgit.lib.ObjectId current = tip;
		while (current != null) {
			if (current.equals(target)) {
				return true;
			}
			final org.eclipse.jgit.lib.ObjectId[] parents = store.getParents(current);
			current = parents != null && parents.length > 0 ? parents[0] : null;
		}
		return false;
	}

	private static boolean isReachable(@NotNull org.eclipse.jgit.lib.ObjectId tip, @NotNull org.eclipse.jgit.lib.ObjectId target, @NotNull WorkingTreeStore store) {
		final java.util.Deque<org.eclipse.jgit.lib.ObjectId> todo = new java.util.ArrayDeque<>();
		final Set<org.eclipse.jgit.lib.ObjectId> seen = new java.util.HashSet<>();
		todo.add(tip);
		while (!todo.isEmpty()) {
			final org.eclipse.jgit.lib.ObjectId current = todo.poll();
			if (!seen.add(current)) {
				continue;
			}
			if (current.equals(target)) {
				return true;
			}
			final org.eclipse.jgit.lib.ObjectId[] parents = store.getParents(current);
			if (parents != null) {
				todo.addAll(java.util.Arrays.asList(parents));
			}
		}
		return false;
	}
}
