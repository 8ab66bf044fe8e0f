/*
 * Computes Git working-tree status by walking the file system and reporting each path's index and
 * work-tree state to a StatusListener. A factory reads repository config (ignorecase,
 * sparsecheckout, precomposeunicode, the global excludes file) into a scanner whose settings are
 * final. prepare then initialises the index scanner, loads submodule configuration into a
 * TreeStatusMap and builds the clean-filter and LFS lock caches; scan relies on that state, so
 * prepare must run first. scan builds ignore, sparse-checkout and attribute matchers, walks the
 * resolved root with a TreeWalker, then reports index nodes the walk never reached through
 * processEntry. Directories are decided by computeStatus and shouldDescend, files by
 * emitFileStatus, and every report is also recorded in resolvedEntries and the ScanRecord.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.io.DirUtil;
import com.miratra.io.IoUtil;
import com.miratra.io.PathText;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusScanner
{
    static final Logger2 LOG = LogFactory.getLogger("norterex.status.scanner");
    /**
     * Path suffix read from defaults; when non-null, traceStatus logs at info level every reported
     * submodule status whose old or new path ends with it, and null turns that tracing off.
     */
    private static final String tracePath = Defaults.get("status.tracePath", null);

    /**
     * Supplies the descendUntracked value for the create overloads that do not take it as an
     * argument.
     */
    private static final PropDescBase scanUntrackedDirsProp = new ScanUntrackedDirectoriesProperty();

    /**
     * Supplies the evaluateLfs value for the create overloads that do not take it as an argument.
     */
    private static final PropDescBase evaluateLfsLockableProp = new EvaluateLfsLockableProperty();

    /**
     * Turns on two checks: at the end of scan, every old path sent to the listener must appear in
     * the ScanRecord, and remapPath compares real paths. It also gates the filling of sentEntries.
     * Defaults to on in development builds.
     */
    public static boolean assertionsEnabled = Defaults.get("core.status.assertions", BuildFlags.isDevelopmentBuild());
    /**
     * Only forceAssertions sets this; once set, shouldLog always answers true and logMessage
     * writes at info level whatever the logger configuration is.
     */
    private static boolean assertionsForced;

    /**
     * Value of core.ignorecase; it is handed to the index scanner, the exclude rules, the ignore
     * matcher and the TreeStatusMap so that they all compare paths the same way.
     */
    final boolean ignoreCase;

    /**
     * When false, shouldDescend reports an untracked directory but returns false, so nothing
     * inside it is visited or reported.
     */
    private final boolean descendUntracked;
    /**
     * Supplies the assume-unchanged and forced content comparison switches that prepare passes to
     * the index scanner.
     */
    private final MatchConfig excludeRules;
    /**
     * Reset when the scanner is created, then started and finished around each scan.
     */
    private final ScanListener scanStats;
    private final FileOps pathPolicy;
    /**
     * Its root is the requested work-tree directory, which may itself be a symbolic link; scan
     * resolves it separately before walking.
     */
    final ClientRequest workTree;

    /**
     * The repository's .git directory; scan derives the common directory from it to find
     * info/exclude and info/sparse-checkout.
     */
    private final Path gitDir;
    private final IndexStatusScanner indexState;
    /**
     * When false, scan uses an empty root attributes node, and walkers created by createWalker are
     * told attributes are unsupported.
     */
    private final boolean attributesSupported;
    /**
     * Value of core.sparsecheckout; only when true does scan load the sparse-checkout rules and
     * build a sparse matcher.
     */
    private final boolean sparseCheckout;

    /**
     * Non-null only on macOS, where it holds core.precomposeunicode; pathToString converts names
     * only when this is Boolean.FALSE.
     */
    final Boolean precomposeUnicode;
    final org.eclipse.jgit.util.FS fileSystem;

    /**
     * Old paths of every file entry reported while assertionsEnabled is on. scan does not clear
     * it, so it holds the entries of all scans run on this instance.
     */
    private final Set sentEntries = new HashSet();

    /**
     * True only when LFS evaluation was requested and the repository uses LFS; when false, no path
     * is treated as lockable.
     */
    private final boolean evaluateLfs;
    /**
     * Global excludes file from resolveExcludesFile; may be null, for example when the home
     * directory has no parent for a ~name value.
     */
    private final Path globalExcludes;
    /**
     * Replaced with a new map at the start of each scan; it maps each reported path to itself.
     * getStatusResult reads it, so a scan must have run first.
     */
    private Map resolvedEntries;

    /**
     * Clean-filter state built in prepare; file content reads and walkers use it to see files the
     * way Git would.
     */
    private CommandFilters attributeCache;
    /**
     * LFS lock state loaded in prepare; emitFileStatus looks up each file's lock here by its
     * effective path.
     */
    private LfsLocksCache attrState;
    /**
     * Checker given to prepare; scan requires its own checker to fall inside this one.
     */
    private ChangeChecker pathMatcher;
    /**
     * Submodule and tree change state built in prepare; both directory decisions and submodule
     * reports read it.
     */
    TreeStatusMap treeStatus;
    /**
     * Rebuilt by each scan against the effective root, so it is null until the first scan runs.
     */
    IgnoreMatcher ignoreMatcher;
    /**
     * Rebuilt by each scan; getContent and createWalker read it, so they depend on a scan having
     * run.
     */
    AttributeMatcher attributeMatcher;



    /**
     * Sets the process-wide flag for all scanners; this class has no method that turns it off
     * again.
     */
    public static void enableAssertions()
    {
        assertionsEnabled = true;
    }

    /**
     * Only affects logging volume and level; it does not touch assertionsEnabled.
     */
    public static void forceAssertions()
    {
        assertionsForced = true;
    }

    /**
     * Builds a scanner from an index snapshot that is already loaded, using the property defaults.
     * It does not call prepare, so the caller must call prepare before scan.
     */
    public static StatusScanner create(IndexSnapshot2 progressContext, final @NotNull StatusOptions options)
        throws GitException
    {
        // A failure here propagates as a GitException, for example when the repository has no
        // working tree.
        return createScanner(progressContext, options, scanUntrackedDirsProp.get(), evaluateLfsLockableProp.get());
    }

    public static StatusScanner create(final @NotNull StatusSource spec, final @NotNull StatusOptions options, final @NotNull ProgressMonitor3 monitor)
    {
        return create(spec, options, monitor, scanUntrackedDirsProp.get(), evaluateLfsLockableProp.get());
    }

    @SneakyThrows
    public static StatusScanner create(final @NotNull StatusSource spec, final @NotNull StatusOptions options, final @NotNull ProgressMonitor3 monitor, boolean descendUntracked, boolean evaluateLfs)
    {
        try
        {
            final RepoConfig repoConfig = options.getRepoConfig();
            final GitIndexFile indexFile = repoConfig.getDirCache(true);
            // A repository with no index cannot be scanned, so this fails early rather than
            // leaving the scanner without index data.
            if (indexFile == null)
                throw new GitException("Repository has no Index.");

            final StatusScanner result = createScanner(indexFile.getCache(), options, descendUntracked, evaluateLfs);
            // Must follow createScanner because the checker is built with the new scanner's
            // ignoreCase value.
            result.prepare(new ChangeChecker(spec.info(), result.ignoreCase), options, monitor, options.getConfigLookup());
            return result;
        }
        catch (java.io.UncheckedIOException e)
        {
            throw new GitException(e);
        }
    }

    /**
     * Interprets core.excludesFile. "~/x" resolves against the home directory. "~name/x" resolves
     * against a sibling of the current home; for example, home /home/me gives /home/name with
     * "/x". An absolute value is used as is, and a relative one resolves against the gitDir
     * argument. When the key is unset, the result is $XDG_CONFIG_HOME/git/ignore, or
     * home/.config/git/ignore if that variable is unset.
     */
    @Nullable
    public static Path resolveExcludesFile(@NotNull Path gitDir, @NotNull StoredConfig config, @NotNull org.eclipse.jgit.util.FS fileSystem)
    {
        String excludesFileValue = config.getString(
            ConfigConstants.CONFIG_CORE_SECTION,
            null,
            ConfigConstants.CONFIG_KEY_EXCLUDESFILE);

        if (excludesFileValue != null)
        {
            // Checked before the ~name case so that "~/" is never read as a user with an empty
            // name.
            if (excludesFileValue.startsWith("~/"))
            {
                return IoUtil.resolve(userHomePath(fileSystem), excludesFileValue.substring(2));
            }
            else if (excludesFileValue.startsWith("~") && excludesFileValue.contains("/"))
            {
                // For "~name/rules", substring takes the characters between "~" and the first "/",
                // giving "name". The remainder passed on keeps its leading "/".
                String username = excludesFileValue.substring(1, excludesFileValue.indexOf("/"));
                Path parent = userHomePath(fileSystem).getParent();
                // A home directory with no parent, such as a filesystem root, leaves nowhere to
                // put the named user's directory, so no excludes file is used.
                if (parent == null)
                    return null;
                return IoUtil.resolve(parent.resolve(username), excludesFileValue.substring(excludesFileValue.indexOf("/")));
            }
            else
            {
                // A value such as "ignore-rules" with no tilde falls here and resolves against
                // gitDir; a value such as "~name" with no "/" also ends here and is treated as a
                // relative name.
                Path excludesFile = IoUtil.toPath(excludesFileValue);

                if (excludesFile.isAbsolute())
                    return excludesFile;
                return IoUtil.resolve(gitDir, excludesFileValue);
            }
        }
        else
        {
            // Follows the XDG base-directory convention Git uses when core.excludesFile is not
            // set.
            String fromEnv = System.getenv("XDG_CONFIG_HOME");
            if (fromEnv != null)
            {
                return IoUtil.resolve(fromEnv, "git/ignore");
            }
            return userHomePath(fileSystem).resolve(".config/git/ignore");
        }
    }

    /**
     * Runs a refresh only when the git dir has an lfs/objects directory and DirUtil does not
     * exclude it. In any other case it returns without logging anything.
     */
    public static void refreshLfsStates(final @NotNull RepoConfig repoConfig, final @NotNull FileOps pathPolicy)
    {
        Path dir = repoConfig.getGitDir().resolve("lfs/objects");
        if (!Files.isDirectory(dir))
            return;

        if (DirUtil.isExcluded(dir))
            return;

        LOG.info("Updating Git-LFS states");

        LfsStateRefresher refresher = new LfsStateRefresher(new ClientRequest(repoConfig.getPath()), pathPolicy);
        refresher.refresh(false);
    }

    /**
     * Only on Windows does this return true, and only when three things hold: the directory sits
     * directly under a drive root, its name is "System Volume Information" in any letter case, and
     * the error is an AccessDeniedException. For example, C:\System Volume Information has parent
     * C:\ and no grandparent. On any other platform it returns false.
     */
    public static boolean isSkippableSystemDir(Path dirPath, IOException x)
    {
        if (Platform.isWindows())
        {
            Path dirName = dirPath.getFileName();
            Path parent = dirPath.getParent();
            Path grandParent = parent != null ? parent.getParent() : null;

            return grandParent == null
                && dirName != null
                && dirName.toString().toLowerCase().equals("system volume information")
                && x instanceof AccessDeniedException;
        }

        return false;
    }

    /**
     * Only stores its arguments; pathMatcher, treeStatus, attributeCache and attrState stay null
     * until prepare runs.
     */
    private StatusScanner(
        ClientRequest _workTree, Path _gitDir, IndexStatusScanner idx,
        boolean _ignoreCase,
        boolean _descendUntracked,
        boolean _evaluateLfs,
        MatchConfig _excludeRules,
        boolean _sparseCheckout,
        @Nullable Boolean _precomposeUnicode,
        boolean _attributesSupported,
        @Nullable Path _globalExcludes,
        org.eclipse.jgit.util.FS _fileSystem,
        FileOps _pathPolicy,
        ScanListener stats)
    {
        workTree = _workTree;
        gitDir = _gitDir;
        indexState = idx;
        ignoreCase = _ignoreCase;
        descendUntracked = _descendUntracked;
        excludeRules = _excludeRules;
        sparseCheckout = _sparseCheckout;
        precomposeUnicode = _precomposeUnicode;
        attributesSupported = _attributesSupported;
        globalExcludes = _globalExcludes;
        fileSystem = _fileSystem;
        pathPolicy = _pathPolicy;
        scanStats = stats;
        evaluateLfs = _evaluateLfs;
    }

    public @NotNull ChangeChecker getPathMatcher()
    {
        // Returns the checker stored by prepare.
        return pathMatcher;
    }

    public @NotNull IndexStatusScanner getIndexState()
    {
        return indexState;
    }

    public @NotNull IndexSnapshot getStatusResult()
    {
        // Assertions.check guards against calling this before any scan has created
        // resolvedEntries.
        return IndexSnapshot.create(indexState, Assertions.check(resolvedEntries));
    }

    public boolean isIgnoreCase()
    {
        return ignoreCase;
    }

    /**
     * Prepares the state that scan reads, in this order. It initialises the index scanner with the
     * checker, stores the checker, loads submodule configuration and builds treeStatus. It then
     * creates the clean-filter and LFS lock caches. If submodule configuration fails to load, the
     * error is logged and a configuration derived from the work-tree path is used, so prepare
     * still succeeds.
     */
    public void prepare(ChangeChecker changeChecker, StatusOptions options, ProgressMonitor3 monitor, RepositoryValidator configLookup)
        throws GitException
    {
        if (LOG.isDebugEnabled())
            LOG.debug("Scanning " + changeChecker + " (ignoreCase=" + ignoreCase + ")");

        RepoConfig repoConfig = options.getRepoConfig();
        Repository repo = repoConfig.getRepository();
        // This local shadows the gitDir field: it is the work-tree directory, and it is what
        // ScanContext and CommandFilters receive.
        Path gitDir = repoConfig.getWorkTreeDir();
        Path workTreePath = workTree.getRoot();

        try
        {
            // The index scanner must be initialised before treeStatus is built, because the
            // ScanContext below reads its dir cache.
            indexState.init(
                changeChecker, ignoreCase, excludeRules.checkAssumeUnchanged(), excludeRules.forceContentComparison(), repo, monitor, scanStats);
        }
        catch (IOException e)
        {
            throw new GitException(e);
        }

        pathMatcher = changeChecker;

        ScanContext scanContext = new ScanContext(
            gitDir, fileSystem, repoConfig.getConfig(), IndexSnapshot2.of(indexState.getDirCache()));

        SubmoduleConfig statusSnapshot;
        try
        {
            statusSnapshot = SubmoduleConfig.load(scanContext, true, configLookup);
        }
        catch (GitException x)
        {
            // Degrades to path-based submodule information instead of failing the whole status
            // run.
            statusSnapshot = SubmoduleConfig.fromPath(workTreePath);
            LOG.error(x.getMessage());
        }
        treeStatus = TreeStatusMap.create(scanContext, indexState, statusSnapshot, ignoreCase);

        StoredConfig config = repoConfig.getConfig();
        attributeCache = new CommandFilters(gitDir, config, pathPolicy);
        attrState = LfsLocksCache.load(repoConfig);
    }

    /**
     * @param changeChecker {@link ChangeChecker} that specifies the paths to scan
     * @param listener {@link StatusListener} that receives entries
     */
    @SneakyThrows
    public @Nullable ScanRecord scan(final @NotNull ChangeChecker changeChecker, final @NotNull StatusListener listener)
    {
        // The scanned area must lie within the area given to prepare, because index and tree state
        // were set up only for that area.
        Assertions.check(pathMatcher.isIncluded(changeChecker));

        if (indexState == null)
            return null;

        scanStats.start();

        if (shouldLog(false))
        {
            logMessage(
                "Starting scanning for " + changeChecker
                    + " (attributesSupported=" + attributesSupported + ";evaluateLfsLockableState=" + evaluateLfs + ")",
                false);
        }

        // A new map per scan makes getStatusResult reflect only the latest scan.
        this.resolvedEntries = new HashMap();

        WarmUp.warmUp();

        try
        {
            // Exclude and sparse-checkout files are read from the common directory, so linked
            // worktrees share them with the main one.
            Path commonDir = RepoConfig.getCommonDir(gitDir);
            final ExcludeRules repoExcludeFiles = ExcludeRules.create(
                commonDir.resolve("info/exclude"),
                globalExcludes,
                ignoreCase);

            // Sparse-checkout rules are parsed as exclude patterns rooted at the repository root,
            // and only when core.sparsecheckout is on.
            final ExcludeRules sparseCheckoutRules =
                (sparseCheckout
                    ? ExcludeRules.create(commonDir.resolve("info/sparse-checkout"), ExcludeType.EXCLUDE, RepoPath.ROOT, null, ignoreCase)
                    : null);
            GitAttributesNode rootAttrNode = attributesSupported
                ? GitAttributesNode.ofDirectory(workTree.getRoot())
                : GitAttributesNode.empty();

            final ScanRecord scanned = new ScanRecord();

            final Path requestedRoot = workTree.getRoot();
            // Follows symbolic links on the root; the scan fails with a GitException if the final
            // target is not a directory.
            final Path effectiveRoot = resolveDirectory(requestedRoot);

            // Differs from requestedRoot if the work tree is reached through symbolic links.
            final boolean rootIsNotDir = !Objects.equals(effectiveRoot, requestedRoot);

            // Tracks directory frames during the walk; it must be empty again once the walk
            // finishes.
            DirectoryStack dirStack = new DirectoryStack(effectiveRoot, indexState, precomposeUnicode);
            ignoreMatcher = IgnoreMatcher.create(effectiveRoot, repoExcludeFiles, ignoreCase);
            attributeMatcher = new AttributeMatcher(effectiveRoot, rootAttrNode);

            final IgnoreMatcher sparseMatcher = sparseCheckoutRules != null ? IgnoreMatcher.create(effectiveRoot, sparseCheckoutRules) : null;

            // A one-element array so that the walker can raise the abort flag. The flag is checked
            // only after the leftover index nodes are processed.
            final boolean[] scanAborted = new boolean[1];

            // Deduplicates paths across all processEntry calls in this scan, so no path is
            // reported twice through different nodes.
            final Set sentEntriesLocal = new HashSet();
            // One FileInfo is shared by every entry in the scan, so each user must fill it or
            // clear it before reading it.
            final FileInfo tmpFileInfo = new FileInfo(attributeMatcher, attributeCache);
            // Filled by the walker with (parent path, change kind, node) triples for index nodes
            // the walk did not visit.
            final List unknownPaths = new ArrayList();

            // With no FileVisitOption, symbolic links are reported as links and never followed;
            // the depth limit is effectively unlimited.
            Files.walkFileTree(
                effectiveRoot,
                EnumSet.noneOf(FileVisitOption.class),
                Integer.MAX_VALUE,
                new TreeWalker(this, listener, scanAborted, dirStack, changeChecker, sparseMatcher, scanned, tmpFileInfo, rootIsNotDir, effectiveRoot, requestedRoot, unknownPaths)
            );

            // Nodes already handled during the walk, or as children of an earlier leftover, are
            // skipped; processEntry would throw if given one again.
            for (final Pair entry : (List<Pair>) unknownPaths)
            {
                final NodeView node = (NodeView) entry.getThird();
                if (node.isProcessed())
                    continue;

                processEntry((RepoPath) entry.getFirst(), (ChangeKind) entry.getSecond(), node, listener, ignoreMatcher, sparseMatcher, attributeMatcher, changeChecker, scanned, sentEntriesLocal, tmpFileInfo);
            }

            if (scanAborted[0])
            {
                throw new CommandAbortedException();
            }

            // A non-empty stack would mean some directory was entered without being left.
            Assertions.check(dirStack.isEmpty());

            scanStats.finish();

            // Checks that each old path sent to the listener is in the ScanRecord. On the first
            // path that is missing, it throws a ConsistencyException listing that path, every
            // scanned path with its entry, and every sent path.
            if (StatusScanner.assertionsEnabled)
            {
                for (final Iterator i = sentEntries.iterator(); i.hasNext(); )
                {
                    RepoPath repoPath = (RepoPath) i.next();
                    if (!scanned.isScanned(repoPath))
                    {
                        StringBuilder error = new StringBuilder();
                        error.append("PROBLEM:\n");
                        error.append(repoPath.getPath());
                        error.append("\n");

                        error.append("SCANNED:\n");
                        StatusSource source = scanned.getSource();
                        for (final Iterator i2 = source.getPaths().iterator(); i2.hasNext(); )
                        {
                            RepoPath scannedPath = (RepoPath) i2.next();
                            error.append(scannedPath);
                            error.append(": ");
                            error.append(source.getEntry(scannedPath));
                            error.append("\n");
                        }

                        error.append("SENT:\n");
                        for (final Iterator i2 = sentEntries.iterator(); i2.hasNext(); )
                        {
                            RepoPath sent = (RepoPath) i2.next();
                            error.append(sent);
                            error.append("\n");
                        }

                        throw new ConsistencyException(error.toString());
                    }
                }
            }

            return scanned;
        }
        catch (IOException e)
        {
            throw new GitException(e);
        }
    }

    public IgnoreMatcher getIgnoreMatcher()
    {
        // Null until the first scan builds the matcher.
        return ignoreMatcher;
    }


    /**
     * Gives the tree-status paths whose status is anything other than UNMODIFIED; paths without a
     * status entry are left out. It depends on prepare having built treeStatus.
     */
    public Set getChangedPaths()
    {
        final Set result = new HashSet();
        for (final Iterator i = treeStatus.getPaths().iterator(); i.hasNext(); )
        {
            final RepoPath path = (RepoPath) i.next();
            final TreeStatusMap.Entry entry = treeStatus.getStatus(path);
            if (entry != null)
            {
                if (entry.getStatusType() != StatusType.UNMODIFIED)
                {
                    result.add(path);
                }
            }
        }
        return result;
    }

    public boolean hasIndexEntries()
    {
        // True when the index scanner reports that index data is available.
        return indexState.isAvailable();
    }

    public ScanListener getScanStats()
    {
        return scanStats;
    }

    @NotNull
    EolConverter getEolConverter()
    {
        return indexState.getEolConverter();
    }

    /** The content of a working-tree file as this scan's attributes and clean filters read it. */
    @NotNull
    ContentInfo getContent(@NotNull RepoPath path)
    {
        // Resolves the path against the requested root, not the link-resolved root, and reads it
        // with the attribute matcher from the latest scan.
        return new ContentInfo(RepoPath.resolve(workTree.getRoot(), path), path, true, attributeMatcher, attributeCache);
    }

    @NotNull
    ChangeWalker createWalker(long flags)
    {
        // Uses the attribute matcher from the latest scan, so a scan must have run before a walker
        // is created.
        return ChangeWalker.create(workTree.getRoot(), attributeMatcher, flags, attributesSupported, attributeCache);
    }

    /**
     * Reports one index node the file walk never reached, then recurses into its children. Files
     * and submodules are reported as absent from disk. A directory is first passed through
     * shouldDescend when the checker gives it a change kind. If the parent's change kind is
     * something other than NONE, files and submodules get a null ScanRecord, so they are reported
     * but not recorded.
     */
    private void processEntry(
        final @NotNull RepoPath parentPath, @Nullable ChangeKind parentChangeKind, final @NotNull NodeView node,
        final @NotNull StatusListener listener, final @NotNull IgnoreMatcher ignoreMatcher,
        final @Nullable IgnoreMatcher sparseMatcher, AttributeMatcher attrMatcher, final ChangeChecker changeChecker,
        final ScanRecord scanned, final @NotNull Set sentEntriesLocal,
        final @NotNull FileInfo tmpFileInfo) throws IOException, GitException
    {
        if (node.isProcessed())
        {
            // Processing a node twice would report it twice, so this is treated as an error rather
            // than skipped.
            throw new MissingEntryException("missing-entry-already-processed", node.getPath().getPath());
        }
        // The node is marked before the duplicate-path check, so a node whose path was already
        // reported still counts as processed.
        node.markProcessed(true);

        final RepoPath path = RepoPath.child(parentPath, node.getPath().getFileName());
        // A second node resolving to a path already handled in this scan is dropped silently.
        if (!sentEntriesLocal.add(path))
        {
            return;
        }

        final boolean isModified = (parentChangeKind != null && parentChangeKind != ChangeKind.NONE);

        if (node.getKind() == NodeKind.file)
        {
            if (changeChecker.isIncluded(path, true))
            {
                // Clearing sets exists to false and type to FILE, which sends emitFileStatus down
                // its branch for files absent from disk.
                clearFileInfo(tmpFileInfo, FileType.FILE);
                reportEntry(
                    path, tmpFileInfo, node, null, ignoreMatcher, sparseMatcher, attrMatcher,
                    isModified ? null : scanned, listener);
            }
        }
        else if (node.getKind() == NodeKind.submodule)
        {
            if (changeChecker.isIncluded(path, true))
            {
                reportSubmodule(
                    path, sparseMatcher, isModified ? null : scanned, listener);
            }
        }
        else
        {
            ChangeKind changeKind = changeChecker.getChangeKind(path, false);
            // A directory outside the checker that has no change kind is not entered at all, so
            // none of its children are reported.
            if (!changeChecker.isIncluded(path) && changeKind == null)
                return; // Descend-check.

            // A directory with no change kind is entered without reporting a status of its own.
            boolean descend = true;
            if (changeKind != null)
            {
                descend = shouldDescend(
                    path, changeKind, ignoreMatcher, sparseMatcher,
                    treeStatus, false, false, workTree, fileSystem, scanned, listener);
            }

            if (descend)
            {
                final NodeView[] children = node.getChildren();
                for (final NodeView element : children)
                {
                    processEntry(
                        path, changeKind, element, listener, ignoreMatcher,
                        sparseMatcher, attrMatcher, changeChecker, scanned, sentEntriesLocal,
                        tmpFileInfo);
                }
            }
        }
    }

    /**
     * Skipped for recursive frames. Otherwise, when tree status is relevant and moves are enabled,
     * it looks for REMOVED tree-status entries below the frame's root whose name was not seen on
     * disk and whose path is not one of the frame's index nodes. Their intermediate directories
     * are reported as PRESENT and the entries as REMOVED submodules, each group in sorted path
     * order.
     */
    void handleMovedPaths(final DirectoryFrame frame, final ScanRecord scanned, final StatusListener listener)
    {
        if (frame.recursive)
            return;

        final PathLookup tree = frame.tree;

        if (treeStatus.isRelevant() && SubmoduleConfig.ENABLED_MOVES)
        {
            final RepoPath firstPath = tree.getRoot();
            final Set removedPaths = new HashSet();
            final Set removedDirs = new HashSet();
            final Set removedSubmodules = new HashSet();

            NodeView[] nodes = tree.getNodeArray();
            for (final NodeView node : nodes)
            {
                // Index nodes of this frame; a REMOVED entry that is still an index node here is
                // not reported as removed.
                removedPaths.add(node.getPath());
            }

            for (final RepoPath treePath : (List<RepoPath>) ListUtil.sorted(treeStatus.getPaths(), PathOrder.DEFAULT))
            {
                // relativeTo gives null for paths outside the frame's root, and the root itself is
                // skipped, so only strict descendants are examined.
                final RepoPath path = treePath.relativeTo(firstPath);

                if (path == null || path.isRoot())
                    continue;

                final TreeStatusMap.Entry status = treeStatus.getStatus(treePath);
                if (status != null && status.getStatusType() == StatusType.REMOVED)
                {
                    final RepoPath fsPath = Assertions.check(path.getResolved());

                    final RepoPath wcPath = RepoPath.join(firstPath, fsPath);
                    if (!frame.seenNames.contains(Assertions.check(fsPath).getFileName())
                        && !removedPaths.contains(wcPath))
                    {
                        // Collects each ancestor between the entry and the frame root, excluding
                        // both. For example, frame root a and entry a/b/c/d add a/b/c and a/b.
                        for (RepoPath dirPath = treePath.getParent();
                             !dirPath.equals(firstPath);
                             dirPath = dirPath.getParent())
                        {
                            removedDirs.add(dirPath);
                        }
                        // Keeps a path from being reported both as an intermediate directory and
                        // as a removed submodule.
                        removedDirs.remove(treePath);
                        removedSubmodules.add(treePath);
                    }
                }
            }

            for (final RepoPath path : (List<RepoPath>) ListUtil.sorted(removedDirs, PathOrder.DEFAULT))
            {
                // Each intermediate directory is recorded with ChangeKind.NONE, so it counts as
                // scanned without a change.
                final PathStatus status = new PathStatus(path, path, PathAction.PRESENT);
                emitResult(status, ChangeKind.NONE, listener);
                scanned.record(path, ChangeKind.NONE);
            }

            for (final RepoPath path : (List<RepoPath>) ListUtil.sorted(removedSubmodules, PathOrder.DEFAULT))
            {
                final SubmoduleStatus status = new SubmoduleStatus(path, path, null, StatusType.REMOVED);
                emitSubmodule(status, listener);
                scanned.record(path);
            }
        }
    }

    /**
     * Decides whether to enter a directory, reporting it on the way. A null status means the
     * directory is not entered; if it is a nested repository and the root was not reached through
     * a link, it is reported as an IGNORED submodule. A SKIPPED directory outside the sparse rules
     * is dropped silently. Any other status is emitted. IGNORED directories, and UNTRACKED ones
     * when descendUntracked is off, are recorded with NONE and not entered. Every other directory
     * is recorded with its change kind and entered.
     */
    boolean shouldDescend(@NotNull RepoPath repoPath,
                                  @NotNull ChangeKind changeKind,
                                  @NotNull IgnoreMatcher ignoreMatcher,
                                  @Nullable IgnoreMatcher sparseMatcher,
                                  @NotNull TreeStatusMap treeStatusMap,
                                  boolean resolvedSymlink,
                                  boolean rootIsNotDir,
                                  ClientRequest workTree,
                                  org.eclipse.jgit.util.FS fileSystem, ScanRecord scanRecord, @NotNull StatusListener statusListener) throws IOException
    {
        final PathStatus status = computeStatus(
            repoPath, resolvedSymlink, workTree, indexState, ignoreMatcher, treeStatusMap, fileSystem);

        if (status == null)
        {
            if (isRepository(resolveRepoPath(repoPath, workTree), fileSystem) && !rootIsNotDir)
            {
                emitSubmodule(new SubmoduleStatus(repoPath, repoPath, null, StatusType.IGNORED), statusListener);
                scanRecord.record(repoPath, ChangeKind.NONE);
            }
            return false;
        }

        final PathAction action = status.getAction();
        // matchesIgnore answers true when there is no sparse matcher, so without sparse checkout a
        // SKIPPED directory falls through and is reported.
        if (action == PathAction.SKIPPED && !matchesIgnore(repoPath, sparseMatcher))
        {
            logMessage(" ... is skipped.", false);
            return false;
        }

        emitResult(status, changeKind, statusListener);

        if (action == PathAction.IGNORED)
        {
            logMessage(" ... is ignored.", false);
            scanRecord.record(repoPath, ChangeKind.NONE);
            return false;
        }
        // The untracked directory is still reported above; only its contents are left unvisited.
        if (action == PathAction.UNTRACKED && !descendUntracked)
        {
            logMessage(" ... is untracked, but not descending into untracked.", false);
            scanRecord.record(repoPath, ChangeKind.NONE);
            return false;
        }
        scanRecord.record(repoPath, changeKind);
        return true;
    }

    /**
     * Reports the status of a non-submodule entry to the {@link StatusListener} and records it.
     *
     * @param fileInfo File system information.
     * @param node     Optional index entry.
     * @throws GitException In case of Git errors.
     */
    final void reportEntry(
        RepoPath repoPath,
        final FileInfo fileInfo, final NodeView node, @Nullable List statusSiblings,
        @NotNull IgnoreMatcher ignoreMatcher, @Nullable IgnoreMatcher sparseMatcher, AttributeMatcher attrMatcher,
        @Nullable ScanRecord scanned, @NotNull final StatusListener listener) throws IOException, GitException
    {
        // The callback runs once for each StatusEntry that emitFileStatus produces: first the main
        // entry, then any sibling rename entries. It forwards each entry to the listener and
        // indexes its new path in resolvedEntries. It records the old path in the ScanRecord when
        // one was given, and in sentEntries when assertions are on.
        emitFileStatus(
            repoPath, fileInfo, node, statusSiblings, indexState,
            ignoreMatcher, sparseMatcher, attrMatcher, attributeCache, attrState,
            evaluateLfs, workTree, fileSystem,
            listener,
            (Consumer<StatusEntry>) entry -> {
                emitEntry(entry, listener);

                final RepoPath path = entry.getPath();
                resolvedEntries.put(path, path);

                final RepoPath oldPath = entry.getOldPath();
                // The ScanRecord is null for entries under a modified parent, so those are
                // reported but not marked as scanned.
                if (scanned != null)
                    scanned.record(oldPath);

                if (assertionsEnabled)
                    sentEntries.add(oldPath);
            });
    }

    /**
     * Reports a submodule if buildSubmoduleStatus yields a status. A null status happens when
     * there is no tree-status entry, or when the entry is skip-worktree outside the sparse rules.
     * Even then, the path is recorded in the ScanRecord when one is given.
     */
    void reportSubmodule(
        @NotNull final RepoPath repoPath, @Nullable final IgnoreMatcher sparseMatcher,
        @Nullable final ScanRecord scanned, @NotNull final StatusListener listener) throws IOException
    {
        SubmoduleStatus status = buildSubmoduleStatus(repoPath, indexState, treeStatus, sparseMatcher);
        if (shouldLog(false))
            logMessage(" Submodule status for " + repoPath + " is " + status, false);

        if (status != null)
        {
            final RepoPath path = status.getPath();
            resolvedEntries.put(path, path);

            traceStatus(status, workTree);
            emitSubmodule(status, listener);
        }

        if (scanned != null)
            scanned.record(repoPath);
    }

    /**
     * Uses the just-added branch of computeStatus, which yields only SKIPPED, PRESENT, IGNORED,
     * UNTRACKED or null. The result is therefore true only for PRESENT or UNTRACKED.
     */
    boolean isStatusRelevant(RepoPath gitPath) throws IOException
    {
        final PathStatus status = computeStatus(gitPath, true, workTree, indexState, ignoreMatcher, treeStatus, fileSystem);
        PathAction action = status != null ? status.getAction() : null;

        if (action == null)
            return false;

        if (action == PathAction.SKIPPED || action == PathAction.IGNORED)
            return false;

        return true;
    }

    /**
     * LookupException from path resolution is wrapped so callers handle a single IOException type.
     */
    private static boolean isNestedRepository(@NotNull final RepoPath path, @NotNull ClientRequest workTree, @NotNull org.eclipse.jgit.util.FS fileSystem)
        throws IOException
    {
        try
        {
            return isRepository(workTree.resolve(path), fileSystem);
        }
        catch (LookupException x)
        {
            throw new IOException(x);
        }
    }

    /**
     * Whether the path is a directory on disk (symbolic links are not followed).
     */
    static boolean isDirectoryPath(@NotNull RepoPath path, @NotNull ClientRequest workTree, @NotNull org.eclipse.jgit.util.FS fileSystem)
    {
        // NOFOLLOW_LINKS makes a link to a directory answer false.
        return Files.isDirectory(workTree.resolve(path), java.nio.file.LinkOption.NOFOLLOW_LINKS);
    }

    /**
     * At trace level it logs "F <index code> <work-tree code or space> old [new]" before the
     * listener receives the entry.
     */
    private static void emitEntry(@NotNull StatusEntry status, @NotNull StatusListener listener)
    {
        if (LOG.isTraceEnabled())
        {
            char indexState = status.getIndexState().getType().getCode();

            ChangeFlags wcState = status.getWorkTreeState();
            char wcStateCode = wcState != null ? wcState.getType().getCode() : ' ';

            LOG.trace("F " + indexState + " " + wcStateCode + " " + status.getOldPath() + " [" + status.getPath() + "]");
        }
        listener.onRevelation(status);
    }

    /**
     * Logs "D <action> old [new]" at trace level and passes the directory status with its change
     * kind to onRevelationUpdate.
     */
    private static void emitResult(@NotNull PathStatus status, @NotNull ChangeKind changeKind, @NotNull StatusListener listener)
    {
        if (LOG.isTraceEnabled())
        {
            String actionName = status.getAction().getName();
            LOG.trace("D " + actionName + "   " + status.getOldPath() + " [" + status.getPath() + "]");
        }
        listener.onRevelationUpdate(status, changeKind);
    }

    /**
     * Logs "S <status code> <index state code or space> old [new]" at trace level; submodules go
     * to the same onRevelation callback as files.
     */
    private static void emitSubmodule(@NotNull SubmoduleStatus status, @NotNull StatusListener listener)
    {
        if (LOG.isTraceEnabled())
        {
            char indexCode = status.getStatusType().getCode();

            EntryState indexState = status.getIndexState();
            char indexStateCode = indexState != null ? indexState.getType().getCode() : ' ';

            LOG.trace("S " + indexCode + " " + indexStateCode + " " + status.getOldPath() + " [" + status.getPath() + "]");
        }
        listener.onRevelation(status);
    }

    /**
     * Reads every setting the scanner keeps and fails with a GitException when the repository has
     * no working tree. workTree is built from the work-tree directory, while the gitDir field
     * receives the .git directory.
     */
    private static StatusScanner createScanner(IndexSnapshot2 progressContext, final @NotNull StatusOptions options, boolean descendUntracked, boolean evaluateLfs) throws GitException
    {
        final ScanListener stats = new ScanListener();
        // Statistics start from zero for each new scanner.
        stats.reset();

        final RepoConfig repoConfig = options.getRepoConfig();
        if (!repoConfig.hasWorkTree())
            throw new GitException("Repository has no working tree.");

        final Repository repo = repoConfig.getRepository();
        final boolean ignoreCase = RepoConfig.getBooleanConfig(repoConfig.getRepository(), "core", "ignorecase", false);
        final boolean sparseCheckout = RepoConfig.getBooleanConfig(repo, "core", "sparsecheckout", false);
        // Read only on macOS; on other platforms it is left null so that pathToString never
        // converts names there.
        final Boolean precomposeUnicode =
            Platform.isMac()
                ? Boolean.valueOf(RepoConfig.getBooleanConfig(repo, "core", "precomposeunicode", false))
                : null;

        final boolean attributesSupported = options.supportsAttributes();

        final org.eclipse.jgit.util.FS fileSystem = repoConfig.getFileSystem();
        final IndexStatusScanner idx = IndexStatusScanner.create(progressContext, repoConfig.getRepository(), fileSystem);
        Path gitDir = repoConfig.getWorkTreeDir();
        final ClientRequest workTree = new ClientRequest(gitDir);
        final Path dotGitDir = repoConfig.getGitDir();
        // Relative core.excludesFile values resolve against the work-tree directory, which is
        // passed here as the base.
        final Path globalExcludes = resolveExcludesFile(repoConfig.getWorkTreeDir(), repoConfig.getConfig(), fileSystem);

        // LFS lockable evaluation is switched off whenever the repository has no LFS, whatever the
        // caller asked for.
        final boolean evaluateSmudgeFilter = evaluateLfs && repoConfig.hasLfs();

        return new StatusScanner(
            workTree, dotGitDir, idx, ignoreCase, descendUntracked, evaluateSmudgeFilter, options.getMatchConfig(),
            sparseCheckout, precomposeUnicode, attributesSupported, globalExcludes,
            fileSystem, options.getGitExecutor(), stats);
    }

    /**
     * Resolves symbolic links and checks, whether the directory remaining exists.
     *
     * @param path Directory with or without symbolic link parts.
     * @return Resolved directory path, if a regular directory.
     * @throws IOException   In case of I/O errors.
     * @throws GitException if the resolved path does not point to a directory.
     */
    private static Path resolveDirectory(Path path) throws IOException, GitException
    {
        // Follows chains of links until a non-link remains. Relative targets resolve against the
        // link's parent without normalising: /x/wt pointing to ../real becomes /x/../real.
        while (Files.isSymbolicLink(path))
        {
            Path linkTarget = Files.readSymbolicLink(path);

            if (!linkTarget.isAbsolute())
                linkTarget = path.getParent().resolve(linkTarget);

            path = linkTarget;
        }

        if (!Files.isDirectory(path))
            throw new GitException("Path '" + path + "' is not directory.");

        return path;
    }

    /**
     * Remaps an absolute path, which might point below a link path into another directory path below the final
     * resolved directory.
     *
     * @param inputPath     Absolute input path, which might point through the link path.
     * @param linkPath      Link path, which might be a relative or absolute symbolic link.
     * @param resolvedPath  The resolved directory, which the link path points to.
     * @return An absolute input path, which has all link names replaced by their corresponding final target element.
     * @throws IOException In case of I/O errors.
     */
    static Path remapPath(Path inputPath, Path linkPath, Path resolvedPath)
        throws IOException
    {
        final Path result = resolvedPath.resolve(linkPath.relativize(inputPath));

        if (assertionsEnabled)
        {
            // With assertions on, both paths must name the same real file. A NoSuchFileException
            // from a dangling link is tolerated, so no check happens for it.
            try
            {
                Assertions.check(result.toRealPath().equals(inputPath.toRealPath()));
            }
            catch (NoSuchFileException x)
            {
                // Expected for dangling links.
            }
        }

        return result;
    }

    /**
     * Fills the file info from the given path and its basic file attributes.
     *
     * @param file          Current path.
     * @param attrs         Basic file attributes of the path.
     * @param fileInfo      FileInfo to be filled.
     * @param precompose    Optional force pre-composition.
     * @throws IOException In case of I/O errors.
     */
    static void fillFileInfo(Path file, BasicFileAttributes attrs, Boolean precompose, FileInfo fileInfo)
        throws IOException
    {
        // Sets every FileInfo field, so a shared instance carries nothing over from the previous
        // path.
        fileInfo.exists = true;
        fileInfo.path = file;
        fileInfo.lastModified = attrs.lastModifiedTime().toMillis();
        fileInfo.size = attrs.size();

        final boolean isSymLink = attrs.isSymbolicLink();
        final boolean isFileExecutable;
        final long changeTime;

        // Windows has no executable bit or status-change time here, so executable is false and the
        // creation time stands in as the change time.
        if (Platform.isWindows())
        {
            isFileExecutable = false;
            changeTime = attrs.creationTime().toMillis();
        }
        else
        {
            // Permissions are read only for non-links, because Files.getPosixFilePermissions
            // follows links by default and would describe the target. A link is therefore never
            // executable.
            final Set permissions = !isSymLink
                ? Files.getPosixFilePermissions(file)
                : null;

            isFileExecutable = permissions != null && permissions.contains(PosixFilePermission.OWNER_EXECUTE);

            changeTime = CacheInit.readChangeTime(file, attrs);
        }

        // Only links get a target string, converted for Unicode form by pathToString. Anything
        // that is not a link is typed FILE.
        fileInfo.linkTarget = isSymLink ? pathToString(Files.readSymbolicLink(file), precompose) : null;
        fileInfo.type = isSymLink ? FileType.SYMLINK : FileType.FILE;
        fileInfo.executable = isFileExecutable;
        fileInfo.changeTime = changeTime;
    }

    /**
     * Uses -1 for times and sizes to mark them unknown, and false for exists, so that
     * emitFileStatus takes its branch for absent files.
     */
    static void clearFileInfo(@NotNull FileInfo fileInfo, @NotNull FileType type)
    {
        fileInfo.exists = false;
        fileInfo.path = null;
        fileInfo.lastModified = -1;
        fileInfo.size = -1;
        fileInfo.linkTarget = null;
        fileInfo.type = type;
        fileInfo.executable = false;
        fileInfo.changeTime = -1;
    }

    /**
     * Falls back to Defaults.FALLBACK_HOME when the file system reports no home directory, so
     * callers always get a path.
     */
    private static Path userHomePath(org.eclipse.jgit.util.FS fs)
    {
        java.io.File homeFile = fs.userHome();
        Path homePath = homeFile != null ? homeFile.toPath() : null;
        return homePath != null ? homePath : Paths.get(Defaults.FALLBACK_HOME);
    }

    private static boolean isIgnored(RepoPath gitPath, boolean isDirectory, IgnoreMatcher ignoreMatcher)
        throws IOException
    {
        if (LOG.isDebugEnabled())
            LOG.debug("Checking ignore for " + gitPath + " (directory=" + isDirectory + ")");

        return ignoreMatcher.matches(gitPath, isDirectory);
    }

    private static boolean matchesIgnore(@NotNull RepoPath path, @Nullable IgnoreMatcher matcher) throws IOException
    {
        // With no matcher the answer is true, so every path counts as matching; otherwise the path
        // is checked in directory mode.
        return matcher == null || isIgnored(path, true, matcher);
    }

    /**
     * Prefers the index node's own path when it has one. When the two are equal, the gitPath
     * instance itself is returned.
     */
    private static RepoPath effectivePath(@NotNull RepoPath gitPath, @Nullable NodeView node)
    {
        final RepoPath treePath = node != null && node.getPath() != null
            ? node.getPath()
            : gitPath;


        return treePath.equals(gitPath) ? gitPath : treePath;
    }

    /**
     * Builds a submodule status from tree status and any index node, or returns null when tree
     * status has no entry. A skip-worktree submodule outside the sparse rules returns null; inside
     * them it becomes SKIP_WORKTREE. An intent-to-add submodule becomes INTENT_TO_ADD_STAGED when
     * staged or unstaged, and INTENT_TO_ADD otherwise. An index state with GITLINK mode is
     * attached only when the change type is known and an index or work-tree id exists.
     */
    @Nullable
    private static SubmoduleStatus buildSubmoduleStatus(
        RepoPath repoPath, IndexStatusScanner indexState, TreeStatusMap treeStatus,
        @Nullable IgnoreMatcher sparseMatcher) throws IOException
    {
        TreeStatusMap.Entry status = treeStatus.getStatus(repoPath);
        if (status == null)
            return null;

        NodeView node = indexState.getIndexEntry(repoPath, false);
        ChangeKind2 flags = node != null ? IndexStatusScanner.classifyFlags(node) : null;

        final boolean isIntentToAdd = node != null && node.isIntentToAdd();
        final boolean isSkipWorktree = node != null && node.isSkipWorktree();

        ChangeType indexChange = status.getChangeType();
        StatusType indexStatus = status.getStatusType();

        if (isSkipWorktree)
        {
            if (!matchesIgnore(repoPath, sparseMatcher))
                return null;
            indexStatus = StatusType.SKIP_WORKTREE;
        }
        else if (isIntentToAdd)
        {
            // Intent-to-add submodules get their own status types.
            if (indexStatus == StatusType.STAGED || indexStatus == StatusType.UNSTAGED)
                indexStatus = StatusType.INTENT_TO_ADD_STAGED;
            else
                indexStatus = StatusType.INTENT_TO_ADD;
        }

        final ObjectId indexId = node != null ? node.getId() : null;
        final ObjectId wcId = node != null ? node.getWorkTreeId() : null;
        final EntryState indexStatusState = indexChange != null && (indexId != null || wcId != null)
            ? new EntryState(indexChange, indexId, wcId, FileMode.GITLINK, flags, isIntentToAdd, isSkipWorktree, -1, -1)
            : null;
        // Since we don't really scan a file system, we don't have the correct modification time nor file size!

        RepoPath gitPath = effectivePath(repoPath, node);
        return new SubmoduleStatus(gitPath, repoPath, indexStatusState, indexStatus);
    }

    /**
     * Classifies a directory path. An index entry is kept only when it has neither an index id nor
     * a work-tree id; otherwise it is set aside. A kept skip-worktree entry means SKIPPED. In the
     * just-added mode, the checks run in order: root or local changes give PRESENT, ignored gives
     * IGNORED, a nested repository gives null, a kept entry gives PRESENT, and anything else gives
     * UNTRACKED. In the other mode, index changes give INDEXED, tree changes give PRESENT, and
     * anything else gives null.
     */
    @Nullable
    private static PathStatus computeStatus(RepoPath act, boolean justAdded, ClientRequest workTree, IndexStatusScanner indexState, IgnoreMatcher ignoreMatcher, TreeStatusMap treeStatus, org.eclipse.jgit.util.FS fileSystem)
        throws IOException
    {
        PathAction action;

        NodeView indexedObject = indexState.getIndexEntry(act, true);
        if (indexedObject != null && (indexedObject.getId() != null || indexedObject.getWorkTreeId() != null))
            indexedObject = null;

        if (indexedObject != null && indexedObject.isSkipWorktree())
        {
            action = PathAction.SKIPPED;
        }
        else if (justAdded)
        {
            if (act.isRoot() || hasLocalChanges(act, indexState, treeStatus))
            {
                action = PathAction.PRESENT;
            }
            else if (isIgnored(act, true, ignoreMatcher))
            {
                action = PathAction.IGNORED;
            }
            else if (isRepository(resolveRepoPath(act, workTree), fileSystem))
            {
                return null;
            }
            else if (indexedObject != null && (indexedObject.getId() != null || indexedObject.getWorkTreeId() == null))
            {
                action = PathAction.PRESENT;
            }
            else
            {
                action = PathAction.UNTRACKED;
            }
        }
        else
        {
            // Passes no TreeStatusMap, so only a racy index entry counts as a local change here;
            // tree changes are checked separately below.
            if (hasLocalChanges(act, indexState, null))
            {
                action = PathAction.INDEXED;
            }
            else
            {
                Collection treeChanges = treeStatus.getChanges(act);
                if (!treeChanges.isEmpty())
                {
                    action = PathAction.PRESENT;
                }
                else
                {
                    return null;
                }
            }
        }

        RepoPath gitPath = effectivePath(act, indexedObject);
        return new PathStatus(gitPath, act, action);
    }

    /**
     * With no index entry, only changes in relevant tree status count. A racy entry always counts
     * as changed, since its timestamps cannot rule out edits. Otherwise any tree-status change
     * counts, without the relevance check, and a null treeStatus yields false.
     */
    private static boolean hasLocalChanges(@NotNull RepoPath path, @NotNull IndexStatusScanner indexState, @Nullable TreeStatusMap treeStatus)
    {
        NodeView indexedObject = indexState.getIndexEntry(path, true);
        if (indexedObject == null)
        {
            return (treeStatus != null && treeStatus.isRelevant()) && treeStatus.getChanges(path).size() > 0;
        }
        if (indexedObject.isRacy())
        {
            return true;
        }
        return treeStatus != null && treeStatus.getChanges(path).size() > 0;
    }

    /**
     * Based on the {@link FileInfo} and the corresponding {@link NodeView} (if any), this method produces
     * the set of {@link StatusEntry} elements and passes it to the listener.
     *
     * @param path           Repository-relative path of the element.
     * @param fileInfo       {@link FileInfo} element, holding file system information.
     * @param node           {@link NodeView} element, holding Git repository information.
     * @param statusChildren Optional list of {@link NodeView} holding sibling Git entries.
     * @param indexState     {@link IndexStatusScanner}, which presents index information.
     * @param gitIgnore      {@link IgnoreMatcher}, which decides whether the current path belongs to the exclusion
     *                       set.
     * @param sparseIgnore   {@link IgnoreMatcher}, which decides whether the current path is not rendered because
     *                       this repository uses sparse checkout.
     * @param statusListener Listener, which is notified to update the model.
     * @throws IOException In case of I/O exceptions.
     */
    private static void emitFileStatus(@NotNull RepoPath path,
                                       @NotNull FileInfo fileInfo,
                                       @Nullable NodeView node,
                                       @Nullable List statusChildren,
                                       @NotNull IndexStatusScanner indexState,
                                       @NotNull IgnoreMatcher gitIgnore,
                                       @Nullable IgnoreMatcher sparseIgnore,
                                       @NotNull AttributeMatcher attrMatcher,
                                       @NotNull CommandFilters smudgeFilter,
                                       @NotNull LfsLocksCache lfsAttrState,
                                       boolean evaluateSmudgeFilter,
                                       @NotNull ClientRequest workTree,
                                       @NotNull org.eclipse.jgit.util.FS fs,
                                       @NotNull ProgressMonitor3 monitor,
                                       @NotNull Consumer statusListener) throws IOException, GitException
    {
        // Without an index node or any id, the file is treated as not in the index, and the
        // external-rename flag is always false.
        if (node == null || getEffectiveId(node) == null)
        {
            StatusEntry statusEntry = createMissingStatus(path, fileInfo, gitIgnore, path, false);
            if (statusEntry != null)
                statusListener.accept(statusEntry);
            return;
        }

        // The tree mode is preferred and the file mode is the fallback; when both are null the
        // file is reported as if it were not indexed.
        final FileMode treeMode = node.getMode() != null
            ? node.getMode()
            : node.getFileMode();

        if (treeMode == null)
        {
            StatusEntry statusEntry = createMissingStatus(path, fileInfo, gitIgnore, path, statusChildren != null);
            if (statusEntry != null)
                statusListener.accept(statusEntry);
            return;
        }

        final ObjectId indexId = node.getId();
        final ObjectId wcId = node.getWorkTreeId();
        if (indexId == null && wcId == null)
        {
            throw new ConsistencyException(node.getPath().toString());
        }

        // A sibling entry with exactly this path takes the node's place for classification. The
        // ids and mode already read stay those of the original node.
        if (statusChildren != null)
        {
            for (final Iterator i = statusChildren.iterator(); i.hasNext(); )
            {
                final NodeView entry = (NodeView) i.next();
                if (path.equals(entry.getPath()))
                {
                    node = entry;
                    break;
                }
            }
        }

        final ChangeType indexType = IndexStatusScanner.classifyChange(node);
        if (indexType == null)
        {
            throw new ConsistencyException(node.getPath().toString());
        }

        final RepoPath gitPath = effectivePath(path, node);
        final boolean isIntentToAdd = node.isIntentToAdd();
        final boolean isSkipWorktree = node.isSkipWorktree();
        final EntryState indexState2 = new EntryState(indexType, indexId, wcId, treeMode, IndexStatusScanner.classifyFlags(node), isIntentToAdd, isSkipWorktree, node.getSize(), node.getLastModified());

        // A file is lockable only when LFS evaluation is on and attributes mark it lockable.
        // LockResult.NONE is used when there is neither a lock nor lockability.
        final FileLock lock = lfsAttrState.getLock(gitPath);
        final boolean lockable = evaluateSmudgeFilter && attrMatcher.isLockable(gitPath);

        final LockResult requiredLock =
            lockable || lock != null
                ? new LockResult(lock, lockable)
                : LockResult.NONE;

        StatusEntry result;
        final boolean isDirectory = fileInfo.getType() == FileType.DIR;
        // Branch for files present on disk; directories and absent files fall through to the code
        // after it.
        if (fileInfo.exists && !isDirectory)
        {
            // We have current file info
            final ModifiedInfo modInfo;
            final StatusChange workTreeState;
            // Skip-worktree files are not compared with disk at all, and all of their modification
            // flags stay false.
            if (isSkipWorktree)
            {
                workTreeState = StatusChange.SUBMODULE;
                modInfo = null;
            }
            else
            {
                // The shared FileInfo learns its repository path just before the modification
                // check reads it.
                fileInfo.repoPath = path;
                modInfo = indexState.getModification(node, fileInfo, monitor);
                // The order of tests matters. A removal reported by the modification check wins
                // over the index type, so an added file that is now gone becomes MISSING rather
                // than NEW. ADDED comes next, then intent-to-add, then the no-modification cases.
                if (modInfo != null && modInfo.isRemoved())
                {
                    workTreeState = StatusChange.MISSING;
                }
                else if (indexType == ChangeType.ADDED)
                {
                    workTreeState = StatusChange.NEW;
                }
                else if (isIntentToAdd)
                {
                    workTreeState = modInfo == null
                        ? StatusChange.STAGED_ONLY
                        : StatusChange.STAGED_AND_MODIFIED;
                }
                else if (modInfo == null)
                {
                    if (indexType == ChangeType.DELETED)
                    {
                        workTreeState = StatusChange.UNTRACKED;
                    }
                    else if (indexType == ChangeType.TYPE_CHANGED)
                    {
                        workTreeState = StatusChange.TYPE_CHANGED;
                    }
                    else
                    {
                        workTreeState = StatusChange.MODIFIED;
                    }
                }
                else if (modInfo.isReplaced())
                {
                    workTreeState = StatusChange.DELETED;
                }
                else
                {
                    workTreeState = StatusChange.UNTRACKED;
                }
            }

            // Each modification flag is false when no modification info was produced.
            final boolean sizeModified = modInfo != null && modInfo.isSizeChanged();
            final boolean timeModified = modInfo != null && modInfo.isTimeChanged();
            final boolean modeModified = modInfo != null && modInfo.isModeChanged();
            final boolean contentModified = modInfo != null && modInfo.isContentChanged();


            final ChangeFlags workTreeStatus =
                new ChangeFlags(workTreeState, sizeModified, timeModified, modeModified, contentModified);

            List childStatusList = Collections.emptyList();

            boolean renamedExternally = false;
            // For each sibling other than this path: if this file is MODIFIED, the sibling is
            // ADDED and both share a parent, an extra entry for the sibling is queued. Any other
            // sibling sets the external-rename flag. Each iteration overwrites the flag, so it
            // ends as the last sibling left it.
            if (statusChildren != null)
            {
                // we have renamed sibling status
                if (!statusChildren.isEmpty())
                    childStatusList = new ArrayList();

                for (final Iterator i = statusChildren.iterator(); i.hasNext(); )
                {
                    final NodeView entry = (NodeView) i.next();
                    final ChangeType renameIndexType = IndexStatusScanner.classifyChange(entry);
                    RepoPath siblingPath = entry.getPath();

                    if (path.equals(siblingPath))
                        continue;

                    if (path.getParent().equals(siblingPath.getParent()))
                    {
                        // so we have a (maybe) renamed sibling
                        if (indexType == ChangeType.MODIFIED && renameIndexType == ChangeType.ADDED)
                        {
                            ObjectId renameIndexId = ObjectIds.pick(indexId, getEffectiveId(entry));
                            FileMode rnTreeMode = entry.getMode() != null ? entry.getMode() : entry.getFileMode();

                            // The sibling's rename entry has no work-tree change flags, reports as
                            // not existing, and has size and time 0.
                            final ChangeFlags renameStatus = new ChangeFlags(StatusChange.NONE, false, false, false, false);
                            final EntryState renameIndexState = new EntryState(Assertions.check(renameIndexType), indexId, renameIndexId, rnTreeMode, IndexStatusScanner.classifyFlags(entry), false, isSkipWorktree, entry.getSize(), entry.getLastModified());
                            renamedExternally = false;
                            StatusEntry renameStatusEntry =
                                new StatusEntry(siblingPath, siblingPath, false, false, renameIndexState, renameStatus, requiredLock, lockable, 0, 0);

                            childStatusList.add(renameStatusEntry);
                        }
                        else
                        {
                            renamedExternally = true;
                        }
                    }
                    else
                    {
                        renamedExternally = true;
                    }
                }
            }

            // The main entry carries the on-disk size and modification time and reaches the
            // listener before any sibling entries.
            result = new StatusEntry(gitPath, path, fileInfo.exists, renamedExternally, indexState2, workTreeStatus, requiredLock, lockable, fileInfo.size, fileInfo.lastModified);

            statusListener.accept(result);
            for (StatusEntry statusEntry : (List<StatusEntry>) childStatusList)
            {
                statusListener.accept(statusEntry);
            }
            return;
        }

        final StatusChange workTreeState;

        if (isSkipWorktree)
        {
            // An absent skip-worktree file outside the sparse rules is not reported at all.
            if (!matchesIgnore(path, sparseIgnore))
                return;

            workTreeState = StatusChange.SUBMODULE;
        }
        else if (isIntentToAdd)
        {
            workTreeState = StatusChange.STAGED_AND_MODIFIED;
        }
        else
        {
            // No existing file was found for the indexed object.
            if (indexType == ChangeType.ADDED)
            {
                // Checked first: an index entry recorded as ADDED whose file is gone is REMOVED,
                // even if the path is a directory holding a repository.
                workTreeState = StatusChange.REMOVED;
            }
            else if (isDirectory && isNestedRepository(path, workTree, fs))
            {
                // Directory containing a nested repository
                workTreeState = StatusChange.UNTRACKED;
            }
            else
            {
                workTreeState = StatusChange.NONE;
            }
        }

        // isDirectory fills the slot that holds contentModified for existing files; the other
        // three flags are false.
        final ChangeFlags status = new ChangeFlags(workTreeState, false, false, false, isDirectory);

        // Absent and directory entries report exists false, with size and time 0.
        result = new StatusEntry(gitPath, path, false, false, indexState2, status, requiredLock, lockable, 0, 0);

        statusListener.accept(result);
    }

    /**
     * Creates the status entry for an existing file without a usable index entry, marked as ignored
     * if the {@link IgnoreMatcher} matches.
     *
     * @param path              Repository-relative Git path of the element.
     * @param fileInfo          {@link FileInfo} of the element.
     * @param gitIgnore         {@link IgnoreMatcher}, which decides whether the current file belongs to the exclusion set.
     * @param gitPath           Resolved path of the element.
     * @param renamedExternally Passed on as the external-rename flag of the entry.
     * @return {@link StatusEntry}, or null if the file does not exist.
     * @throws IOException In case of I/O exceptions.
     */
    @Nullable
    private static StatusEntry createMissingStatus(
        @NotNull RepoPath path, @NotNull FileInfo fileInfo, @NotNull IgnoreMatcher gitIgnore,
        @NotNull RepoPath gitPath, boolean renamedExternally) throws IOException
    {
        if (!fileInfo.exists)
        {
            return null;
        }

        final StatusChange workTreeStatus;
        // The ignore check always runs in file mode, even when the path is a directory.
        if (isIgnored(path, false, gitIgnore))
        {
            workTreeStatus = StatusChange.IGNORED;
        }
        else
        {
            workTreeStatus = StatusChange.NEW;
        }

        final ChangeFlags flags = new ChangeFlags(workTreeStatus, false, false, false, false);
        // The entry has no index state, no lock and no lockability, and keeps the file's real size
        // and modification time.
        return new StatusEntry(gitPath, path, true, renamedExternally, null, flags, LockResult.NONE, false, fileInfo.size, fileInfo.lastModified);
    }

    /**
     * Returns true only if a .git entry exists, an admin directory is found, the git subdirectory
     * check passes, and the repository opens with HEAD resolving without an exception. Any
     * IOException or GitException gives false. A HEAD that resolves to null still counts, since
     * Repository.resolve returns null without throwing.
     */
    private static boolean isRepository(Path path, org.eclipse.jgit.util.FS fileSystem)
    {
        // Quick checks.
        if (!Files.exists(RepoPath.of(path, RepoConfig.DOT_GIT)))
            return false;

        if (RepoConfig.findAdminDir(path) == null)
            return false;

        if (!RepoConfig.hasGitSubdir(path, fileSystem))
            return false;

        // Test if the repository can be opened.
        try
        {
            try (Repository repo = RepoConfig.openRepository(path, fileSystem))
            {
                repo.resolve(Constants.HEAD);
            }
            return true;
        }
        catch (IOException | GitException e)
        {
            return false;
        }
    }

    @NotNull
    private static Path resolveRepoPath(@NotNull RepoPath repoPath, ClientRequest workTree) throws IOException
    {
        try
        {
            // LookupException is wrapped so this helper throws only IOException.
            return workTree.resolve(repoPath);
        }
        catch (LookupException x)
        {
            throw new IOException(x);
        }
    }

    private static ObjectId getEffectiveId(@NotNull NodeView node)
    {
        // The work-tree id is preferred when present; otherwise the index id is used.
        return node.getWorkTreeId() != null ? node.getWorkTreeId() : node.getId();
    }

    static String pathToString(Path fileName, Boolean _precomposeUnicode)
    {
        String result = fileName.toString();
        // Conversion happens only when the value is exactly FALSE; null (platforms other than
        // macOS) and TRUE keep the name as the file system gives it.
        if (Boolean.FALSE.equals(_precomposeUnicode))
            result = PathText.unicodeForm(result);
        return result;
    }

    private static void logMessage(final String message, final boolean isVerbose)
    {
        // Forced mode logs everything at info level; otherwise verbose messages go to trace and
        // the rest to debug.
        if (StatusScanner.assertionsForced)
            LOG.info(message);
        else if (isVerbose)
            LOG.trace(message);
        else
            LOG.debug(message);
    }

    private static boolean shouldLog(final boolean verbose)
    {
        // Forced mode makes every guarded log message appear, whatever the logger level is.
        if (StatusScanner.assertionsForced)
            return true;

        return verbose ? LOG.isTraceEnabled() : LOG.isDebugEnabled();
    }

    /**
     * Logs the given submodule status if its old or new path ends with the configured
     * <code>status.tracePath</code> value (compared in lower case).
     *
     * @param entry     Entry to be traced.
     * @param workTree  Worktree path.
     */
    private static void traceStatus(SubmoduleStatus entry, ClientRequest workTree)
    {
        if (tracePath != null)
        {
            // Both paths are normalised before the suffix test, and the configured suffix is
            // lowercased each time.
            if (PathComparator.normalize(entry.getOldPath().getPath()).endsWith(tracePath.toLowerCase())
                || PathComparator.normalize(entry.getPath().getPath()).endsWith(tracePath.toLowerCase()))
            {
                LOG.info("trace: " + entry.toString() + " (" + workTree.getRoot() + ")");
            }
        }
    }
}
