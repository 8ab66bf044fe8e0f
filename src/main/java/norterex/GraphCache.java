package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a log graph view showed of each repository's graph (its {@link CacheEntry}), kept while it
 * shows another repository, so that coming back selects the same commits again.
 */
public final class GraphCache {
    private final Map<GitEnvironment, CacheEntry> entries = new HashMap<>();

    /** Keeps the entry for the repository; null keeps none. */
    public synchronized void store(@NotNull GitEnvironment repository, @Nullable CacheEntry entry) {
        entries.put(repository, entry);
    }

    /** The entry kept for the repository, null for none. */
    @Nullable
    public synchronized CacheEntry take(@NotNull GitEnvironment repository) {
        return entries.get(repository);
    }
}
