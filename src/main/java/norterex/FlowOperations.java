package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for the Git-Flow operations.
 */
public abstract class FlowOperations {

  protected static final Logger2 log = LogFactory.getLogger("norterex.flow.operations");

  private final GitFlowConfig config;
  private final RepoContext context;
  /**
   * If {@code true}, the operations refuse to continue when a remote branch has just been fetched
   * and received new commits.
   */
  private final boolean checkFreshFetches;

  /**
   * Returns the name of the branch with the feature prefix stripped, or the full name if it
   * doesn't start with the feature prefix.
   */
  public static String getFeatureName(@NotNull RefName branch, @NotNull GitFlowConfig config) {
    String name = branch.getShortName();
    String prefix = config.getFeaturePrefix();
    // Compares the short name, while the tag helpers compare the path.
    if (!name.startsWith(prefix))
      return name;
    return name.substring(prefix.length());
  }

  /**
   * Returns the version tag belonging to the given hotfix branch or {@code null} if it isn't one.
   */
  @Nullable
  public static RefName getHotfixTag(RefName hotfix, GitFlowConfig config) {
    String prefix = config.getHotfixPrefix();
    String path = hotfix.getPath();
    if (!path.startsWith(prefix))
      return null;
    // For example, path "hotfix/1.2.1" with prefix "hotfix/" and tag prefix "v" gives tag
    // "v1.2.1".
    return RefName.tag(config.getVersionTagPrefix() + path.substring(prefix.length()));
  }

  /**
   * Returns the version tag belonging to the given release branch.
   */
  @NotNull
  public static RefName getReleaseTag(@NotNull RefName release, @NotNull GitFlowConfig config) {
    // Precondition: the path starts with the release prefix, which is not checked here as it is in
    // getHotfixTag. For example, path "release/1.2" with prefix "release/" and tag prefix "v"
    // gives tag "v1.2".
    return RefName.tag(config.getVersionTagPrefix() + release.getPath().substring(config.getReleasePrefix().length()));
  }

  protected FlowOperations(@NotNull GitFlowConfig config, @NotNull RepoContext context,
      boolean checkFreshFetches) {

    this.config = config;
    this.context = context;
    this.checkFreshFetches = checkFreshFetches;
  }

  /**
   * Returns the list of existing feature branches.
   *
   * @return The name of the feature branches (prefix stripped).
   */
  public final Set listFeatures() {
    return collectBranches(config.getFeaturePrefix(), false);
  }

  /**
   * The next value suggested as name feature branches. Like {@code Feature-<number>}.
   */
  public final String nextFeatureName() {
    return uniqueName("Feature", listFeatures());
  }

