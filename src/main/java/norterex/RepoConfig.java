/*
 * Finds a repository's admin directory for a given path, pairs it with an optional work tree, and
 * opens JGit repositories over that pair. The admin directory can be a .git directory, the target
 * named by a .git file, or the path itself when it has a bare refs/objects layout. Static helpers
 * parse commits, layer Git config files, open blobs and write commit objects. Each RepoConfig
 * resolves its admin area once in the constructor and then builds its JGit Repository and index
 * holder lazily, keeping them until disposeResources releases them. Most instance methods assert
 * that an admin directory was found, so callers check hasGitDir or isValid first.
 */
package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.errors.InvalidObjectIdException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.BaseRepositoryBuilder;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.CoreConfig;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.IoUtil;

/**
 * One directory's resolved admin area, plus a JGit repository and index holder that are created on
 * first use and reused until dispose.
 */
public class RepoConfig extends RepositoryBase implements PathHolder {
  private static final Logger2 LOG = LogFactory.getLogger("norterex.repository");

  /**
   * DOT_GIT is resolved against a work tree, while LFS_DIR and INDEX_FILE are resolved against the
   * admin directory in hasLfs and openDirCache.
   */
  public static final RepoPath DOT_GIT = RepoPath.of(".git");
  public static final RepoPath LFS_DIR = RepoPath.of("lfs");
  public static final RepoPath MODULES_DIR = RepoPath.of(".git/modules");
  private static final RepoPath INDEX_FILE = RepoPath.of("index");

  /**
   * first is the admin directory, or null when the constructor found none; second is the work
   * tree, or null for a bare repository. It is fixed for the object's lifetime.
   */
  private final PathPair adminArea;
  private final org.eclipse.jgit.util.FS fs;
  private final SvnSupport svnSupport;
  /**
   * Opened by getDirCache for non-bare repositories and invalidated and dropped by
   * disposeResources, so the next getDirCache opens a fresh one.
   */
  private GitIndexFile dirCacheHolder;
  /**
   * Built by getRepository on first use and owned by this object; disposeResources closes it and
   * clears the field so it can be rebuilt later.
   */
  private Repository repository;

  /**
   * Parses the commit in the caller's walk, so the result can be combined with other commits from
   * that walk. Every IOException is logged and turned into null, not just a missing object.
   */
  @Nullable
  public static RevCommit parseCommitWalk(RevWalk walk, AnyObjectId id) {
    try {
      return walk.parseCommit(id);
    }
    catch (IOException e) {
      // Missing objects and invalid commit ids fall into this category.
      LOG.warn(e.getMessage());
      return null;
    }
  }

  /**
   * Opens and closes its own reader on each call. A missing object gives null, and other read
   * failures surface as GitException from parseCommitOrNull.
   */
  @Nullable
  public static RevCommit parseCommitFrom(Repository repository, AnyObjectId id) {
    try (ObjectReader reader = repository.newObjectReader()) {
      return parseCommitOrNull(reader, id);
    }
  }

  /**
   * The result is built from the parsed commit's own ObjectId rather than from the argument, so it
   * reflects the id as stored in the object database.
   */
  @NotNull
  public static CommitId normalizeCommit(@NotNull CommitId commitId, @NotNull Repository repository) {
    // Falls back to the given id if the commit cannot be found.
    RevCommit commit;
    try (ObjectReader reader = repository.newObjectReader()) {
      commit = parseCommitOrNull(reader, CommitIdConverter.toObjectId(commitId));
    }
    if (commit == null) {
      return commitId;
    }
    return CommitIdConverter.toCommitId(commit.toObjectId());
  }

  @Nullable
  public static CommitId normalizeCommitOrNull(@Nullable CommitId commitId, @NotNull Repository repository) {
    if (commitId == null) {
      return null;
    } else {
      return normalizeCommit(commitId, repository);
    }
  }

  /**
   * Only MissingObjectException becomes null; any other IOException, such as a read failure, is
   * wrapped in GitException. The walk is closed here, but the reader stays with the caller, and
   * the shown callers close it through try-with-resources.
   */
  @Nullable
  public static RevCommit parseCommitOrNull(ObjectReader reader, AnyObjectId id) throws GitException {
    try (RevWalk walk = new RevWalk(reader)) {
      return walk.parseCommit(id);
    }
    catch (MissingObjectException e) {
      return null;
    }
    catch (IOException e) {
      throw new GitException(e);
    }
  }

  /**
   * Strict form of parseCommitFrom: a missing commit raises GitException naming the id instead of
   * returning null.
   */
  @NotNull
  public static RevCommit requireCommit(Repository repository, AnyObjectId id) {
    try (ObjectReader reader = repository.newObjectReader()) {
      return requireCommitFromReader(reader, id);
    }
  }

  /**
   * Nullable form of requireAdminDir. Only the "not found" GitException is absorbed, and it is
   * logged at debug level.
   */
  @Nullable
  public static Path findAdminDir(Path path) {
    try {
      return requireAdminDir(path);
    }
    catch (GitException x) {
      if (LOG.isDebugEnabled()) LOG.debug("No admin directory at " + path + ": " + x.getMessage());
      return null;
    }
  }

  /**
   * The attempts run in a fixed order. A .git directory wins over a .git file, and a .git file
   * that yields no target falls through to the bare-layout check before the method gives up.
   */
  @NotNull
  public static Path requireAdminDir(Path path) throws GitException {
    // Besides a .git directory, a .git file may point to an admin directory located elsewhere.

    // Attempt 1: look for a .git/ directory
    Path pathWithGitDir = RepoPath.resolve(path, DOT_GIT);
    if (Files.isDirectory(pathWithGitDir)) {
      if (LOG.isDebugEnabled()) LOG.debug("Admin directory for " + path + " found at " + pathWithGitDir);
      return pathWithGitDir;
    }

    // Attempt 2: look for a .git file
    if (Files.isRegularFile(pathWithGitDir)) {
      if (LOG.isDebugEnabled()) LOG.debug(".git file found for " + path + " found at " + pathWithGitDir);
      Path gitdir = readGitFileTarget(pathWithGitDir);
      if (LOG.isDebugEnabled()) LOG.debug(".git file points to " + gitdir);
      // The target is null when the file cannot be read, its first line is empty or lacks the
      // gitdir: prefix, or unescaping fails; in all of these cases attempt 3 still runs.
      if (gitdir != null) {
        return gitdir;
      }
    }

    // Attempt 3: look for admin area in path itself.
    if (!IoUtil.getName(path).equals(DOT_GIT.getName()) &&
        Files.isDirectory(path.resolve("refs")) &&
        Files.isDirectory(path.resolve("objects")))
    {
      // Reached for a directory that holds refs and objects itself, for example a bare
      // /srv/app.git. A directory named exactly .git is excluded here, so it is never reported as
      // its own admin area.
      if (LOG.isDebugEnabled()) LOG.debug("Admin directory for " + path + " found at " + path);
      return path;
    }

    // No luck
    throw new GitException("Admin area for repository at '" + path + "' does not exist.");
  }

