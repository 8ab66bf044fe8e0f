package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a hosting provider knows about one repository: its provider config and key, the remotes of
 * the repository, and the pull request threads and comments read from the server. Providers
 * subclass it and fill in the data with {@link #setData}; the provider is told of each change.
 */
public abstract class HostingConfiguration {
    private final @NotNull ProviderConfig providerConfig;
    private final @NotNull RepoKey repoKey;
    protected final @NotNull CurrentUser user;
    private @Nullable AbstractHostingReviewProvider provider;
    private @Nullable RemoteTracking remoteSettings;
    private @NotNull Set<CommitId> shownCommits = Collections.emptySet();
    private @Nullable Set<CommentNode> threads;
    private @NotNull Map reviewMap = Collections.emptyMap();
    private @Nullable Map<CommitId, List<CommitComment>> commitComments;
    private @Nullable CommentMultiMap lineComments;
    private @NotNull Map commentMap = Collections.emptyMap();
    private @NotNull Map<CommitId, PullRequestInfo> pullRequests = Collections.emptyMap();

    protected HostingConfiguration(@NotNull ProviderConfig providerConfig, @NotNull RepoKey repoKey, @NotNull CurrentUser user) {
        this.providerConfig = providerConfig;
        this.repoKey = repoKey;
        this.user = user;
    }

    public @NotNull ProviderConfig getProviderConfig() {
        return providerConfig;
    }

    public @NotNull RepoKey getRepoKey() {
        return repoKey;
    }

    void setProvider(@NotNull AbstractHostingReviewProvider provider) {
        this.provider = provider;
    }

    /** Reads the remotes of the repository; the configuration is enabled from then on. */
    public void initialize(@NotNull BranchSnapshot snapshot, @NotNull RepoConfig repository) {
        final RemoteTracking remotes = RemoteTracking.loadFrom(repository, new FsCheckedRepositoryValidator(ValidationMode.DEFAULT));
        synchronized (this) {
            this.remoteSettings = remotes;
        }
    }

    public synchronized boolean isEnabled() {
        return remoteSettings != null;
    }

    public synchronized @Nullable RemoteTracking getRemoteSettings() {
        return remoteSettings;
    }

    /** Takes over the commits the laid-out log shows. */
    public void update(@NotNull CommitGraphLayout layout) {
        final Set<CommitId> ids = new HashSet<>();
        for (Object commit : layout.getCommitList()) {
            ids.add(((Commit) commit).getId());
        }
        synchronized (this) {
            shownCommits = ids;
        }
    }

    public synchronized @NotNull Set<CommitId> getShownCommits() {
        return shownCommits;
    }

    /** Starts with the data of the configuration this one replaces, until new data is read. */
    public void copyFrom(@NotNull HostingConfiguration previous) {
        synchronized (previous) {
            synchronized (this) {
                threads = previous.threads;
                reviewMap = previous.reviewMap;
                commitComments = previous.commitComments;
                lineComments = previous.lineComments;
                commentMap = previous.commentMap;
                shownCommits = previous.shownCommits;
                pullRequests = previous.pullRequests;
            }
        }
    }

    /** Replaces the data read from the server and tells the provider. */
    protected void setData(@Nullable Set<CommentNode> threads, @NotNull Map reviewMap,
                           @Nullable Map<CommitId, List<CommitComment>> commitComments, @Nullable CommentMultiMap lineComments,
                           @NotNull Map commentMap) {
        final AbstractHostingReviewProvider provider;
        synchronized (this) {
            this.threads = threads;
            this.reviewMap = reviewMap;
            this.commitComments = commitComments;
            this.lineComments = lineComments;
            this.commentMap = commentMap;
            provider = this.provider;
        }
        if (provider != null) {
            provider.onConfigurationChanged(this);
        }
    }

    /** The pull request threads, null before they were read. */
    public synchronized @Nullable Set<CommentNode> getThreads() {
        return threads;
    }

    /** The pull request entries of the branch tree by key. */
    public synchronized @NotNull Map getReviewMap() {
        return reviewMap;
    }

    public synchronized @Nullable Map<CommitId, List<CommitComment>> getCommitComments() {
        return commitComments;
    }

    public synchronized @Nullable CommentMultiMap getLineComments() {
        return lineComments;
    }

    /** The pull requests by the commit of their head. */
    public synchronized @NotNull Map getCommentMap() {
        return commentMap;
    }

    /** The open pull requests read from the server, by the commit of their head. */
    public synchronized @NotNull Map getPullRequests() {
        return pullRequests;
    }

    /** Replaces the pull requests read from the server and tells the provider. */
    protected void setPullRequests(@NotNull Map<CommitId, PullRequestInfo> pullRequests) {
        final AbstractHostingReviewProvider provider;
        synchronized (this) {
            this.pullRequests = pullRequests;
            provider = this.provider;
        }
        if (provider != null) {
            provider.onConfigurationChanged(this);
        }
    }

    /** Marks the commit in the comment map, e.g. as the head of a pull request. */
    public synchronized void addAnnotation(@NotNull CommitId commitId, @NotNull Annotation annotation) {
        final Map annotations = new java.util.HashMap(commentMap);
        annotations.put(commitId, annotation);
        commentMap = annotations;
    }

    /**
     * Groups the commit-level comments among those read from the server by commit, each with the
     * account of its repository (repositoryToAccount).
     */
    @Nullable
    protected abstract Map groupComments(@NotNull Collection comments, Map repositoryToAccount, @NotNull CurrentUser user);

    /** Places the line comments among those read from the server at the lines of the commits' files. */
    @Nullable
    protected abstract CommentMultiMap collectComments(@NotNull Collection comments, Map repositoryToAccount,
                                                       @NotNull GitEnvironment repository, @NotNull SessionProvider sessionProvider,
                                                       @NotNull CurrentUser user) throws GitException;
}
