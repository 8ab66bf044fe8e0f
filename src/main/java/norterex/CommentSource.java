/*
 * Declares, for one hosting provider, the calls made about comments: listing them for a repository
 * or one commit, writing them into a message sink, drawing one at a given y and width with an SWT
 * GC, offering their menu actions, and editing or deleting one item or a group.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * The comments a hosting provider shows: in the commit details, the comment list and the diff
 * preview, with the actions to add, edit, reply to and delete them.
 */
public interface CommentSource {
    /**
     * The lists are raw, so callers have to check each element's type before using it.
     */
    @NotNull
    List getComments(@NotNull GitEnvironment repository);

    @NotNull
    List getCommentItems(@NotNull GitEnvironment repository, @NotNull CommitId commitId);

    void renderComments(@NotNull GitEnvironment repository, @NotNull CommitId commitId, @NotNull MessageSink builder);

    boolean deleteComment(@NotNull GitEnvironment repository, @NotNull ListEntry item);

    boolean canEditItem(@NotNull GitEnvironment repository, @NotNull ListEntry item);

    boolean editComment(@NotNull GitEnvironment repository, @NotNull ListEntry item);

    boolean deleteCommentGroup(@NotNull GitEnvironment repository, @NotNull List items);

    @NotNull
    List getRowComments(@NotNull RowRef rowRef, @NotNull DiffSide side);

    boolean isRenderable(@NotNull GitEnvironment repository, @NotNull RenderItem item, @NotNull MessageSink builder);

    boolean addCommentActions(@NotNull RepoKey key, @NotNull RenderItem item, @NotNull MenuModel menu);

    boolean renderItem(@NotNull GitEnvironment repository, int y, int width, RenderItem item, GC gc);

    boolean isRenderable(@NotNull RepoKey key, @NotNull RenderItem item);

    boolean addCreateAction(@NotNull RepoKey key, @NotNull Object selection, int line, @NotNull MenuModel menu,
                            boolean enableAlways);

    boolean canComment(@NotNull GitEnvironment repository, @NotNull DiffSide side);
}
