/*
 * Connects Bitbucket to the generic hosting-review framework by supplying the comment model, view,
 * actions and URLs for repositories whose remotes point at Bitbucket. Per-repository state lives
 * in a BitbucketCommentModel obtained through getConfigurationOrWarn. Several commit features act
 * only when that model lists a pull request for the commit. Adding a comment runs from
 * AddCommentAction into startAddComment, which opens a CommentDialog whose AddCommentTask callback
 * submits the request on the context's executor. Base-class hooks such as createConfiguration,
 * createViewModel, applyRemoteUpdate and buildComments cast their generic arguments and delegate
 * to the Bitbucket-typed methods here.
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

public class BitbucketProvider extends AbstractHostingReviewProvider implements CommitCommentProvider {

  /**
   * Shared by every instance; getCapabilities returns this same object.
   */
  public static final Capabilities DEFAULT_CONFIG =
      new Capabilities(CapabilityFlags.primary(), CapabilityFlags.secondary(), CapabilityFlags.tertiary());

  /**
   * Kept here, besides being passed to the superclass, so that comment tasks, startAddComment and
   * entry actions can read it directly.
   */
  final HostingPreferences remote;
  /**
   * AddCommentTask reaches it for the executor, and startAddComment for the UI context.
   */
  final ProviderContext context2;
  /**
   * Used for remote detection in supportsRemote and handed to entry actions.
   */
  private final HostingProviders credentials;

  public BitbucketProvider(@NotNull HostingPreferences remote, @NotNull ConfigCache settings,
                           @NotNull ProviderContext context2, @NotNull HostingProviders credentials) {
    super("Bitbucket", ProviderKind.DEFAULT, HostingProvider.BITBUCKET, settings, remote, context2, true);
    this.remote = remote;
    this.context2 = context2;
    this.credentials = credentials;
  }

  protected BitbucketCommentModel newModel(
      @NotNull BitbucketConfig config, @NotNull RepoKey repository, @NotNull CurrentUser preferences) {
    return new BitbucketCommentModel(config, repository, preferences);
  }

  @Override public RemoteInfo getTypeIcon() {
    return HostingProvider.BITBUCKET;
  }

  @Override public Capabilities getCapabilities() {
    return DEFAULT_CONFIG;
  }

  @Override protected BitbucketConfig findRepositoryConfig(@NotNull RepoKey repository) {
    return BitbucketConfigs.find(repository, getPreferences());
  }

  /**
   * Annotates each pull request's commit with a PullRequestAnnotation that names this provider as
   * its owner.
   */
  protected void registerEntries(
      @NotNull BitbucketCommentModel model, @NotNull RepositoryState cacheEntry,
      @NotNull RepoConfig localRepo) {
    for (PullRequestInfo pullRequest : (Collection<PullRequestInfo>) model.getPullRequests().values()) {
      model.addAnnotation(pullRequest.getCommitId(),
          new PullRequestAnnotation(pullRequest.getRef(), pullRequest.getCommitId(), this));
    }
  }

  @Override
  public void addRefs(
      @NotNull NodeCacheEntry entry, @NotNull ChangeListener2 listener) {
    listener.addSource(getPullRequestSource());
    // Only annotations whose provider is this very instance become refs; annotations from any
    // other provider, including other BitbucketProvider instances, are skipped.
    for (Annotation annotation : (Collection<Annotation>) getCommentMap(entry.getEnvironment()).values()) {
      if (annotation instanceof PullRequestAnnotation
          && ((PullRequestAnnotation) annotation).getProvider() == this) {
        PullRequestAnnotation pathEntry = (PullRequestAnnotation) annotation;
        RefName refName = pathEntry.getRefName();
        CommitId commitId = pathEntry.getCommitId();
        // The label is "#" followed by whatever PullRequestEntry.parseNumber extracts from the ref
        // name.
        listener.addRef(
            "#" + PullRequestEntry.parseNumber(refName), commitId, getPullRequestSource(), true, refName);
      }
    }
  }

  /**
   * Builds a PullRequestBranch from each pull request in commentMap and passes it to addIfNew
   * together with refSet, remoteMap and the result list; refSet is new and empty on every call.
   */
  protected List collectBranches(
      @NotNull BitbucketCommentModel model,
      @NotNull Map commentMap,
      @NotNull Set refNames, @NotNull Map remoteMap,
      @NotNull RefDatabase refDatabase) {
    List pullRequests = new ArrayList<>();
    Set refSet = new HashSet<>();
    for (PullRequestInfo sourceEntry : (Collection<PullRequestInfo>) commentMap.values()) {
      addIfNew(new PullRequestBranch(sourceEntry, sourceEntry.getBranchName(),
          HostingProvider.BITBUCKET), refSet, remoteMap, pullRequests);
    }
    // Strips pull-request refs, for example refs/pulls/7/head, from the caller's set in place;
    // only the branch list is returned.
    refNames.removeIf(
        (Predicate<RefName>) r -> r.getFullName().startsWith("refs/pulls/"));
    return pullRequests;
  }

  @Override public boolean isSupported(@NotNull RepoSupport repository) {
    return repository instanceof BitbucketRepository;
  }

  public boolean supportsFeature(@NotNull RemoteTracking settings) {
    return false;
  }

  /** Whether a remote of the repository is on Bitbucket Cloud. */
  @Override
  public boolean supportsRemote(@NotNull RemoteTracking remotes) {
    return BitbucketConfigs.pointsTo(remotes, HostingProvider.BITBUCKET, credentials);
  }

  public ViewModel createView(
      @NotNull BitbucketCommentModel model, boolean hasAccess,
      @Nullable Set temp, @NotNull TaskRunner viewState,
      @NotNull ActionFactory actionFactory, @NotNull HostingPreferences remote,
      @NotNull UiContext context) {
    // The session provider comes from context2, not from the context argument.
    return new BitbucketReviewPanel(model, hasAccess, temp, viewState, actionFactory, remote, context, context2.getSessionProvider());
  }

  @Override protected List collectThreads(
      Set inlineComments, @NotNull CurrentUser preferences) {
    List result = new ArrayList<>();
    // Thread nodes follow the order sortComments gives; the cast assumes every entry it returns is
    // a BitbucketPullRequestEntry.
    for (BitbucketPullRequestEntry entry : (List<BitbucketPullRequestEntry>) sortComments(inlineComments)) {
      result.add(new BitbucketPullRequestNode(entry, preferences));
    }
    return result;
  }

  /**
   * True only when the model exists and lists a pull request for this exact commit; a missing
   * model yields false.
   */
  @Override public final boolean isEnabled(@NotNull GitEnvironment env, @NotNull CommitId commitId) {
    BitbucketCommentModel model = (BitbucketCommentModel) getConfigurationOrWarn(env);
    if (model == null) {
      return false;
    }
    return model.getPullRequests().get(commitId) != null;
  }

  /**
   * Returns null when the provider is inactive, the node is not a commit comment, or its
   * repository is not on Bitbucket. For example, the comment's commit H and file "src/A.java"
   * resolve "H/src/A.java" against the repository's web URL.
   */
  @Nullable @Override public String getCommentLink(@NotNull GitEnvironment env, @NotNull ListEntry uiNode) {
    if (!isActive(env)) {
      return null;
    }
    // Only CommentItem nodes that wrap a file comment produce a link; every other node gives null.
    if (!(uiNode instanceof CommentItem) || !(((CommentItem) uiNode).getComment() instanceof BitbucketFileComment)) {
      return null;
    }
    BitbucketFileComment node = (BitbucketFileComment) ((CommentItem) uiNode).getComment();
    HostingRepository repository = node.getRoot();
    if (!(repository instanceof BitbucketRepository)) {
      return null;
    }
    BitbucketRepository bitbucketRepository = (BitbucketRepository) repository;
    CommentLocation remoteContext =
        node.getLocation();
    String branchName =
        node.getCommitId().getHash();
    RepoPath path =
        RepoPath.resolve(bitbucketRepository.getWebUrl(),
            branchName + "/" + remoteContext.getPath().getPath());
    return path.asString();
  }

  /**
   * Returns false without opening anything when there is no model or no pull request for the
   * commit. Otherwise it creates a dialog listing all configured repositories, attaches
   * AddCommentTask as its callback and returns true.
   */
  @Override
  public boolean startAddComment(@NotNull GitEnvironment env, @NotNull CommitId commitId) {
    BitbucketCommentModel model = (BitbucketCommentModel) getConfigurationOrWarn(env);
    if (model == null) {
      return false;
    }
    // The cast assumes a Bitbucket model only holds PullRequestInfo pull requests.
    PullRequestInfo comment = (PullRequestInfo) model.getPullRequests().get(commitId);
    if (comment == null) {
      return false;
    }
    // The same UI context goes to the dialog and to the task, which later passes it on to
    // CommentRequest.
    UiContext uiContext = context2.getUiContext();
    CommentDialog addCommentTask =
        CommentDialog.create(
            new ArrayList(BitbucketConfig.getRepositories(model.getProviderConfig())), "Bitbucket",
            remote.getCommentSettings().getEditorOptions().get(), uiContext);
    addCommentTask.setCallback(
        new AddCommentTask(this, addCommentTask, model, commitId, uiContext));
    return true;
  }

  @NotNull @Override
  public List getMenuActions(@NotNull GitEnvironment env, @NotNull Commit commit) {
    // Offers the add-comment action only for a commit that has a pull request in the model; a
    // commit without an id, or a missing model, yields an empty list.
    BitbucketCommentModel model = (BitbucketCommentModel) getConfigurationOrWarn(env);
    CommitId commitId = commit.getId();
    if (model == null || commitId == null ||
        model.getPullRequests().get(commitId) == null) {
      return Collections.emptyList();
    }
    return Collections.singletonList(
        new AddCommentAction(this,
            Messages.get("Add Bitbucket Comment"), model,
            commitId));
  }

  /**
   * Uses only the first configured repository: its web URL plus "commits/<hash>", resolved against
   * BitbucketConfig.URL_BASE. With no model or no repositories it returns null.
   */
  @Nullable @Override
  public synchronized String getCommitUrl(
      @NotNull GitEnvironment env, @NotNull CommitId commit) {
    BitbucketCommentModel model = (BitbucketCommentModel) getConfigurationOrWarn(env);
    if (model == null) {
      return null;
    }
    List repositories =
        ((BitbucketConfig) model.getProviderConfig()).getRepositories();
    // size() is never negative, so this is the empty-list check.
    if (repositories.size() <= 0) {
      return null;
    }

    BitbucketRepository bitbucketRepository =
        (BitbucketRepository) repositories.get(0);
    RepoPath repoPath = RepoPath.resolve(bitbucketRepository.getWebUrl(),
        "commits/" + commit.getHash());
    return (RemoteUrl
        .resolve(BitbucketConfig.URL_BASE, repoPath)).toString();
  }

  @Override public String getIdentifier(@NotNull GitEnvironment env) {
    return HostingProvider.BITBUCKET.getName();
  }

  /**
   * Accounts are offered exactly when the provider is active for this environment.
   */
  @Override public boolean supportsAccount(@NotNull GitEnvironment env) {
    return isActive(env);
  }

  @NotNull @Override
  protected CommentAction createAction(
      @NotNull DefaultActionFactory pullRequestEntry, @NotNull HostingPreferences remote,
          @NotNull ProviderContext context) {
    return new BitbucketPullRequestAction(this, context);
  }

  protected LoggingInit createEntryAction(
      @NotNull BitbucketPullRequestEntry sourceEntry, @NotNull RepoKey repository) {
    // Entry actions share this provider's action factory, preferences and credentials.
    return new BitbucketEntryAction(sourceEntry, repository, context2, getActionFactoryValue(), remote, credentials);
  }

  @Override public boolean handlesUrl(@NotNull GitEnvironment env, @NotNull String text) {
    return false;
  }

  /**
   * Editing, replying and visibility are decided by type alone: any BitbucketComment may be edited
   * or replied to, and only BitbucketPullRequestEntry threads are shown.
   */
  @Override protected boolean canEdit(@NotNull Comment comment) {
    return comment instanceof BitbucketComment;
  }

  @Override protected boolean isVisibleComment(@NotNull CommentNode entry) {
    return entry instanceof BitbucketPullRequestEntry;
  }

  @Override protected boolean canReply(@NotNull Comment comment) {
    return comment instanceof BitbucketComment;
  }

  @NotNull @Override
  protected CommentOperationFactory createActionFactory() {
    return new BitbucketActionFactory(
        remote, this);
  }

  @Override protected LoggingInit createThreadAction(
      @NotNull CommentNode thread, @NotNull RepoKey repository) {
    // The cast requires every thread passed here to be a BitbucketPullRequestEntry.
    return createEntryAction((BitbucketPullRequestEntry) thread, repository);
  }

  @Override
  protected HostingConfiguration createConfiguration(
      @NotNull ProviderConfig config, @NotNull RepoKey repository, @NotNull CurrentUser preferences) {
    // The cast requires config to be a BitbucketConfig.
    return newModel((BitbucketConfig) config, repository, preferences);
  }

  @Override public ViewModel createViewModel(
      @NotNull HostingConfiguration model, boolean authenticated, @Nullable Set pinnedPullRequests,
          @NotNull TaskRunner viewState, @NotNull ActionFactory actionFactory,
          @NotNull HostingPreferences remote, @NotNull UiContext context) {
    return createView(
        (BitbucketCommentModel) model, authenticated, pinnedPullRequests, viewState, actionFactory,
            remote, context);
  }

  @Override protected void applyRemoteUpdate(
      @NotNull HostingConfiguration model, @NotNull RepositoryState cacheEntry,
          @NotNull RepoConfig localRepo) {
    registerEntries((BitbucketCommentModel) model, cacheEntry, localRepo);
  }

  @Override protected List buildComments(
      @NotNull HostingConfiguration model,
      @NotNull Map inlineStrings,
      @NotNull Set refNames,
      @NotNull Map remoteMap,
      @NotNull RefDatabase refDatabase) {
    // inlineStrings is the map whose values collectBranches reads as PullRequestInfo entries.
    return collectBranches((BitbucketCommentModel) model,
        inlineStrings, refNames, remoteMap, refDatabase);
  }
}
