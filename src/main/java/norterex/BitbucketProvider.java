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

/**
 * Bitbucket review provider. Every HostingModel cast to BitbucketCommentModel here relies on
 * createConfiguration building models through newModel.
 */
public class BitbucketProvider extends AbstractHostingReviewProvider {

  public static final ProviderConfig DEFAULT_CONFIG =
      new ProviderConfig(ProviderDefaults.primary(), ProviderDefaults.secondary(), ProviderDefaults.tertiary());

  final HostingServices remote;
  final AppContext context2;
  private final CredentialStore credentials;
  private final UrlResolver urlResolver;

  public BitbucketProvider(@NotNull HostingServices remote, @NotNull HostingSettings settings,
                           @NotNull AppContext context2, @NotNull CredentialStore credentials,
                           @NotNull UrlResolver urlResolver) {
    super("Bitbucket", BitbucketSupport.INSTANCE, BitbucketHost.TYPE, settings, remote, context2, true);
    this.remote = remote;
    this.context2 = context2;
    this.credentials = credentials;
    this.urlResolver = urlResolver;
  }

  /**
   * Subclasses can override this to supply a different model. The casts elsewhere still require a
   * BitbucketCommentModel.
   */
  protected BitbucketCommentModel newModel(
      @NotNull BitbucketConfig config, @NotNull RepositoryInfo repository, @NotNull Preferences preferences) {
    return new BitbucketCommentModel(config, repository, preferences);
  }

  @Override public HostType getHostType() {
    return BitbucketHost.TYPE;
  }

  @Override public ProviderConfig getDefaultConfig() {
    return DEFAULT_CONFIG;
  }

  @Override protected BitbucketConfig findRepositoryConfig(@NotNull RepositoryInfo repository) {
    return BitbucketConfigs.find(repository, getPreferences());
  }

  protected void registerEntries(
      @NotNull BitbucketCommentModel model, @NotNull NodeCacheEntry cacheEntry,
      @NotNull RepoConfig localRepo) {
    // Each pull request's head commit gets an annotation that holds this provider. populateMenu
    // later matches annotations by that reference.
    for (PullRequestInfo pullRequest : (Collection<PullRequestInfo>) model.getPullRequests().values()) {
      model.addAnnotation(pullRequest.getCommitId(),
          new PullRequestAnnotation(pullRequest.getRefName(), pullRequest.getCommitId(), this));
    }
  }

  @Override
  public void populateMenu(
      @NotNull NodeCacheEntry entry, @NotNull ChangeListener2 listener) {
    listener.addSource(getPullRequestSource());
    for (Annotation annotation : (Collection<Annotation>) getCommentMap(entry.getRepositoryRoot()).values()) {
      // Compared by identity, so annotations from other providers in the same comment map are
      // skipped.
      if (annotation instanceof PullRequestAnnotation
          && ((PullRequestAnnotation) annotation).getProvider() == this) {
        PullRequestAnnotation pathEntry = (PullRequestAnnotation) annotation;
        RefName refName = pathEntry.getRefName();
        CommitId commitId = pathEntry.getCommitId();
        listener.addRef(
            RefNameMapper.map(refName), commitId, getPullRequestSource(), true, refName);
      }
    }
  }

  protected List collectBranches(
      @NotNull BitbucketCommentModel model,
      @NotNull Map commentMap,
      @NotNull Set refNames, @NotNull Map remoteMap,
      @NotNull RefDatabase refDatabase) {
    List pullRequests = new ArrayList<>();
    Set refSet = new HashSet<>();
    // refSet and pullRequests are shared across the loop, so addIfNew sees every branch added
    // earlier.
    for (PullRequestInfo sourceEntry : (Collection<PullRequestInfo>) commentMap.values()) {
      addIfNew(new PullRequestBranch(sourceEntry, sourceEntry.getBranchName(),
          BitbucketHost.TYPE), refSet, remoteMap, pullRequests);
    }
    // This removes entries from the caller's set in place. Refs under "refs/pulls/" are dropped so
    // the caller no longer has them next to the returned pull-request branches.
    refNames.removeIf(
        (Predicate<RefName>) r -> r.getFullName().startsWith("refs/pulls/"));
    return pullRequests;
  }

