package norterex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The state the log window keeps for a repository it has just opened: the repository's root and
 * a branch snapshot of it. The snapshot lists no branch items; the branch tree fills them.
 */
public final class RepositoryTreeState implements RepositoryState {
    @NotNull
    private final RepositoryInfo repository;
    @NotNull
    private final BranchSnapshot snapshot;

    /**
     * @param settings the log table settings of the window that opened the repository
     */
    public RepositoryTreeState(@NotNull RepositoryInfo repository, @NotNull ColumnConfig settings) {
        this.repository = repository;
        RepoRoot root = repository.getRoot();
        snapshot = new BranchSnapshot() {
            @Override
            public @NotNull GitEnvironment getRepository() {
                return root;
            }

            @Override
            public @NotNull List<BranchItem> getBranches() {
                return List.of();
            }

            @Override
            public @NotNull List getEntries() {
                return List.of();
            }
        };
    }

    @Override
    public @NotNull GitEnvironment getRepositoryInfo() {
        return repository.getRoot();
    }

    @Override
    public @NotNull BranchSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * The refs of the root's ref store, HEAD as the commit the log read for it (none on an unborn
     * HEAD). A ref's commit is not resolved yet: it carries only its id.
     */
    @Override
    public @NotNull RefSet getRefs(@NotNull RepositoryInfo info) {
        RepoRoot root = info.getRoot();
        RefDatabase store = root.getRefStore();
        Map<RefName, Commit> refs = new LinkedHashMap<>();
        for (RefName ref : store.getRefs()) {
            CommitId id = store.getCommit(ref);
            if (id != null) {
                refs.put(ref, Commit.create(id, false, PushState.unknown, null, root.isShallow(), false));
            }
        }
        Commit head = info.getHead();
        if (head != null) {
            refs.put(RefName.HEAD, head);
        }
        return new RefSet(refs);
    }
}
