/*
 * Keeps one hosting configuration per pair of repository path and provider, with every access
 * synchronized on the instance so callers on different threads see one map.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hosting configuration of each repository and provider.
 */
public final class ConfigCache {
    /**
     * Keys are two-element lists built anew on each call; List.of compares by value, so equal path
     * and provider find the same entry.
     */
    private final Map<List<Object>, HostingConfiguration> configurations = new HashMap<>();

    public synchronized @Nullable HostingConfiguration get(@NotNull GitEnvironment repository, @NotNull Object provider) {
        return configurations.get(List.of(repository.getPath(), provider));
    }

    /** A null configuration removes the entry. */
    public synchronized void put(@NotNull GitEnvironment repository, @NotNull Object provider,
                                 @Nullable HostingConfiguration configuration) {
        if (configuration == null) {
            configurations.remove(List.of(repository.getPath(), provider));
        } else {
            configurations.put(List.of(repository.getPath(), provider), configuration);
        }
    }
}