  /**
   * Lets JGit's builder setup work out the common directory of the given admin directory. The path
   * itself is returned when there is none or when setup fails.
   */
  @NotNull
  public static Path getCommonDir(Path path) {
    try {
      BaseRepositoryBuilder builder = new BaseRepositoryBuilder();
      builder.setGitDir(path.toFile());
      builder.setup();
      File commonDir = builder.getGitCommonDir();
      Path commonDirPath = commonDir != null ? commonDir.toPath() : path;
      return commonDirPath;
    }
    catch (IOException e) {
      return path;
    }
  }

  /**
   * True only when an admin directory is found and JGit's builder setup reports it as bare; an
   * ordinary work tree containing a .git directory gives false.
   */
  public static boolean isRepositoryDir(@NotNull Path path) {
    try {
      return isBareRepository(requireAdminDir(path), FileSystems.INSTANCE);
    }
    catch (GitException x) {
      return false;
    }
  }

  /**
   * Each call creates a new FileRepository that the caller must close, as hasPendingOperation does
   * with try-with-resources.
   */
  @NotNull
  public static FileRepository openRepository(@NotNull Path path, @NotNull org.eclipse.jgit.util.FS fs)
    throws IOException, GitException
  {
    return buildRepository(resolveAdminArea(path, fs), fs);
  }

  /**
   * Requires more than an admin directory. The object database must exist, and a paired work tree
   * must be a directory. Any IO or Git failure on the way yields false.
   */
  public static boolean hasAdminArea(Path path, org.eclipse.jgit.util.FS fs) {
    try {
      PathPair dirs = resolveAdminArea(path, fs);
      return isObjectDbPresent(dirs, fs);
    }
    catch (IOException | GitException e) {
      if (LOG.isDebugEnabled()) LOG.debug(e.getMessage(), e);
      return false;
    }
  }

  /**
   * Unlike hasAdminArea, a missing admin directory is logged as a warning and gives false. A
   * failure while building the admin area, such as an unreadable commondir file, raises
   * GitException.
   */
  public static boolean isUsableRepository(Path path, org.eclipse.jgit.util.FS fs) throws GitException {
    // Return whether we think this is a usable repository at path.
    // Consider the object DB as reflecting usability of the whole repository.
    Path adminDir;
    try {
      adminDir = requireAdminDir(path);
    }
    catch (GitException x) {
      // Not usable.
      LOG.warn(x.getMessage());
      return false;
    }

    try {
      return isObjectDbPresent(buildAdminArea(path, adminDir, fs), fs);
    }
    catch (IOException e) {
      throw new GitException(e);
    }
  }

  /**
   * Files.exists accepts both a .git directory and a .git file, so worktrees and submodules with a
   * .git file qualify. A bare repository found by layout alone does not.
   */
  public static boolean hasGitSubdir(Path path, org.eclipse.jgit.util.FS fs) {
    return hasAdminArea(path, fs) && Files.exists(path.resolve(DOT_GIT.getName()));
  }

  public static boolean isSvnRepository(RepoConfig repoConfig) {
    return hasSvnDir(repoConfig.getPath());
  }

  /**
   * Looks for an svn directory inside whatever admin directory requireAdminDir finds, including
   * one reached through a .git file.
   */
  public static boolean hasSvnDir(Path path) {
    try {
      Path admin = requireAdminDir(path);
      return Files.isDirectory(admin.resolve("svn"));
    }
    catch(GitException x) {
      return false;
    }
  }

  /**
   * Walks upward from the normalized path and returns the nearest directory, itself included,
   * whose admin area has an object database. For /a/b/c with a repository at /a it checks /a/b/c,
   * then /a/b, then /a. The recursion depth equals the number of path components.
   */
  @Nullable
  public static Path findWorkingTree(@NotNull Path path, @NotNull org.eclipse.jgit.util.FS fs) {
    if (LOG.isDebugEnabled()) LOG.debug("Trying to find working tree at " + path);
    Path n = path.normalize();
    if (hasAdminArea(n, fs)) {
      return n;
    }
    Path parent = n.getParent();
    return parent != null ? findWorkingTree(parent, fs) : null;
  }

  /**
   * Collects the repositories enclosing the nearest one, outermost first, leaving out the nearest
   * itself. With repositories at /x, /x/y and /x/y/z, the path /x/y/z/f gives root /x/y/z, then
   * adds /x/y, then puts /x in front, giving [/x, /x/y].
   */
  @NotNull
  public static List findParentRepositories(@NotNull Path path, @NotNull org.eclipse.jgit.util.FS fs) {
    Path root = findWorkingTree(path, fs);
    if (root == null) {
      return Collections.emptyList();
    }

    List res = new ArrayList();
    for (;;) {
      Path parent = root.getParent();
      if (parent == null) {
        break;
      }
      // Each step must move strictly upward; if a parent equalled its root, findWorkingTree would
      // return the same root and the loop would never end.
      Assertions.assertTrue(!parent.normalize().equals(root.normalize())); // Avoid infinite loop

      Path next = findWorkingTree(parent, fs);
      if (next == null) {
        break;
      }
      root = next;
      // Inserting at index 0 is what puts the outermost repository first.
      res.add(0, next);
    }

    return res;
  }

  /**
   * Stops at the nearest enclosing repository. If that one has no .git entry, for example a bare
   * repository, the result is null and no further ancestor is tried.
   */
  @Nullable
  public static Path findRepositoryRoot(@NotNull Path path, @NotNull org.eclipse.jgit.util.FS fs) {
    Path n = findWorkingTree(path, fs);
    return (n != null && hasGitSubdir(n, fs)) ? n : null;
  }

  /**
   * Checks only the path itself, with no upward search, since checkRepository is called with
   * false.
   */
  public static boolean isRepositoryAt(Path path, org.eclipse.jgit.util.FS fs) {
    return path != null && checkRepository(path, fs, false);
  }

  /**
   * A check on the file system alone: a .git file counts without its gitdir target being read or
   * verified.
   */
  public static boolean hasGitConfig(Path path) {
    if (path == null) {
      return false;
    }
    if (Files.isRegularFile(path.resolve(".git/config"))) {
      // Normal git dir layout: worktree with .git dir
      return true;
    }
    if (Files.isRegularFile(path.resolve(".git"))) {
      // Special git dir layout: worktree with .git file
      return true;
    }

    return false;
  }

  /**
   * The same refs/objects test as attempt 3 of requireAdminDir, but without the rule that excludes
   * directories named .git.
   */
  public static boolean hasBareLayout(@NotNull Path path) {
    return Files.isDirectory(path.resolve("refs")) &&
           Files.isDirectory(path.resolve("objects"));
  }

  /**
   * The walk is not recursive, and the path filter only lets through the entry for repoPath and
   * the trees leading to it. So the loop descends one level per matching ancestor until it hits
   * the exact path. The returned walk is positioned on that entry for reading with index 0, and
   * null means the path is absent.
   */
  public static TreeWalk findTreeEntry(Repository repository, RepoPath repoPath, AnyObjectId... treeIdList)
    throws IOException
  {
    ObjectReader oid = repository.newObjectReader();
    try {
      TreeWalk tw = new TreeWalk(oid);
      org.eclipse.jgit.treewalk.filter.PathFilter filter = org.eclipse.jgit.treewalk.filter.PathFilter.create(repoPath.getPathString());
      tw.setFilter(filter);
      tw.reset(treeIdList);
      tw.setRecursive(false);
      while (tw.next()) {
        // matchFilter returns 0 only when the entry's path equals repoPath; an ancestor tree gives
        // another value and is handled by the descend branch below.
        if (filter.matchFilter(tw) == 0) {
          // Found a hit
          return tw;
        }
        if (tw.isSubtree()) {
          // Descend into this subtree.
          tw.enterSubtree();
        }
      }
    }
    finally {
      oid.close();
    }

    return null;
  }

