/*
 * Builds a snapshot of a repository's remote setup from its Git config and, for non-bare
 * repositories with an SVN directory, from the SVN remotes and branch ref store. build reads
 * remote sections first into a name-keyed map, because branch sections, per-branch pushRemote and
 * remote.pushDefault are all resolved against it; upstreams are checked through a RefResolver so
 * ones that resolve to nothing are dropped. The finished instance keeps everything in final fields
 * and answers lookups and fetch or push target resolution without touching the repository again.
 * Static helpers reload a snapshot to change upstream tracking and manage per-remote ids stored in
 * the config.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains information about remotes of a {@link RepoConfig}.
 *
 * Provides information about tracking branches, the current branch, push default configuration etc.
 */
public class RemoteTracking {

  /**
   * Shared logger for warnings about unknown remotes or unconvertible refs and for the debug trace
   * of push target resolution.
   */
  private static final Logger2 log = LogFactory.getLog("norterex.repository.remoteinfo");

  /**
   * Queried on every matching push spec in resolvePushTarget rather than read once.
   */
  private static final PropDescBase pushOnlyFirstOption = new PushTargetOption();

  @NotNull
  public static RemoteTracking empty() {
    // No current branch, remotes or branches, an empty ref store, no head info, push.default not
    // matching and no push-default remote.
    return new RemoteTracking(null, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
        Collections.emptyList(), BranchRefStore.empty(), null, false, null);
  }

  @NotNull
  public static RemoteTracking loadFrom(RepoConfig repository, RepositoryValidator validator) {
    // Uses the RepoConfig's own JGit repository; unlike loadFromPath, this method does not close
    // it.
    return loadFromRepository(repository.getRepository(), validator);
  }

  @NotNull
  @SneakyThrows
  public static RemoteTracking loadFromPath(Path repositoryPath, RepositoryValidator validator) {
    final Repository repository;
    try {
      // Opening failures are wrapped in GitException; @SneakyThrows lets checked exceptions leave
      // without a throws clause.
      repository = RepoConfig.openRepository(repositoryPath, validator.getFs());
    } catch (final IOException e) {
      throw new GitException(e);
    }
    try {
      return loadFromRepository(repository, validator);
    } finally {
      repository.close();
    }
  }

  @NotNull
  public static RemoteTracking loadFromRepository(Repository repository, RepositoryValidator validator) {
    // A bare repository has no work tree, so the root is null and build skips the SVN part.
    final Path repositoryRoot = !repository.isBare() ? repository.getWorkTree().toPath() : null;
    return build(repositoryRoot, RepoConfig.getStoredConfig(repository), new RepositoryRefResolver(repository),
        validator);
  }

