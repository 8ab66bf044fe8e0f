package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entry a menu item acts on (a branch as an {@link AnnotatedCommit}), with its repository and
 * the name the item shows.
 */
public final class BranchSelectionItem {
    private final RepoRoot root;
    @Nullable
    private final Object entry;
    private final String name;

    public BranchSelectionItem(@NotNull RepoRoot root, @Nullable Object entry, @NotNull String name) {
        this.root = root;
        this.entry = entry;
        this.name = name;
    }

    @NotNull
    public RepoRoot getRoot() {
        return root;
    }

    @Nullable
    public Object getEntry() {
        return entry;
    }

    @NotNull
    public String getName() {
        return name;
    }
}
