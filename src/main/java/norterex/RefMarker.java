package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives a walked commit the named branch it was made on, which the commit node keeps.
 */
public interface RefMarker {

    /** Null when the commit records no branch, as git commits never do. */
    @Nullable
    Branch markOf(@NotNull CommitId id);

    /**
     * The marker of a walk over the given commit net. Git commits record no branch, so it marks
     * no commit.
     */
    @NotNull
    static RefMarker of(@NotNull CommitMapper mapper) {
        return id -> null;
    }
}
