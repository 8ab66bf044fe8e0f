package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A reply to a pull request: an entry anchored at the pull request's ID.
 */
public final class ReviewReply {
    private final @NotNull ReviewEntry entry;

    ReviewReply(@NotNull ReviewEntry entry) {
        this.entry = entry;
    }

    public @NotNull ReviewId getId() {
        return entry.getId();
    }

    public @NotNull Identity getAuthor() {
        return ReviewComment.authorOf(entry);
    }

    public @NotNull String getText() {
        return entry.getContent().getText();
    }

    public @NotNull Date getStamp() {
        return new Date(entry.getContent().getTime());
    }
}