  @Override public boolean isSupported(@NotNull HostingRepository repository) {
    return repository instanceof BitbucketRepository;
  }

  @Override
  public boolean supportsFeature(@NotNull RemoteTracking settings) {
    // Always false, for every settings value.
    return false;
  }

  public ReviewPanel createView(
      @NotNull BitbucketCommentModel model, boolean hasAccess,
      @Nullable Set temp, @NotNull ViewState viewState,
      @NotNull ReviewActions actionFactory, @NotNull HostingServices remote,
      @NotNull UiContext context) {
    return new BitbucketReviewPanel(model, hasAccess, temp, viewState, actionFactory, remote, context);
  }

  @Override protected List collectThreads(
      Set inlineComments, @NotNull Preferences preferences) {
    List result = new ArrayList<>();
    for (BitbucketPullRequestEntry entry : (List<BitbucketPullRequestEntry>) toPullRequestEntries(inlineComments)) {
      result.add(new BitbucketPullRequestNode(entry, preferences));
    }
    return result;
  }

  /**
   * A commit can take a comment only if the model knows a pull request for it. The answer is false
   * when no model is configured.
   */
  @Override public final boolean isCommentable(@NotNull GitEnvironment env, @NotNull CommitId commitId) {
    BitbucketCommentModel model = (BitbucketCommentModel) getConfigurationOrWarn(env);
    if (model == null) {
      return false;
    }
    return HostingModel.findPullRequest(commitId, model) != null;
  }

  /**
   * Returns null when the provider is inactive, the node is not a commit comment, or its
   * repository is not on Bitbucket. For example, branch "main" and file "src/A.java" resolve
   * "main/src/A.java" against the repository's web URL.
   */
  @Nullable @Override public String buildPermalink(@NotNull GitEnvironment env, @NotNull CommentEntry uiNode) {
    if (!isActive(env)) {
      return null;
    }
    if (!(uiNode instanceof CommitCommentNode)) {
      return null;
    }
    CommitCommentNode node = (CommitCommentNode) uiNode;
    HostingRepository repository = node.getRepository();
    if (!(repository instanceof BitbucketRepository)) {
      return null;
    }
    BitbucketRepository bitbucketRepository = (BitbucketRepository) repository;
    CommentLocation remoteContext =
        node.getContext().getLocation();
    String branchName =
        remoteContext.getBranch().getName();
    RepoPath path =
        RepoPath.resolve(bitbucketRepository.getWebUrl(),
            branchName + "/" + remoteContext.getFilePath());
    return path.asString();
  }

  @Override
  public boolean openCommentEditor(@NotNull GitEnvironment env, @NotNull CommitId commitId) {
    BitbucketCommentModel model = (BitbucketCommentModel) getConfigurationOrWarn(env);
    if (model == null) {
      return false;
    }
    // The cast assumes a Bitbucket model only holds BitbucketPullRequestEntry pull requests.
    BitbucketPullRequestEntry comment = (BitbucketPullRequestEntry) HostingModel.findPullRequest(commitId, model);
    if (comment == null) {
      return false;
    }
    UiContext uiContext = context2.getUiContext();
    // The dialog offers every repository in the configuration. The comment is posted only later,
    // by the callback, once the user confirms.
    CommentDialog addCommentTask =
        CommentDialog.create(
            new ArrayList(BitbucketConfig.getRepositories(model.getConfig())), "Bitbucket",
            remote.getSettings().getGlobal().getValue(), uiContext);
    addCommentTask.setCallback(
        new AddCommentTask(this, addCommentTask, model, commitId, uiContext));
    return true;
  }

  @NotNull @Override
  public List getContextActions(@NotNull GitEnvironment env, @NotNull Commit commit) {
    BitbucketCommentModel model = (BitbucketCommentModel) getConfigurationOrWarn(env);
    CommitId commitId = commit.getId();
    // A commit without an id gets no actions, the same as a commit without a pull request.
    if (model == null || commitId == null ||
        HostingModel.findPullRequest(commitId, model) == null) {
      return Collections.emptyList();
    }
    return Collections.singletonList(
        new AddCommentAction(this,
            Messages.get("Add Bitbucket Comment"), model,
            commitId));
  }

