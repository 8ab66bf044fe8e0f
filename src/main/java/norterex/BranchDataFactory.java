package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branch data of a log: for every commit a local branch points to, the branches at it. Read
 * once from the repository's refs when the log state is made.
 */
public final class BranchDataFactory {

    @NotNull
    private final Map<CommitId, BranchData> byCommit;

    private BranchDataFactory(@NotNull Map<CommitId, BranchData> byCommit) {
        this.byCommit = byCommit;
    }

    @NotNull
    public static BranchDataFactory create(@NotNull RepoConfig repository, @NotNull RepoPath path) {
        final RefDatabase refs = RefDatabase.read(repository.getRepository());
        final Map<CommitId, Set<RefName>> branches = new HashMap<>();
        for (RefName branch : refs.localBranches()) {
            final CommitId commit = refs.getCommit(branch);
            if (commit != null) {
                branches.computeIfAbsent(commit, c -> new HashSet<>()).add(branch);
            }
        }
        final Map<CommitId, BranchData> byCommit = new HashMap<>();
        branches.forEach((commit, names) -> byCommit.put(commit, new BranchData(commit, names)));
        return new BranchDataFactory(byCommit);
    }

    /** The commits local branches point to. */
    @NotNull
    public Set<CommitId> getKeys() {
        return byCommit.keySet();
    }

    @Nullable
    public BranchData get(@NotNull CommitId commit) {
        return byCommit.get(commit);
    }
}
