/*
 * Declares the calls a repository window makes on a review handler. Most of them take the window's
 * GitEnvironment, or a ReviewActionContext for the ones that act on a user request. Several come
 * in pairs that take the same arguments: hasLine with toggleLine, canEditComment with editComment,
 * canSelectRef with selectRef, deleteComment with deleteComments. Listeners are registered through
 * three separate add methods.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a review handler contributes to a repository window: pull request versions in the log,
 * their rendering in the details, comment rows and threads in the preview, and the actions on
 * comments.
 */
public interface ReviewContributor {
    boolean applyCommentChange(@NotNull CommitGraphLayout layout, boolean active);

    boolean loadPullRequests(@NotNull NodeCacheEntry entry, @NotNull RepoConfig repo, boolean force, boolean active);

    void contributeToRender(@NotNull NodeCacheEntry entry, @NotNull ChangeListener2 store);

    @Nullable LinkAction getActionLinks(@NotNull GitEnvironment environment, @NotNull ReviewItem item);

    @Nullable PullRequestSource getTabFor(@NotNull GitEnvironment environment, @NotNull TabKey key);

    /**
     * Both sets hold ReviewItem instances. The wildcard result lets an implementation return a
     * list of a narrower item type.
     */
    @NotNull List<? extends ReviewItem> getDisplayItems(@NotNull GitEnvironment environment, @NotNull Set<ReviewItem> old,
                                                        @NotNull RefDatabase refs, @NotNull Set<ReviewItem> processing);

    void clearHighlights(@NotNull BranchView view);

    void contributeSelection(@NotNull GitEnvironment environment, @NotNull List<ReviewItem> items, @NotNull ItemCollector collector);

    @NotNull List<ReviewItem> getAllItems(@NotNull GitEnvironment environment);

    /**
     * The comments are looked up by commit alone, with no file or line given.
     */
    @NotNull List<CommentObject> getItemsForLine(@NotNull GitEnvironment environment, @NotNull CommitId commitId);

    void renderLine(@NotNull GitEnvironment environment, @NotNull CommitId commitId, @NotNull MessageSink sink);

    @Nullable String getCommentLink(@NotNull GitEnvironment environment, @NotNull CommentObject object);

    boolean hasLine(@NotNull GitEnvironment environment, @NotNull CommitId commitId);

    boolean toggleLine(@NotNull GitEnvironment environment, @NotNull CommitId commitId);

    @NotNull List<? extends LoggingInit> getRowActions(@NotNull GitEnvironment environment, @NotNull Commit commit);

    /**
     * The list form covers a multi-selection, while deleteComment below takes a single object.
     */
    boolean deleteComments(@NotNull GitEnvironment environment, @NotNull List<CommentObject> comments);

    boolean deleteComment(@NotNull GitEnvironment environment, @NotNull CommentObject object);

    boolean canEditComment(@NotNull GitEnvironment environment, @NotNull CommentObject object);

    boolean editComment(@NotNull GitEnvironment environment, @NotNull CommentObject object);

    void addListener(@NotNull StoreListener listener);

    @NotNull List<? extends Previewable> getPreviewItems(@NotNull FileSelectionSummary summary, @NotNull PreviewHost host);

    boolean renderComment(@NotNull GitEnvironment environment, @NotNull RenderItem item, @NotNull MessageSink sink);

    boolean addCommentActions(@NotNull ReviewActionContext context, @NotNull RenderItem item, @NotNull MenuModel menu);

    /**
     * Unlike addCommentActions, this takes an untyped selection, an int line and a flag, and
     * shares the ReviewActionContext and MenuModel with it.
     */
    boolean addPreviewActions(@NotNull ReviewActionContext context, @NotNull Object selection, int line,
                              @NotNull MenuModel menu, boolean flag);

    /**
     * Only the environment is annotated, so item and gc carry no non-null contract here. The paint
     * position is a y coordinate with a width.
     */
    boolean paintComment(@NotNull GitEnvironment environment, int y, int width, RenderItem item, GC gc);

    boolean openComment(@NotNull ReviewActionContext context, @NotNull RenderItem item);

    boolean supportsPreview(@NotNull GitEnvironment environment, @NotNull PreviewHost host);

    /**
     * The result is not annotated, so callers cannot rely on it being non-null.
     */
    String getItemTypeName(@NotNull GitEnvironment environment);

    boolean isLoaded(@NotNull GitEnvironment environment);

    /**
     * The fallback ref may be null, the preferred one may not. This query takes an environment,
     * while selectRef below needs the full action context.
     */
    boolean canSelectRef(@NotNull GitEnvironment environment, @NotNull RefName preferred, @Nullable RefName fallback);

    boolean selectRef(@NotNull ReviewActionContext context, @NotNull RefName preferred, @Nullable RefName fallback);

    void contributeMenuItems(@NotNull ReviewActionContext context, @NotNull List<ContributionEntry<FilePath>> paths,
                             @NotNull MenuModel model, @NotNull MenuOptions options);

    @Nullable List<ReviewItem> getTooltipItems(@NotNull ReviewActionContext context, @NotNull Commit commit);

    @Nullable String getCommitUrl(@NotNull GitEnvironment context, @NotNull CommitId commitId);

    boolean handleLink(@NotNull GitEnvironment environment, @NotNull String linkUri);

    boolean isActive(@NotNull GitEnvironment environment);

    /**
     * Unlike addListener, the parameter here has no non-null annotation; the same holds for
     * addSecondaryListener.
     */
    void addChangeListener(StoreListener listener);

    void addSecondaryListener(StoreListener listener);
}