  /**
   * Order matters: remotes, then branch sections, then push settings, all in one try so an
   * IllegalArgumentException becomes a GitException; then the optional SVN data; finally the
   * current branch.
   */
  @NotNull
  @SneakyThrows
  public static RemoteTracking build(@Nullable Path repositoryRoot, @NotNull Config config, @NotNull RefResolver refResolver,
      @NotNull RepositoryValidator validator) {
    final List remotes;
    final List branches;
    final boolean pushDefaultMatching;
    final RefSettings pushDefaultRemote;
    try {
      // First, configured remotes...
      final Set<String> remoteNames = config.getSubsections("remote");
      remotes = new ArrayList<>();
      // Keyed by remote section name. Remotes skipped for lacking a URL are absent here, so a
      // branch pointing at one is dropped and a pushRemote or pushDefault naming one resolves to
      // null.
      final Map remoteEntriesMap = new HashMap<>();
      for (final String remoteName : remoteNames) {
        final String remoteUrl = config.getString("remote", remoteName, "url");
        if (remoteUrl == null) {
          // Remote entries without a URL are ignored.
          continue;
        }

        final RemoteUrl url = RemoteUrl.parse(remoteUrl);

        final String pushUrlString = config.getString("remote", remoteName, "pushurl");
        final RemoteUrl pushUrl = pushUrlString != null ? RemoteUrl.parse(pushUrlString) : null;

        // getStringList returns every value of a repeated key, so several push lines give several
        // specs, and an empty array when the key is absent.
        final String[] fetchConfigs = config.getStringList("remote", remoteName, "fetch");
        final String[] pushConfigs = config.getStringList("remote", remoteName, "push");

        final boolean isMirror = config.getBoolean("remote", remoteName, "mirror", false);

        // Git config variable names are case-insensitive, so this reads the key that writeRemoteId
        // stores as "norterexID".
        final String norteRexId = config.getString("remote", remoteName, "norterexid");

        final RefSettings remoteEntry = new RefSettings(remoteName, url, pushUrl, parseRefSpecs(fetchConfigs),
            parseRefSpecs(pushConfigs), isMirror, norteRexId);
        remoteEntriesMap.put(remoteName, remoteEntry);
        remotes.add(remoteEntry);
      }


      // Then configured branches...
      final Set<String> branchNames = config.getSubsections("branch");
      branches = new ArrayList<>();
      for (final String branchName : branchNames) {
        final RefName branchRef = RefName.localBranch(branchName);

        // Without branch.<name>.remote the branch is assumed to track origin; e.g. a section with
        // only merge set, in a config without an origin remote, is skipped at the lookup below.
        String remoteName = config.getString("branch", branchName, "remote");
        if (remoteName == null) {
          remoteName = "origin";
        }

        final RefSettings remote;
        final boolean tracksLocalBranch;

        if (".".equals(remoteName)) {
          // "." denotes the local repository itself.
          remote = null;
          tracksLocalBranch = true;
        }
        else {
          // An unknown remote name drops this branch entirely; findRemoteEntry logs the warning.
          remote = findRemoteEntry(remoteName, remoteEntriesMap);
          tracksLocalBranch = false;
          if (remote == null) {
            continue;
          }
        }

        final String remoteBranchName = config.getString("branch", branchName, "merge");

        // Resolved against the remote map below; an unknown name gives null and resolvePushTarget
        // then falls back to other remotes.
        final String pushRemotePreDefaultName = config.getString("branch", branchName, "pushRemote");

        // JGit maps recognised boolean words such as true or false to a Boolean and yields null
        // for a missing key or any other value.
        final Boolean rebase = StringUtils.toBooleanOrNull(config.getString("branch", branchName, "rebase"));

        // remoteRef keeps the merge ref as written; the separately parsed copy below is the one
        // mapped onto a remote or local branch.
        final RefName remoteRef = remoteBranchName != null ? RefName.parse(remoteBranchName) : null;

        final RefName remoteRefCopy = remoteBranchName != null ? RefName.parse(remoteBranchName) : null;

        // Map the merged ref to a local branch or to a branch of the configured remote.
        final RefName fixedRemoteRef;
        // Example: remote = upstream with a merge ref gives a remote branch of upstream built from
        // the merge ref's branch name; remote = "." gives a local branch built from the merge
        // ref's short name. Without a merge value the ref stays null.
        if (remoteName != null && remoteBranchName != null) {
          if (remoteName.equals(".")) {
            fixedRemoteRef = RefName.localBranch(remoteRefCopy.getShortName());
          }
          else {
            fixedRemoteRef = RefName.remoteBranch(remoteName, remoteRefCopy.getBranchName());
          }
        }
        else {
          fixedRemoteRef = remoteRefCopy;
        }

        final RefName remoteRefPre = fixedRemoteRef != null ? fixedRemoteRef : remoteRef;

        final RefName remoteRefFinal;
        // The mapped upstream becomes remoteRefFinal only if it is a branch that resolves to a
        // commit; a configured upstream that resolves to nothing gives null here while
        // remoteRefPre still carries it.
        if (remoteRefPre != null && remoteRefPre.isBranch() && refResolver.resolve(remoteRefPre) != null) {
          remoteRefFinal = remoteRefPre;
        } else {
          remoteRefFinal = null;
        }

        final RefSettings pushRemotePreDefault = findRemoteEntry(pushRemotePreDefaultName, remoteEntriesMap);

        branches.add(new BranchEntry(branchName, branchRef, remote, tracksLocalBranch, remoteRefFinal, remoteRefPre,
            remoteRef, rebase, pushRemotePreDefault));
      }

      // Only "current" and "matching" set the flag; an unset value or any other mode leaves it
      // false, and resolvePushTarget then falls back to the tracked branch.
      final String pushDefault = config.getString("push", null, "default");
      pushDefaultMatching = "current".equals(pushDefault) || "matching".equals(pushDefault);


      final String pushDefaultRemoteName = config.getString("remote", null, "pushDefault");
      pushDefaultRemote = findRemoteEntry(pushDefaultRemoteName, remoteEntriesMap);
    }
    // An unparsable remote URL fails the whole load.
    catch (final IllegalArgumentException e) {
      throw new GitException(e);
    }

    final List remoteTrackingRefs = new ArrayList<>();
    final List refBranches = new ArrayList<>();
    final BranchRefStore refStore;
    final HeadInfo headInfo;

    // Only a non-bare repository with an SVN directory gets SVN data; otherwise headInfo stays
    // null and the store is empty.
    if (repositoryRoot != null && RepoConfig.hasSvnDir(repositoryRoot)) {
      // SVN remotes and their tracking branches...
      try {
        final GitSvnRepository svnRepository = GitSvnRepository.open(repositoryRoot.toFile(), AuthProvider.DEFAULT,
            new GitFileSystem(validator));
        try {
          final Collection remoteEntries = svnRepository.getRemotes().getEntries();

          final Map branchInfoMap = new HashMap<>();
          // Each SVN remote becomes a RemoteBranch, keyed by its id so ref store entries can find
          // it.
          for (final RemoteSpec remoteEntry : (Collection<RemoteSpec>) remoteEntries) {
            final RemoteName id = remoteEntry.getId();
            final RemoteBranch remoteBranch = new RemoteBranch(id,
                RemoteUrl.parse(remoteEntry.getUrl().toString()), remoteEntry.getName());
            branchInfoMap.put(id, remoteBranch);
            refBranches.add(remoteBranch);
          }

          refStore = (!svnRepository.isNotInitialized() ? BranchRefStore.load(svnRepository) : BranchRefStore.empty());
          // Only keys surviving filterRefs whose branch name is a local branch become tracking
          // entries.
          for (final RefPath refKey : (Set<RefPath>) filterRefs(refStore)) {
            final RefName ref = RevisionArgument.toBranchName(refKey);
            if (!ref.isLocalBranch()) {
              continue;
            }

            final RefPath trackingEntryName = refStore.getTrackingKey(refKey);
            final RemoteName id = refStore.getTarget(refKey);
            final boolean hasTracking = refStore.hasTracking(refKey);
            final RefName trackingRefPre = RevisionArgument.toRefName(trackingEntryName);
            final RefName trackingRef;
            // trackingRef is set only when the store marks the key as tracking and the tracking
            // ref is a branch that resolves; trackingRefPre is kept either way.
            if (!hasTracking || !trackingRefPre.isBranch() || refResolver.resolve(trackingRefPre) == null) {
              trackingRef = null;
            } else {
              trackingRef = trackingRefPre;
            }

            final RemoteBranch remoteBranch = (RemoteBranch) branchInfoMap.get(id);
            if (remoteBranch == null) {
              continue;
            }

            remoteTrackingRefs.add(new RefTrackingEntry(ref, remoteBranch, trackingRef, id, trackingRefPre));
          }

          // Head info comes from the SVN layout only when filterRefs leaves at least one key; each
          // filterRefs call recomputes the set from the store.
          headInfo = (filterRefs(refStore).size() > 0) ? HeadInfo.from(filterRefs(refStore).size() > 0 ? svnRepository.getSvnLayout() : null) : null;
        }
        finally {
          svnRepository.close();
        }
      } catch (final Throwable t) {
        throw new GitException(t);
      }
    }
    else {
      headInfo = null;
      refStore = BranchRefStore.empty();
    }

    RefName currentBranch = refResolver.getCurrentBranch();
    if (currentBranch != null && !currentBranch.isLocalBranch()) {
      currentBranch = null;
    }
    // The locals are passed crosswise: refBranches holds RemoteBranch objects and fills the
    // remoteTrackingRefs field, while remoteTrackingRefs holds RefTrackingEntry objects and fills
    // refBranches.
    return new RemoteTracking(currentBranch, remotes, branches, refBranches, remoteTrackingRefs, refStore, headInfo,
        pushDefaultMatching, pushDefaultRemote);
  }

