package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state item bound to a node of the repository tree (for a repository, its scanned state).
 */
public final class RepoNodeValue {
    @NotNull
    private final Object item;

    public RepoNodeValue(@NotNull Object item) {
        this.item = item;
    }

    @NotNull
    public Object getItem() {
        return item;
    }
}
