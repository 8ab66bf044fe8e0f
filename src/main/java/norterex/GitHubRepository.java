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

/**
 * Review provider for GitHub remotes. Overrides taking the generic collection type cast and
 * delegate to the GitHub-typed overloads, so any other collection type passed in throws
 * ClassCastException.
 */
public class GitHubRepository extends AbstractHostingReviewProvider
{
	public static final Capabilities capabilities = new Capabilities(
			CapabilityFlags.primary(), CapabilityFlags.secondary(), CapabilityFlags.tertiary());

	final RepoContext context;
	final AccountStore accounts;

	private final PullRequestStore pullRequestStore;
	private final ReviewStore reviewStore;

	public static boolean hasGitHubRemote(@NotNull final RemoteTracking remote)
	{
		for (RefSettings refSettings : (List<RefSettings>) remote.getRefSettings()) {
			String s = refSettings.getUrl().toUrlString(false);
			if (s == null) {
				continue;
			}
			if (s.toLowerCase().contains("github")) {
				return true;
			}
		}
		return false;
	}

	public GitHubRepository(@NotNull final RepoContext context, @NotNull final ProviderContext providerContext,
	                        @NotNull final AccountStore accounts, @NotNull final PullRequestStore pullRequestStore,
	                        @NotNull final ReviewStore reviewStore)
	{
		super("GitHub", ProviderKind.DEFAULT, GitHubKind.INSTANCE,
				providerContext, context, accounts, false);
		this.context = context;
		this.accounts = accounts;
		this.pullRequestStore = pullRequestStore;
		this.reviewStore = reviewStore;
	}

	protected GitHubCommentCollection newCollection(@NotNull final GitHubRepoData repository,
	                                                @NotNull final RepoKey config,
	                                                @NotNull final CurrentUser executor)
	{
		return new GitHubCommentCollection(repository, config, executor);
	}

