package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A review comment on a line of a file, shown in the comment thread of that line; a reply knows
 * its parent.
 */
public final class ThreadComment extends VersionComment implements RenderItem, Previewable {
    private @Nullable ThreadComment parent;

    public ThreadComment(@NotNull ReviewComment comment, @NotNull List<String> mentions, boolean own, boolean mentionsMe,
                         boolean editable, @NotNull MentionContext mentionContext) {
        super(comment, mentions, own, mentionsMe, editable, mentionContext);
    }

    public @Nullable RepoPath getPath() {
        return getComment().getPathRef();
    }

    public @Nullable ThreadComment getParent() {
        return parent;
    }

    public void setParent(@Nullable ThreadComment parent) {
        this.parent = parent;
    }
}
