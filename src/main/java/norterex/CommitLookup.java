package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the infos of single commits through a walk, reusing the infos a {@link WalkerFactory}
 * already holds.
 */
final class CommitLookup implements RefInfoSource {
    private final WalkerFactory factory;
    private final RevWalk walk;
    @Nullable
    private final SvnSupport svnSupport;

    CommitLookup(@NotNull WalkerFactory factory, @NotNull RevWalk walk, @Nullable SvnSupport svnSupport) {
        this.factory = factory;
        this.walk = walk;
        this.svnSupport = svnSupport;
    }

    /**
     * Returns the commit's info, or null when the repository does not hold the commit (its history
     * is incomplete there).
     */
    @Nullable
    CommitInfo lookup(@NotNull CommitId id) throws GitException {
        CommitInfo info = factory.get(id);
        if (info != null) {
            return info;
        }
        try {
            if (!factory.has(id)) {
                return null;
            }
            RevCommit commit = walk.parseCommit(CommitIdConverter.toObjectId(id));
            walk.parseBody(commit);
            info = CommitInfoFactory.create(commit, svnSupport);
        } catch (IOException e) {
            throw new GitException(e);
        }
        factory.put(info);
        return info;
    }

    /**
     * Like {@link #lookup}, for a commit that must be there: throws GitException when the
     * repository does not hold it.
     */
    @NotNull
    CommitInfo get(@NotNull CommitId id) throws GitException {
        final CommitInfo info = lookup(id);
        if (info == null) {
            throw new GitException("Commit '" + id + "' is missing.");
        }
        return info;
    }

    /**
     * The refs at each of the given commits that the repository holds; commits it does not hold
     * are left out.
     */
    @NotNull
    static Map<CommitId, Set<RefName>> resolveRefs(@NotNull RefDatabase refs, @NotNull Set<CommitId> ids,
                                                   @NotNull CommitLookup lookup) throws GitException {
        final Map<CommitId, Set<RefName>> result = new HashMap<>();
        for (CommitId id : ids) {
            if (lookup.lookup(id) != null) {
                result.put(id, refs.getRefsFor(id));
            }
        }
        return result;
    }

    /**
     * The infos of the commits the refs point at, leaving out the excluded commits and those the
     * repository does not hold.
     */
    @NotNull
    static Map<CommitId, CommitInfo> mapRefs(@NotNull RefDatabase refs, @NotNull Set<CommitId> excluded,
                                             @NotNull CommitLookup lookup) throws GitException {
        final Map<CommitId, CommitInfo> result = new HashMap<>();
        for (CommitId id : refs.getCommits()) {
            final CommitInfo info = excluded.contains(id) ? null : lookup.lookup(id);
            if (info != null) {
                result.put(id, info);
            }
        }
        return result;
    }

    @Override
    @NotNull
    public CommitInfo getHeadRef(@NotNull CommitId id) throws GitException {
        return get(id);
    }
}