	@Override
	public ProviderIcon getTypeIcon()
	{
		return GitHubKind.INSTANCE;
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

	protected void addReviewEntries(@NotNull final GitHubCommentCollection comments, @NotNull NodeCacheEntry node, @NotNull RepoConfig repository)
	{
		// Every pull request gets one annotation on its head commit, keyed by that commit id.
		for (PullRequestEntry pullRequest : (Collection<PullRequestEntry>) comments.getPullRequests().values()) {
			CommitId commitId = pullRequest.getCommitId();
			comments.addAnnotation(commitId, new GitHubCommentAnnotation(pullRequest.getRef(), commitId, this));
		}
	}

	@Override
	public void addRefs(@NotNull NodeCacheEntry nodeCacheEntry, @NotNull ChangeListener2 changeListener2)
	{
		// The pull request source is registered even when no annotation below qualifies.
		changeListener2.addSource(getPullRequestSource());
		for (Annotation annotation : (Collection<Annotation>) getAnnotations(nodeCacheEntry.getRoot()).values()) {
			if (!(annotation instanceof GitHubCommentAnnotation)) {
				continue;
			}
			GitHubCommentAnnotation gitHubCommentAnnotation = (GitHubCommentAnnotation) annotation;
			// Identity check: the root's annotation map can hold annotations from other providers,
			// including other GitHubRepository instances, and only this instance's are turned into
			// refs.
			if (gitHubCommentAnnotation.getProvider() != this) {
				continue;
			}
			RefName refName = gitHubCommentAnnotation.getRef();
			CommitId commitId = gitHubCommentAnnotation.getCommitId();
			// The short name is what is shown; the full ref name is passed along as well.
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
		// One set is shared by all entries of this call, so each addRefNodeInfo call sees what the
		// earlier ones added.
		Set usedRepositories = new HashSet<>();
		// Every value of the map is cast to PullRequestEntry; a value of another type throws
		// ClassCastException.
		for (PullRequestEntry pullRequestEntry : (Collection<PullRequestEntry>) repositoryToAccount.values()) {
			addRefNodeInfo(new RefNodeInfo(pullRequestEntry, pullRequestEntry.getMetadata(), GitHubKind.INSTANCE),
					usedRepositories, commitToRef, infos);
		}
		// Changes the caller's set in place: names with this prefix, e.g. "refs/pulls/12/head",
		// are removed after the infos are built.
		refNames.removeIf((Predicate<RefName>) ref -> ref.getName().startsWith("refs/pulls/"));
		return infos;
	}

	@Override
	public boolean isSupported(@NotNull final RepoRefBase repository)
	{
		return repository instanceof GitHubRepoRef;
	}

	@Override
	public boolean supportsRemote(@NotNull final RemoteTracking remote)
	{
		return hasGitHubRemote(remote);
	}

	protected ReviewViewModel createFetchTask(@NotNull final GitHubCommentCollection collection,
	                                          final boolean background,
	                                          @Nullable final Set newChanges, @NotNull final SessionProvider sessionProvider,
	                                          @NotNull final ActionSink commentListener, @NotNull final RepoContext context,
	                                          @NotNull final UiContext uiContext)
	{
		return new GitHubViewModel(collection, background, newChanges,
				sessionProvider, commentListener, context, uiContext);
	}

	protected Action createCommitTask(@NotNull final CommitReviewItem newComment,
	                                  @NotNull final RepoKey config)
	{
		// A closed pull request yields no action (null), so nothing can be committed to it.
		if (((PullRequestInfo) newComment.getPullRequest()).isClosed()) {
			return null;
		}
		return new GitHubCommitTask(newComment, config, accounts, getActionFactoryValue(), context, pullRequestStore, reviewStore);
	}

	@Override
	protected Action createThreadAction(@NotNull ReviewItem thread, @NotNull RepoKey config)
	{
		// Only CommitReviewItem threads are expected; any other ReviewItem throws
		// ClassCastException.
		return createCommitTask((CommitReviewItem) thread, config);
	}

	@Override
	protected final List collectThreads(final Set items, @NotNull final CurrentUser taskExecutor)
	{
		final List threads = new ArrayList();
		for (CommitReviewItem item : (List<CommitReviewItem>) getReviewItems(items))
			threads.add(new CommitThreadItem(item, taskExecutor));
		return threads;
	}

	@Override
	public final boolean isEnabled(@NotNull final GitEnvironment env, @NotNull final CommitId commitId)
	{
		return isConfigured(env);
	}

	@Override
	@Nullable
	public String getCommentLink(@NotNull final GitEnvironment env, @NotNull final EditableComment comment)
	{
		if (!isConfigured(env))
			return null;
		if (!(comment instanceof CommentItem))
			return null;
		final CommentItem commentItem = (CommentItem)comment;
		final RepoRefBase repository = commentItem.getRepository();
		if (!(repository instanceof GitHubRepoRef))
			return null;
		final RepoCoordinates coordinates = commentItem.getComment().getCoordinates();
		// Produces "<base path>/<kind segment>/<number>". The result is null when the provider is
		// not configured, the comment is not a CommentItem, or the repository is not a GitHub one.
		RepoPath repoPath = RepoPath.append(((GitHubRepoRef)repository).getBasePath(), coordinates.getKind().getPathSegment() + "/" + coordinates.getNumber());
		return repoPath.asString();
	}

	@Override
	public boolean startAddComment(@NotNull final GitEnvironment env, @NotNull final CommitId commitId)
	{
		// False means there is no collection for this environment, so no job is started.
		GitHubCommentCollection collection = (GitHubCommentCollection) getConfigurationOrWarn(env);
		if (collection == null) {
			return false;
		}

		UiContext uiContext = accounts.getUiContext();
		// Returns true once the job is started, not once the comment is posted; posting happens
		// later in AddCommentJob.
		final JobTask job = JobTask.create(new ArrayList(GitHubRepoData.getRepoRefs(collection.getProviderConfig())),
				"GitHub", context.getApplication().getMainWindow().getShell(), uiContext);
		job.start(new AddCommentJob(this, job, collection, commitId, uiContext));
		return true;
	}

	@Override
	@NotNull
	public List getMenuActions(@NotNull final GitEnvironment env, @NotNull final Commit commit)
	{
		final GitHubCommentCollection collection = (GitHubCommentCollection) getConfigurationOrWarn(env);
		final CommitId id = commit.getCommitId();
		// Offers a single action only when both a collection and a commit id exist; otherwise it
		// returns an empty list, never null.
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

		// Only the first hosting entry is used; with no entries the result is null.
		final Iterator iterator = ((GitHubRepoData)collection.getProviderConfig()).getEntries().iterator();
		if (iterator.hasNext()) {
			final HostingEntry hostingEntry = (HostingEntry) iterator.next();
			final CredentialEntry credentialEntry = (CredentialEntry) hostingEntry.getCredentials();
			RemoteUrl url = credentialEntry.getServerUrl();
			// Without an explicit server URL, the host's default web URL is used.
			if (url == null) {
				url = GitHubApi.forHost(RepoData.hostKey(credentialEntry.getHost())).getWebUrl();
			}
			// E.g. base path "owner/repo" and hash "abc1" give "<web url>/owner/repo/commit/abc1".
			return RemoteUrl.resolve(url, RepoPath.join(((GitHubRepoRef) hostingEntry.getRepoRef()).getBasePath(),
					RepoPath.parse("commit/" + commitId.getHash()))).toString();
		}
		return null;
	}

	@Override
	public String getIdentifier(@NotNull final GitEnvironment env)
	{
		return GitHubKind.INSTANCE.getId();
	}

	@Override
	public boolean isActive(@NotNull final GitEnvironment env)
	{
		return isConfigured(env);
	}

	@Override
	@NotNull
	protected ReviewAction createAction(@NotNull ActionContext actionContext,
	                                    @NotNull RepoContext context,
	                                    @NotNull UiContext uiContext) {
		return new GitHubCreateAction(actionContext, context, uiContext);
	}

	@Override
	public boolean handlesUrl(@NotNull final GitEnvironment env, @NotNull final String url)
	{
		// Never claims a URL.
		return false;
	}

	@Override
	protected boolean canEdit(@NotNull Comment comment)
	{
		return comment instanceof RepoComment;
	}

	@Override
	protected boolean isVisibleComment(@NotNull ReviewItem commentItem)
	{
		return commentItem instanceof CommitReviewItem;
	}

	@Override
	protected boolean canReply(@NotNull Comment comment)
	{
		// Replies are never offered for this provider.
		return false;
	}

	@Override
	@NotNull
	protected ActionFactory createActionFactory()
	{
		return new GitHubActionFactory(context, this);
	}

	@Override
	protected HostingConfiguration createConfiguration(@NotNull final ProviderConfig repository,
	                                          @NotNull final RepoKey config,
	                                          @NotNull final CurrentUser executor)
	{
		return newCollection((GitHubRepoData) repository, config, executor);
	}

	@Override
	protected ReviewViewModel createFetchTask(@NotNull final HostingConfiguration collection,
	                                          final boolean background,
	                                          @Nullable final Set newChanges, @NotNull final SessionProvider sessionProvider,
	                                          @NotNull final ActionSink commentListener, @NotNull final RepoContext context,
	                                          @NotNull final UiContext uiContext)
	{
		return createFetchTask((GitHubCommentCollection) collection, background, newChanges,
				sessionProvider, commentListener, context, uiContext);
	}

	@Override
	protected void addReviewEntries(@NotNull final HostingConfiguration comments, @NotNull NodeCacheEntry node, @NotNull RepoConfig repository)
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
