/*
 * GitLab provider for the generic hosting review framework. It detects GitLab remotes, creates a
 * GitLabRepositoryState for each repository, and builds refresh tasks and review actions that
 * share one HttpClientPool. It also exposes pull-request refs and commit URLs. isEnabled,
 * startAddComment, getMenuActions and getCommitUrl look up the state with getConfigurationOrWarn
 * and return false, null or an empty list when there is none. Adding a comment runs from
 * getMenuActions to GitLabAddCommentAction, then to startAddComment, which opens a CommentDialog,
 * and finally to GitLabAddCommentTask, which submits the request.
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

public class GitLabVcsSupport extends AbstractHostingReviewProvider implements CommitCommentProvider {

	/**
	 * Shared by every instance and returned as is by getCapabilities.
	 */
	public static final Capabilities CAPABILITIES = new Capabilities(CapabilityFlags.primary(),
			CapabilityFlags.secondary(), CapabilityFlags.tertiary());

	final HostingPreferences settings;
	final ProviderContext executor;
	private final CredentialStore credentials;
	private final HttpClientPool httpClients;

	/**
	 * Returns true at the first remote whose URL, formatted with format(false), contains
	 * gitlab.com in any letter case, anywhere in the URL. Null URLs are skipped, and a self-hosted
	 * server whose URL lacks that text is not matched.
	 */
	public static boolean hasGitLabRemote(@NotNull RemoteTracking remoteTracking) {
		for (RefSettings remote : remoteTracking.getRemotes()) {
			String url = remote.getUrl().format(false);
			if (url != null && url.toLowerCase().contains("gitlab.com")) {
				return true;
			}
		}
		return false;
	}

	public GitLabVcsSupport(@NotNull HostingPreferences settings, @NotNull ConfigCache host,
			@NotNull ProviderContext executor, @NotNull CredentialStore credentials,
			@NotNull HttpClientPool httpClients) {
		super("GitLab", ProviderKind.DEFAULT, HostingProvider.GITLAB, host, settings, executor, true);
		this.settings = settings;
		this.executor = executor;
		this.credentials = credentials;
		this.httpClients = httpClients;
	}

	/** The client the accounts' servers are read and written with. */
	@NotNull
	HttpClientPool getHttpClients() {
		return httpClients;
	}

	/**
	 * Reached through createConfiguration, which casts the generic ProviderConfig to AccountSet
	 * first.
	 */
	protected GitLabRepositoryState createState(@NotNull AccountSet accounts, @NotNull RepoKey scope,
			@NotNull CurrentUser scheduler) {
		return new GitLabRepositoryState(accounts, scope, scheduler);
	}

	@Override
	public RemoteInfo getTypeIcon() {
		return HostingProvider.GITLAB;
	}

	@Override
	public Capabilities getCapabilities() {
		return CAPABILITIES;
	}

	@Override
	protected AccountSet findRepositoryConfig(@NotNull RepoKey scope) {
		return AccountSet.find(scope, getPreferences());
	}

	/**
	 * Called through applyRemoteUpdate. Marks each pull request's commit with a
	 * PullRequestAnnotation owned by this provider, which addRefs later turns into refs.
	 */
	protected void attachAccounts(@NotNull GitLabRepositoryState state, @NotNull RepositoryState entry,
			@NotNull RepoConfig config) {
		for (PullRequestEntry account: (Collection<PullRequestEntry>) state.getPullRequests().values()) {
			state.addAnnotation(account.getCommitId(), new PullRequestAnnotation(account.getRef(), account.getCommitId(), this));
		}
	}

	/**
	 * Registers the pull-request source, then adds one ref per annotation created by this
	 * provider, named by the short form of its ref name. The identity check skips annotations that
	 * other providers put in the same map.
	 */
	@Override
	public void addRefs(@NotNull NodeCacheEntry cache, @NotNull ChangeListener2 accountsResolver) {
		accountsResolver.addSource(getPullRequestSource());
		for (Annotation gitNode: (Collection<Annotation>) getCommentMap(cache.getEnvironment()).values()) {
			if (gitNode instanceof PullRequestAnnotation && ((PullRequestAnnotation)gitNode).getProvider() == this) {
				PullRequestAnnotation ref = (PullRequestAnnotation) gitNode;
				RefName entry = ref.getRefName();
				CommitId commit = ref.getCommitId();
				accountsResolver.addRef(RefNames.getShortName(entry), commit, getPullRequestSource(), true, entry);
			}
		}
	}

	protected List buildAccountList(@NotNull GitLabRepositoryState state, @NotNull Map accounts,
			@NotNull Set oldIssueNodes, @NotNull Map nodeMap, @NotNull RefDatabase nodeList) {
		List items = new ArrayList<>();
		Set idSet = new HashSet<>();
		// Each pull request becomes a PullRequestBranch; addIfNew receives idSet and nodeMap with
		// it, so duplicate handling is left to that helper.
		for (PullRequestEntry item: (Collection<PullRequestEntry>) accounts.values()) {
			addIfNew(new PullRequestBranch(item, item.getMetadata(), HostingProvider.GITLAB), idSet, nodeMap, items);
		}
		// pull-request refs are dropped
		oldIssueNodes.removeIf((Predicate<RefName>) node -> node.getName().startsWith("refs/pulls/"));
		return items;
	}

	@Override
	public boolean isSupported(@NotNull RepoSupport project) {
		return project instanceof RepositoryRef;
	}

	@Override
	public boolean supportsRemote(@NotNull RemoteTracking remoteTracking) {
		return hasGitLabRemote(remoteTracking);
	}

	/**
	 * The refresh task gets this provider's shared HTTP client pool and the executor's session
	 * provider; createViewModel reaches this method after casting the generic state.
	 */
	protected ViewModel newRefreshTask(@NotNull GitLabRepositoryState state, boolean mahAccounts,
			@Nullable Set pendingHashes, @NotNull TaskRunner options, @NotNull ActionFactory viewModel, @NotNull HostingPreferences context, @NotNull UiContext uiContext) {
		return new GitLabRefreshTask(state, mahAccounts, pendingHashes, options, viewModel, context, uiContext, httpClients,
				executor.getSessionProvider());
	}

	/**
	 * Wraps each entry in GitLabChildNode, keeping the order sortComments returns; an element that
	 * is not a CommentEntry fails the cast.
	 */
	@Override
	protected final List collectThreads(Set accounts, @NotNull CurrentUser scheduler) {
		List entries = new ArrayList<>();
		for (CommentEntry entry: (List<CommentEntry>) sortComments(accounts)) {
			entries.add(new GitLabChildNode(entry, scheduler));
		}
		return entries;
	}

	/**
	 * Uses the same test as startAddComment and getMenuActions, a state plus a findEntry match, so
	 * the menu item, the enabled check and the dialog agree.
	 */
	@Override
	public final boolean isEnabled(@NotNull GitEnvironment env, @NotNull CommitId commitId) {
		GitLabRepositoryState state = (GitLabRepositoryState) getConfigurationOrWarn(env);
		if (state == null) {
			return false;
		}
		return RepoState.findEntry(commitId, state) != null;
	}

	/**
	 * Gives owner/name of the repository at the comment's root, for example group/app for owner
	 * group and name app. Inactive environments, items that are not CommentNode, and roots that
	 * are not RepositoryRef give null.
	 */
	@Override
	@Nullable
	public String getCommentLink(@NotNull GitEnvironment env, @NotNull ListEntry itemRef) {
		if (!isActive(env)) {
			return null;
		}
		if (!(itemRef instanceof CommentNode)) {
			return null;
		}
		CommentNode root = (CommentNode) itemRef;
		if (!(root.getRoot() instanceof RepositoryRef)) {
			return null;
		}
		RepositoryRef accountPath = (RepositoryRef) root.getRoot();
		return accountPath.getOwner() + "/" + accountPath.getName();
	}

	/**
	 * Only sets up the dialog, built from a copy of the state's accounts; the comment is posted
	 * later by GitLabAddCommentTask through the callback. true means the dialog was created, not
	 * that a comment was added.
	 */
	@Override
	public boolean startAddComment(@NotNull GitEnvironment environ, @NotNull CommitId commitId) {
		GitLabRepositoryState state = (GitLabRepositoryState) getConfigurationOrWarn(environ);
		if (state == null) {
			return false;
		}
		CommentEntry correspondingEntry = RepoState.findEntry(commitId, state);
		if (correspondingEntry == null) {
			return false;
		}
		UiContext uiContext = executor.getUiContext();
		CommentDialog task = CommentDialog.create(new ArrayList<>(AccountSet.toAccounts(state.getProviderConfig())),
				"GitLab", uiContext, uiContext);
		task.setCallback(new GitLabAddCommentTask(this, task, state, commitId, uiContext));
		return true;
	}

	/**
	 * Offers the single "Add GitLab Comment" action only when a state exists, the commit has an id
	 * and findEntry matches; otherwise it returns an immutable empty list.
	 */
	@Override
	@NotNull
	public List getMenuActions(@NotNull GitEnvironment environ, @NotNull Commit commit) {
		GitLabRepositoryState state = (GitLabRepositoryState) getConfigurationOrWarn(environ);
		CommitId commitId = commit.getCommitId();
		if (state == null || commitId == null || RepoState.findEntry(commitId, state) == null) {
			return Collections.emptyList();
		}
		return Collections.singletonList(new GitLabAddCommentAction(this, Labels.message("Add GitLab Comment"), state, commitId));
	}

	/**
	 * Resolves the relative path owner/name/commit/<id> against the account's remote URL. For
	 * owner o, repository r and commit abc, the path is o/r/commit/abc. With no accounts the
	 * result is null.
	 */
	@Override
	@Nullable
	public synchronized String getCommitUrl(@NotNull GitEnvironment environ, @NotNull CommitId commitId) {
		GitLabRepositoryState state = (GitLabRepositoryState) getConfigurationOrWarn(environ);
		if (state == null) {
			return null;
		}
		// the first account decides the URL
		for (AccountEntry entry: ((AccountSet) state.getProviderConfig()).getEntries()) {
			RemoteRepo accountDetails = entry.getValue();
			RemoteUrl remoteUrl = accountDetails.getRemoteUrl();
			if (remoteUrl == null) {
				remoteUrl = RemoteUrl.parse("https://" + accountDetails.getHostName());
			}
			RepositoryRef accountKey = (RepositoryRef) entry.getKey();
			RepoPath href = RepoPath.join(RepoPath.of(accountKey.getOwner() + "/" + accountKey.getName()),
					RepoPath.of("commit/" + commitId.getId()));
			return RemoteUrl.resolve(remoteUrl, href).toString();
		}
		return null;
	}

	@Override
	public String getIdentifier(@NotNull GitEnvironment environ) {
		return HostingProvider.GITLAB.getName();
	}

	@Override
	public boolean supportsAccount(@NotNull GitEnvironment environ) {
		return isActive(environ);
	}

	/**
	 * The review action gets the same HTTP client pool as the refresh task built in
	 * newRefreshTask.
	 */
	@Override
	@NotNull
	protected CommentAction createAction(@NotNull DefaultActionFactory spec, @NotNull HostingPreferences viewContext, @NotNull ProviderContext executor) {
		return new GitLabReviewAction(spec, viewContext, executor, httpClients);
	}

	/**
	 * Any GitLab comment may be edited, reply or not, whereas canReply admits only top-level
	 * commit items.
	 */
	@Override
	protected boolean canEdit(@NotNull Comment node) {
		return node instanceof GitLabComment;
	}

	/**
	 * Only a CommitItem without a parent accepts replies. This matches collectComments, which
	 * attaches each reply directly to its parent's node.
	 */
	@Override
	protected boolean canReply(@NotNull Comment node) {
		if (!(node instanceof CommitItem)) {
			return false;
		}
		return ((CommitItem) node).getParent() == null;
	}

	@Override
	@NotNull
	protected CommentOperationFactory createActionFactory() {
		return new ItemOwner(settings, this);
	}

	@Override
	protected boolean isVisibleComment(@NotNull CommentNode entry) {
		return entry instanceof CommentEntry;
	}

	/**
	 * Returns null when no pull request matches the comment, so callers must handle null.
	 * Otherwise it builds a GitLabThreadAction from the shared action factory, settings,
	 * credentials and HTTP clients.
	 */
	protected LoggingInit createRepositoryAction(@NotNull CommentEntry commitComment, @NotNull RepoKey scope) {
		PullRequestEntry node = RepoState.findEntry(commitComment, getConfigurationOrWarn(scope.getRepository()));
		if (node == null) {
			return null;
		}
		DefaultActionFactory actionFactory = getActionFactoryValue();
		return new GitLabThreadAction(commitComment, node, scope, executor, actionFactory, settings, credentials,
				httpClients);
	}

	@Override
	protected LoggingInit createThreadAction(@NotNull CommentNode commitComment, @NotNull RepoKey scope) {
		// Only CommentEntry instances are handled; any other CommentNode fails the cast.
		return createRepositoryAction((CommentEntry) commitComment, scope);
	}

	/**
	 * Claims no URL, whatever string it receives.
	 */
	@Override
	public boolean handlesUrl(@NotNull GitEnvironment environ, @NotNull String commitId) {
		return false;
	}

	/**
	 * This and the three overrides below only cast the base class's generic types to the GitLab
	 * ones and delegate. The casts assume the configuration was made here, as a
	 * GitLabRepositoryState over an AccountSet.
	 */
	@Override
	protected HostingConfiguration createConfiguration(@NotNull ProviderConfig accounts, @NotNull RepoKey scope,
			@NotNull CurrentUser scheduler) {
		return createState((AccountSet) accounts, scope, scheduler);
	}

	@Override
	protected ViewModel createViewModel(@NotNull HostingConfiguration state, boolean mahAccounts,
			@Nullable Set pendingHashes, @NotNull TaskRunner options, @NotNull ActionFactory viewModel, @NotNull HostingPreferences context, @NotNull UiContext uiContext) {
		return newRefreshTask((GitLabRepositoryState) state, mahAccounts, pendingHashes, options, viewModel,
				context, uiContext);
	}

	@Override
	protected void applyRemoteUpdate(@NotNull HostingConfiguration state, @NotNull RepositoryState cache,
			@NotNull RepoConfig accounts) {
		attachAccounts((GitLabRepositoryState) state, cache, accounts);
	}

	@Override
	protected List buildComments(@NotNull HostingConfiguration state, @NotNull Map accounts, @NotNull Set issues,
			@NotNull Map threads, @NotNull RefDatabase allAccounts) {
		return buildAccountList((GitLabRepositoryState) state, accounts, issues, threads, allAccounts);
	}

}
