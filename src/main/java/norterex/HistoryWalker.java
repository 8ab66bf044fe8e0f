package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the history between a set of local and a set of remote commits.
 */
public final class HistoryWalker {
    private final @NotNull Repository repository;
    private final @NotNull List<CommitId> locals = new ArrayList<>();
    private final @NotNull List<CommitId> remotes = new ArrayList<>();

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
