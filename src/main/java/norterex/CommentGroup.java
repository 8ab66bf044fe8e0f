package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The line comments of a commit, listed together after its commit comments.
 */
public final class CommentGroup implements ListEntry {
    private final @NotNull List<?> comments;

    public CommentGroup(@NotNull List<?> comments) {
        this.comments = comments;
    }

    public @NotNull List<?> getComments() {
        return Collections.unmodifiableList(comments);
    }
}
