package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository root a window's tool bar and repository actions act on: the root the window
 * shows, or none.
 */
public final class RootSelection {
    @NotNull
    private final RootProvider provider;
    @NotNull
    private final WindowMode mode;

    /**
     * @param repositories the known repositories the root is one of
     */
    public RootSelection(@NotNull RootProvider provider, @NotNull RepoLister repositories, @NotNull WindowMode mode) {
        this.provider = provider;
        this.mode = mode;
    }

    /**
     * Null when the window shows no repository.
     */
    @Nullable
    public RepositoryLocation getRoot() {
        return provider.getRoot();
    }

    @NotNull
    public WindowMode getMode() {
        return mode;
    }
}