  /**
   * Removes, from the set getKeys returned, each key whose ref name carries a remote that
   * RemoteName.matches rejects against the store's target for that key. Keys without a remote in
   * their name are kept, and so are keys toRefName cannot convert: the GitException is logged and
   * the loop moves on without removing them.
   */
  public static Set filterRefs(final BranchRefStore refStore) {
    final Set refKeys = refStore.getKeys(true);

    final Iterator refsIt = refKeys.iterator();
    while (refsIt.hasNext()) {
      final RefPath refKey = (RefPath) refsIt.next();

      final RefName refName;
      final RemoteName commitId = refStore.getTarget(refKey);

      try {
        refName = RevisionArgument.toRefName(refKey);
      } catch (GitException e) {
        log.warn(e.getMessage());
        continue;
      }

      final RemoteName remoteRefName = refName.getRemoteName();
      if (remoteRefName != null && !RemoteName.matches(
        new RemoteName(commitId.toString()), remoteRefName)) {
        refsIt.remove();
      }
    }
    return refKeys;
  }

  /**
   * Loads a fresh snapshot from the local repository's config on every call and returns the
   * upstream of the ref's branch or SVN entry, or null if there is none.
   */
  @Nullable
  public static RefName findUpstream(@NotNull RefName ref, @NotNull ClientEnvironment clientEnvironment) {
    final RemoteTracking remotes = loadFrom(clientEnvironment.getLocalRepository(), clientEnvironment.getValidator());
    final RefLink entry = remotes.findEntry(ref);
    return (entry != null ? entry.getUpstream() : null);
  }

