package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A compiled search pattern (file names, commit texts, file contents) that a text either matches
 * or not.
 */
public interface FileMatcher {
    boolean matches(@NotNull String text);

    /**
     * Whether the entry's path (as '/'-separated text) matches.
     */
    default boolean matches(@NotNull FileEntry entry) {
        return matches(entry.getPath().getPathString());
    }
}
