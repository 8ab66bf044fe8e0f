package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketServerRepoProvider extends AbstractHostingReviewProvider {

    /**
     * One shared settings instance, returned by getSettings for every provider.
     */
    public static final HostingSettings DEFAULTS = new HostingSettings(GlobalSettings.serverDefault(), GlobalSettings.projectDefault(), GlobalSettings.repositoryDefault());
    
    final ServiceContext context4;
    final ServerSession session;
    private final ConfigNode store;
    
    public BitbucketServerRepoProvider(@NotNull ServiceContext context4, @NotNull RemoteInfo remoteInfo, @NotNull ServerSession session, @NotNull ConfigNode store) {
        super("Bitbucket Server", BitbucketServerDescriptor.INSTANCE, BitbucketServerType.INSTANCE, remoteInfo, context4, session, true);
        this.context4 = context4;
        this.session = session;
        this.store = store;
    }

    protected ServerTreeNode createServerConfiguration(@NotNull BitbucketServerConfig data, @NotNull ConnectionConfig config, @NotNull DisplayOptions options) {
        return new ServerTreeNode(data, config, options);
    }

    @Override
    public HostingType getBaseType() {
        return BitbucketServerType.INSTANCE;
    }

    @Override
    public HostingSettings getSettings() {
        return DEFAULTS;
    }

    @Override
    protected BitbucketServerConfig findRepositoryConfig(@NotNull ConnectionConfig config) {
        return ReviewTask.findConfig(config, getPreferences());
    }

    /**
     * Each pull request adds a ref at its head commit; commit and localRepo are not used.
     */
    protected void addEntries(@NotNull ServerTreeNode node, @NotNull Commit commit, @NotNull RepoConfig localRepo) {
        for (PullRequestInfo branch : (Collection<PullRequestInfo>) node.getPullRequests().values()) {
            node.addRef(branch.getHeadCommit(), new PullRequestRef(branch.getRef(), branch.getHeadCommit(), this));
        }
    }

    @Override
    public void writeReviewEntries(@NotNull Commit commit, @NotNull ChangeListener2 listener) {
        listener.addSource(getPullRequestSource());
        // The map may hold refs from other providers, so only refs created by this very instance
        // are written.
        for (ReviewRef ref : (Collection<ReviewRef>) getCommentMap(commit.getAuthorInfo()).values()) {
            if (ref instanceof PullRequestRef && ((PullRequestRef) ref).getProvider() == this) {
                PullRequestRef pullRef = (PullRequestRef) ref;
                RefName ref2 = pullRef.getRef();
                CommitId sha = pullRef.getCommit();
                listener.addRef(RefLabels.labelOf(ref2), sha, getPullRequestSource(), true, ref2);
            }
        }
    }

    /**
     * Mutates oldRefs in place, so the caller sees the removals; returns only the refs that
     * addIfNew consumed.
     */
    protected List collectRefs(@NotNull ServerTreeNode node, @NotNull Map refs, @NotNull Set oldRefs, @NotNull Map updates, @NotNull RefDatabase refDb) {
        List consumedRefs = new ArrayList();
        Set newRefs = new HashSet();
        for (PullRequestInfo ref : (Collection<PullRequestInfo>) refs.values()) {
            PullRequestEntry data = new PullRequestEntry(ref, ref.getBaseRef(), BitbucketServerType.INSTANCE);
            addIfNew(data, newRefs, updates, consumedRefs);
        }
        // pull request refs are not kept as plain refs
        oldRefs.removeIf((Predicate<RefName>) ref -> ref.getFullName().startsWith("refs/pulls/"));
        return consumedRefs;
    }

    @Override
    public boolean isSupported(@NotNull HostingRepository repoData) {
        return repoData instanceof BitbucketRepository;
    }

    @Override
    public boolean acceptsEvent(@NotNull RemoteTracking event) {
        // Remote settings events are never handled by this provider.
        return false;
    }

    protected ReviewView createView(@NotNull ServerTreeNode node, boolean active, @Nullable Set expanded, @NotNull ReviewListener listener, @NotNull ViewFactory factory, @NotNull ServiceContext context, @NotNull UiContext uiContext) {
        return new BitbucketServerView(node, active, expanded, listener, factory, context, uiContext);
    }

    @Override
    protected List collectThreads(Set threads, @NotNull DisplayOptions options) {
        List entries = new ArrayList();
        for (BitbucketCommentGroup group : (List<BitbucketCommentGroup>) getThreadGroups(threads)) {
            entries.add(new CommitTask(group, options));
        }
        return entries;
    }

    /**
     * False when no configuration exists or the commit belongs to no comment group.
     */
    @Override
    public final boolean isCommitReviewable(@NotNull GitEnvironment env, @NotNull CommitId commitId) {
        ServerTreeNode conf = (ServerTreeNode) getConfigurationOrWarn(env);
        if (conf == null) {
            return false;
        }
        return HostingTreeNode.findGroup(commitId, conf) != null;
    }

    @Override
    @Nullable
    public String getLinkUrl(@NotNull GitEnvironment env, @NotNull ReviewItem item) {
        // Null for inactive environments, non-Bitbucket items or repositories; otherwise owner key
        // "P" and item id 7 append "P/7" to the repository path.
        if (!isActive(env)) {
            return null;
        }
        if (!(item instanceof BitbucketReviewItem)) {
            return null;
        }
        BitbucketReviewItem node = (BitbucketReviewItem) item;
        HostingRepository repo = node.getRepository();
        if (!(repo instanceof BitbucketRepository)) {
            return null;
        }
        PullRequestLocation branch = node.getEntry().getLocation();
        String path = branch.getOwner().getKey() + "/" + branch.getItemId();
        RepoPath url = RepoPath.append(((BitbucketRepository) repo).getPath(), path);
        return url.toPathString();
    }

    /**
     * Returns true as soon as the dialog is wired up; the comment is posted later by the callback,
     * not here.
     */
    @Override
    public boolean startBatch(@NotNull GitEnvironment env, @NotNull CommitId commitId) {
        ServerTreeNode conf = (ServerTreeNode) getConfigurationOrWarn(env);
        if (conf == null) {
            return false;
        }
        BitbucketCommentGroup group = (BitbucketCommentGroup) HostingTreeNode.findGroup(commitId, conf);
        if (group == null) {
            return false;
        }
        // The frame comes from the active window, so a window must be open when this runs.
        UiContext ctx = session.getUiContext();
        CommentDialog tool = CommentDialog.create(
            new ArrayList(BitbucketServerConfig.collectRepositories(conf.getConfig())),
            "Bitbucket Server",
            context4.getWindowManager().getActiveWindow().getFrame(),
            ctx);
        tool.setCallback(new AddCommentJob2(this, tool, conf, commitId, ctx));
        return true;
    }

    @Override
    @NotNull
    public List getActions(@NotNull GitEnvironment env, @NotNull CommitRecord entry) {
        // Same check as isCommitReviewable, plus a null commit id, which yields no actions.
        ServerTreeNode conf = (ServerTreeNode) getConfigurationOrWarn(env);
        CommitId sha = entry.getCommitId();
        if (conf != null && sha != null && HostingTreeNode.findGroup(sha, conf) != null) {
            List result = Collections.singletonList(new AddCommentAction2(
                this,
                Messages.text("Add Bitbucket Server Comment"),
                conf,
                sha));
            return result;
        }
        List result = Collections.emptyList();
        return result;
    }

    @Override
    @Nullable
    public synchronized String getCommitUrl(@NotNull GitEnvironment env, @NotNull CommitId sha) {
        ServerTreeNode conf = (ServerTreeNode) getConfigurationOrWarn(env);
        if (conf == null) {
            return null;
        }
        // only the first configured repository is used
        for (RepositoryBinding repoConfig : (Iterable<RepositoryBinding>) ((BitbucketServerConfig) conf.getConfig()).getRepositories()) {
            RemoteUrl baseUrl = ((BitbucketServerHost) repoConfig.getHost()).getUrl();
            // For repository path P and hash H the host URL is resolved with projects/P/commits/H.
            RepoPath urlPath = RepoPath.append(RepoPath.join(RepoPath.of("projects"), ((BitbucketRepository) repoConfig.getRepository()).getPath()), "commits/" + sha.getHash());
            return RemoteUrl.resolve(baseUrl, urlPath).toString();
        }
        // Reached only when the configuration lists no repositories.
        return null;
    }

    @Override
    public String getTitle(@NotNull GitEnvironment env) {
        return BitbucketServerType.INSTANCE.getDisplayName();
    }

    @Override
    public boolean isAvailable(@NotNull GitEnvironment env) {
        return isActive(env);
    }
    
    @Override
    @NotNull
    protected ServerAction createAction(@NotNull ServerEntry repo, @NotNull ServiceContext ctx, @NotNull ServerSession session) {
        return new BitbucketServerAction(repo, ctx, session);
    }

    /**
     * Each task gets the current action factory together with the session, context and store held
     * here.
     */
    protected LoggingInit createTask(@NotNull BitbucketCommentGroup group, @NotNull ConnectionConfig conf) {
        return new BitbucketCommentTask(group, conf, session, getActionFactoryValue(), context4, store);
    }

    @Override
    public boolean acceptsText(@NotNull GitEnvironment env, @NotNull String message) {
        // Commit message text never triggers this provider.
        return false;
    }

    @Override
    protected boolean canEdit(@NotNull HostingComment comment) {
        return comment instanceof BitbucketComment;
    }

    @Override
    protected boolean isVisibleComment(@NotNull CommentGroup comment) {
        return comment instanceof BitbucketCommentGroup;
    }

    /**
     * Replies are allowed only on Bitbucket comments.
     */
    @Override
    protected boolean canReply(@NotNull HostingComment thread) {
        return thread instanceof BitbucketComment;
    }

    @Override
    @NotNull
    protected ReviewActionFactory createActionFactory() {
        return new BitbucketServerActionFactory(context4, this);
    }

    /**
     * These bridge methods cast to the Bitbucket Server types; any other type throws
     * ClassCastException.
     */
    @Override
    protected LoggingInit createThreadAction(@NotNull CommentGroup group, @NotNull ConnectionConfig conf) {
        return createTask((BitbucketCommentGroup) group, conf);
    }

    @Override
    protected HostingTreeNode createConfiguration(@NotNull HostingConfig data, @NotNull ConnectionConfig config, @NotNull DisplayOptions options) {
        return createServerConfiguration((BitbucketServerConfig) data, config, options);
    }

    @Override
    protected ReviewView createViewModel(@NotNull HostingTreeNode node, boolean active, @Nullable Set expanded, @NotNull ReviewListener listener, @NotNull ViewFactory factory, @NotNull ServiceContext context, @NotNull UiContext uiContext) {
        return createView((ServerTreeNode) node, active, expanded, listener, factory, context, uiContext);
    }

    @Override
    protected void applyRemoteUpdate(@NotNull HostingTreeNode node, @NotNull Commit commit, @NotNull RepoConfig localRepo) {
        addEntries((ServerTreeNode) node, commit, localRepo);
    }

    @Override
    protected List buildComments(@NotNull HostingTreeNode node, @NotNull Map refs, @NotNull Set oldRefs, @NotNull Map updates, @NotNull RefDatabase refDb) {
        return collectRefs((ServerTreeNode) node, refs, oldRefs, updates, refDb);
    }
}
