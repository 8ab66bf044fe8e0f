package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the windows ask a hosting provider about the commits of a repository: whether its remotes
 * point to the provider's server, the refs of its pull requests, the commit's web page and the
 * actions of a commit's context menu (adding a comment).
 */
public interface CommitCommentProvider {
    /** The kind of the provider (GitHub, GitLab, ...). */
    @NotNull
    RemoteInfo getTypeIcon();

    @NotNull
    Capabilities getCapabilities();

    /** Hands the listener the provider's source and one ref per pull request head of the log. */
    void addRefs(@NotNull NodeCacheEntry entry, @NotNull ChangeListener2 listener);

    /** Whether a remote of the repository points to the provider's server. */
    boolean supportsRemote(@NotNull RemoteTracking remote);

    boolean isEnabled(@NotNull GitEnvironment env, @NotNull CommitId commitId);

    /** The web page of the comment, null when the provider does not know it. */
    @Nullable
    String getCommentLink(@NotNull GitEnvironment env, @NotNull ListEntry comment);

    /** Asks for the text of a comment on the commit and posts it; false when nothing was started. */
    boolean startAddComment(@NotNull GitEnvironment env, @NotNull CommitId commitId);

    /** The actions of the commit's context menu. */
    @NotNull
    List getMenuActions(@NotNull GitEnvironment env, @NotNull Commit commit);

    @Nullable
    String getCommitUrl(@NotNull GitEnvironment env, @NotNull CommitId commitId);

    String getIdentifier(@NotNull GitEnvironment env);

    /** Whether the repository has an account of the provider. */
    boolean supportsAccount(@NotNull GitEnvironment env);

    /** Whether the provider opens the URL itself. */
    boolean handlesUrl(@NotNull GitEnvironment env, @NotNull String url);
}
