/*
 * Has two tasks for a refresh. scanRange builds a status scanner and narrows the paths it will
 * scan. checkForProblems runs a fixed chain of repository checks: each check reports at most one
 * problem to a RefreshProblemListener and returns true to stop the chain. reportSlowRefsRead sorts
 * slow ref-read timings into one of three warnings. Thresholds are read from Defaults when the
 * class loads. Several checks pass checked exceptions through rethrowUnchecked, so failures reach
 * the caller as they are instead of being wrapped.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.io.PathNormalizer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.CoreConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class to scan projects for refresh-relevant info and problems.
 *
 */
public class RefreshProblemChecker
{
    /**
     * Public, and used here to log how long each checkForProblems run took.
     */
    public static final Logger2 statisticsLog = LogFactory.getLogger("norterex.statistics.local");
    private static final Logger2 refreshLog = LogFactory.getLogger("norterex.local.refresh");

    /**
     * Attribute key which enables the check for slow refs reading.
     */
    public static String SLOW_REFS_KEY = "slow-refs-reading";

    /**
     * Compared with the millisecond values from getRefsReadMillis in checkSlowRefs.
     */
    private static final long localRefsReadWarningLimit = Defaults.getLong("local.refresh.refsRead.durationWarningLimit", 0, Integer.MAX_VALUE, 1000);
    /**
     * Used only by reportSlowRefsRead, as the limit for the combined local and remote time.
     */
    private static final long renameDetectionWarningLimit = Defaults.getLong("model.refresh.renameDetection.durationWarningLimit", 0, Integer.MAX_VALUE, 3000);

    /**
     * Describes the same setting as the annotation on RefreshScanSubmodulesProperty.
     */
    public static final PropDescBase scanIntoSubmodulesProperty = new @QPropDescB(key = "refresh.scanIntoSubmodules", alternates = "refresh.scan-into-submodules", def = true, needsRestart = false, desc = "Set to `false` to make the Refresh skip scanning submodule folders.") RefreshScanSubmodulesProperty();

    /**
     * Creates the scanner from the index state, optionally adds paths that changed since oldState,
     * reduces ranges that are too deep, then resolves and normalizes the source. The scanner is
     * prepared with a ChangeChecker over the resulting path spec, and the scanner and the resolved
     * source are returned as a pair. IOException is wrapped in GitException.
     */
    @NotNull
    public static Pair2 scanRange(@NotNull RepoConfig repo, @NotNull IndexSnapshot2 state, @NotNull StatusSource source,
                                          @NotNull StatusOptions options, @NotNull ProgressMonitor3 monitor,
                                          @Nullable IndexSnapshot oldState, boolean enabled)
            throws GitException {
        try {
            StatusScanner scanner = StatusScanner.create(state, options);

            // Narrowing only makes sense when it is enabled, an earlier state exists, and the
            // source does not already cover the whole scope.
            if (enabled && oldState != null && !StatusSource.isAll(source.getScope())) {
                final Set subTrees = new HashSet();
                final List scanDiff = oldState.diff(scanner.getIndexState());
                Iterator iterator = scanDiff.iterator();

                while (iterator.hasNext()) {
                    RepoPath diff = (RepoPath) iterator.next();

                    // The keys gathered from both diffs are cast back to RepoPath further down, so
                    // they must be RepoPath values; the set removes paths reported by both diffs.
                    subTrees.add(diff.getKey());
                }

                List indexDiff = oldState.changedPaths(scanner.getIndexState(), repo.getRepository());
                iterator = indexDiff.iterator();

                while (iterator.hasNext()) {
                    RepoPath diff = (RepoPath) iterator.next();

                    subTrees.add(diff.getKey());
                }

                // every changed path together with all of its parents
                final Set pathsWithParents = new HashSet();
                iterator = subTrees.iterator();

                while (iterator.hasNext()) {
                    // Walks up from each path and stops at the first ancestor already in the set,
                    // so shared parents are added once. For a/b/c and then a/b/d, the walk adds
                    // a/b/c, a/b and a first, then only a/b/d, because a/b is already present.
                    for (RepoPath subTree = (RepoPath) iterator.next(); subTree != null && pathsWithParents.add(subTree); subTree = subTree.getParent()) {
                    }
                }

                iterator = pathsWithParents.iterator();

                while (iterator.hasNext()) {
                    RepoPath subTree = (RepoPath) iterator.next();

                    // Each path and each of its parents is added as CHANGED, so the scan also
                    // reaches the directories that contain the changes.
                    source.addPath(subTree, ChangeKind.CHANGED);
                }
            }

            // Moves to the parent range again and again until the depth is at most 100.
            while (StatusSource.depth(source) > 100) {
                refreshLog.debug("Replacing infinite ranges to scan from " + source + " by parent ranges.");
                source = StatusSource.parentOf(source);
            }

            StatusSource resolved = StatusSource.normalize(source.resolve());

            // Debug-only logging; the path spec is fetched again below for the real use.
            if (AppEnv.getSettings().isDebug()) {
                List<ChangeRecord> pathSpec = resolved.getPathSpec();

                refreshLog.info("For " + repo.getPath() + " scanning actually " + pathSpec);
            }

            List<ChangeRecord> pathSpec = resolved.getPathSpec();

            // The checker uses the scanner's case setting, so path matching follows the same case
            // rules as the scan.
            scanner.prepare(new ChangeChecker(pathSpec, scanner.isIgnoreCase()), options, monitor, options.getValidator());
            Pair2 result = new Pair2(scanner, resolved);

            return result;
        } catch (IOException ex) {
            throw new GitException(ex);
        }
    }