  /**
   * Returns null without a model or without remotes. Only the first configured remote is used, so
   * the URL has the form "<web URL>/commits/<hash>", built on URL_BASE.
   */
  @Nullable @Override
  public synchronized String getCommitUrl(
      @NotNull GitEnvironment env, @NotNull CommitId commit) {
    BitbucketCommentModel model = (BitbucketCommentModel) getConfigurationOrWarn(env);
    if (model == null) {
      return null;
    }
    List repositories =
        ((BitbucketConfig) model.getConfig()).getRemotes();
    if (repositories.size() <= 0) {
      return null;
    }

    HostingRemote repository = (HostingRemote) repositories.get(0);
    BitbucketRepository bitbucketRepository =
        (BitbucketRepository) repository.getRepository();
    RepoPath repoPath = RepoPath.resolve(bitbucketRepository.getWebUrl(),
        "commits/" + commit.getHash());
    return (RemoteUrl
        .build(BitbucketConfig.URL_BASE, repoPath)).toString();
  }

  @Override public String getProviderName(@NotNull GitEnvironment env) {
    return BitbucketHost.TYPE.getName();
  }

  @Override public boolean canHandle(@NotNull GitEnvironment env) {
    return isActive(env);
  }

  @NotNull @Override
  protected PullRequestAction createAction(
      @NotNull PullRequestDetails pullRequestEntry, @NotNull HostingServices remote,
          @NotNull AppContext context) {
    return new BitbucketPullRequestAction(pullRequestEntry, remote, context);
  }

  protected LoggingInit createEntryAction(
      @NotNull BitbucketPullRequestEntry sourceEntry, @NotNull RepositoryInfo repository) {
    return new BitbucketEntryAction(sourceEntry, repository, context2, getActionFactoryValue(), remote, urlResolver, credentials);
  }

  /**
   * No text is ever accepted by this provider.
   */
  @Override public boolean acceptsText(@NotNull GitEnvironment env, @NotNull String text) {
    return false;
  }

  /**
   * Only Bitbucket comments can be edited or replied to. Comments from other hosts are excluded.
   */
  @Override protected boolean canEdit(@NotNull Comment comment) {
    return comment instanceof BitbucketComment;
  }

  @Override protected boolean isVisibleComment(@NotNull PullRequestEntry entry) {
    return entry instanceof BitbucketPullRequestEntry;
  }

  @Override protected boolean canReply(@NotNull Comment comment) {
    return comment instanceof BitbucketComment;
  }

  @NotNull @Override
  protected ActionFactory createActionFactory() {
    return new BitbucketActionFactory(
        remote, this);
  }

  @Override protected LoggingInit createThreadAction(
      @NotNull PullRequestEntry thread, @NotNull RepositoryInfo repository) {
    // This cast requires every thread reaching this provider to be a BitbucketPullRequestEntry.
    return createEntryAction((BitbucketPullRequestEntry) thread, repository);
  }

  @Override
  protected HostingModel createConfiguration(
      @NotNull HostingConfig config, @NotNull RepositoryInfo repository, @NotNull Preferences preferences) {
    return newModel((BitbucketConfig) config, repository, preferences);
  }

  @Override public ReviewPanel createViewModel(
      @NotNull HostingModel model, boolean authenticated, @Nullable Set pinnedPullRequests,
          @NotNull ViewState viewState, @NotNull ReviewActions actionFactory,
          @NotNull HostingServices remote, @NotNull UiContext context) {
    return createView(
        (BitbucketCommentModel) model, authenticated, pinnedPullRequests, viewState, actionFactory,
            remote, context);
  }

  @Override protected void applyRemoteUpdate(
      @NotNull HostingModel model, @NotNull NodeCacheEntry cacheEntry,
          @NotNull RepoConfig localRepo) {
    registerEntries((BitbucketCommentModel) model, cacheEntry, localRepo);
  }

  @Override protected List buildComments(
      @NotNull HostingModel model,
      @NotNull Map inlineStrings,
      @NotNull Set refNames,
      @NotNull Map remoteMap,
      @NotNull RefDatabase refDatabase) {
    return collectBranches((BitbucketCommentModel) model,
        inlineStrings, refNames, remoteMap, refDatabase);
  }
}
