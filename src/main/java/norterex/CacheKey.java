package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a commit-graph cache by the set of commits it was built from (e.g. the commits the
 * refs point to); two keys of the same commits are equal.
 */
public final class CacheKey {
    @NotNull
    private final Set<?> commits;
    /** Built from all refs of the repository, so it covers the entire cache. */
    private final boolean entireCache;

    private CacheKey(@NotNull Set<?> commits, boolean entireCache) {
        this.commits = commits;
        this.entireCache = entireCache;
    }

    @NotNull
    public static CacheKey of(@NotNull Collection<?> commits) {
        return new CacheKey(Set.copyOf(commits), false);
    }

    /** The key of the commits the refs of the repository point to. */
    @NotNull
    public static CacheKey of(@NotNull RefCommits refCommits) throws GitException {
        final java.util.List<CommitId> commits = new java.util.ArrayList<>();
        for (org.eclipse.jgit.lib.Ref ref : RefCommits.resolveRefs(refCommits.getRepository())) {
            commits.add(CommitIdConverter.toCommitId(ref.getObjectId()));
        }
        return new CacheKey(Set.copyOf(commits), true);
    }

    public boolean isEntireCache() {
        return entireCache;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CacheKey && commits.equals(((CacheKey) o).commits);
    }

    @Override
    public int hashCode() {
        return commits.hashCode();
    }

    @Override
    public String toString() {
        return "CacheKey" + commits;
    }
}
