package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A multimap from keys (content IDs, path names, line numbers) to sets of values, keeping
 * insertion order. A key is present only while it has values.
 */
public final class PathCache<V> {
    private final Map<Object, Set<V>> map = new LinkedHashMap<>();

    private PathCache() {
    }

    public static <V> @NotNull PathCache<V> create() {
        return new PathCache<>();
    }

    public void put(@NotNull Object key, @NotNull V value) {
        map.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
    }

    /** A copy of the values of the key; empty if there are none. */
    public @NotNull Set<V> get(@NotNull Object key) {
        final Set<V> values = map.get(key);
        return values != null ? new LinkedHashSet<>(values) : Collections.emptySet();
    }

    public void remove(@NotNull Object key, @NotNull V value) {
        final Set<V> values = map.get(key);
        if (values != null && values.remove(value) && values.isEmpty()) {
            map.remove(key);
        }
    }

    /** Removes the key with all its values. */
    public void removeAll(@NotNull Object key) {
        map.remove(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public @NotNull Set<Object> keySet() {
        return Collections.unmodifiableSet(map.keySet());
    }

    /** The commits of a cache of refs per commit (the layout settings' cache). */
    public @NotNull Set<Object> getCommits() {
        return keySet();
    }

    /** The refs of the commit in a cache of refs per commit; empty for none. */
    public @NotNull Set<V> getRefs(@NotNull Object commit) {
        return get(commit);
    }

    /** The keys of a cache keyed by text. */
    @SuppressWarnings("unchecked")
    public @NotNull Set<String> keys() {
        return Collections.unmodifiableSet((Set<String>) (Set<?>) map.keySet());
    }
}
