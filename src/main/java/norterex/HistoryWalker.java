package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the history between a set of local and a set of remote commits.
 */
public final class HistoryWalker {
    private final @NotNull Repository repository;
    private final @NotNull List<CommitId> locals = new ArrayList<>();
    private final @NotNull List<CommitId> remotes = new ArrayList<>();
    private boolean firstParentOnly;

    private HistoryWalker(@NotNull Repository repository) {
        this.repository = repository;
    }

    public static @NotNull HistoryWalker create(@NotNull RepoConfig repo) {
        return new HistoryWalker(repo.getRepository());
    }

    public void addLocal(@NotNull CommitId commitId) {
        locals.add(commitId);
    }

    public void addRemote(@NotNull CommitId commitId) {
        remotes.add(commitId);
    }

    /** Same as {@link #addLocal}; for a walk of one local against one remote commit. */
    public void setLocal(@NotNull CommitId commitId) {
        addLocal(commitId);
    }

    /** Same as {@link #addRemote}. */
    public void setRemote(@NotNull CommitId commitId) {
        addRemote(commitId);
    }

    /** The commit {@link #isAncestorOf} looks in: a local commit of the walk. */
    public void setTarget(@NotNull CommitId commitId) {
        addLocal(commitId);
    }

    /** The commit {@link #isAncestorOf} looks for: a remote commit of the walk. */
    public void setSource(@NotNull CommitId commitId) {
        addRemote(commitId);
    }

    /**
     * Like {@link #collect}, with the local-only list first; firstParentOnly follows the first
     * parents only.
     */
    public void compare(@Nullable List<CommitId> localOnly, @Nullable List<CommitId> remoteOnly,
                        @Nullable List<CommitId> common, boolean firstParentOnly, @NotNull CommitFilter filter) throws GitException {
        this.firstParentOnly = firstParentOnly;
        try {
            collect(remoteOnly, localOnly, common, filter);
        } finally {
            this.firstParentOnly = false;
        }
    }

    /**
     * True when every source (remote) commit is reachable from the target (local) commits.
     */
    public boolean isAncestorOf(@NotNull CommitFilter filter) throws GitException {
        final List<CommitId> remoteOnly = new ArrayList<>();
        collect(remoteOnly, null, null, filter);
        return remoteOnly.isEmpty();
    }

    /**
     * The best common ancestor of the two commits, null if they have none.
     */
    @Nullable
    public static CommitId findCommonBase(@NotNull CommitId first, @NotNull CommitId second, @NotNull Repository repository,
                                          @NotNull CommitFilter filter) throws GitException {
        try (RevWalk walk = new RevWalk(repository)) {
            walk.setRevFilter(RevFilter.MERGE_BASE);
            walk.markStart(walk.parseCommit(CommitIdConverter.toObjectId(first)));
            walk.markStart(walk.parseCommit(CommitIdConverter.toObjectId(second)));
            final RevCommit base = walk.next();
            if (filter.isCancelled()) {
                throw new GitException("Cancelled.");
            }
            return base != null ? CommitIdConverter.toCommitId(base) : null;
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /**
     * True when base is contained in tip, i.e. equal to it or one of its ancestors.
     */
    public static boolean isDiverged(@NotNull ResolvedRevision tip, @NotNull ResolvedRevision base, @NotNull RepoConfig repo,
                                     @NotNull CommitFilter filter) throws GitException {
        final HistoryWalker walker = create(repo);
        walker.setTarget(tip.getCommitId());
        walker.setSource(base.getCommitId());
        return walker.isAncestorOf(filter);
    }

    /**
     * True when base is contained in the branch.
     */
    public static boolean isDivergedBranch(@NotNull RefName branch, @NotNull ResolvedRevision base, @NotNull RepoConfig repo,
                                           @NotNull CommitFilter filter) throws GitException {
        return isDiverged(new ResolvedRevision(repo.requireRevision(branch)), base, repo, filter);
    }

    /**
     * Fills remoteOnly with the commits reachable from the remote commits but not from the local
     * ones, localOnly the other way round, and common with the commits reachable from both; a
     * null list is skipped. Stops with a GitException when the filter reports cancellation.
     */
    public void collect(@Nullable List<CommitId> remoteOnly, @Nullable List<CommitId> localOnly,
                        @Nullable List<CommitId> common, @NotNull CommitFilter filter) throws GitException {
        try {
            if (remoteOnly != null) {
                walk(remotes, locals, remoteOnly, filter);
            }
            if (localOnly != null || common != null) {
                final List<CommitId> onlyLocal = new ArrayList<>();
                walk(locals, remotes, onlyLocal, filter);
                if (localOnly != null) {
                    localOnly.addAll(onlyLocal);
                }
                if (common != null) {
                    final List<CommitId> all = new ArrayList<>();
                    walk(locals, List.of(), all, filter);
                    final Set<CommitId> exclude = new HashSet<>(onlyLocal);
                    for (CommitId id : all) {
                        if (!exclude.contains(id)) {
                            common.add(id);
                        }
                    }
                }
            }
        }
        catch (IOException e) {
            throw new GitException(e);
        }
    }

    private void walk(@NotNull List<CommitId> starts, @NotNull List<CommitId> stops, @NotNull List<CommitId> out,
                      @NotNull CommitFilter filter) throws IOException, GitException {
        try (RevWalk walk = new RevWalk(repository)) {
            walk.setFirstParent(firstParentOnly);
            for (CommitId id : starts) {
                walk.markStart(walk.parseCommit(CommitIdConverter.toObjectId(id)));
            }
            for (CommitId id : stops) {
                walk.markUninteresting(walk.parseCommit(CommitIdConverter.toObjectId(id)));
            }
            for (RevCommit commit : walk) {
                if (filter.isCancelled()) {
                    throw new GitException("Cancelled.");
                }
                out.add(CommitIdConverter.toCommitId(commit));
            }
        }
    }
}
