/*
 * Holds a review comment together with flags its creator worked out: whether it is the user's own,
 * whether it mentions the user, and whether it may be edited. The view reads these through the
 * getters, and the text is drawn by handing it to the mention context.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A review comment on a whole commit, as shown in the commit's details.
 */
public class VersionComment implements CommentRef, ReviewItem {
    private final @NotNull ReviewComment comment;
    private final @NotNull List<String> mentions;
    /**
     * own backs both isOwn and hasUnderline, so the two always agree.
     */
    private final boolean own;
    private final boolean mentionsMe;
    private final boolean editable;
    private final @NotNull MentionContext mentionContext;

    public VersionComment(@NotNull ReviewComment comment, @NotNull List<String> mentions, boolean own, boolean mentionsMe,
                          boolean editable, @NotNull MentionContext mentionContext) {
        this.comment = comment;
        this.mentions = mentions;
        this.own = own;
        this.mentionsMe = mentionsMe;
        this.editable = editable;
        this.mentionContext = mentionContext;
    }

    @Override
    public @NotNull ReviewComment getComment() {
        return comment;
    }

    /** The names of the users the comment mentions. */
    public @NotNull List<String> getMentions() {
        return mentions;
    }

    public boolean isOwn() {
        return own;
    }

    public boolean isEditable() {
        return editable;
    }

    /** The comment mentions the current user. */
    public boolean isHighlighted() {
        return mentionsMe;
    }

    /** Own comments are underlined. */
    public boolean hasUnderline() {
        return own;
    }

    public @NotNull CommitId getCommitId() {
        // Reads the commit id from the comment's commit ref and casts it to CommitId.
        return (CommitId) Assertions.notNull(comment.getCommitRef().getCommitId());
    }

    public void render(@NotNull MessageSink sink) {
        // The raw comment text goes to the mention context, which writes it into the sink.
        mentionContext.render(comment.getText(), sink);
    }
}
