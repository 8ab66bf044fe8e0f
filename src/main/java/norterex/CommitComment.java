package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A comment on a whole commit, shown in the commit's details.
 */
public interface CommitComment {
    @NotNull
    Comment getComment();

    void render(@NotNull MessageSink sink);
}