  /**
   * Absolute text is returned as parsed, while relative text is resolved against path and
   * normalized. For example, path /repo/sub with text ../.git/modules/sub becomes
   * /repo/.git/modules/sub. Text that IoUtil.toPath cannot parse raises IOException.
   */
  public static Path resolvePath(Path path, String relativePathText) throws IOException {
    Path relativePath = IoUtil.toPath(relativePathText);
    if (relativePath == null || !relativePath.isAbsolute()) {
      if (relativePath == null) {
        throw new IOException("Invalid path " + relativePathText);
      }
      // The path in question is relative, so it is resolved against 'path'.
      relativePath = IoUtil.resolve(path, relativePathText).normalize();
    }
    return relativePath;
  }

  /**
   * path must be an admin directory; the index file is read from <admin>/index.
   */
  @NotNull
  public static GitIndexFile openDirCache(Path path, org.eclipse.jgit.util.FS fs) throws GitException {
    return GitIndexFile.open(RepoPath.resolve(path, INDEX_FILE), fs);
  }

  /**
   * Writes a commit object only and moves no ref. Parent order is kept, so the first id is the
   * first parent, and an empty list makes a root commit. Author and committer are set only when
   * given.
   */
  public static CommitId createCommit(@NotNull CommitId treeId, @NotNull List parentIds,
                                      @Nullable Identity author, @Nullable Identity committer,
                                      @NotNull String message, @NotNull RepoConfig repoAccess)
  {
    final ObjectInserter objectInserter;
    try {
      objectInserter = repoAccess.getRepository().newObjectInserter();
    }
    catch (IllegalArgumentException e) {
      throw new GitException(e);
    }
    final CommitBuilder builder = new CommitBuilder();

    builder.setTreeId(CommitIdConverter.toObjectId(treeId));

    // Initialize parents
    final List parentIdObjects = new ArrayList();
    // Each parent id is converted separately, so the parents array matches parentIds one to one
    // and in the same order.
    for (CommitId parentId : (List<CommitId>) parentIds) {
      final ObjectId pi = CommitIdConverter.toObjectId(parentId);
      parentIdObjects.add(pi);
    }
    builder.setParentIds((ObjectId[]) parentIdObjects.toArray(new ObjectId[0]));

    if (author != null) {
      builder.setAuthor(author.toPersonIdent());
    }

    if (committer != null) {
      builder.setCommitter(committer.toPersonIdent());
    }

    builder.setMessage(message);

    // Create commit object
    ObjectId insertObjectId;
    try {
      insertObjectId = objectInserter.insert(builder);
      // Flushing before the finally block closes the inserter is what makes the new object
      // available to readers of the repository.
      objectInserter.flush();
    }
    catch (IOException e) {
      throw new GitException(e);
    }
    finally {
      objectInserter.close();
    }

    return CommitIdConverter.toCommitId(insertObjectId);
  }

  /**
   * Builds JGit's three-level chain: JGit's own config is the base of the system config, which is
   * the base of the user config. Each level is loaded before the next is opened, and lookups on
   * the returned user config fall back through all three.
   */
  @NotNull
  public static FileBasedConfig loadSystemConfigs(org.eclipse.jgit.util.FS fs) throws IOException, ConfigInvalidException {
    FileBasedConfig superConfig = SystemReader.getInstance().openJGitConfig(null, fs);
    superConfig.load();
    FileBasedConfig systemConfig = SystemReader.getInstance().openSystemConfig(superConfig, fs);
    systemConfig.load();
    FileBasedConfig userConfig = SystemReader.getInstance().openUserConfig(systemConfig, fs);
    userConfig.load();
    return userConfig;
  }

  /**
   * Turns runtime failures from loading the repository's config into GitException.
   */
  @NotNull
  public static StoredConfig getStoredConfig(@NotNull Repository repository) throws GitException {
    try {
      return repository.getConfig();
    }
    catch (RuntimeException e) {
      throw new GitException(e);
    }
  }

  /**
   * Lock files are checked whether or not final_ is set. With final_ set, the repository is opened
   * and closed just to read its state. A missing admin directory or an IO failure gives false,
   * with a warning.
   */
  public static boolean hasPendingOperation(Path path, boolean final_, org.eclipse.jgit.util.FS fs) {
    try {
      // Determine whether there exists a repository
      Path adminDir = requireAdminDir(path);

      // Determine whether there is an operation pending that does modify the work tree
      if (final_) {
        RepositoryState state;
        try (FileRepository repo = RepoConfig.openRepository(path, fs)) {
          state = RepoConfig.getRepositoryState(repo);
        }
        // The resolved states, REBASING_MERGE and REBASING_REBASING are not listed, so a
        // repository in one of them falls through to the lock-file check.
        if (state == RepositoryState.BISECTING
          || state == RepositoryState.CHERRY_PICKING
          || state == RepositoryState.MERGING
          || state == RepositoryState.REBASING
          || state == RepositoryState.REBASING_INTERACTIVE
          || state == RepositoryState.REVERTING)
        {
          return true;
        }
      }

      // Determine whether there is a lock file present
      return Files.isRegularFile(adminDir.resolve("index.lock")) || Files.isRegularFile(adminDir.resolve("HEAD.lock"));
    } catch (GitException x) {
      LOG.warn(x.getMessage());
      return false;
    }
    catch (IOException e) {
      LOG.warn(e.getMessage());
      return false;
    }
  }

  /**
   * Static synchronized, so calls are serialized across all instances. Every call reloads the
   * files from disk and returns a new config object, separate from the one a Repository holds.
   */
  @NotNull
  public static synchronized StoredConfig getRepositoryConfig(@Nullable Path repoPath, @NotNull org.eclipse.jgit.util.FS fs) throws GitException {
      FileBasedConfig systemConfig;
      try {
        systemConfig = loadSystemConfigs(fs);
      }
      catch (IOException | ConfigInvalidException e) {
        throw new GitException(e);
      }

      Path path;
      // A non-null repoPath is searched upward, so a path inside a work tree picks up that
      // repository's local config.
      if (repoPath != null) {
        path = findWorkingTree(repoPath, fs);
      } else {
        path = null;
      }

      // The local <admin>/config is layered on top of the user/system chain; with no repository
      // found, the chain alone is returned.
      if (path != null) {
        try {
          Path admin = requireAdminDir(path);
          FileBasedConfig localConfig = new FileBasedConfig(systemConfig,
            admin.resolve("config").toFile(), fs);
          localConfig.load();
          return localConfig;
        }
        catch (IOException | ConfigInvalidException e) {
          throw new GitException(e);
        }
      }

      return systemConfig;
  }

