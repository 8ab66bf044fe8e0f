package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a layout was built with besides its commits: the refs per commit and the commit to select.
 */
public final class LayoutSettings {
    @NotNull
    private final PathCache pathCache;
    @Nullable
    private final CommitId selectedCommit;

    public LayoutSettings(@NotNull PathCache pathCache, @Nullable CommitId selectedCommit) {
        this.pathCache = pathCache;
        this.selectedCommit = selectedCommit;
    }

    /**
     * No refs and no commit to select.
     */
    @NotNull
    public static LayoutSettings defaults() {
        return new LayoutSettings(PathCache.create(), null);
    }

    @NotNull
    public PathCache getPathCache() {
        return pathCache;
    }

    @Nullable
    public CommitId getSelectedCommit() {
        return selectedCommit;
    }
}