    /**
     * Runs the checks in order: replace refs, git-svn, worktree layout, slow refs. The first that
     * returns true stops the rest, and reportHealthyRepository is called only if none does.
     * reportCheckCompleted and the timing log run after the chain unless a check throws, in which
     * case both are skipped.
     */
    public static void checkForProblems(RefreshProblemListener listener, RepositoryValidator validator, RepoPath path,
                                        RepoConfig repository, RepoRoot root) {
        long t1 = Clock.now();

        if (!checkReplaceRefs(path, repository, listener)) {
            if (!checkGitSvnCompatibility(path, repository, validator, listener)) {
                if (!checkWorktreeProblems(path, repository, listener)) {
                    if (!checkSlowRefs(path, repository, root, listener)) {
                        listener.reportHealthyRepository(root);
                    }
                }
            }
        }

        listener.reportCheckCompleted(root);
        long t2 = Clock.now();

        statisticsLog.debug("Checking " + root.getPath() + " for problems took " + (t2 - t1) + "ms.");
    }

    /**
     * Does nothing when local plus remote time is at most the limit. Otherwise, when local time is
     * larger, the ref and batch counts choose the warning. For example, local 2500 and remote 1000
     * give 3500 > 3000; with 500 refs in 20 batches, 500 > 10*20 = 200, so the heavy-read warning
     * is sent. When remote time is equal or larger, the rename-detection warning is sent instead.
     */
    public static void reportSlowRefsRead(final RepoPath repoPath, final RefReadStats stats, final RefreshProblemListener listener,
                                    final ClientEnvironment handle) {
        final long localMillis = stats.getLocalTime();
        final long remoteMillis = stats.getRemoteTime();

        if (localMillis + remoteMillis <= renameDetectionWarningLimit) {
            return;
        }

        if (localMillis > remoteMillis) {
            // The 10L keeps the product in long arithmetic.
            if (stats.getRefCount() > 10L * stats.getBatchCount()) {
                listener.reportHeavyRefsRead(handle.getRepository().getPath(), repoPath);
            } else {
                listener.reportRefsReadWarning(handle.getRepository().getPath(), repoPath);
            }
        } else {
            listener.reportRenameDetectionWarning(handle.getRepository().getPath(), repoPath);
        }
    }

