/*
 * Builds immutable snapshots of a git repository's state, from its validity and any operation in
 * progress down to ignore and attribute filters, hooks, LFS and submodule data. The public openers
 * end in either the private createRoot or the constructor. createRoot classifies the repository,
 * returns early with mostly empty roots for the defective, detached git-svn and unborn non-primary
 * cases, and otherwise reads each component, logging and nulling those that fail. A RootFactory
 * callback does the final construction, letting createWith callers build their own RepoRoot
 * subclass. A built root only answers queries, and withConfig builds a new root rather than
 * changing an old one.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.io.IoUtil;
import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoRoot implements GitEnvironment, RepositoryLocation {

    private static final Logger2 LOG = LogFactory.getLogger("norterex.root");

    private final boolean shallow;
    private final boolean primary;
    private final boolean checkedOut;
    @NotNull private final RefDatabase refStore;
    @Nullable private final RepoConfigData settings;
    @NotNull private final RemoteTracking repository;
    @Nullable private final Path path;
    @Nullable private final LfsInfo lfs;
    @NotNull private final RepositoryState2 layout;
    /**
     * createRoot fills this with the branch that the current branch tracks, taken from
     * RemoteTracking.findEntry, not the current branch itself; getRawHeadRef returns it, while
     * getHeadRef asks the ref database instead.
     */
    @Nullable private final RefName headRef;
    @Nullable private final RepoValidity kind;
    @Nullable private final LabeledPathList branchInfo;
    @Nullable private final RebaseState remotes;
    @Nullable private final RepoMeta meta;
    private final RepoExtra extra;
    /**
     * createRoot stores the commit template text here, or null when it could not be read.
     */
    @Nullable private final String label;
    @NotNull private final PathFilter pathFilter;
    @NotNull private final FS fileSystem;
    @Nullable private final GitFlowConfig options;
    @Nullable private final HooksInfo hooks;
    @Nullable private final WorktreeInfo worktreeInfo;
    @Nullable private final CommitInfo locator;
    private final boolean dirty;
    @Nullable private final Config config;
    @Nullable private final SubmoduleInfo submodules;

    @Nullable
    public static RepoConfigData fromEnvironment(@NotNull ClientEnvironment env) {
        try {
            return RepoConfigData.read(env.getRepo().getRepository());
        } catch (IOException | ConfigInvalidException e) {
            LOG.error(e.getMessage());
            return null;
        }
    }

    /**
     * Goes through createWith, so the validity check runs and an invalid repository yields a
     * DEFECTIVE root. The lambda maps the factory's parameter order onto the constructor's, and
     * the two differ: the factory takes lfs right after options, while the constructor takes it
     * after fileSystem, so lfs and settings must not be swapped when editing either list.
     */
    public static RepoRoot open(Path path, RepoConfig repo, @Nullable IndexSnapshot2 index, RepositoryValidator repoNotation, @Nullable Path defaultFile
    ) {
        return createWith(path, true, repo, index, repoNotation, defaultFile,
                (path1, kind, layout, primary, locator, checkedOut, headRef, refStore, details, gitMeta, remotes, meta, extra, pathFilter, repository, shallow, options, lfs, settings, label, hooks, fileSystem, dirty, config, submodules) ->
                        new RepoRoot(path1, kind, layout, primary, locator, checkedOut, headRef, refStore, details, gitMeta, remotes, meta, extra, pathFilter, repository, shallow, options, settings, label, hooks, fileSystem, lfs, dirty, config, submodules));
    }

    /**
     * Unlike open, this reads the index itself through getDirCache(true) and passes false as the
     * last argument, so createRoot skips the isValid check and goes straight to classification. A
     * null dir cache gives a null index, which leads to a root without path filters or worktree
     * info.
     */
    public static RepoRoot openWithHead(Path path, RepoConfig repo, RepositoryValidator repoNotation, @Nullable Path defaultFile
    ) {
        GitIndexFile indexFile = repo.getDirCache(true);
        return createRoot(
                path,
                true,
                repo,
                indexFile != null ? indexFile.getCache() : null,
                repoNotation,
                defaultFile,
                (path1, kind, layout, primary, locator, checkedOut, headRef, refStore, details, gitMeta, remotes, meta, extra, pathFilter, repository, shallow, options, lfs, settings, label, hooks, fileSystem, dirty, config, submodules) ->
                        new RepoRoot(path1, kind, layout, primary, locator, checkedOut, headRef, refStore, details, gitMeta, remotes, meta, extra, pathFilter, repository, shallow, options, settings, label, hooks, fileSystem, lfs, dirty, config, submodules),
                false);
    }

    /**
     * A root for a path where no repository is read: kind MISSING, NORMAL state, an empty ref
     * database, empty filters and remote tracking, shallow true, and no config, hooks, LFS or
     * submodules.
     */
    public static RepoRoot ofPath(Path path, @NotNull FS fileSystem) {
        return new RepoRoot(
                path,
                RepoValidity.MISSING,
                RepositoryState2.NORMAL,
                false,
                null,
                false,
                null,
                RefDatabase.empty(),
                null,
                LabeledPathList.EMPTY,
                null,
                null,
                null,
                PathFilter.empty(),
                RemoteTracking.empty(),
                true,
                null,
                null,
                null,
                null,
                fileSystem,
                null,
                false,
                null,
                null);
    }

    @NotNull
    public static Set loadAll(@NotNull Collection<GitEnvironment> environments, @NotNull ClientFactory factory) {
        Set set = new HashSet<>();
        for (GitEnvironment location : environments) {
            try (ClientEnvironment env = factory.createClientEnvironment(location)) {
                RepoConfig repository = env.getRepo();
                RepoRoot root = open(
                        location.getPath(),
                        repository,
                        repository.getIndexSnapshot(true),
                        env.getValidator(),
                        env.getLocation().getPath()
                );
                set.add(root);
            }
        }
        return set;
    }

    @NotNull
    public static RepoRoot withConfig(@NotNull RepoRoot root, @NotNull RepoConfig repository) {
        GitIndexFile indexFile = repository.getDirCache(false);
        IndexSnapshot2 cache = indexFile != null ? indexFile.getCache() : null;
        String message = repository.getMergeMessage();

        LabeledPathList pathList = new LabeledPathList(root.branchInfo.getEntries(), message);

        return new RepoRoot(
                root.path,
                root.kind,
                root.layout,
                cache != null && cache.hasConflicts(),
                root.locator,
                root.checkedOut,
                root.headRef,
                root.refStore,
                root.worktreeInfo,
                pathList,
                root.remotes,
                root.meta,
                root.extra,
                root.pathFilter,
                root.repository,
                root.shallow,
                root.options,
                root.settings,
                root.label,
                root.hooks,
                root.fileSystem,
                root.lfs,
                root.dirty,
                root.config,
                root.submodules
        );
    }

    /**
     * Protected entry point for callers with their own RootFactory; it always runs createRoot with
     * the validity check enabled.
     */
    protected static RepoRoot createWith(Path path, boolean primary, RepoConfig repo, @Nullable IndexSnapshot2 index, RepositoryValidator repoNotation, @Nullable Path defaultFile,
                                         RootFactory factory
    ) {
        return createRoot(path, primary, repo, index, repoNotation, defaultFile, factory, true);
    }

    /**
     * Assigns each argument as given, with no checks; nullability rests on the annotations alone.
     * The argument order differs from RootFactory.createRoot in where lfs sits.
     */
    protected RepoRoot(
            Path path,
            @Nullable RepoValidity kind,
            @NotNull RepositoryState2 layout,
            boolean primary,
            @Nullable CommitInfo locator,
            boolean checkedOut,
            @Nullable RefName headRef,
            @NotNull RefDatabase refStore,
            @Nullable WorktreeInfo worktreeInfo,
            @NotNull LabeledPathList branchInfo,
            @Nullable RebaseState remotes,
            @Nullable RepoMeta meta,
            @Nullable RepoExtra extra,
            @NotNull PathFilter pathFilter,
            @NotNull RemoteTracking repository,
            boolean shallow,
            @Nullable GitFlowConfig options,
            @Nullable RepoConfigData settings,
            @Nullable String label,
            @Nullable HooksInfo hooks,
            @NotNull FS fileSystem,
            @Nullable LfsInfo lfs,
            boolean dirty,
            @Nullable Config config,
            @Nullable SubmoduleInfo submodules
    ) {
        this.path = path;
        this.kind = kind;
        this.layout = layout;
        this.primary = primary;
        this.checkedOut = checkedOut;
        this.refStore = refStore;
        this.worktreeInfo = worktreeInfo;
        this.branchInfo = branchInfo;
        this.remotes = remotes;
        this.headRef = headRef;
        this.meta = meta;
        this.extra = extra;
        this.pathFilter = pathFilter;
        this.repository = repository;
        this.shallow = shallow;
        this.options = options;
        this.settings = settings;
        this.label = label;
        this.hooks = hooks;
        this.locator = locator;
        this.fileSystem = fileSystem;
        this.lfs = lfs;
        this.dirty = dirty;
        this.config = config;
        this.submodules = submodules;
    }

    @Override
    @NotNull
    @SneakyThrows
    public final Path resolvePath(@NotNull RepoPath path) {
        // ROOT maps straight to the stored path without calling RepoPath.resolve. An invalid path
        // from resolving is rethrown as LookupException carrying the requested path.
        if (RepoPath.ROOT.equals(path)) {
            return getPath();
        }
        Path result;
        try {
            result = RepoPath.resolve(this.path, path);
        } catch (java.nio.file.InvalidPathException e) {
            throw new LookupException(path, e);
        }
        return result;
    }

    @Override
    @NotNull
    public final RepoPath toRef(@NotNull Path path) {
        // Relativizes path against the root path and passes the result through Assertions.check
        // before returning it.
        return Assertions.check(PathUtils2.relativize(this.path, path));
    }

    @Override
    @NotNull
    public final Path getPath() {
        return path;
    }

    @Override
    public final String toString() {
        // Uses the display form of the root path, so two roots at the same path print the same.
        return IoUtil.toDisplayString(this.path);
    }

    @Nullable
    public final RepoValidity getKind() {
        return kind;
    }

    @NotNull
    public final RepositoryState2 getLayout() {
        return layout;
    }

    @Nullable
    public final RefName getHeadRef() {
        // Answers from the ref database rather than from the stored headRef field.
        return this.refStore.getCurrentBranch();
    }

    public final boolean isCheckedOut() {
        return this.checkedOut;
    }

    /**
     * A valid (not bare) repository, or a git-svn checkout with head info; not the checkedOut flag
     * nor whether an index was loaded.
     */
    public final boolean hasWorkTree() {
        return kind == RepoValidity.VALID || repository.getHeadInfo() != null;
    }

    @Nullable
    public final WorktreeInfo getWorktreeInfo() {
        return worktreeInfo;
    }

    @NotNull
    public LabeledPathList getBranchInfo() {
        return branchInfo;
    }

    @Nullable
    public RebaseState getRemotes() {
        return remotes;
    }

    @Nullable
    public RepoMeta getIndexInfo() {
        return meta;
    }

    @Nullable
    public RepoExtra getExtra() {
        return extra;
    }

    @Nullable
    public final RefName getRawHeadRef() {
        return headRef;
    }

    @Nullable
    public final CommitId getLocation() {
        // Null when no commit info was recorded, as for ofPath and the early DEFECTIVE,
        // DETACHED_CHECKOUT and MISSING roots.
        return locator != null ? locator.getId() : null;
    }

    /** The bisect marks of the root's refs. */
    @NotNull
    BisectRefs resolveMarks() {
        return BisectRefs.of(refStore);
    }

    @NotNull
    public RefDatabase getRefStore() {
        return refStore;
    }

    @Nullable
    public final CommitInfo getLocator() {
        return locator;
    }

    public final boolean isPrimary() {
        return primary;
    }

    @NotNull
    public final PathFilter getPathFilter() {
        return pathFilter;
    }

    @NotNull
    public final RemoteTracking getRepository() {
        return repository;
    }

    public final boolean hasActiveFilter() {
        // True as soon as any remote-tracking entry reports isTracked, and an empty list gives
        // false. The list is raw, so each entry is cast to RefTrackingEntry, and an element of
        // another type would throw ClassCastException.
        List list = repository.getRemoteTrackingRefs();
        for (Object entry : list) {
            if (((RefTrackingEntry) entry).isTracked()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isShallow() {
        return shallow;
    }

    @Nullable
    public GitFlowConfig getOptions() {
        return this.options;
    }

    @Nullable
    public RepoConfigData getSettings() {
        return this.settings;
    }

    @Nullable
    public String getLabel() {
        return this.label;
    }

    @Nullable
    public HooksInfo getHooks() {
        return this.hooks;
    }

    @NotNull
    public org.eclipse.jgit.util.FS getFileSystem() {
        return fileSystem;
    }

    @Nullable
    public LfsInfo getLfs() {
        return lfs;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Nullable
    public Config getConfig() {
        return config;
    }

    @Nullable
    public SubmoduleInfo getSubmodules() {
        return this.submodules;
    }

    public boolean isUnlinked() {
        // Example: with a locator set, getHeadRef null and remotes null, the result is true; if
        // any one of the three fails, the result is false.
        return this.getLocation() != null && this.getHeadRef() == null && this.remotes == null;
    }

    private static RepoRoot createRoot(Path rootPath, boolean primary, RepoConfig localRepository2, @Nullable IndexSnapshot2 index, RepositoryValidator validator, @Nullable Path configFile, RootFactory factory, boolean debug
    ) {
        // The file-system abstraction comes from the validator and goes into every root returned
        // below, including the early ones.
        FS fileSystem = validator.getFs();

        // With the check enabled, an invalid repository gets a DEFECTIVE root with empty stores
        // and no config, before any ref or config reading is tried.
        if (debug && !localRepository2.isValid()) {
            return factory.createRoot(rootPath, RepoValidity.DEFECTIVE, RepositoryState2.NORMAL, false, null, false, null,
                    RefDatabase.empty(), null, LabeledPathList.EMPTY, null,
                    null,
                    null,
                    PathFilter.empty(), RemoteTracking.empty(), true, null, null, null, null,
                    null,
                    fileSystem, false, null, null);
        }

        // Classification follows. Bare repositories continue as BARE, a git-svn checkout in
        // DETACHED_CHECKOUT state returns early, an unborn non-primary repository returns early,
        // and anything else continues as VALID.
        StoredConfig config = localRepository2.getConfig();
        boolean bareRepo = localRepository2.isBareRepo();
        boolean unborn = localRepository2.isUnborn();
        RefDatabase refStore = RefDatabase.read(localRepository2.getRepository(), true);
        RemoteTracking repositoryConfig;
        RepoValidity kind;

        if (bareRepo) {
            kind = RepoValidity.BARE;
        }
        else if (isDetachedCheckout(localRepository2, validator)) {
            // The detached git-svn root keeps the real ref database and remote tracking built from
            // the work tree and config, but no commit, filter or index data.
            repositoryConfig = openRepository(localRepository2.getRepository().getWorkTree().toPath(), refStore, validator, config);
            return factory.createRoot(rootPath, RepoValidity.DETACHED_CHECKOUT
                    , RepositoryState2.NORMAL, false, null, false, null, refStore, null,
                    LabeledPathList.EMPTY, null, null,null, PathFilter.empty(), repositoryConfig, true,
                    null, null, null, null, null,
                    fileSystem, false, config, null);
        }
        else if (unborn && !primary) {
            // An unborn repository opened as non-primary is reported as MISSING, though its ref
            // database and config are kept.
            return factory.createRoot(rootPath, RepoValidity.MISSING, RepositoryState2.NORMAL, false, null, false, null,
                    refStore, null, LabeledPathList.EMPTY, null,
                    null, null,
                    PathFilter.empty(), RemoteTracking.empty(), true, null, null, null, null,
                    null ,
                    fileSystem, false, config, null);
        }
        else {
            kind = RepoValidity.VALID;
        }

        // Past this point only BARE and VALID remain, and both must have a git directory.
        Assertions.check(localRepository2.hasGitDir());

        // Merge heads and the merge message together make up branchInfo further down.
        List<RefName> refNames = localRepository2.getMergeHeads(true);
        RepositoryState2 repositoryState = detectLayout(localRepository2);
        RefName currentBranch = refStore.getCurrentBranch();
        // A bare repository gets no work tree path when its remote tracking is built.
        repositoryConfig = openRepository(!bareRepo ? localRepository2.getWorkTreeDir() : null, refStore, validator, config);
        RefName mergeTarget = null;

        // mergeTarget stays null when there is no current branch or the current branch has no
        // tracking entry.
        if (currentBranch != null) {
            RefLink refLink = repositoryConfig.findEntry(currentBranch);

            mergeTarget = refLink != null ? refLink.getBranch() : null;
        }

        String mergeMessage = localRepository2.getMergeMessage();
        CommitId headCommitId = localRepository2.getHeadCommitId();
        // Commit info is looked up only when HEAD resolves to a commit id.
        CommitInfo info = headCommitId != null ? localRepository2.requireCommitInfo(headCommitId) : null;
        LabeledPathList branchInfo = new LabeledPathList(refNames, mergeMessage);
        RebaseState remotes = RebaseState.fromRepository(localRepository2);
        RepoMeta meta = RepoMeta.read(localRepository2);
        RepoExtra extra = RepoExtra.read(localRepository2);
        GitFlowConfig options = GitFlowConfig.loadFromRepository(localRepository2, validator);
        RepoConfigData configFile1 = null;

        // Each optional component below is read on its own. A failure is logged and leaves that
        // component null, so one unreadable part does not stop the root from being built.
        try {
            configFile1 = RepoConfigData.read(localRepository2.getRepository());
        }
        catch (IOException | ConfigInvalidException e) {
            LOG.error(e.getMessage());
        }

        String commitTemplate = null;

        try {
            commitTemplate = FileOps.readCommitTemplate(localRepository2, configFile);
        }
        catch (GitException e) {
            LOG.error(e.getMessage(), e);
        }

        LfsInfo lfs = null;

        try {
            lfs = LfsInfo.load(localRepository2, validator);
        }
        catch (GitException e) {
            LOG.error(e.getMessage());
        }

        SubmoduleInfo submodules = null;

        try {
            submodules = SubmoduleInfo.scan(localRepository2.getGitDir(), fileSystem);
        }
        catch (GitException e) {
            LOG.error(e.getMessage());
        }

        boolean dirty = localRepository2.hasLfs();
        HooksInfo hooks = HooksInfo.load(localRepository2, repositoryConfig);

        // Without a bare-free work tree and an index, the root carries no path filter, metadata,
        // extras or worktree info, and its primary and checkedOut slots are false.
        if (bareRepo || index == null || !localRepository2.hasWorkTree()) {
            return factory.createRoot(rootPath,
                    kind,
                    repositoryState,
                    false,
                    info,
                    false,
                    mergeTarget, refStore,
                    null,
                    branchInfo,
                    remotes, null, null,
                    PathFilter.empty(),
                    repositoryConfig,
                    unborn,
                    options, lfs,
                    configFile1,
                    commitTemplate,
                    hooks,
                    fileSystem, dirty, config, submodules);
        }

        // Ignore and attribute rules are loaded against the work tree, the file system, the config
        // and the supplied index.
        ConfigContext context = new ConfigContext(
                localRepository2.getWorkTreeDir(),
                localRepository2.getFileSystem(),
                config,
                index);
        IgnoreFilters ignore;

        // A failed ignore load falls back to no ignore patterns. A failed attribute load further
        // down falls back to the attributes built from rootPath alone.
        try {
            ignore = IgnoreFilters.load(context, null);
        }
        catch (GitException e) {
            LOG.error(e);
            ignore = IgnoreFilters.empty();
        }

        AttributeFilters attrs;

        try {
            attrs = AttributeFilters.load(context, true, validator);
        } catch (GitException e) {
            LOG.error(e.getMessage());
            attrs = AttributeFilters.of(rootPath);
        }

        PathFilter filter = mergeFilters(ignore, attrs);
        // checkedOut is true only when worktree info exists and either there is no tracking target
        // or remote tracking contains that branch; without worktree info it is false.
        WorktreeInfo worktreeInfo = WorktreeInfoFactory.of(repositoryConfig.getRefStore());
        boolean worktreeCheckedOut;

        if (worktreeInfo != null) {
            worktreeCheckedOut = mergeTarget == null || repositoryConfig.containsBranch(mergeTarget);
        }
        else {
            worktreeCheckedOut = false;
        }

        // The full root: filters, metadata, extras and worktree info are included, and the fourth
        // slot takes the index's conflict state.
        return factory.createRoot(rootPath, kind, repositoryState, index.hasConflicts(),
                info, worktreeCheckedOut, mergeTarget,
                refStore, worktreeInfo, branchInfo,
                remotes, meta, extra, filter, repositoryConfig, unborn, options, lfs, configFile1, commitTemplate, hooks, fileSystem, dirty, config, submodules);
    }

    @NotNull
    private static RemoteTracking openRepository(@Nullable Path workTree, @NotNull RefDatabase refStore, @NotNull RepositoryValidator repoNotation, @NotNull Config configFile) {
        RemoteTracking config = RemoteTracking.build(workTree, configFile, new RootRefAdapter(refStore), repoNotation);

        return config;
    }

    @NotNull
    private static RepositoryState2 detectLayout(RepoConfig locator) {
        if (locator.isRebasing()) {
            return RepositoryState2.REBASING;
        }
        else if (locator.isMerging()) {
            return RepositoryState2.MERGING;
        }
        else {
            return locator.isCherryPicking() ? RepositoryState2.CHERRY_PICKING : (locator.isReverting() ? RepositoryState2.REVERTING : (locator.isBisecting() ? RepositoryState2.BISECTING : (locator.hasWorkTree() && SequencerLookup.find(new ClientRequest(locator.getWorkTreeDir())).get() != null ? RepositoryState2.CHERRY_PICKING : RepositoryState2.NORMAL)));
        }
    }

    @NotNull
    private static PathFilter mergeFilters(IgnoreFilters ignores, AttributeFilters filters) {
        // Ignore patterns come first, then attribute rules, joined into a single list.
        List patterns = new ArrayList<>();
        patterns.addAll(ignores.getPatterns());
        patterns.addAll(filters.getRules());

        return new PathFilter(patterns);
    }

    @SneakyThrows
    private static boolean isDetachedCheckout(@NotNull RepoConfig locator, @NotNull RepositoryValidator notation) {
        if (!RepoConfig.isSvnRepository(locator)) {
            return false;
        }
        else {
            try {
                GitSvnRepository repository = GitSvnRepository.open(locator.getPath().toFile(), null, new GitFileSystem(notation));

                boolean detachedCheckout;

                try {
                    detachedCheckout = repository.getMetadata().getState() == SvnHeadState.DETACHED_CHECKOUT;
                }
                finally {
                    repository.close();
                }

                return detachedCheckout;
            }
            catch (SvnException e) {
                throw SvnErrorTranslator.translate(e);
            }
        }
    }
}