  /**
   * Returns null when the path is absent from the commit. The caller owns and closes the returned
   * stream.
   */
  @Nullable
  public static InputStream openBlob(@NotNull RepoPath repoPath, @NotNull CommitId commitId, @NotNull Repository repository) {
    TreeWalk tw = findPathInCommit(repoPath, commitId, repository);
    if (tw == null) {
      return null;
    }
    final ObjectId objectId = tw.getObjectId(0);
    if (objectId == null) {
      return null;
    }

    // A submodule entry has no blob, so its recorded commit id is streamed as 40 hex characters
    // instead of content.
    if (FileMode.GITLINK.equals(tw.getFileMode(0))) {
      //return submodule commitId
      return new ByteArrayInputStream(objectId.name().getBytes());
    }

    return openObjectStream(repository, objectId);
  }

  /**
   * The commit id is passed to findTreeEntry as its only tree id; null means no entry was found at
   * repoPath.
   */
  public static TreeWalk findPathInCommit(RepoPath repoPath, @NotNull CommitId commitId, Repository repository) throws GitException {
    final ObjectId commitObjectId = CommitIdConverter.toObjectId(commitId);
    TreeWalk tw = null;
    try {
      tw = findTreeEntry(repository, repoPath, commitObjectId);
    }
    catch (IOException e) {
      throw new GitException(e);
    }
    return tw;
  }

  /**
   * The caller owns the returned stream and must close it. A missing object arrives as an
   * IOException and is wrapped in GitException.
   */
  @NotNull
  public static InputStream openObjectStream(Repository repository, ObjectId objectId) throws GitException {
    final ObjectStream objectStream;
    try {
      ObjectLoader loader = repository.open(objectId);
      if (loader == null) {
        throw new GitException("blob " + objectId + "found but could not be loaded");
      }
      objectStream = loader.openStream();
    }
    catch (IOException e) {
      throw new GitException(e);
    }
    return objectStream;
  }

  /**
   * A missing or empty file gives null and invalid hex raises GitException. A commit id that
   * cannot be found is returned as parsed, because normalizeCommit falls back to its input.
   */
  @Nullable
  public static CommitId resolveCommitFromFile(@NotNull Path file, @NotNull Repository repository) {
    CommitId commitId = readHeadFile(file);
    commitId = normalizeCommitOrNull(commitId, repository);
    return commitId;
  }

  /**
   * INPUT counts as enabled as well as TRUE. A missing or unparsable value falls back to FALSE
   * through getEnumConfig.
   */
  public static boolean isAutoCrlfEnabled(Repository repo) {
    final CoreConfig.AutoCRLF crLf = (CoreConfig.AutoCRLF) RepoConfig.getEnumConfig(repo, "core", "autocrlf",
      CoreConfig.AutoCRLF.FALSE);
    return crLf == CoreConfig.AutoCRLF.TRUE || crLf == CoreConfig.AutoCRLF.INPUT;
  }

  /**
   * The asserts reject section and key names that contain a NUL character.
   */
  public static boolean getBooleanConfig(@NotNull Repository repository, @NotNull String section, @NotNull String name,
                                          boolean defaultValue)
  {
    Assertions.assertTrue(!section.contains("\0"));
    Assertions.assertTrue(!name.contains("\0"));
    boolean result = defaultValue;
    try {
      StoredConfig config = getStoredConfig(repository);
      result = config.getBoolean(section, name, defaultValue);
    }
    catch (IllegalArgumentException e) {
      // An unparsable value gives false here, not defaultValue, which differs from getEnumConfig.
      result = false;
    }
    return result;
  }

  public static CacheHandle createRepoContext(RepoConfig repoConfig) throws GitException {
    return createRepoContextFor(repoConfig.getRepository());
  }

  /**
   * The store is looked up by the repository's admin directory path, and the key is built from
   * RefCommits over the same repository.
   */
  public static CacheHandle createRepoContextFor(Repository repository) throws GitException {
    StoreFactory storeFactory = StoreFactory.getInstance();
    WorkingTreeStore cacheStore = storeFactory.getStore(repository.getDirectory().toPath());
    RefCommits refCommits = new RefCommits(repository);
    return new CacheHandle(cacheStore, CacheKey.of(refCommits));
  }

  /**
   * JGit reports read failures here as UncheckedIOException; they are rethrown as GitException.
   */
  public static RepositoryState getRepositoryState(Repository repo) throws GitException {
    try {
      return repo.getRepositoryState();
    }
    catch (UncheckedIOException e) {
      throw new GitException(e);
    }
  }

  /**
   * Never fails on a missing admin area. It logs a warning and records a null admin directory with
   * dir as the work tree, so hasGitDir and isValid return false and methods asserting the admin
   * directory fail.
   */
  RepoConfig(@NotNull Path dir, @NotNull HandleSource dirView, @NotNull org.eclipse.jgit.util.FS fs) {
    super(dir, dirView);
    PathPair pair;
    try {
      pair = resolveAdminArea(dir, fs);
    }
    catch (IOException | GitException e) {
      LOG.warn("No admin directory at " + dir + ": " + e.getMessage());
      pair = new PathPair(null, dir);
    }
    adminArea = pair;
    this.fs = fs;
    // Set only when SVN metadata exists for the directory at construction time; otherwise
    // getSvnSupport returns null.
    svnSupport = SvnRoot.of(dir.toFile()).getMetadataDirectory().isDirectory() ? new SvnSupport() : null;
  }

  /**
   * After this runs, getRepository and getDirCache build fresh objects on their next call. It
   * shares its lock with getRepository.
   */
  synchronized void disposeResources() {
    if (repository != null) {
      repository.close();
      repository = null;
    }
    if (dirCacheHolder != null) {
      dirCacheHolder.invalidate();
      dirCacheHolder = null;
    }
  }

  /**
   * Only records whether the constructor found an admin directory; isValid also checks the object
   * database.
   */
  public final boolean hasGitDir() {
    return adminArea.first != null;
  }

  /**
   * Each call builds and closes a temporary JGit repository to test that the object database
   * exists.
   */
  public boolean isValid() {
    return adminArea.first != null && isObjectDbPresent(adminArea, fs);
  }

  @NotNull
  public final Path getGitDir() {
    Path git = (Path) Assertions.assertNotNull(adminArea.first);
    return git;
  }

  /**
   * second is null for a bare repository, so this assertion fails there; check hasWorkTree first.
   */
  @NotNull
  public final Path getWorkTreeDir() {
    Path workTree = (Path) Assertions.assertNotNull(adminArea.second);
    return workTree;
  }

  /** The working tree directory that diff rows resolve their paths against; same as {@link #getWorkTreeDir()}. */
  @NotNull
  public final Path getCommit() {
    return getWorkTreeDir();
  }

  @NotNull
  public org.eclipse.jgit.util.FS getFileSystem() {
    return fs;
  }

  public void checkValid() throws GitException {
    if (!isValid()) {
      Path repositoryPath = getPath();
      // The new Exception is logged only for its stack trace, which shows the caller that hit the
      // invalid repository.
      if (LOG.isDebugEnabled()) LOG.debug("Repository '" + repositoryPath + "' is not valid.", new Exception());
      throw new InvalidRepositoryException(repositoryPath);
    }
  }

