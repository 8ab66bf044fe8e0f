/*
 * Bitbucket Server hosting provider. It turns a repository's pull requests into commit annotations
 * and refs, and it builds the configuration, view and comment actions. It also supplies comment
 * links, commit URLs and an add-comment flow for commits. Most base-class hooks cast their generic
 * argument to the Bitbucket types and delegate to a protected helper: createConfiguration to
 * createServerConfiguration, applyRemoteUpdate to addEntries, buildComments to collectRefs,
 * createViewModel to createView and createThreadAction to createTask. Commenting is gated on the
 * commit being a pull-request commit: getMenuActions offers AddCommentAction2, which calls
 * startAddComment, which opens a CommentDialog whose callback is AddCommentJob2.
 */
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

public class BitbucketServerRepoProvider extends AbstractHostingReviewProvider implements CommitCommentProvider {

    /**
     * Shared capability set that getCapabilities returns for every instance.
     */
    public static final Capabilities DEFAULTS = new Capabilities(CapabilityFlags.primary(), CapabilityFlags.secondary(), CapabilityFlags.tertiary());
    
    /**
     * Preferences used for the comment editor options, the action factory, entry tasks and the
     * comment requests built by AddCommentJob2.
     */
    final HostingPreferences context4;
    /**
     * Session whose executor runs comment jobs and which supplies the UI context and the session
     * provider for views.
     */
    final ProviderContext session;
    private final HostingProviders store;
    
    public BitbucketServerRepoProvider(@NotNull HostingPreferences context4, @NotNull ConfigCache remoteInfo, @NotNull ProviderContext session, @NotNull HostingProviders store) {
        super("Bitbucket Server", ProviderKind.DEFAULT, HostingProvider.BITBUCKET_SERVER, remoteInfo, context4, session, true);
        this.context4 = context4;
        this.session = session;
        this.store = store;
    }

    protected ServerTreeNode createServerConfiguration(@NotNull BitbucketConfig data, @NotNull RepoKey config, @NotNull CurrentUser options) {
        return new ServerTreeNode(data, config, options);
    }

    @Override
    public RemoteInfo getTypeIcon() {
        return HostingProvider.BITBUCKET_SERVER;
    }

    @Override
    public Capabilities getCapabilities() {
        return DEFAULTS;
    }

    @Override
    protected BitbucketConfig findRepositoryConfig(@NotNull RepoKey config) {
        return ReviewTask.findConfig(config, getPreferences());
    }

    protected void addEntries(@NotNull ServerTreeNode node, @NotNull RepositoryState commit, @NotNull RepoConfig localRepo) {
        // Each pull request adds an annotation at its commit id that points back to this provider,
        // so addRefs can later pick out its own annotations.
        for (PullRequestInfo branch : (Collection<PullRequestInfo>) node.getPullRequests().values()) {
            node.addAnnotation(branch.getCommitId(), new PullRequestAnnotation(branch.getRef(), branch.getCommitId(), this));
        }
    }

    @Override
    public void addRefs(@NotNull NodeCacheEntry commit, @NotNull ChangeListener2 listener) {
        // The pull-request source is added once, whether or not any annotation below matches.
        listener.addSource(getPullRequestSource());
        for (Annotation ref : (Collection<Annotation>) getCommentMap(commit.getEnvironment()).values()) {
            // The identity check skips pull-request annotations created by any other provider
            // instance that share the same comment map.
            if (ref instanceof PullRequestAnnotation && ((PullRequestAnnotation) ref).getProvider() == this) {
                PullRequestAnnotation pullRef = (PullRequestAnnotation) ref;
                RefName ref2 = pullRef.getRefName();
                CommitId sha = pullRef.getCommitId();
                // The label is "#" plus the number parsed from the ref name; for example, a parsed
                // number 12 gives "#12".
                listener.addRef("#" + PullRequestEntry.parseNumber(ref2), sha, getPullRequestSource(), true, ref2);
            }
        }
    }

