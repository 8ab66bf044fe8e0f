package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a hosting provider contributes to a repository window: its pull requests in the log and
 * the branch tree, and the pull request actions.
 */
public interface ReviewProvider {
    @NotNull
    ReviewProvider asReviewProvider(@NotNull GitEnvironment repository);

    boolean isEnabledFor(@NotNull GitEnvironment repository);

    /** Takes over the laid-out log; true when the provider gives status for it. */
    boolean applyCommentEdit(@NotNull CommitGraphLayout layout, boolean recentlyFetched);

    /** Takes over the refreshed repository; true when the provider gives status for it. */
    boolean commitChange(@NotNull RepositoryState state, @NotNull RepoConfig repository, boolean first, boolean up2Date)
            throws GitException;

    @NotNull
    List listComments(@NotNull GitEnvironment repository, @NotNull Set refNames, @NotNull RefDatabase refDatabase,
                      @NotNull Set cachedEntries);

    void refreshComments(@NotNull BranchSnapshot snapshot);

    @Nullable
    PullRequestSource getRemoteSource(@NotNull GitEnvironment repository, @NotNull RemoteSource source);

    @Nullable
    FileRef getBrowserUrl(@NotNull GitEnvironment repository, @NotNull NodeEntry entry);

    void renderItem(@NotNull GitEnvironment repository, @NotNull List entries, @NotNull ReviewTreeSink collector);

    void addChangeListener(@NotNull StoreListener listener);

    boolean canCreateThread(@NotNull GitEnvironment repository, @NotNull RefName branch, @Nullable RefName upstream);

    boolean createComparisonAction(@NotNull RepoKey key, @NotNull RefName branch, @Nullable RefName upstream);

    @Nullable
    List getContextMenuActions(@NotNull RepoKey key, @NotNull Commit commit);

    void populateMenu(@NotNull RepoKey key, @NotNull List items, @NotNull MenuModel menu, @NotNull MenuContext context);
}