  /**
   * A null upstream deletes the SVN ref, if the store has a target for the source, and clears the
   * config upstream. An SVN ref, or one whose remote matches the old target, rewrites the SVN ref
   * and clears the config upstream. Anything else goes through the tracking configurator, but only
   * if the new upstream exists among the local repository's refs; otherwise just a warning is
   * shown.
   */
  public static void setUpstream(@NotNull RefName sourceRef, @Nullable RefName newUpstreamRef, @NotNull ProgressMonitor2 progressMonitor,
      @NotNull ClientEnvironment clientEnvironment) throws GitException {
    final RemoteTracking remoteTracking = loadFrom(clientEnvironment.getLocalRepository(), clientEnvironment.getValidator());

    final BranchRefStore refStore = remoteTracking.refStore;

    final RemoteName oldTrackingId = refStore.getTarget(RevisionArgument.toRefKey(sourceRef));

    if (newUpstreamRef == null) {
      if (oldTrackingId != null) {
        try {
          clientEnvironment.getSvnRepository().deleteSvnRef(RevisionArgument.toBranchKey(sourceRef));
        } catch (SvnException e) {
          throw SvnErrorTranslator.translate(e);
        }
      }
      clientEnvironment.getTrackingConfig().unsetUpstream(sourceRef);
    }
    else {
      final RemoteName newRemoteRef = newUpstreamRef.getRemoteName();
      if ((newUpstreamRef.isSvnRef() && oldTrackingId != null) ||
        (oldTrackingId != null && newRemoteRef != null && RemoteName.matches(new RemoteName(oldTrackingId.toString()), newRemoteRef))) {
        try {
          // Keeps the value currently stored for the source branch and only changes the tracking
          // key it points to.
          clientEnvironment.getSvnRepository().setSvnRef(RevisionArgument.toBranchKey(sourceRef), refStore.getValue(RevisionArgument.toBranchKey(sourceRef)), RevisionArgument.toBranchKey(newUpstreamRef));
        } catch (SvnException e) {
          throw SvnErrorTranslator.translate(e);
        }
        clientEnvironment.getTrackingConfig().unsetUpstream(sourceRef);
      }
      else {
        final List branches = new ArrayList<>();

        // The same list is passed for both outputs, so every collected ref lands in one list.
        RefUtil.collectRefs(null, branches, branches, clientEnvironment.getLocalRepository().getRepository());
        if (!HeadStateImpl.create(branches).contains(newUpstreamRef)) {
          progressMonitor.showWarning("Could not configure tracking, as '" + newUpstreamRef.getShortName() + "' does not exist.");
        }
        else {
          clientEnvironment.getTrackingConfigurator().setUpstream(sourceRef, newUpstreamRef, progressMonitor);
        }
      }
    }
  }