    protected List collectRefs(@NotNull ServerTreeNode node, @NotNull Map refs, @NotNull Set oldRefs, @NotNull Map updates, @NotNull RefDatabase refDb) {
        List consumedRefs = new ArrayList();
        Set newRefs = new HashSet();
        // Each pull request is wrapped as a PullRequestBranch named by its branch name and handed
        // to addIfNew together with the running set, the update map and the result list.
        for (PullRequestInfo ref : (Collection<PullRequestInfo>) refs.values()) {
            PullRequestBranch data = new PullRequestBranch(ref, ref.getBranchName(), HostingProvider.BITBUCKET_SERVER);
            addIfNew(data, newRefs, updates, consumedRefs);
        }
        // pull request refs are not kept as plain refs
        oldRefs.removeIf((Predicate<RefName>) ref -> ref.getFullName().startsWith("refs/pulls/"));
        // The returned list holds only what addIfNew put into consumedRefs, while oldRefs has been
        // changed in place.
        return consumedRefs;
    }

    @Override
    public boolean isSupported(@NotNull RepoSupport repoData) {
        return repoData instanceof BitbucketRepository;
    }

    public boolean acceptsEvent(@NotNull RemoteTracking event) {
        return false;
    }

    /** Whether a remote of the repository is on the server of a Bitbucket Server account. */
    @Override
    public boolean supportsRemote(@NotNull RemoteTracking remotes) {
        return BitbucketConfigs.pointsTo(remotes, HostingProvider.BITBUCKET_SERVER, store);
    }

    protected ViewModel createView(@NotNull ServerTreeNode node, boolean active, @Nullable Set expanded, @NotNull TaskRunner listener, @NotNull ActionFactory factory, @NotNull HostingPreferences context, @NotNull UiContext uiContext) {
        return new BitbucketReviewPanel(node, active, expanded, listener, factory, context, uiContext, session.getSessionProvider());
    }

    @Override
    protected List collectThreads(Set threads, @NotNull CurrentUser options) {
        List entries = new ArrayList();
        // One CommitTask per group, in the order that sortComments returns.
        for (BitbucketCommentGroup group : (List<BitbucketCommentGroup>) sortComments(threads)) {
            entries.add(new CommitTask(group, options));
        }
        return entries;
    }

    @Override
    public final boolean isEnabled(@NotNull GitEnvironment env, @NotNull CommitId commitId) {
        // A null configuration means no commit is enabled.
        ServerTreeNode conf = (ServerTreeNode) getConfigurationOrWarn(env);
        if (conf == null) {
            return false;
        }
        // A commit is enabled only when it is a key in the pull-request map.
        return conf.getPullRequests().get(commitId) != null;
    }

    @Override
    @Nullable
    public String getCommentLink(@NotNull GitEnvironment env, @NotNull ListEntry item) {
        // Null for inactive environments, non-Bitbucket items or repositories; otherwise commit H
        // and comment key 7 append "commits/H/7" to the repository path.
        if (!isActive(env)) {
            return null;
        }
        if (!(item instanceof CommentItem) || !(((CommentItem) item).getComment() instanceof BitbucketComment)) {
            return null;
        }
        BitbucketComment node = (BitbucketComment) ((CommentItem) item).getComment();
        HostingRepository repo = node.getRoot();
        if (!(repo instanceof BitbucketRepository)) {
            return null;
        }
        String path = "commits/" + node.getCommitId().getHash() + "/" + node.getKey();
        RepoPath url = RepoPath.append(((BitbucketRepository) repo).getPath(), path);
        return url.toPathString();
    }

    @Override
    public boolean startAddComment(@NotNull GitEnvironment env, @NotNull CommitId commitId) {
        ServerTreeNode conf = (ServerTreeNode) getConfigurationOrWarn(env);
        if (conf == null) {
            return false;
        }
        // Without a pull request for this commit, no dialog opens and false is returned, which
        // matches the checks in isEnabled and getMenuActions.
        PullRequestInfo group = (PullRequestInfo) conf.getPullRequests().get(commitId);
        if (group == null) {
            return false;
        }
        UiContext ctx = session.getUiContext();
        // The dialog lists every repository of the provider config; AddCommentJob2 reads its
        // selection and text later, when the callback runs.
        CommentDialog tool = CommentDialog.create(
            new ArrayList(BitbucketConfig.getRepositories(conf.getProviderConfig())),
            "Bitbucket Server",
            context4.getCommentSettings().getEditorOptions().get(),
            ctx);
        // The callback is set after the dialog is created because the job needs a reference to the
        // dialog it reads from.
        tool.setCallback(new AddCommentJob2(this, tool, conf, commitId, ctx));
        return true;
    }