  /**
   * Bare repositories get null, and because the holder stays null, every later call repeats the
   * isBare check. enforceRefresh clears the cached content of an existing holder, so the next read
   * goes back to disk.
   */
  @Nullable
  public GitIndexFile getDirCache(boolean enforceRefresh) {
    Assertions.assertNotNull(adminArea.first);
    if (dirCacheHolder == null) {
      // Asking whether the repository is bare may build the JGit repository through getRepository.
      if (getRepository().isBare()) {
        dirCacheHolder = null;
      }
      else {
        dirCacheHolder = openDirCache(adminArea.first, fs);
      }
    }
    if (enforceRefresh && dirCacheHolder != null) {
      dirCacheHolder.clear();
    }
    return dirCacheHolder;
  }

  @Nullable
  public IndexSnapshot2 getIndexSnapshot(boolean refresh) {
    GitIndexFile dirCache = getDirCache(refresh);
    return dirCache != null ? dirCache.getCache() : null;
  }

  public synchronized void dispose() {
    disposeResources();
  }

  /**
   * The repository is built once from adminArea and reused; callers must not close it, since
   * disposeResources does. IllegalArgumentException from JGit's builder is wrapped as well as
   * IOException.
   */
  @NotNull
  public synchronized Repository getRepository() throws GitException {
    Assertions.assertNotNull(adminArea.first);

    Repository repo;
    try {
      if (repository == null) {
        repository = buildRepository(adminArea, fs);
      }
      repo = repository;
    }
    catch (IllegalArgumentException | IOException e) {
      throw new GitException(e);
    }
    return repo;
  }

  /**
   * Renames the local branch oldName (a short name) to newName, with its config section and
   * reflog.
   */
  public void renameBranch(@NotNull String oldName, @NotNull String newName, @NotNull ProgressMonitor2 feedback) throws GitException {
    // The log entry is written before the rename is tried, so it appears even when JGit rejects
    // the rename.
    feedback.log("Rename branch " + oldName + " to " + newName);
    try {
      org.eclipse.jgit.api.Git.wrap(getRepository()).branchRename().setOldName(oldName).setNewName(newName).call();
    }
    catch (org.eclipse.jgit.api.errors.GitAPIException e) {
      throw new GitException(e.getMessage(), e);
    }
  }

  @Nullable
  public SvnSupport getSvnSupport() {
    return svnSupport;
  }

  /**
   * Each state check reads the state again through JGit. MERGING_RESOLVED is included, so this is
   * true after conflicts are resolved and before the merge is committed.
   */
  public boolean isMerging() {
    Assertions.assertNotNull(adminArea.first);

    RepositoryState state = getRepositoryState(getRepository());
    return state == RepositoryState.MERGING || state == RepositoryState.MERGING_RESOLVED;
  }

  /**
   * Covers all four rebase variants JGit reports, unlike hasPendingOperation's list.
   */
  public boolean isRebasing() {
    Assertions.assertNotNull(adminArea.first);

    RepositoryState state = getRepositoryState(getRepository());

    return state == RepositoryState.REBASING ||
      state == RepositoryState.REBASING_INTERACTIVE ||
      state == RepositoryState.REBASING_MERGE ||
      state == RepositoryState.REBASING_REBASING;
  }

  public boolean isCherryPicking() {
    Assertions.assertNotNull(adminArea.first);

    RepositoryState state = getRepositoryState(getRepository());
    return state == RepositoryState.CHERRY_PICKING || state == RepositoryState.CHERRY_PICKING_RESOLVED;
  }

  public boolean isReverting() {
    Assertions.assertNotNull(adminArea.first);

    RepositoryState state = getRepositoryState(getRepository());
    return state == RepositoryState.REVERTING || state == RepositoryState.REVERTING_RESOLVED;
  }

  public boolean isBisecting() {
    Assertions.assertNotNull(adminArea.first);

    RepositoryState state = getRepositoryState(getRepository());
    return state == RepositoryState.BISECTING;
  }

  /**
   * Does not assert an admin directory, so it returns false when there is none.
   */
  public boolean hasLfs() {
    Path dir = adminArea.first;
    return dir != null && Files.isDirectory(RepoPath.resolve(dir, LFS_DIR));
  }

  /**
   * A HEAD that resolves means the repository is not unborn. An IOException is logged at debug
   * level and also counts as not unborn.
   */
  public boolean isUnborn() throws GitException {
    Assertions.assertNotNull(adminArea.first);

    try {
      final Repository repository = getRepository();
      final ObjectId headId = repository.resolve("HEAD");
      if (headId != null)
        return false;

      // HEAD does not resolve; the repository only counts as unborn if there are no other refs either.
      Collection refs = RefCommits.resolveRefs(repository);
      return refs.size() == 0;
    }
    catch (IOException e) {
      LOG.debug(e.getMessage(), e);
    }
    return false;
  }

  @Nullable
  public RefName getHeadRef() {
    Assertions.assertNotNull(adminArea.first);
    final HeadState headState = getHeadState();
    return headState != null ? headState.getRef() : null;
  }

  /**
   * Null unless RefDatabase.resolveHead yields both a ref and a commit.
   */
  @Nullable
  public HeadState getHeadState() {
    Assertions.assertNotNull(adminArea.first);
    final Pair2 headResolved = RefDatabase.resolveHead(getRepository());
    final CommitId commit = (CommitId) headResolved.getSecond();
    final RefName branchRef = (RefName) headResolved.getFirst();
    if (commit == null || branchRef == null) {
      return null;
    }
    return new HeadStateImpl(commit, branchRef);
  }

  @Nullable
  public String getMergeMessage() {
    return readFileContent("MERGE_MSG");
  }

  /**
   * Passing null deletes MERGE_MSG instead of writing an empty file.
   */
  public void setMergeMessage(@Nullable String message) throws GitException {
    writeStateFile(message, "MERGE_MSG");
  }

  /**
   * When requested, ORIG_HEAD goes first, ahead of the merge heads, and every id is normalized
   * against the repository.
   */
  @NotNull
  public List getMergeHeads(boolean withOrigHead) throws GitException {
    Assertions.assertNotNull(adminArea.first);

    List commitIds = new ArrayList();
    try {
      final Repository repository = getRepository();
      final List mergeHeadsList = repository.readMergeHeads();
      // Without MERGE_HEAD the method returns before ORIG_HEAD is read, so withOrigHead has no
      // effect then.
      if (mergeHeadsList == null) {
        return commitIds;
      }

      for (ObjectId objectId : (List<ObjectId>) mergeHeadsList) {
        final CommitId commitId = CommitIdConverter.toCommitId(objectId);
        commitIds.add(RepoConfig.normalizeCommit(commitId, repository));
      }

      if (withOrigHead) {
        ObjectId origHead = repository.readOrigHead();
        if (origHead != null) {
          final CommitId commitId = CommitIdConverter.toCommitId(origHead);
          commitIds.add(0, RepoConfig.normalizeCommit(commitId, repository));
        }
      }
    }
    catch (NoWorkTreeException e) {
      // Raised by JGit for a repository without a work tree; it is answered with an immutable
      // empty list, not the mutable one built above.
      return Collections.emptyList();
    }
    catch (InvalidObjectIdException e) {
      LOG.warn(e.getMessage());
      return Collections.emptyList();
    }
    catch (IOException e) {
      throw new GitException(e);
    }

    return commitIds;
  }