    /**
     * Applies only to SVN-linked repositories that have remotes. It first checks for multiple
     * worktrees; for external repositories it reports compatibility mode unless the metadata
     * setting turns that off. Otherwise it checks, in order, autocrlf, encoding and a broken
     * layout. SvnException and GitException are logged and give false.
     */
    private static boolean checkGitSvnCompatibility(final RepoPath path, final RepoConfig repo,
                                                    final RepositoryValidator validator, final RefreshProblemListener listener) {
        if (!RepoConfig.isSvnRepository(repo)) {
            return false;
        }

        try {
            GitSvnRepository gitSvn = GitSvnRepository.open(repo.getPath().toFile(), null, new GitFileSystem(validator));

            try {
                if (!gitSvn.hasRemotes()) {
                    return false;
                }

                final Path root = repo.getPath();

                if (checkMultipleWorktrees(root, path, repo, validator, listener)) {
                    return true;
                }

                if (gitSvn.isExternal()) {
                    refreshLog.info(root + " is git-svn-compatible repository.");

                    if (!gitSvn.getMetadata().getBoolean("norterex", "warn-for-compatibility-mode", true)) {
                        return false;
                    }

                    listener.reportGitSvnCompatibility(root, path);
                } else {
                    if (checkAutoCrlf(root, path, gitSvn, listener)) {
                        return true;
                    }

                    if (checkNonUtf8Encoding(root, path, gitSvn, listener)) {
                        return true;
                    }

                    if (checkBrokenRepository(root, path, gitSvn, listener)) {
                        return true;
                    }
                }
            } finally {
                // Runs on every return path, so the repository opened above is always closed.
                gitSvn.close();
            }
        } catch (SvnException ex) {
            refreshLog.error(ex.getMessage(), ex);
        } catch (GitException ex) {
            refreshLog.error(ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * Reports only when the "git-replace" attribute is Boolean true and refs/replace is not empty.
     * A top-most repository that cannot be found raises GitException through rethrowUnchecked;
     * IOException is logged and gives false.
     */
    private static boolean checkReplaceRefs(final RepoPath path, final RepoConfig repo, final RefreshProblemListener listener) {
        try {
            try {
                Path root = repo.getPath();
                AttributeReader reader = AttributeReader.of(root, repo.getFileSystem());

                // Boolean.TRUE.equals treats a missing or non-Boolean attribute value as false.
                if (!Boolean.TRUE.equals(reader.get("git-replace"))) {
                    return false;
                }

                boolean replaceRef = !repo.getRepository().getRefDatabase().getRefsByPrefix("refs/replace").isEmpty();

                if (!replaceRef) {
                    return false;
                }

                FS fs = repo.getFileSystem();
                Path topMost = findTopMostRepository(root, fs);

                if (topMost == null) {
                    throw new GitException("Can't determine top-most repository for " + root);
                }

                listener.reportReplaceRefs(root, path);

                return true;
            } catch (IOException ex) {
                refreshLog.error(ex.getMessage(), ex);

                return false;
            }
        } catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * If the work tree sits inside another repository, it tries to express its admin dir relative
     * to that outer repository, or else relative to the root found from the outer repository's
     * admin dir; if both fail, it reports a nested git dir. Next, an unresolvable core.worktree
     * gives false, and one that points elsewhere is reported. Last, non-relative core.worktree or
     * .git file entries are reported together.
     */
    private static boolean checkWorktreeProblems(final RepoPath path, final RepoConfig repo, final RefreshProblemListener listener) {
        try {
            Path workTree = repo.getPath();
            Path adminDir = repo.getGitDir();
            FS fs = repo.getFileSystem();
            Path topMost = findTopMostRepository(workTree, fs);

            if (topMost == null) {
                throw new GitException("Can't determine top-most repository for " + workTree);
            }

            // Only a work tree nested below another repository needs the relative admin-dir check.
            if (!topMost.equals(workTree)) {
                RepoPath gitDirPath = null;

                try {
                    gitDirPath = PathUtils2.toRepoPath(topMost, adminDir);
                } catch (IOException ex) {
                    refreshLog.error(ex.getMessage());
                }

                if (gitDirPath == null) {
                    Path topRoot = RepoConfig.findRepositoryRoot(RepoConfig.requireAdminDir(topMost), fs);

                    if (topRoot != null) {
                        try {
                            gitDirPath = PathUtils2.toRepoPath(topRoot, adminDir);
                        } catch (IOException ex) {
                            refreshLog.error(ex.getMessage());
                        }
                    }
                }

                if (gitDirPath == null) {
                    Path results = RepoConfig.requireAdminDir(topMost);

                    listener.reportNestedGitDir(workTree, adminDir, results, path);

                    return true;
                }
            }

            String coreWorktree = repo.getConfig().getString("core", null, "worktree");

            if (coreWorktree == null) {
                return false;
            }

            Path results1;

            try {
                results1 = RepoConfig.resolvePath(adminDir, coreWorktree);
            } catch (IOException ex) {
                refreshLog.warn(ex.getMessage());

                return false;
            }

            // A mismatch is reported only when both the raw and the normalized comparisons fail,
            // so differences that normalization removes are tolerated.
            if (!Objects.equals(workTree, results1) && !Objects.equals(PathNormalizer.normalize(workTree, refreshLog),
                    PathNormalizer.normalize(results1, refreshLog))) {
                listener.reportWorktreeMismatch(workTree, results1, path);

                return true;
            }

            // For example, "../.." is fine, while "/abs/wt" and "sub/wt" both set the flag, since
            // only values starting with "../" pass.
            boolean problem = coreWorktree.startsWith("../") ? false : true;
            boolean gitFileProblem = false;
            Path gitFile = workTree.resolve(RepoConfig.DOT_GIT.getName());

            // Only a .git that is a regular file is read; a .git directory skips this part of the
            // check.
            if (Files.isRegularFile(gitFile)) {
                try {
                    byte[] bytes = Files.readAllBytes(gitFile);
                    String text = new String(bytes, StandardCharsets.UTF_8);

                    // A file that does not start with "gitdir: " at all is not flagged.
                    if (text.startsWith("gitdir: ") && !text.startsWith("gitdir: ../")) {
                        gitFileProblem = true;
                    }
                } catch (IOException ex) {
                    refreshLog.error(ex.getMessage(), ex);
                }
            }

            if (!problem && !gitFileProblem) {
                return false;
            } else {
                listener.reportGitFileProblem(workTree, path, gitFileProblem, problem);

                return true;
            }
        } catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * Applies only when the slow-refs attribute is Boolean true. The cached read time from the
     * root's ref store must be over the limit, and then a fresh read of the ref database must also
     * be over it before the problem is reported, so one slow cached value alone does not trigger
     * it.
     */
    private static boolean checkSlowRefs(final RepoPath path, final RepoConfig repo, final RepoRoot root,
                                         final RefreshProblemListener listener) {
        Path root1 = repo.getPath();
        AttributeReader reader = AttributeReader.of(root1, repo.getFileSystem());

        if (Boolean.TRUE.equals(reader.get(SLOW_REFS_KEY))) {
            long refsReadMillis = root.getRefStore().getRefsReadMillis();

            if (refsReadMillis > localRefsReadWarningLimit) {
                RefDatabase database = RefDatabase.read(repo.getRepository(), true);

                refsReadMillis = database.getRefsReadMillis();
                if (refsReadMillis > localRefsReadWarningLimit) {
                    listener.reportSlowRefs(root1, path);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Climbs upward: it finds a repository root from the parent of the current directory, and if
     * there is one, moves up to it and repeats. It returns the root for the last directory
     * reached, which may be null. E.g. for /a/b nested in repository /a, the loop moves to /a,
     * finds nothing above it, and returns the root for /a.
     */
    @Nullable
    private static Path findTopMostRepository(Path workTree, FS fs) {
        Path fromWorkTree;

        do {
            Path workTreeParent = workTree.getParent();

            fromWorkTree = workTreeParent != null ? RepoConfig.findRepositoryRoot(workTreeParent, fs) : null;
        } while (fromWorkTree != null && (workTree = fromWorkTree) != null);

        return RepoConfig.findRepositoryRoot(workTree, fs);
    }

    /**
     * Reports a nested repository when more than one remote tracking ref is loaded for the
     * repository.
     */
    private static boolean checkMultipleWorktrees(@NotNull Path worktree, @NotNull RepoPath treeRepoPath,
                                                  @NotNull RepoConfig repo, @NotNull RepositoryValidator validator,
                                                  @NotNull RefreshProblemListener listener) {
        RemoteTracking remotes = RemoteTracking.loadFrom(repo, validator);

        if (remotes.getRemoteTrackingRefs().size() > 1) {
            listener.reportNestedRepository(worktree, treeRepoPath);

            return true;
        } else {
            return false;
        }
    }

    /**
     * A layout that is broken but marked recovered is not reported.
     */
    private static boolean checkBrokenRepository(@NotNull Path worktree, @NotNull RepoPath treeRepoPath,
                                                 @NotNull GitSvnRepository repo, @NotNull RefreshProblemListener listener) {
        SvnLayout layout = repo.getSvnLayout();

        if (layout.isBroken() && !layout.isRecovered()) {
            listener.reportBrokenRepository(worktree, treeRepoPath);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports only on Windows, when the repository settings are supported and the configured
     * encoding is not exactly "UTF-8"; the comparison is case-sensitive, and a null encoding is
     * also reported.
     */
    private static boolean checkNonUtf8Encoding(@NotNull Path worktree, @NotNull RepoPath treeRepoPath,
                                                @NotNull GitSvnRepository repo, @NotNull RefreshProblemListener listener) {
        if (!Platform.isWindows()) {
            return false;
        }

        if (!repo.getSettings().isSupported()) {
            return false;
        }

        if ("UTF-8".equals(repo.getRepositoryConfig().getEncoding())) {
            return false;
        }

        listener.reportNonUtf8Encoding(worktree, treeRepoPath);

        return true;
    }

    /**
     * Windows only, and skipped for broken layouts. Only core.autocrlf=true suppresses the report;
     * false, input or a missing value (which defaults to FALSE) report it unless the metadata
     * setting turns the warning off. Config errors become SvnException, leave through
     * rethrowUnchecked, and are logged by checkGitSvnCompatibility's handler.
     */
    private static boolean checkAutoCrlf(@NotNull Path worktree, @NotNull RepoPath treeRepoPath,
                                         @NotNull GitSvnRepository repo, @NotNull RefreshProblemListener listener) {
        try {
            if (!Platform.isWindows()) {
                return false;
            }

            SvnLayout layoutInfo = repo.getSvnLayout();

            if (layoutInfo.isBroken()) {
                return false;
            }

            CoreConfig.AutoCRLF crlf;

            try {
                Config gitConfig = RepoConfig.getStoredConfig(repo.getRepository());

                crlf = gitConfig.getEnum("core", null, "autocrlf", CoreConfig.AutoCRLF.FALSE);
            } catch (IllegalArgumentException | GitException ex) {
                throw new SvnException(ex.getMessage(), ex);
            }

            if (crlf == CoreConfig.AutoCRLF.TRUE) {
                return false;
            }

            Metadata metadata = repo.getMetadata();

            if (!metadata.getBoolean("norterex", "warn-for-eol-processing-autocrlf-problem", true)) {
                return false;
            }

            listener.reportAutoCrlfProblem(worktree, treeRepoPath);

            return true;
        } catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged and unwrapped; the
     * RuntimeException return type only lets callers write "throw rethrowUnchecked(ex)", and the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T {
        throw (T) ex;
    }
}