    @Override
    @NotNull
    public List getMenuActions(@NotNull GitEnvironment env, @NotNull Commit entry) {
        ServerTreeNode conf = (ServerTreeNode) getConfigurationOrWarn(env);
        CommitId sha = entry.getId();
        // This is the same pull-request test as isEnabled, plus a null check on the commit id; any
        // other case yields an empty immutable list.
        if (conf != null && sha != null && conf.getPullRequests().get(sha) != null) {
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
        for (HostingRepository repoConfig : ((BitbucketConfig) conf.getProviderConfig()).getRepositories()) {
            RemoteUrl baseUrl = ((BitbucketConfig) conf.getProviderConfig()).getWebUrl();
            // For base URL B and repository path P, the result resolves projects/P/commits/<hash>
            // against B.
            RepoPath urlPath = RepoPath.append(RepoPath.join(RepoPath.of("projects"), ((BitbucketRepository) repoConfig).getPath()), "commits/" + sha.getHash());
            return RemoteUrl.resolve(baseUrl, urlPath).toString();
        }
        // Reached only when the config lists no repositories.
        return null;
    }

    @Override
    public String getIdentifier(@NotNull GitEnvironment env) {
        // The identifier does not depend on the environment.
        return HostingProvider.BITBUCKET_SERVER.getDisplayName(false);
    }

    @Override
    public boolean supportsAccount(@NotNull GitEnvironment env) {
        // An account is supported exactly when the environment is active for this provider.
        return isActive(env);
    }
    
    @Override
    @NotNull
    protected CommentAction createAction(@NotNull DefaultActionFactory repo, @NotNull HostingPreferences ctx, @NotNull ProviderContext session) {
        return new BitbucketPullRequestAction(this, session);
    }

    protected LoggingInit createTask(@NotNull BitbucketCommentGroup group, @NotNull RepoKey conf) {
        // The cast requires every group reaching here to be a BitbucketPullRequestEntry; any other
        // BitbucketCommentGroup throws ClassCastException.
        return new BitbucketEntryAction((BitbucketPullRequestEntry) group, conf, session, getActionFactoryValue(), context4, store);
    }

    @Override
    public boolean handlesUrl(@NotNull GitEnvironment env, @NotNull String message) {
        return false;
    }

    /**
     * Editing and replying are allowed only for Bitbucket comments, and display is allowed only
     * for Bitbucket comment groups.
     */
    @Override
    protected boolean canEdit(@NotNull Comment comment) {
        return comment instanceof BitbucketComment;
    }

    @Override
    protected boolean isVisibleComment(@NotNull CommentNode comment) {
        return comment instanceof BitbucketCommentGroup;
    }

    @Override
    protected boolean canReply(@NotNull Comment thread) {
        return thread instanceof BitbucketComment;
    }

    @Override
    @NotNull
    protected CommentOperationFactory createActionFactory() {
        return new BitbucketServerActionFactory(context4, this);
    }

    @Override
    protected LoggingInit createThreadAction(@NotNull CommentNode group, @NotNull RepoKey conf) {
        // Narrows the group type and delegates to createTask.
        return createTask((BitbucketCommentGroup) group, conf);
    }

    @Override
    protected HostingConfiguration createConfiguration(@NotNull ProviderConfig data, @NotNull RepoKey config, @NotNull CurrentUser options) {
        return createServerConfiguration((BitbucketConfig) data, config, options);
    }

    @Override
    protected ViewModel createViewModel(@NotNull HostingConfiguration node, boolean active, @Nullable Set expanded, @NotNull TaskRunner listener, @NotNull ActionFactory factory, @NotNull HostingPreferences context, @NotNull UiContext uiContext) {
        return createView((ServerTreeNode) node, active, expanded, listener, factory, context, uiContext);
    }

    @Override
    protected void applyRemoteUpdate(@NotNull HostingConfiguration node, @NotNull RepositoryState commit, @NotNull RepoConfig localRepo) {
        addEntries((ServerTreeNode) node, commit, localRepo);
    }

    @Override
    protected List buildComments(@NotNull HostingConfiguration node, @NotNull Map refs, @NotNull Set oldRefs, @NotNull Map updates, @NotNull RefDatabase refDb) {
        return collectRefs((ServerTreeNode) node, refs, oldRefs, updates, refDb);
    }
}
