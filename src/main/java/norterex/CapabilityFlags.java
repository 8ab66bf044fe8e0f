package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A feature of a hosting provider: comments on commits (primary), pull request threads (secondary)
 * and draft comments (tertiary).
 */
public enum CapabilityFlags {
    COMMENTS,
    THREADS,
    DRAFTS;

    @NotNull
    public static CapabilityFlags primary() {
        return COMMENTS;
    }

    @NotNull
    public static CapabilityFlags secondary() {
        return THREADS;
    }

    @NotNull
    public static CapabilityFlags tertiary() {
        return DRAFTS;
    }
}