  @Nullable
  private static RemoteConfigId readRemoteId(@NotNull RemoteName remoteName, @NotNull StoredConfig config) {
    final String idString = config.getString("remote", remoteName.getName(), "norterexID");
    return idString != null ? new RemoteConfigId(idString) : null;
  }

  private static void writeRemoteId(@NotNull RemoteName remoteName, @NotNull RemoteConfigId id, @NotNull StoredConfig config) {
    // Changes only the in-memory config; getOrCreateRemoteId saves it afterwards.
    config.setString("remote", remoteName.getName(), "norterexID", id.toString());
  }

  @Nullable
  public static RemoteConfigId findRemoteId(@NotNull RemoteName remoteName, @NotNull RepoConfig repository) {
    final StoredConfig config = repository.getConfig();
    return readRemoteId(remoteName, config);
  }

  @Nullable
  public static RemoteConfigId findRemoteIdFor(@NotNull RefSettings remote, @NotNull RepoConfig repository) {
    return findRemoteId(remote.getRemoteRefName(), repository);
  }

  /**
   * Returns a stored id unchanged without saving. Otherwise it gathers the ids of all remotes in
   * the config, draws candidates until one is unused, stores it under this remote and saves,
   * wrapping URISyntaxException from reading remotes and IOException from saving in GitException.
   */
  @NotNull
  @SneakyThrows
  public static RemoteConfigId getOrCreateRemoteId(@NotNull RemoteName remoteName, @NotNull RepoConfig repository) {
    final StoredConfig config = repository.getConfig();

    final RemoteConfigId cachedId = readRemoteId(remoteName, config);
    if (cachedId != null) {
      return cachedId;
    }

    RemoteConfigId newId;
    try {
      final List<RemoteConfig> remotes = RemoteConfig.getAllRemoteConfigs(config);
      final Set usedIds = new HashSet<>();
      for (final RemoteConfig remote : remotes) {
        final RemoteConfigId id = readRemoteId(new RemoteName(remote.getName()), config);
        if (id != null) {
          usedIds.add(id);
        }
      }

      while (true) {
        // Candidate: the first 8 of the 40 hex digits of the SHA-1 of a random UUID string.
        // Uniqueness is checked only against ids of remotes in this config, using RemoteConfigId's
        // equals and hashCode.
        newId = new RemoteConfigId(sha1(UUID.randomUUID().toString().getBytes()).getName().substring(0, 8));
        if (!usedIds.contains(newId)) {
          break;
        }
      }

      writeRemoteId(remoteName, newId, config);

      config.save();
    }
    catch (final URISyntaxException | IOException e) {
      throw new GitException(e);
    }

    return newId;
  }

  /**
   * The current branch, or <code>null</code> if HEAD is not a local branch.
   */
  private final RefName currentBranch;

  /**
   * All configured remote repositories that have a URL.
   */
  private final List<RefSettings> remotes;

  /**
   * Config branch sections whose remote is known or ".".
   */
  private final List<BranchEntry> branches;

  private final List<RemoteBranch> remoteTrackingRefs;

  private final List<RefTrackingEntry> refBranches;

  private final HeadInfo headInfo;
  /**
   * Empty unless an initialised SVN repository was loaded; the constructor stores it as given, so
   * getRefStore hands out this same object.
   */
  private final BranchRefStore refStore;

  private final boolean pushDefaultMatching;
  /**
   * Null when remote.pushDefault is unset or names no known remote.
   */
  private final RefSettings pushDefaultRemote;

