package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A pull request thread of a hosting provider: its header and how it is shown.
 */
public interface CommentNode {
    @NotNull
    CommentHeader getHeader();

    @NotNull
    CommentFlags getFlags();

    /** The repository on the server the pull request belongs to. */
    @NotNull
    HostingRepository getRoot();
}
