package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ref overview last built for each repository of a window, by the repository's path: each
 * scan makes a new {@link ScannedRepo} of the same repository.
 */
final class OverviewStore {
    private final Map<Path, BranchOverview> overviews = new HashMap<>();

    @Nullable
    synchronized BranchOverview get(@NotNull ScannedRepo repo) {
        return overviews.get(repo.getPath());
    }

    synchronized void put(@NotNull ScannedRepo repo, @Nullable BranchOverview overview) {
        overviews.put(repo.getPath(), overview);
    }
}
