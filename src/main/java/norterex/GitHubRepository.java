/*
 * Plugs GitHub into the hosting review framework. Its overrides build per-repository
 * GitHubCommentCollection configurations and fetch view models, and they turn pull request entries
 * into annotations and refs. They also supply the commit menu action for adding a comment. Adding
 * a comment runs from GitHubCommentAction through startAddComment, which creates a CommentDialog
 * whose callback is an AddCommentJob. Several overrides cast the HostingConfiguration they receive
 * to GitHubCommentCollection, so they rely on createConfiguration having produced it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubRepository extends AbstractHostingReviewProvider implements CommitCommentProvider
{
	/**
	 * Shared by every instance and returned as is by getCapabilities.
	 */
	public static final Capabilities capabilities = new Capabilities(
			CapabilityFlags.primary(), CapabilityFlags.secondary(), CapabilityFlags.tertiary());

	final HostingPreferences context;
	final ProviderContext accounts;

	/**
	 * Both stores are only handed on to each GitHubCommitTask that createCommitTask builds.
	 */
	private final ReviewContext pullRequestStore;
	private final ReviewContext reviewStore;

	/**
	 * Matches when the formatted URL of any remote contains "github" in any letter case, anywhere
	 * in the string. Remotes whose URL formats to null are skipped, and no remotes at all gives
	 * false.
	 */
	public static boolean hasGitHubRemote(@NotNull final RemoteTracking remote)
	{
		for (RefSettings refSettings : (List<RefSettings>) remote.getRemotes()) {
			String s = refSettings.getUrl().format(false);
			if (s == null) {
				continue;
			}
			if (s.toLowerCase().contains("github")) {
				return true;
			}
		}
		return false;
	}

	public GitHubRepository(@NotNull final HostingPreferences context, @NotNull final ConfigCache providerContext,
	                        @NotNull final ProviderContext accounts, @NotNull final ReviewContext pullRequestStore,
	                        @NotNull final ReviewContext reviewStore)
	{
		super("GitHub", ProviderKind.DEFAULT, HostingProvider.GITHUB,
				providerContext, context, accounts, false);
		this.context = context;
		this.accounts = accounts;
		this.pullRequestStore = pullRequestStore;
		this.reviewStore = reviewStore;
	}

	/**
	 * The factory behind createConfiguration; a subclass can override it to return its own
	 * collection type.
	 */
	protected GitHubCommentCollection newCollection(@NotNull final GitHubRepoData repository,
	                                                @NotNull final RepoKey config,
	                                                @NotNull final CurrentUser executor)
	{
		return new GitHubCommentCollection(repository, config, executor);
	}

	@Override
	public RemoteInfo getTypeIcon()
	{
		return HostingProvider.GITHUB;
	}

	@Override
	public Capabilities getCapabilities()
	{
		return capabilities;
	}

	@Override
	protected GitHubRepoData findRepositoryConfig(@NotNull final RepoKey config)
	{
		return GitHubRepoFactory.forConfig(config, getPreferences());
	}

	/**
	 * Adds one PullRequestAnnotation per pull request entry, placed at that entry's commit.
	 */
	protected void addReviewEntries(@NotNull final GitHubCommentCollection comments, @NotNull RepositoryState node, @NotNull RepoConfig repository)
	{
		for (PullRequestEntry pullRequest : (Collection<PullRequestEntry>) comments.getPullRequests().values()) {
			CommitId commitId = pullRequest.getCommitId();
			comments.addAnnotation(commitId, new PullRequestAnnotation(pullRequest.getRef(), commitId, this));
		}
	}

	@Override
	public void addRefs(@NotNull NodeCacheEntry nodeCacheEntry, @NotNull ChangeListener2 changeListener2)
	{
		changeListener2.addSource(getPullRequestSource());
		// Only pull request annotations owned by this provider become refs, each under the short
		// form of its ref name and pointing at its commit.
		for (Annotation annotation : (Collection<Annotation>) getCommentMap(nodeCacheEntry.getEnvironment()).values()) {
			if (!(annotation instanceof PullRequestAnnotation)) {
				continue;
			}
			PullRequestAnnotation gitHubCommentAnnotation = (PullRequestAnnotation) annotation;
			if (gitHubCommentAnnotation.getProvider() != this) {
				continue;
			}
			RefName refName = gitHubCommentAnnotation.getRefName();
			CommitId commitId = gitHubCommentAnnotation.getCommitId();
			changeListener2.addRef(RefNames.getShortName(refName), commitId, getPullRequestSource(),
					true, refName);
		}
	}

	protected List collectPullRequests(@NotNull GitHubCommentCollection comments,
	                                   @NotNull final Map repositoryToAccount,
	                                   @NotNull final Set refNames,
	                                   @NotNull final Map commitToRef,
	                                   @NotNull RefDatabase refDatabase)
	{
		final List infos = new ArrayList<>();
		// One set is shared by all entries of this call, so each addIfNew call sees what the
		// earlier ones added.
		Set usedRepositories = new HashSet<>();
		// Each value of repositoryToAccount is cast to PullRequestEntry and offered to addIfNew as
		// a branch.
		for (PullRequestEntry pullRequestEntry : (Collection<PullRequestEntry>) repositoryToAccount.values()) {
			addIfNew(new PullRequestBranch(pullRequestEntry, pullRequestEntry.getMetadata(), HostingProvider.GITHUB),
					usedRepositories, commitToRef, infos);
		}
		// Drops every ref name starting with refs/pulls/ from the caller's set, so the set passed
		// in must be modifiable.
		refNames.removeIf((Predicate<RefName>) ref -> ref.getName().startsWith("refs/pulls/"));
		return infos;
	}

	@Override
	public boolean isSupported(@NotNull final RepoSupport repository)
	{
		return repository instanceof GitHubRepoRef;
	}

	@Override
	public boolean supportsRemote(@NotNull final RemoteTracking remote)
	{
		return hasGitHubRemote(remote);
	}

	protected ViewModel createFetchTask(@NotNull final GitHubCommentCollection collection,
	                                          final boolean background,
	                                          @Nullable final Set newChanges, @NotNull final TaskRunner sessionProvider,
	                                          @NotNull final ActionFactory commentListener, @NotNull final HostingPreferences context,
	                                          @NotNull final UiContext uiContext)
	{
		return new GitHubViewModel(collection, background, newChanges,
				sessionProvider, commentListener, context, uiContext, accounts.getSessionProvider());
	}

	protected LoggingInit createCommitTask(@NotNull final CommitReviewItem newComment,
	                                  @NotNull final RepoKey config)
	{
		// A closed pull request gets no task and null is returned, which createThreadAction passes
		// on unchanged.
		if (((PullRequestInfo) newComment.getPullRequest()).isClosed()) {
			return null;
		}
		return new GitHubCommitTask(newComment, config, accounts, getActionFactoryValue(), context, pullRequestStore, reviewStore);
	}

	@Override
	protected LoggingInit createThreadAction(@NotNull CommentNode thread, @NotNull RepoKey config)
	{
		return createCommitTask((CommitReviewItem) thread, config);
	}

	@Override
	protected final List collectThreads(final Set items, @NotNull final CurrentUser taskExecutor)
	{
		final List threads = new ArrayList();
		// One CommitThreadItem per item, in the order sortComments gives.
		for (CommitReviewItem item : (List<CommitReviewItem>) sortComments(items))
			threads.add(new CommitThreadItem(item, taskExecutor));
		return threads;
	}

	@Override
	public final boolean isEnabled(@NotNull final GitEnvironment env, @NotNull final CommitId commitId)
	{
		// commitId is not consulted; every commit is enabled whenever the provider is active for
		// the environment.
		return isActive(env);
	}

	@Override
	@Nullable
	public String getCommentLink(@NotNull final GitEnvironment env, @NotNull final ListEntry comment)
	{
		// Returns null unless the provider is active, the item is a CommentItem and its comment's
		// root is a GitHubRepoRef.
		if (!isActive(env))
			return null;
		if (!(comment instanceof CommentItem))
			return null;
		final CommentItem commentItem = (CommentItem)comment;
		final HostingRepository repository = commentItem.getComment().getRoot();
		if (!(repository instanceof GitHubRepoRef))
			return null;
		final RepoCoordinates coordinates = RepoCoordinates.of(commentItem.getComment());
		// The link is the repo base path followed by the kind's segment and the number, so number
		// 42 gives base path, then segment, then 42. Only the path is returned, with no host.
		RepoPath repoPath = RepoPath.append(((GitHubRepoRef)repository).getBasePath(), coordinates.getKind().getPathSegment() + "/" + coordinates.getNumber());
		return repoPath.getPath();
	}

	@Override
	public boolean startAddComment(@NotNull final GitEnvironment env, @NotNull final CommitId commitId)
	{
		// Returns false when the environment has no GitHub configuration. Otherwise it creates a
		// dialog listing the configured repo refs, and the posting happens later in
		// AddCommentJob.run.
		GitHubCommentCollection collection = (GitHubCommentCollection) getConfigurationOrWarn(env);
		if (collection == null) {
			return false;
		}

		UiContext uiContext = accounts.getUiContext();
		final CommentDialog job = CommentDialog.create(new ArrayList(GitHubRepoData.getRepoRefs(collection.getProviderConfig())),
				"GitHub", uiContext, uiContext);
		job.setCallback(new AddCommentJob(this, job, collection, commitId, uiContext));
		return true;
	}

	@Override
	@NotNull
	public List getMenuActions(@NotNull final GitEnvironment env, @NotNull final Commit commit)
	{
		final GitHubCommentCollection collection = (GitHubCommentCollection) getConfigurationOrWarn(env);
		final CommitId id = commit.getCommitId();
		// No action is offered without a configuration or when the commit has no id.
		if (collection != null && id != null) {
			return Collections.singletonList(
			  new GitHubCommentAction(this, Messages.translate("Add GitHub Comment"), collection, id));
		}
		return Collections.emptyList();
	}

	@Override
	@Nullable
	public synchronized String getCommitUrl(@NotNull final GitEnvironment env, @NotNull final CommitId commitId)
	{
		final GitHubCommentCollection collection = (GitHubCommentCollection) getConfigurationOrWarn(env);
		if (collection == null) {
			return null;
		}

		// Only the first configured entry is used, and the result is null when there are none.
		final Iterator iterator = ((GitHubRepoData)collection.getProviderConfig()).getEntries().iterator();
		if (iterator.hasNext()) {
			final HostingEntry hostingEntry = (HostingEntry) iterator.next();
			final CredentialEntry credentialEntry = (CredentialEntry) hostingEntry.getCredentials();
			// The credential's server URL wins when set; otherwise the web URL for the
			// credential's host is used. Either is resolved with base path plus commit/ and the
			// hash, so hash abc123 ends in commit/abc123.
			RemoteUrl url = credentialEntry.getServerUrl() != null ? RemoteUrl.parse(credentialEntry.getServerUrl()) : null;
			if (url == null) {
				url = GitHubApi.forHost(RepoData.hostKey(credentialEntry.getHost())).getWebUrl();
			}
			return RemoteUrl.resolve(url, RepoPath.join(((GitHubRepoRef) hostingEntry.getRepoRef()).getBasePath(),
					RepoPath.parse("commit/" + commitId.getHash()))).toString();
		}
		return null;
	}

	@Override
	public String getIdentifier(@NotNull final GitEnvironment env)
	{
		return HostingProvider.GITHUB.getId();
	}

	@Override
	public boolean supportsAccount(@NotNull final GitEnvironment env)
	{
		return isActive(env);
	}

	@Override
	@NotNull
	protected CommentAction createAction(@NotNull DefaultActionFactory actionContext,
	                                    @NotNull HostingPreferences context,
	                                    @NotNull ProviderContext uiContext) {
		return new GitHubCreateAction(actionContext, context, uiContext);
	}

	@Override
	public boolean handlesUrl(@NotNull final GitEnvironment env, @NotNull final String url)
	{
		// This provider claims no URL.
		return false;
	}

	@Override
	protected boolean canEdit(@NotNull Comment comment)
	{
		// Any RepoComment may be edited. canReply returns false for every comment, and
		// isVisibleComment shows only CommitReviewItem nodes.
		return comment instanceof RepoComment;
	}

	@Override
	protected boolean isVisibleComment(@NotNull CommentNode commentItem)
	{
		return commentItem instanceof CommitReviewItem;
	}

	@Override
	protected boolean canReply(@NotNull Comment comment)
	{
		return false;
	}

	@Override
	@NotNull
	protected CommentOperationFactory createActionFactory()
	{
		return new GitHubActionFactory(context, this);
	}

	@Override
	protected HostingConfiguration createConfiguration(@NotNull final ProviderConfig repository,
	                                          @NotNull final RepoKey config,
	                                          @NotNull final CurrentUser executor)
	{
		// Every configuration this provider creates is a GitHubCommentCollection, which the casts
		// in createViewModel, applyRemoteUpdate and buildComments depend on.
		return newCollection((GitHubRepoData) repository, config, executor);
	}

	@Override
	protected ViewModel createViewModel(@NotNull final HostingConfiguration collection,
	                                          final boolean background,
	                                          @Nullable final Set newChanges, @NotNull final TaskRunner sessionProvider,
	                                          @NotNull final ActionFactory commentListener, @NotNull final HostingPreferences context,
	                                          @NotNull final UiContext uiContext)
	{
		// Passes the base arguments through and adds the accounts' session provider.
		return createFetchTask((GitHubCommentCollection) collection, background, newChanges,
				sessionProvider, commentListener, context, uiContext);
	}

	@Override
	protected void applyRemoteUpdate(@NotNull final HostingConfiguration comments, @NotNull RepositoryState node, @NotNull RepoConfig repository)
	{
		addReviewEntries((GitHubCommentCollection) comments, node, repository);
	}

	@Override
	protected List buildComments(@NotNull HostingConfiguration comments,
	                                   @NotNull final Map repositoryToAccount,
	                                   @NotNull final Set refNames,
	                                   @NotNull final Map commitToRef,
	                                   @NotNull RefDatabase refDatabase)
	{
		return collectPullRequests((GitHubCommentCollection) comments, repositoryToAccount, refNames, commitToRef, refDatabase);
	}
}