  private RemoteTracking(
      @Nullable RefName currentBranch,
      @NotNull List remotes,
      @NotNull List branches,
      @NotNull List remoteTrackingRefs,
      @NotNull List refBranches,
      @NotNull BranchRefStore refStore,
      @Nullable HeadInfo headInfo,
      boolean pushDefaultMatching,
      @Nullable RefSettings pushDefaultRemote) {
    this.currentBranch = currentBranch;
    this.headInfo = headInfo;
    this.pushDefaultMatching = pushDefaultMatching;
    this.pushDefaultRemote = pushDefaultRemote;
    // Lists are copied, so later changes to the caller's lists do not reach this snapshot.
    this.remotes = new ArrayList<>(remotes);
    this.branches = new ArrayList<>(branches);
    this.remoteTrackingRefs = new ArrayList<>(remoteTrackingRefs);
    this.refBranches = new ArrayList<>(refBranches);
    this.refStore = refStore;
  }

  @Nullable
  public RefName getCurrentBranch() {
    return currentBranch;
  }

  public List<RefSettings> getRemotes() {
    return Collections.unmodifiableList(remotes);
  }

  @Nullable
  public RefSettings getOriginRemote() {
    for (final RefSettings remote : remotes) {
      if ("origin".equals(remote.getName())) {
        return remote;
      }
    }
    return null;
  }

  public List getRemoteTrackingRefs() {
    return Collections.unmodifiableList(remoteTrackingRefs);
  }

  @Nullable
  public RefSettings findRemote(final RemoteName remoteName) {
    for (final RefSettings remote : remotes) {
      if (remoteName.getName().equals(remote.getName())) {
        return remote;
      }
    }
    return null;
  }

  @Nullable
  public RefSettings findRemoteByName(@NotNull String remoteName) {
    for (final RefSettings remote : remotes) {
      // Matches against getId, not getName, via Objects.equals.
      if (Objects.equals(remoteName, remote.getId())) {
        return remote;
      }
    }
    return null;
  }

  @Nullable
  public BranchEntry findBranchEntry(final RefName ref) {
    for (final BranchEntry branch : branches) {
      if (branch.getBranch().equals(ref)) {
        return branch;
      }
    }
    return null;
  }

  public boolean containsBranch(@NotNull RefName branch) {
    try {
      // Scans the filtered store keys; any GitException during filtering or conversion is logged
      // and reported as false.
      for (final RefPath refKey : (Set<RefPath>) filterRefs(refStore)) {
        if (RevisionArgument.toBranchName(refKey).equals(branch)) {
          return true;
        }
      }
      return false;
    } catch (GitException e) {
      log.warn(e.getMessage());
      return false;
    }
  }

  @Nullable
  public RefTrackingEntry findRefBranch(final RefName ref) {
    for (final RefTrackingEntry refBranch : refBranches) {
      if (refBranch.getBranch().equals(ref)) {
        return refBranch;
      }
    }
    return null;
  }

  @Nullable
  public RefLink findEntry(final RefName ref) {
    // Config branch entries take precedence over SVN entries for the same ref.
    for (final BranchEntry branch : branches) {
      if (branch.getBranch().equals(ref)) {
        return branch;
      }
    }
    for (final RefTrackingEntry refBranch : refBranches) {
      if (refBranch.getBranch().equals(ref)) {
        return refBranch;
      }
    }
    return null;
  }

  private List branchesFor(@NotNull RefSettings remoteEntry) {
    final List result = new ArrayList<>();
    for (final BranchEntry branch : branches) {
      // Identity comparison: only the RefSettings instances created by this snapshot's build
      // match, so an equal object from another snapshot finds nothing.
      if (branch.getRemote() == remoteEntry) {
        result.add(branch);
      }
    }
    return result;
  }

  private List refBranchesFor(final RemoteBranch branch) {
    final List result = new ArrayList<>();
    for (final RefTrackingEntry refBranch : refBranches) {
      if (refBranch.getTarget().equals(branch.getTarget())) {
        result.add(refBranch);
      }
    }
    return result;
  }