  @Nullable
  public String getSquashMessage() {
    return readFileContent("SQUASH_MSG");
  }

  public void setSquashMessage(@Nullable String message) throws GitException {
    writeStateFile(message, "SQUASH_MSG");
  }

  /**
   * Null when HEAD does not resolve, for example in an unborn repository.
   */
  @Nullable
  public CommitId getHeadCommitId() {
    Assertions.assertNotNull(adminArea.first);
    return resolveRevision(RefName.HEAD);
  }

  @NotNull
  public CommitId requireHeadCommit() throws GitException {
    Assertions.assertNotNull(adminArea.first);
    CommitId commitId = getHeadCommitId();
    if (commitId == null) {
      throw new GitException("Could not resolve HEAD.");
    }
    return commitId;
  }

  /**
   * A ResolvedRevision already carries its commit and needs no lookup. Every other BranchName
   * passed here must be a RefName, whose full name is then looked up.
   */
  @Nullable
  public CommitId resolveRevision(@NotNull BranchName branchName) {
    Assertions.assertNotNull(adminArea.first);
    if (branchName instanceof ResolvedRevision) {
      return ((ResolvedRevision)branchName).getCommitId();
    }
    return resolveRefToCommit(((RefName)branchName).getFullName());
  }

  public CommitId requireRevision(@NotNull BranchName branchName) throws GitException {
    Assertions.assertNotNull(adminArea.first);
    CommitId commitId = resolveRevision(branchName);
    if (commitId == null) {
      throw new GitException("Could not resolve commit '" + branchName.getDisplayName() + "'.");
    }
    return commitId;
  }

  /** The commit ref points to, or null when it does not exist. */
  @Nullable
  public CommitId readRef(@NotNull RefName ref) {
    return resolveRevision(ref);
  }

  @Nullable
  public CommitId resolveRef(@NotNull RefName ref) {
    return resolveRevision(ref);
  }

  @Nullable
  public CommitId findBranchCommit(@NotNull BranchName branch) {
    return resolveRevision(branch);
  }

  @NotNull
  public CommitId requireBranchCommit(@NotNull BranchName branch) throws GitException {
    return requireRevision(branch);
  }

  @NotNull
  public CommitInfo readCommit(@NotNull CommitId commitId) {
    return requireCommitInfo(commitId);
  }

  /** The work tree directory. */
  @NotNull
  public Path getDirectory() {
    return getWorkTreeDir();
  }

  @NotNull
  public Path getWorkingTree() {
    return getWorkTreeDir();
  }

  @NotNull
  public org.eclipse.jgit.util.FS getFs() {
    return fs;
  }

  /**
   * Tries HEAD, then RefName.FALLBACK, then each ref name from RefCommits.getRefNames in order,
   * and returns the first one that resolves.
   */
  @Nullable
  public CommitId findAnyCommit() throws GitException {
    Assertions.assertNotNull(adminArea.first);
    CommitId commitId = getHeadCommitId();
    if (commitId != null) {
      return commitId;
    }
    commitId = resolveRevision(RefName.FALLBACK);
    if (commitId != null) {
      return commitId;
    }
    // This reads the repository field directly; the resolveRevision calls above have built it
    // through getRepository when they looked up refs.
    List refs = RefCommits.getRefNames(repository);
    for (String ref : (List<String>) refs) {
      commitId = resolveRevision(RefName.of(ref));
      if (commitId != null) {
        return commitId;
      }
    }
    return null;
  }

  /**
   * Returns the id of the commit's root tree, carried in a CommitId, not the commit id itself.
   * EMPTY gives null, and an unknown commit or branch raises GitException.
   */
  @Nullable
  public CommitId resolveTreeRef(@NotNull TreeRef tree) throws GitException {
    Assertions.assertNotNull(adminArea.first);
    if (tree == TreeRef.EMPTY) {
      return null;
    }

    Repository repository = getRepository();

    // When both a commit id and a branch are set, the commit id wins.
    if (tree.getCommitId() != null) {
      final RevCommit commit = parseCommitFrom(repository, CommitIdConverter.toObjectId(tree.getCommitId()));
      if (commit == null) {
        throw new GitException("revision " + tree.getCommitId().getName() + " not found");
      }
      return CommitIdConverter.toCommitId(commit.getTree());
    }

    if (tree.getBranch() != null) {
      final RevCommit commit = parseCommitFrom(repository, CommitIdConverter.toObjectId(requireRevision(tree.getBranch())));
      if (commit == null) {
        throw new GitException("revision " + tree.getBranch().getDisplayName() + " not found");
      }
      return CommitIdConverter.toCommitId(commit.getTree());
    }

    throw new GitException("Unknown tree ref " + tree);
  }

  /**
   * Only a missing object gives false; other read failures surface as GitException from
   * parseCommitFrom.
   */
  public boolean hasCommit(@NotNull CommitId commitId) {
    Assertions.assertNotNull(adminArea.first);
    AnyObjectId objectId = CommitIdConverter.toObjectId(commitId);
    Repository repo = getRepository();
    RevCommit result = parseCommitFrom(repo, objectId);
    return result != null;
  }

  @NotNull
  public CommitInfo requireCommitInfo(@NotNull CommitId commitId) throws GitException {
    CommitInfo commitInfo = getCommitInfo(commitId);
    if (commitInfo == null) {
      throw new GitException("Commit '" + commitId + "' was not found in repository.");
    }
    return commitInfo;
  }

  /**
   * Null when the commit is missing. Found commits are converted with this repository's SVN
   * support, which may be null.
   */
  @Nullable
  public CommitInfo getCommitInfo(@NotNull CommitId commitId) {
    Assertions.assertNotNull(adminArea.first);

    AnyObjectId objectId = CommitIdConverter.toObjectId(commitId);
    RevCommit commit = parseCommitFrom(getRepository(), objectId);
    return commit != null ? toCommitInfo(commit) : null;
  }

  /**
   * Null for a bare repository, an absent path, or an index entry that is not a submodule.
   */
  @Nullable
  public CommitId getSubmoduleCommit(@NotNull RepoPath repoPath) {
    Assertions.assertNotNull(adminArea.first);

    // Forces an index refresh so the recorded submodule commit reflects the current index file.
    GitIndexFile dirCache = getDirCache(true);
    if (dirCache == null) {
      return null;
    }
    DirCacheEntry entry = dirCache.getCache().getEntry(repoPath, DirCacheSelector.ANY);
    if (entry != null && entry.getFileMode() == FileMode.GITLINK) {
      return CommitIdConverter.toCommitId(entry.getObjectId());
    }
    return null;
  }

  public ReferenceResolver createLog(RepositoryValidator validator) {
    Assertions.assertNotNull(adminArea.first);
    return new GitReferenceResolver(getRepository(), validator);
  }

  public boolean hasWorkTree() {
    return adminArea.second != null;
  }

  /**
   * Whether a log of this repository takes no working-tree state (LogUpdater.DEFAULT): true for a
   * repository without a working tree.
   */
  public boolean usesDefaultUpdater() {
    return !hasWorkTree();
  }

