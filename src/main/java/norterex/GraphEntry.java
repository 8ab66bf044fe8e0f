package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A row of a {@link CommitGraph}: a version of the blamed file, its role, the summary of its
 * commit and its labels.
 */
public record GraphEntry(@NotNull CommitPath ref, @NotNull Role role, @NotNull Summary summary,
                         @NotNull List<Decoration> decorations) {

    /** The first line of a commit message. */
    public record Summary(@NotNull String text) {
    }
}