  /**
   * Starts a new feature branch.
   *
   * @param name
   *          Name of the feature branch without the feature prefix.
   * @param handler
   *          What to do if diverging branches are detected.
   */
  public final RefName startFeature(@NotNull String name, @Nullable RefName base, @NotNull DivergenceHandler handler,
      @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException {

    return startBranch(name, base, handler, prompt, monitor);
  }

  /**
   * Finishes the selected feature branch.
   *
   * @param featureRef
   *          Branch to finish.
   * @param fetchAndPush
   *          If {@code true}, the develop branch's remote is fetched afterwards.
   * @param divergence
   *          What to do if diverging branches are detected.
   */
  public final void finishFeature(@NotNull RefName featureRef, @Nullable String message, @NotNull ReleaseOptions options,
      boolean localOnly, boolean fetchAndPush, @NotNull DivergenceHandler divergence,
      @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException {

    finishBranch(featureRef, message, options, localOnly, fetchAndPush, divergence, prompt, monitor);

    // Refs are reloaded after the finish and before the optional fetch of develop's remote.
    new BranchUpdater(context).refreshRefs();
    updateRemoteTracking(monitor, fetchAndPush, config.getDevelopRef());
  }

  /**
   * Finishes the selected feature branch with tag.
   *
   * @param featureRef
   *          Branch to finish.
   * @param divergence
   *          What to do if diverging branches are detected.
   */
  public final void finishFeatureTagged(@NotNull RefName featureRef, boolean localOnly,
      boolean fetchAndPush, @NotNull DivergenceHandler divergence, @NotNull TagOptions tagOptions,
      @Nullable TagInfo tagInfo, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor,
      @Nullable UiContext uiContext) throws GitException {

    finishBranchTagged(featureRef, localOnly, fetchAndPush, divergence, tagOptions, tagInfo, prompt,
        monitor, uiContext);

    new BranchUpdater(context).refreshRefs();
  }

  /**
   * Returns a list of existing hotfix branches.
   *
   * @param includeRemote
   *          If the version tag entries should be considered as well.
   * @return The names of the hotfix branches (prefix stripped).
   */
  public final Set listBranches(boolean includeRemote) {
    Set msgs = new HashSet();
    msgs.addAll(collectBranches(config.getHotfixPrefix(), false));
    if (includeRemote)
      msgs.addAll(collectBranches(config.getVersionTagPrefix(), true));
    return msgs;
  }

  /**
   * Gets a default name of hotfix branches. Derived from the last tag or hotfix.
   */
  public final String nextHotfixName() {
    Set names = new HashSet();
    names.addAll(collectBranches(config.getHotfixPrefix(), false));
    names.addAll(collectBranches(config.getVersionTagPrefix(), true));

    List parts = VersionNumbers.maxParts(names, 10);

    // used includes tag-derived names, so the fallback name avoids those as well.
    Set used = listBranches(true);

    if (parts == null)
      return uniqueName("Hotfix", used);

    int last = parts.size() - 1;
    Object obj = parts.get(last);

    // A trailing non-number cannot be incremented, so the counter name "Hotfix-<n>" is suggested
    // instead.
    if (!(obj instanceof Integer))
      return uniqueName("Hotfix", used);

    // Pads or bumps the version so the suggestion has a third number. Parts [2] become [2, ".", 0,
    // ".", 1]; parts [2, ".", 3] become [2, ".", 3, ".", 1]; any other length has its last number
    // incremented, so [2, ".", 3, ".", 4] ends in 5.
    if (last == 0) {
      parts.add(".");
      parts.add(0);
      parts.add(".");
      parts.add(1);
    }
    else if (last == 2) {
      parts.add(".");
      parts.add(1);
    }
    else
      parts.set(last, (Integer)obj + 1);

    return VersionNumbers.join(parts);
  }

  public final RefName startRelease(@NotNull String newName, @Nullable RefName base, boolean localOnly,
      @NotNull DivergenceHandler divergence, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor)
      throws GitException {

    return startBranchFrom(newName, base, localOnly, divergence, prompt, monitor);
  }

  /**
   * @param releaseRef
   *          Release branch to finish.
   * @param alwaysPush
   *          If {@code true}, the remote of the master and develop branches is fetched afterwards.
   */
  public final void finishHotfix(@NotNull RefName releaseRef, boolean localOnly, boolean fetchPush, @Nullable RefName base,
      boolean mustResolve, boolean alwaysPush, boolean useTagsImmediately, @Nullable String message,
      @NotNull DivergenceHandler divergence, @NotNull TagOverwritePolicy tagPolicy,
      @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException {

    publishBranch(releaseRef, localOnly, fetchPush, base, mustResolve, alwaysPush, useTagsImmediately,
        message, divergence, tagPolicy, prompt, monitor);
    // Fetches only when alwaysPush is set. The remote is the one tracked by both master and
    // develop, otherwise the configured remote.
    updateRemoteTracking(monitor, alwaysPush, config.getMasterRef(), config.getDevelopRef());
  }

  public final void refreshConfig() {
    GitFlowConfig.refresh(context.getRepository(), context.getLog());
  }

  /**
   * Returns a list of existing release branches.
   *
   * @param includeRemote
   *          If the version tag entries should be considered as well.
   * @return The names of the release branches (prefix stripped).
   */
  public final Set listReleases(boolean includeRemote) {
    Set names = new HashSet();
    names.addAll(collectBranches(config.getReleasePrefix(), false));
    if (includeRemote)
      names.addAll(collectBranches(config.getVersionTagPrefix(), true));
    return names;
  }

  /**
   * Gets a default name of release branches. Derived from the last tag or release.
   */
  public final String nextReleaseName() {
    Set names = new HashSet();
    names.addAll(collectBranches(config.getReleasePrefix(), false));
    names.addAll(collectBranches(config.getVersionTagPrefix(), true));

    List parts = VersionNumbers.maxParts(names, 2);

    Set used = listReleases(true);

    if (parts == null)
      return uniqueName("Release", used);

    // Increments the element at index 2 at most, and later elements stay unchanged. Parts [1, ".",
    // 4, ".", 2] become [1, ".", 5, ".", 2]; parts [7] become [8].
    int last = Math.min(2, parts.size() - 1);
    Object obj = parts.get(last);

    // Same fallback as for hotfixes when the element to bump is not a number.
    if (!(obj instanceof Integer))
      return uniqueName("Release", used);

    parts.set(last, (Integer)obj + 1);
    return VersionNumbers.join(parts);
  }

  public final RefName startHotfix(@NotNull String newName, @Nullable RefName base, boolean fromMaster,
      @NotNull DivergenceHandler divergence, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException {

    return startSupportBranch(newName, base, fromMaster, divergence, prompt, monitor);
  }

  /**
   * @param hotfixRef
   *          Hotfix branch to finish.
   * @param alwaysPush
   *          If {@code true}, the remote of the master and develop branches is fetched afterwards.
   * @param message
   *          Commit message of the merge commit
   */
  public final void finishReleaseBranch(@NotNull RefName hotfixRef, boolean localOnly, boolean fetchPush, @Nullable RefName base,
      boolean mustResolve, boolean alwaysPush, @Nullable String message,
      @NotNull DivergenceHandler divergence, @NotNull TagOverwritePolicy tagPolicy,
      @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException {

    updateBranch(hotfixRef, localOnly, fetchPush, base, mustResolve, alwaysPush, message, divergence, tagPolicy, prompt, monitor);
    updateRemoteTracking(monitor, alwaysPush, config.getMasterRef(), config.getDevelopRef());
  }

  /**
   * Returns a list of existing support branches.
   *
   * @return The name of the support branches (prefix stripped).
   */
  public final Set listSupport() {
    return collectBranches(config.getSupportPrefix(), false);
  }

  /**
   * The next value suggested as name support branches. Like {@code Support-<number>}.
   */
  public final String nextSupportName() {
    return uniqueName("Support", listSupport());
  }

  /**
   * @param name
   *          Last part of the branch name.
   * @param tagRef
   *          The version tag where the new support branch should be started.
   */
  public final RefName startSupportFrom(@NotNull String name, @Nullable BranchName tagRef, boolean localOnly,
      @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException {

    return startFromTag(name, tagRef, localOnly, prompt, monitor);
  }

  /**
   * Helper method returning the tracked branch or the remote branch with the same path.
   */
  @Nullable
  protected final RefName findBranch(@NotNull RefName branch) {
    return findBranchRef(branch);
  }

  /**
   * @param branch
   *          Local branch.
   * @return The branch which is tracked by the given local branch or the existing remote branch
   *         of the configured remote with the same path.
   */
  @Nullable
  protected final RefName findBranchRef(@NotNull RefName branch) {
    RemoteTracking settings =
        RemoteTracking.loadFrom(context.getRepository(), context.getLog());

    RefLink entry = settings.findEntry(branch);
    // A tracking entry counts only if it points to a remote branch. An upstream that is another
    // local branch is ignored, and the same-path lookup is used.
    if (entry != null) {
      RefName tracked = entry.getBranch();
      if (tracked != null && tracked.getRemoteName() != null)
        return tracked;
    }

    // Fallback is the configured remote's branch with the same path, and only if it exists in a
    // freshly loaded ref snapshot.
    RefName branchRef = RefName.remoteBranch(config.getRemote().getName(), branch.getPath());
    if (loadRefSnapshot().getRefs().contains(branchRef))
      return branchRef;

    return null;
  }

  /**
   * @param branches
   *          List destination branches of a multi-branch operation.
   *
   * @return The remote tracked by all the given branches, otherwise the configured remote or
   *         {@code null} if no remotes exist.
   * @throws GitException
   *           If the configured remote does not exist.
   */
  @Nullable
  protected final RemoteName findRemote(RefName... branches)
      throws GitException {

    // Discover default remote from all involved branches
    RemoteName discovered = null;
    // Branches without a tracked or same-path remote branch are skipped. The first remote found is
    // the candidate, and any disagreement discards it.
    for (RefName branch : branches) {
      RefName tracked = findBranchRef(branch);
      if (tracked != null) {
        RemoteName trackedRemote = tracked.getRemoteRef();
        if (discovered == null)
          discovered = trackedRemote;
        else if (!RemoteName.isSameRemote(discovered, trackedRemote)) {
          log.warn("Different tracked remotes are found for branches " + Arrays.asList(branches));
          // On disagreement the configured remote is used, as if nothing had been discovered.
          discovered = null;
          break;
        }
      }
    }
    if (discovered != null)
      return discovered;

    RemoteTracking settings = RemoteTracking.loadFrom(context.getRepository(), context.getLog());
    // Having no remotes at all is not an error; callers get null and skip the remote work.
    if (settings.getRemotes().isEmpty()) {
      return null;
    }

    RemoteName remote = config.getRemote();
    // Reached only when discovery failed. A configured remote that is missing from the repository
    // is an error rather than a silent skip.
    if (settings.findRemote(remote) == null)
      throw new GitException("Remote '" + remote.getName() + "' does not exist.",
          "The Git-Flow configuration of your repository contains an unknown remote. Reconfigure git-flow to fix this problem.");

    return remote;
  }

  /**
   * @return The branch of the configured remote with the same name.
   */
  protected final RefName toRemoteBranch(@NotNull RefName localBranch) {
    Assertions.check(localBranch.isLocal());
    return RefName.remoteBranch(config.getRemote().getName(), localBranch.getShortName());
  }

  /**
   * Pushes the local state of a branch to its tracked branch, if that one belongs to the given
   * remote.
   */
  protected final void updateTracking(@NotNull RefName newTarget, @Nullable RemoteName remotePref,
      @NotNull ProgressMonitor2 monitor) throws GitException {

    Assertions.check(newTarget.isLocal() || newTarget.isRemoteBranch(false));

    // Do we have to consider the remote?
    if (remotePref == null)
      return;

    // A remote-branch target is used as is, while a local one is mapped to its tracked or
    // same-path remote branch. Nothing is pushed when none exists or when it belongs to another
    // remote than remotePref.
    RefName targetBranch = newTarget.isLocal() ? findBranchRef(newTarget) : newTarget;
    if (targetBranch == null || !Objects.equals(targetBranch.getRemoteRef(), remotePref))
      return;

    RemoteName remote = targetBranch.getRemoteRef();
    // The push goes from the local branch with the same path to that remote branch.
    List refSpecs = Collections.singletonList(RefSpecPair.create(
        RefName.ofPath(targetBranch.getPath()).getFullName(),
        targetBranch.getFullName(), false));

    context.updateRemoteRefs(remote, refSpecs, true, true, monitor, ProgressDialog.DEFAULT);
  }

  /**
   * Checks if a certain branch has diverged with its remote counterpart and handles
   * this.
   *
   * @param branch
   *          Branch to check for synchronization.
   * @param allowFastForward
   *          If {@code true}, a branch which is only behind its remote counterpart is updated
   *          without asking the divergence handler.
   * @param divergence
   *          What to do if diverging branches are detected.
   */
  protected final void syncBranch(@NotNull RefName branch, boolean allowFastForward,
      @NotNull DivergenceHandler divergence, @NotNull RemoteState state,
      @NotNull ProgressMonitor2 monitor) throws GitException {

    RefName remoteBranch = findBranchRef(branch);
    if (remoteBranch == null)
      return;

    reconcileDivergence(branch, remoteBranch, allowFastForward, divergence, state, monitor);
  }

  /**
   * Switches to the given branch, unless it is already the current one.
   *
   * @param target
   *          What to switch to.
   */
  protected final void switchToBranch(@NotNull RefName target, boolean forced, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor)
      throws GitException {

    // When the target is already HEAD there is no switch, so forced and prompt have no effect.
    if (Objects.equals(target, context.getRepository().getHeadRef()))
      return;

    context.switchTo(target, null, false, forced, prompt, monitor, ProgressDialog.DEFAULT);
  }

  protected final boolean isLocalBranch(@NotNull RefName branch) {
    // True for any ref in the snapshot, including remote ones.
    return loadRefSnapshot().getRefs().contains(branch);
  }

  @NotNull
  protected final RefDatabase loadRefSnapshot() {
    // Loaded anew on every call and never cached, so each call sees the current refs and pays for
    // a full load.
    return RefDatabase.read(context.getRepository().getRepository(), true);
  }

  /**
   * Resolves the base of the given {@code localBranch}.
   */
  @NotNull
  protected final RefName resolveFinishBase(@NotNull RefName localBranch, @NotNull RefName fallback, @NotNull String taskTitle) throws GitException {

    Assertions.check(localBranch.isLocal());

    RefName baseName = findBaseRef(localBranch);
    if (baseName == null)
      baseName = fallback;

    // The fallback applies only when no base is configured. Either way the base must be a local
    // branch present now, or the finish is refused.
    if (!baseName.isLocal() || !loadRefSnapshot().getRefs().contains(baseName))
      throw new GitException("The base '" + baseName.getName() + "' doesn't exists locally or is not a branch. Can't finish the " + taskTitle + " branch '" + localBranch + "'.");

    return baseName;
  }

  @Nullable
  protected final RefName findBaseRef(RefName target) {

    Pair2 tuple = readBaseConfig(target);
    return tuple != null ? (RefName) tuple.getFirst() : null;
  }

  @Nullable
  @SneakyThrows
  protected final Pair2 readBaseConfig(RefName target) {

    // Check own base config
    StoredConfig config = context.getRepository().getConfig();
    // Reloads from disk first so values changed since the last load are seen. SneakyThrows lets
    // the checked GitException pass although the signature declares none.
    try {
      config.load();
    } catch (IOException | ConfigInvalidException ex) {
      throw new GitException(ex);
    }

    String section = "branch." + target.getShortName();
    String name = config.getString("gitflow", section, "base");
    // Entries live in section gitflow, subsection branch.<name>. Without a base key there is no
    // base, whatever else is stored.
    if (name == null)
      // No explicit base specified
      return null;

    // baseId is optional. A missing or malformed id gives a null second element, not an error.
    String idString = config.getString("gitflow", section, "baseId");
    CommitId commit = idString != null && CommitIdConverter.isValid(idString)
        ? CommitIdConverter.parse(idString)
        : null;

    // The first element is a RefName and the second a CommitId or null; findBaseRef uses only the
    // first.
    return new Pair2<>(RefName.ofPath(name), commit);
  }

  /**
   * Removes the configuration info related to {@code target}.
   */
  @SneakyThrows
  protected final void clearBranchConfig(@NotNull RefName target) {
    StoredConfig config = context.getRepository().getConfig();
    // Drops base, baseId and all rewritten markers of this branch in one step.
    config.unsetSection("gitflow", "branch." + target.getShortName());
    try {
      config.save();
    } catch (IOException ex) {
      throw new GitException(ex);
    }
  }

  /**
   * Saves the base in the stored configuration
   */
  @SneakyThrows
  protected final void writeBaseConfig(@NotNull RefName target, @Nullable RefName base, boolean frameOfReference) {
    RepoConfig repo = context.getRepository();
    StoredConfig config = repo.getConfig();
    if (base != null) {
      config.setString("gitflow", "branch." + target.getShortName(), "base", base.getShortName());
      if (frameOfReference) {
        // Remember the current commit of the base
        CommitId baseId = repo.findBranchCommit(base);
        // If the base has no commit, no baseId is written and any earlier one stays.
        if (baseId != null)
          config.setString("gitflow", "branch." + target.getShortName(), "baseId", baseId.getHash());
      }
    }
    else
      config.unset("gitflow", "branch." + target.getShortName(), "base");
    try {
      config.save();
    } catch (IOException ex) {
      throw new GitException(ex);
    }
  }

  /**
   * Adds the flag to the local config: rewritten {oldId} {newId}.
   */
  @SneakyThrows
  protected final void markRewritten(@NotNull RefName localBranch, @NotNull CommitId oldId,
      @NotNull CommitId newId) {

    StoredConfig config = context.getRepository().getConfig();
    // Each old/new pair gets its own key, so markers accumulate. The value "true" is what
    // isRewritten compares against.
    config.setString("gitflow", "branch." + localBranch.getShortName(),
        "rewritten-" + oldId.getHash() + "-" + newId.getHash(), "true");
    try {
      config.save();
    } catch (IOException ex) {
      throw new GitException(ex);
    }
  }

  /**
   * Creates a remote state from the current refs.
   */
  protected final RemoteState newRemoteState() {
    // Captures the refs as they are at this call.
    return new RemoteState(RefDatabase.read(context.getRepository().getRepository(), true));
  }

  /**
   * Performs the start of the feature.
   */
  public abstract void execute(@NotNull ProgressMonitor2 monitor) throws GitException;

  /**
   * Performs the start of the feature.
   */
  protected abstract RefName startBranch(@NotNull String newName, @Nullable RefName base, DivergenceHandler divergence, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException;

  /**
   * Performs the finish of the feature branches.
   */
  protected abstract void finishBranch(@NotNull RefName localBranch, @Nullable String message, @NotNull ReleaseOptions strategy, boolean localOnly, boolean fetchPush, @NotNull DivergenceHandler divergence, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException;

  protected abstract void finishBranchTagged(@NotNull RefName localBranch, boolean localOnly, boolean fetchPush,
      @NotNull DivergenceHandler divergence, TagOptions tagOptions, @Nullable TagInfo tagInfo,
      @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor, @Nullable UiContext uiContext)
      throws GitException;

  /**
   * Starts the new release branch.
   */
  protected abstract RefName startBranchFrom(@NotNull String newName, @Nullable RefName base, boolean localOnly,
      @NotNull DivergenceHandler divergence, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException;

  /**
   * Performs the finish of the release branch {@code localBranch}.
   */
  protected abstract void publishBranch(@NotNull RefName localBranch, boolean localOnly, boolean fetchPush, @Nullable RefName oldBase, boolean mustResolve, boolean alwaysPush, boolean useTagsImmediately, @Nullable String message, @NotNull DivergenceHandler divergence, @NotNull TagOverwritePolicy tagPolicy, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException;

  /**
   * Starts a hotfix branch.
   */
  protected abstract RefName startSupportBranch(@NotNull String newName, @Nullable RefName base, boolean localOnly, @NotNull DivergenceHandler divergence, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException;

  /**
   * Performs the finish of the hotfix branch {@code localBranch}.
   */
  protected abstract void updateBranch(@NotNull RefName localBranch, boolean localOnly, boolean fetchPush, @Nullable RefName base, boolean mustResolve, boolean alwaysPush, @Nullable String message, @NotNull DivergenceHandler divergence, @NotNull TagOverwritePolicy tagPolicy, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException;

  /**
   * Starts a support branch from the given tag.
   */
  protected abstract RefName startFromTag(@NotNull String newName, @Nullable BranchName oldBase, boolean localOnly, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException;

  /**
   * Lists branches which serve the given {@code rolePrefix} and removes the configured prefix part.
   */
  private Set collectBranches(String rolePrefix, boolean remote) {
    RefDatabase refs = loadRefSnapshot();
    Set matches = new HashSet();

    // With remote=true every ref but the local branches counts (tags and remote refs, whatever
    // their remote). With remote=false, local
    // branches count plus those that GitFlowConfig.isOnRemote accepts. Equal short names collapse
    // in the set, so a branch present both locally and remotely is listed once.
    for (RefName branch : (Set<RefName>) refs.getRefs()) {
      boolean serves = (remote && !branch.isLocal()) ||
          (!remote && (branch.isLocal() || GitFlowConfig.isOnRemote(branch, config)));
      if (!serves)
        continue;

      String path = branch.getPath();
      if (path.startsWith(rolePrefix)) {
        String shortName = path.substring(rolePrefix.length());
        matches.add(shortName);
      }
    }

    return matches;
  }

  /**
   * Checks if the local branch and its remote counterpart have diverged and, depending on the
   * divergence handler, updates the local branch or throws an exception.
   *
   * @param divergence
   *          What to do if diverging branches are detected.
   * @throws GitException
   *           Depends on the nature of divergence.
   */
  private void reconcileDivergence(@NotNull RefName localName, @NotNull RefName remoteName,
      boolean alwaysUpdate, @NotNull DivergenceHandler divergence, @NotNull RemoteState remoteState,
      @NotNull ProgressMonitor2 monitor) throws GitException {

    RepoConfig repo = context.getRepository();

    CommitId localId = repo.requireBranchCommit(localName);
    CommitId remoteId = repo.requireBranchCommit(remoteName);
    RefName headRef = repo.getHeadRef();

    if (localId.equals(remoteId))
      // Perfectly in sync
      return;

    monitor.info("Branches '" + localName.getName() + "' and '" + remoteName.getName() + "' have diverged.");

    HistoryWalker walker = HistoryWalker.create(repo);
    walker.setLocal(localId);
    walker.setRemote(remoteId);

    List localShadowed = new ArrayList();
    List remoteShadowed = new ArrayList();
    walker.compare(localShadowed, remoteShadowed, null, false, CommitFilter.ALL);

    // Local is only ahead, so nothing is changed here.
    if (localShadowed.size() > 0 && remoteShadowed.size() == 0) {
      // We're ahead
      monitor.info("And local branch '" + localName.getName() + "' is ahead of '" + remoteName.getName() + "'.");
      return;
    }

    // Only behind. With alwaysUpdate set, the branch is updated without the fresh-fetch check and
    // without asking the handler.
    if (localShadowed.size() == 0 && remoteShadowed.size() > 0) {
      // Remote is ahead
      if (alwaysUpdate)
        monitor.info("And local branch '" + localName.getName() + "' is behind of '" + remoteName.getName() + "'.");
      else {
        // The fresh-fetch check runs only in the behind and fast-forward cases, never in the merge
        // case. It runs before the handler, so a failing check throws without consulting it.
        ensureNotJustFetched(remoteName, remoteState, repo);
        if (!divergence.handleBehind(localName, remoteName)) {
          // Return without merge and emit warnings
          monitor.warning("And branch '" + localName.getName() + "' may be fast-forwarded.");
          throw new GitException("Branches have diverged.",
              "Branch '" + localName.getName() + "' may be fast-forwarded.");
        }
      }

      // A checked-out branch is fast-forwarded so the working tree follows; otherwise only the ref
      // is moved. The cast requires remoteName to be a BranchName.
      if (Objects.equals(headRef, localName))
        // Update the working tree as well
        context.fastForward((BranchName) remoteName, monitor);
      else
        context.moveBranch(localName, remoteId, null, monitor);

      return;
    }

    // The shadow lists showed commits on both sides, so reachability decides. Going by the code,
    // local is true when remoteId is reachable from localName, and remote is true when localId is
    // reachable from remoteName.
    RefCommits commits = new RefCommits(repo.getRepository());
    Set remoteReachable = RefCommits.reachableFrom(localName, commits);
    boolean local = remoteReachable.contains(remoteId);
    Set localReachable = RefCommits.reachableFrom(remoteName, commits);
    boolean remote = localReachable.contains(localId);
    if (local && !remote) {
      // A rewritten marker from any local-only commit to remoteId means this divergence was
      // accepted before. It is then not reported again.
      if (hasRewrite(localName, localShadowed, remoteId))
        return;
      ensureNotJustFetched(remoteName, remoteState, repo);
      if (!divergence.handleFastForward(localName, remoteName)) {
        // Merging won't start, just output warnings
        monitor.warning("And branch '" + localName.getName() + "' may be fast-forwarded.");

        throw new GitException("Branches have diverged.", "Branches need merging first.")
            .markFatal();
      }

      // Records localId to remoteId so a later call with the same commits returns early through
      // hasRewrite. The local branch itself is not moved in this case.
      markRewritten(localName, localId, remoteId);
      return;
    }

    if (!local && remote) {
      // Same early return, keyed by the remote-only commits and localId. This matches the marker
      // written below.
      if (hasRewrite(localName, remoteShadowed, localId))
        return;
      if (!divergence.handleMerge(localName, remoteName))
        throw new GitException("Branches have diverged.", "Branches need merging first.");

      // The checked-out branch is moved while HEAD is detached at remoteId. The working tree
      // therefore already matches when switching back.
      if (Objects.equals(headRef, localName)) {
        // Switch to the remote commit temporarily.
        context.switchTo(new ResolvedRevision(remoteId), null, false, false, PromptPolicy.AUTO, monitor, ProgressDialog.DEFAULT);

        // Align the local branch with the remote.
        context.moveBranch(localName, remoteId, null, monitor);

        // Go back to the local branch.
        context.switchTo(localName, null, false, false, PromptPolicy.AUTO, monitor, ProgressDialog.DEFAULT);
      }
      else
        context.moveBranch(localName, remoteId, null, monitor);

      // The order is remoteId first, then localId, which is the pair hasRewrite above looks up.
      markRewritten(localName, remoteId, localId);
      return;
    }

    // Have to merge due to being really different
    throw new GitException("Branches have diverged.", "Branches need merging first.");
  }

  private void ensureNotJustFetched(@NotNull RefName remoteName, @NotNull RemoteState remoteState,
      RepoConfig repo) throws GitException {

    if (!checkFreshFetches)
      // Not enabled via configuration
      return;

    if (remoteState.hasNewCommits(remoteName, repo))
      throw new GitException("Branch '" + remoteName.getName() + "' has just been fetched and received new commits.",
          "Please review the new commits and if everything is still fine, restart the operation.");
  }

  private boolean hasRewrite(@NotNull RefName localBranch, @NotNull List ambiguous, @NotNull CommitId remoteId) {

    for (CommitId ignored : (List<CommitId>) ambiguous) {
      if (isRewritten(localBranch, ignored, remoteId))
        return true;
    }

    return false;
  }

  private boolean isRewritten(@NotNull RefName localBranch, @NotNull CommitId oldId, @NotNull CommitId newId) {
    StoredConfig config = context.getRepository().getConfig();
    return "true".equals(config.getString("gitflow", "branch." + localBranch.getShortName(),
        "rewritten-" + oldId.getHash() + "-" + newId.getHash()));
  }

  /**
   * If {@code beSilent} is {@code true}, fetches any recent changes from the default remote returned
   * from {@link #findRemote(RefName...)} .
   */
  private void updateRemoteTracking(@NotNull ProgressMonitor2 monitor, boolean beSilent,
      RefName... branches) throws GitException {

    // True enables the fetch; false returns without any remote work.
    if (!beSilent)
      return;

    RemoteName remote = findRemote(branches);
    if (remote == null)
      return;

    new BranchUpdater(context).fetch(remote, monitor);
  }

  private static String uniqueName(String prefix, Set used) {

    // Tries Prefix-1, Prefix-2 and so on, and returns the first name not in used. The loop ends
    // because used is finite. The comparison is exact and case-sensitive, so "feature-1" does not
    // block "Feature-1".
    for (int k = 1; ; k++) {
      String name = prefix + "-" + k;
      if (!used.contains(name))
        return name;
    }
  }

}