  /**
   * Walks every entry of the commit's tree recursively. An exact match on any variant returns at
   * once; otherwise the first case-insensitive match in walk order is returned. The root path is
   * returned without resolving the branch.
   */
  @NotNull
  public RepoPath resolveCaseInsensitivePath(@NotNull RepoPath path, @NotNull BranchName branchName) throws GitException {
    if (path.isRoot()) {
      return path;
    }

    CommitId commitId = resolveRevision(branchName);
    if (commitId == null) {
      throw new GitException("Could not resolve '" + branchName + "'.");
    }

    final Repository repository = getRepository();
    // Both walks are closed by try-with-resources, including when an exact match returns early.
    try (TreeWalk treeWalk = new TreeWalk(repository);
         RevWalk revWalk = new RevWalk(repository)) {
      RevCommit revCommit = revWalk.parseCommit(CommitIdConverter.toObjectId(commitId));
      treeWalk.addTree(revCommit.getTree());
      treeWalk.setRecursive(true);

      List results = new ArrayList();
      while(treeWalk.next()) {
        RepoPath repoPath = RepoPath.of(treeWalk.getPathString());
        if (PathUtils2.getVariants(repoPath).contains(path)) {
          // Exact match.
          return path;
        }
        if (PathUtils2.getVariants(repoPath.toLowerCase()).contains(path.toLowerCase())) {
          results.add(repoPath);
        }
      }

      if (results.size() > 0) {
        // The first case-insensitive match found during the walk wins.
        return (RepoPath)results.get(0);
      }

      throw new GitException("Path '" + path + "' not found at " + branchName.getDisplayName() + ".");
    }
    catch (IOException e) {
      throw new GitException(e);
    }
  }

  /**
   * The identity comes from the repository's configuration through PersonIdent; an
   * IllegalArgumentException from it is logged and gives null.
   */
  @Nullable
  public Identity getDefaultIdentity() {
    final Repository repository = getRepository();
    try {
      return Identity.fromPersonIdent(new PersonIdent(repository));
    }
    catch (IllegalArgumentException e) {
      LOG.warn(e.getMessage());
      return null;
    }
  }

  public StoredConfig getConfig() {
    return getStoredConfig(getRepository());
  }

  /**
   * Without a work tree this answers true without opening the repository; a GitException while
   * opening it gives false.
   */
  public boolean isBareRepo() {
    if (!hasWorkTree()) {
      return true;
    }

    try {
      return getRepository().isBare();
    }
    catch (GitException x) {
      return false;
    }
  }

  /**
   * The text must be valid hex for AbbreviatedObjectId. An unknown prefix, or any IOException from
   * resolve such as an ambiguous one, ends in GitException.
   */
  @NotNull
  public CommitId resolveAbbreviatedCommit(@NotNull String revStr) throws GitException {
    try {
      AbbreviatedObjectId ref = AbbreviatedObjectId.fromString(revStr);
      final ObjectId resolve = getRepository().resolve(ref.name());
      if (resolve == null) {
        throw new GitException("Could not find commit for " + revStr);
      }
      return CommitIdConverter.toCommitId(resolve);
    }
    catch (IllegalArgumentException | IOException e) {
      throw new GitException("Could not find commit for " + revStr, e);
    }
  }

  /**
   * Adds every object id matching the prefix to the caller's collection, whatever type the object
   * is, and clears nothing first. Invalid hex raises GitException.
   */
  public void collectAbbreviatedCommits(@NotNull String rev, Collection idResult) throws GitException {
    try {
      AbbreviatedObjectId ref = AbbreviatedObjectId.fromString(rev);
      try (ObjectReader objectReader = getRepository().newObjectReader()) {
        Collection commitIds = objectReader.resolve(ref);
        for (ObjectId commitId : (Collection<ObjectId>) commitIds) {
          idResult.add(CommitIdConverter.toCommitId(commitId));
        }
      }
    }
    catch (IllegalArgumentException | IOException e) {
      throw new GitException("Could not find commit for " + rev, e);
    }
  }

  @NotNull
  private CommitInfo toCommitInfo(@NotNull RevCommit commit) {
    return CommitInfoFactory.create(commit, svnSupport);
  }

  /**
   * A ref that does not exist gives null; an existing ref is turned into a commit id by
   * RefDatabase.resolveRef.
   */
  @Nullable
  private CommitId resolveRefToCommit(@NotNull String ref) throws GitException {
    Repository repo = getRepository();
    Ref branch;
    try {
      branch = repo.findRef(ref);
      if (branch == null) {
        return null;
      }
      return RefDatabase.resolveRef(repo, branch);
    }
    catch (IOException e) {
      throw new GitException(e);
    }
  }

  /**
   * Joins the file's lines with \n. For a file holding "Merge x", "", "body" and a trailing empty
   * line, the result is "Merge x\n\nbody". A missing file gives null.
   */
  @Nullable
  private String readFileContent(@NotNull String filename) throws GitException {
    Assertions.assertNotNull(adminArea.first);
    Path path = adminArea.first.resolve(filename);
    if (!Files.isRegularFile(path)) {
      return null;
    }

    StringBuilder result = new StringBuilder();
    try (BufferedReader reader = IoUtil.newReader(path, true)) {
      String line = reader.readLine();
      while (line != null) {
        // A separator is only added after content exists, so leading empty lines are dropped:
        // lines "" and "abc" give "abc".
        if (result.length() > 0) {
          result.append("\n");
        }
        result.append(line);
        line = reader.readLine();
      }
    }
    catch (IOException e) {
      throw new GitException(e);
    }

    // A trailing empty line leaves one final \n, for example "a\n" from lines "a" and "", which is
    // cut here to "a".
    if (result.length() > 0 && result.charAt(result.length() - 1) == '\n') {
      result.setLength(result.length() - 1);
    }

    return result.toString();
  }

  private void writeStateFile(@Nullable String message, @NotNull String filename) throws GitException {
    Assertions.assertNotNull(adminArea.first);
    Path path = adminArea.first.resolve(filename);
    if (message == null) {
      IoUtil.deleteFile(path);
    }
    else {
      // println adds a line separator after the message, and readFileContent drops it when the
      // message is read back.
      try (PrintWriter writer = new PrintWriter(IoUtil.openForWriting(path))) {
        writer.println(message);
      }
      catch (IOException e) {
        throw new GitException(e);
      }
    }
  }

  @NotNull
  private static RevCommit requireCommitFromReader(ObjectReader reader, AnyObjectId id) throws GitException {
    RevCommit c = parseCommitOrNull(reader, id);
    if (c == null) {
      throw new GitException("Can't find commit '" + id + "'.");
    }
    return c;
  }

  private static boolean checkRepository(@NotNull Path path, @NotNull org.eclipse.jgit.util.FS fs,
                                         boolean findRepositoryRoot)
  {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Checking repository at " + path + " (searchUpwards=" + findRepositoryRoot + ";fs=" + fs + ")");
    }

