package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref as a {@link Decoration} of a commit row.
 */
public record DecorationRef(@NotNull RefEntry entry) {
    /** The kind of the ref, null for a local branch. */
    @Nullable
    public RefKind kind() {
        return entry.isTag() ? RefKind.tag : entry.isRemote() ? RefKind.remote : null;
    }

    /** Whether the ref is a local branch. */
    public boolean isHead() {
        return entry.isHead();
    }
}
