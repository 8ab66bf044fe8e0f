package norterex;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The message loaders of the repositories a view showed, one per repository settings.
 */
public final class TreeCache {
    private final Map<RepoConfigData, TreeLoader> loaders = new WeakHashMap<>();

    @NotNull
    public synchronized TreeLoader getLoader(@NotNull RepoConfigData settings) {
        return loaders.computeIfAbsent(settings, key -> new TreeLoader());
    }
}