  public List getBranchesFor(@NotNull BranchSource remote) {
    // Any BranchSource that is not a RemoteBranch must be a RefSettings, or the cast fails; the
    // result is a fresh list the caller may change.
    if (remote instanceof RemoteBranch) {
      return new ArrayList<>(refBranchesFor((RemoteBranch)remote));
    }
    else {
      return new ArrayList<>(branchesFor((RefSettings)remote));
    }
  }

  @Nullable
  public RemoteBranch findRemoteRef(final String alias) {
    for (final RemoteBranch entry : remoteTrackingRefs) {
      if (alias.equals(entry.getAlias())) {
        return entry;
      }
    }
    return null;
  }

  @NotNull
  public BranchRefStore getRefStore() {
    return refStore;
  }

  @Nullable
  public HeadInfo getHeadInfo() {
    return headInfo;
  }

  @Nullable
  public RefName getUpstreamName(@NotNull RefName ref) {
    final RefLink entry = findEntry(ref);
    return (entry != null ? entry.getUpstream() : null);
  }

  /**
   * Resolves the target ref and remote settings of the given fetch reference.
   * The remote of the {@link BranchEntry} for the given ref is used; otherwise the given {@link RemoteName}
   * and then {@link #getOriginRemote()} serve as fallback. If no remote has been found, this method returns {@code null}.
   * If the {@link BranchEntry} has no tracked branch, the last matching {@link RefSpecPair} determines the target.
   */
  @Nullable
  public RefRes resolveFetchTarget(@NotNull RefName fetchRemoteRef, @Nullable RemoteName remoteName, boolean expandForServer) {
    BranchEntry branchEntry = findBranchEntry(fetchRemoteRef);

    RefSettings remote = (branchEntry != null) ? branchEntry.getRemote() : null;
    if (remote == null) {
      if (remoteName != null) {
        remote = findRemote(remoteName);
      }
      if (remote == null) {
        remote = getOriginRemote();
      }
      if (remote == null) {
        return null;
      }
    }

    RefName targetRef = (branchEntry != null) ? branchEntry.getTrackedBranch() : null;
    if (targetRef == null) {
      for (final RefSpecPair mapping : (List<RefSpecPair>) remote.getFetchSpecs()) {
        final RefName normalizedRef = mapping.apply(fetchRemoteRef);
        if (normalizedRef != null) {
          targetRef = normalizedRef;
        }
      }
    }
    // Unless expandForServer is set, the target is rewritten to the remote-branch form under the
    // chosen remote, keeping only its branch name. A null target still returns a RefRes carrying
    // the remote.
    if (targetRef != null && !expandForServer) {
      targetRef = RefName.remoteBranch(remote.getRemoteName(), targetRef.getBranchName());
    }
    return new RefRes(targetRef, remote);
  }

