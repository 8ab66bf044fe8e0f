package norterex;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A review comment stored in the review database: an entry anchored at a commit, optionally on a
 * line of a file, optionally in reply to another comment. Author name and email, line and parent
 * are attributes of the entry's content.
 */
public final class ReviewComment {
    static final String NAME = "name";
    static final String EMAIL = "email";
    static final String LINE = "line";
    static final String PARENT = "parent";

    private final @NotNull ReviewEntry entry;

    private ReviewComment(@NotNull ReviewEntry entry) {
        this.entry = entry;
    }

    /**
     * Null for entries that are not anchored at a commit (users, pull requests, replies to them).
     */
    public static @Nullable ReviewComment fromEntry(@NotNull ReviewEntry entry) {
        return entry.getAnchor().getCommitId() != null && entry.getAnchor().getRef() == null
                ? new ReviewComment(entry) : null;
    }

    /** The attributes a new comment of this identity on the line (if any) in reply to the parent (if any) carries. */
    static @NotNull Map<String, String> attributes(@NotNull Identity author, @Nullable Integer line, @Nullable ReviewId parent) {
        final Map<String, String> attributes = new java.util.HashMap<>();
        attributes.put(NAME, author.getName());
        attributes.put(EMAIL, author.getEmail());
        if (line != null) {
            attributes.put(LINE, line.toString());
        }
        if (parent != null) {
            attributes.put(PARENT, parent.getValue());
        }
        return attributes;
    }

    static @NotNull Identity authorOf(@NotNull ReviewEntry entry) {
        final Map<String, String> attributes = entry.getContent().getAttributes();
        return new Identity(PathUtils.orEmpty(attributes.get(NAME)), PathUtils.orEmpty(attributes.get(EMAIL)),
                new Date(entry.getContent().getTime()), null, null);
    }

    public @NotNull ReviewEntry getEntry() {
        return entry;
    }

    public @NotNull ReviewId getId() {
        return entry.getId();
    }

    public @NotNull String getText() {
        return entry.getContent().getText();
    }

    public @NotNull Identity getAuthor() {
        return authorOf(entry);
    }

    /** The author of this version when it replaces an earlier one, else null. */
    public @Nullable Identity getLastUpdatedBy() {
        return entry.getContent().getIds().isEmpty() ? null : getAuthor();
    }

    /** The commented line, null for a comment on the whole commit. */
    public @Nullable Integer getLocation() {
        final String line = entry.getContent().getAttributes().get(LINE);
        return line != null ? Integer.valueOf(line) : null;
    }

    public @Nullable RepoPath getPathRef() {
        return entry.getPath();
    }

    public @NotNull ReviewAnchor getCommitRef() {
        return entry.getAnchor();
    }

    public @Nullable ReviewId getParentId() {
        return ReviewId.parse(entry.getContent().getAttributes().get(PARENT));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ReviewComment other && entry.equals(other.entry);
    }

    @Override
    public int hashCode() {
        return entry.hashCode();
    }
}