    if (findRepositoryRoot) {
      return findWorkingTree(path, fs) != null;
    }
    else {
      return hasAdminArea(path, fs);
    }
  }

  /**
   * Null for a missing file or an empty first line. Only the first line is read, trimmed and
   * parsed, and invalid content raises GitException.
   */
  @Nullable
  private static CommitId readHeadFile(@NotNull Path headFile) throws GitException {
    if (!Files.isRegularFile(headFile)) {
      return null;
    }

    try (BufferedReader reader = Files.newBufferedReader(headFile)) {
      String commitIdHex = reader.readLine();
      if (commitIdHex == null) {
        return null;
      }
      try {
        return CommitIdConverter.parse(commitIdHex.trim());
      }
      catch (IllegalArgumentException x) {
        throw new GitException(IoUtil.toDisplayString(headFile) + " contains invalid SHA.");
      }
    }
    catch (IOException e) {
      throw new GitException(e);
    }
  }

  /**
   * Reads the key with no subsection; a value that cannot be parsed as the enum returns
   * defaultValue.
   */
  private static Enum getEnumConfig(@NotNull Repository repo, @NotNull String section, @NotNull String key,
                                    Enum defaultValue)
  {
    Assertions.assertTrue(!section.contains("\0"));
    Assertions.assertTrue(!key.contains("\0"));
    try {
      StoredConfig config = getStoredConfig(repo);
      return config.getEnum(section, null, key, defaultValue);
    }
    catch (IllegalArgumentException e) {
      return defaultValue;
    }
  }

  /**
   * Each call creates a new FileRepository that its caller owns: isObjectDbPresent closes it at
   * once, while getRepository keeps it until dispose.
   */
  @NotNull
  private static FileRepository buildRepository(@NotNull PathPair pair, @NotNull org.eclipse.jgit.util.FS fs) throws IOException {
    FileRepositoryBuilder builder = new FileRepositoryBuilder();
    builder.setFS(fs);
    builder.setGitDir(IoUtil.toFile(pair.first));
    builder.setWorkTree(IoUtil.toFile(pair.second));
    return new FileRepository(builder.setup());
  }

  /**
   * Reads the whole file as UTF-8 and trims it; a missing file raises IOException rather than
   * returning null.
   */
  private static String readTrimmedFile(Path path) throws IOException {
    if (!Files.isRegularFile(path)) {
      throw new IOException("File '" + path + "' does not exist.");
    }
    return new String(Files.readAllBytes(path), StandardCharsets.UTF_8).trim();
  }

  /**
   * Returns null for every failure, including IO errors, so requireAdminDir can go on to its next
   * attempt.
   */
  @Nullable
  private static Path readGitFileTarget(Path gitFile) {
    // gitFile points at a (regular) file containing a directory path prefixed by "gitdir:"

    String gitFileContent;
    try {
      if (!Files.isRegularFile(gitFile)) {
        return null;
      }

      try (BufferedReader reader = Files.newBufferedReader(gitFile)) {
        gitFileContent = reader.readLine();
      }
      if (gitFileContent == null) {
        return null;
      }

      if (!gitFileContent.startsWith("gitdir:")) {
        return null;
      }

      // Takes the text after the gitdir: prefix and unescapes it before it is resolved.
      String gitDirPathRaw = gitFileContent.substring("gitdir:".length());
      String gitDirPath = PathUtils.unescape(gitDirPathRaw);
      if (gitDirPath == null) {
        return null;
      }

      // A relative target is resolved against the directory holding the .git file: /repo/sub/.git
      // naming ../.git/modules/sub gives /repo/.git/modules/sub.
      Path gitDir = resolvePath(gitFile.getParent(), gitDirPath);
      return gitDir;
    }
    catch (IOException e) {
      return null;
    }
  }

  /**
   * Builds and closes a temporary repository just to ask whether its object database exists; every
   * IOException counts as absent.
   */
  private static boolean isObjectDbPresent(@NotNull PathPair dirs, @NotNull org.eclipse.jgit.util.FS fs) {
    try {
      // A paired work tree that is not a directory makes the repository count as absent, without
      // opening anything.
      if (dirs.second != null && !Files.isDirectory(dirs.second)) {
        // Work tree does not exist
        return false;
      }
      else {
        try (Repository repository = buildRepository(dirs, fs)) {
          boolean exists = repository.getObjectDatabase().exists();
          if (!exists) {
            LOG.debug("objectdb does not exist.");
          }
          return exists;
        }
      }
    }
    catch (IOException e) {
      LOG.debug(e.getMessage(), e);
      return false;
    }
  }

  /**
   * Asks JGit's builder setup whether the admin directory is bare; a setup failure counts as not
   * bare.
   */
  private static boolean isBareRepository(@NotNull Path admin, @NotNull org.eclipse.jgit.util.FS fs) {
    try {
      FileRepositoryBuilder builder = new FileRepositoryBuilder();
      builder.setGitDir(admin.toFile());
      builder.setFS(fs);
      builder = builder.setup();
      return builder.isBare();
    }
    catch (IOException e) {
      return false;
    }
  }

  /**
   * Finds the admin directory for dir, raising GitException when there is none, and then pairs it
   * with a work tree.
   */
  private static PathPair resolveAdminArea(@NotNull Path dir, @NotNull org.eclipse.jgit.util.FS fs)
    throws IOException, GitException
  {
    return buildAdminArea(dir, requireAdminDir(dir), fs);
  }

  /**
   * Chooses the work tree for an admin directory. A commondir file marks a linked worktree, whose
   * work tree must be workDir; otherwise the pair has no work tree when the admin directory is dir
   * itself or JGit reports it bare.
   */
  @NotNull
  private static PathPair buildAdminArea(@NotNull Path workDir, Path adminDir,
                                         @NotNull org.eclipse.jgit.util.FS fs)
    throws IOException, GitException
  {
    Path commonDirFile = adminDir.resolve("commondir");
    // Example: admin /main/.git/worktrees/feat with commondir "../.." resolves to /main/.git. A
    // gitdir of /wt/feat/.git then has parent /wt/feat, which must equal workDir.
    if (Files.isRegularFile(commonDirFile)) {
      // The gitdir file must point back to the given work tree.
      String commonDirPath = readTrimmedFile(commonDirFile);
      Path commondirPath = resolvePath(adminDir, commonDirPath);
      String gitdirPath = readTrimmedFile(adminDir.resolve("gitdir"));
      // A gitdir of exactly .git skips the check that it points back to workDir.
      if (!".git".equals(gitdirPath)) {
        Path parent = resolvePath(commondirPath.getParent(), gitdirPath);
        Path normalizedWorkDir = parent.getParent();
        // workDir matches either as given or by its real path; toRealPath raises IOException if
        // workDir does not exist.
        if (!Objects.equals(workDir, normalizedWorkDir) &&
            !Objects.equals(workDir.toRealPath(), normalizedWorkDir)) {
          throw new GitException("gitDir for " + adminDir + " does not point back to " + workDir +
                                 " but to " + normalizedWorkDir);
        }
      }
      return new PathPair(adminDir, workDir);
    }
    else {
      // This covers attempt 3 of requireAdminDir, where the admin directory is dir itself, and any
      // admin directory JGit reports as bare.
      if (Objects.equals(workDir, adminDir) || isBareRepository(adminDir, fs)) {
        return new PathPair(adminDir, null);
      }
      else {
        return new PathPair(adminDir, workDir);
      }
    }
  }
}
