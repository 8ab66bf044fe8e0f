package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The differences of a compare: its hunks from the file version it shows (revision, the old side
 * of the hunks) to the newer version (null when there is none), and the changes inside lines
 * (null when they were not computed in time).
 */
public record OriginStatus(@NotNull List<LineEdit> hunks, @Nullable CommitPath newRevision, @NotNull CommitPath revision,
                           @Nullable InlineChanges changes) {
    @NotNull
    public List<LineEdit> getHunks() {
        return hunks;
    }

    /** The file version the hunks' old lines belong to. */
    @NotNull
    public CommitPath getRevision() {
        return revision;
    }
}
