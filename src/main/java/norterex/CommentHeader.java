package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What identifies a pull request thread: its key (ID and sort order), label, source branch and the
 * ref its head is shown under.
 */
public interface CommentHeader {
    @NotNull
    CommentOrder getKey();

    @Nullable
    String getLabel();

    @NotNull
    RemoteLookup getSourceBranch();

    @NotNull
    RefName getRefName();

    /** The web page of the pull request. */
    @NotNull
    String getUrl();

    /** The web page of the pull request's changes. */
    @NotNull
    String getChangesUrl();
}