  /**
   * Remote priority: the branch's pushRemote, remote.pushDefault, the branch's tracking remote,
   * then, only when there is no tracking remote, defaultRemote and origin. A branch tracking the
   * local repository through remote "." yields no target.
   */
  @Nullable
  public RefRes resolvePushTarget(@NotNull RefName localRef, @Nullable RemoteName defaultRemote, boolean includeHead, boolean pushToSameBranchOnRemote) {
    List targetRefs = null;

    final BranchEntry branchEntry = findBranchEntry(localRef);
    if (branchEntry != null && branchEntry.tracksLocalBranch()) {
      return null;
    }

    RefSettings bestRemote = (branchEntry != null) ? branchEntry.getPushRemote() : null;

    log.debug("Raw push remote: " + (bestRemote != null ? bestRemote.getName() : "<null>"));

    RefSettings remoteForTracking = (branchEntry != null) ? branchEntry.getRemote() : null;
    if (bestRemote == null) {
      bestRemote = getPushDefaultRemote();
      log.debug("Push remote (after applying default): " + (bestRemote != null ? bestRemote.getName() : "<null>"));
    }
    if (bestRemote == null) {
      if (remoteForTracking != null) {
        bestRemote = remoteForTracking;
      } else {
        // Just a last resort...
        if (defaultRemote != null) {
          bestRemote = findRemote(defaultRemote);
        }
        if (bestRemote == null) {
          bestRemote = getOriginRemote();
        }
        if (bestRemote == null) {
          log.debug("No remote entry");
          return null;
        }
      }
    }

    log.debug("Remote entry: " + bestRemote.getName());

    final List<RefName> fetchRefs = new ArrayList<>();
    // Each push spec is applied to localRef and, with includeHead, to HEAD, and every hit is
    // collected; e.g. two specs that both map the branch give two targets, but with the option
    // enabled the loop stops at the first hit.
    for (RefSpecPair refSpec : (List<RefSpecPair>) bestRemote.getPushSpecs()) {
      final RefName targetRef = refSpec.apply(localRef);
      if (targetRef != null) {
        fetchRefs.add(targetRef);
        if (pushOnlyFirstOption.isEnabled()) {
          break;
        }
      }
      if (includeHead) {
        final RefName matchingRef = refSpec.apply(RefName.HEAD);
        if (matchingRef != null) {
          fetchRefs.add(matchingRef);
          if (pushOnlyFirstOption.isEnabled()) {
            break;
          }
        }
      }
    }

    log.debug("Raw targets: " + fetchRefs);

    if (fetchRefs.isEmpty()) {
      // No spec matched: with push.default current or matching there is exactly one target,
      // localRef itself or the same-named branch of the chosen remote. Otherwise a config branch
      // entry is required and its tracked branch, if any, becomes the target; with none, a RefRes
      // with an empty list is returned.
      if (pushDefaultMatching) {
        // push.default is "current" or "matching"
        final RefName sameBranchRef = pushToSameBranchOnRemote ? localRef : RefName.remoteBranch(bestRemote.getRemoteName(), localRef.getBranchName());
        log.debug("Targets (pushToSameBranchOnRemote): " + sameBranchRef);
        targetRefs = Collections.singletonList(sameBranchRef);
      }
      else {
        if (branchEntry == null) {
          log.debug("Targets (branchEntry == null): <null>");
          return null;
        }

        final RefName tracking = branchEntry.getTrackedBranch();

        // use the tracking branch for push
        if (tracking != null) {
          fetchRefs.add(tracking);
        }
      }
    }

    if (targetRefs == null) {
      List normalizedTargets;
      // pushToSameBranchOnRemote keeps the raw targets; otherwise each is rewritten to the chosen
      // remote's branch with the same branch name.
      if (pushToSameBranchOnRemote) {
        normalizedTargets = fetchRefs;
      }
      else {
        normalizedTargets = new ArrayList<>();
        for (RefName targetRef : fetchRefs) {
          normalizedTargets.add(RefName.remoteBranch(bestRemote.getRemoteName(), targetRef.getBranchName()));
        }
      }
      targetRefs = normalizedTargets;
      log.debug("Targets: " + targetRefs);
    }
    return new RefRes(targetRefs, bestRemote);
  }

  @Nullable
  public RefSettings getPushDefaultRemote() {
    return pushDefaultRemote;
  }

  /**
   * Keeps one RefSpecPair per string in order, which matters because fetch resolution takes the
   * last match and push resolution can stop at the first.
   */
  private static List parseRefSpecs(final String[] refSpecStrings) {
    final List refSpecs = new ArrayList<>();
    for (final String specString : refSpecStrings) {
        refSpecs.add(RefSpecPair.parse(specString));
    }
    return refSpecs;
  }

  @Nullable
  private static RefSettings findRemoteEntry(@Nullable String remoteName, @NotNull Map remoteEntries) {
    // A missing name gives null silently; an unknown one also logs a warning.
    if (remoteName == null) {
      return null;
    }

    final RefSettings remoteEntry = (RefSettings) remoteEntries.get(remoteName);
    if (remoteEntry == null) {
      log.warn("Could not find remote entry for '" + remoteName + "'");
    }
    return remoteEntry;
  }

  private static ObjectId sha1(final byte[] bytes) {
    // JGit's message digest is SHA-1; the 20-byte result becomes an ObjectId whose name is 40 hex
    // digits.
    final MessageDigest md = Constants.newMessageDigest();
    md.update(bytes);
    return ObjectId.fromRaw(md.digest());
  }
}
