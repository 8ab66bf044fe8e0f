/*
 * Holds read-only views of a repository's changed files and outgoing commits, plus an optional
 * repository and branch, and answers the BranchSelection queries from those two. The queries that
 * return a repository or branch store go through getRepository, so they need a state built with
 * the four-argument constructor. The boolean queries instead answer false when the repository or
 * branch is absent.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of the selected repository: its changed files and its outgoing commits.
 */
public class StatusState implements BranchSelection {
    /**
     * Shared state with empty lists and neither repository nor branch, so all four boolean queries
     * answer false.
     */
    public static final StatusState EMPTY = new StatusState(Collections.emptyList(), Collections.emptyList());

    @NotNull
    private final List files;
    @NotNull
    private final List outgoing;

    /** The selected repository and branch, for the branch commands; null outside a single repository. */
    @Nullable
    private final RepoRoot repository;
    @Nullable
    private final BranchItem branchItem;

    public StatusState(@NotNull List files, @NotNull List outgoing) {
        this(files, outgoing, null, null);
    }

    public StatusState(@NotNull List files, @NotNull List outgoing, @Nullable RepoRoot repository, @Nullable BranchItem branchItem) {
        // unmodifiableList wraps the given list without copying, so later changes the caller makes
        // to it show through getFiles and getOutgoing.
        this.files = Collections.unmodifiableList(files);
        this.outgoing = Collections.unmodifiableList(outgoing);
        this.repository = repository;
        this.branchItem = branchItem;
    }

    @Override
    public @Nullable BranchItem getBranchItem() {
        return branchItem;
    }

    @Override
    public @NotNull GitEnvironment getEnvironment() {
        return getRepository();
    }

    @Override
    public @NotNull RepoRoot getRepository() {
        return Assertions.notNull(repository);
    }

    @Override
    public @NotNull BranchStore getBranchStore() {
        return BranchStore.of(getRepository());
    }

    @Override
    public boolean isDetached() {
        return repository != null && repository.getHeadRef() == null;
    }

    @Override
    public boolean isRemote() {
        return branchItem != null && branchItem.getRef().isRemote();
    }

    @Override
    public boolean isBare() {
        return repository != null && !repository.hasWorkTree();
    }

    @Override
    public boolean isLocal() {
        // A branch item decides by its own ref; without one, a repository whose HEAD ref is
        // non-null counts as local, while a detached HEAD gives false.
        return branchItem != null ? branchItem.getRef().isLocal() : repository != null && repository.getHeadRef() != null;
    }

    @NotNull
    public List getFiles() {
        return files;
    }

    @NotNull
    public List getOutgoing() {
        return outgoing;
    }
}
